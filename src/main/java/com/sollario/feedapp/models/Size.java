/*
 * Carries a width and a height together as one serializable value.
 */
package com.sollario.feedapp.models;

import java.io.Serializable;

public class Size implements Serializable {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * For a 1080 by 1920 size this returns 1080.
     */
    public int getShortestSide() {
        return Math.min(width, height);
    }
}
