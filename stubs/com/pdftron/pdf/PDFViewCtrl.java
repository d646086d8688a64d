// Stand-in for PDFTron's PDFViewCtrl: the view that shows a document; update() redraws it.
package com.pdftron.pdf;

import android.content.Context;
import android.view.View;

public class PDFViewCtrl extends View {

    public PDFViewCtrl(Context context) {
        super(context);
    }

    public void update() {
        invalidate();
    }

    /**
     * Returns at once, unlike PDFTron.
     */
    public void waitForRendering() {
    }
}
