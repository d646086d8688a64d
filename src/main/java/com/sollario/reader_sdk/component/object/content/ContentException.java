package com.sollario.reader_sdk.component.object.content;

/** Why content could not be delivered; the tag names the class that reports it. */
public class ContentException extends Exception {

    public enum Reason {
        CONNECTION_ERROR,
        EXCEPTION,
        INVALID_IMAGE
    }

    public final Reason reason;

    public ContentException(Reason reason, String tag) {
        // No cause is attached.
        this(reason, tag, null);
    }

    public ContentException(Reason reason, String tag, Exception exception) {
        // For example, tag "PS_PSContentManager" with INVALID_IMAGE gives "PS_PSContentManager:
        // INVALID_IMAGE".
        super(tag + ": " + reason, exception);
        this.reason = reason;
    }
}
