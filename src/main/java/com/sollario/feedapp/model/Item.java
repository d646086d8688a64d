package com.sollario.feedapp.model;

import java.io.Serializable;

/**
 * One puzzle: its title and the web address of its page. Sent back to Flutter as JSON for
 * bookmark and share.
 */
public class Item implements Serializable {
    /**
     * Serializable so PuzzleFragment can keep an Item in its arguments Bundle.
     */
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
