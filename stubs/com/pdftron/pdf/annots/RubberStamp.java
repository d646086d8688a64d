// Stand-in for PDFTron's RubberStamp annotation: a rectangle drawn with an appearance (a form).
package com.pdftron.pdf.annots;

import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.Rect;
import com.pdftron.sdf.Obj;

public class RubberStamp extends Annot {
    private Obj appearance;

    private RubberStamp(PDFDoc doc, Rect rect) {
        super(doc, rect);
    }

    public static RubberStamp create(PDFDoc doc, Rect pos) {
        return new RubberStamp(doc, pos);
    }

    public void setAppearance(Obj appearance) {
        this.appearance = appearance;
    }

    public Obj getAppearance() {
        return appearance;
    }
}
