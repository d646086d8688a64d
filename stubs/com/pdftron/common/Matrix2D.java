// Stand-in for PDFTron's Matrix2D: here always the identity, the only matrix its callers make.
package com.pdftron.common;

public class Matrix2D {
}
