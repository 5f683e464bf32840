// Stand-in for the Play-services CameraUpdate: a target and/or a zoom, absolute or relative.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target; // null: keep the target
	final float zoom; // NaN: keep the zoom
	final boolean relative; // zoom is added to the current zoom

	CameraUpdate(LatLng target, float zoom, boolean relative) {
		this.target = target;
		this.zoom = zoom;
		this.relative = relative;
	}
}
