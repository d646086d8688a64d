/*
 * Declares how each piece of reader content is addressed: every method returns an android.net.Uri
 * built from an edition, page or publication object, or from their guid, number and id strings, so
 * callers do not assemble addresses themselves. Several endpoints come in overloads that take
 * either the model object or its raw identifiers.
 */
package com.sollario.reader_sdk.component.downloads2;

import android.net.Uri;

import com.sollario.reader_sdk.component.object.content.ArticlePage;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;

import java.util.Date;

/**
 * The Uris of the reader's content: config, editions, pages, images, search and share links.
 */
public interface IEndpointManager {
    Uri getInitEndpoint();
    Uri getConfigEndpoint();
    Uri getConfigEndpoint(ReaderEdition edition);
    Uri getConfigEndpoint(String editionGuid);
    Uri getPopupListEndpoint(ReaderEdition edition);
    /**
     * Page images by page number or by page guid, each with a hash string.
     */
    Uri getImageByPnumEndpoint(String editionGuid, String pageNum, String hash);
    Uri getImageByPguidEndpoint(String editionGuid, String pageGuid, String hash);
    /**
     * Takes the page number and the page guid together, where the two methods above take one of
     * them.
     */
    Uri getImageEndpoint(String editionGuid, String pageNum, String pageGuid, String hash);
    Uri getPXMLEndpoint(BaseReaderPage page);
    Uri getEditionEndpoint(ReaderEdition edition);
    Uri getEditionEndpoint(String editionGuid);
    Uri getEditionZipEndpoint(ReaderEdition edition);
    Uri getEditionsForMonthsEndpoint(ReaderPublication publication, boolean includeDates);
    Uri getEditionsForPublicationEndpoint(ReaderPublication publication, int editionCount, boolean includeDates);
    Uri getPdfEndpoint(BaseReaderPage page);
    Uri getPdfEndpoint(String editionGuid, String pageId);
    Uri getPdfEndpoint(String editionGuid, String pageId, boolean isEncrypted);
    Uri getPageJpgEndpoint(String pageId);
    Uri getSearchEndpoint(String searchTerm, String editionGuid, boolean searchWithinEdition);
    /**
     * The share link takes the page number either as text or as an int.
     */
    Uri getShareLink(String editionGuid, String pageNum);
    Uri getShareLink(String editionGuid, int pageNum);
    Uri getZonesEndpoint(String pubUuid, Date date);
    Uri getArticleEndpoint(ReaderEdition publication, ArticlePage article);
    Uri getMediaObjectsEndpoint(BaseReaderPage page);
}
