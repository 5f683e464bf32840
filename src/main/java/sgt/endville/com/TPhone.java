package sgt.endville.com;

/**
 * Pairs a title with a phone text; both start null and are stored unchanged.
 */
public class TPhone {
	
	private String title;
	private String phone;

	public String gettitle() {
		return title;
	}
	
	public String getphone() {
		return phone;
	}

	public void settitle(String s) {
		title = s;
	}
	
	public void setphone(String s) {
		phone = s;
	}
}
