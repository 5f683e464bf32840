/*
 * Shows a live-tracking map for a set of devices whose ids, names and other attributes arrive as
 * comma-separated intent extras, split into parallel arrays that share positions, with nindex
 * picking the current device. A one-second Timer posts messages to a main-thread Handler that
 * counts nowtime down; at zero it runs getLoc, which posts all ids to the web service in the
 * background and stores changed positions in the local database. onPostExecute then reads the
 * selected device's latest stored row and redraws one marker and circle. isRefresh and isStop gate
 * the countdown, and map calls rely on googleMap obtained by setUpMapIfNeeded.
 */
package sgt.endville.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sgt.endville.com.util.ApplicationUtil;

public class carsruntimegoogle2 extends FragmentActivity implements View.OnClickListener, GoogleMap.OnCameraChangeListener {
	Button btn_back;
	Button btn_reload; 
	TextView Tv_rq_equ;
	TextView Tv_rq_sd;
	Button btn_run;  
	CheckBox cb_a;
	CheckBox cb_r;
	EditText edt_psw;
	EditText edt_username;
	
	/**
	 * Seconds left before the next automatic fetch; each handler tick decrements it and it is
	 * reset to nspeed when it reaches zero or a new interval is chosen.
	 */
	int nowtime = 10;
	/**
	 * Refresh interval in seconds; 0 means no automatic refresh, because isRefresh then stays
	 * false after each fetch.
	 */
	int nspeed =10;
	/**
	 * Lets the countdown run only while true; it is false while a fetch is in flight and when the
	 * interval is 0.
	 */
	boolean isRefresh=true;
	/**
	 * Set in onStop and cleared on a later onResume, so ticks arriving while the activity is not
	 * visible are ignored.
	 */
	boolean isStop=false;
	/**
	 * Distinguishes the first onResume, which follows onCreate, from later resumes that must clear
	 * isStop.
	 */
	boolean isIni=false;
	String sspeed="";
	View popView;
	ImageButton iv_speed;
	Context context;
	
	ImageView ItemImage;
	ImageButton iv_equdown;
 
	PopupWindow mequPop;
	ListViewdown mequList; 
	Timer timer;
	Marker centerMarker; 
	Circle circle; 
	RelativeLayout Rl_bomup; 
	
	MapView mapView;
	GoogleMap googleMap;
	
	db _dbgps;
	/**
	 * True until the first successful draw, which jumps the camera to zoom 15; later draws only
	 * animate to the new point.
	 */
	boolean bfirst=true;
	/* 使用电源管理器 */
	PowerManager.WakeLock wl = null;
	/**
	 * Shown in the info window with one decimal, so the initial 0 appears as 0.0km.
	 */
	double mdis=0;
	private List<LatLng> points;   
	
	/**
	 * Index of the selected device into every parallel array below; getlocs also compares it with
	 * the line number of the server response.
	 */
	int nindex=0;
	/**
	 * These five arrays come from the same-named extras split on commas and are read by position,
	 * so entry i of each describes the same device.
	 */
	String[] equdatas=new String[]{};
	String[] imeidatas=new String[]{};
	String[] cpdatas=new String[]{};
	String[] fxhdatas=new String[]{};
	String[] fkinddatas=new String[]{};
	
	TGetLoc [] loc=new TGetLoc[]{}; 
	/**
	 * mparams holds the row drawn by getLoc and mparams1 the row drawn from the drop-down; info
	 * windows and info-window clicks read these fields when they fire, so they show the latest
	 * assignment.
	 */
	TGetLoc mparams=null,mparams1=null;  
	String simei,sname;
	String fid,fname,fcp,fimei,fxh,fkind;
	/**
	 * The unsplit comma-separated id list, sent as the id parameter of every fetch.
	 */
	String msimes="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.carsruntimegoogle2);
		// Keeps the screen from turning off while the map is tracking; onPause releases the lock
		// and onResume takes it again.
		acquireWakeLock();
		
		// All five extras must be present, since each string is split without a null check; for
		// example "A,B" becomes ["A","B"].
		Bundle bundle = this.getIntent().getExtras();
		String simeis = bundle.getString("IMEIS"); 
		String snames = bundle.getString("NAMES");
		String sxhs = bundle.getString("XHS");
		String scps = bundle.getString("CPS");
		String skinds = bundle.getString("KINDS");
		
		msimes=simeis;
		imeidatas=simeis.split(",");
		equdatas=snames.split(",");
		cpdatas=scps.split(",");
		fxhdatas=sxhs.split(",");
		fkinddatas=skinds.split(","); 
		context = getApplicationContext(); 
		
