package raldalia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;

import ir.apgol.sidaassistant.R;
import testing.AppTest;

public class MapHandlerTest extends AppTest {

    private static MapHandler open(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapHandler.class).putExtra(mode, true)
                .putExtra("center_latitude", 35.7).putExtra("center_longitude", 51.4);
        return Robolectric.buildActivity(MapHandler.class, intent).setup().get();
    }

    /** Taps the map at a point of the view: the map hands the tap to its overlays. */
    private static void tap(MapHandler map, float x, float y) {
        MapView view = map.state.mapView;
        view.getOverlayManager().onSingleTapConfirmed(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, 0), view);
    }

    /** A tap at the map's middle puts the marker on the center; confirm hands it back and closes. */
    @Test
    public void picksALocation() {
        MapHandler map = open("locationPickerMode");
        MapView view = map.state.mapView;
        tap(map, view.getWidth() / 2f, view.getHeight() / 2f);

        shadowOf(map).clickMenuItem(R.id.item_map_confirm_marker);

        assertEquals(35.7, MapHandler.markerLatitude, 0.01);
        assertEquals(51.4, MapHandler.markerLongitude, 0.01);
        assertTrue(map.isFinishing());
    }

    /** A map opened without marker extras after an earlier pick starts with nothing picked. */
    @Test
    public void startsWithoutTheLastPick() {
        MapHandler first = open("locationPickerMode");
        tap(first, first.state.mapView.getWidth() / 2f, first.state.mapView.getHeight() / 2f);
        shadowOf(first).clickMenuItem(R.id.item_map_confirm_marker);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapHandler.class).putExtra("locationPickerMode", true);
        MapHandler map = Robolectric.buildActivity(MapHandler.class, intent).setup().get();
        map.onBackPressed();

        assertFalse(map.isFinishing());
        assertEquals(37.252722, map.state.centerLatitude, 0.0001);
    }

    /** Each tap adds a "lat,lng;" point to the area; confirm hands the area back. */
    @Test
    public void picksAnArea() {
        MapHandler map = open("CoordinatesPickerMode");
        MapView view = map.state.mapView;
        tap(map, view.getWidth() / 2f, view.getHeight() / 2f);
        tap(map, view.getWidth() / 4f, view.getHeight() / 4f);
        tap(map, view.getWidth() / 4f, view.getHeight() / 2f);

        shadowOf(map).clickMenuItem(R.id.item_map_confirm_marker);

        String[] points = MapHandler.limitCoordinates.split(";");
        assertEquals(3, points.length);
        assertEquals(35.7, Double.parseDouble(points[0].split(",")[0]), 0.01);
        assertTrue(map.isFinishing());
    }

    /** A drawn route is shown whole: the map centres on its points, latitude first. */
    @Test
    public void showsARoute() {
        MapHandler.markerLatitude = MapHandler.markerLongitude = -1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapHandler.class)
                .putExtra("polyline_indicator", "35.0,51.0;35.2,51.1;35.1,51.2");
        MapHandler map = Robolectric.buildActivity(MapHandler.class, intent).setup().get();

        assertEquals(35.1, map.state.mapView.getMapCenter().getLatitude(), 0.05);
        assertEquals(51.1, map.state.mapView.getMapCenter().getLongitude(), 0.05);
    }
}
