package sgt.endville.com;

import sgt.endville.com.util.GeoPoint;

/**
 * Holds three strings and one point of the project's own GeoPoint type. It has the same shape as
 * TStopinfogg, but the point types differ, so one cannot stand in for the other without a
 * conversion.
 */
public class TStopinfo {
	private String s1;
	private String s2;
	private String s3;
	private GeoPoint p;
	
	public GeoPoint getPoint() {
		return p;
	}
	
	public String gets1() {
		return s1;
	}
	
	public String gets2() {
		return s2;
	}
	
	public String gets3() {
		return s3;
	}
	
	public void setPoint(GeoPoint geoPoint) {
		p = geoPoint;
	}
	
	public void sets1(String s) {
		s1 = s;
	}

	public void sets2(String s) {
		s2 = s;
	}

	public void sets3(String s) {
		s3 = s;
	}

}
