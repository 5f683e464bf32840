package sgt.endville.com;

import com.google.android.maps.GeoPoint;

/**
 * Same shape as TStopinfo, but its point is the Google Maps GeoPoint. That lets it be used where
 * that library's point type is required.
 */
public class TStopinfogg {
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
	
	public void setPoint(GeoPoint _p) {
		p = _p;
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
