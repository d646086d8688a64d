package com.sollario.feedapp.models;

import java.io.Serializable;

/**
 * An image of an article, as Gson fills it from the data's JSON; passed whole to the gallery.
 */
public class Image implements Serializable {
    public String image;
    public String imageCaption;
    public Properties properties;

    /**
     * Serializable too, so a whole Image can be put into a fragment's Bundle.
     */
    public static class Properties implements Serializable {
        public int width;
        public int height;
    }
}
