// Stand-in for the Play-services CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {}

	/**
	 * Needs no MapsInitializer call first, unlike the real factory, which throws before the maps
	 * library is initialized.
	 */
	public static CameraUpdate zoomBy(float amount) { return new CameraUpdate(null, amount, true); }
	public static CameraUpdate zoomTo(float zoom) { return new CameraUpdate(null, zoom, false); }
	public static CameraUpdate newLatLng(LatLng latLng) { return new CameraUpdate(latLng, Float.NaN, false); }
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) { return new CameraUpdate(latLng, zoom, false); }
}
