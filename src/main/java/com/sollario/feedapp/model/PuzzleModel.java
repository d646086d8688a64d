package com.sollario.feedapp.model;

import java.io.Serializable;

/**
 * What the puzzle screen is opened with (filled by Gson from the "loadpuzzle" JSON): the puzzle,
 * the page to show first, bar colours as hex without '#', and the font and palette names.
 */
public class PuzzleModel implements Serializable {
    /**
     * Index into the puzzle's items of the page shown first. It is 0 when the JSON omits it.
     */
    private int position;
    /**
     * Each colour and name is null when the JSON omits it.
     */
    private String toolbarIconColor;
    private String toolbarColor;
    private String bottombarIconColor;
    private String bottombarColor;
    private String fontName;
    private String paletteName;
    private Puzzle puzzle;

    public int getPosition() {
        return position;
    }

    public String getToolbarIconColor() {
        return toolbarIconColor;
    }

    public String getToolbarColor() {
        return toolbarColor;
    }

    public String getBottombarIconColor() {
        return bottombarIconColor;
    }

    public String getBottombarColor() {
        return bottombarColor;
    }

    public String getFontName() {
        return fontName;
    }

    public String getPaletteName() {
        return paletteName;
    }

    public Puzzle getPuzzle() {
        return puzzle;
    }
}
