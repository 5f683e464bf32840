// Stand-in for the Play-services maps BitmapDescriptor: only a drawable resource id, resolved by
// the MapView stand-in through its own Context (resId is a stand-in internal).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int resId;

	BitmapDescriptor(int resId) { this.resId = resId; }
}