		// A stored interval overrides the 30-second default; a non-numeric stored value would make
		// Integer.valueOf throw.
		String sparams_timer=ApplicationUtil.getSPValue("params_carstimer",getApplication()); 
		if(sparams_timer==null||sparams_timer.equals("")){ 
			nspeed=30;
		}else{
			nspeed=Integer.valueOf(sparams_timer); 
		} 
	     
		nowtime=nspeed;
		Rl_bomup=(RelativeLayout) findViewById(R.id.Rl_bomup); 
		Rl_bomup.setVisibility(View.GONE);
		//返回
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_back.setSelected(true);
		//刷新
		btn_reload = (Button)findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(this);
		btn_reload.setSelected(true);
		//普通地图
		btn_run = (Button)findViewById(R.id.btn_run);
		btn_run.setOnClickListener(this);
		btn_run.setSelected(true);
		//刷新时间
		Tv_rq_sd = (TextView)findViewById(R.id.Tv_rq_sd);
		//物体名称
		Tv_rq_equ = (TextView)findViewById(R.id.Tv_rq_equ);
		Tv_rq_equ.setOnClickListener(this); 
		String sspeed;
		// An interval of 0 shows the text from carsruntimebaidu_wkqsx instead of a seconds count.
		if(nspeed==0)
		{sspeed=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wkqsx);}
		else
		{sspeed=String.valueOf(nspeed) + ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_mhsx);}	
		        
		Tv_rq_sd.setText(sspeed);
	    iv_speed = (ImageButton)findViewById(R.id.iv_speed);
	    iv_speed.setOnClickListener(this);
	    iv_speed.setSelected(true);
	    iv_equdown= (ImageButton)findViewById(R.id.iv_equdown);
	    iv_equdown.setOnClickListener(this);
	    iv_equdown.setSelected(true);


	    //mapView
	    mapView = (MapView) findViewById(R.id.MV_map);
	    // MapView needs its lifecycle calls forwarded, starting with onCreate, before getMap and
	    // the later onResume, onPause and onDestroy calls.
	    mapView.onCreate(savedInstanceState);
	    setUpMapIfNeeded();  
	     
	    //popView
	    popView = super.getLayoutInflater().inflate(R.layout.bub, null);
	    // Overlay bubble added centred on the map and kept hidden.
	    mapView.addView(popView, new FrameLayout.LayoutParams(
	    		FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
	    popView.setVisibility(View.GONE);
	    
	    ItemImage = (ImageView) findViewById(R.id.ItemImage);
	    ItemImage.setOnClickListener(this);
	    
	    //显示第一个名字
        Tv_rq_equ.setText(equdatas[0]); 
		//数据
	    _dbgps=new db(carsruntimegoogle2.this);     
		   
		//刷新
	    isRefresh=false;
		// Daemon timer whose task first runs after one second and then every second.
		timer = new Timer(true); 
		timer.schedule(task, 1000, 1000); 
		// Must run before pro_fillequ, which adds items to the list this creates.
		initDownListView();
		pro_fillequ(); 
		new getLoc().execute();   
	} 
	boolean initialized = false;
	/**
	 * getMap can return null, in which case initMap is skipped and onResume tries again.
	 */
	private void setUpMapIfNeeded() {
		if (googleMap == null) { 
			mapView = (MapView) findViewById(R.id.MV_map);
			googleMap = mapView.getMap();
			if (googleMap != null) {
				initMap();
			}
		}
	} 
	/**
	 * Sets the starting zoom and registers this activity for camera changes; any exception is
	 * shown as a toast instead of stopping onCreate.
	 */
	private void initMap(){
		try {
			if(!initialized){
				MapsInitializer.initialize(this);
				initialized = true;
			}
			googleMap.moveCamera(CameraUpdateFactory.zoomTo(16)); 
			googleMap.setOnCameraChangeListener(this);
		} catch (Exception e) {
			Toast.makeText(this, "initMap()"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
 
    @Override
    public void onCameraChange(CameraPosition position) {
    }

	/**
	 * The setUpMap overloads share the initialized guard so MapsInitializer runs at most once,
	 * then move the camera without animation.
	 */
	private void setUpMap(LatLng center){
		try {
			if(!initialized){
				MapsInitializer.initialize(this);
				initialized = true;
			}  
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(center)); 
		} catch (Exception e) {
			Toast.makeText(this, "setUpMap1()"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	private void setUpMap(float zoom){
		try {
			if(!initialized){
				MapsInitializer.initialize(this);
				initialized = true;
			}
			googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
		} catch (Exception e) {
			Toast.makeText(this, "setUpMap2()"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	private void setUpMap(LatLng center,float zoom){
		try {
			if(!initialized){
				MapsInitializer.initialize(this);
				initialized = true;
			}
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoom)); 
		} catch (Exception e) {
			Toast.makeText(this, "setUpMap3()"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Clears the list and adds names in array order, so a list position equals the array index
	 * that DropdownListOnItemClick stores in nindex.
	 */
	private void pro_fillequ(){
		mequList.reBulid();
		for(int i=0;i<equdatas.length;i++){
			mequList.addItem(equdatas[i]);
		}
	}	
	
	/**
	 * Only kind 1 is handled; the popup takes the current width of Tv_rq_equ and is built lazily
	 * on the first click, after layout has given that view a width.
	 */
	public void initPop(int nKind) {
		if(nKind==1){
			int nWidth=Tv_rq_equ.getWidth();
			mequPop = new PopupWindow(mequList, nWidth, FrameLayout.LayoutParams.WRAP_CONTENT, true);
			mequPop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		}
	} 
	
	private void initDownListView() { 
		mequList = new ListViewdown(this);
		mequList.setCacheColorHint(Color.TRANSPARENT);
		mequList.setOnItemClickListener(new DropdownListOnItemClick());
	}
 
		
	/**点击弹出 */  
	class DropdownListOnItemClick implements android.widget.AdapterView.OnItemClickListener {			
		@Override
		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) { 
			// Items store the display text under key item1; a missing value becomes an empty
			// string.
			HashMap<String, Object> item=(HashMap<String, Object>) mequList.listItems.get(position);
			String str = item.get("item1")!=null?item.get("item1").toString():"";

			nindex=position;
			Tv_rq_equ.setText(str); 
			mequPop.dismiss();	
			//刷新
			 if(googleMap.getMapType()==GoogleMap.MAP_TYPE_SATELLITE)
			 {  
				//刷新
				new getLoc().execute(); 
			 }
			 else{ 
				simei=imeidatas[nindex];
				sname=equdatas[nindex];
				//先取数据库
				mparams1=getlastloc(simei); 
				// Fcode "0" means getlastloc found a stored row; otherwise the default "1" is left
				// and the bubble is just hidden.
				if(mparams1.getFcode().equals("0"))
				{  
					
					//获取经纬度 
					double dlat=Double.valueOf(mparams1.getFlat());
					double dlng=Double.valueOf(mparams1.getFlng());
					LatLng point = new LatLng(dlat, dlng);
					//移除旧的圆和标注
			        if(circle!=null&&circle.isVisible())circle.remove();
			        if(centerMarker!=null&&centerMarker.isVisible())centerMarker.remove();
			        //判断是否静止
			        if(mparams1.getFStaus().indexOf(ApplicationUtil.getResourcesText(carsruntimegoogle2.this.context, R.string.carsruntimebaidu_jzsj))>=0){
			        	new DraggableCircle(point, 300,googleMap);
			        }else{
			        	new DraggableCircle2(point, 30,googleMap);
			        }
					// The window is built from mparams1 and sname each time it is shown, so it
					// reflects the row loaded here.
					googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {  
						 
			            @Override
			            public View getInfoWindow(Marker marker) {
			            	View view=getLayoutInflater().inflate(R.layout.bub, null);
			            	String sContent="";
			            	TextView title=(TextView) view.findViewById(R.id.map_bubbleTitle);
			            	title.setText(sname+":"+"\n\r");
			            	TextView desc=(TextView) view.findViewById(R.id.map_bubbleStatus);
			            	desc.setVisibility(View.VISIBLE);
			            	sContent=ApplicationUtil.getResourcesText(carsruntimegoogle2.this.context, R.string.carsruntimebaidu_zt)+mparams1.getFStaus();
			            	desc.setText(sContent);
			            	TextView add=(TextView) view.findViewById(R.id.map_bubbleAdd);
			            	sContent=mparams1.getFadd();
			            	add.setText(sContent);
			            	TextView lc=(TextView) view.findViewById(R.id.map_bubblelc);
			            	
			            	lc.setText(ApplicationUtil.getResourcesText(carsruntimegoogle2.this.context, R.string.carsruntimebaidu_lc)+String.format("%.1fkm", mdis));
			            	TextView speed=(TextView) view.findViewById(R.id.map_bubblespeed);
			            	speed.setText(ApplicationUtil.getResourcesText(carsruntimegoogle2.this.context, R.string.carsruntimebaidu_sd)+mparams1.getFSpeed());
			            	TextView fdate=(TextView) view.findViewById(R.id.map_bubbledate);
			            	fdate.setText(mparams1.getFdate());
			            	return view;
			            }
			            
			            @Override
			            public View getInfoContents(Marker marker) {
			                return null;
			            }
			        });
			        
			        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			            @Override
			            public boolean onMarkerClick(Marker marker) {
			            	marker.showInfoWindow();
			                // Returning false keeps the map's default marker-click handling after
			                // showing the window.
			                return false;
			            }
			        });
			        
			        // 监听信息框被点击事件
			        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			        	@Override
			        	public void onInfoWindowClick(Marker marker) {
			        		//判断数组是否存在
			        		if( imeidatas.length>nindex)
			        		{fimei=imeidatas[nindex];}else{fimei="";}
			        		if(equdatas.length>nindex)
				        	{fname=equdatas[nindex];}else{fname="";}
			        		if(cpdatas.length>nindex)
				        	{fcp=cpdatas[nindex];}else{fcp="";}
			        		if(fxhdatas.length>nindex)
				        	{fxh=fxhdatas[nindex];}else{fxh="";}
			        		
			        		Intent intent = new Intent();
				    		intent.putExtra("SID",fid); 
				    		intent.putExtra("SNAME",fname); 
				    		intent.putExtra("SCP",fcp); 
				    		intent.putExtra("SIMEI",fimei); 
				    		intent.putExtra("SXH",fxh); 
				    		intent.putExtra("SADD",mparams1.getFadd());
				    		intent.setClass(carsruntimegoogle2.this, info.class);
				    		startActivity(intent);
				            
			        	}
			        });
			        
			        
			        // centerMarker was just assigned by the DraggableCircle or DraggableCircle2
			        // constructor above.
			        centerMarker.showInfoWindow();
					//点中心
					googleMap.animateCamera(CameraUpdateFactory.newLatLng(point));
				}
				else
				{
					popView.setVisibility(View.GONE);
				}
			 } 
			
			}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns result code 98 to the caller on the first back press; key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
			Intent intent = new Intent();
			setResult(98, intent);
			finish();				
		}			
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_back)
		{
			Intent intent = new Intent();
			setResult(98, intent);
			finish();
		}
		else if(v.getId()==R.id.iv_speed)
		{	
			showseldialog();		
		}
		else if(v.getId()==R.id.btn_reload)
		{    new getLoc().execute();  }
		else if(v.getId()==R.id.ItemImage)
		{ 
	    	// Reads mparams, which is first assigned in getLoc.onPostExecute, and indexes the
	    	// arrays without the bounds checks used in the info-window handlers.
	    	fimei=imeidatas[nindex];
    		fname=equdatas[nindex];
    		fcp=cpdatas[nindex];
    		fxh=fxhdatas[nindex]; 
    		Intent intent = new Intent();
    		intent.putExtra("SID",fid); 
    		intent.putExtra("SNAME",fname); 
    		intent.putExtra("SCP",fcp); 
    		intent.putExtra("SIMEI",fimei); 
    		intent.putExtra("SXH",fxh); 
    		intent.putExtra("SADD",mparams.getFadd());
    		intent.setClass(carsruntimegoogle2.this, info.class);
    		startActivity(intent);
		}
		else if(v.getId()==R.id.iv_equdown)
		{ 	
			// The popup is created on first use and then toggled between shown and dismissed; a
			// tap on the name text does the same below.
			if(mequPop==null){
				initPop(1);
			}
			if(!mequPop.isShowing()){
				mequPop.showAsDropDown(Tv_rq_equ, 0, -5);	
			}else{
				mequPop.dismiss();
			}
		}
		else if(v.getId()==R.id.Tv_rq_equ)
		{ 
			if(mequPop==null){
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu item 0 fetches again and item 1 toggles the map type; the second argument to add is
        // the id matched in onOptionsItemSelected.
        menu.add(0, 0, 0, ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_dqwz)).setIcon(R.drawable.location);  
        menu.add(0, 1, 5, ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wxms)).setIcon(R.drawable.wx);  
		return true;  
	}  
  
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {  
		switch (item.getItemId()) {
		case 0:
			//定位：直接刷新
			new getLoc().execute();
			break;
		case 1:
			//刷新
			 if(item.getTitle().equals(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wxms)))
			 { 
				 
				//移除旧的圆和标注
			        if(circle!=null&&circle.isVisible())circle.remove();
			        if(centerMarker!=null&&centerMarker.isVisible())centerMarker.remove();
			        
				// The old overlays are cleared and a fetch follows, since onPostExecute takes its
				// coordinates from the response only in satellite mode.
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				item.setTitle(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_dtms));
				//刷新
				new getLoc().execute();
	
			 }
			 else
			 {
				 
				//移除旧的圆和标注
			        if(circle!=null&&circle.isVisible())circle.remove();
			        if(centerMarker!=null&&centerMarker.isVisible())centerMarker.remove();
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				item.setTitle(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wxms));
				//刷新
				new getLoc().execute();
			 }
			break;
		default:			
			break;
		}  
		return true;  
	}  

	
    /**
     * Runs on the Timer thread and only posts message 1, so the countdown and UI updates run on
     * the handler's thread.
     */
    TimerTask task = new TimerTask() {  
        @Override
        public void run() {  
            Message message = new Message();  
            message.what = 1;  
            handler.sendMessage(message);  
        }  
    };  
  
  
     
    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views.
     */
    final Handler handler = new Handler() {  
  
        @Override
        public void handleMessage(Message msg) {  
            switch (msg.what) { 
            case 1:
            	// With an interval of 30, the fetch starts on the thirtieth tick after isRefresh
            	// becomes true, and nowtime is reset to 30.
            	if(isStop) break;
            	if(isRefresh){
            	nowtime--;
            	 
                if(nowtime<=0)
                {   nowtime=nspeed;    
                // Holds the countdown while a fetch runs. getLoc.onPostExecute sets isRefresh back
                // to true (false while the interval is 0, no refresh), even when drawing the
                // result fails, so the next countdown starts only after the result is handled.
                isRefresh=false; 
                String sspeed=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_zzsx);
                Tv_rq_sd.setText(sspeed);
    			        new getLoc().execute();
                }else{
                // Shows the remaining seconds followed by the carsruntimebaidu_mhsx text.
                String sspeed=String.valueOf(nowtime)+ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_mhsx);
                Tv_rq_sd.setText(sspeed);
  
                }            	
            	}
                break;            
            }  
  
            super.handleMessage(msg);  
        } 
    };  
    
  //选择下拉框
    public void showseldialog() {  
    	// Label and value arrays are read by the same position; the current nspeed preselects the
    	// matching entry, or the first when none matches.
    	String[] timervalue=getResources().getStringArray(R.array.paramsvalues_list_preference);
    	int npos=0;
    	for(int i=0;i<timervalue.length;i++)
    	{
    		if(String.valueOf(nspeed).equals(timervalue[i]))
    		{npos=i;break;}
    	}
    	new AlertDialog.Builder(this)
				.setTitle(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_bcsjhqkxx))
				.setSingleChoiceItems(R.array.params_list_preference,npos,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						String[] timervalue=getResources().getStringArray(R.array.paramsvalues_list_preference);
						// The chosen value becomes both the interval and the new countdown start,
						// taking effect on the next tick.
						nspeed=Integer.valueOf(timervalue[which]);
				        nowtime=nspeed;
				        sspeed=String.valueOf(nspeed)+ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_hsx);
						// Position 6 is handled as no refresh: the label changes and the countdown
						// stops until another choice is made.
						if(which==6)
						{ 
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
	 * Reads the most recent stored row for a device id into a TGetLoc; Fcode stays "1" unless the
	 * cursor has a first row, when it becomes "0" and the columns are copied, with bak1 holding
	 * the status.
	 */
	private TGetLoc getlastloc(String sid){
		TGetLoc Equipparams = new TGetLoc();
		Equipparams.setFcode("1");
		_dbgps.open();
		Cursor cur=_dbgps.fetchgpsLast(sid);
		if(cur!=null){
		int numColumn1 = cur.getColumnIndex("lat");
		int numColumn2 = cur.getColumnIndex("lng");
		int numColumn3 = cur.getColumnIndex("fdate");
		int numColumn4 = cur.getColumnIndex("speed");
		int numColumn5 = cur.getColumnIndex("fadd");
		int numColumn6 = cur.getColumnIndex("fname");
		int numColumn7 = cur.getColumnIndex("bak1");
			if(cur.moveToFirst()){
				 
				Equipparams.setFcode("0");
				String slat=cur.getString(numColumn1);
				String slng=cur.getString(numColumn2);
				String sfdate=cur.getString(numColumn3);
				String sspeed=cur.getString(numColumn4);
				String sadd=cur.getString(numColumn5);
				String sfname=cur.getString(numColumn6);
				String sstatus=cur.getString(numColumn7);  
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
	 * Posts all ids in one request, stores each device's changed position, and returns the result
	 * code plus, for the line at nindex, the coordinates used in satellite mode.
	 */
	private TParams getlocs(String sids) {

		TParams Equipparams = new TParams(); 
		webgetpost wp=new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "m"));
		params.add(new BasicNameValuePair("mapType", "GOOGLE"));
		params.add(new BasicNameValuePair("id", sids));
		params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		String result=wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
		String Fcode="1";
		String Ferr=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_hqzbsbqcs); 
		Equipparams.setFerr(Ferr);
		// "E" keeps Fcode "1" with the general error text, and an empty body gives "-1" with the
		// carsruntimebaidu_myzbxx text.
		if(!result.equals("E")){ 
			
			if(result.equals("")){
				Equipparams.setFcode("-1");
				Ferr=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_myzbxx);
				Equipparams.setFerr(Ferr);
				return Equipparams;
			}
			
			//加入数据库
			//循环
			String[] sdatas=result.split("\r\n");
			_dbgps.open();
			for(int i=0;i<sdatas.length;i++){
				String stmp=sdatas[i];
				try {
				String s1=stmp.substring(14, stmp.length());
				//去掉两个引号和[]
				s1=s1.replace("'", "");
				s1=s1.replace("[", "");
				s1=s1.replace("]", "");	
				s1=s1.replace(";", "").trim();
				
				String[] arr=s1.split(",");
					Fcode="0";
					// Field positions used: 2 and 3 coordinates, 4 time, 5 speed, 8 name, 9 status
					// and 16 id; a line with fewer than 17 fields throws and lands in the catch.
					String cretattime=arr[4];
					String blat=arr[2];
					String blng=arr[3];
					String speed=arr[5];
					String fname=arr[8];
					String status=arr[9];
					String sfid=arr[16];

					
					// Fields 14 and 15 are a second coordinate pair, kept only for the line whose
					// position equals nindex, which assumes response lines follow the id order.
					if(nindex==i){
						String lat=arr[14];
						String lng=arr[15];
						Equipparams.setFlat(lat);
						Equipparams.setFlng(lng);
						
					}
					//先判断是否存在这个物体及是否不一样，不一样需要更换
					double dspeed = 0;
					// A speed of "null" is stored as 0; "12.345" is formatted below as "12.3km/h".
					if (!speed.equals("null")) {
						dspeed =Double.parseDouble(speed);
					}
					double dlat=Double.valueOf(blat);
					double dlng=Double.valueOf(blng);
					LatLng point = new LatLng(dlat, dlng);					
					//判断数据库是否存在，不一样重新写入
					TGetLoc oldparams=getlastloc(sfid);
					// A new row and an address lookup happen only when the device has no stored
					// row or its coordinates differ exactly from the stored ones, so an unchanged
					// device costs no extra request.
					if(oldparams.getFcode().equals("0"))
					{
						String slat=oldparams.getFlat();
						String slng=oldparams.getFlng();
						
						double doldlat=Double.valueOf(slat);
						double doldlng=Double.valueOf(slng);	
						LatLng oldpoint = new LatLng(doldlat, doldlng);	
						if(!point.equals(oldpoint))
						{
							String sAdd=getadd(sfid,blat,blng);
							// updategpsLast is called for the id before creategps writes the new
							// row.
							_dbgps.updategpsLast(sfid);
							_dbgps.creategps(sfid, fname, blat, blng, String.format("%.1fkm/h",dspeed), cretattime, sAdd,status); 					
						}						
					}
					else
					{
						String sAdd=getadd(sfid,blat,blng);
						_dbgps.updategpsLast(sfid);
						_dbgps.creategps(sfid, fname, blat, blng, String.format("%.1fkm/h",dspeed), cretattime, sAdd,status); 					
					}
					
							 
				} catch (Exception e) {
					// A failure on any line returns "-1" at once; rows from earlier lines stay
					// stored and later lines are not processed.
					Equipparams.setFcode("-1");
					Ferr=ApplicationUtil.getResourcesText(context, R.string. carsruntimebaidu_jgccqcs);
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
	 * Single-id version of the fetch: it also drops the last character of the response, stores
	 * nothing, and returns the parsed fields with an empty address.
	 */
	private TGetLoc getloc(String sid) {

		TGetLoc Equipparams = new TGetLoc();	
		webgetpost wp=new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "m"));
		params.add(new BasicNameValuePair("mapType", "GOOGLE"));
		params.add(new BasicNameValuePair("id", sid));
		String result=wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
		//解析
		String Fcode="1";
		String Ferr=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_hqzbsbqcs);
		Equipparams.setFerr(Ferr);
		
		if(!result.equals("E")){
			if(result.equals("")){
				Equipparams.setFcode("-1");
				Ferr=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_myzbxx);
				Equipparams.setFerr(Ferr);
				return Equipparams;
			}
			String s1=result.substring(14, result.length()-1);
			//去掉两个引号和[]
			s1=s1.replace("'", "");
			s1=s1.replace("[", "");
			s1=s1.replace("]", "");	
			s1=s1.replace(";", "").trim();
			
			String[] arr=s1.split(",");
			try {					 
				
				Fcode="0";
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
				double dspeed = 0;
				if (!speed.equals("null")) {
					dspeed =Double.parseDouble(speed);
				}
				Equipparams.setFspeed(String.format("%.1fkm/h",dspeed));
			} catch (Exception e) {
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
	 * Sends a coordinate pair to the web service and returns the response body as the address text
	 * stored with the row.
	 */
	private String getadd(String sid,String slat,String slng) {
		//转成地址 
		webgetpost wp=new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "addr"));
		params.add(new BasicNameValuePair("la", slat));
		params.add(new BasicNameValuePair("lg", slng));
		params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		return wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
	}
	
	protected boolean isRouteDisplayed() { 
		return false;
	} 
	
	@Override
	protected void onResume() {
		// The first resume follows onCreate, where isStop is already false; later resumes clear
		// the flag that onStop set.
		if(!isIni)
		{	isIni=true;
			}
		else
		{isStop=false;}
		super.onResume();
		acquireWakeLock();
		mapView.onResume();
		// Retries getting the map in case getMap returned null in onCreate.
		setUpMapIfNeeded();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Releases the wake lock so the screen may turn off while paused.
		releaseWakeLock();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
//页面不展示
	@Override
	protected void onStop() {
		// The timer keeps firing while stopped; this flag makes the handler ignore those ticks.
		isStop=true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so no messages reach the handler after destruction.
		timer.cancel();
		mapView.onDestroy();
	}
	
      
	/**
	 * Its constructor adds a fixed marker and a filled circle and stores them in the activity's
	 * centerMarker and circle, which later draws remove.
	 */
	class DraggableCircle {

	    private GoogleMap mMap;
	    private double radius;

	    public DraggableCircle(LatLng center, double radius,GoogleMap map) {
	        this.mMap = map;
	        this.radius = radius;

	        centerMarker = mMap.addMarker(new MarkerOptions()
	                .position(center).icon(BitmapDescriptorFactory.fromResource(ListViewcarlist.drawableIds[Integer.parseInt(fkinddatas[nindex])]))
	                .draggable(false));
	        circle = mMap.addCircle(new CircleOptions().center(center)
	                .radius(radius).strokeWidth(0f).fillColor(Color.argb(25, 58, 95, 205)));
	    }
	   
	}
	
	/**
	 * Same body as DraggableCircle; the callers pass 30 here instead of 300.
	 */
	class DraggableCircle2 {

	    private GoogleMap mMap;
	    private double radius;

	    public DraggableCircle2(LatLng center, double radius,GoogleMap map) {
	        this.mMap = map;
	        this.radius = radius;

	        centerMarker = mMap.addMarker(new MarkerOptions()
	                .position(center).icon(BitmapDescriptorFactory.fromResource(ListViewcarlist.drawableIds[Integer.parseInt(fkinddatas[nindex])]))
	                .draggable(false));
	        circle = mMap.addCircle(new CircleOptions().center(center)
	                .radius(radius).strokeWidth(0f).fillColor(Color.argb(25, 58, 95, 205)));
	    }
	   
	}
	
  	
	/**
	 * onPreExecute shows the Rl_bomup panel, doInBackground runs getlocs off the main thread, and
	 * onPostExecute hides the panel and draws the selected device.
	 */
	private class getLoc extends AsyncTask<Object, Object, Object> {  
  
            @Override  
            protected void onProgressUpdate(Object... progress) {  
            }  
  
            @Override  
            protected void onPostExecute(Object result) { 
            	try { 
            	Rl_bomup.setVisibility(View.GONE); 
            	simei=imeidatas[nindex];
				sname=equdatas[nindex];
				//先取数据库
				mparams=getlastloc(simei);
              if(mparams.getFcode().equals("0"))
              {
            	  double dlat=0,dlng=0;
            	  if(googleMap.getMapType()==GoogleMap.MAP_TYPE_SATELLITE)
            	  {
            		  // In satellite mode the coordinates are fields 14 and 15 of the response, so
            		  // the result must be the TParams that getlocs returned.
            		  TParams ts=(TParams) result;
            		  dlat=Double.valueOf(ts.getFlat());
            		  dlng=Double.valueOf(ts.getFlng());
            		  
            	  }else
            	  {
            		//获取经纬度 
						dlat=Double.valueOf(mparams.getFlat());
						dlng=Double.valueOf(mparams.getFlng()); 
            	  }
				LatLng point = new LatLng(dlat, dlng);
 
	 
            	//移除旧的圆和标注
		        if(circle!=null&&circle.isVisible())circle.remove();
		        if(centerMarker!=null&&centerMarker.isVisible())centerMarker.remove();
		        //判断是否静止
		        if(mparams.getFStaus().indexOf(ApplicationUtil.getResourcesText(carsruntimegoogle2.this.context, R.string.carsruntimebaidu_jzsj))>=0){
		        	new DraggableCircle(point, 300,googleMap);
		        }else{
		        	new DraggableCircle2(point, 30,googleMap);
		        }
				googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

					@Override
		            public View getInfoWindow(Marker marker) {
		            	View view=getLayoutInflater().inflate(R.layout.bub, null);
		            	String sContent="";
		            	TextView title=(TextView) view.findViewById(R.id.map_bubbleTitle);
		            	title.setText(sname+":"+"\n\r");
		            	TextView desc=(TextView) view.findViewById(R.id.map_bubbleStatus);
		            	desc.setVisibility(View.VISIBLE);
		            	sContent=ApplicationUtil.getResourcesText(carsruntimegoogle2.this.context, R.string.carsruntimebaidu_zt)+mparams.getFStaus();
		            	desc.setText(sContent);
		            	TextView add=(TextView) view.findViewById(R.id.map_bubbleAdd);
		            	sContent=mparams.getFadd();
		            	add.setText(sContent);
		            	TextView lc=(TextView) view.findViewById(R.id.map_bubblelc);
		            	
		            	lc.setText(ApplicationUtil.getResourcesText(carsruntimegoogle2.this.context, R.string.carsruntimebaidu_lc)+String.format("%.1fkm", mdis));
		            	TextView speed=(TextView) view.findViewById(R.id.map_bubblespeed);
		            	speed.setText(ApplicationUtil.getResourcesText(carsruntimegoogle2.this.context, R.string.carsruntimebaidu_sd)+mparams.getFSpeed());
		            	TextView fdate=(TextView) view.findViewById(R.id.map_bubbledate);
		            	fdate.setText(mparams.getFdate());
		            	return view;
		            }
					
					@Override
		            public View getInfoContents(Marker marker) {
		                return null;
		            }
		        });
		        
		        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
		            @Override
		            public boolean onMarkerClick(Marker marker) {
		            	marker.showInfoWindow();
		                return false;
		            }
		        });
		        
		        // 监听信息框被点击事件
		        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
		        	@Override
		        	public void onInfoWindowClick(Marker marker) {
		        		if( imeidatas.length>nindex)
		        		{fimei=imeidatas[nindex];}else{fimei="";}
		        		if(equdatas.length>nindex)
			        	{fname=equdatas[nindex];}else{fname="";}
		        		if(cpdatas.length>nindex)
			        	{fcp=cpdatas[nindex];}else{fcp="";}
		        		if(fxhdatas.length>nindex)
			        	{fxh=fxhdatas[nindex];}else{fxh="";}
		        		
		        		Intent intent = new Intent();
			    		intent.putExtra("SID",fid); 
			    		intent.putExtra("SNAME",fname); 
			    		intent.putExtra("SCP",fcp); 
			    		intent.putExtra("SIMEI",fimei); 
			    		intent.putExtra("SXH",fxh); 
			    		intent.putExtra("SADD",mparams.getFadd());
			    		intent.setClass(carsruntimegoogle2.this, info.class);
			    		startActivity(intent);
			            
		        	}
		        });
		        
		        
		        centerMarker.showInfoWindow();
				// The first draw jumps to zoom 15 and stops any running animation; later draws
				// only pan the camera.
				if(bfirst){bfirst=false; 
				popView.setVisibility(View.GONE);
				setUpMap(point, 15);
				googleMap.stopAnimation();
				}else{
					googleMap.animateCamera(CameraUpdateFactory.newLatLng(point));
				}
	  
              }
              else
              {
            	  popView.setVisibility(View.GONE);
              }
        	} catch (Exception e) {}  
        	isRefresh=nspeed!=0;
  
            }  
  
            @Override  
            protected void onPreExecute() {  
          	Rl_bomup.setVisibility(View.VISIBLE);
            }  
  
            @Override  
            protected Object doInBackground(Object... args) {  
            	// Fetches all devices at once; onPostExecute then picks the one at nindex.
            	return getlocs(msimes);
            }
        } 
 
//电源管理器
	private void acquireWakeLock() {
		// Releasing any held lock first means at most one lock is held, even when onCreate and
		// onResume both call this.
		if (null != wl) {
			wl.release();
		}		 
		// SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed; if no lock is returned,
		// nothing is acquired.
		wl = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SPT");	 
		if (null != wl) {
			wl.acquire();
			// With reference counting off, one release frees the lock however many times it was
			// acquired.
			wl.setReferenceCounted(false);
		}
	} 
	private void releaseWakeLock() {
		if (null != wl) {
			wl.release();
			// Clearing the field makes a second call do nothing and lets acquireWakeLock start
			// fresh.
			wl = null;
		}
	}

	/**
	 * Shifts the drawable's current bounds by half its intrinsic size; a 40 by 60 drawable at
	 * (0,0,40,60) moves to (-20,-30,20,30).
	 */
	protected Drawable boundCenterBottom(Drawable balloon) {
	int markerWidth = balloon.getIntrinsicWidth();
	int markerHeight = balloon.getIntrinsicHeight();
	Rect srcRect = balloon.getBounds();
	srcRect.offset(-markerWidth / 2, -markerHeight / 2);
	balloon.setBounds(srcRect);
	return balloon;
	} 
}
