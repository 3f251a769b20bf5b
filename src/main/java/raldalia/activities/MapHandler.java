package raldalia.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;

import app.config.BaseActivity;
import geometry.GeoCoordinate;
import geometry.Polygon;
import app.paths.BaseApplication;
import app.storage.LoadingDialog;
import app.storage.StringUtils;
import app.sida.ui.ViewUtils;

import ir.apgol.sidaassistant.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.OverlayManager;
import org.osmdroid.views.overlay.PolyOverlayWithIW;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * The Class MapHandler.
 */
public class MapHandler extends BaseActivity {

	/** The center latitude. */
	public static double centerLatitude, markerLatitude = -1;

	/** The center longitude. */
	public static double centerLongitude, markerLongitude = -1;

	/** The picked area, "lat,lng;" pairs. */
	public static String limitCoordinates;

	/** The state. */
	public MapState state;

	/** The location picker mode. */
	public boolean locationPickerMode = false;
	public boolean addressPickerMode = false;
	public boolean coordinatesPickerMode = false;

	/**
	 * Save selection.
	 */
	public final void saveSelection() {
		// These are static, so the values outlive this activity for the caller to read. The next
		// onCreate starts them over before it reads its extras.
		MapHandler.markerLatitude = this.state.markerLatitude;
		MapHandler.markerLongitude = this.state.markerLongitude;
		MapHandler.centerLatitude = this.state.centerLatitude;
		MapHandler.centerLongitude = this.state.centerLongitude;
		MapHandler.limitCoordinates = this.state.limitCoordinates;
	}

	/**
	 * The Class MapState.
	 */
	public static final class MapState
	{

		/** The activity. */
		public Activity activity = null;

		/** The map view. */
		public MapView mapView = null;

		/** The center latitude. */
		public double centerLatitude = 37.252722;

		/** The center longitude. */
		public double centerLongitude = 55.167509;

		/** The marker latitude. */
		public double markerLatitude = 0, markerLongitude = 0;

		/** The label. */
		public String label = null;

		/** The address picker active. */
		public boolean addressPickerActive = false;

		/** The limit radius. */
		public long limitRadius;

		/** The limit coordinates. */
		public String limitCoordinates;

		/** The route. */
		public Polygon route;

		/** The overlay data. */
		public LoadingDialog overlayData = null;

		/** The marker overlay. */
		public ItemizedIconOverlay<OverlayItem> markerOverlay;

