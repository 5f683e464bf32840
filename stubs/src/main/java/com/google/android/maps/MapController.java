// Stand-in for the Maps v1 add-on MapController: moves are applied at once (no animation), so
// stopAnimation(true) always ends at the last animateTo target.
package com.google.android.maps;

public class MapController {
	private final MapView view;

	MapController(MapView view) { this.view = view; }

	public int setZoom(int zoom) {
		view.zoom = Math.max(1, Math.min(21, zoom));
		view.moved();
		return view.zoom;
	}

	public void animateTo(GeoPoint point) { setCenter(point); }

	public void stopAnimation(boolean jumpToFinish) {}

	public void setCenter(GeoPoint point) {
		view.center = point;
		view.moved();
	}
}
