/*
 * Plain record of one vehicle entry: twelve string fields and one boolean, each with a getter and
 * a setter and no logic between them. Tcars groups these records and Tstatus keeps two arrays of
 * them.
 */
package sgt.endville.com;

public class Tcar {
	  private String Fname;
	  private String Fid;
	  private String Fkind;
	  private String Fimei;
	  private String Fcp;
	  private String Fendtime;
	  private String Fgroup;
	  /**
	   * Held as text rather than a boolean, so callers have to compare its string value.
	   */
	  private String isGroup;
	  private String Fxh;
	  /**
	   * The only primitive field; it reads false until setbv is called.
	   */
	  private boolean bv;
	  private String FStaus;
	  private String Flink;//连线状况
	  private String Ftel;
	  
	  public String getFkind() {
		return Fkind;
	}
	  
	  public String getFid() {
		return Fid;
	}
	  
	  public String getFname() {
		return Fname;
	}
	  
	  public String getFimei() {
		return Fimei;
	}
	  
	  public String getFcp() {
		return Fcp;
	}
	  
	  public String getFendtime() {
		return Fendtime;
	}
	  
	  public String getFxh() {
		return Fxh;
	}
	  
	  public String getFgroup() {
		return Fgroup;
	}
	  
	  public String getisGroup() {
		return isGroup;
	}
	  
	  public boolean getbv() {
		return bv;
	}
	  
	  public String getFStaus() {
		return FStaus;
	}
	  
	  public String getFtel() {
		return Ftel;
	}
	  
	  public String getFlink() {
		return Flink;
	}
	  
	  public void setFkind(String s) {
		 Fkind = s; 
	  }
	  
	  public void setFname(String s) {
		 Fname = s; 
	  }
	  
	  public void setFimei(String s) {
		 Fimei = s; 
	  }
	  
	  public void setFid(String s) {
		 Fid = s; 
	  }
	  
	  public void setFgroup(String s) {
		 Fgroup = s; 
	  }
	  
	  public void setFendtime(String s) {
		 Fendtime = s; 
	  }
	  
	  public void setFxh(String s) {
		Fxh = s; 
	  }
	  
	  public void setisGroup(String s) {
		  isGroup = s; 
	  }
	  
	  public void setFcp(String s) {
		  Fcp = s; 
	  }
	  
	  public void setbv(boolean s) {
		  bv = s; 
	  }
	  
	  public void setFStaus(String s) {
		  FStaus = s; 
	  }
	  
	  public void setFtel(String s) {
		  Ftel = s; 
	  }

	  public void setFlink(String s) {
		  Flink = s; 
	  }
}
