// Stand-in for PDFTron's ElementWriter: writes elements into a new form object (Obj) of a document.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.pdftron.sdf.Obj;

public class ElementWriter {
    private Obj form;

    public void begin(PDFDoc doc) throws PDFNetException {
        if (doc == null) {
            throw new PDFNetException("begin", "no document");
        }
        form = new Obj();
    }

    /**
     * This drops the element, unlike PDFTron.
     */
    public void writeElement(Element element) {
    }

    public Obj end() {
        Obj written = form;
        form = null;
        return written;
    }

    public void destroy() {
    }
}
