/*
 * Stores a coordinate as two whole micro-degree ints. Equality and hash both depend only on those
 * ints.
 */
package sgt.endville.com.util;

/**
 * A point in micro-degrees (degrees x 1E6), compared by value.
 */
public class GeoPoint {
	private final int latE6;
	private final int lngE6;

	public GeoPoint(int latE6, int lngE6) {
		this.latE6 = latE6;
		this.lngE6 = lngE6;
	}

	public GeoPoint(double latDeg, double lngDeg) {
		// The cast truncates toward zero, so 1.5 becomes 1500000 and -0.0000009 becomes 0.
		this((int) (latDeg * 1E6), (int) (lngDeg * 1E6));
	}

	public int getLatitudeE6() {
		return latE6;
	}

	public int getLongitudeE6() {
		return lngE6;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GeoPoint)) return false;
		GeoPoint p = (GeoPoint) o;
		return p.latE6 == latE6 && p.lngE6 == lngE6;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal points always hash alike.
		return latE6 * 31 + lngE6;
	}
}
