// Stand-in for PDFTron's ElementBuilder: makes image elements, an image covering its size in
// pixels (the matrix is always the identity here).
package com.pdftron.pdf;

import com.pdftron.common.Matrix2D;

public class ElementBuilder {

    public Element createImage(Image image, Matrix2D matrix) {
        // The matrix is ignored here, unlike PDFTron.
        return new Element(new Rect(0, 0, image.getImageWidth(), image.getImageHeight()));
    }

    public void destroy() {
    }
}
