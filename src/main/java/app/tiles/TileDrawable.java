/*
 * Bitmap drawable whose Android state set lives in a plain public array, so the three negative
 * marker values below can be set and read back as custom states. findCustomState scans any
 * drawable's states for a marker, and setCustomState replaces the whole set with one marker.
 * endUsing lowers a usage counter under the object's lock and fails once it drops below zero.
 */
package app.tiles;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * BitmapDrawable that keeps its own state set and a usage counter.
 */
public final class TileDrawable extends BitmapDrawable {

    /**
     * Distinct negative markers; findCustomState uses -1 for no marker, which none of them equals.
     */
    private static final int ATTR_TAGGED_LOAD = -2;
    private static final int ATTR_TAGGED_BUSY = -3;
    private static final int ATTR_TAGGED_UNLOAD = -4;

    public static final int[] CUSTOM_STATES = {
            ATTR_TAGGED_LOAD, ATTR_TAGGED_BUSY, ATTR_TAGGED_UNLOAD
    };

    public int[] states = new int[0];
    public int usageCount = 0;
    public boolean usingDrawable = false;

    public TileDrawable(Bitmap bitmap) {
        super(bitmap);
    }//ctr

    /**
     * Walks the states in order and returns the first marker found, so {5, -3} gives -3; an empty
     * state array or one with no marker gives -1.
     */
    public static int findCustomState(Drawable drawable) {
        for (int state : drawable.getState()) {
            for (int value : CUSTOM_STATES) {
                if (state == value) {
                    return value;
                }
            }
        }
        return -1;
    }//findCustomState()

    /**
     * Replaces any existing states rather than adding to them.
     */
    public static void setCustomState(Drawable drawable, int value) {
        drawable.setState(new int[]{value});
    }

    public final void endUsing() {
        synchronized (this) {
            usageCount--;
            if (usageCount < 0)
                throw new IllegalStateException("Unbalanced endUsingDrawable() called.");
        }
    }//endUsing()

    /**
     * Whether any states are set.
     */
    public final boolean hasStates() {
        return states.length > 0;
    }

    @Override
    public final int[] getState() {
        return states;
    }

    @Override
    public final boolean isStateful() {
        // Stateful only while a non-empty array is held, so an empty set makes the drawable report
        // no states.
        return hasStates();
    }

    @Override
    public final boolean setState(int[] states) {
        // Keeps the caller's array itself and always reports a change.
        this.states = states;
        return true;
    }

}//class
