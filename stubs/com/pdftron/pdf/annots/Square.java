// Stand-in for PDFTron's Square annotation: a rectangle with a border colour, a fill colour and
// an opacity (1 unless set).
package com.pdftron.pdf.annots;

import com.pdftron.pdf.Annot;
import com.pdftron.pdf.ColorPt;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.Rect;

public class Square extends Annot {
    private ColorPt color;
    private ColorPt interiorColor;
    private double opacity = 1;

    private Square(PDFDoc doc, Rect rect) {
        super(doc, rect);
    }

    public static Square create(PDFDoc doc, Rect pos) {
        return new Square(doc, pos);
    }

    /** components: how many of the colour's components are used (3 for RGB). */
    public void setColor(ColorPt color, int components) {
        // components is ignored here, unlike PDFTron.
        this.color = color;
    }

    public ColorPt getColor() {
        return color;
    }

    public void setInteriorColor(ColorPt color, int components) {
        interiorColor = color;
    }

    public ColorPt getInteriorColor() {
        return interiorColor;
    }

    public void setOpacity(double opacity) {
        this.opacity = opacity;
    }

    public double getOpacity() {
        return opacity;
    }
}
