package com.sollario.feedapp;

/**
 * Receives the links tapped in an article page, with the pager position of that page.
 */
public interface UrlHandler {
    /**
     * Called for each tapped link. index tells the handler which pager page it came from.
     */
    void loadUrl(String url, int index);
}
