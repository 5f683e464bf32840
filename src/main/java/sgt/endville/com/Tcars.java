package sgt.endville.com;

/**
 * Groups an array of Tcar with a name, a kind text, a boolean flag and an int index. The flag
 * starts false and the index 0.
 */
public class Tcars {
	  private String Fkind;
	  private String groupname;
	  private boolean bv;
	  private int nindex;
	  private Tcar[] cars;
	  
	  public int getindex() {
		  return nindex;
	  }
	  
	  public String getFkind() {
		return Fkind;
	}
	  
	  public String getgroupname() {
		return groupname;
	}

	  public Tcar[] getcars() {
			return cars;
	}
	  
	  public boolean getbv() {
		return bv;
	}
	  
	  public void setindex(int s) {
		  nindex = s; 
	  }

	  public void setgroupname(String s) {
		  groupname = s; 
	  }
	  
	  /**
	   * Stores the caller's array itself, so element changes made through either reference are
	   * shared.
	   */
	  public void setcars(Tcar[] _cars) {
		  cars = _cars; 
	  }
	  
	  public void setFkind(String s) {
		 Fkind = s; 
	  }

	  public void setbv(boolean s) {
		  bv = s; 
	  }
}
