// Stand-in for the Baidu map SDK (the real one is not available and carries a native engine); plain Java.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** The map controller of one MapView; its state lives in the view. */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final MapView view;
	private final Projection projection;
	private final UiSettings uiSettings = new UiSettings();
	boolean myLocationEnabled;

	BaiduMap(MapView view) {
		this.view = view;
		projection = new Projection(view);
	}

	public void setMapType(int type) {
		view.mapType = type;
		view.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/** Applied at once (no animation). */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.zoom != null) view.zoom = Math.max(3f, Math.min(21f, update.zoom));
		if (update.target != null) view.center = update.target;
		view.requestLayout();
		view.invalidate();
	}

	/** Keeps a copy of the known overlay kinds; other OverlayOptions subclasses are ignored. */
	public Overlay addOverlay(OverlayOptions options) {
		if (options instanceof PolylineOptions) {
			PolylineOptions p = (PolylineOptions) options;
			options = new PolylineOptions().width(p.width).color(p.color)
					.points(p.points == null ? new java.util.ArrayList<LatLng>() : new java.util.ArrayList<LatLng>(p.points));
		}
		if (options instanceof PolylineOptions || options instanceof MarkerOptions
				|| options instanceof CircleOptions || options instanceof DotOptions) {
			view.overlays.add(options);
			view.invalidate();
		}
		return options instanceof MarkerOptions ? new Marker() : new Overlay();
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		view.overlays.clear();
		view.hideInfoWindow();
		view.invalidate();
	}

	public void showInfoWindow(InfoWindow window) {
		view.showInfoWindow(window);
	}

	public void hideInfoWindow() {
		view.hideInfoWindow();
	}

	/** Live: follows the map's later centre, zoom and size. */
	public Projection getProjection() {
		return projection;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		view.setLoadedCallback(callback);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}
}
