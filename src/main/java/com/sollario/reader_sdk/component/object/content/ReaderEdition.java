/*
 * No constructor or setter assigns the fields, so an edition made with new has null strings, a
 * page count of zero and a null section list.
 */
package com.sollario.reader_sdk.component.object.content;

import java.io.Serializable;
import java.util.List;

/** An edition of a publication, filled from the API's JSON. */
public class ReaderEdition implements Serializable {
    private String editionGuid;
    private String name;
    private int pageCount;
    /**
     * The getter returns this list itself, not a copy.
     */
    private List<ReaderSection> sections;
    private String publicationId;

    public String getEditionGuid() {
        return editionGuid;
    }

    public String getName() {
        return name;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<ReaderSection> getSections() {
        return sections;
    }

    public String getPublicationId() {
        return publicationId;
    }
}
