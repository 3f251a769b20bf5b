/*
 * Converts CIE XYZ values to packed sRGB colors, replaces the alpha byte of a packed color, and
 * blends one translucent color over another. The methods are static and independent of one
 * another, and none of them reads or writes the thread-local scratch array.
 */
package graphics.compat;

import android.graphics.Color;

public final class ColorUtils {
    public static final ThreadLocal<double[]> tempDouble3Array = new ThreadLocal<>();

    /**
     * Expects XYZ on a 0–100 scale, hence the division by 100; colors outside the sRGB gamut are
     * clamped per channel to 0–255 rather than rejected.
     */
    public static int xyzToColor(double x, double y, double z) {
        // XYZ to linear sRGB, then gamma encoding
        double b;
        double r = (((3.2406d * x) + (-1.5372d * y)) + (-0.4986d * z)) / 100.0d;
        double g = (((-0.9689d * x) + (1.8758d * y)) + (0.0415d * z)) / 100.0d;
        double b2 = (((0.0557d * x) + (-0.204d * y)) + (1.057d * z)) / 100.0d;
        // Values at or below 0.0031308 use the linear segment of the sRGB curve and larger ones
        // use the 1/2.4 power curve, so a linear 0.5 becomes about 1.055 × 0.749 − 0.055 ≈ 0.735.
        if (r > 0.0031308d) {
            r = (1.055d * Math.pow(r, 0.4166666666666667d)) - 0.055d;
        } else {
            r *= 12.92d;
        }
        if (g > 0.0031308d) {
            g = (1.055d * Math.pow(g, 0.4166666666666667d)) - 0.055d;
        } else {
            g *= 12.92d;
        }
        if (b2 > 0.0031308d) {
            b = (1.055d * Math.pow(b2, 0.4166666666666667d)) - 0.055d;
        } else {
            b = b2 * 12.92d;
        }
        int R = (int) Math.round(r * 255.0d);
        R = R < 0 ? 0 : Math.min(R, 255);
        int G = (int) Math.round(g * 255.0d);
        G = G < 0 ? 0 : Math.min(G, 255);
        int B = (int) Math.round(b * 255.0d);
        B = B < 0 ? 0 : Math.min(B, 255);
        return Color.rgb(R, G, B);
    }

    /**
     * Keeps the low 24 RGB bits and ORs the alpha into the top byte, so alpha 0x80 applied to
     * 0xFF123456 gives 0x80123456.
     */
    public static int setAlphaComponent(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        return (color & 16777215) | (alpha << 24);
    }

    /**
     * Source-over blend: the result alpha is 1−(1−bg)(1−fg) in 0–255 units, so two alphas of 128
     * give 255 − 127·127/255 = 255 − 63 = 192.
     */
    public static int compositeColors(int foreground, int background) {
        int bgAlpha = Color.alpha(background);
        int fgAlpha = Color.alpha(foreground);
        int a = 255 - ((255 - bgAlpha) * (255 - fgAlpha)) / 255;
        // Each channel is the alpha-weighted sum of both inputs divided by a·255; when both colors
        // are fully transparent, a is 0 and the channel is forced to 0 instead of dividing by
        // zero.
        int r = a == 0 ? 0 : (((Color.red(foreground) * 255) * fgAlpha) + ((Color.red(background) * bgAlpha) * (255 - fgAlpha))) / (a * 255);
        int g = a == 0 ? 0 : (((Color.green(foreground) * 255) * fgAlpha) + ((Color.green(background) * bgAlpha) * (255 - fgAlpha))) / (a * 255);
        int b = a == 0 ? 0 : (((Color.blue(foreground) * 255) * fgAlpha) + ((Color.blue(background) * bgAlpha) * (255 - fgAlpha))) / (a * 255);
        return Color.argb(a, r, g, b);
    }
}
