/*
 * Loads images into ImageViews through Glide, taking each image from one of three places: an
 * in-memory LRU bitmap cache (filled through addToMemCache), a download through the
 * ReaderManager's content manager, or a drawable resource whose name equals the url string. The
 * public loadImage resolves options and drawables on the calling thread, then posts the lookup to
 * a private background HandlerThread. Every path ends in the package-level loadImage, which builds
 * a Glide request for bytes, a Bitmap or a Drawable and posts the final into() call to the main
 * looper. The view's R.id.tag_imageUrl tag must hold the url before loading. It is checked again
 * before each step that touches the view, so a view reused for another url drops results that are
 * out of date. Outcomes reach the optional caller listener through a wrapping listener, which also
 * shows the fallback drawable on failure.
 */
package com.sollario.reader_sdk.component.images;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.images.glide.GlideApp;
import com.sollario.reader_sdk.component.images.glide.GlideRequest;
import com.sollario.reader_sdk.component.images.glide.GlideRequests;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.util.PSUtils;
import com.sollario.utilities.DeviceUtils;

public class PSImageManager implements IImageManager {

    /**
     * Glide's into() must run on the main thread, so the final load into the view is posted here.
     */
    final Handler mUiHandler;
    final static String TAG = "PS_" + PSImageManager.class.getSimpleName();
    private final Application mApplication;
    /**
     * Runs the cache lookup and resource lookup off the main thread, on the HandlerThread started
     * in the constructor.
     */
    private final Handler mHandler;

    // Content Manager:
    private ReaderManager mReaderManager;
    /**
     * Keyed by url, with its size counted in kilobytes, not in entries.
     */
    private final LruCache<String, Bitmap> mMemCache;
    /**
     * Index 0 is compared with image widths and index 1 with image heights when large byte images
     * are scaled down.
     */
    private int[] mScreenSize;

    /**
     * Applied as the default for every request. With no disk cache and skipMemoryCache set,
     * Glide's own caches are not used.
     */
    private RequestOptions mDefaultRequestOptions;

