/*
 * Shows tracked devices on a Google map and refreshes their positions from a web service. The
 * caller passes comma-separated lists of IMEIs, names, plates, models and kinds, and one index
 * `nindex` selects one device across all of them. A one-second `Timer` posts to `handler`, which
 * counts `nowtime` down to zero and then runs `getLoc`. That task posts every IMEI in one request,
 * stores changed positions in `_dbgps`, and on the UI thread moves the bubble and map to the
 * selected device's newest stored row. `MyOverlay` and `CircleOverlay` redraw the track, mileage,
 * icon and accuracy circle from the same database rows. `isRefresh` freezes the countdown while a
 * fetch runs, and `isStop` freezes it while the activity is stopped.
 */
package sgt.endville.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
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

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sgt.endville.com.util.ApplicationUtil;

public class carsruntimegoogle extends MapActivity implements View.OnClickListener{
	
	/**
	 * Seconds left before the next automatic fetch; each fetch resets it to `nspeed`.
	 */
	int nowtime=10;
	/**
	 * Refresh interval in seconds, taken from preferences or the interval dialog; 0 means no
	 * automatic refresh.
	 */
	int nspeed = 10;
	/**
	 * The countdown only moves while this is true; it is cleared when a fetch starts and set again
	 * in `onPostExecute`.
	 */
	boolean isRefresh = true;
	/**
	 * Set in `onStop` and cleared in a later `onResume`; while true, `handler` ignores timer
	 * ticks.
	 */
	boolean isStop = false;
	/**
	 * Lets `onResume` tell its first call, which follows `onCreate`, from returns after `onStop`.
	 */
	boolean isIni =false;
	Timer timer;

	Button btn_back;
	Button btn_reload;
	Button btn_run;
	
	CheckBox cb_a;
	CheckBox cb_r;
	EditText edt_psw;
	EditText edt_username;
	
	TextView Tv_rq_sd;
	TextView Tv_rq_equ;
	
	ImageButton iv_equdown;
	ImageButton iv_speed;
	
	MapView mapView;
	ListViewdown mequList;
	
	private MapController mapController;
	View popView;
	
	ImageView ItemImage;
	
	String fid;
	String fname;
	String fcp;
	String fimei;
	String fxh;
	String fkind;
	RelativeLayout Rl_bomup;
	
	PopupWindow mequPop;
	String sspeed="10秒后刷新";
	
	TGetLoc mparams;
	private List<GeoPoint> points;
	/**
	 * The first successful fix centres the map at once; later fixes pan to the new point with
	 * animation.
	 */
	boolean bfirst = true;
	
	db _dbgps;
	/**
	 * The raw comma-separated IMEI list, sent unchanged as the `id` parameter so one request
	 * covers all devices.
	 */
	String msimes = ""; 
	
	PowerManager.WakeLock wl=null;
	/**
	 * Total kilometres of the selected track, recomputed on each `MyOverlay` draw; the bubble
	 * shows the value left by the last draw.
	 */
	double mdis = 0; 
	
	/**
	 * Index of the selected device, shared by the list, both overlays and the detail screen; it
	 * indexes every parallel array below.
	 */
	int nindex= 0;
	 
	/**
	 * Parallel arrays split from the intent extras: entry i of each describes the same device.
	 */
	String[] equdatas = {};
	String[] imeidatas = {};
	String[] cpdatas = {};
	String[] fxhdatas = {}; 	
	String[] fkinddatas = {}; 
	
	TGetLoc[] loc = {}; 
	/**
	 * Runs on the timer's own thread, so it only posts message 1; all view updates happen in
	 * `handler` on the main thread.
	 */
	TimerTask task = new TimerTask() {  
        public void run() {  
            Message message = new Message();  
            message.what = 1; 
            handler.sendMessage(message);  
        }  
    };  
    
    /**
     * Example with `nspeed` = 30: each tick shows 29, 28 … 1 seconds left. At 0 it resets
     * `nowtime` to 30, starts `getLoc` and clears `isRefresh`, so ticks do nothing until the fetch
     * finishes.
     */
    final Handler handler = new Handler() {  
        public void handleMessage(Message msg) { 
            switch (msg.what) {  
				case 1: 
					if (isStop) return;
					if (isRefresh){
							nowtime --;
							if (nowtime <= 0) {
								nowtime = nspeed;
								new getLoc().execute();
								isRefresh = false;
								String sspeed = "正在刷新";
								Tv_rq_sd.setText(sspeed);
							}else{
								String s = String.valueOf(nowtime);
								String sspeed = s+"秒后刷新";
								Tv_rq_sd.setText(sspeed);
							} 
					}else{
						return;
					}
                       break;  
         }  
         super.handleMessage(msg);  
        }  
     };  


     
	/**
	 * The intent must carry all five list extras; `equdatas[0]` is shown as the initial selection.
	 */
	public void onCreate(Bundle savedInstanceState) 
    {          
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.carsruntimegoogle);		
		
