/*
 * Callers ask by URL for image bytes or for a feed and get the result later through an
 * IContentListener.
 */
package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;

/** Fetches content by URL and delivers it to a listener. */
public interface IContentManager {

    /**
     * The content type T is chosen per request: ByteContent for images, Feed for feeds.
     */
    interface IContentListener<T> {
        void deliverContent(T content);
        void failed(ContentException contentException);
    }

    void getImage(String url, IContentListener<ByteContent> listener);
    void getImage(String url, ContentOptions options, IContentListener<ByteContent> listener);
    void getFeed(String url, IContentListener<Feed> listener);
}
