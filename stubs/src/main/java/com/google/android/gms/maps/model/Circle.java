// Stand-in for the Play-services maps Circle: a handle; GoogleMap.addCircle (stand-in) passes the removal.
package com.google.android.gms.maps.model;

public final class Circle {
	private final Runnable onRemove;
	private boolean visible = true;

	public Circle(Runnable onRemove) { this.onRemove = onRemove; }

	public boolean isVisible() { return visible; }
	public void remove() { if (visible) { visible = false; onRemove.run(); } }
}
