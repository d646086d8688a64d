// Stand-in for PDFTron's Page: a page's size and the annotations pushed onto it, kept in order.
package com.pdftron.pdf;

import java.util.ArrayList;
import java.util.List;

public class Page {
    private final double width, height;
    private final List<Annot> annots = new ArrayList<>();

    Page(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public boolean isValid() {
        // Always true, unlike PDFTron's check.
        return true;
    }

    public double getPageWidth() {
        return width;
    }

    public double getPageHeight() {
        return height;
    }

    public synchronized void annotPushBack(Annot annot) {
        annots.add(annot);
    }

    public synchronized int getNumAnnots() {
        return annots.size();
    }

    public synchronized Annot getAnnot(int index) {
        return annots.get(index);
    }
}
