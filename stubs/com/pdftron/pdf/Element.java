// Stand-in for PDFTron's Element: a drawn element (here an image) with its bounding box and
// graphics state.
package com.pdftron.pdf;

public class Element {
    private final Rect bbox;
    private final GState gState = new GState();

    Element(Rect bbox) {
        this.bbox = bbox;
    }

    public Rect getBBox() {
        return bbox;
    }

    public GState getGState() {
        return gState;
    }
}
