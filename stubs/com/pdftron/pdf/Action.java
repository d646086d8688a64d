// Stand-in for PDFTron's Action: here only a URI action, valid when the URI is not empty.
package com.pdftron.pdf;

public class Action {
    private final String uri;

    private Action(String uri) {
        this.uri = uri;
    }

    public static Action createURI(PDFDoc doc, String uri) {
        return new Action(uri);
    }

    public boolean isValid() {
        return uri != null && !uri.isEmpty();
    }

    public String getURI() {
        return uri;
    }
}
