// Stand-in for the Baidu map SDK (the real one is not available and carries a native engine); plain Java.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A circle; radius in metres on the ground. */
public class CircleOptions extends OverlayOptions {
	int fillColor;
	LatLng center;
	Stroke stroke;
	int radius;

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	public CircleOptions radius(int radius) {
		this.radius = radius;
		return this;
	}
}
