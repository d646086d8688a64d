// Stand-in for PDFTron's Annot: an annotation's rectangle and border style.
package com.pdftron.pdf;

/**
 * An annotation that is valid only when made with both a document and a rectangle.
 */
public class Annot {
    private final Rect rect;
    private final boolean valid;
    private BorderStyle borderStyle = new BorderStyle();

    public static class BorderStyle {
        private double width = 1;

        public void setWidth(double width) {
            this.width = width;
        }

        public double getWidth() {
            return width;
        }
    }

    protected Annot(PDFDoc doc, Rect rect) {
        this.rect = rect;
        valid = doc != null && rect != null;
    }

    public boolean isValid() {
        return valid;
    }

    public Rect getRect() {
        return rect;
    }

    public BorderStyle getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(BorderStyle borderStyle) {
        this.borderStyle = borderStyle;
    }
}
