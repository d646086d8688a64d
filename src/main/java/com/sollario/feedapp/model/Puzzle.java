package com.sollario.feedapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * A set of puzzles, one page per item.
 */
public class Puzzle implements Serializable {
    /**
     * Null when the JSON has no items; otherwise each element is one pager page.
     */
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