		acquireWakeLock();
		
		Bundle bundle = getIntent().getExtras();
		String simeis  = bundle.getString("IMEIS");
		String snames  = bundle.getString("NAMES");
		String sxhs  = bundle.getString("XHS");
		String scps  = bundle.getString("CPS");
		String skinds  = bundle.getString("KINDS");
		
		msimes = simeis;
		imeidatas = simeis.split(",");
		equdatas = snames.split(",");
		cpdatas = scps.split(",");
		fxhdatas = sxhs.split(",");
		fkinddatas = skinds.split(",");
		
		
		// A missing or empty preference gives a 30-second interval; any other value is parsed as
		// an integer.
		String sparams_timer = ApplicationUtil.getSPValue("params_carstimer", getApplication());
		if (sparams_timer == null || sparams_timer.equals("")){
			
			nspeed = 30;
		}else{
			nspeed = Integer.valueOf(sparams_timer);
		}
		nowtime = nspeed;
		
		Rl_bomup = (RelativeLayout) findViewById(R.id.Rl_bomup);
		Rl_bomup.setVisibility(View.GONE);
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_back.setSelected(true);
		
		btn_reload = (Button) findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(this);
		btn_reload.setSelected(true);
		
		btn_run = (Button) findViewById(R.id.btn_run);
		btn_run.setOnClickListener(this);
		btn_run.setSelected(true);
		

		
		Tv_rq_sd = (TextView) findViewById(R.id.Tv_rq_sd);
		Tv_rq_equ = (TextView) findViewById(R.id.Tv_rq_equ);
		Tv_rq_equ.setOnClickListener(this);
		
		String sspeed = "";
		if (nspeed ==0) sspeed = "未开启自动刷新";else sspeed = String.valueOf(nspeed)+"秒后刷新";
		Tv_rq_sd.setText(sspeed);	
		
		iv_speed = (ImageButton) findViewById(R.id.iv_speed);
		iv_speed.setOnClickListener(this);
		iv_speed.setSelected(true);
		
		iv_equdown = (ImageButton) findViewById(R.id.iv_equdown);
		iv_equdown.setOnClickListener(this);
		iv_equdown.setSelected(true);
		
      	mapView = (MapView)findViewById(R.id.MV_rl);
      	
        mapController = mapView.getController();
        mapView.setClickable(true);
        mapView.setBuiltInZoomControls(true);
        mapController.setZoom(16);
        mapView.setTraffic(false);
        mapView.setSatellite(false);

