/*
 * Exposes getters only: no constructor or setter assigns the fields, and Serializable lets a page
 * travel in an Intent or Bundle.
 */
package com.sollario.reader_sdk.component.object.content;

import java.io.Serializable;

/** A page of an edition, filled from the API's JSON. */
public class BaseReaderPage implements Serializable {
    private String editionGuid;
    private int pageNum;
    private String pageId;
    private boolean encrypted;

    public String getEditionGuid() {
        return editionGuid;
    }

    public int getPageNum() {
        return pageNum;
    }

    public String getPageId() {
        return pageId;
    }

    public boolean isEncrypted() {
        return encrypted;
    }
}
