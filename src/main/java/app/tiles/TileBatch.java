package app.tiles;

import app.layers.TileLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups layers under one timestamp and owner. The constructor leaves refs at 0.
 */
public final class TileBatch {
    public final long timestamp;
    public final BatchOwner owner;
    public final List<TileLayer> layers;
    public int refs;

    public TileBatch(long timestamp, ArrayList<TileLayer> layers, FileUtils owner) {
        this.layers = layers;
        this.timestamp = timestamp;
        this.owner = owner;
    }//ctr

}//class
