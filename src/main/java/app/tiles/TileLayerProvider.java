/*
 * Builds a tile session: a cache, SQLite storage and a default tile source, then asset, network,
 * resource, composite and download layers registered in that order. The network layer depends on
 * the source type: HTTP for online sources, otherwise file based. The composite groups the first
 * three layers as one. The config gets two interceptors, the four standalone layers as sources and
 * this object as a listener, with the cache and network flags off. release closes the source and
 * each layer and drops the listeners and the cache.
 */
package app.tiles;

import android.content.Context;

import app.cache.TileCache;
import app.effects.FadeAnimator;
import app.effects.RetryPolicy;
import app.layers.AssetLayer;
import app.layers.CompositeLayer;
import app.layers.DefaultTileSource;
import app.layers.DownloadLayer;
import app.layers.FileLayer;
import app.layers.HttpLayer;
import app.layers.NetworkLayer;
import app.layers.OnlineTileSource;
import app.layers.ResourceLayer;
import app.layers.SqliteTileStorage;
import app.layers.TileLayer;
import app.layers.TileSource;
import app.layers.TileStorage;
import app.options.TileOptions;

public final class TileLayerProvider extends AppSession {

    public final CompositeLayer compositeLayer;
    public final TileStorage tileStorage;

    public TileSource tileSource;
    public final DownloadLayer downloadLayer;


    public TileLayerProvider(Context context, TileOptions options) {
        super(new TileCache(context), options);

        tileStorage = new SqliteTileStorage(context);


        tileSource = new DefaultTileSource();

        AssetLayer assetLayer = new AssetLayer(super.cache, context.getAssets(), options);
        layers.add(assetLayer);

        NetworkLayer networkLayer;
        // tileSource was just set to DefaultTileSource, so the branch taken depends only on
        // whether that class is an OnlineTileSource.
        if (tileSource instanceof OnlineTileSource)
            networkLayer = new HttpLayer(cache, options);
        else
            networkLayer = new FileLayer(cache, options);

        layers.add(networkLayer);

        ResourceLayer resourceLayer = new ResourceLayer(super.cache, options);
        layers.add(resourceLayer);

        compositeLayer = new CompositeLayer();
        compositeLayer.add(assetLayer);
        compositeLayer.add(networkLayer);
        compositeLayer.add(resourceLayer);
        layers.add(compositeLayer);

        // The cast ties the download layer to the SQLite storage created above; any other
        // TileStorage here would throw ClassCastException.
        downloadLayer = new DownloadLayer(options, tileSource, (SqliteTileStorage) tileStorage);
        layers.add(downloadLayer);

        config.interceptors.add(new FadeAnimator());

        config.interceptors.add(new RetryPolicy());

        config.enableCache = (false);
        config.enableNetwork = (false);


        config.sources.items.add(assetLayer);
        config.sources.items.add(networkLayer);
        config.sources.items.add(resourceLayer);
        config.sources.items.add(downloadLayer);
        config.listeners.add(this);

        // 1. find out the actual order at the moment
        int downloadIndex = -1, compositeIndex = -1;
        int index = 0;
        // Finds the first index of each layer by identity, with -1 meaning absent, and swaps the
        // two unless the composite is already ahead. The composite therefore ends up before the
        // download layer: composite 3 with download 4 stays as is, while composite 5 with download
        // 2 trades places.
        for (final TileLayer l : layers) {
            if (downloadIndex == -1 && l == downloadLayer) {
                downloadIndex = index;
            }
            if (compositeIndex == -1 && l == compositeLayer) {
                compositeIndex = index;
            }
            index++;
        }//for

        // 2. check it and fix it
        if (downloadIndex != -1 && compositeIndex != -1 && compositeIndex >= downloadIndex) {
            // swap
            layers.set(downloadIndex, compositeLayer);
            layers.set(compositeIndex, downloadLayer);
        }//if

    }//ctr

    @Override
    public final void release() {
        // The null check covers a second release, because the source is set to null right after it
        // is closed.
        if (tileSource != null) tileSource.close();
        tileSource = null;

        // Holds the list's lock while each layer closes, shutting out other code that locks on the
        // same list.
        synchronized (layers) {
            for (TileLayer l : layers) l.close();
        }

        synchronized (listeners) {
            listeners.clear();
        }

        // Clears the cache's tileListener field before dropping the cache reference.
        if (cache != null) {
            cache.tileListener = null;
            cache = null;
        }

        clearState();


        clearState();
    }//release()



}//class
