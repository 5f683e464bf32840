// Stand-in for the Play-services maps LatLng: a plain value pair, equal by value.
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude, longitude;

	public LatLng(double latitude, double longitude) { this.latitude = latitude; this.longitude = longitude; }

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LatLng)) return false;
		LatLng p = (LatLng) o;
		return Double.compare(latitude, p.latitude) == 0 && Double.compare(longitude, p.longitude) == 0;
	}

	@Override
	public int hashCode() {
		long h = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
		return (int) (h ^ (h >>> 32));
	}
}
