package com.baidu.mapapi.map;

import android.view.View;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;

/** Test-side reader of what a Baidu MapView stand-in currently shows. */
public class MapContents {
	public static List<LatLng> markers(MapView v) {
		List<LatLng> l = new ArrayList<LatLng>();
		for (OverlayOptions o : v.overlays) if (o instanceof MarkerOptions) l.add(((MarkerOptions) o).position);
		return l;
	}

	/** Radius in metres of every circle, in drawing order. */
	public static List<Integer> circleRadii(MapView v) {
		List<Integer> l = new ArrayList<Integer>();
		for (OverlayOptions o : v.overlays) if (o instanceof CircleOptions) l.add(((CircleOptions) o).radius);
		return l;
	}

	/** Points of every polyline, in drawing order. */
	public static List<List<LatLng>> polylines(MapView v) {
		List<List<LatLng>> l = new ArrayList<List<LatLng>>();
		for (OverlayOptions o : v.overlays) if (o instanceof PolylineOptions) l.add(((PolylineOptions) o).points);
		return l;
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

	public static LatLng infoWindowPosition(MapView v) {
		try {
			java.lang.reflect.Field f = MapView.class.getDeclaredField("infoWindow");
			f.setAccessible(true);
			InfoWindow w = (InfoWindow) f.get(v);
			return w == null ? null : w.position;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