    public PSImageManager(@NonNull Application application) {
        mApplication = application;

        // The thread name joins the class name and the package name; the Handler's looper is read
        // only after start().
        HandlerThread handlerThread = new HandlerThread(PSImageManager.class.getSimpleName()+mApplication.getPackageName());
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        mHandler = new Handler(looper);
        mUiHandler = new Handler(Looper.getMainLooper());

        // Heap limit in kilobytes, the same unit that sizeOf returns. For example, a 256 MB heap
        // gives 262144 KB, so cacheSize is 32768 KB.
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024;

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = (int) (maxMemory / 8);

        mMemCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                try {
                    // Gives the size in kilobytes. A 100x100 ARGB_8888 bitmap is 40000 bytes,
                    // giving 39 KB; a 10x10 one is 400 bytes, giving 0, which is raised to 1 so
                    // that every entry counts against the limit.
                    int byteCount = bitmap.getByteCount();
                    byteCount = byteCount / 1024;
                    if (byteCount == 0) {
                        byteCount = 1;
                    }
                    return byteCount;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A bitmap that fails to report its size counts as zero KB, so it never pushes
                    // other entries out.
                    return 0;
                }
            }
        };

        // If anything in this block throws, the exception is only printed, and any field not yet
        // set stays null.
        try {
            mScreenSize = DeviceUtils.getScreenSize(mApplication);

            mReaderManager = ReaderManager.getInstance();

            mDefaultRequestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).priority(Priority.IMMEDIATE).skipMemoryCache(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An existing entry for the url is never replaced. Holding the cache's lock makes the check
     * and the put one step for other callers of this method.
     */
    public void addToMemCache(String url, Bitmap bitmap) {
        synchronized (mMemCache) {
            if (getBitmapFromMemCache(url) == null) {
                mMemCache.put(url, bitmap);
            }
        }
    }

    /**
     * Returns true only when the tag equals the url; a missing tag and a different tag both log
     * and return false. For example, if a view tagged for "a" is reused for "b", a late result for
     * "a" fails this check and is dropped.
     */
    public boolean checkTag(View iv, String url) {
        Object tag = iv.getTag(R.id.tag_imageUrl);

        if (tag != null) {
            if (!tag.equals(url)) {
                Log.e(TAG, "Tag does not match: " + url);
                return false;
            }
            return true;
        }
        Log.e(TAG, "Missing tag on image, expected: " + url);
        return false;
    }

    public Bitmap getBitmapFromMemCache(String url) {
        // Returns null when the url has no entry.
        return mMemCache.get(url);
    }

    @Override
    public void loadImage(ImageView imageView, String url) {
        // Uses default ImageOptions and no listener.
        loadImage(imageView, url, new ImageOptions());
    }

    @Override
    public void loadImage(ImageView imageView, String url, ImageOptions imageOptions) {
        loadImage(imageView, url, imageOptions, null);
    }

    @Override
    public void loadImage(ImageView imageView, String url, IContentManager.IContentListener<ByteContent> imageContentListener) {
        loadImage(imageView, url, new ImageOptions(), imageContentListener);
    }

    @Override
    public void loadImage(ImageView imageView, String url, ImageOptions imageOptions, IContentManager.IContentListener<ByteContent> imageContentListener) {

        // This try covers only the setup done before posting. Failures here go straight to the
        // caller's listener, without the fallback drawable.
        try {
            //Define default image request options
            final RequestOptions requestOptions = new RequestOptions()
                    .placeholder(imageOptions.placeholderResource)
                    .fallback(imageOptions.fallbackResource)
                    .error(imageOptions.fallbackResource);

            // Both drawables are resolved now, on the calling thread, so the background work below
            // only reads them.
            final Drawable placeholderDrawable = ContextCompat.getDrawable(mApplication, imageOptions.placeholderResource);
            final Drawable fallbackDrawable = ContextCompat.getDrawable(mApplication, imageOptions.fallbackResource);
            // Wraps the caller's listener. On failure it first shows the fallback drawable and
            // then forwards the exception. Success paths below pass null, so the caller gets null
            // content, not the image bytes.
            final IContentManager.IContentListener<ByteContent> contentListener = new IContentManager.IContentListener<ByteContent>() {
                @Override
                public void deliverContent(ByteContent content) {
                    if (imageContentListener != null) {
                        imageContentListener.deliverContent(content);
                    }
                }

                @Override
                public void failed(ContentException contentException) {
                    //If content manager exception perhaps a network error, set fallback drawable in order to control the size as glide would just leave it as the same size as the image request
                    loadImage(imageView, url, requestOptions, fallbackDrawable, null);

                    if (imageContentListener != null) {
                        imageContentListener.failed(contentException);
                    }
                }
            };
            // Everything inside this runnable runs on the background handler thread.
            mHandler.post(() -> {
                try {
                    // If the tag no longer matches here, nothing is loaded and no listener is
                    // called.
                    if (checkTag(imageView, url)) {
                        //If placeholder provided then load this into the image view whilst loading will be controlled and image size
                        if (placeholderDrawable != null) {
                            // The placeholder is posted first; a later into() on the same view
                            // replaces that request, so the real image or the fallback takes its
                            // place.
                            loadImage(imageView, url, requestOptions, placeholderDrawable, null);
                        }
                        Bitmap memoryBitmap = null;
                        // The memory cache is read only when the options ask for it; otherwise the
                        // image is always fetched again.
                        if (imageOptions.useMemCache) {
                            memoryBitmap = getBitmapFromMemCache(url);
                        }
                        if (memoryBitmap == null) {
                            // Image not in mem cache - downloaded and cache where necessary:
                            IContentManager.IContentListener<ByteContent> listener = new IContentManager.IContentListener<ByteContent>() {
                                @Override
                                public void deliverContent(ByteContent content) {
                                    // A result that arrives after the view was retagged is dropped
                                    // without calling any listener.
                                    if (checkTag(imageView, url)) {
                                        try {
                                            if (content != null && content.bytes != null) {
                                                loadImage(imageView, url, requestOptions, content.bytes, new RequestListener<Bitmap>() {

                                                    @Override
                                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                        if (contentListener != null) {
                                                            if (e != null) {
                                                                contentListener.failed(new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG, e));
                                                            } else {
                                                                contentListener.failed(new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG));
                                                            }
                                                        }

                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                        if (contentListener != null) {
                                                            // Success is reported with null content rather than
                                                            // the downloaded bytes.
                                                            contentListener.deliverContent(null);
                                                        }
                                                        return false;
                                                    }
                                                });
                                            } else {
                                                //Content manager content is null so something has failed, perhaps a network error, set fallback drawable in order to control the size as glide would just leave it as the same size as the image request
                                                loadImage(imageView, url, requestOptions, fallbackDrawable, null);

                                                if (contentListener != null) {
                                                    contentListener.deliverContent(null);
                                                }
                                            }
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                            if (contentListener != null) {
                                                contentListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, exception));
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void failed(ContentException contentException) {
                                    //Content manager exception perhaps a network error, set fallback drawable in order to control the size as glide would just leave it as the same size as the image request
                                    loadImage(imageView, url, requestOptions, fallbackDrawable, null);
                                    if (contentListener != null) {
                                        contentListener.failed(contentException);
                                    }

                                }
                            };

                            // Only a string that PSUtils accepts as a url is downloaded; any other
                            // string is treated as a drawable resource name.
                            if (PSUtils.isValidUrl(url)) {
                                //Url is valid, download it from content manager or local storage
                                mReaderManager.getContentManager().getImage(url, new ContentOptions(imageOptions), listener);
                            } else {
                                //Check if local asset
                                boolean assetFound = false;
                                Context context = imageView.getContext();
                                Resources resources = context.getResources();
                                // getIdentifier returns 0 when no drawable in the app package has
                                // this name, so id > 0 means a match.
                                int id = resources.getIdentifier(url, "drawable", context.getPackageName());
                                if (id > 0) {
                                    Drawable drawable = ContextCompat.getDrawable(context, id);
                                    if (drawable != null) {
                                        assetFound = true;
                                        loadImage(imageView, url, requestOptions, drawable, new RequestListener<Drawable>() {

                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                                if (contentListener != null) {
                                                    // A drawable that Glide cannot load is reported as
                                                    // INVALID_IMAGE.
                                                    contentListener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE, TAG, e));
                                                }
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                                if (contentListener != null) {
                                                    contentListener.deliverContent(null);
                                                }

                                                return false;
                                            }

                                        });
                                    }
                                }

                                // Neither a url nor a drawable name: the wrapper reports
                                // INVALID_IMAGE and also shows the fallback.
                                if (!assetFound) {
                                    // Image not downloaded:
                                    if (contentListener != null) {
                                        contentListener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE, TAG));
                                    }
                                }
                            }
                        } else {
                            //Show the retrieved bitmap from memory cache
                            loadImage(imageView, url, requestOptions, memoryBitmap, new RequestListener<Bitmap>() {

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                    if (contentListener != null) {
                                        // A failed load from the cache is also reported as
                                        // CONNECTION_ERROR.
                                        contentListener.failed(new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG, e));
                                    }

                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                                    if (contentListener != null) {
                                        contentListener.deliverContent(null);
                                    }

                                    return false;
                                }
                            });

                        }
                    }
                } catch (Exception exception) {
                    // Any exception in the background work is reported as EXCEPTION through the
                    // wrapper, which also shows the fallback.
                    exception.printStackTrace();
                    if (contentListener != null) {
                        contentListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, exception));
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
            if (imageContentListener != null) {
                imageContentListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, exception));
            }
        }
    }

    /**
     * Load image into image view, wait for request to be on UI thread incase there is is large bitmap it can be scaled using use glide's downsampling
     */
    final void loadImage(ImageView imageView, String url, RequestOptions requestOptions, Object imageObj, RequestListener<?> listener) {

        // Can be called from any thread; only into() is posted to the main looper. Every exception
        // is caught and printed, and listeners are not called for it.
        try {
            Context context = imageView.getContext();
            // A destroyed context or a tag that no longer matches ends the call with no request.
            if (!PSUtils.isDestroyed(context) && checkTag(imageView, url)) {

                GlideRequest glideRequest = null;

                // The manager-wide defaults are set first, and this call's placeholder, fallback
                // and error are applied on top of them.
                final GlideRequests glideBuilder = GlideApp.with(context).setDefaultRequestOptions(mDefaultRequestOptions).applyDefaultRequestOptions(requestOptions);

                if (imageObj instanceof byte[]) {
                    byte[] bitmapbytes = (byte[]) imageObj;
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // inJustDecodeBounds reads only the dimensions without allocating pixels. If
                    // the bytes cannot be decoded, BitmapFactory sets outWidth and outHeight to
                    // -1.
                    bitmapOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bitmapbytes, 0, bitmapbytes.length, bitmapOptions);
                    int actualWidth = bitmapOptions.outWidth;
                    int actualHeight = bitmapOptions.outHeight;

                    // Scale the image down to fit within the screen, keeping its aspect ratio
                    if (actualWidth >= mScreenSize[0] || actualHeight >= mScreenSize[1]) {

                        // Fits to the tighter side and only ever shrinks. On a 1080x1920 screen, a
                        // 2160x1000 image gives 0.5 <= 1.92, so the width becomes 1080 and the
                        // height round(1080*1000/2160) = 500. A 1000x3840 image gives 1.08 > 0.5,
                        // so the height becomes 1920 and the width round(1920*1000/3840) = 500.
                        if (((float) mScreenSize[0] / actualWidth) <= ((float) mScreenSize[1] / actualHeight)) {
                            double ratio = ((double) actualHeight / (double) actualWidth);
                            actualWidth = mScreenSize[0];
                            actualHeight = (int) Math.round(actualWidth * ratio);

                        } else {
                            double ratio = ((double) actualWidth / (double) actualHeight);
                            actualHeight = mScreenSize[1];
                            actualWidth = (int) Math.round(actualHeight * ratio);
                        }
                    }
                    // A failed bounds decode leaves -1 sizes, so no request is made and the
                    // listener is never called.
                    if (actualWidth > 0 && actualHeight > 0) {
                        // The unchecked cast holds because callers pass a RequestListener<Bitmap>
                        // with byte and Bitmap inputs.
                        glideRequest = glideBuilder.asBitmap().addListener((RequestListener<Bitmap>) listener).load(bitmapbytes).override(actualWidth, actualHeight);
                    } else {
                        Log.e(TAG, "loadImage - bitmap width: " + actualWidth + " height: " + actualHeight);
                    }

                } else if (imageObj instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) imageObj;
                    // A recycled bitmap is skipped silently; no request is made and no listener is
                    // called.
                    if (!bitmap.isRecycled()) {
                        // SIZE_ORIGINAL stops Glide from resizing the bitmap to the view's size.
                        glideRequest = glideBuilder.asBitmap().addListener((RequestListener<Bitmap>) listener).load(bitmap).override(Target.SIZE_ORIGINAL);
                    }
                } else if (imageObj instanceof Drawable) {
                    Drawable drawable = (Drawable) imageObj;
                    glideRequest = glideBuilder.asDrawable().addListener((RequestListener<Drawable>) listener).load(drawable).override(Target.SIZE_ORIGINAL);
                }

                if (glideRequest != null) {
                    // FIT_CENTER downsampling and a fade-in transition are added to every request
                    // built above.
                    final GlideRequest fadeInRequest = glideRequest.downsample(DownsampleStrategy.FIT_CENTER).transition(GenericTransitionOptions.with(android.R.anim.fade_in));
                    // The tag and context are checked again on the main thread, because either can
                    // change between posting and running.
                    mUiHandler.post(() -> {

                        try {
                            //Check image context is no longer destroyed before calling into it in case it has since been destroyed
                            if (!PSUtils.isDestroyed(context) && checkTag(imageView, url)) {
                                fadeInRequest.into(imageView);
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    });
                }

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void tint(ImageView imgsrc, @ColorInt int colorRes) {
    }

}
