package com.sollario.reader_sdk.component.object.content;

/** A page that holds an article. */
public class ArticlePage extends BaseReaderPage {
}
