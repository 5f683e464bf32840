// Stand-in for the Baidu map SDK (the real one is not available and carries a native engine); plain Java.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A dot; radius in pixels. */
public class DotOptions extends OverlayOptions {
	LatLng center;
	int radius = 5;
	int color = 0xFF000000;

	public DotOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public DotOptions radius(int radius) {
		this.radius = radius;
		return this;
	}

	public DotOptions color(int color) {
		this.color = color;
		return this;
	}
}
