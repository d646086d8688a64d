package com.sollario.reader_sdk.component.object.content;

import java.io.Serializable;

/** A named section of an edition, starting at a page number. */
public class ReaderSection implements Serializable {
    public String name;
    /**
     * A public, mutable field that is 0 when the JSON lacks it.
     */
    public int startPage;
}
