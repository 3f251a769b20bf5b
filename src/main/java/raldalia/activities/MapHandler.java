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

import org.osmdroid.views.MapView;

/**
 * The Class MapHandler.
 */
public class MapHandler extends BaseActivity {

	/** The center latitude. */
	public static double centerLatitude, markerLatitude = -1;

	/** The center longitude. */
	public static double centerLongitude, markerLongitude = -1;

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
		// These are static, so the values outlive this activity and stay set in the process. The
		// next onCreate that gets no marker extras still sees any pair other than -1 here and
		// shows it as the selected marker.
		MapHandler.markerLatitude = this.state.markerLatitude;
		MapHandler.markerLongitude = this.state.markerLongitude;
		MapHandler.centerLatitude = this.state.centerLatitude;
		MapHandler.centerLongitude = this.state.centerLongitude;
		final String l = this.state.limitCoordinates;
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
		public i6.c_2<i6.h_2> markerOverlay;

		/**
		 * Instantiates a new map state.
		 *
		 * @param context the context
		 */
		public MapState(final Context context)
		{
			// load the osmdroid configuration from the shared preferences, or store the defaults there
			final a6.b_2 config = (a6.b_2) a6.a.K();
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			// package name and version code
			String packageVersion;
			// A null context leaves the user-agent string null. Otherwise it is the package name,
			// a slash and the version code, or just the package name if the package cannot be
			// found.
			if (context == null) {
				packageVersion = null;
			} else {
				packageVersion = context.getPackageName();
				try {
					packageVersion = packageVersion + "/"
							+ context.getPackageManager().getPackageInfo(packageVersion, PackageManager.GET_META_DATA).versionCode;
				} catch (final PackageManager.NameNotFoundException e) {
					// keep the package name alone
				}
			}
			config.D = packageVersion;

			final Map<String, String> additionalRequestProperties = config.h;
			// The preferences are read only when the saved base path is still present on disk. On
			// first run, or if that folder was deleted, the paths are chosen again and every
			// setting is written back from the current config.
			if (prefs.getString("osmdroid.basePath", null) == null ||
					!new File(prefs.getString("osmdroid.basePath", null)).exists()) {
				File osmdroidBasePath = config.c(context);
				File osmdroidTileCache = config.d(context);
				// If the default base path is missing or fails the check, the tiles go under the
				// app's internal files directory instead.
				if (!osmdroidBasePath.exists() || !f6.c_2.d(osmdroidBasePath)) {
					// fall back to the internal files directory
					final File internalBasePath = new File(context.getFilesDir(), "osmdroid");
					final File internalTileCache = new File(internalBasePath, "tiles");
					// The tile folder sits inside the base folder, so this one call creates both.
					internalTileCache.mkdirs();
					osmdroidBasePath = internalBasePath;
					osmdroidTileCache = internalTileCache;
				}
				final SharedPreferences.Editor pathEdit = prefs.edit();
				pathEdit.putString("osmdroid.basePath", osmdroidBasePath.getAbsolutePath());
				pathEdit.putString("osmdroid.cachePath", osmdroidTileCache.getAbsolutePath());
				pathEdit.apply();
				config.q = osmdroidBasePath;
				config.r = osmdroidTileCache;
				config.g = context.getPackageName();

				// UPDATE ALL PREFERENCES MATCHING THE OSM ONES
				final SharedPreferences.Editor edit = prefs.edit();
				edit.putString("osmdroid.basePath", config.c(null).getAbsolutePath());
				edit.putString("osmdroid.cachePath", config.d(null).getAbsolutePath());
				edit.putBoolean("osmdroid.DebugMode", config.b);
				edit.putBoolean("osmdroid.DebugDownloading", config.e);
				edit.putBoolean("osmdroid.DebugMapView", config.c);
				edit.putBoolean("osmdroid.DebugTileProvider", config.d);
				edit.putBoolean("osmdroid.HardwareAcceleration", config.f);
				edit.putBoolean("osmdroid.TileDownloaderFollowRedirects", config.B);
				edit.putString("osmdroid.userAgentValue", config.g);

				// Old per-header keys are removed first so a header dropped from the config does
				// not come back on the next load.
				for (final String key : prefs.getAll().keySet()) {
					if (key.startsWith("osmdroid.additionalHttpRequestProperty.")) {
						edit.remove(key);
					}
				}

				for (final Map.Entry<String, String> entry : additionalRequestProperties.entrySet()) {
					edit.putString("osmdroid.additionalHttpRequestProperty." + entry.getKey(), entry.getValue());
				}

				edit.putLong("osmdroid.gpsWaitTime", config.a);
				edit.putInt("osmdroid.cacheMapTileCount", config.i);
				edit.putInt("osmdroid.tileDownloadThreads", config.j);
				edit.putInt("osmdroid.tileFileSystemThreads", config.k);
				edit.putInt("osmdroid.tileDownloadMaxQueueSize", config.l);
				edit.putInt("osmdroid.tileFileSystemMaxQueueSize", config.m);
				edit.putLong("osmdroid.ExpirationExtendedDuration", config.s);
				final Long l2 = config.t;
				if (l2 != null) {
					edit.putLong("osmdroid.ExpirationOverride", l2);
				}
				edit.putInt("osmdroid.ZoomSpeedDefault", config.u);
				edit.putInt("osmdroid.animationSpeedShort", config.v);
				edit.putBoolean("osmdroid.mapViewRecycler", config.w);
				edit.putInt("osmdroid.cacheTileOvershoot", config.x);
				edit.putBoolean("osmdroid.enforceTileSystemBounds", config.C);
				edit.apply();
			} else {
				config.q = new File(prefs.getString("osmdroid.basePath",
						config.c(context).getAbsolutePath()));
				config.r = new File(prefs.getString("osmdroid.cachePath",
						config.d(context).getAbsolutePath()));
				config.b = prefs.getBoolean("osmdroid.DebugMode", config.b);
				config.e = prefs.getBoolean("osmdroid.DebugDownloading", config.e);
				config.c = prefs.getBoolean("osmdroid.DebugMapView", config.c);
				config.d = prefs.getBoolean("osmdroid.DebugTileProvider", config.d);
				config.f = prefs.getBoolean("osmdroid.HardwareAcceleration", config.f);
				config.g = prefs.getString("osmdroid.userAgentValue", context.getPackageName());

				if (additionalRequestProperties != null) {
					additionalRequestProperties.clear();
					for (final String key : prefs.getAll().keySet()) {
						if (key != null && key.startsWith("osmdroid.additionalHttpRequestProperty.")) {
							// The prefix "osmdroid.additionalHttpRequestProperty." is 39
							// characters long, so the substring is the header name alone; for
							// example, a stored key ending in ".Referer" is loaded as header
							// "Referer".
							additionalRequestProperties.put(key.substring(39), prefs.getString(key, null));
						}
					}
				}

				config.a = prefs.getLong("osmdroid.gpsWaitTime", config.a);
				// These values are narrowed to short, so a stored value above 32767 does not
				// survive the cast intact.
				config.j = (short) prefs.getInt("osmdroid.tileDownloadThreads", config.j);
				config.k = (short) prefs.getInt("osmdroid.tileFileSystemThreads", config.k);
				config.l = (short) prefs.getInt("osmdroid.tileDownloadMaxQueueSize", config.l);
				config.m = (short) prefs.getInt("osmdroid.tileFileSystemMaxQueueSize", config.m);
				config.s = prefs.getLong("osmdroid.ExpirationExtendedDuration", config.s);
				// negative durations are not allowed
				if (config.s < 0l) {
					config.s = 0l;
				}
				config.w = prefs.getBoolean("osmdroid.mapViewRecycler", config.w);
				config.u = prefs.getInt("osmdroid.ZoomSpeedDefault", config.u);
				config.v = prefs.getInt("osmdroid.animationSpeedShort", config.v);
				config.x = (short) prefs.getInt("osmdroid.cacheTileOvershoot", config.x);
				config.B = prefs.getBoolean("osmdroid.TileDownloaderFollowRedirects", config.B);
				// This default is false, not the current config value, when the key is absent.
				config.C = prefs.getBoolean("osmdroid.enforceTileSystemBounds", false);

				// contains() is checked first because getLong needs a default. A stored -1 clears
				// the override to null.
				if (prefs.contains("osmdroid.ExpirationOverride")) {// check for existence before setting the values
					final Long l = prefs.getLong("osmdroid.ExpirationOverride",
							-1);// use a sentinel value for not found
					config.t = l;
					if (l == -1) {
						config.t = null;
					}
				}
			}
			// shrink the cache limits when the free space is smaller
			final File cacheDatabase = new File(
					ViewUtils.appendTwo(
							new StringBuilder().append(config.d(null).getAbsolutePath()), File.separator, "cache.db"));
			// The cache limits are shrunk to fit free space plus the current cache file. For
			// example, with 1000 MB free and a 200 MB cache.db (1200 MB in all), a larger first
			// limit becomes 1140 MB and the second 1080 MB.
			final long totalOsmCacheUsageNew = cacheDatabase.exists() ? cacheDatabase.length() : 0;
			final long totalAvailiableSDCardSize = config.d(null).getFreeSpace();
			if (config.n > totalAvailiableSDCardSize + totalOsmCacheUsageNew) {
				config.n = Double.valueOf((totalAvailiableSDCardSize + totalOsmCacheUsageNew) * 0.95).longValue();
				config.o = Double.valueOf((totalAvailiableSDCardSize + totalOsmCacheUsageNew) * 0.90).longValue();
			}
		}

