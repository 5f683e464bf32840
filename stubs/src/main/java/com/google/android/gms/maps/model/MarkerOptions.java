// Stand-in for the Play-services maps MarkerOptions (position and icon; draggable is ignored).
// The getters are stand-in internals read by com.google.android.gms.maps.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng p) { position = p; return this; }
	public MarkerOptions icon(BitmapDescriptor i) { icon = i; return this; }
	public MarkerOptions draggable(boolean d) { return this; }

	public LatLng getPosition() { return position; }
	public BitmapDescriptor getIcon() { return icon; }
}
