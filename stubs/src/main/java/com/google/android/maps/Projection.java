// Stand-in for the Maps v1 add-on Projection: Web-Mercator, north up, read live from the MapView's
// centre, zoom and size (256 px world at zoom 0).
package com.google.android.maps;

import android.graphics.Point;

/**
 * A concrete class with a package-private constructor here, whereas the Maps add-on declares
 * Projection as an interface that MapView.getProjection supplies.
 */
public class Projection {
	private final MapView v;

	Projection(MapView v) { this.v = v; }

	private double world() { return 256 * Math.pow(2, v.zoom); }
	private static double mx(int lngE6) { return (lngE6 / 1e6 + 180) / 360; }

	private static double my(int latE6) {
		double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latE6 / 1e6))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) out = new Point();
		double w = world();
		out.x = (int) Math.round((mx(in.getLongitudeE6()) - mx(v.center.getLongitudeE6())) * w + v.getWidth() / 2.0);
		out.y = (int) Math.round((my(in.getLatitudeE6()) - my(v.center.getLatitudeE6())) * w + v.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double w = world();
		double px = mx(v.center.getLongitudeE6()) + (x - v.getWidth() / 2.0) / w;
		double py = my(v.center.getLatitudeE6()) + (y - v.getHeight() / 2.0) / w;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py))));
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round((px * 360 - 180) * 1e6));
	}

	public float metersToEquatorPixels(float meters) { return (float) (meters * world() / 40075016.686); }
}