		/**
		 * Bounding box.
		 *
		 * @param points the points
		 * @return the bounding box
		 */
		public static g6.a boundingBox(final ArrayList<g6.f_2> points) {

			// An empty list yields a box of all zeros. Null entries are skipped.
			double n = 0;
			double s = 0;
			double e = 0;
			double w = 0;

			for (int i = 0; i < points.size(); i++) {
				if (points.get(i) != null) {
					final double lat = points.get(i).b;
					final double lon = points.get(i).a;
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
			return new g6.a(n, e, s, w);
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
		public static g6.f_2 destinationPoint(final double latitude, final double longitude, final float bearing,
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

			if (φ2 == 0 || λ2Normalized == 0) {
				return new g6.f_2(
						0,
						0);
			}

			return new g6.f_2(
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
				final ArrayList<g6.f_2> list = new ArrayList<>();
				for (final String polys2 : limits) {
					final String pp[] = polys2.split(",");
					// A -1/-1 pair of last values marks the first point. Every later point draws a
					// segment from the previous one.
					if (lastLat == -1 && lastLon == -1) {
						lastLat = StringUtils.parseDouble(pp[0]);
						lastLon = StringUtils.parseDouble(pp[1]);
						list.add(new g6.f_2(lastLon, lastLat));
						lastPoint = new GeoCoordinate(lastLat, lastLon);
						poly.addPoint(lastPoint);
					} else {
						final double lat = StringUtils.parseDouble(pp[0]);
						final double lng = StringUtils.parseDouble(pp[1]);
						list.add(new g6.f_2(lng, lat));
						this.addSegment(lastLon, lastLat, lng, lat);
						lastPoint = new GeoCoordinate(lat,
								lastLon = lng);
						poly.addPoint(lastPoint);
						lastLat = lat;
					}
				}
				// The route and the zoom cover every parsed point, including the first.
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
			final i6.l_2 circle;
			{
				final ArrayList<g6.f_2> circlePoints = new ArrayList<>();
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
							.add(new g6.f_2(lat2 / (pi / 180), lon2 / (pi / 180)));
				}
				circle = new i6.m_2(this.mapView);
				circle.k(circlePoints);
			}
			this.mapView.getOverlays().add(circle);
			this.mapView.invalidate();

			// This is integer division, so 1500 becomes 1 and anything under 1000 becomes 0. The
			// zoom box is built from this kilometre value, while the drawn circle above uses
			// metres.
			radius /= 1000;// convert to KM
			
			final ArrayList<g6.f_2> points = new ArrayList<>();
			Double lat2 = this.centerLatitude;
			Double lng2 = this.centerLongitude;
			g6.f_2 geoPoint = destinationPoint(lat2,
					lng2,
					0,
					radius);
			
			points.add(geoPoint);
			// The box spans the points due north, east, south and west of the center at the
			// radius, so the whole circle fits the zoom.
			geoPoint = destinationPoint(lat2,
					lng2,
					90,
					radius);
			points.add(geoPoint);
			geoPoint = destinationPoint(lat2,
					lng2,
					180,
					radius);
			points.add(geoPoint);
			geoPoint = destinationPoint(lat2,
					lng2,
					270,
					radius);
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
			final ArrayList<i6.h_2> items;
			{
				final BitmapDrawable icon = createMarkerIcon(this.mapView.getContext(),
						drawable,
						null);
				items = new ArrayList<>();
				final g6.f_2 pt = new g6.f_2(lat,
						lng);
				final i6.h_2 temp = new i6.h_2("",
						pt);
				temp.b = icon;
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
						this.markerOverlay = new i6.c_2<>(this.mapView.getContext(),
								items,
								null);
						this.mapView.getOverlays().add(this.markerOverlay);
						return;
					} else {
						this.markerOverlay = new i6.c_2<>(this.mapView.getContext(),
								items,
								null);
						this.mapView.getOverlays().add(this.markerOverlay);
					}
				} else {
					final i6.c_2<i6.h_2> itemizedIconOverlay = new i6.c_2<>(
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
			final g6.f_2 geoPoint1 = new g6.f_2(lon1,
					lat1);
			final g6.f_2 geoPoint2 = new g6.f_2(lon2,
					lat2);
			final i6.l_2 line = new i6.n_2();
			line.d.a(geoPoint1);
			line.d.a(geoPoint2);
			line.d.a(geoPoint1);
			this.mapView.getOverlays().add(line);
			this.mapView.invalidate();
		}

		/**
		 * Zoom to box, waiting for the first layout when the map has no size yet.
		 *
		 * @param box the box
		 */
		public final void zoomToBox(final g6.a box) {
			// Before the first layout the view has zero height, so zooming now would fit the box
			// into an empty view. The listener waits for layout and removes itself after one run.
			if (this.mapView.getHeight() > 0) {
				this.mapView.e(box);
			} else {
				this.mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public final void onGlobalLayout() {
						MapState.this.mapView.e(box);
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

		this.state.centerLatitude = centerLatitude;
		this.state.centerLongitude = centerLongitude;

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
		this.state.mapView.setTileSource(e6.e_2.a_3);
		this.state.mapView.setMultiTouchControls(true);
		this.state.mapView.setScrollableAreaLimitDouble(new g6.a(85.0, 180.0, -85.0, -180.0));
		this.state.mapView.setMaxZoomLevel(20.0);
		this.state.mapView.setMinZoomLevel(4.0);
		this.state.mapView.setHorizontalMapRepetitionEnabled(false);
		this.state.mapView.setVerticalMapRepetitionEnabled(false);
		// limit vertical scrolling to the latitude range of the tile system
		this.state.mapView.s = true;
		// ±85.05112877980658 is the latitude limit of the Web Mercator tile grid. Scrolling past
		// it would show rows with no tiles.
		this.state.mapView.t = 85.05112877980658;
		this.state.mapView.u = -85.05112877980658;
		this.state.mapView.A = 0;
		((org.osmdroid.views.b_2) this.state.mapView.getController()).a_3.c(16.0);
		((org.osmdroid.views.b_2) this.state.mapView.getController())
				.d(new g6.f_2(this.state.centerLatitude, this.state.centerLongitude));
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
			this.state.setMarker(myCurrIcon, currLatitude, currLongitude, false);
			// show the device location on the map
			final m6.d_2 myLocationOverlay = new m6.d_2(new m6.a(this.state.activity), this.state.mapView);
			myLocationOverlay.j();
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
			this.state.drawPolyline(this.getIntent().getStringExtra("pickerModeLimitCoordinates"), true);
		}

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause() */
	@Override
	public final void onPause() {
		super.onPause();
		final i6.b_2 overlayManager = (i6.b_2) this.state.mapView.getOverlayManager();
		final Iterator<i6.g_2> iterator = new i6.a(overlayManager).iterator();
		while (iterator.hasNext()) {
			iterator.next().e();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume() */
	@Override
	public final void onResume() {
		super.onResume();
		final i6.b_2 overlayManager = (i6.b_2) this.state.mapView.getOverlayManager();
		final Iterator<i6.g_2> iterator = new i6.a(overlayManager).iterator();
		while (iterator.hasNext()) {
			iterator.next().f();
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
