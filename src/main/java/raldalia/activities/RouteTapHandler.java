package raldalia.activities;

import android.view.MotionEvent;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Coordinates picker: each tap adds a point to the area, "lat,lng;" in the state's
 * limitCoordinates, and draws the segment from the previous point.
 */
public final class RouteTapHandler extends Overlay {
    public final MapHandler.MapState state;
    public double lastLat = -1, lastLon = -1;

    public RouteTapHandler(MapHandler.MapState state) {
        this.state = state;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        IGeoPoint point = mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
        double lat = point.getLatitude();
        double lon = point.getLongitude();
        if (lastLat == -1 && lastLon == -1)
            state.setMarker(null, lat, lon, false);
        else
            state.addSegment(lastLon, lastLat, lon, lat);
        state.limitCoordinates = (state.limitCoordinates == null ? "" : state.limitCoordinates) + lat + "," + lon + ";";
        lastLat = lat;
        lastLon = lon;
        return true;
    }
}
