/*
 * Immutable four-sided inset values that convert to and from the platform Insets type. The of
 * factory returns the shared EMPTY instance for all-zero input, but equals still compares by
 * value, so identity checks against EMPTY only hold for instances built through of. union takes
 * the larger value on each side. toInsets goes through the nested helper, which calls the platform
 * Insets.of available from API 29.
 */
package graphics.compat;

import android.graphics.Insets;

public final class InsetsCompat {
    public static final InsetsCompat EMPTY = new InsetsCompat(0, 0, 0, 0);
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    public InsetsCompat(int left2, int top2, int right2, int bottom2) {
        this.left = left2;
        this.top = top2;
        this.right = right2;
        this.bottom = bottom2;
    }

    public static InsetsCompat of(int left2, int top2, int right2, int bottom2) {
        if (left2 == 0 && top2 == 0 && right2 == 0 && bottom2 == 0) {
            return EMPTY;
        }
        return new InsetsCompat(left2, top2, right2, bottom2);
    }

    public static InsetsCompat fromPlatform(Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    /**
     * Takes the per-side maximum, so (4,0,2,8) and (1,5,2,3) give (4,5,2,8).
     */
    public static InsetsCompat union(InsetsCompat a, InsetsCompat b) {
        return of(Math.max(a.left, b.left), Math.max(a.top, b.top), Math.max(a.right, b.right), Math.max(a.bottom, b.bottom));
    }

    public final Insets toInsets() {
        return Api29Impl.of(this.left, this.top, this.right, this.bottom);
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class check means an object of any other class, subclasses included, never
        // compares equal.
        if (o == null || InsetsCompat.class != o.getClass()) {
            return false;
        }
        InsetsCompat insets = (InsetsCompat) o;
        if (this.bottom != insets.bottom) {
            return false;
        }
        if (this.left != insets.left) {
            return false;
        }
        if (this.right != insets.right) {
            return false;
        }
        if (this.top != insets.top) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Mixes the sides in left, top, right, bottom order with multiplier 31, consistent with
        // equals comparing all four sides.
        return (((((this.left * 31) + this.top) * 31) + this.right) * 31) + this.bottom;
    }

    public final String toString() {
        return "Insets{left=" + this.left + ", top=" + this.top + ", right=" + this.right + ", bottom=" + this.bottom + "}";
    }

    /**
     * Keeps the call to the API 29 Insets.of inside its own class.
     */
    public static final class Api29Impl {
        public static Insets of(int left, int top, int right, int bottom) {
            return Insets.of(left, top, right, bottom);
        }
    }
}
