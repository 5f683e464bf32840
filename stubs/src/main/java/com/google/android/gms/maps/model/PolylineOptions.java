// Stand-in for the Play-services maps PolylineOptions (points are copied; geodesic is ignored).
// The getters are stand-in internals read by com.google.android.gms.maps.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	private float width = 10;
	private int color = 0xff000000;

	public PolylineOptions addAll(Iterable<LatLng> ps) { for (LatLng p : ps) points.add(p); return this; }
	public PolylineOptions width(float w) { width = w; return this; }
	public PolylineOptions color(int c) { color = c; return this; }
	public PolylineOptions geodesic(boolean g) { return this; }

	public List<LatLng> getPoints() { return points; }
	public float getWidth() { return width; }
	public int getColor() { return color; }
}
