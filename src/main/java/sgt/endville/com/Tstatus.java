/*
 * Holder for one status entry: an int position, an id text, a display text and two Tcar arrays.
 * The arrays are kept by reference.
 */
package sgt.endville.com;

/**
 * 车辆状态
 */
public class Tstatus {
	private int _position;
	private String _fid;
	private String _text;
	private Tcar[] _cars1;
	private Tcar[] _cars2;
	
	public int getposition() {
		return _position;
	}
	
	public void setposition(int position) {
		_position = position;
	}
	
	public String getfid(){
		return _fid;
	}
	
	public void setfid(String fid) {
		_fid = fid;
	}
	
	public String gettext(){
		return _text;
	}
	
	public void settext(String text) {
		_text = text;
	}
	
	public Tcar[] getcars1(){
		return _cars1;
	}
	
	public void setcars1(Tcar[] cars1) {
		_cars1 = cars1;
	}
	
	public Tcar[] getcars2(){
		return _cars2;
	}
	
	public void setcars2(Tcar[] cars2) {
		_cars2 = cars2;
	}
}
