// Stand-in for the Maps v1 add-on Overlay: draws nothing itself; MapView calls draw in list order.
package com.google.android.maps;

import android.graphics.Canvas;

public class Overlay {
	public Overlay() {}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {}
}
