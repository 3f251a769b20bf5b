/*
 * Exposes a FALLBACK_API constant of zero and a wrapper around Paint.hasGlyph, which exists from
 * API 23.
 */
package graphics.compat;

import android.graphics.Paint;

public final class PaintCompat {
    public static final int FALLBACK_API;

    static {
        FALLBACK_API = 0;
        new ThreadLocal();
    }

    public static final class Api23Impl {
        public static boolean hasGlyph(Paint paint, String text) {
            return paint.hasGlyph(text);
        }
    }
}
