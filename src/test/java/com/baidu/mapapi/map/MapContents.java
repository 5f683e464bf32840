package com.baidu.mapapi.map;

import android.view.View;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;

/** Test-side reader of what a Baidu MapView stand-in currently shows. */
public class MapContents {
	/** Every overlay, in drawing order. */
	public static List<OverlayOptions> overlays(MapView v) {
		return new ArrayList<OverlayOptions>(v.overlays);
	}

	/** Position of every marker, in drawing order. */
	public static List<LatLng> markers(MapView v) {
		List<LatLng> l = new ArrayList<LatLng>();
		for (OverlayOptions o : v.overlays) if (o instanceof MarkerOptions) l.add(position((MarkerOptions) o));
		return l;
	}

	/** Radius in metres of every circle, in drawing order. */
	public static List<Integer> circleRadii(MapView v) {
		List<Integer> l = new ArrayList<Integer>();
		for (OverlayOptions o : v.overlays) if (o instanceof CircleOptions) l.add(radius((CircleOptions) o));
		return l;
	}

	/** Points of every polyline, in drawing order. */
	public static List<List<LatLng>> polylines(MapView v) {
		List<List<LatLng>> l = new ArrayList<List<LatLng>>();
		for (OverlayOptions o : v.overlays) if (o instanceof PolylineOptions) l.add(((PolylineOptions) o).points);
		return l;
	}

	public static LatLng position(MarkerOptions marker) {
		return marker.position;
	}

	public static int radius(CircleOptions circle) {
		return circle.radius;
	}

	public static int mapType(MapView v) {
		return v.mapType;
	}

	public static LatLng center(MapView v) {
		return v.center;
	}

	/** The view shown as the info window (the live view, or the image made from a bitmap), or null. */
	public static View infoWindow(MapView v) {
		return v.getChildCount() > 0 ? v.getChildAt(v.getChildCount() - 1) : null;
	}

	/** The info window the map holds, or null. */
	public static InfoWindow shownInfoWindow(MapView v) {
		try {
			java.lang.reflect.Field f = MapView.class.getDeclaredField("infoWindow");
			f.setAccessible(true);
			return (InfoWindow) f.get(v);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static LatLng infoWindowPosition(MapView v) {
		InfoWindow w = shownInfoWindow(v);
		return w == null ? null : w.position;
	}
}
