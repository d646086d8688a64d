/*
 * Builds the Uri for each remote resource the reader uses: init and config, edition page lists and
 * article popups, page images and per-page XML, PDFs, JPGs, zips, search, share links and zones.
 * Most methods start from one of the public static base strings, append path segments and query
 * parameters with Uri.Builder, and return the built Uri. Overloads that take a ReaderEdition or
 * BaseReaderPage read the guid, ids or encrypted flag from that object and delegate to the
 * string-based form. The static fields are public and not final, so a change to any of them
 * affects every Uri built after it.
 */
package com.sollario.reader_sdk.component.downloads2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.NonNull;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ArticlePage;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PSEndpointManager implements IEndpointManager {

    //Base URLs
    public static String BASE_URL = "https://api.replica.publisher.example";
    /**
     * The edition host is parsed as it stands in getImageEndpoint and getSearchEndpoint, but
     * passed through Uri.decode first in getPXMLEndpoint and getShareLink.
     */
    public static String BASE_URL_EDITION = "https://edition.publisher.example";
    public static String BASE_URL_EDITION_UK = "http://edition-uk.publisher.example";
    public static String BASE_URL_PAGES_HTTPS = "https://pages.publisher.example";
    public static String BASE_HTTP = "http://";
    public static String BASE_HTTPS = "https://";
    public static String BASE_URL_PAGES_HTTP = "http://pages.cdn.publisher.example";
    public static String BASE_URL_PAGES_MOBILE_HTTPS = "https://pages-mobile.publisher.example";
    public static String BASE_URL_PAGES_MOBILE_HTTP = "http://pages.mobile.cdn.publisher.example";

    //Path names
    public static String GET_IMAGE = "get_image.aspx";
    /**
     * Appended under READER6_PATH by getPXMLEndpoint.
     */
    public static String GET_PXML = "get_pxml.aspx";
    public static String INIT_PATH = "init";
    public static String LIST_PATH = "list";
    public static String EDITIONS_PATH = "editions";
    public static String PUBLICATIONS_PATH = "publications";
    public static String ZONES_PATH = "zones";
    public static String PUBLICATION_PATH = "publication";
    public static String EDITION_PATH = "edition";
    public static String HTML5_PATH = "html5";
    public static String READER_PATH = "reader";
    public static String READER6_PATH = "reader6";
    public static String PRODUCTION_PATH = "production";
    /**
     * This value holds a slash, so it is added with appendEncodedPath; appendPath would encode the
     * slash as %2F and send one segment instead of two.
     */
    public static String SEARCHJSON = "html5/searchjson.aspx";
    public static String PAGES_PATH = "pages";
    public static String ZIP_PATH = "zip";
    public static String ARTICLES_PATH = "articles";


    /**
     * Extensions are joined to the last path segment as text, not added as a segment of their own.
     */
    public static String PDF_EXT = ".pdf";
    public static String JPG_EXT = ".jpg";

    //Param names
    public static String EDITION_COUNT = "maxnumber";
    public static String MONTH_PARAM = "month";
    /**
     * Used as the file name of an encrypted page, giving "encrypted.pdf" inside a folder named
     * after the page id.
     */
    public static String ENCRYPTED = "encrypted";

    /**
     * Uri.decode turns percent-escapes in BASE_URL into plain characters before parsing. A new
     * builder is returned on each call, so one caller's appended segments never reach another
     * caller's Uri.
     */
    public Uri.Builder getBaseUrl() {
        return Uri.parse(Uri.decode(BASE_URL)).buildUpon();
    }

    @Override
    public Uri getInitEndpoint() {
        // The init Uri uses its own fixed host and "v1" segment rather than BASE_URL, giving that
        // host's /v1/init.
        return Uri.parse("https://api.publisher.example/v1").buildUpon().appendPath(INIT_PATH).build();
    }

    @Override
    public Uri getConfigEndpoint(ReaderEdition edition) {
        // The edition argument is not read; every config overload gives the same resource-defined
        // Uri.
        return getConfigEndpoint();
    }

    @Override
    public Uri getConfigEndpoint(String editionGuid) {
        return getConfigEndpoint();
    }

    @Override
    public Uri getPopupListEndpoint(ReaderEdition edition) {
        // Gives BASE_URL/edition/{editionGuid}/articles, with the guid encoded as a single path
        // segment.
        return getBaseUrl().appendPath(EDITION_PATH).appendPath(edition.getEditionGuid()).appendPath(ARTICLES_PATH).build();
    }


    @Override
    public Uri getConfigEndpoint() {
        // The config Uri comes from the urls_endPoints_config string resource, read through the
        // ReaderManager singleton's application context.
        Context context = ReaderManager.getInstance().getApplicationContext();
        return Uri.parse(context.getString(R.string.urls_endPoints_config));
    }

    @Override
    public Uri getImageByPnumEndpoint(String editionGuid, String pageNum, String hash) {
        // Passing null for pageGuid leaves pguid out, because getImageEndpoint skips empty values.
        return getImageEndpoint(editionGuid, pageNum, null, hash);
    }

    @Override
    public Uri getImageByPguidEndpoint(String editionGuid, String pageGuid, String hash) {
        // Passing null for pageNum leaves pnum out, so the page is chosen by its guid alone.
        return getImageEndpoint(editionGuid, null, pageGuid, hash);
    }

    @Override
    public Uri getImageEndpoint(String editionGuid, String pageNum, String pageGuid, String hash) {
        // h and eid are added on every call, in that order, ahead of the optional page parameters.
        Uri.Builder builder =  Uri.parse(BASE_URL_EDITION).buildUpon().appendPath(GET_IMAGE)
                .appendQueryParameter("h", hash).appendQueryParameter("eid", editionGuid);

        // TextUtils.isEmpty treats null and "" alike, so either leaves the parameter out. For
        // example, edition "E1", page "3" and hash "H" give .../get_image.aspx?h=H&eid=E1&pnum=3.
        if (!TextUtils.isEmpty(pageNum)) {
            builder.appendQueryParameter("pnum", pageNum);
        }

        if (!TextUtils.isEmpty(pageGuid)) {
            builder.appendQueryParameter("pguid", pageGuid);
        }

        return builder.build();
    }

    @Override
    public Uri getPXMLEndpoint(BaseReaderPage page) {
        // Gives .../reader6/get_pxml.aspx?edid={guid}&pnum={n}; the page's int page number is
        // turned into text for the query.
        return Uri.parse(Uri.decode(BASE_URL_EDITION)).buildUpon().appendPath(READER6_PATH)
                .appendPath(GET_PXML).appendQueryParameter("edid", page.getEditionGuid())
                .appendQueryParameter("pnum", String.valueOf(page.getPageNum())).build();
    }

    @Override
    public Uri getEditionEndpoint(@NonNull ReaderEdition edition) {
        return getEditionEndpoint(edition.getEditionGuid());
    }

    @Override
    public Uri getEditionEndpoint(String editionGuid) {
        // Gives BASE_URL/edition/{editionGuid}/pages.
        return getBaseUrl().appendPath(EDITION_PATH).appendPath(editionGuid).appendPath(PAGES_PATH).build();
    }

    @Override
    public Uri getEditionZipEndpoint(@NonNull ReaderEdition edition) {
        return getEditionZipEndpoint(edition.getPublicationId(), edition.getEditionGuid());
    }

    /**
     * Built by joining strings, so both ids go into the path without encoding. Publication "P" and
     * edition "E" give the pages host followed by /SDKZipsV2/P/E_and.zip.
     */
    public Uri getEditionZipEndpoint(String publicationId, String editionId) {
	    StringBuilder endpoint = new StringBuilder();
	    endpoint.append(BASE_URL_PAGES_HTTPS);
	    endpoint.append("/SDKZipsV2/");
	    endpoint.append(publicationId).append("/");
	    endpoint.append(editionId).append("_and.zip");
	    return Uri.parse(endpoint.toString());
    }

    @Override
    public Uri getEditionsForMonthsEndpoint(ReaderPublication publication, boolean includeDates) {
        return getBaseUrl().appendPath(PUBLICATION_PATH).appendPath(publication.getId()).appendPath(EDITIONS_PATH).appendPath(LIST_PATH)
                .appendQueryParameter(MONTH_PARAM, "").build();
    }

    @Override
    public Uri getEditionsForPublicationEndpoint(ReaderPublication publication, int editionCount, boolean includeDates) {
        // The list Uri is built first; the count is added afterwards as text.
        Uri uri = getBaseUrl().appendPath(PUBLICATION_PATH).appendPath(publication.getId()).appendPath(EDITIONS_PATH).appendPath(LIST_PATH).build();
        // -1 means no count is sent; any other value, including 0 or a negative number, is
        // appended. For example, a count of 5 gives
        // .../publication/{id}/editions/list?maxnumber=5.
        if (editionCount != -1) {
            StringBuilder builder = new StringBuilder();
            builder.append(uri.toString());
            builder.append("?");
            builder.append(EDITION_COUNT).append("=").append(editionCount);
            uri = Uri.parse(builder.toString());
        }
        return uri;
    }

    @Override
    public Uri getPdfEndpoint(BaseReaderPage page) {
        // The page's encrypted flag picks which of the two path layouts below is used.
        return getPdfEndpoint(page.getEditionGuid(), page.getPageId(), page.isEncrypted());
    }

    @Override
    public Uri getPdfEndpoint(String editionGuid, String pageId) {
        // Always builds the unencrypted layout.
        return getPdfEndpoint(editionGuid, pageId, false);
    }

    @Override
    public Uri getPdfEndpoint(String editionGuid, String pageId, boolean isEncrypted) {
        Uri.Builder builder = Uri.parse(Uri.decode(BASE_URL_PAGES_MOBILE_HTTPS)).buildUpon();
        builder.appendPath(ZIP_PATH).appendPath(editionGuid).appendPath(PAGES_PATH);

        // Unencrypted, edition "G" and page "P" give .../zip/G/pages/P.pdf. Encrypted, the page id
        // becomes a folder, giving .../zip/G/pages/P/encrypted.pdf.
        String lastSegment = pageId;
        if (isEncrypted) {
            lastSegment = ENCRYPTED;
            builder.appendPath(pageId);
        }
        builder.appendPath(lastSegment + PDF_EXT);
        return builder.build();
    }

    @Override
    public Uri getPageJpgEndpoint(String pageId) {
        // The first and second characters of the page id become two folder levels, so the id needs
        // at least two characters or substring throws StringIndexOutOfBoundsException. For
        // example, "ab12" gives /a/b/ab12/page.jpg.
        return Uri.parse(Uri.decode(BASE_URL_PAGES_HTTPS)).buildUpon().appendPath(pageId.substring(0, 1))
                .appendPath(pageId.substring(1, 2)).appendPath(pageId).appendPath("page" + JPG_EXT).build();

    }

    public Uri getPageJpgEndpoint(String pageId, Size imageSize) {
        return Uri.parse(Uri.decode(BASE_URL_PAGES_HTTPS)).buildUpon().appendPath(pageId.substring(0, 1))
                .appendPath(pageId.substring(1, 2)).appendPath(pageId).appendPath("page" + JPG_EXT).build();
    }

    @Override
    public Uri getSearchEndpoint(String searchTerm, String editionGuid, boolean searchWithinEdition) {
        // t is "e" when searchWithinEdition is true and "p" otherwise; eid is sent in both cases,
        // and the search term is encoded by appendQueryParameter.
        return Uri.parse(BASE_URL_EDITION).buildUpon()
                .appendEncodedPath(SEARCHJSON)
                .appendQueryParameter("q", searchTerm)
                .appendQueryParameter("t", searchWithinEdition ? "e" : "p")
                .appendQueryParameter("eid", editionGuid)
                .build();
    }

    @Override
    public Uri getShareLink(String editionGuid, String pageNum) {
        // Gives .../html5/reader/production/default.aspx?edid={guid}&pnum={page}.
        return Uri.parse(Uri.decode(BASE_URL_EDITION)).buildUpon()
                .appendPath(HTML5_PATH).appendPath(READER_PATH)
                .appendPath(PRODUCTION_PATH)
                .appendPath("default.aspx")
                .appendQueryParameter("edid", editionGuid)
                .appendQueryParameter("pnum", pageNum)
                .build();
    }

    @Override
    public Uri getShareLink(String editionGuid, int pageNum) {
        // Converts the int page number to text and delegates to the string form.
        return getShareLink(editionGuid, String.valueOf(pageNum));
    }

    @Override
    public Uri getZonesEndpoint(String pubUuid, Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not safe to share
        // across threads. The output is year-month-day, e.g. four-digit year, then two-digit month
        // and day, in ASCII digits whatever the device's locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Gives the core API host followed by /publications/{pubUuid}/zones?date={formatted date}.
        return Uri.parse(Uri.decode("https://api.core.publisher.example")).buildUpon().appendPath(PUBLICATIONS_PATH).appendPath(pubUuid).appendPath(ZONES_PATH)
                .appendQueryParameter("date", dateFormat.format(date)).build();
    }


    @Override
    public Uri getArticleEndpoint(ReaderEdition publication, ArticlePage article) {
        return null;
    }

    @Override
    public Uri getMediaObjectsEndpoint(BaseReaderPage page) {
        return null;
    }
}
