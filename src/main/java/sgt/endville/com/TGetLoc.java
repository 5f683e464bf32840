/*
 * Plain holder for fourteen text values describing one location record, with a getter and a setter
 * per field. Setters store the given reference as is and getters return it unchanged. There is no
 * validation, conversion or default, so every field reads null until it is set.
 */
package sgt.endville.com;

/**
 * Any numeric meaning in these values must be parsed by the reader, since the class stores only
 * strings. Null and empty strings are accepted and kept.
 */
public class TGetLoc {
	
	private String Fcode;
	private String Flat;
	private String Flng;
	private String Fglat;
	private String Fglng;
	private String Fdate;
	private String Fadd;
	private String Ferr;
	private String FSpeed;
	private String FStaus;
	private String FStaus2;
	private String Fname;
	private String FDLstaus;
	private String gsmStaus;
	
	public String getFcode() {
		return Fcode;
	}
	
	public String getFlat() {
		return Flat;
	}
	
	public String getFlng() {
		return Flng;
	}
	
	public String getFglat() {
		return Fglat;
	}
	
	public String getFglng() {
		return Fglng;
	}
	
	public String getFdate() {
		return Fdate;
	}
	
	public String getFadd() {
		return Fadd;
	}
	
	public String getFerr() {
		return Ferr;
	}
	
	public String getFSpeed() {
		return FSpeed;
	}
	
	public String getFStaus() {
		return FStaus;
	}
	
	public String getFStaus2() {
		return FStaus2;
	}
	
	public String getFname() {
		return Fname;
	}
	
	public String getFDLstaus() {
		return FDLstaus;
	}
	
	public String getGsmStaus() {
		return gsmStaus;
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
	
	public void setFglat(String s) {
		Fglat = s;
	}
	
	public void setFglng(String s) {
		Fglng = s;
	}
	
	public void setFdate(String s) {
		Fdate = s;
	}
	
	public void setFadd(String s) {
		Fadd = s;
	}
	
	public void setFerr(String s) {
		Ferr = s;
	}
	
	public void setFspeed(String s) {
		FSpeed = s;
	}
	
	public void setFStaus(String s) {
		FStaus = s;
	}
	
	public void setFStaus2(String s) {
		FStaus2 = s;
	}
	
	public void setFname(String s) {
		Fname = s;
	}
	
	public void setFDLstaus(String s) {
		FDLstaus = s;
	}
	
	public void setGsmStaus(String s) {
		gsmStaus = s;
	}
}
