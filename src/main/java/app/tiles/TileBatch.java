/*
 * Holds one batch of tile work: when it was requested, the callback that owns it, the ordered
 * module providers to use, and a mutable refs counter that starts at zero.
 */
package app.tiles;

import org.osmdroid.tileprovider.IMapTileProviderCallback;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;

import java.util.ArrayList;
import java.util.List;

public final class TileBatch {
    public final long timestamp;
    public final IMapTileProviderCallback owner;
    public final List<MapTileModuleProviderBase> layers;
    public int refs;

    public TileBatch(long timestamp, ArrayList<MapTileModuleProviderBase> layers, IMapTileProviderCallback owner) {
        // The list is stored by reference, not copied, so later changes the caller makes to it
        // show through layers.
        this.layers = layers;
        this.timestamp = timestamp;
        this.owner = owner;
    }//ctr

}//class
