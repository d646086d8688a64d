package com.sollario.reader_sdk.component.listener;

/** Told when an overlay loader has drawn everything queued for its page. */
public interface RenderingFinishedListener {
    /**
     * Called once the page's queued objects are all drawn, not after each one.
     */
    void renderingFinished();
}
