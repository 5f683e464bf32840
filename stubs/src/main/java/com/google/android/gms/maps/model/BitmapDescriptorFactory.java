// Stand-in for the Play-services maps BitmapDescriptorFactory (resource icons only).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {}

	public static BitmapDescriptor fromResource(int resourceId) { return new BitmapDescriptor(resourceId); }
}
