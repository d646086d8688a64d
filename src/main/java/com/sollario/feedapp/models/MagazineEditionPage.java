package com.sollario.feedapp.models;

/**
 * A page of a magazine edition, as Gson fills it from the "magazineEditionPages" JSON: a cover
 * (with its screenshot) or, at level "article", an article.
 */
public class MagazineEditionPage {
    public String section;
    public String level;
    public String screenshotUrl;
    /**
     * Null when the JSON carries no article, as for a cover.
     */
    public Article article;
}
