/*
 * Plain holder for five string values, each with a getter and a setter that store and return the
 * reference unchanged; unset fields read null.
 */
package sgt.endville.com;

public class TParams {
	
	private String Fcode;
	private String Ferr;
	private String Fother;
	private String Flat;
	private String Flng;
	
	public String getFcode() {
		return Fcode;
	}
	
	public String getFother() {
		return Fother;
	}
	
	public String getFerr() {
		return Ferr;
	}
	
	public String getFlat() {
		return Flat;
	}
	
	public String getFlng() {
		return Flng;
	}
	
		public void setFcode(String s) {
		Fcode = s;
	}
	
	public void setFother(String s) {
		Fother = s;
	}

	public void setFerr(String s) {
		Ferr = s;
	}
	
	public void setFlat(String s) {
		Flat = s;
	}

	public void setFlng(String s) {
		Flng = s;
	}
}
