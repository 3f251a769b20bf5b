/*
 * Counts tiles by state, alongside an ordered set of tiles; toString prints the breakdown only
 * while logging is on.
 */
package app.tiles;

import app.sida.ui.ViewUtils;

import java.util.LinkedHashSet;

/**
 * Stores the number of tiles in various states.
 */
public final class TileStats {

    /**
     * Raw type, so any object can be added; insertion order is kept and duplicates are dropped.
     */
    public final LinkedHashSet tiles = new LinkedHashSet<>();
    public int missing;
    public int stale;
    public int unloaded;
    public int expired;
    public int total;
    /**
     * Whether toString() prints the counts.
     */
    public boolean logging;

    @Override
    public final String toString() {
        if (logging) {
            // Builds text such as "TileStates: 10 = 4(U) + 3(E) + 2(S) + ", and ViewUtils then
            // appends the missing count with "(N)".
            return ViewUtils.appendIntAndText(new StringBuilder("TileStates: ").append(total).append(
                    " = ").append(unloaded).append("(U) + ").append(expired).append("(E) + ")
                    .append(stale).append("(S) + "), missing, "(N)");
        } else {
            return "TileStates";
        }
    }//toString()



}//class
