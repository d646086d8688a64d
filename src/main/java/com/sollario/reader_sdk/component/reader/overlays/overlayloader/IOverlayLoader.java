/*
 * Follows the host's lifecycle, takes each page's MediaObject list by page number and renders
 * either a whole page or a single object.
 */
package com.sollario.reader_sdk.component.reader.overlays.overlayloader;

import com.sollario.reader_sdk.component.object.content.MediaObject;

import java.util.List;

/** Draws a page's media objects over the rendered page. */
public interface IOverlayLoader {
    void onResume();
    void onPause();
    void cancel();
    void onDestroy();
    void add(int pagenum, List<MediaObject> objects);
    void load(int pagenum, List<MediaObject> objects);
    void renderPage(int pageNum);
    void renderObject(MediaObject object);
}
