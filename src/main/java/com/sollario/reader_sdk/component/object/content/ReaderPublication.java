package com.sollario.reader_sdk.component.object.content;

import java.io.Serializable;

/** A publication whose editions the reader lists, filled from the API's JSON. */
public class ReaderPublication implements Serializable {
    /**
     * Null until the JSON fills it.
     */
    private String id;

    public String getId() {
        return id;
    }
}
