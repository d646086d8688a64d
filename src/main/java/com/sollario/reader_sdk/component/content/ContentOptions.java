package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.component.images.ImageOptions;

/** Options of a content request: the image options it was made with. */
public class ContentOptions {
    /**
     * PSContentManager reads only placeholderResource, and only for the placeholder key.
     */
    public final ImageOptions imageOptions;

    public ContentOptions(ImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }
}
