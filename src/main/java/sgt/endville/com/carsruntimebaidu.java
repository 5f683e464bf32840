/*
 * Tracks a group of vehicles on a Baidu map, taking the vehicle list from the starting intent and
 * refreshing positions on a countdown. A one-second timer posts to a main-thread handler. The
 * handler counts down nowtime and, when it reaches zero, starts the getLoc task. That task posts
 * every device id to the web service, saves each changed position with its looked-up address
 * through _dbgps, and then reloads the last saved row of each device into mparamArr. The list
 * index nindex picks the device whose stored track, distance mdis and popup are shown, while
 * markers are drawn for all devices. The same index also selects that device's entry in imeidatas,
 * equdatas, cpdatas, fxhdatas and fkinddatas.
 */
package sgt.endville.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sgt.endville.com.util.ApplicationUtil;
import sgt.endville.com.util.GeoPoint;

public class carsruntimebaidu extends Activity  implements
	View.OnClickListener {
	db _dbgps;
	ImageButton iv_speed;
	Button btn_back;
	Button btn_reload;
	Button btn_run;
	CheckBox cb_a;
	CheckBox cb_r;
	EditText edt_psw;
	EditText edt_username;
	RelativeLayout Rl_bomup;
	String sspeed="";
	String msimes="";
	private MapView mapView;
	private BaiduMap mBaiduMap;
	private InfoWindow mInfoWindow;
	Timer timer;
	/**
	 * Seconds left before the next automatic fetch, counted down once per tick by handler.
	 */
	int nowtime=10;
	/**
	 * Refresh interval in seconds; 0 means the countdown shows the no-refresh text and never
	 * starts a fetch on its own.
	 */
	int nspeed=10;
	TextView Tv_rq_equ;
	TextView Tv_rq_sd;
	/**
	 * Gates the countdown: ticks are ignored while false, and onPostExecute sets it from nspeed
	 * after each successful fetch.
	 */
	boolean isRefresh=true;
	/**
	 * True between onStop and the next onResume, so no fetch is triggered while the activity is
	 * not visible.
	 */
	boolean isStop=false;
	boolean isIni=false;
	View popView;//泡泡view
	boolean bfirst=true;
	PowerManager.WakeLock wl=null;
	
	/**
	 * Length in kilometres of the selected device's stored track, recomputed by addMyOverLay and
	 * shown in the popup.
	 */
	double mdis=0.0;

	TGetLoc mparams;
	/**
	 * Last stored location per device, index-aligned with imeidatas; it stays empty until the
	 * first successful fetch, so drawing markers before that does nothing.
	 */
	TGetLoc[] mparamArr = new TGetLoc[0];
	ListViewdown mequList;
	PopupWindow mequPop;
	ImageButton iv_equdown;
	/**
	 * Index of the selected device, shared by the drop-down list, the popup, the track and the
	 * detail screen.
	 */
	int nindex=0;
	/**
	 * Parallel arrays split from the intent extras; entry i of each one describes the same device.
	 */
	String[] equdatas = new String[0];
	String[] imeidatas = new String[0];
	String[] cpdatas = new String[0];
	String[] fxhdatas = new String[0];
	String[] fkinddatas = new String[0];
	TGetLoc[] loc = new TGetLoc[0]; 
	ImageView ItemImage;
	private List<GeoPoint> points;
	String fid;
	String fimei;
	String fcp;
	String fxh;
	String fkind;
	String fname;
	Context context;		
	/**
	 * Set once the map has loaded; addCircleOverLay converts each position through it.
	 */
	private Projection projection;//从经纬度到屏幕像素点的转换器
	/**
	 * Needs the extras IMEIS, NAMES, XHS, CPS and KINDS as comma-separated strings in the same
	 * device order, for example IMEIS "a,b" with NAMES "car1,car2". A missing extra gives a null
	 * string before split.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.carsruntimebaidu);	
		acquireWakeLock();	
		Bundle bundle=this.getIntent().getExtras();	
		String simeis=bundle.getString("IMEIS");
		String snames=bundle.getString("NAMES");
		String sxhs=bundle.getString("XHS");
		String scps=bundle.getString("CPS");	
		String skinds=bundle.getString("KINDS");
		msimes=simeis;
		imeidatas=simeis.split(",");
		equdatas=snames.split(",");
		cpdatas=scps.split(",");
		fxhdatas=sxhs.split(",");
		fkinddatas=skinds.split(",");
		context=this.getApplicationContext();			
		// The stored value is read as whole seconds, for example "60" gives a 60 s interval; a
		// missing or empty value falls back to 30. A non-numeric value throws here.
		String sparams_timer=ApplicationUtil.getSPValue("params_carstimer", this.getApplication());					
		if (sparams_timer!=null&&!sparams_timer.equals("")){
			nspeed=Integer.valueOf(sparams_timer);
		}else{
			nspeed=30;
		}		
		nowtime=nspeed;				
		Rl_bomup = (RelativeLayout)this.findViewById(R.id.Rl_bomup);
		Rl_bomup.setVisibility(View.GONE);
		btn_back = (Button)this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_back.setSelected(true);
		btn_reload = (Button)this.findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(this);
		btn_reload.setSelected(true);
		
		btn_run = (Button)this.findViewById(R.id.btn_run);
		btn_run.setOnClickListener(this);
		btn_run.setSelected(true);
		Tv_rq_sd= (TextView)this.findViewById(R.id.Tv_rq_sd);	
		Tv_rq_equ= (TextView)this.findViewById(R.id.Tv_rq_equ);
		Tv_rq_equ.setOnClickListener(this);
		
		String sspeed;
		if (nspeed==0){
			sspeed=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wkqsx);
		}else{
			sspeed=String.valueOf(nspeed) + ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_mhsx);
		}
		Tv_rq_sd.setText(sspeed);	
		iv_speed=(ImageButton)this.findViewById(R.id.iv_speed);
		iv_speed.setOnClickListener(this);
		iv_speed.setSelected(true);
		iv_equdown=(ImageButton)this.findViewById(R.id.iv_equdown);
		iv_equdown.setOnClickListener(this);
		iv_equdown.setSelected(true);	
		
		mapView = (MapView)findViewById(R.id.MV_rl);  
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // 设置地图放大的级别
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16f);
		mBaiduMap.animateMapStatus(u);
        //普通地图 ,卫星地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		popView = super.getLayoutInflater().inflate(R.layout.bub, null);
		popView.setLayoutParams(new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.WRAP_CONTENT,
		ViewGroup.LayoutParams.WRAP_CONTENT));
		popView.setVisibility(View.GONE);
		ItemImage =(ImageView)popView.findViewById(R.id.ItemImage);
		ItemImage.setOnClickListener(this);		
		
		// split always returns at least one element, even for an empty NAMES string, so index 0
		// exists.
		Tv_rq_equ.setText(equdatas[0]);
		_dbgps=new db(this);
		// The countdown stays off until the first fetch result arrives; that fetch starts only
		// once the map has loaded.
		isRefresh=false;
		timer = new Timer(true);
		// Timer(true) ticks on a daemon thread after a 1 s delay and then every 1 s. The task only
		// posts a message, so every view change happens in handler on the main thread.
		timer.schedule(task, 1000, 1000);	
		
		initDownListView();
		// Rows are added in equdatas order, so a row's position in the list equals the device
		// index used in the other arrays.
		pro_fillequ();	
		
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				//获取底图的投影
		        projection = mBaiduMap.getProjection();
				// The projection is captured before the first fetch because marker drawing in
				// onPostExecute reads it.
				new getLoc().execute();
			}
		});

	}
	/**
	 * Rebuilds the drop-down rows from equdatas, one per device name.
	 */
	private void pro_fillequ(){		
		mequList.reBulid();		
	    for(int i=0;i<equdatas.length;i++) {
	    	mequList.addItem(equdatas[i]);
	    } 
	}	
	/**
	 * Only kind 1 builds a popup. Tv_rq_equ's width is read when the list is first opened, after
	 * layout has given it a size, so the list matches the label's width.
	 */
	public void initPop(int nKind)
	{
		if (nKind==1){
			int width=Tv_rq_equ.getWidth();
			mequPop=new PopupWindow(mequList,width,ViewGroup.LayoutParams.WRAP_CONTENT,true); 
			mequPop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		}
	}
	private void initDownListView() {
		mequList=new ListViewdown(this);
		mequList.setCacheColorHint(Color.TRANSPARENT); // 防止拖动时黑屏
		mequList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Each row map keeps its label under "item1"; a missing label leaves the text
				// empty.
				HashMap<String, Object> map = (HashMap<String, Object>) mequList.listItems.get(position);
				String item1 = "";
				if (map.get("item1") != null) {
					item1 = map.get("item1").toString();
				}
				// nindex is set before redrawing because addMyOverLay and the popup both read the
				// device at this index.
				nindex=position;
				Tv_rq_equ.setText(item1);
				mequPop.dismiss();
				// Clearing removes every overlay and the info window. The selected device's track
				// and all markers are then redrawn from stored rows, with no network call.
				mBaiduMap.clear();
				addMyOverLay(points);
				addCircleOverLay(points);
				String simei=imeidatas[nindex];
				String sname=equdatas[nindex];
				// Code "0" means _dbgps returned a row for this device; otherwise the popup is
				// hidden.
				mparams=getlastloc(simei);
				
				if (mparams.getFcode().equals("0")){
					
					if (isEmpty(mparams.getFlat())||isEmpty(mparams.getFlng()) ){
						Toast.makeText(context,ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_myzbxx), Toast.LENGTH_LONG).show();
					}		
					
					double dlat=Double.valueOf(mparams.getFlat());
					double dlng=Double.valueOf(mparams.getFlng());
					// Coordinates are kept as integer millionths of a degree, truncated toward
					// zero: 31.2345678 becomes 31234567, which converts back to 31.234567.
					GeoPoint  point=new GeoPoint((int)(dlat*1e6), (int)(dlng*1e6));
					
					if (popView!=null){
						
						
						popView.setVisibility(View.GONE);
						TextView title =(TextView)popView.findViewById(R.id.map_bubbleTitle);	
						title.setText(sname + ":\n\r");
						TextView desc = (TextView)popView.findViewById(R.id.map_bubbleStatus);	
						desc.setVisibility(View.VISIBLE);
						String sContent=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_zt) + mparams.getFStaus();
						
						desc.setText(sContent);												
						TextView add = (TextView)popView.findViewById(R.id.map_bubbleAdd);	

						
						sContent=mparams.getFadd();
						add.setText(sContent);
						TextView  lc= (TextView)popView.findViewById(R.id.map_bubblelc);
						
						// mdis is current here because addMyOverLay has just run for the newly
						// selected device.
						lc.setText(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_lc) + String.format("%.1fkm", mdis));							
						TextView speed = (TextView)popView.findViewById(R.id.map_bubblespeed);						
						speed.setText(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_sd) + mparams.getFSpeed());
						TextView  fdate= (TextView)popView.findViewById(R.id.map_bubbledate);
						fdate.setText(mparams.getFdate());
						
						LatLng  popll=new LatLng(point.getLatitudeE6()/1.0E6,   
								point.getLongitudeE6()/1.0E6);  

						// popView is rendered into a bitmap at this point, so all its text must be
						// set first. Tapping the window hides it.
						mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popView), popll, -47, new InfoWindow.OnInfoWindowClickListener() {
							public void onInfoWindowClick() {
								mBaiduMap.hideInfoWindow();
							}
						});
						
						mBaiduMap.showInfoWindow(mInfoWindow);                
						
						popView.setVisibility(View.VISIBLE);			
					
					
						
					}					
					
					LatLng cenpt=new LatLng(point.getLatitudeE6()/1.0E6,   
							point.getLongitudeE6()/1.0E6);  
					
					MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(cenpt); 
					mBaiduMap.setMapStatus(msu);
				}else{
					popView.setVisibility(View.GONE);
				}				
			}
		});
		
	}
	private boolean isEmpty(String str){
		if (str==null || str.equals("")) return true;
		else 	return false;
	}
	  @Override 
	    public boolean onKeyDown(int keyCode, KeyEvent event) { 		  
	        // Back on the first press, not a held repeat, returns result code 98 before finishing;
	        // the key still goes on to the default handling.
	        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) { 
				Intent intent = new Intent();
				this.setResult(98, intent);
				this.finish();
	        } 
	        return super.onKeyDown(keyCode, event); 
	    } 
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			Intent intent = new Intent();
			this.setResult(98, intent);
			this.finish();
		} else if (view.getId() == R.id.iv_speed) {
			showseldialog();
		} else if (view.getId() == R.id.btn_reload) {
			// Fetches at once without resetting nowtime, so the countdown keeps its place.
			new getLoc().execute();
		} else if (view.getId() == R.id.btn_run) {
			// Stops the countdown. A later successful fetch, such as a reload, turns it on again
			// while nspeed is not 0.
			isRefresh=false;
			Tv_rq_sd.setText(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wkqsx));
		} else if (view.getId() == R.id.ItemImage) {			
			// Each array is bounds-checked on its own because the lists come from separate extras
			// and may differ in length; an out-of-range index gives "".
			if (imeidatas.length>nindex)
				fimei=imeidatas[nindex];
			else  fimei="";
			if (equdatas.length>nindex)
				fname=equdatas[nindex];
			else fname="";
			if (cpdatas.length>nindex)
				fcp=cpdatas[nindex];
			else fcp="";
			if (fxhdatas.length>nindex)
				fxh=fxhdatas[nindex];
			else fxh="";
			if (fkinddatas.length>nindex)
				fkind=fkinddatas[nindex];
			else fkind="";	
			Intent intent = new Intent();
			intent.putExtra("SID", fid);
			intent.putExtra("SNAME", fname);
			intent.putExtra("SCP", fcp);
			intent.putExtra("SIMEI", fimei);
			intent.putExtra("SXH", fxh);
			// The address comes from mparams, the last location loaded for the selected device.
			intent.putExtra("SADD", mparams.getFadd());
			intent.setClass(this, info.class);
			startActivity(intent);
			
		} else if (view.getId() == R.id.iv_equdown) {			
			// The popup is built lazily, on the first open, so the label already has a width.
			if(mequPop==null)
				initPop(1);
			if(!mequPop.isShowing()){
				mequPop.showAsDropDown(Tv_rq_equ,0, -5);
			}else{
				mequPop.dismiss();
			}	
		} else if (view.getId() == R.id.Tv_rq_equ) {			
			if(mequPop==null)
				initPop(1);
			if(!mequPop.isShowing()){
				mequPop.showAsDropDown(Tv_rq_equ, 0, -5);
			}else{
				mequPop.dismiss();
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {						
 		// Item 0 fetches positions now; item 1 switches between the normal and satellite map.
 		menu.add(0,0,0, ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_dqwz))
		.setIcon(R.drawable.location);
		menu.add(0,1,5, ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wxms))
		.setIcon(R.drawable.wx);
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
 		int item_id = item.getItemId();
 	
 		switch (item_id) {
		case 0:
			new getLoc().execute();
			break;
 		case 1:
 			// The item's current title is the toggle state: the satellite title switches to
 			// satellite mode, and the title then shows the label for going back.
 			if(item.getTitle().equals(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wxms))){
 				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
 				item.setTitle(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_dtms));
 			}
 			else{ 				
 				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
 				item.setTitle(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wxms));
 			}
 			
 		    break;
 		}
 		return true;
 	}
	/**
	 * Opens a single-choice list of intervals. The display labels and numeric values come from two
	 * arrays that must line up by index.
	 */
	public void showseldialog(){
	    String[] timervalue=getResources().getStringArray(R.array.paramsvalues_list_preference);
		int npos=0;
		// Preselects the entry whose value equals the current interval, or the first entry when
		// none matches.
		for (int i=0;i<timervalue.length;i++){
			if (String.valueOf(nspeed).equals(timervalue[i])){
				npos=i;
				break;
			}
		}	
	    new AlertDialog.Builder(this).setTitle(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_bcsjhqkxx)).setSingleChoiceItems(R.array.params_list_preference, npos,  new DialogInterface.OnClickListener() {
	    	 public void onClick(DialogInterface dialog, int which) {
	    		 String[] timervalue=getResources().getStringArray(R.array.paramsvalues_list_preference);
	    		 nspeed=Integer.valueOf(timervalue[which]);
	    		 // Resetting nowtime puts the next automatic fetch a full interval away. The
	    		 // choice is kept only in these fields; nothing here writes it back to the stored
	    		 // preference.
	    		 nowtime=nspeed;
	    		 sspeed=String.valueOf(nspeed) + ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_hsx);  
	    		 // Position 6 is always treated as no refresh, whatever its value is, and stops
	    		 // the countdown.
	    		 if (which==6){
	    			 sspeed=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wkqsx);
	    			 isRefresh=false;
	    		 }else{
	    			 isRefresh=true;
	    		 }
	    		 Tv_rq_sd.setText(sspeed);
	             dialog.cancel();  
	         }  
	     }).show();
		
	}
	/**
	 * Reads the last stored row for one device id. The result has code "1" with empty fields when
	 * there is no row, or code "0" with lat, lng, time, speed, address, name and status (column
	 * bak1) when there is.
	 */
	private TGetLoc getlastloc(String sid){
		
	
		TGetLoc Equipparams = new TGetLoc();
		Equipparams.setFcode("1");	
		_dbgps.open();
		Cursor cur = _dbgps.fetchgpsLast(sid);
		if (cur != null) {						
			int numColumn1 = cur.getColumnIndex("lat");
			int numColumn2 = cur.getColumnIndex("lng");									
			int numColumn3 = cur.getColumnIndex("fdate");
			int numColumn4 = cur.getColumnIndex("speed");	
			int numColumn5 = cur.getColumnIndex("fadd");
			int numColumn6 = cur.getColumnIndex("fname");
			int numColumn7 = cur.getColumnIndex("bak1");
			String slat,slng,sfdate,sspeed,sadd,sfname,sstatus;
			if(cur.moveToFirst()){
				Equipparams.setFcode("0");
				slat=cur.getString(numColumn1);
				slng=cur.getString(numColumn2);
				sfdate=cur.getString(numColumn3);
				sspeed=cur.getString(numColumn4);
				sadd=cur.getString(numColumn5);
				sfname=cur.getString(numColumn6);
				sstatus=cur.getString(numColumn7);
				Equipparams.setFlat(slat);
				Equipparams.setFlng(slng);
				Equipparams.setFdate(sfdate);
				Equipparams.setFspeed(sspeed);			
				Equipparams.setFadd(sadd);
				Equipparams.setFname(sfname);	
				Equipparams.setFStaus(sstatus);	
			}					
			cur.close();
		}					
		return 	 Equipparams;	
	}
	/**
	 * Runs on the background thread. It posts all comma-separated device ids with method "zt" and
	 * the UI language, then saves each returned position that differs from the stored one. Result
	 * codes: "1" with a generic error when the reply is "E", "-1" for an empty reply or a line
	 * that fails to parse, and "0" otherwise.
	 */
	private TParams getlocs(String sids){
		TParams Equipparams = new TParams();
		webgetpost wp=new webgetpost(this.getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m","zt"));
	    params.add(new BasicNameValuePair("cid",sids));
	    params.add(new BasicNameValuePair("lang",Locale.getDefault().getLanguage()));
	    String result=wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
	    String Fcode="1";
	    String Ferr=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_hqzbsbqcs);
		Equipparams.setFerr(Ferr);
		if (!result.equals("E")){
			if (result.equals("")){
				Equipparams.setFcode("-1");
				Ferr=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_myzbxx);
				Equipparams.setFerr(Ferr);
				return Equipparams;
			}
			// One vehicle per CRLF-separated line.
			String [] sdatas=result.split("\r\n");
			for(int i=0;i<sdatas.length;i++){
				String stmp=sdatas[i];
				try{
				// Drops a fixed 14-character prefix, then strips quotes, brackets and semicolons
				// so the rest splits cleanly on commas.
				String s1=stmp.substring(14, stmp.length());
				s1=s1.replace("'", "");
				s1=s1.replace("[", "");
				s1=s1.replace("]", "");
				s1=s1.replace(";", "");
				s1=s1.trim();
				// Fields used: 2 and 3 are the stored coordinates, 4 and 5 are only sent to the
				// address lookup, 6 is the time, 7 the speed, 10 the name, 11 the status and 18
				// the device id. A line shorter than 14 characters or with fewer than 19 fields
				// throws inside the try. That ends the whole parse with code "-1" and leaves later
				// lines unread, while rows stored from earlier lines stay.
				String [] arr = s1.split(",");
					Fcode="0";
   	    			String cretattime=arr[6];
   	    			String blat=arr[2];
   	    			String blng=arr[3];
   	    			String olat=arr[4];
   	    			String olng=arr[5];
   	    			String speed=arr[7];
   	    			String status=arr[11];	   	    		
   	    			String fname =arr[10];
   	    			String sfid=arr[18];
   	    			double dspeed=0.0;
					// A literal "null" speed counts as 0.0.
					if (!speed.equals("null"))
						dspeed=Double.parseDouble(speed);
					
					double dnewlat=Double.valueOf(blat);
		   		    double dnewlng=Double.valueOf(blng);		   		 
		   		    GeoPoint  point=new GeoPoint((int)(dnewlat*1e6), (int)(dnewlng*1e6));
		   	
					// Reads the device's last stored position to decide whether this reply carries
					// a new one.
					TGetLoc oldparams=getlastloc(sfid);
					if(oldparams.getFcode().equals("0")){
						String slat,slng;
						slat=oldparams.getFlat();
						slng=oldparams.getFlng();
						double dlat=Double.valueOf(slat);
						double dlng=Double.valueOf(slng);
						GeoPoint  oldpoint=new GeoPoint((int)(dlat*1e6), (int)(dlng*1e6));	
						// An unchanged position is not saved again and does not trigger an address
						// lookup.
						if (!point.equals(oldpoint)){
							String sAdd=getadd(sfid,olat,olng);
							_dbgps.updategpsLast(sfid);
							// The speed is stored as text with one decimal, for example 42.36
							// becomes "42.4km/h". updategpsLast runs on the device id before the
							// new row is created.
							_dbgps.creategps(sfid,fname,blat,blng,String.format("%.1fkm/h", dspeed),cretattime,sAdd,status);
						}
						
					}else{						
						String sAdd=getadd(sfid,olat,olng);
						_dbgps.updategpsLast(sfid);
						_dbgps.creategps(sfid,fname,blat,blng,String.format("%.1fkm/h", dspeed),cretattime,sAdd,status);
					}
				}catch(Exception e){
					Equipparams.setFcode("-1");
					Ferr=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_jgccqcs);
					Equipparams.setFerr(Ferr);
					return Equipparams;
				}	
			}
		}
		// Every reply has at least one line, so code "0" here means every line was parsed.
		Equipparams.setFcode(Fcode);
		Equipparams.setFerr(Ferr);
		return Equipparams;
	}
	/**
	 * Fetches one device's position with method "m" and map type BAIDU from the other service URL.
	 * It parses that single reply into a location with code "0", or returns "1" or "-1" under the
	 * same rules as getlocs.
	 */
	private TGetLoc getloc(String sid){
		TGetLoc Equipparams = new TGetLoc();
		webgetpost wp=new webgetpost(this.getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("m","m"));
	    params.add(new BasicNameValuePair("mapType","BAIDU"));
	    params.add(new BasicNameValuePair("id",sid));
	    String result=wp.doPost(ApplicationUtil.getWEB_SER_URL(), params);
	    String Fcode="1";
	    String Ferr=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_hqzbsbqcs);
		Equipparams.setFerr(Ferr);
		if (!result.equals("E")){
			if (result.equals("")){
				Equipparams.setFcode("-1");
				Ferr=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_myzbxx);
				Equipparams.setFerr(Ferr);
				return Equipparams;
			}
			// Drops the 14-character prefix and the final character before stripping the quotes,
			// brackets and semicolons.
			String s1=result.substring(14, result.length()-1);
			s1=s1.replace("'", "");
			s1=s1.replace("[", "");
			s1=s1.replace("]", "");
			s1=s1.replace(";", "");
			s1=s1.trim();
			String [] arr = s1.split(",");
			
			try{
				Fcode="0";
   	    			// In this reply the fields are 2 and 3 for coordinates, 4 for time, 5 for
   	    			// speed and 9 for status.
   	    			String cretattime=arr[4];
   	    			String blat=arr[2];
   	    			String blng=arr[3];
   	    			String speed=arr[5];
   	    			String status=arr[9];
					
					Equipparams.setFadd("");
					Equipparams.setFdate(cretattime);
					Equipparams.setFlat(blat);
					Equipparams.setFlng(blng);
					Equipparams.setFStaus(status);
					double dspeed=0.0;
					if (!speed.equals("null"))
						dspeed=Double.parseDouble(speed);
					
					Equipparams.setFspeed(String.format("%.1fkm/h", dspeed));
			}catch(Exception e){
				Equipparams.setFcode("-1");
				Ferr=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_jgccqcs);
				Equipparams.setFerr(Ferr);
				return Equipparams;
			}	
		}
		Equipparams.setFcode(Fcode);
		Equipparams.setFerr(Ferr);
		return Equipparams;
	}
	/**
	 * Asks the service for the address at the given coordinates in the UI language. The raw reply
	 * body is returned as is, and getlocs stores it as the address without checking it.
	 */
	private 	String getadd(String sid,String slat,String slng){
		webgetpost wp=new webgetpost(this.getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m","addr"));	 	    
	    params.add(new BasicNameValuePair("la",slat));
	    params.add(new BasicNameValuePair("lg",slng));	    
	    params.add(new BasicNameValuePair("lang",Locale.getDefault().getLanguage()));
	    return wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
	}
	/**
	 * Fires once per second on the timer thread and only hands a message to handler.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so messages from the timer are
	 * handled there.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (isStop||!isRefresh) return;
				// With nspeed 30 the label shows 29 down to 1, and the 30th tick resets nowtime to
				// 30 and starts a fetch.
				nowtime--;
				if (nowtime<=0){
					nowtime=nspeed;
					// Cleared before the fetch so ticks are ignored until it completes. Only a
					// successful result in onPostExecute sets it back to true, or to false while
					// the interval is 0 (no refresh), so after a failed fetch the countdown stays
					// halted until a later fetch succeeds or an interval is picked in the dialog.
					isRefresh=false;
					
					String sspeed=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_zzsx);
					Tv_rq_sd.setText(sspeed);
					new getLoc().execute();
				}else{
					String s=String.valueOf(nowtime) + ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_mhsx);  
					Tv_rq_sd.setText(s);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	protected boolean isRouteDisplayed() {
		return false;
	}
	/**
	 * The first resume only records that setup is done. Later ones clear isStop so the countdown
	 * resumes after the activity comes back from being stopped.
	 */
	protected void onResume() {
		if (!isIni){
			isIni=true;
		}else{
			isStop=false;
			
		}	
		super.onResume();
		mapView.onResume();
		// Takes the wake lock again, since onPause released it.
		acquireWakeLock();
	}

	protected void onPause() {

		super.onPause();
		mapView.onPause();
		// Releasing here keeps the screen from being held on while the activity is in the
		// background.
		releaseWakeLock();
	}
	protected void onStop() {
		isStop=true;
		super.onStop();
	}
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Cancelling the timer stops further ticks, so no messages reach the handler after the
		// activity is gone.
		timer.cancel();
		_dbgps.close();
	}

	/**
	 * Raw AsyncTask: doInBackground runs getlocs off the main thread, and the pre and post steps
	 * run on the main thread.
	 */
	private class getLoc extends AsyncTask {

		protected void onProgressUpdate(Object... progress) {
		}
		/**
		 * All errors inside are caught and only printed, so a failure leaves the map as it was and
		 * the countdown off.
		 */
		protected void onPostExecute(Object result) {
			try {
				Rl_bomup.setVisibility(View.GONE);
				TParams tpm = (TParams)result;				
				if (tpm.getFcode().equals("0")){							
					// Reloads every device's last stored row so the markers and popup show what
					// getlocs just saved.
					getMparamArr();
					mparams=mparamArr[nindex];
					if (mparams.getFcode().equals("0")){	
						
						double dlat=Double.valueOf(mparams.getFlat());
			    		double dlng=Double.valueOf(mparams.getFlng());
						
						GeoPoint  point=new GeoPoint((int)(dlat*1e6), (int)(dlng*1e6));
						mBaiduMap.clear();
						if (popView!=null){
							popView.setVisibility(View.GONE);
							TextView title =(TextView)popView.findViewById(R.id.map_bubbleTitle);
							
							title.setText(equdatas[nindex] + ":\n\r");
							TextView desc = (TextView)popView.findViewById(R.id.map_bubbleStatus);
							desc.setVisibility(View.VISIBLE);
							String sContent=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_zt) + mparams.getFStaus();
							
							desc.setText(sContent);												
							TextView add = (TextView)popView.findViewById(R.id.map_bubbleAdd);	
							sContent=mparams.getFadd();
							add.setText(sContent);
							TextView  lc= (TextView)popView.findViewById(R.id.map_bubblelc);
							// addMyOverLay runs only further down, so the distance shown here is
							// the value left by the previous drawing.
							lc.setText(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_lc) + String.format("%.1fkm", mdis));													
							TextView speed = (TextView)popView.findViewById(R.id.map_bubblespeed);							
							speed.setText(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_sd) + mparams.getFSpeed());
							TextView  fdate= (TextView)popView.findViewById(R.id.map_bubbledate);
							fdate.setText(mparams.getFdate());
							LatLng  ll=new LatLng(point.getLatitudeE6()/1.0E6,   
									point.getLongitudeE6()/1.0E6);  
							// This overload places the view itself with no click listener, unlike
							// the device-selection path.
							mInfoWindow = new InfoWindow(popView, ll, -47);
							mBaiduMap.showInfoWindow(mInfoWindow);                
							popView.setVisibility(View.VISIBLE);
							
						}		
						// The map is centred on the selected device after every successful fetch.
						if (bfirst){
							bfirst=false;					
							LatLng cenpt=new LatLng(point.getLatitudeE6()/1.0E6,   
									point.getLongitudeE6()/1.0E6);  
							
							MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(cenpt); 
							mBaiduMap.setMapStatus(msu);
						}else{
							LatLng cenpt=new LatLng(point.getLatitudeE6()/1.0E6,   
									point.getLongitudeE6()/1.0E6);  
							
							MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(cenpt);
							mBaiduMap.setMapStatus(msu);
						}
							addMyOverLay(points);
							addCircleOverLay(points);
					}else{
						popView.setVisibility(View.GONE);
					}		
					// An interval of 0 keeps automatic refresh off after a manual or menu fetch.
					isRefresh=nspeed!=0;
				}else{		
					// The error text comes from getlocs, and isRefresh is left as it was.
					Toast.makeText(context, tpm.getFerr(), Toast.LENGTH_LONG).show();
				}
			}catch(Exception e) {  
				e.printStackTrace();  
			}  
		}
		protected void onPreExecute() {		
			// Shows the busy panel until onPostExecute hides it again.
			Rl_bomup.setVisibility(View.VISIBLE);
		}
		
		protected Object doInBackground(Object... arg0) {
			return getlocs(msimes);
		}
	}
	/**
	 * Draws the selected device's stored track and recomputes mdis in one pass over
	 * _dbgps.fetchgps rows. The list argument is not read; the rows come from the store.
	 */
	private void addMyOverLay(final List<GeoPoint> points){					
		String sStatus,slat,slng;
		double dlat,dlng;
		List<LatLng> llpoints=new ArrayList<LatLng>();
		_dbgps.open();
		String simei=imeidatas[nindex];
		Cursor cur = _dbgps.fetchgps(simei);
		if (cur != null) {						
			int numColumn1 = cur.getColumnIndex("lat");
			int numColumn2 = cur.getColumnIndex("lng");
			int numColumn3 = cur.getColumnIndex("bak1");
			GeoPoint  point;
			boolean bgpsfirst=false;
			int i=0;
			double doldlng=-1.0;
			double doldlat=-1.0;
			mdis=0.0;
			if(cur.moveToFirst()){
				do {
					slat=cur.getString(numColumn1);
					slng=cur.getString(numColumn2);
					dlat=Double.valueOf(slat);
					dlng=Double.valueOf(slng);
					sStatus= cur.getString(numColumn3);
					// Rows whose status contains the carsruntimebaidu_jzsj text are left out of
					// both the line and the distance.
					if (sStatus.indexOf(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_jzsj))<0){
						point=new GeoPoint((int)(dlat*1e6), (int)(dlng*1e6));
						// -1.0 marks that no previous point exists yet
						if (doldlng>-2.0 && doldlng<0){
							doldlng=dlng;
							doldlat=dlat;
						}
						// The distance from ApplicationUtil.getDis is divided by 1000 and shown
						// with a km suffix. The first kept row adds a zero-length segment because
						// the previous point was just set to itself.
						mdis+=ApplicationUtil.getDis(doldlng, doldlat, dlng, dlat)/1000.0;							
						doldlng=dlng;
						doldlat=dlat;							
						if (!bgpsfirst){
							bgpsfirst=true;
							llpoints.add(new LatLng(point.getLatitudeE6()/1.0E6,   
									point.getLongitudeE6()/1.0E6));  
						}else{
							llpoints.add(new LatLng(point.getLatitudeE6()/1.0E6,   
									point.getLongitudeE6()/1.0E6)); 
						}						
						i++;
					}
				} while (cur.moveToNext());
			}
			cur.close();
		}
		// The line is added only with two or more points, because one point cannot form a line.
		if (llpoints.size()>1){
			//添加折线
			OverlayOptions mOverlayOptions = new  PolylineOptions().width(5).color(Color.rgb(69, 139, 0)).points(llpoints);
			mBaiduMap.addOverlay(mOverlayOptions);
		}	
	}	
	/**
	 * Adds a marker and two circles for every device that has a stored position. The marker icon
	 * is chosen by the device's KINDS entry.
	 */
	private void addCircleOverLay(final List<GeoPoint> points){
		for (int i=0;i<mparamArr.length;i++){
			TGetLoc tgl=mparamArr[i];
			// Devices whose lookup found no row have null coordinates and are skipped.
			if (tgl==null) continue;
			if (tgl.getFlat()==null) continue;
			if (tgl.getFlng()==null) continue;
			String s=imeidatas[i];
			double dlat=Double.valueOf(tgl.getFlat());
			double dlng=Double.valueOf(tgl.getFlng());							
			String sStatus=tgl.getFStaus();
			GeoPoint  point=new GeoPoint((int)(dlat*1e6), (int)(dlng*1e6));		

			Point scrPoint=projection.toScreenLocation(new LatLng(point.getLatitudeE6()/1.0E6,   
					point.getLongitudeE6()/1.0E6));
			int nr = 30;
			// The radius is given in metres on the ground; the map scales it for the latitude.
			// KINDS entry i must be an integer index into ListViewcarlist.drawableIds.
			int drawableId=ListViewcarlist.drawableIds[Integer.parseInt(fkinddatas[i])];

			// A status containing the carsruntimebaidu_jzsj text widens the circle from 30 m to
			// 300 m.
			if (sStatus.indexOf(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_jzsj))>=0){
				nr = 300;	
			}			
			
			//构建Marker图标 ,指定Marker
			OverlayOptions option = new MarkerOptions()
			    .position(new LatLng(point.getLatitudeE6()/1.0E6,   
						point.getLongitudeE6()/1.0E6))
					    .icon(BitmapDescriptorFactory
					    .fromResource(drawableId))
					    .perspective(false)
					    .zIndex(7);
			// The marker's zIndex of 7 places it above the circles added after it.
			mBaiduMap.addOverlay(option);
			
			//添加圆形颜色
			OverlayOptions mOverlayOptions = new CircleOptions()
				.fillColor(0x3A5FCD19)
				.center(new LatLng(point.getLatitudeE6()/1.0E6,   
						point.getLongitudeE6()/1.0E6))
				.stroke(new Stroke(1, 0xAA000000))
				.radius(nr);		
			// Two circles with the same centre and radius but different fill and stroke colours
			// are stacked at each position.
			mBaiduMap.addOverlay(mOverlayOptions);
			
			//添加圆形边框
			OverlayOptions mOverlayOptions2 = new CircleOptions()
			.fillColor(0x3A5FCD64)
			.center(new LatLng(point.getLatitudeE6()/1.0E6,   
					point.getLongitudeE6()/1.0E6))
			.stroke(new Stroke(1, 0xAA888888))
			.radius(nr);
			mBaiduMap.addOverlay(mOverlayOptions2);
		}	
	}
	/**
	 * Reallocates only when the device count changed, then refills every slot from the store.
	 * getlastloc never returns null, so each slot holds a location, with code "1" and null
	 * coordinates when nothing is stored.
	 */
	private void getMparamArr(){
		if (mparamArr==null || mparamArr.length!=imeidatas.length){
			mparamArr=null;
			mparamArr=new TGetLoc[imeidatas.length];
		}
		for (int i=0;i<imeidatas.length;i++){
			String simei=imeidatas[i];
			TGetLoc tgl=getlastloc(simei);
			mparamArr[i]=tgl;
		}
	}
	/**
	 * Places each device's icon at its screen position, worked out through projection, with the
	 * same status test as addCircleOverLay.
	 */
	class CircleOverlay extends Overlay {
		private List<GeoPoint> mypoints;
		public CircleOverlay(List<GeoPoint> list) {
			mypoints = list;
		}	
		public void draw() {		
			Paint paint = new Paint();	
			paint.setStyle(Paint.Style.FILL);
			paint.setARGB(25, 0x3A, 0x5F, 0xCD);
			paint.setDither(true);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(5);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);  
			Paint paint0 = new Paint();	
			paint0.setStyle(Paint.Style.STROKE);
			paint0.setARGB(2*50, 0x3A, 0x5F, 0xCD);
			paint0.setDither(true);
			paint0.setStrokeJoin(Paint.Join.ROUND);
			paint0.setStrokeCap(Paint.Cap.ROUND);
			paint0.setStrokeWidth(1);
			paint0.setFlags(Paint.ANTI_ALIAS_FLAG);  

			
			for (int i=0;i<mparamArr.length;i++){
				TGetLoc tgl=mparamArr[i];
				if (tgl==null) continue;
				if (tgl.getFlat()==null) continue;
				if (tgl.getFlng()==null) continue;
				String s=imeidatas[i];
				double dlat=Double.valueOf(tgl.getFlat());
				double dlng=Double.valueOf(tgl.getFlng());							
				String sStatus=tgl.getFStaus();
				GeoPoint  point=new GeoPoint((int)(dlat*1e6), (int)(dlng*1e6));		

				Point scrPoint=projection.toScreenLocation(new LatLng(point.getLatitudeE6()/1.0E6,   
						point.getLongitudeE6()/1.0E6));
				double mercator = Math.cos(Math.toRadians(point.getLatitudeE6()/1.0E6));  
				int drawableId=ListViewcarlist.drawableIds[Integer.parseInt(fkinddatas[i])];

				Drawable iv = getResources().getDrawable(drawableId);					
				// Icons of devices whose status contains the carsruntimebaidu_jzsj text are drawn
				// 4 px lower.
				if (sStatus.indexOf(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_jzsj))>=0){						
							iv.setBounds(scrPoint.x, scrPoint.y+4, scrPoint.x
									+ iv.getIntrinsicWidth(), scrPoint.y
									+ iv.getIntrinsicHeight()+4);
				}else{
					iv = getResources().getDrawable(drawableId);
					iv.setBounds(scrPoint.x, scrPoint.y, scrPoint.x
								+ iv.getIntrinsicWidth(), scrPoint.y
								+ iv.getIntrinsicHeight());
				}
				boundCenterBottom(iv);
			}	
		}
		/**
		 * Tapping toggles the popup's visibility.
		 */
		public void onTap(GeoPoint p, MapView mapView) {
			if (popView.getVisibility()==View.VISIBLE)
				popView.setVisibility(View.GONE);
			else
				popView.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Builds a screen-space Path along the selected device's stored track and recomputes mdis,
	 * using the same filtering and distance steps as addMyOverLay.
	 */
	class MyOverlay extends OverlayOptions {
		private List<GeoPoint> mypoints;
		
		public MyOverlay(List<GeoPoint> list) {
			mypoints = list;
		}
		
		public void draw() {		
			Paint paint = new Paint();	
			paint.setColor(Color.rgb(69, 139, 0));
			paint.setDither(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(5);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);  
			
			Paint mPaint=new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.BLACK);
			
			Path path = new Path();
			String sStatus,slat,slng;
			double dlat,dlng;		
			
			_dbgps.open();
			String simei=imeidatas[nindex];
			Cursor cur = _dbgps.fetchgps(simei);
			if (cur != null) {						
				int numColumn1 = cur.getColumnIndex("lat");
				int numColumn2 = cur.getColumnIndex("lng");
				int numColumn3 = cur.getColumnIndex("bak1");
				GeoPoint  point;
				boolean bgpsfirst=false;
				int i=0;
				double doldlng=-1.0;
				double doldlat=-1.0;
				mdis=0;
				if(cur.moveToFirst()){
					do {
						slat=cur.getString(numColumn1);
						slng=cur.getString(numColumn2);
						dlat=Double.valueOf(slat);
						dlng=Double.valueOf(slng);
						sStatus= cur.getString(numColumn3);
						if (sStatus.indexOf(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_jzsj))<0){
							point=new GeoPoint((int)(dlat*1e6), (int)(dlng*1e6));
							if (doldlng>-2.0 && doldlng<0){
								doldlng=dlng;
								doldlat=dlat;
							}
							mdis+=ApplicationUtil.getDis(doldlng, doldlat, dlng, dlat)/1000.0;							
							doldlng=dlng;
							doldlat=dlat;							
							
							Point p1 = projection.toScreenLocation(new LatLng(point.getLatitudeE6()/1.0E6,   
									point.getLongitudeE6()/1.0E6));
							// The first kept row starts the path, and each later row extends it
							// with a straight segment.
							if (!bgpsfirst){
								bgpsfirst=true;
								path.moveTo(p1.x, p1.y);
							}else{
								path.lineTo(p1.x, p1.y);	
							}						
							i++;
						}
					} while (cur.moveToNext());
				}
			}
		}
		

	}
	/**
	 * Shifts the bounds left by half the width and up by half the height, so a drawable whose
	 * bounds start at a point ends up centred on it. For example, a 40x60 icon at
	 * (100,200,140,260) moves to (80,170,120,230).
	 */
	protected Drawable boundCenterBottom(Drawable balloon) {
		int markerWidth = balloon.getIntrinsicWidth();
		int markerHeight = balloon.getIntrinsicHeight();
		Rect srcRect = balloon.getBounds();
		srcRect.offset(-markerWidth / 2, -markerHeight / 2);
		balloon.setBounds(srcRect);
		return balloon;
	}
	/**
	 * Releases any lock already held before taking a new one, so repeated calls from onCreate and
	 * onResume leave only one held.
	 */
	private  void acquireWakeLock()
	{
	    if (wl != null) wl.release();
	    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    // A screen-dim lock keeps the screen on, dimmed, while the map is open.
	    wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SPT");
	    if(wl!=null){
	    	wl.acquire();
	    	// With reference counting off, the single release in releaseWakeLock frees the lock no
	    	// matter how often it was taken.
	    	wl.setReferenceCounted(false);
	    }
	    
	}

	/**
	 * Clearing the field lets acquireWakeLock tell that no lock is held.
	 */
	private void releaseWakeLock()
	{
	    if (wl != null){
	    	wl.release();
	    	wl = null;
	    }
	}
	

}
