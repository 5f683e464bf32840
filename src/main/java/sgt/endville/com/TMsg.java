/*
 * Plain holder for one message record: nine string fields and one int field, each with a matching
 * getter and setter that store and return values unchanged.
 */
package sgt.endville.com;

public class TMsg {

	private String id;
	private String fid;
	private String cid;
	private String ccreatetime;
	private String Fsendusername;
	private String meg;
	private String msgtitle;
	private String Ferr;
	/**
	 * The only non-string field; it reads 0 until setFread is called.
	 */
	private int Fread;
	private String Fcode;
	
	public String getFcode() {
		return Fcode;
	}
	
	public String getid() {
		return id;
	}
	
	public String getfid() {
		return fid;
	}
	
	public String getFerr() {
		return Ferr;
	}

	public String getmsgtitle() {
		return msgtitle;
	}
	
	public String getmeg() {
		return meg;
	}
	
	public String getccreatetime() {
		return ccreatetime;
	}
	
	public String getcid() {
		return cid;
	}
	
	public int getFread() {
		return Fread;
	}
	
	public String getFsendusername() {
		return Fsendusername;
	}
	
	public void setFcode(String s) {
		Fcode = s;
	}
	
	public void setid(String s) {
		id = s;
	}
	
	public void setfid(String s) {
		fid = s;
	}
	
	public void setFerr(String s) {
		Ferr = s;
	}

	public void setmsgtitle(String s) {
		msgtitle = s;
	}
	
	public void setcid(String s) {
		cid = s;
	}
	
	public void setccreatetime(String s) {
		ccreatetime = s;
	}
	
	public void setmeg(String s) {
		meg = s;
	}
	
	public void setFread(int s) {
		Fread = s;
	}
	
	public void setFsendusername(String s) {
		Fsendusername = s;
	}
}
