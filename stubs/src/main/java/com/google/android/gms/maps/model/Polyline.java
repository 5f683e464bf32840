// Stand-in for the Play-services maps Polyline: a handle; GoogleMap.addPolyline (stand-in) passes the removal.
package com.google.android.gms.maps.model;

public final class Polyline {
	private final Runnable onRemove;
	private boolean removed;

	public Polyline(Runnable onRemove) { this.onRemove = onRemove; }

	public void remove() { if (!removed) { removed = true; onRemove.run(); } }
}
