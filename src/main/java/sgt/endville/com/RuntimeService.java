/*
 * Runs as a started Android service that polls a web endpoint in the background and shows the
 * results as status-bar notifications. onCreate starts a one-off version check and two Timers: one
 * launches getMsg every 20 seconds after a 10-second delay, the other launches getAlertMsg every
 * 30 seconds. Both timers do nothing until onStartCommand sets brun from a user id other than
 * "-1". Each AsyncTask calls a blocking helper (getmsg, getAlert or getVersion) in doInBackground,
 * which posts form parameters and parses the JSON reply, storing rows through the two db handles.
 * onPostExecute then raises a notification, and the user and last alert id carry between runs
 * through the SUSER and ALERTLASTID preference keys.
 */
package sgt.endville.com;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.endville.com.util.ApplicationUtil;

public class RuntimeService extends Service{

	 PowerManager.WakeLock wl=null;
	 
	 /**定时执行*/  
	private TimerTask task;
	private Timer timer;

	/**
	 * Holds the fetched messages; it is opened and closed around each use in getmsg and
	 * getMsg.onPostExecute rather than kept open.
	 */
	db _dbnote;
	 
	 int nTimer=0;

	 String sUserid;
	 
	 /**
	  * Gates both timer tasks: false until onStartCommand receives a user id other than "-1", and
	  * set back to false in onDestroy.
	  */
	 boolean brun;
	 

	  Intent mintent;
	 String  soldgps,snewgps;
	 
	 int ntimer=0;
	    /**
	     * Application context set in onCreate, used by the background tasks for every resource
	     * text lookup.
	     */
	    Context context;
	    Notification notification;
	    NotificationManager notiManager;
	    PendingIntent contentIntent;
	    int ntimerCount;
		 /**
		  * A separate handle for alert rows, written only through insertDetail.
		  */
		 db _dbalert;
		
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onDestroy() {
		// Clearing brun first keeps any timer tick that is still running from launching another
		// fetch while notifications 1 to 3 are removed.
		brun=false;
		delnotification();
		  stopForeground(true);
		  // Terminating the process also ends both Timer threads, since neither Timer is cancelled
		  // here.
		  System.exit(0);
		
         super.onDestroy();
	}
	

    @Override
    public void onCreate() {
            super.onCreate();
            
            context=this.getApplicationContext();
        
            try{
            	  // The version check runs once for each service creation, off the main thread;
            	  // its result goes only to notification slot 2.
            	  new getUpdate().execute();
            	  
            	 //10秒后开始，每20秒检查一次消息
            	        task = new TimerTask(){  
            	             
            	            public void run() {  
            	            	
            	        		if(brun){
	            	            try{
	            	            	new getMsg().execute();
	            	            }catch (Exception e){
	            	            }
            	        		}
            	            }  
            	        };  
            	        timer =new Timer();  
		               // The first message fetch comes 10000 ms after creation and then every
		               // 20000 ms; run() executes on the Timer thread and only hands the work to
		               // an AsyncTask.
		               timer.schedule(task, 10000,20000); 
		               
		               // Both db handles are created after the message timer is scheduled, but its
		               // first run is 10 seconds away, so they exist before any task reads them.
		               _dbalert  =   new db(this);
		               _dbnote  =   new db(this);
		               
		               
		               //每30秒检查一次报警
		               TimerTask alerttask = new TimerTask(){  
             	             
            	            public void run() {  
            	            
            	        		if(brun){
	            	            try{
	            	            	
	            	            	new getAlertMsg().execute();
	            	            }catch (Exception e){
	            	            }
            	        		}
            	            }  
            	        };  
            	        Timer alertTimer =new Timer();  
     		            // The first alert check comes 30000 ms after creation and then every 30000
     		            // ms, on the Timer's own thread.
     		            alertTimer.schedule(alerttask, 30000,30000); 
            }catch (Exception e){
            } 
    }
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart by the system brings no intent; the user saved in SUSER is taken then.
		sUserid=intent!=null?intent.getExtras().getString("USER"):PreferenceManager.getDefaultSharedPreferences(getApplication()).getString("SUSER", "-1");
		
