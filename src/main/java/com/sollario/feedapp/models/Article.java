package com.sollario.feedapp.models;

import java.util.List;

/**
 * An article of the "articlesData" JSON, as Gson fills it.
 */
public class Article {
    public String headline;
    /**
     * Null when the JSON has no images field.
     */
    public List<Image> images;
}