		/**
		 * Instantiates a new map state.
		 *
		 * @param context the context
		 */
		public MapState(final Context context)
		{
			// load the osmdroid configuration from the shared preferences, or store the defaults there
			Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));
		}

		/**
		 * Bounding box.
		 *
		 * @param points the points
		 * @return the bounding box
		 */
		public static BoundingBox boundingBox(final ArrayList<GeoPoint> points) {

			// An empty list yields a box of all zeros. Null entries are skipped.
			double n = 0;
			double s = 0;
			double e = 0;
			double w = 0;

			for (int i = 0; i < points.size(); i++) {
				if (points.get(i) != null) {
					final double lat = points.get(i).getLatitude();
					final double lon = points.get(i).getLongitude();
					if (i == 0 || lat > n) {
						n = lat;
					}
					if (i == 0 || lat < s) {
						s = lat;
					}
					if (i == 0 || lon < w) {
						w = lon;
					}
					if (i == 0 || lon > e) {
						e = lon;
					}
				}
			}

			// The edges are passed as north, east, south, west in that order.
			return new BoundingBox(n, e, s, w);
		}

		/**
		 * Creates the marker icon.
		 *
		 * @param context  the context
		 * @param drawable the drawable, or null for the default push pin
		 * @param text     the text drawn on the icon, or null
		 * @return the bitmap drawable
		 */
		public static BitmapDrawable createMarkerIcon(final Context context,
																									 final Drawable drawable,
																									 final String text)
		{
			// A drawable that is not a BitmapDrawable fails this cast.
			final BitmapDrawable icon = (BitmapDrawable) (drawable == null
							? context.getDrawable(R.drawable.img_push_pin)
							: drawable);
			Bitmap i = icon.getBitmap();

			final int s = 25;
			// The icon is scaled to 25 px wide with its height kept in proportion. For example, a
			// 50×100 bitmap becomes 25×50.
			final int scaledHeight = i.getHeight() * s / i.getWidth();

			if (text != null) {
				// Drawing needs a mutable bitmap, so the text goes onto a copy and the source
				// bitmap is left unchanged.
				i = i.copy(Bitmap.Config.ARGB_8888, true);

				final Paint pt = new Paint();
				pt.setStyle(Paint.Style.FILL);
				pt.setColor(Color.BLACK);
				// The text is 40 px at the source size and shrinks with the later scaling to 25 px
				// wide.
				pt.setTextSize(40);
				new Canvas(i).drawText(text,
						0,
						i.getHeight() / 2,
						pt);
			}

			return new BitmapDrawable(context.getResources(),
					Bitmap.createScaledBitmap(i,
							s,
							scaledHeight,
							true));
		}

		/**
		 * Degrees to radians.
		 *
		 * @param degrees the degrees
		 * @return the double
		 */
		public static Double degreesToRadians(final Double degrees) {
			return degrees * Math.PI / 180;
		}

		/**
		 * Destination point.
		 *
		 * @param latitude  the start latitude
		 * @param longitude the start longitude
		 * @param bearing   the bearing in degrees
		 * @param d         the distance in km
		 * @return the destination point
		 */
		public static GeoPoint destinationPoint(final double latitude, final double longitude, final float bearing,
																					final float d) {
			// let R = 6371.000KM
			// φ2 = asin( sin(φ1)*cos(d/R) + cos(φ1)*sin(d/R)*cos(θ) )
			// λ2 = λ1 + atan2( sin(θ)*sin(d/R)*cos(φ1), cos(d/R)−sin(φ1)*sin(φ2) )
			final double R = 6371; // Radius of the earth in km

			// Distance d must be in kilometres to match R.
			final double φ1 = Math.toRadians(latitude);
			final double λ1 = Math.toRadians(longitude);
			final double θ = Math.toRadians(bearing);

			final double φ2 = Math.asin(
					Math.sin(φ1) * Math.cos(d / R) +
							Math.cos(φ1) * Math.sin(d / R)
									* Math.cos(θ));

			final double t = Math.sin(θ) * Math.sin(d / R) * Math.cos(φ1);
			final double b = Math.cos(d / R) - Math.sin(φ1) * Math.sin(φ2);

			final double λ2 = λ1 + Math.atan2(t, b);

			// Longitudes past +180° wrap into range. For example, 190° becomes -170°.
			final double λ2Normalized = (λ2 + Math.PI) % (2 * Math.PI) - Math.PI; // wrap longitudes beyond +180°

			if (φ2 == 0 && λ2Normalized == 0) {
				return new GeoPoint(
						0,
						0);
			}

			return new GeoPoint(
					Math.toDegrees(φ2),
					Math.toDegrees(λ2Normalized));
		}

		/**
		 * Haversine distance.
		 *
		 * @param lat1 the lat 1
		 * @param lon1 the lon 1
		 * @param lat2 the lat 2
		 * @param lon2 the lon 2
		 * @return the double
		 */
		public static double haversineDistance(final double lat1, final double lon1, final double lat2,
																						 final double lon2) {
			final double dLat = degreesToRadians(lat2 - lat1);
			final double dLon = degreesToRadians(lon2 - lon1);

			final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
					Math.cos(degreesToRadians(lat1)) * Math.cos(degreesToRadians(lat2)) *
							Math.sin(dLon / 2) * Math.sin(dLon / 2);

			// The result is in kilometres. For example, two points 1° of latitude apart give about
			// 6371 × π/180 ≈ 111.19 km.
			final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

			final double R = 6371; // Radius of the earth
			final double distance = R * c; // Distance in km

			return distance;
		}

		/**
		 * Draw polyline.
		 *
		 * @param limitCoordinates the coordinates, pairs separated by ";"
		 * @param recenterMap      whether to put a marker at the center first
		 */
		public final void drawPolyline(final String limitCoordinates, final boolean recenterMap) {
			this.limitCoordinates = limitCoordinates;
			if (recenterMap) {
				this.setMarker(null,
						centerLatitude,
						this.centerLongitude,
						false); // set marker itemoverlay
			}
			final String trimmedString = StringUtils.trimChars(this.limitCoordinates,
					"; ");
			if (trimmedString != null) {
				// The expected input is "lat,lng" pairs separated by ";". A pair without a comma
				// fails on pp[1].
				final String limits[] = trimmedString.split(";");
				GeoCoordinate lastPoint = null;
				final Polygon.PolygonBuilder poly = new Polygon.PolygonBuilder();
				double lastLat = -1, lastLon = -1;
				final ArrayList<GeoPoint> list = new ArrayList<>();
				for (final String polys2 : limits) {
					final String pp[] = polys2.split(",");
					// A -1/-1 pair of last values marks the first point. Every later point draws a
					// segment from the previous one.
					if (lastLat == -1 && lastLon == -1) {
						lastLat = StringUtils.parseDouble(pp[0]);
						lastLon = StringUtils.parseDouble(pp[1]);
						list.add(new GeoPoint(lastLat, lastLon));
						lastPoint = new GeoCoordinate(lastLat, lastLon);
						poly.addPoint(lastPoint);
					} else {
						final double lat = StringUtils.parseDouble(pp[0]);
						final double lng = StringUtils.parseDouble(pp[1]);
						list.add(new GeoPoint(lat, lng));
						this.addSegment(lastLon, lastLat, lng, lat);
						lastPoint = new GeoCoordinate(lat,
								lastLon = lng);
						poly.addPoint(lastPoint);
						lastLat = lat;
					}
				}
				// The route and the zoom cover every parsed point, including the first. A route
				// needs 3 points; with fewer there is none.
				if (poly.points.size() >= 3)
					this.route = poly.build();
				this.zoomToBox(boundingBox(list));
			}
		}

		/**
		 * Draw radius circle.
		 *
		 * @param radius      the radius
		 * @param recenterMap whether to put an extra marker at the center first
		 */
		public final void drawRadiusCircle(long radius, boolean recenterMap) {
			this.limitRadius = radius;
			if (recenterMap) {
				this.setMarker(null,
						centerLatitude,
						this.centerLongitude,
						false); // set marker itemoverlay
			}
			final double lat1 = centerLatitude;
			final double lng1 = this.centerLongitude;
			// Despite its name, this value is still in metres here. It is divided by an earth
			// radius that is also in metres, giving the angular distance.
			final long radiusKM = this.limitRadius;

			// A center marker is always added here. With recenterMap true, a second one is placed
			// at the same spot.
			this.setMarker(null, lat1, lng1, false); // set marker itemoverlay

			final double pi = Math.PI;
			final double earthRadius = 6378137;
			final double latitude = lat1, longitude = lng1;
			final PolyOverlayWithIW circle;
			{
				final ArrayList<GeoPoint> circlePoints = new ArrayList<>();
				// one point per degree of bearing
				for (float i = 0; i < 360; i += 1) {
					final double lat2 = Math.asin(
							Math.sin(latitude * (pi / 180)) *
									Math.cos(radiusKM / earthRadius) +
									Math.cos(latitude * (pi / 180)) *
											Math.sin(radiusKM / earthRadius) * Math.cos(i * (pi / 180)));
					final double lon2 = longitude * (pi / 180) + Math.atan2(
							Math.sin(i * (pi / 180)) *
									Math.sin(radiusKM / earthRadius) *
									Math.cos(latitude * (pi / 180)),
							Math.cos(radiusKM / earthRadius) - Math.sin(latitude * (pi / 180)) * Math.sin(lat2));
					circlePoints
							.add(new GeoPoint(lat2 / (pi / 180), lon2 / (pi / 180)));
				}
				circle = new org.osmdroid.views.overlay.Polygon(this.mapView);
				circle.setPoints(circlePoints);
			}
			this.mapView.getOverlays().add(circle);
			this.mapView.invalidate();

			// This is float division, so 1500 becomes 1.5 and 500 becomes 0.5. The
			// zoom box is built from this kilometre value, while the drawn circle above uses
			// metres.
			final float radiusInKm = radius / 1000f;// convert to KM
			
			final ArrayList<GeoPoint> points = new ArrayList<>();
			Double lat2 = this.centerLatitude;
			Double lng2 = this.centerLongitude;
			GeoPoint geoPoint = destinationPoint(lat2,
					lng2,
					0,
					radiusInKm);
			
			points.add(geoPoint);
			// The box spans the points due north, east, south and west of the center at the
			// radius, so the whole circle fits the zoom.
			geoPoint = destinationPoint(lat2,
					lng2,
					90,
					radiusInKm);
			points.add(geoPoint);
			geoPoint = destinationPoint(lat2,
					lng2,
					180,
					radiusInKm);
			points.add(geoPoint);
			geoPoint = destinationPoint(lat2,
					lng2,
					270,
					radiusInKm);
			points.add(geoPoint);

			// performing zoomToBoundingBox
			this.zoomToBox(boundingBox(points));
		}

		/**
		 * Sets the marker.
		 *
		 * @param drawable                 the drawable, or null for the default push pin
		 * @param lat                      the lat
		 * @param lng                      the lng
		 * @param changeMapCenterAndMarker whether this becomes the selected marker
		 */
		public final void setMarker(final Drawable drawable,
																final double lat,
																final double lng,
																final boolean changeMapCenterAndMarker)
		{
			final ArrayList<OverlayItem> items;
			{
				final BitmapDrawable icon = createMarkerIcon(this.mapView.getContext(),
						drawable,
						null);
				items = new ArrayList<>();
				final GeoPoint pt = new GeoPoint(lat,
						lng);
				final OverlayItem temp = new OverlayItem("", "",
						pt);
				temp.setMarker(icon);
				items.add(temp);
			}
			{
				// Only one selected marker exists at a time, and a new one replaces the old
				// overlay. Markers with changeMapCenterAndMarker false accumulate as separate
				// overlays.
				if (changeMapCenterAndMarker) {
					this.markerLatitude = lat;
					this.markerLongitude = lng;
					if (this.markerOverlay != null) {
						// replace the previous marker
						this.mapView.getOverlays().remove(this.markerOverlay);
						this.mapView.invalidate();
						this.markerOverlay = new ItemizedIconOverlay<>(this.mapView.getContext(),
								items,
								null);
						this.mapView.getOverlays().add(this.markerOverlay);
						return;
					} else {
						this.markerOverlay = new ItemizedIconOverlay<>(this.mapView.getContext(),
								items,
								null);
						this.mapView.getOverlays().add(this.markerOverlay);
					}
				} else {
					final ItemizedIconOverlay<OverlayItem> itemizedIconOverlay = new ItemizedIconOverlay<>(
							this.mapView.getContext(),
							items,
							null);
					this.mapView.getOverlays().add(itemizedIconOverlay);
				}
			}
			this.mapView.invalidate();
		}

		/**
		 * Adds the segment.
		 *
		 * @param lon1 the lon 1
		 * @param lat1 the lat 1
		 * @param lon2 the lon 2
		 * @param lat2 the lat 2
		 */
		public final void addSegment(final double lon1,
																 final double lat1,
																 final double lon2,
																 final double lat2)
		{
			final GeoPoint geoPoint1 = new GeoPoint(lat1,
					lon1);
			final GeoPoint geoPoint2 = new GeoPoint(lat2,
					lon2);
			final PolyOverlayWithIW line = new Polyline();
			line.addPoint(geoPoint1);
			line.addPoint(geoPoint2);
			line.addPoint(geoPoint1);
			this.mapView.getOverlays().add(line);
			this.mapView.invalidate();
		}

		/**
		 * Zoom to box, waiting for the first layout when the map has no size yet.
		 *
		 * @param box the box
		 */
		public final void zoomToBox(final BoundingBox box) {
			// Before the first layout the view has zero height, so zooming now would fit the box
			// into an empty view. The listener waits for layout and removes itself after one run.
			if (this.mapView.getHeight() > 0) {
				this.mapView.zoomToBoundingBox(box, false);
			} else {
				this.mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public final void onGlobalLayout() {
						MapState.this.mapView.zoomToBoundingBox(box, false);
						MapState.this.mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle) */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fallon_activity_maphandler);
		this.state = new MapState(this);
		centerLatitude = centerLongitude = 0;
		markerLatitude = markerLongitude = -1;

		if (this.getIntent().hasExtra("locationPickerMode")) {
			this.locationPickerMode = true;
		}

		if (this.getIntent().hasExtra("AddressPickerMode")) {
			this.addressPickerMode = true;
		}
		if (this.getIntent().hasExtra("CoordinatesPickerMode")) {
			this.coordinatesPickerMode = true;
		}
		if (this.getIntent().hasExtra("center_latitude")) {
			// getDoubleExtra returns the -1 default when the extra exists but holds a string, so a
			// second step parses the string form of the same key.
			centerLatitude = this.getIntent().getDoubleExtra("center_latitude", -1);
		}

		if (centerLatitude == -1 && this.getIntent().hasExtra("center_latitude")) {
			centerLatitude = StringUtils.parseDouble(this.getIntent().getStringExtra("center_latitude"));
		}
		if (this.getIntent().hasExtra("center_longitude")) {
			centerLongitude = this.getIntent().getDoubleExtra("center_longitude", -1);
		}

		if (centerLongitude == -1 && this.getIntent().hasExtra("center_longitude")) {
			centerLongitude = StringUtils.parseDouble(this.getIntent().getStringExtra("center_longitude"));
		}

		if (centerLatitude != 0 || centerLongitude != 0) {
			this.state.centerLatitude = centerLatitude;
			this.state.centerLongitude = centerLongitude;
		}

		if (this.getIntent().hasExtra("marker_view_as_center_latitude")) {
			markerLatitude = this.getIntent().getDoubleExtra("marker_view_as_center_latitude", -1);
		}

		// Same double-then-string fallback as for the center. -1 stands for "not given" on both
		// axes.
		if (markerLatitude == -1 && this.getIntent().hasExtra("marker_view_as_center_latitude")) {
			markerLatitude = StringUtils.parseDouble(this.getIntent().getStringExtra("marker_view_as_center_latitude"));
		}
		if (this.getIntent().hasExtra("marker_view_as_center_longitude")) {
			markerLongitude = this.getIntent().getDoubleExtra("marker_view_as_center_longitude", -1);
		}

		if (markerLongitude == -1 && this.getIntent().hasExtra("marker_view_as_center_longitude")) {
			markerLongitude = StringUtils.parseDouble(this.getIntent().getStringExtra("marker_view_as_center_longitude"));
		}
		// A marker pair given in the extras overrides the center, so the map opens on the marker
		// rather than on center_latitude/center_longitude.
		if (markerLatitude != -1 && markerLongitude != -1) {
			this.state.centerLatitude = markerLatitude;
			this.state.centerLongitude = markerLongitude;
		}

		// attach and set up the map view
		this.state.activity = this;
		this.state.mapView = (MapView) this.findViewById(R.id.map);
		this.state.mapView.setTileSource(TileSourceFactory.MAPNIK);
		this.state.mapView.setMultiTouchControls(true);
		this.state.mapView.setScrollableAreaLimitDouble(new BoundingBox(85.0, 180.0, -85.0, -180.0));
		this.state.mapView.setMaxZoomLevel(20.0);
		this.state.mapView.setMinZoomLevel(4.0);
		this.state.mapView.setHorizontalMapRepetitionEnabled(false);
		this.state.mapView.setVerticalMapRepetitionEnabled(false);
		// limit vertical scrolling to the latitude range of the tile system
		// ±85.05112877980658 is the latitude limit of the Web Mercator tile grid. Scrolling past
		// it would show rows with no tiles.
		this.state.mapView.setScrollableAreaLimitLatitude(85.05112877980658, -85.05112877980658, 0);
		this.state.mapView.getController().setZoom(16.0);
		this.state.mapView.getController()
				.setCenter(new GeoPoint(this.state.centerLatitude, this.state.centerLongitude));
		this.state.mapView.invalidate();
		if (this.state.mapView != null) {
			// The overlays are cleared before any circle, polyline or marker is added below.
			// Moving this later would wipe them.
			this.state.mapView.getOverlays().clear();
			this.state.mapView.invalidate();
		}

		if (this.getIntent().hasExtra("pickerModeLimitRadius")) {
			// -1 is passed as the radius only if the extra is present but not stored as a long.
			this.state.drawRadiusCircle(this.getIntent().getLongExtra("pickerModeLimitRadius", -1), false);
		}
		if (this.getIntent().hasExtra("pickerModeLimitCoordinates")) {
			this.state.drawPolyline(this.getIntent().getStringExtra("pickerModeLimitCoordinates"), false);
		}
		if (this.locationPickerMode) {
			this.state.mapView.getOverlays().add(new LocationPickHandler(this.state));
		}
		if (this.addressPickerMode) {
			this.state.addressPickerActive = true;
		}
		if (this.coordinatesPickerMode) {
			this.state.setMarker(null, this.state.centerLatitude, this.state.centerLongitude, false);
			this.state.mapView.getOverlays().add(new RouteTapHandler(this.state));
		}
		// -9999 marks a missing coordinate, since -1 and 0 are valid latitudes.
		final double currLatitude = this.getIntent().getDoubleExtra("current_location_latitude", -9999);
		final double currLongitude = this.getIntent().getDoubleExtra("current_location_longitude", -9999);
		if ((currLatitude != -9999 && currLongitude != -9999) || this.getIntent().hasExtra("current_location_active")) {
			final Drawable myCurrIcon = this.getDrawable(R.drawable.icon_profile);
			if (currLatitude != -9999 && currLongitude != -9999) {
				this.state.setMarker(myCurrIcon, currLatitude, currLongitude, false);
			}
			// show the device location on the map
			final MyLocationNewOverlay myLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(this.state.activity), this.state.mapView);
			myLocationOverlay.enableMyLocation();
			this.state.mapView.getOverlays().add(myLocationOverlay);
		}
		if (markerLatitude != -1 && markerLongitude != -1) {
			this.state.setMarker(null, markerLatitude, markerLongitude, true);
		} else if (this.getIntent().hasExtra("draw_center_indicator")) {
			long radius = this.getIntent().getLongExtra("draw_center_indicator", -1);
			if (radius == -1) {
				radius = StringUtils.parseLong(this.getIntent().getStringExtra("draw_center_indicator"));
			}
			this.state.drawRadiusCircle(radius, true);
		} else if (this.getIntent().hasExtra("polyline_indicator")) {
			this.state.drawPolyline(this.getIntent().getStringExtra("polyline_indicator"), true);
		}

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause() */
	@Override
	public final void onPause() {
		super.onPause();
		final OverlayManager overlayManager = this.state.mapView.getOverlayManager();
		final Iterator<Overlay> iterator = overlayManager.overlaysReversed().iterator();
		while (iterator.hasNext()) {
			iterator.next().onPause();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume() */
	@Override
	public final void onResume() {
		super.onResume();
		final OverlayManager overlayManager = this.state.mapView.getOverlayManager();
		final Iterator<Overlay> iterator = overlayManager.overlaysReversed().iterator();
		while (iterator.hasNext()) {
			iterator.next().onResume();
		}
	}

	@Override
	public final void onBackPressed() {
		if (this.locationPickerMode) {
			// A marker at exactly 0,0 counts as no selection, since 0,0 is the MapState default.
			if (this.state.markerLatitude != 0 || this.state.markerLongitude != 0) {
				this.saveSelection();
				this.finish();
			} else {
				BaseApplication.showResourceToast(R.string.str_no_marker_found);
				return;
			}
		}

		super.onBackPressed();
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		if (this.locationPickerMode || this.coordinatesPickerMode) {
			this.getMenuInflater().inflate(R.menu.fallon_ac_map_handler_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();

		if (id == R.id.item_map_confirm_marker) {
			if (this.coordinatesPickerMode) {
				// In coordinates mode, confirming needs limitCoordinates to be set by a polyline
				// draw.
				if (this.state.limitCoordinates != null) {
					this.saveSelection();
					this.finish();
				} else {
					BaseApplication.showResourceToast(R.string.str_no_coordinates_selected);
				}
			} else if (this.locationPickerMode) {
				if (this.state.markerLatitude != 0 || this.state.markerLongitude != 0) {
					this.saveSelection();
					this.finish();
				} else {
					BaseApplication.showResourceToast(R.string.str_no_marker_found);
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

}
