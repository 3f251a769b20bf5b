package raldalia.activities;

import android.view.MotionEvent;

import geometry.GeoCoordinate;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Location picker: a tap puts the selected marker there, unless it falls outside the allowed
 * area, the radius limit (metres) around the center or the drawn route.
 */
public final class LocationPickHandler extends Overlay {
    public final MapHandler.MapState state;

    public LocationPickHandler(MapHandler.MapState state) {
        this.state = state;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        IGeoPoint point = mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
        double lat = point.getLatitude();
        double lon = point.getLongitude();
        if (state.limitRadius > 0 && MapHandler.MapState.haversineDistance(state.centerLatitude, state.centerLongitude, lat, lon) * 1000 > state.limitRadius)
            return true;
        if (state.route != null && !state.route.contains(new GeoCoordinate(lat, lon)))
            return true;
        state.setMarker(null, lat, lon, true);
        return true;
    }
}
