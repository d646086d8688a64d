// Stand-in for PDFTron's Link annotation: a rectangle that runs an action when tapped.
package com.pdftron.pdf.annots;

import com.pdftron.pdf.Action;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.Rect;

public class Link extends Annot {
    private final Action action;
    private int highlightingMode = 1;

    private Link(PDFDoc doc, Rect rect, Action action) {
        super(doc, rect);
        this.action = action;
    }

    /**
     * Unlike PDFTron's Link.create, this stub declares no PDFNetException.
     */
    public static Link create(PDFDoc doc, Rect pos, Action action) {
        return new Link(doc, pos, action);
    }

    public Action getAction() {
        return action;
    }

    public void setHighlightingMode(int mode) {
        highlightingMode = mode;
    }

    public int getHighlightingMode() {
        return highlightingMode;
    }
}
