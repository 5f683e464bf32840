// Stand-in for the Play-services maps CircleOptions (radius in metres on the ground).
// The getters are stand-in internals read by com.google.android.gms.maps.
package com.google.android.gms.maps.model;

public final class CircleOptions {
	private LatLng center;
	private double radius;
	private float strokeWidth = 10;
	private int fillColor;

	public CircleOptions center(LatLng c) { center = c; return this; }
	public CircleOptions radius(double r) { radius = r; return this; }
	public CircleOptions strokeWidth(float w) { strokeWidth = w; return this; }
	public CircleOptions fillColor(int c) { fillColor = c; return this; }

	public LatLng getCenter() { return center; }
	public double getRadius() { return radius; }
	public float getStrokeWidth() { return strokeWidth; }
	public int getFillColor() { return fillColor; }
}
