package com.sollario.reader_sdk.component.object.content;

/** Downloaded bytes and the file they are stored in. */
public class ByteContent {
    public final byte[] bytes;
    /**
     * The path of the file the bytes came from or were written to. PSContentManager passes
     * file.getPath().
     */
    private final String contentDir;

    public ByteContent(byte[] bytes, String contentDir) {
        this.bytes = bytes;
        this.contentDir = contentDir;
    }

    public String getContentDir() {
        return contentDir;
    }
}
