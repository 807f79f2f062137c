// Stand-in for the Nokia UI API, which no registry serves: only what the game uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Wraps a Graphics; fillPolygon blends an ARGB colour over what is already drawn. */
public final class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Fills the polygon (xPoints[xOffset + i] + translation, yPoints[yOffset + i] + translation)
     * with argbColor, alpha included: even-odd scanline fill of each pixel centre into an ARGB
     * buffer of the bounding box, drawn as an RGB image with alpha. (Not drawRGB: MicroEmulator
     * 2.0.4's drawRGB copies the pixels in, ignoring alpha, translation and clip.)
     */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        if (nPoints < 3 || (argbColor >>> 24) == 0) {
            return;
        }
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            int x = xPoints[xOffset + i], y = yPoints[yOffset + i];
            minX = Math.min(minX, x); maxX = Math.max(maxX, x);
            minY = Math.min(minY, y); maxY = Math.max(maxY, y);
        }
        int w = maxX - minX, h = maxY - minY;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] buf = new int[w * h];
        double[] xs = new double[nPoints];
        for (int row = 0; row < h; row++) {
            double cy = minY + row + 0.5;
            int n = 0;
            for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                double yi = yPoints[yOffset + i], yj = yPoints[yOffset + j];
                if ((yi <= cy) != (yj <= cy)) {
                    double xi = xPoints[xOffset + i], xj = xPoints[xOffset + j];
                    xs[n++] = xi + (cy - yi) * (xj - xi) / (yj - yi);
                }
            }
            java.util.Arrays.sort(xs, 0, n);
            for (int k = 0; k + 1 < n; k += 2) {
                // pixels whose centre x + 0.5 lies in [xs[k], xs[k + 1])
                int from = Math.max(0, (int) Math.ceil(xs[k] - 0.5) - minX);
                int to = Math.min(w, (int) Math.ceil(xs[k + 1] - 0.5) - minX);
                for (int c = from; c < to; c++) {
                    buf[row * w + c] = argbColor;
                }
            }
        }
        g.drawImage(Image.createRGBImage(buf, w, h, true), minX, minY, Graphics.TOP | Graphics.LEFT);
    }
}
