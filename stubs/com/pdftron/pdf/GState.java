// Stand-in for PDFTron's GState: the graphics state of an element (its fill opacity).
package com.pdftron.pdf;

public class GState {
    private double fillOpacity = 1;

    public void setFillOpacity(double fillOpacity) {
        this.fillOpacity = fillOpacity;
    }
}
