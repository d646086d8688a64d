package com.sollario.httputils;

/**
 * Why a download failed, with the exception and HTTP status code that caused it when known.
 */
public class DownloaderException extends Exception {

    public enum ERROR {
        REQUEST_BAD_REQUEST,
        REQUEST_404,
        REQUEST_TIMEOUT,
        REQUEST_OTHERHTTPCODE,
        EXCEPTION,
        NO_NETWORK_NOCACHE
    }

    public final ERROR error;
    public final int httpCode;

    public DownloaderException(ERROR error) {
        // An httpCode of 0 means there is none, and the message is then just the error name.
        this(error, null, 0);
    }

    public DownloaderException(ERROR error, Exception exception, int httpCode) {
        // For example, REQUEST_404 with code 404 gives "REQUEST_404 404", while code 0 leaves just
        // "REQUEST_404".
        super(error.name() + (httpCode != 0 ? " " + httpCode : ""), exception);
        this.error = error;
        this.httpCode = httpCode;
    }
}
