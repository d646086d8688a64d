/*
 * Describes one overlay object on a page and round-trips through a shared Gson instance: toString
 * writes every instance field to JSON and fromString builds an object back from it. Geometry,
 * styling and link fields come from the JSON. The render-state fields (page number, bitmap file,
 * ready and async flags) have setters, and because they are instance fields they survive a round
 * trip too.
 */
package com.sollario.reader_sdk.component.object.content;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * An object placed on a page (image, link, video...), positioned in percent of the page from its
 * top-left corner. Its JSON form (toString) is read back by fromString.
 */
public class MediaObject implements Serializable {
    /**
     * One Gson reused for every conversion; Gson instances can be shared across threads. Being
     * static, this field is not written into the JSON.
     */
    private static final Gson GSON = new Gson();

    private String mediaType;
    /**
     * Stays empty when the JSON has no target key, because Gson builds the object through the
     * class's no-argument constructor, which runs this initializer.
     */
    private String target = "";
    private String source;
    private String file;
    private String fileExt;
    private String tracking;
    /**
     * Percent of the page: x 25 on an 800-pixel-wide page places the left edge 200 pixels in.
     */
    private double x;
    private double y;
    private double width;
    private double height;
    /**
     * Colour and alpha values are kept as the JSON's text; nothing in this class parses them.
     */
    private String bgColour;
    private String bgAlpha;
    private String borderColour;
    private String borderAlpha;
    private boolean border;
    // Set while the page's overlays are loaded
    private int pageNumber;
    /**
     * Null until setBitmapFile is called; the two flags below start false.
     */
    private String bitmapFile;
    private boolean readyToRender;
    private boolean downloadedAsync;

    /** The object of the JSON text, or null when the text is not one. */
    public static MediaObject fromString(String json) {
        // Malformed JSON makes Gson throw JsonSyntaxException, a RuntimeException, and that gives
        // null; a null or empty string also yields null without throwing.
        try {
            return GSON.fromJson(json, MediaObject.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        // Gson leaves null fields out by default, so an object whose target was set to null comes
        // back from fromString with target as the empty default.
        return GSON.toJson(this);
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getTarget() {
        return target;
    }

    public String getSource() {
        return source;
    }

    public String getFile() {
        return file;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getTracking() {
        return tracking;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public String getBgColour() {
        return bgColour;
    }

    public String getBgAlpha() {
        return bgAlpha;
    }

    public String getBorderColour() {
        return borderColour;
    }

    public String getBorderAlpha() {
        return borderAlpha;
    }

    public boolean hasBorder() {
        return border;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getBitmapFile() {
        return bitmapFile;
    }

    public void setBitmapFile(String bitmapFile) {
        this.bitmapFile = bitmapFile;
    }

    public boolean isReadyToRender() {
        return readyToRender;
    }

    public void setReadyToRender(boolean readyToRender) {
        this.readyToRender = readyToRender;
    }

    public boolean isDownloadedAsync() {
        return downloadedAsync;
    }

    public void setDownloadedAsync(boolean downloadedAsync) {
        this.downloadedAsync = downloadedAsync;
    }
}
