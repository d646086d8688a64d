/*
 * Fetches images and feeds into a cache file whose name is the MD5 hex of the URL, then reads that
 * file with a per-type ContentReader and passes the result to the caller's listener. The
 * placeholder key never reaches the network; instead a drawable resource is copied into the cache
 * and delivered. A download failure and a failure to read the finished file are both reported as
 * CONNECTION_ERROR.
 */
package com.sollario.reader_sdk.component.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.lastmodified.PS_LastModifiedDownloader;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.utilities.FileManipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloads content into the app's cache dir, one file per URL, with PS_LastModifiedDownloader, so
 * content whose Last-Modified is unchanged is read from the file kept. Listeners are called on the
 * main looper.
 */
public class PSContentManager implements IContentManager {
    /**
     * Passed into each ContentException, so messages read like "PS_PSContentManager:
     * CONNECTION_ERROR".
     */
    static final String TAG = "PS_" + PSContentManager.class.getSimpleName();
    /** Key of the placeholder image, for media objects that have no image of their own. */
    public static final String VIDEO_PLACEHOLDER_IMAGE = "videoPlaceHolderImage";

    private final Context mContext;
    /**
     * Placeholder deliveries and download failures are posted through this handler.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public PSContentManager(Context context) {
        mContext = context;
    }

    @Override
    public void getImage(String url, IContentListener<ByteContent> listener) {
        // Default ImageOptions, so a placeholder request through this overload uses the
        // image_placeholder drawable.
        getImage(url, new ContentOptions(new ImageOptions()), listener);
    }

    @Override
    public void getImage(String url, ContentOptions options, IContentListener<ByteContent> listener) {
        // The placeholder key is checked before any download, so it never reaches cacheFile;
        // posting runs the delivery on the main looper after this call has returned.
        if (VIDEO_PLACEHOLDER_IMAGE.equals(url)) {
            mUiHandler.post(() -> deliverPlaceholder(options.imageOptions.placeholderResource, listener));
            return;
        }
        // Reads the whole downloaded file into memory; the ByteContent also keeps the file's path.
        download(url, listener, file -> new ByteContent(FileManipUtils.loadFileAsBytes(file.getPath()), file.getPath()));
    }

    @Override
    public void getFeed(String url, IContentListener<Feed> listener) {
        // Only the cache path is passed on; the feed's contents are not read here.
        download(url, listener, file -> new Feed(file.getPath()));
    }

    /**
     * Turns the finished cache file into the listener's content type; anything it throws is
     * reported through failed instead of being delivered.
     */
    private interface ContentReader<T> {
        T read(File file) throws Exception;
    }

    private <T> void download(String url, IContentListener<T> listener, ContentReader<T> reader) {
        // A given URL always maps to the same file name, so a later request for it finds the file
        // kept before.
        File file = cacheFile(url);
        PS_LastModifiedDownloader downloader = new PS_LastModifiedDownloader(mContext, file.getPath(), false, new PS_LastModifiedDownloader.PS_BinaryFileProgressListener() {
            @Override
            public void updateProgress(Integer i) {
            }

            @Override
            public void finished() {
                // content is assigned inside the try but delivered after it, so deliverContent
                // runs only when reading succeeded, and an exception thrown by the listener is not
                // reported a second time as failed.
                T content;
                try {
                    content = reader.read(file);
                } catch (Exception e) {
                    // A read failure gets the same reason as a failed download, so the two differ
                    // only in the cause that is kept.
                    listener.failed(new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG, e));
                    return;
                }
                listener.deliverContent(content);
            }

            @Override
            public void failed(DownloaderException e) {
                // Reported from the download's background thread
                mUiHandler.post(() -> listener.failed(new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG, e)));
            }
        });
        // Hands the URL to the downloader, which reports back through the callbacks above.
        downloader.downloadNow(url);
    }

    /** Delivers the placeholder drawable's bytes, copied to a file in the cache. */
    private void deliverPlaceholder(int resource, IContentListener<ByteContent> listener) {
        // The name joins the key and the resource id, so each placeholder drawable gets its own
        // file; resource 42 gives videoPlaceHolderImage42.
        File file = new File(mContext.getCacheDir(), VIDEO_PLACEHOLDER_IMAGE + resource);
        byte[] bytes;
        // Try-with-resources closes both streams even when reading or writing fails; the file is
        // written again on every request.
        try (InputStream in = mContext.getResources().openRawResource(resource); OutputStream out = new FileOutputStream(file)) {
            bytes = FileManipUtils.readBytes(in);
            out.write(bytes);
        } catch (Exception e) {
            // Any failure here, including an unknown resource id, becomes INVALID_IMAGE.
            listener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE, TAG, e));
            return;
        }
        // The bytes delivered are the ones already in memory; the written file is not read back.
        listener.deliverContent(new ByteContent(bytes, file.getPath()));
    }

    private File cacheFile(String url) {
        try {
            // MD5 of the URL's UTF-8 bytes; signum 1 makes BigInteger treat the digest as positive
            // so toString(16) has no minus sign, but leading zero bytes are dropped, so names can
            // be shorter than 32 hex digits.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(mContext.getCacheDir(), new BigInteger(1, digest).toString(16));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
