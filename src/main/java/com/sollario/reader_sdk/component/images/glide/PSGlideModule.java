package com.sollario.reader_sdk.component.images.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's annotation processor generates GlideApp, GlideRequests and GlideRequest from this module.
 */
@GlideModule
public final class PSGlideModule extends AppGlideModule {
}
