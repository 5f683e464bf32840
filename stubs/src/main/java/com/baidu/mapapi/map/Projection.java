// Stand-in for the Baidu map SDK (the real one is not available and carries a native engine); plain Java.
package com.baidu.mapapi.map;

import android.graphics.Point;
import com.baidu.mapapi.model.LatLng;

/** Live Web-Mercator projection (256-px tiles, north up) of a MapView's current centre, zoom and size. */
public class Projection {
	private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137.0;
	private static final double MAX_LAT = 85.05112878;
	private final MapView view;

	Projection(MapView view) {
		this.view = view;
	}

	static double worldSize(float zoom) {
		return 256.0 * Math.pow(2.0, zoom);
	}

	static double worldX(double lng, double size) {
		return (lng + 180.0) / 360.0 * size;
	}

	static double worldY(double lat, double size) {
		double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size;
	}

	/** Screen position as floats {x, y}. */
	float[] toScreen(LatLng ll) {
		double size = worldSize(view.zoom);
		double x = worldX(ll.longitude, size) - worldX(view.center.longitude, size) + view.getWidth() / 2.0;
		double y = worldY(ll.latitude, size) - worldY(view.center.latitude, size) + view.getHeight() / 2.0;
		return new float[] { (float) x, (float) y };
	}

	public Point toScreenLocation(LatLng ll) {
		float[] p = toScreen(ll);
		return new Point(Math.round(p[0]), Math.round(p[1]));
	}

	public LatLng fromScreenLocation(Point p) {
		double size = worldSize(view.zoom);
		double x = worldX(view.center.longitude, size) + p.x - view.getWidth() / 2.0;
		double y = worldY(view.center.latitude, size) + p.y - view.getHeight() / 2.0;
		double lng = x / size * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		return new LatLng(lat, lng);
	}

	public float metersToEquatorPixels(float meters) {
		return (float) (meters * worldSize(view.zoom) / EARTH_CIRCUMFERENCE);
	}
}
