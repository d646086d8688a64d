// Stand-in for PDFTron's ColorPt: a colour of up to three components (here RGB, 0 to 1).
package com.pdftron.pdf;

public class ColorPt {
    private final double[] components;

    public ColorPt(double x, double y, double z) {
        components = new double[]{x, y, z};
    }

    public double get(int index) {
        return components[index];
    }
}
