/*
 * Wraps a code, an error text and an array of TMsg records, one getter and setter each.
 */
package sgt.endville.com;

public class TMsgrtn {
	
	private String Fcode;
	private String Ferr;
	private TMsg[] msgs;
	
	public String getFcode() {
		return Fcode;
	}
	
	public String getFerr() {
		return Ferr;
	}
	
	public TMsg[] getmsgs() {
		return msgs;
	}

		
	public void setFcode(String s) {
		Fcode = s;
	}
	
	public void setFerr(String s) {
		Ferr = s;
	}

	/**
	 * Keeps the caller's array itself, so later changes to its elements show through getmsgs.
	 */
	public void setmsgs(TMsg[] _msgs) {
		msgs = _msgs;
	}

}
