package com.sollario.reader_sdk.component.images;

import android.widget.ImageView;

import androidx.annotation.ColorInt;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ByteContent;

/**
 * Loads an image, given by URL or drawable name, into an ImageView tagged with that name.
 */
public interface IImageManager {
    /**
     * The forms with a listener also pass the loaded ByteContent back to the caller.
     */
    void loadImage(ImageView imageView, String url);
    void loadImage(ImageView imageView, String url, ImageOptions imageOptions);
    void loadImage(ImageView imageView, String url, IContentManager.IContentListener<ByteContent> imageContentListener);
    void loadImage(ImageView imageView, String url, ImageOptions imageOptions, IContentManager.IContentListener<ByteContent> imageContentListener);
    void tint(ImageView imgsrc, @ColorInt int colorRes);
}
