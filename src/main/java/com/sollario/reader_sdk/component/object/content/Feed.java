package com.sollario.reader_sdk.component.object.content;

/** A downloaded feed, read from the file it is stored in. */
public class Feed {
    private final String contentDir;

    /**
     * Holds the path of the downloaded file. Nothing is parsed here.
     */
    public Feed(String contentDir) {
        this.contentDir = contentDir;
    }

    public String getContentDir() {
        return contentDir;
    }
}