        // The bubble is a child of the map anchored at a geo point by its bottom centre; it stays
        // hidden until a fix is known.
        popView = super.getLayoutInflater().inflate(R.layout.bub, null);
        mapView.addView(popView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,null, MapView.LayoutParams.BOTTOM_CENTER));
        popView.setVisibility(View.GONE);
        
        ItemImage = (ImageView) findViewById(R.id.ItemImage);
        ItemImage.setOnClickListener(this);
        
        Tv_rq_equ.setText(equdatas[0]);
        
        _dbgps = new db(this);
        
    	// Keeps the countdown frozen until the first fetch below completes and `onPostExecute`
    	// decides whether to resume it.
    	isRefresh = false;
        
    	// A daemon timer whose first tick comes after one second, then one tick every second.
    	timer = new Timer(true);
        timer.schedule(task, 1000, 1000);
        
        // `initDownListView` creates `mequList`, so it must run before `pro_fillequ` fills it.
        initDownListView();
        pro_fillequ();
        
        // The track overlay is added before the circle overlay, so the icon and circle are drawn
        // over the line.
        mapView.getOverlays().clear();
		MyOverlay myOverlay = new MyOverlay(points);
		CircleOverlay cicleOverlay = new CircleOverlay(points);
		mapView.getOverlays().add(myOverlay);
		mapView.getOverlays().add(cicleOverlay);
		new getLoc().execute();
	
	}
	
	/**
	 * Adds one row per name in `equdatas` order, so a list position equals the index into the
	 * parallel arrays.
	 */
	private void pro_fillequ(){
		/** 设备列表 */
		
		mequList.reBulid();
		for (int i = 0; i< equdatas.length; i++) {
			mequList.addItem(equdatas[i]
									);
		}
	}
	
	/**
	 * Only kind 1 builds a popup. Its width copies the device label, and the white background lets
	 * a focusable `PopupWindow` close on an outside touch.
	 */
	public void initPop(int nKind) { 
		//设备下拉层
		if (nKind == 1){
			int width =  Tv_rq_equ.getWidth();
			int height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mequPop = new PopupWindow(mequList, width, height, true); 
			mequPop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		}
		
	} 
	
	/**
	 * `onPreExecute` shows the `Rl_bomup` panel, `doInBackground` runs the network and database
	 * work, and `onPostExecute` hides the panel and shows the result. The `TParams` from `getlocs`
	 * is discarded; the display reads back what was stored.
	 */
	private class getLoc extends AsyncTask<Object,Object,Object>
	{
        @Override
        protected Object doInBackground(Object... arg0) 
        {
        	carsruntimegoogle.this.getlocs(msimes);
            return null;
        }
         
        protected void onProgressUpdate(Object... progress) {
        }

         
        protected void onPostExecute(Object result) {
        	try{
	        	carsruntimegoogle.this.Rl_bomup.setVisibility(View.GONE);
	        	
	        	// Reads the newest stored row for the selected device, so an unchanged position
	        	// still shows its earlier stored data.
	        	String simei = imeidatas[nindex];
	        	String sname = equdatas[nindex];
	    		mparams = carsruntimegoogle.this.getlastloc(simei);
	    		// Fcode "0" means `getlastloc` found a row; any other value hides the bubble.
	    		if (mparams.getFcode().equals("0")){			
	    			double dlat = Double.valueOf(mparams.getFlat());
	    			double dlng = Double.valueOf(mparams.getFlng());
	    			
	    			// `GeoPoint` takes integer microdegrees, for example 31.2304° becomes
	    			// 31230400.
	    			GeoPoint point = new GeoPoint((int) (dlat * 1E6),
	    	    	              (int) (dlng * 1E6));	
	    			
		    		if (popView != null) {
		    			popView.setVisibility(View.GONE);				
		    			// Changing `point` on the existing layout params and calling
		    			// `updateViewLayout` moves the bubble to the new fix.
		    			MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
		    			geoLP.point = point;
							    			
						TextView title = (TextView) popView.findViewById(R.id.map_bubbleTitle);
						title.setText(sname + ":" + "\n\r");
						TextView desc = (TextView) popView.findViewById(R.id.map_bubbleStatus);
						desc.setVisibility(View.VISIBLE);
						String sContent = "状态:"+mparams.getFStaus();
						desc.setText(sContent);
						
						TextView add = (TextView) popView.findViewById(R.id.map_bubbleAdd);
						sContent =  mparams.getFadd();
						add.setText(sContent);
						
						TextView lc = (TextView) popView.findViewById(R.id.map_bubblelc);
						lc.setText("里程:" + (String.format("%.1fkm", mdis)));
						TextView speed = (TextView) popView.findViewById(R.id.map_bubblespeed);
						speed.setText("速度:" + mparams.getFSpeed());
						TextView fdate = (TextView) popView.findViewById(R.id.map_bubbledate);
						fdate.setText(mparams.getFdate());
												
						mapView.updateViewLayout(popView, geoLP);
						popView.setVisibility(View.VISIBLE);
		    		}
			    	if (bfirst) {
			    		bfirst = false;
			    		mapView.getController().setCenter(point);
					} else {
						mapView.getController().animateTo(point);
					}
					
	    			
	    		}else{
	    			popView.setVisibility(View.GONE);
	    		}
	        	// The countdown resumes only if this line is reached and an interval is set. An
	        	// exception above skips it.
	        	isRefresh = nspeed != 0;
        	}catch (Exception e){
        		
        	}
        }
         
        protected void onPreExecute() {
        	Rl_bomup.setVisibility(View.VISIBLE);
        }
	}	
	
	/**
	 * Selecting a row updates `nindex` and the label, closes the popup and re-adds fresh overlays
	 * so they draw the new device. It then shows that device's stored last fix without a network
	 * request.
	 */
	private void initDownListView(){
		mequList = new ListViewdown(this);

		mequList.setCacheColorHint(Color.TRANSPARENT);

		mequList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				 
				HashMap<String,Object> map = (HashMap<String,Object>) mequList.listItems.get(position);
				
				String item1 = "";
				if (map.get("item1") != null) item1 = map.get("item1").toString();
				
				nindex = position;
				Tv_rq_equ.setText(item1);
				mequPop.dismiss();
				
		        mapView.getOverlays().clear();
				MyOverlay myOverlay = new MyOverlay(points);
				CircleOverlay cicleOverlay = new CircleOverlay(points);
				mapView.getOverlays().add(myOverlay);
				mapView.getOverlays().add(cicleOverlay);
				
	        	String simei = imeidatas[nindex];
	        	String sname = equdatas[nindex];
	    		// Also stored in `mparams`, so a later tap on the detail icon passes this device's
	    		// address.
	    		TGetLoc lastparams = mparams = getlastloc(simei);
				if (lastparams.getFcode().equals("0")){			
	    			double dlat = Double.valueOf(lastparams.getFlat());
	    			double dlng = Double.valueOf(lastparams.getFlng());
	    			
	    			GeoPoint point = new GeoPoint((int) (dlat * 1E6),
	    	    	              (int) (dlng * 1E6));	
	    			
		    		if (popView != null) {
		    			popView.setVisibility(View.GONE);				
		    			MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
		    			geoLP.point = point;
							    			
						TextView title = (TextView) popView.findViewById(R.id.map_bubbleTitle);
						title.setText(sname + ":" + "\n\r");
						TextView desc = (TextView) popView.findViewById(R.id.map_bubbleStatus);
						desc.setVisibility(View.VISIBLE);
						String sContent = "状态:"+lastparams.getFStaus();
						desc.setText(sContent);
						
						TextView add = (TextView) popView.findViewById(R.id.map_bubbleAdd);
						sContent =  lastparams.getFadd();
						add.setText(sContent);
						
						TextView lc = (TextView) popView.findViewById(R.id.map_bubblelc);
						lc.setText("里程:" + (String.format("%.1fkm", mdis)));
						TextView speed = (TextView) popView.findViewById(R.id.map_bubblespeed);
						speed.setText("速度:" + lastparams.getFSpeed());
						TextView fdate = (TextView) popView.findViewById(R.id.map_bubbledate);
						fdate.setText(lastparams.getFdate());
												
						mapView.updateViewLayout(popView, geoLP);
						popView.setVisibility(View.VISIBLE);
		    		}
					
	    			
					// `stopAnimation(true)` jumps to the end of the animation just started, so the
					// map recentres immediately.
					mapView.getController().animateTo(point);
					mapView.getController().stopAnimation(true);
	    		}else{
	    			popView.setVisibility(View.GONE);
	    		}
			}
		});
	}
	
	/**
	 * Back, on its first press without repeat, returns result code 98 to the caller, the same as
	 * `btn_back`.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event)
    { 
	if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)  {
		Intent intent = new Intent();  
		setResult(98, intent);
		finish();
		}
	return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) { 
		
		if (view.getId() == R.id.btn_back) {
			Intent intent = new Intent();  
			setResult(98, intent);
			finish();
		}else if (view.getId() == R.id.iv_speed) {
			showseldialog();
		}else if (view.getId() == R.id.btn_reload) {
			new getLoc().execute();
		}else if (view.getId() == R.id.ItemImage) {
			// Opens the `info` screen with the selected device's fields; the address comes from
			// `mparams`, which `onPostExecute` or a list selection sets.
			fimei = imeidatas[nindex];
			fname = equdatas[nindex];
			fcp = cpdatas[nindex];
			fxh = fxhdatas[nindex];
			
			Intent intent = new Intent();
			intent.putExtra("SID", fid);
			intent.putExtra("SNAME", fname);
			intent.putExtra("SCP", fcp);
			intent.putExtra("SIMEI", fimei);
			intent.putExtra("SXH", fxh); 
			intent.putExtra("SADD", mparams.getFadd()); 
			
			intent.setClass(this, info.class);
			startActivity(intent);  
		}else if (view.getId() == R.id.iv_equdown) {
			// The popup is built on first use, after layout, so `Tv_rq_equ.getWidth()` has its
			// real size.
			if(mequPop == null){
				initPop(1);
			}			
			if(!mequPop.isShowing()){
				mequPop.showAsDropDown(Tv_rq_equ, 0, -5); 
			}else{
				mequPop.dismiss();
			}
		}else if (view.getId() == R.id.Tv_rq_equ) {
			if(mequPop == null){
				initPop(1);
			}			
			if(!mequPop.isShowing()){
				mequPop.showAsDropDown(Tv_rq_equ, 0, -5); 
			}else{
				mequPop.dismiss();
			}
		}		
	}
	
	@Override
	  public boolean onCreateOptionsMenu(Menu menu) 
	  { 
	    // Item 0 fetches again; item 1 switches between satellite and map view, and its title
	    // records the current mode.
	    menu.add(0,0,0,"当前位置").setIcon(R.drawable.location);
	    menu.add(0,1,5,"卫星模式").setIcon(R.drawable.wx);
	    return true; 
	  }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int item_id = item.getItemId();
		switch(item_id)
		{

			case 0:// 当前位置
				new getLoc().execute();
				
				break;
			case 1:// 卫星/地图模式切换
				// The title is compared with its initial text to decide which way to switch, then
				// swapped.
				if (item.getTitle().equals("卫星模式")) {
					mapView.setSatellite(true);
					item.setTitle("地图模式");
				} else {
					mapView.setSatellite(false);
					item.setTitle("卫星模式");
				}
				break;
		}
		return true;
	}
	
	/**
	 * Preselects the entry whose value string equals `nspeed`, or entry 0 if none matches. A
	 * choice sets `nspeed`, restarts the countdown from it, and treats choice index 6 as turning
	 * automatic refresh off.
	 */
	public void showseldialog(){
		
		String []timervalue = getResources().getStringArray(R.array.paramsvalues_list_preference);
		int npos=0;
		for (int i=0;i<timervalue.length;i++){
			if (String.valueOf(nspeed).equals(timervalue[i])) {
				npos=i;
				break;
			}
		}	
		new AlertDialog.Builder(this)
		.setTitle("保存数据后清空选项")
		.setSingleChoiceItems(R.array.params_list_preference,npos, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				String []timervalue = getResources().getStringArray(R.array.paramsvalues_list_preference);
				 nspeed = Integer.valueOf(timervalue[which]);
				nowtime = nspeed;
				sspeed = String.valueOf(nspeed)+"后刷新";
				if( which ==6){
					sspeed = "未开启自动刷新";
					isRefresh = false;
				}else{
					isRefresh = true;
				}
				Tv_rq_sd.setText(sspeed);
				dialog.cancel();
			}
		}
		)
		.show();
	}
	
	/**
	 * `MapActivity` requires this method; no route is shown.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * The first call only sets `isIni`; later calls clear the `isStop` set by `onStop`, so timer
	 * ticks take effect again. The wake lock is taken again because `onPause` released it.
	 */
	@Override
	protected void onResume() 
	{
		if(!isIni)
			isIni = true;
		else
		  isStop = false;
		super.onResume();
		acquireWakeLock();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		releaseWakeLock();
		
	}
	
	@Override
	protected void onStop() 
	{
		isStop = true;
		super.onStop();
	}
	
	/**
	 * Stops the timer thread so no ticks are posted after the activity is gone.
	 */
	@Override
	protected void onDestroy() 
	{
		timer.cancel();
		super.onDestroy();
	}
	
	/**
	 * Shifts the current bounds left by half the width and up by half the height. Example: a 40×60
	 * icon with bounds (100,200,140,260) moves to (80,170,120,230), centring it on the point.
	 */
	protected Drawable boundCenterBottom(Drawable balloon) {
		
		final int markerWidth = balloon.getIntrinsicWidth();
		final int markerHeight = balloon.getIntrinsicHeight();
		Rect srcRect = balloon.getBounds();
		srcRect.offset(-markerWidth / 2, -markerHeight / 2);
		balloon.setBounds(srcRect);
		return balloon;
	}
	
	/**
	 * Any earlier lock is released first. The new lock keeps the screen on but dim, and
	 * non-reference-counting lets one `release` free it.
	 */
	private void acquireWakeLock() 
	{
		if (wl != null) {
			wl.release();
		}
		
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		
		wl =powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"SPT");
		
		if (wl != null) {
			wl.acquire();
			wl.setReferenceCounted(false);
		}
		
		
		
	}
	
	private void releaseWakeLock() {
		
		if (wl != null) {
			wl.release();
			
			wl = null;
		}
		
	}
	
	/**
	 * Reads the newest stored row for an IMEI. Fcode stays "1" unless the cursor has a row, and
	 * then all fields are copied, with column `bak1` used as the status.
	 */
	private TGetLoc getlastloc(String sid){
		
		String slat = "";
		String slng = "";
		String sadd = "";
		String sfdate = "";
		String sspeed = "";
		String sfname = "";
		String sstatus = "";
		
		TGetLoc Equipparams = new TGetLoc();
		Equipparams.setFcode("1");
		
		Cursor cur = _dbgps.fetchgpsLast(sid);
		if (cur != null) {
			int numColumn1 = cur.getColumnIndex("lat");
			int numColumn2 = cur.getColumnIndex("lng");
			int numColumn3 = cur.getColumnIndex("fdate");
			int numColumn4 = cur.getColumnIndex("speed");
			int numColumn5 = cur.getColumnIndex("fadd");
			int numColumn6 = cur.getColumnIndex("fname");
			int numColumn7 = cur.getColumnIndex("bak1");
			if(cur.moveToFirst()==true){
				Equipparams.setFcode("0");
				slat = cur.getString(numColumn1);
				slng = cur.getString(numColumn2);
				sfdate = cur.getString(numColumn3);
				sspeed = cur.getString(numColumn4);
				sadd = cur.getString(numColumn5);
				sfname = cur.getString(numColumn6);
				sstatus = cur.getString(numColumn7);
			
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
		
		return Equipparams;
		
	}
	
	/**
	 * Runs on the `getLoc` worker thread. A response of "E" keeps Fcode "1" and an empty response
	 * gives "-1". Otherwise each CRLF-separated line drops its first 14 characters and all quotes,
	 * brackets and semicolons, then is split on commas. Fields 2 and 3 are latitude and longitude,
	 * 4 the time, 5 the speed, 8 the name, 9 the status and 10 the device id.
	 */
	private TParams getlocs(String sids) {
		
		TParams Equipparams = new TParams();
		webgetpost wp = new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		
		params.add(new BasicNameValuePair("m", "m"));
		params.add(new BasicNameValuePair("mapType", "GOOGLE"));
		params.add(new BasicNameValuePair("id", sids));

		String cretattime = "";
		String fname = "";
		String blat = "";
		String blng = "";
		String status = "";
		String speed = "";
		String result = wp.doPost(ApplicationUtil.getWEB_SER_URL(), params);
		
		String Fcode = "1";
		String Ferr = "获取坐标失败"+",请重试!";
		Equipparams.setFerr(Ferr);
		
		if (!result.equals("E")) {
			if (result.equals("")) {
				Fcode = "-1";
				Ferr = "没有坐标信息!";
				Equipparams.setFcode(Fcode);
				Equipparams.setFerr(Ferr);
				return Equipparams;
			}
			
			String[] sdatas = result.split("\r\n");
			// Opens the database before the per-line loop writes to it.
			_dbgps.open();
			for (int i=0;i<sdatas.length;i++){
				String stmp = sdatas[i];
		        try {
				String s1 = stmp.substring(14,stmp.length());
		        s1 = s1.replace("'", "");
		        s1 = s1.replace("[", "");
		        s1 = s1.replace("]", "");
		        s1 = s1.replace(";", "").trim();	
		        
		        String[] arr = s1.split(",");
				
		        	Fcode = "0";
		        	cretattime = arr[4];	
		        	blat = arr[2];	
		        	blng = arr[3];
		        	speed = arr[5];
		        	fname = arr[8];
		        	status = arr[9];
		        	String sfid = arr[10];
		        	
					double dspeed= 0; 
					// The literal text "null" means speed 0. Otherwise the value is stored as text
					// with one decimal, for example 42.36 becomes "42.4km/h".
					if (!speed.equals("null")) dspeed= Double.parseDouble(speed);

					double dnewlat = Double.valueOf(blat);
					double dnewlng = Double.valueOf(blng);
					GeoPoint point = new GeoPoint((int) (dnewlat * 1E6),
			    	              (int) (dnewlng * 1E6));
					//更新最后坐标	
					TGetLoc oldparams = getlastloc(sfid);
					// A new row is written only when no row exists yet or the point differs at
					// microdegree precision, so an unmoved device costs no address lookup or
					// insert.
					if (oldparams.getFcode().equals("0")){			
						String slat = oldparams.getFlat();
						String slng = oldparams.getFlng();
						
		    			double dlat = Double.valueOf(slat);
		    			double dlng = Double.valueOf(slng);
		    			GeoPoint oldpoint = new GeoPoint((int) (dlat * 1E6),(int) (dlng * 1E6));	
						if (!point.equals(oldpoint)){
							 String sAdd = getadd(sfid,blat,blng);
							 // `updategpsLast` runs before `creategps`, so the previous newest row
							 // is updated before the new row is added.
							 _dbgps.updategpsLast(sfid);
							 _dbgps.creategps(sfid,fname,blat,blng,String.format("%.1fkm/h", dspeed),cretattime,sAdd,status);
						}
					}else{
						
						 String sAdd = getadd(sfid,blat,blng);
						 _dbgps.updategpsLast(sfid);
						 _dbgps.creategps(sfid,fname,blat,blng,String.format("%.1fkm/h", dspeed),cretattime,sAdd,status);
					}
					
				} catch (Exception e) {
					Fcode = "-1";
					Ferr = "结构出错,请重试!";
					Equipparams.setFcode(Fcode);
					Equipparams.setFerr(Ferr);
					return Equipparams;
				}
					
			}
		} 
		
		Equipparams.setFcode(Fcode);
		Equipparams.setFerr(Ferr);
		
			
		return Equipparams;
	}	
	
	/**
	 * Parses a single-device response straight into a `TGetLoc`, without touching the database. It
	 * also drops the last character, and it fills in no address.
	 */
	private TGetLoc getloc(String sid) {
		
		String cretattime = "";

		String blat = "";
		String blng = "";
		String status = "";
		TGetLoc Equipparams = new TGetLoc();
		webgetpost wp = new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("m", "m"));
		params.add(new BasicNameValuePair("mapType", "GOOGLE"));
		params.add(new BasicNameValuePair("id", sid));

		String result = wp.doPost(ApplicationUtil.getWEB_SER_URL(), params);
		
		String Fcode = "1";
		String Ferr = "获取坐标失败"+",请重试!";
		Equipparams.setFerr(Ferr);
		if (!result.equals("E")) {
			if (result.equals("")) {
				Fcode = "-1";
				Ferr = "没有坐标信息!";
				Equipparams.setFcode(Fcode);
				Equipparams.setFerr(Ferr);
				return Equipparams;
			}

			String s1 = result.substring(14,result.length()-1);
	        s1 = s1.replace("'", "");
	        s1 = s1.replace("[", "");
	        s1 = s1.replace("]", "");
	        s1 = s1.replace(";", "").trim();
			
	        String[] arr = s1.split(",");			
	        try {
	        	Fcode = "0";
	        	cretattime = arr[4];	
	        	blat = arr[2];	
	        	blng = arr[3];
	        	
	        	String speed = arr[5];
	        	status = arr[9];
	        	
				Equipparams.setFadd("");	
				Equipparams.setFdate(cretattime);			
				Equipparams.setFlat(blat);
				Equipparams.setFlng(blng);	
				Equipparams.setFStaus(status);
			
				double dspeed= 0; 
				if (!speed.equals("null")) dspeed= Double.parseDouble(speed);
				Equipparams.setFspeed(String.format("%.1fkm/h", dspeed));	
				
			} catch (Exception e) {
				Fcode = "-1";
				Ferr = "结构出错,请重试!";
				Equipparams.setFcode(Fcode);
				Equipparams.setFerr(Ferr);
				return Equipparams;
			}
		} 
		
		Equipparams.setFcode(Fcode);
		Equipparams.setFerr(Ferr);
				
		return Equipparams;
	}

	/**
	 * Posts the id and coordinates to the second service URL and returns the text between the
	 * first two double quotes. For `x"Main St"y` it returns `Main St`. With fewer than two quotes
	 * it returns the whole response; "E" gives "".
	 */
	private String getadd(String sid,String blat,String blng){
		
		String sAdd = "";
		webgetpost wp = new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("t", "c1"));
		params.add(new BasicNameValuePair("id", sid));
		params.add(new BasicNameValuePair("la", blat));
		params.add(new BasicNameValuePair("lg", blng));

		String result = wp.doPost(ApplicationUtil.getWEB_SER_URL2(), params);
		if (!result.equals("E")) {
			
			int n1 = result.indexOf("\"", 0);
			int n2 = result.indexOf("\"", n1+1);
			if (n2>n1) sAdd = result.substring(n1+1,n2); else sAdd = result;
		}
		return sAdd; 
	}
	
	/**
	 * The list passed in is kept in `mypoints`, but `draw` builds the track from the database rows
	 * of the device at `nindex`.
	 */
	class MyOverlay extends Overlay {

		private List<GeoPoint> mypoints;

		public MyOverlay(List<GeoPoint> list) {
			mypoints = list;
			
		}
		@Override
		public void draw(Canvas canvas, MapView mapView,boolean shadow) {
			super.draw(canvas, mapView, shadow);
			
			Paint paint = new Paint();
			paint.setColor(Color.rgb(69,139,0));
			paint.setDither(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(5);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			
			Paint mPaint = new Paint();
	        mPaint.setAntiAlias(true);
	        mPaint.setColor(Color.BLACK);	
			
			Projection projection = mapView.getProjection();

			Path path = new Path();
			
			_dbgps.open();
			
			String simei = imeidatas[nindex];
			Cursor cur = _dbgps.fetchgps(simei);
			if (cur != null) {
				int numColumn1 = cur.getColumnIndex("lat");
				int numColumn2 = cur.getColumnIndex("lng");
				int numColumn3 = cur.getColumnIndex("bak1");
				
				// The -1 pair marks "no previous point"; the first accepted row copies its own
				// coordinates, so the first distance added is 0.
				double doldlng = -1;
				double doldlat = -1;	
				mdis = 0;
				
				if(cur.moveToFirst()==true){
					double dlat;
					double dlng;
					int i = 0;
					boolean bgpsfirst = false;

					do {
						String slat = cur.getString(numColumn1);
						String slng = cur.getString(numColumn2);
						dlat = Double.valueOf(slat);
						dlng = Double.valueOf(slng);
						String sStatus = cur.getString(numColumn3);
						// Rows whose `bak1` status contains this marker text are skipped from both
						// the line and the mileage.
						if (sStatus.indexOf("基站数据") < 0) {
							GeoPoint point = new GeoPoint((int) (dlat * 1E6),
			    	              (int) (dlng * 1E6));	
							
							if (doldlng > -2 && doldlng < 0) {
								doldlng = dlng;
								doldlat = dlat;
							}
							
							// The `getDis` result is divided by 1000 to match the "km" label in
							// the bubble.
							mdis = mdis + ApplicationUtil.getDis(doldlng, doldlat,
									dlng, dlat) / 1000;
							doldlng = dlng;
							doldlat = dlat;
							Point p1 = new Point();
							projection.toPixels(point, p1);

							// The first accepted point starts the path and each later one extends
							// it, following cursor order.
							if (!bgpsfirst) {
								bgpsfirst = true;
								path.moveTo(p1.x, p1.y);
							} else {
								path.lineTo(p1.x, p1.y);
							}
							
							i++;
						}

					} while (cur.moveToNext());

				}
				cur.close();
			}
			canvas.drawPath(path, paint);
		}
	}
	
	/**
	 * Draws the selected device's icon and a translucent circle at the newest row (`moveToLast`)
	 * for that device. The radius is 300 m when the status has the marker text and 30 m otherwise.
	 * The icon comes from `ListViewcarlist.drawableIds`, indexed by the device's kind parsed as an
	 * integer.
	 */
	class CircleOverlay extends Overlay {

		private List<GeoPoint> mypoints;

		public CircleOverlay(List<GeoPoint> list) {
			mypoints = list;

		}

		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);

			{
				Paint paint = new Paint();

				paint.setStyle(Paint.Style.FILL);
				paint.setARGB(25, 58, 95, 205);
				paint.setDither(true);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setStrokeWidth(5);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);

				Paint paint2 = new Paint();

				paint2.setStyle(Paint.Style.STROKE);
				paint2.setARGB(100, 58, 95, 205);
				paint2.setDither(true);
				paint2.setStrokeJoin(Paint.Join.ROUND);
				paint2.setStrokeCap(Paint.Cap.ROUND);
				paint2.setStrokeWidth(1);
				paint2.setFlags(Paint.ANTI_ALIAS_FLAG);
				
				_dbgps.open();
				
				String simei = imeidatas[nindex];
				String skind = fkinddatas[nindex];
				Cursor cur = _dbgps.fetchgps(simei);
				if (cur != null) {
					int numColumn1 = cur.getColumnIndex("lat");
					int numColumn2 = cur.getColumnIndex("lng");
					int numColumn3 = cur.getColumnIndex("bak1");

					if (cur.moveToLast() == true) {

						String slat = cur.getString(numColumn1);
						String slng = cur.getString(numColumn2);
						double dlat = Double.valueOf(slat);
						double dlng = Double.valueOf(slng);
						String sStatus = cur.getString(numColumn3);

						GeoPoint point = new GeoPoint((int) (dlat * 1E6),
								(int) (dlng * 1E6));

						Point p = new Point();
						Projection projection = mapView.getProjection();
						projection.toPixels(point, p);

						Drawable drawable;
						int nr = 0;

						// `metersToEquatorPixels` scales for the equator, so the radius is divided
						// by cos(latitude). At 60° that factor is 0.5, so 30 m becomes 60 equator
						// metres.
						double mercator = Math.cos(Math.toRadians((point
								.getLatitudeE6() / 1E6)));
						if (sStatus.indexOf("基站数据") >= 0) {
							nr = 300;
							drawable = getResources().getDrawable(
									ListViewcarlist.drawableIds[Integer
											.parseInt(skind)]);
							// For marker rows the icon is placed 4 px lower than for other rows
							// before centring.
							drawable.setBounds(p.x, p.y + 4, p.x
									+ drawable.getIntrinsicWidth(), p.y
									+ drawable.getIntrinsicHeight() + 4);
						} else {
							nr = 30;
							drawable = getResources().getDrawable(
									ListViewcarlist.drawableIds[Integer
											.parseInt(skind)]);
							drawable.setBounds(p.x, p.y, p.x
									+ drawable.getIntrinsicWidth(), p.y
									+ drawable.getIntrinsicHeight());
						}
						drawable = boundCenterBottom(drawable);
						drawable.draw(canvas);

						// The outline (alpha 100) and the fill (alpha 25) use the same radius, so
						// the fill sits inside a stronger edge.
						canvas.drawCircle(p.x, p.y, projection
								.metersToEquatorPixels(Math.round(nr
										/ mercator)), paint2);
						canvas.drawCircle(p.x, p.y, projection
								.metersToEquatorPixels(Math.round(nr
										/ mercator)), paint);

					}
					cur.close();
				}
			}
		}
	}
		
	
}
