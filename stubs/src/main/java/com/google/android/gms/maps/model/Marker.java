// Stand-in for the Play-services maps Marker: a handle; GoogleMap.addMarker (stand-in) passes the actions.
package com.google.android.gms.maps.model;

public final class Marker {
	private final Runnable onRemove, onShow;
	private boolean visible = true;

	public Marker(Runnable onRemove, Runnable onShowInfoWindow) { this.onRemove = onRemove; onShow = onShowInfoWindow; }

	public boolean isVisible() { return visible; }
	public void remove() { if (visible) { visible = false; onRemove.run(); } }
	public void showInfoWindow() { if (visible) onShow.run(); }
}
