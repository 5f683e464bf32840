/*
 * Plain holder for six string values, each read and written through its own accessor pair with no
 * checks. Unset fields read null, and whatever the setters receive, including empty text, is kept
 * unchanged.
 */
package sgt.endville.com;

public class TWl {
	private String Fcode;
	private String Flat;
	private String Flng;
	private String Frad;
	private String FStaus;
	private String Ferr;
	
	public String getFcode() {
		return Fcode;
	}
	
	public String getFlat() {
		return Flat;
	}
	
	public String getFlng() {
		return Flng;
	}
	
	public String getFrad() {
		return Frad;
	}
	
	public String getFerr() {
		return Ferr;
	}
	
	public String getFStaus() {
		return FStaus;
	}

	public void setFcode(String s) {
		Fcode = s;
	}
	
	public void setFlat(String s) {
		Flat = s;
	}
	
	public void setFlng(String s) {
		Flng = s;
	}
	
	public void setFrad(String s) {
		Frad = s;
	}
	
	public void setFerr(String s) {
		Ferr = s;
	}
	
	public void setFStaus(String s) {
		FStaus = s;
	}
}
