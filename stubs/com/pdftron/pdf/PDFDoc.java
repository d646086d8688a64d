// Stand-in for PDFTron's PDFDoc: a document of pages of one size, with a lock that only one
// caller holds at a time.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import java.util.ArrayList;
import java.util.List;

public class PDFDoc {
    private final List<Page> pages = new ArrayList<>();
    private boolean locked;

    public PDFDoc(int pageCount, double pageWidth, double pageHeight) {
        for (int i = 0; i < pageCount; i++) {
            pages.add(new Page(pageWidth, pageHeight));
        }
    }

    /** Page 1 is the first; null when there is no such page. */
    public Page getPage(int pageNumber) {
        return pageNumber >= 1 && pageNumber <= pages.size() ? pages.get(pageNumber - 1) : null;
    }

    public synchronized boolean tryLock() {
        if (locked) {
            return false;
        }
        locked = true;
        return true;
    }

    public synchronized void unlock() throws PDFNetException {
        if (!locked) {
            throw new PDFNetException("unlock", "the document is not locked");
        }
        locked = false;
    }
}
