package com.sollario.reader_sdk.component.images;

import androidx.annotation.DrawableRes;

import com.sollario.reader_sdk.R;

/** How an image is loaded: drawables shown while loading and on failure, and the memory cache. */
public class ImageOptions {
    /**
     * For the placeholder key, PSContentManager delivers this drawable's bytes.
     */
    @DrawableRes
    public int placeholderResource = R.drawable.image_placeholder;
    @DrawableRes
    public int fallbackResource = R.drawable.image_fallback;
    /**
     * Public and mutable. Each new instance starts with both default drawables and the memory
     * cache on.
     */
    public boolean useMemCache = true;
}