		// A user of "-1" leaves brun as it was, which is false on a first start, so neither timer
		// fetches anything until a real user arrives.
		if (!sUserid.equals("-1"))
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplication());
		    // Saving the id lets later sticky restarts and every getMsg run read the same user.
		    prefs.edit().putString("SUSER", sUserid).commit();
		    
		    brun=true;
		}

         
		// Returns Service's default start mode, which decides whether the system restarts the
		// service with a null intent.
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Fetches messages for one user with m=getmessage and turns the reply into a code: "1" when
	 * doPost returns "E", "2" when the body is "0", "-1" when the JSON cannot be parsed, and "0"
	 * otherwise. With code "0" every array entry is also written through createNote. msgs is set
	 * only for a non-empty array, yet an empty array still gives code "0".
	 */
	private TMsgrtn getmsg( String sid){
		
		  TMsgrtn  msgrtn=new  TMsgrtn();
		
		  webgetpost wp=new webgetpost(getApplicationContext());
	    	
	    	List <NameValuePair> params = new ArrayList <NameValuePair>(); 
	    	params.add(new BasicNameValuePair("m", "getmessage")); 
	    	params.add(new BasicNameValuePair("username", sid)); 
	    		
	    	String result=wp.doPost(ApplicationUtil.getWEB_SER_URLc(),params);
	    	
	    	String Fcode="1";
	    	String Ferr=ApplicationUtil.getResourcesText(context,R.string.RuntimeService_hqxxsb);
	    	
	    	// The defaults are set first so that an "E" reply falls through to the end and returns
	    	// code "1" with the failure text.
	    	msgrtn.setFcode(Fcode);
            msgrtn.setFerr(Ferr);
           
	    	if (!result.equals("E"))
			{
		    	if (result.equals("0"))
		    	{
		    		Fcode="2";
				    Ferr=ApplicationUtil.getResourcesText(context,R.string.RuntimeService_myxx);
				  
				    msgrtn.setFcode(Fcode);
		            msgrtn.setFerr(Ferr);
		          
		            return msgrtn;
		            
		    	}
		    	
		    	
		    	try {
		    		// The code is set to "0" before parsing; if parsing throws, the catch replaces
		    		// it with "-1".
		    		Fcode="0";
		    		JSONArray array = new JSONArray(result);
					if (array.length() > 0) {
						TMsg[] msgs=new TMsg[array.length()];
						
						    
						    // Opened once for the whole loop, so all entries of one reply are
						    // written in a single open and close.
						    _dbnote.open();
						    
						    for (int i = 0; i < array.length(); i++) {
						    	
						    	TMsg msg=new TMsg();
						    	
					    		JSONObject obj = array.getJSONObject(i);
					    		
					    		String id = obj.getString("id");
					    		String msgtitle = obj.getString("msgtitle");
					    		String meg=obj.getString("meg");
							    String ccreatetime=obj.getString("ccreatetime");
							    String cid=obj.getString("cid");
							    String senduser=obj.getString("senduser");

							    String datetime="";
							    // ccreatetime carries epoch milliseconds between parentheses, for
							    // example "x(1234)y" gives 1234 from the text between the indexes.
							    // The literal text "null", which getString returns for a JSON
							    // null, takes the current time instead.
							    if (!ccreatetime.equals("null")){
		
								    long l1;
								    int n1,n2;
								    n1=ccreatetime.indexOf("(");
								    n2=ccreatetime.indexOf(")");
								    l1 = Long.parseLong(ccreatetime.substring(n1+1,n2));
	
								    datetime=DateFormat.format("yyyy/MM/dd kk:mm:ss",l1).toString();
	
							    }else
							    	datetime=getDatetime();
							    
								msg.setfid(id);
								
								msg.setmsgtitle(msgtitle);
								msg.setmeg(meg);
								msg.setccreatetime(datetime);
								msg.setcid(cid);
				
								msg.setFsendusername(senduser);
								
								msgs[i]=msg;
	
								// The row stores the server id, the requesting user and the same
								// formatted time given to the TMsg.
								_dbnote.createNote(id, sid,datetime,msgtitle,meg,senduser);
					    	}
						    _dbnote.close();
						 
						   msgrtn.setmsgs(msgs);
				    	
					}
		    	} catch (JSONException e) {
		    		Fcode="-1";
					Ferr=ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_jgccqcs);
					
					msgrtn.setFcode(Fcode);
		            msgrtn.setFerr(Ferr);
		           
		            return msgrtn;
		           
				}
           }
	    	msgrtn.setFcode(Fcode);
	        msgrtn.setFerr(Ferr);
	     
	    	return msgrtn;
	}
	
	/**
	 * Reads the versionName of the installed package; a lookup failure is thrown to getVersion,
	 * which catches it and returns "".
	 */
	private String getVersionName() throws Exception 
	 {
	     // 获取packagemanager的实例
	     PackageManager packageManager = getPackageManager();
	     // getPackageName()是当前应用的包名
	     PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
	     return packInfo.versionName;
	 }
	
	  /**
	   * Returns the server's "pver" only when it differs from the installed version name,
	   * otherwise "". For example "1.3" against an installed "1.2" returns "1.3". Any difference
	   * counts, not only a newer one, because the check is equals. An "E" reply or any parse
	   * failure also gives "".
	   */
	  private String getVersion(){
	    	
	   
	    	 webgetpost wp=new webgetpost(getApplicationContext());
		    	
		    	List <NameValuePair> params = new ArrayList <NameValuePair>(); 
		    	params.add(new BasicNameValuePair("m", "ver")); 
		    		
		    	String result=wp.doPost(ApplicationUtil.getWEB_SER_URLc(),params);
		    	
		    	String  sversion; 
		    	String  sreturn ="";
		    	 if (!result.equals("E"))
		    	 {
		    	 try{
					JSONObject jsonobj=new JSONObject(result);
						
					 sversion=jsonobj.getString("pver");
					 
					 String sNowversion=getVersionName();

						if (!sversion.equals(sNowversion))
							sreturn=sversion;
						else
							sreturn="";
		    	 }catch (Exception e){
		    		  
		    		 sreturn ="";
		    	 }
		    	 }
		    	 return sreturn;
	    }
	  
	  /**
	   * Requests alerts newer than slastid for scid, with t taken from getDatetimeforid. It builds
	   * a text of "label time " pairs, one per alert. The result is "" for "E", an empty body or a
	   * count of zero, and the SPTActivity_lbjgcc text when the JSON is bad.
	   */
	  private String getAlert(String scid, String slastid){
	    	
		   String sresult="";
			
	    	String Ferr=ApplicationUtil.getResourcesText(context,R.string.SPTActivity_lbjgcc);
	    	
	   
	    	 webgetpost wp=new webgetpost(getApplicationContext());
		    	
		    	List <NameValuePair> params = new ArrayList <NameValuePair>(); 
		    	params.add(new BasicNameValuePair("m", "getAlert")); 
		    	params.add(new BasicNameValuePair("cid", scid));
		    	params.add(new BasicNameValuePair("lastid", slastid));
		    	 
		    	 
		    	 params.add(new BasicNameValuePair("t", ApplicationUtil.getDatetimeforid())); 
		    	 
		    	   String sUrl = ApplicationUtil.getWEB_SER_URLc();
	
		    		
		    	String result=wp.doPost(sUrl,params);
		    	
			    	 if (!result.equals("E"))
							{
							if (!result.equals(""))
							{
							try{
								JSONObject jsonobj=new JSONObject(result);
									
								 int nCount=jsonobj.getInt("count");
								 if (nCount>0){
					            	 String data=jsonobj.getString("data");
					            	 JSONArray array = new JSONArray(data);
										// A positive count with an empty data array is turned into
										// a JSONException carrying Ferr, so it ends in the same
										// catch as a parse failure.
										if (array.length() < 1) {
											throw new JSONException(Ferr);
										}
			
										for (int i = 0; i < array.length(); i++) {
	
											JSONObject dataobj = array.getJSONObject(i);
											
						
										   int id=dataobj.getInt("id");
										   String cid=dataobj.getString("cid");
										   int atype=dataobj.getInt("atype");
										   
										   String cretattime=dataobj.getString("cretattime");
										   String lat=dataobj.getString("lat");
										   String lng=dataobj.getString("lng");
					
										   String olat=dataobj.getString("olat");
										   String olng=dataobj.getString("olng");
					
										   String blat=dataobj.getString("blat");
										   String blng=dataobj.getString("blng");
					
										   String spe=dataobj.getString("spe");
											
											String satype=new String();
											
											
											// Codes not listed leave satype empty, so only the
											// time is added to the text for that alert.
											switch (atype)
		                           		   {
		                           		        case 99:
		                           		        	satype=ApplicationUtil.getResourcesText(context,R.string.RuntimeService_cjbj);
		                           		        	break;
		                           		        case 1:
		                           		        	satype=ApplicationUtil.getResourcesText(context,R.string.RuntimeService_csbj);
		                           		        	break;
		                           		        case 4:
		                           		        	satype=ApplicationUtil.getResourcesText(context,R.string.RuntimeService_dwbj);
		                           		        	break;
		                           		        case 100:
		                           		        	satype=ApplicationUtil.getResourcesText(context,R.string.RuntimeService_sqbj);
		                           		        	break;
		                           		        case 2:
		                           		        	satype=ApplicationUtil.getResourcesText(context,R.string.RuntimeService_zdyqy);
		                           		        	break;
		                           		        case 3:
		                           		        	satype=ApplicationUtil.getResourcesText(context,R.string.RuntimeService_zdydd);
		                           		        	break;
		                           		        case 5:
		                           		        	satype=ApplicationUtil.getResourcesText(context,R.string.RuntimeService_zdyd);
		                           		        	break;
		                           		        case 6:
		                           		        	satype=ApplicationUtil.getResourcesText(context,R.string.RuntimeService_fftd);
		                           		        	break;
		                           		        case 7:
		                           		        	satype=ApplicationUtil.getResourcesText(context,R.string.RuntimeService_dcqy);
		                           		        	break;
		                           		   } 
											
											sresult+=satype+" "+cretattime+" ";
											
											// Each alert is stored before the next one is read, so
											// a parse failure part way through keeps the earlier
											// rows but never reaches the ALERTLASTID update below.
											insertDetail(id,cid,cretattime,spe,String.valueOf(atype),lat,lng,olat,olng,blat,blng);
										   
										}
							

										 // Saves the id of the first array element as the next
										 // lastid, for example data ids 57, 56, 55 save "57". This
										 // works only if the server lists the newest alert first.
										 ApplicationUtil.setSPValue("ALERTLASTID", String.valueOf(array.getJSONObject(0).getInt("id")),this.getApplication());
										
								 }
							}catch (JSONException e){
		    		  
								sresult=Ferr;
							}
							}
						
					}
		    	 return sresult;
	    }
     	
     	/**
     	 * Opens and closes _dbalert around each single row, once per alert in getAlert's loop.
     	 */
     	private void insertDetail(Integer id,String cid,String cretattime,String spe,String atype,String lat,String lng,String olat,String olng,String blat,String blng)
		{
   
     		_dbalert.open();  
			_dbalert.insertAlert(id,cid,cretattime,spe,atype,lat,lng,olat,olng,blat,blng);
		    _dbalert.close();

		}
	      
	    private void acquireWakeLock() 
	    {         
	    	 if (wl != null) {         
	    		 wl.release();         
	    		 wl =null;         
	    	 }         
	    	 PowerManager pm = (PowerManager)this.getSystemService(POWER_SERVICE);         
	    	        wl= pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SGT.SHANGHAIRUIJI");         
	    	 if (wl != null) {        
	    		 wl.acquire();        
	    		 wl.setReferenceCounted(false);        
	    	} 
	    	 
	    	
	    }
	    
	    private void releaseWakeLock()
	    {
	    	if(wl !=null ){  
                wl.release();
               wl =null;       
            }
	    }
	    
	    /**
	     * The id picks both the notification slot and the screen to open: 2 opens update, 3 opens
	     * AlertList and anything else opens msg. nShow 0 gives an auto-cancelling
	     * notification with sound and a count. Any other value gives an ongoing one.
	     */
	    private void showNotification(int id,String sTitle,String sText,String Flag,String info,int nShow,int icon,int nUnread) 
	    {
	    	 notiManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

	    		notification=new Notification(
	    				icon,   
	    				sTitle,
	    				System.currentTimeMillis());         
	    	
	    		 if (nShow==0){
	    		notification.flags =   Notification.FLAG_AUTO_CANCEL;
	    		 	
	    		 	// The sound is the raw resource glass, addressed through an android.resource
	    		 	// URI built from the package name.
	    		 	notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.glass);

	    		 	notification.number=nUnread ;
	    		 }else{
	    			 notification.flags =   Notification.FLAG_ONGOING_EVENT;
	    		 
	    		 }  
	    		Intent myintent;
	    		if (id==2)
	    		{
	    			myintent=new Intent(this,update.class);
	    		} 
	    		else if (id==3)
	    		{
	    			myintent=new Intent(this,AlertList.class);
	    		}
	    		else
	    		{
	    			myintent=new Intent(this,msg.class);	
	    		}
	    		Bundle bundle = new Bundle();
    	  		bundle.putString("FLAG", Flag);
    	  		bundle.putString("INFO", info);
    	  		
    	  		myintent.putExtras(bundle);
	    			
	    		// NEW_TASK is needed to start an activity from a service context; CLEAR_TOP brings
	    		// an existing instance forward instead of stacking another one.
	    		myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		
	    		         
	    		// The request code equals the notification id, so each slot keeps its own
	    		// PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one with
	    		// the newest FLAG and INFO.
	    		contentIntent=PendingIntent.getActivity(RuntimeService.this, id, myintent, PendingIntent.FLAG_UPDATE_CURRENT);
	    		
	    		notification.setLatestEventInfo(this, sTitle, sText, contentIntent);         
	    		// Posting with the same id replaces the earlier notification in that slot, so
	    		// repeated polls update one entry.
	    		notiManager.notify(id, notification);
	    	
	    }
	    
	    /**
	     * Cancels the three slots used by the three tasks: 1 for getMsg, 2 for getUpdate and 3 for
	     * getAlertMsg.
	     */
	    public void delnotification(){
	    	NotificationManager delnotiManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	    	delnotiManager.cancel(1);
	    	delnotiManager.cancel(2);
	    	delnotiManager.cancel(3);
	    }
	    class runThread extends Thread {
	    	  
	  
	    	       public void run() { 
	    	    	    try{
	    	        	if (brun)
	    	        	{
	    	            
	    	            	
	    	            	new getMsg().execute();
	    	            	
	    	        	}
	    	    	    }catch (Exception e){
	    	    	    }
	    	    	       }
	    	    
	    	  
	    	};
	    	
	    	/**
	    	 * Formats the current time with the same pattern getmsg uses for server times, so
	    	 * stored rows share one text format.
	    	 */
	    	private String getDatetime()
			{
				long dateTaken = System.currentTimeMillis();
					

				return DateFormat.format("yyyy/MM/dd kk:mm:ss",dateTaken).toString();
				
			}
			
	    	/**
	    	 * doInBackground reads SUSER fresh on each run instead of relying on the field set by
	    	 * onStartCommand. Any exception in getmsg leaves the result as a new, unfilled
	    	 * TMsgrtn.
	    	 */
	    	private class getMsg  extends AsyncTask<Object, Object, Object>   {  
			    
	        	 //后台处理部分   
	            @Override   
	            protected Object doInBackground(Object... arg0)   {   

	            	 TMsgrtn msgrtn=new TMsgrtn();
	        		  
	            	 try{
	            		   //获取用户
	            		 	 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplication());
	            		 	 sUserid = sp.getString("SUSER", "");
	            		 
		            	   	msgrtn=getmsg(sUserid);
	            	 }catch (Exception e){
	            		  
	            	 }
					return msgrtn;
	            }   
	             
	            //这里是对触发操作后的响应处理   
	            @Override   
	            protected void onPostExecute(Object result)   {
	            	
	            	try{
		            	TMsgrtn  msgrtn = (TMsgrtn)result;   
		            	
		            	// Only code "0" raises a notification. That includes a reply with an empty
		            	// array, which still shows the unread count.
		            	if (msgrtn.getFcode().equals("0"))
						{

		            		 _dbnote.open();
		   				  
		   				  //获取用户
		            		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
	            		 	 sUserid = prefs.getString("SUSER", "");
	            		 	 
		   				  // The count comes from the rows stored for the user, not from the size
		   				  // of this poll.
		   				  int   ncount=_dbnote.getUnreadCount(sUserid);
		   				  
		   				  _dbnote.close();
		   		    	
		   		    	  // Slot 1 with nShow 0 gives an auto-cancelling notification with sound,
		   		    	  // and its number is set to the unread count.
		   		    	  showNotification(1,ApplicationUtil.getResourcesText(context,R.string.RuntimeService_xxx),
		   		    			  ApplicationUtil.getResourcesText(context,R.string.RuntimeService_ny)
		   		    			  +String.valueOf(ncount)+ApplicationUtil.getResourcesText(context,R.string.RuntimeService_twdxx),"1","",0,R.drawable.icon,ncount);
		            		
						}
	            	}catch (Exception e){
	            		 
	            	} 

	            } 
	        } 
	    	
	    	//检查报警
	    	private class getAlertMsg  extends AsyncTask<Object, Object, Object>   {  
			    
	        	 //后台处理部分   
	            @Override   
	            protected Object doInBackground(Object... arg0)   {   

	            	

            	  String sresult="";
	            	
	            	   // Alerts are fetched only when LOGTYPE is "0" and LOGUSER is longer than 11
	            	   // characters. Otherwise the result stays "" and no notification appears.
	            	   String sCD= ApplicationUtil.getSPValue("LOGTYPE",getApplication());
           		    
           		    String scid= ApplicationUtil.getSPValue("LOGUSER",getApplication());
           		    
           		    String slastid= ApplicationUtil.getSPValue("ALERTLASTID",getApplication());
           		    
          	     if (sCD.equals("0")&&scid.length()>11)
           		 {
          	    	 	// A missing ALERTLASTID, as on the first run, is sent as lastid "0".
          	    	 	if (!"".equals(slastid))
          	    	 		sresult=getAlert(scid,slastid);
          	    	    else
          	    	 		sresult=getAlert(scid,"0");
           		 }
					return sresult;
	            }   
	             
	            //这里是对触发操作后的响应处理   
	            @Override   
	            protected void onPostExecute(Object result)   {
	            	
	            	try{
	            		
	            		String  sresult = (String)result;
		            	if (!sresult.equals(""))
						{

		            		// Slot 3 opens AlertList with FLAG and INFO both "2"; the text is the
		            		// whole label and time list built by getAlert.
		            		showNotification(3,ApplicationUtil.getResourcesText(context,R.string.RuntimeService_clbj),
		            				sresult,"2","2",0,R.drawable.alert,1);
		            		
						}
	            	}catch (Exception e){
	            		 
	            	} 

	            } 
	        } 
	    	
 
	    	private class getUpdate  extends AsyncTask<Object, Object, Object>   {  
			    
	        	 //后台处理部分   
	            @Override   
	            protected Object doInBackground(Object... arg0)   {   

	            	 // Returns the differing server version, or "" when there is none to report.
	            	 return getVersion();
					
	            }   
	             
	            //这里是对触发操作后的响应处理   
	            @Override   
	            protected void onPostExecute(Object result)   {  
	            	
	            	try{

		            	String  sresult = (String)result;
		            	if (!sresult.equals(""))
						{
		            		// The server version text is appended to the message, and slot 2 opens
		            		// the update screen.
		            		showNotification(2,ApplicationUtil.getResourcesText(context,R.string.RuntimeService_bbsj),
							ApplicationUtil.getResourcesText(context,R.string.RuntimeService_yddwxbbfb)+sresult,"2","2",0,R.drawable.icon,1);
		            		
						}
		            	
	            	}catch (Exception e){
	            	}      
	            } 
	        } 


}
