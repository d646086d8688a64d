// Stand-in for PDFTron's Image: a bitmap embedded in a document, here kept by its size in pixels.
package com.pdftron.pdf;

import android.graphics.Bitmap;

import com.pdftron.common.PDFNetException;

public class Image {
    private final int width, height;

    private Image(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Fails for a missing or recycled bitmap; InterruptedException when the thread is interrupted. */
    public static Image create(PDFDoc doc, Bitmap bitmap) throws PDFNetException, InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        if (doc == null || bitmap == null || bitmap.isRecycled()) {
            throw new PDFNetException("create", "no document or no bitmap");
        }
        return new Image(bitmap.getWidth(), bitmap.getHeight());
    }

    public int getImageWidth() {
        return width;
    }

    public int getImageHeight() {
        return height;
    }
}
