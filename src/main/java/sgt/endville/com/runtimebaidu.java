/*
 * Shows one device's live position and track on a Baidu map, refreshed on a countdown. A
 * one-second timer posts to handler, which counts nowtime down while isRefresh is set and starts
 * getLoc at zero. getLoc fetches and parses the server reply through getloc, adds a looked-up
 * address, then appends the point to the parallel points/pointtype lists, redraws every overlay
 * and shows the device bubble. When phone location is turned on, GPS fixes are converted by the
 * server through getPygps into pointlocpy, which draws a red line and a distance to the device's
 * last point. Lifecycle callbacks pause the countdown and GPS listeners and hold a dim-screen wake
 * lock while resumed.
 */
package sgt.endville.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import sgt.endville.com.util.ApplicationUtil;
import sgt.endville.com.util.GeoPoint;

public class runtimebaidu extends Activity implements OnClickListener{
	RelativeLayout Rl_bomup,Rl_myloc;
	/**
	 * Indexed by the DL value parsed from reply field 13, clamped to 6; this set is used when the
	 * second status contains the carsruntimebaidu_dd text, dlingArr otherwise.
	 */
	int[] dlArr={R.drawable.dl_0,R.drawable.dl_1,R.drawable.dl_2,R.drawable.dl_3,R.drawable.dl_4,R.drawable.dl_5,R.drawable.dl_6};
	int[] dlingArr={R.drawable.dling_0,R.drawable.dling_1,R.drawable.dling_2,R.drawable.dling_3,R.drawable.dling_4,R.drawable.dling_5,R.drawable.dling_6};
	/**
	 * Indexed by the GSM value divided by 20 and capped at 4, so 57 gives 2 and 100 gives 5, which
	 * is capped to 4.
	 */
	int[] gsmArr={R.drawable.gsm_0,R.drawable.gsm_1,R.drawable.gsm_2,R.drawable.gsm_3,R.drawable.gsm_4};
	Button btn_back,btn_reload;
	ImageButton iv_speed,iv_mylocfocus;
	TextView Tv_rq_id,Tv_rq_rq,Tv_rq_sd,Tv_rq_dis;
	private static final int DIALOG_YES_NO_MESSAGE = 1;
	private static final int DIALOG_YES_NO2_MESSAGE = 2;
	EditText edt_username,edt_psw;
	CheckBox cb_a,cb_r;
	/**
	 * Seconds left before the next automatic fetch; the handler subtracts one on each tick and
	 * resets it to nspeed at zero.
	 */
	int nowtime=10;
	/**
	 * Refresh interval in seconds, taken from the params_cartimer preference or the interval
	 * dialog; 0 means automatic refresh is off.
	 */
	int nspeed=10;
	/**
	 * The countdown runs only while this is true; it is cleared when a fetch starts and set again
	 * in getLoc.onPostExecute, so fetches never overlap from the timer.
	 */
	boolean isRefresh=true;
	/**
	 * Set in onStop and cleared on a later onResume; while true the timer still ticks but the
	 * countdown is frozen.
	 */
	boolean isStop=false;
	/**
	 * Lets onResume tell the first resume after onCreate apart from later ones.
	 */
	boolean isIni=false;
	String sspeed="";
	/**
	 * Copied from the starting intent's extras; fkind is parsed as an int index into
	 * ListViewcarlist.drawableIds, so it must be a numeric string in range.
	 */
	String fid,fname,fcp,fimei,fxh,fkind;
	Timer timer ;
	/* 定位地址类 */
	GeoPoint pointloc=null;
	/**
	 * pointloc holds the raw phone GPS fix in microdegrees; pointlocpy holds the same fix after
	 * server conversion and is the one drawn and used for distances.
	 */
	GeoPoint pointlocpy=null;
	/* 定位信息类 */
	LocationManager lm;
	/**
	 * True while phone GPS listeners should be registered; onStop removes them and onResume
	 * registers them again only when this is set.
	 */
	boolean isgpsini=false;
	boolean isRun=true;
	/*定位地址类结束*/
	TGetLoc mparams;
	/**
	 * Last successful reply; doInBackground reuses its address when the next reply has the same
	 * coordinates.
	 */
	TGetLoc mpreparams;
	/**
	 * Only the first successful fetch sets the map centre before the overlays are built.
	 */
	boolean bfirst=true;
	Context context;
	WakeLock wl= null; 
	/**
	 * Running track length in km, summed over consecutive distinct device points.
	 */
	double mdis=0;
	
	//底部弹出面板
	LinearLayout slideArea=null;
	ImageView slideButton=null;
	/**
	 * Tracks whether the slide panel is open; showOrHideSlideLayout flips it with the panel's
	 * visibility.
	 */
	boolean switchFlag=false;
	FrameLayout switchMap=null;
	TextView switchMapTxt=null;
	FrameLayout btn_run=null;
	
	//百度地图
	private MapView mapView;
	private BaiduMap mBaiduMap;
	private InfoWindow mInfoWindow;//地图信息弹出窗口
	
	boolean isPhoneLocation=false;//是否开启手机定位
	
	/*计时器*/
	TimerTask task = new TimerTask() {
		@Override  
		public void run() {
			// The TimerTask runs on the Timer's own thread, so it only posts what=1 and leaves
			// view work to the handler on the UI thread.
			Message message = new Message();     
			message.what = 1; 
			handler.sendMessage(message);   
		}  
	}; 
	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs on the main
	 * looper where views may be touched.
	 */
	final Handler handler = new Handler() { 
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
				{
					
					// With interval 0 only the text is reset; isRefresh stays false in that case,
					// so the countdown below is skipped.
					if(nspeed==0){
						sspeed=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wkqsx);
					};
					if (!isStop){
						if (isRefresh){
							// Example with nspeed 10: ticks show 9 down to 1, the tenth tick
							// brings nowtime to 0, resets it to 10, clears isRefresh and starts
							// getLoc; counting resumes only once onPostExecute sets isRefresh
							// again.
							nowtime-=1;
							if (nowtime<=0){
								nowtime=nspeed;
								isRefresh=false;
								sspeed= ApplicationUtil.getResourcesText( context, R.string.runtimebaidu_zzsx);
								Tv_rq_sd.setText(sspeed);
								new getLoc().execute();
							}else{
								sspeed=String.valueOf(nowtime)+ ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_mhsx);
								Tv_rq_sd.setText(sspeed);
							}
						}
						
					}
				}
			}
			super.handleMessage(msg);
		}
	}; 
	
	/*
	 * 获取GPS定位
	 */
	LocationListener ll = new LocationListener() {  
		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}

		@Override
		public void onLocationChanged(Location location) {
			// A fix counts only if the last satellite status listed more than three satellites;
			// numSatelliteList is refilled by updateGpsStatus.
			if (numSatelliteList.size()>3){
				if (popViewmyloc!=null){
					double dlat=location.getLatitude();
					double dlng=location.getLongitude();
					// Degrees are stored as int microdegrees with truncation, e.g. 31.2304567
					// becomes 31230456.
					GeoPoint point = new GeoPoint((int) (dlat * 1E6), (int) (dlng * 1E6));
					if (pointloc!=null){
						// Only a fix that differs from the stored one starts a conversion; the
						// very first fix is just stored, so conversion begins with the next
						// differing fix.
						if(!pointloc.equals(point)){
							//有效 Gps
							pointloc=point;
							new getPygps().execute();
						}
					}else{
						pointloc=point;
					}
				}
			}
		}
	};
	
	/**
	 * Satellites from the latest satellite-status event; cleared and refilled on each such event.
	 */
	private List<GpsSatellite> numSatelliteList = new ArrayList<GpsSatellite>();
	private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {
	      public void onGpsStatusChanged(int event) {	  
	    	 // Passing null makes getGpsStatus return a new GpsStatus each time.
	    	 GpsStatus status = lm.getGpsStatus(null); //取当前状态  
	         updateGpsStatus(event, status);
	      }  
	};
	
	/*结束定位*/
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		setContentView(R.layout.runtimebaidu);
		// Also acquired again in onResume; acquireWakeLock releases any held lock first, so the
		// two calls do not stack.
		acquireWakeLock(); 
		context =this.getApplicationContext();
		// The extras bundle must be present; every key read here comes from the launching intent.
		Bundle bundle = getIntent().getExtras();//获得Bundle对象
		fid=bundle.getString("SID");
		fname=bundle.getString("SNAME");		
		fcp=bundle.getString("SCP");
		fimei=bundle.getString("SIMEI");
		fxh=bundle.getString("SXH");
		fkind=bundle.getString("SKIND");
		/*
		 * 获取定位时间
		 */
		String sparams_timer=ApplicationUtil.getSPValue("params_cartimer", this.getApplication());
		// A missing or empty preference falls back to 10 seconds; any other value must parse as an
		// int or Integer.valueOf throws.
		if (sparams_timer==null||sparams_timer.equals("")){
			nspeed=10;
		}else{
			nspeed=Integer.valueOf(sparams_timer);
		}
		nowtime=nspeed;
		/*
		 * 底部积压框隐藏
		 */
		Rl_bomup=(RelativeLayout)findViewById(R.id.Rl_bomup);
		// Used as a busy indicator: shown in getLoc.onPreExecute and hidden in onPostExecute.
		Rl_bomup.setVisibility(View.GONE);
		
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_back.setSelected(true);
		btn_reload=(Button)findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(this);
		btn_reload.setSelected(true);
		
		btn_run=(FrameLayout)findViewById(R.id.btn_run);
		btn_run.setOnClickListener(this);

		Tv_rq_sd=(TextView)findViewById(R.id.Tv_rq_sd);
		Tv_rq_dis=(TextView)findViewById(R.id.Tv_rq_dis);
		if(nspeed==0){
			sspeed=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wkqsx);
		}else{
			sspeed=String.valueOf(nspeed)+ ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_mhsx);
		}
		Tv_rq_id=(TextView)findViewById(R.id.Tv_rq_id);
		Tv_rq_rq=(TextView)findViewById(R.id.Tv_rq_rq);
		
		//刷新间隔设置
		iv_speed=(ImageButton)findViewById(R.id.iv_speed);
		iv_speed.setOnClickListener(this);
		iv_speed.setSelected(true);
		//我的位置落点
		iv_mylocfocus=(ImageButton)findViewById(R.id.iv_mylocfocus);
		iv_mylocfocus.setOnClickListener(this);
		iv_mylocfocus.setSelected(true);
		// Stays hidden until phone location is turned on through btn_run.
		iv_mylocfocus.setVisibility(View.INVISIBLE);
		Tv_rq_id.setText(fname);
		
		/*百度地图*/
		mapView=(MapView)findViewById(R.id.MV_rl);
		mBaiduMap=mapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		//地图中心 缩放
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.animateMapStatus(u);
		//设置普通地图
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		

		/*
		 * 自定义弹出内容
		 */
		popView = super.getLayoutInflater().inflate(R.layout.bubruntime,null);
		popView.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		popView.setVisibility(View.GONE);
		popView.findViewById(R.id.ItemImage).setOnClickListener(this);
		popViewmyloc = getLayoutInflater().inflate(R.layout.bubloc,null);
		popViewmyloc.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		popViewmyloc.setVisibility(View.GONE);
		
		// Keeps the countdown idle until the first fetch, started from onMapLoaded, finishes and
		// sets isRefresh.
		isRefresh=false;
		// A daemon timer ticking every 1000 ms after a 1000 ms delay; cancelled in onDestroy.
		timer = new Timer(true);
		timer.schedule(task, 1000, 1000); // 延时1000ms后执行，1000ms执行一次
		// 地图加载完成回调函数
		mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {  
		    public void onMapLoaded() {
		    	// The overlay draw code needs this projection, and it is read only once the map
		    	// has loaded, which is also when the first fetch starts.
		    	projection = mBaiduMap.getProjection();
		    	 //第一次运行获取定位信息
				new getLoc().execute();
		    }  
		});  
		//底部弹出控制面板
		slideArea=(LinearLayout)findViewById(R.id.slideArea);
		slideArea.setVisibility(View.GONE);
		//底部弹出控制面板收放按钮
		slideButton=(ImageView)findViewById(R.id.slideButton);
		slideButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showOrHideSlideLayout();
			}
		});
		//底部弹出控制面板--刷新车辆当前定位信息
		FrameLayout presentLoc=(FrameLayout)findViewById(R.id.presentLoc);
		presentLoc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new getLoc().execute();
				showOrHideSlideLayout();
			}
		});
		//底部弹出控制面板--地图切换
		switchMap=(FrameLayout)findViewById(R.id.switchMap);
		switchMapTxt=(TextView)findViewById(R.id.switchMapTxt);
		switchMap.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label names the mode a tap switches to, so satellite text means normal mode
				// is showing now.
				if(switchMapTxt.getText().equals(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wxms))){
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
					switchMapTxt.setText(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_dtms));
				}else{                                                
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
					switchMapTxt.setText(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wxms));
				}
				showOrHideSlideLayout();
			}
		});
		
	}
	
	//收放控制面板
	private void showOrHideSlideLayout(){
		// Flips panel visibility, the arrow image and switchFlag together so they stay in step.
		if(switchFlag==false){
			slideButton.setImageResource(R.drawable.arrow_left);
			slideArea.setVisibility(View.VISIBLE);
			switchFlag=true;
		}else{
			slideButton.setImageResource(R.drawable.arrow_right);
			slideArea.setVisibility(View.GONE);
			switchFlag=false;
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//点击返回键，关闭窗口。
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			this.setResult(98, intent);

			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		if (view.getId()==R.id.btn_back){
			Intent intent = new Intent();
			this.setResult(98, intent);
			this.finish();
		}else if(view.getId()==R.id.iv_speed){
			showseldialog();
		}else if (view.getId()==R.id.btn_reload){
			new getLoc().execute();
		}else if (view.getId()==R.id.iv_mylocfocus){
			// Centres on the converted phone point; before the first conversion has arrived a
			// toast is shown instead.
			if (pointlocpy!=null){
				LatLng cenpt = new LatLng(pointlocpy.getLatitudeE6()/1e6, pointlocpy.getLongitudeE6()/1e6);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
			}else{
				Toast.makeText(this, ApplicationUtil.getResourcesText( context, R.string.runtimebaidu_zswhqdgpssj), Toast.LENGTH_SHORT).show();
			}
		}else if (view.getId()==R.id.btn_run){
			
			// Turning on: the settings dialog is shown only if the GPS provider is off, and the
			// listeners are registered either way.
			if(isPhoneLocation==false){
				openGPSSettings();
				configgps();
				isgpsini=true;
				iv_mylocfocus.setVisibility(View.VISIBLE);
				Tv_rq_dis.setVisibility(View.VISIBLE);
				isPhoneLocation=true;
			}else{
				// Turning off: both phone points are cleared so no red line is added on the next
				// redraw, and the listeners set by configgps are removed from lm.
				pointlocpy=null;
				pointloc=null;
				popViewmyloc.setVisibility(View.GONE);
				iv_mylocfocus.setVisibility(View.INVISIBLE);
				Tv_rq_dis.setText("");
				lm.removeUpdates(ll);
				lm.removeGpsStatusListener(statusListener); 
				mapView.invalidate();
				isgpsini=false;
				isPhoneLocation=false;
			}
			//切换手机定位后，收放控制面板
			showOrHideSlideLayout();

			}else if (view.getId()==R.id.ItemImage){
			// ItemImage is in popView, which is shown only after a successful fetch, so mparams is
			// set whenever this branch runs.
			Intent intent = new Intent();
			intent.putExtra("SID", fid);
			intent.putExtra("SNAME",fname);
			intent.putExtra("SCP", fcp);
			intent.putExtra("SIMEI", fimei);
			intent.putExtra("SXH", fxh);
			intent.putExtra("SADD", mparams.getFadd());
			intent.setClass(runtimebaidu.this, info.class);
			startActivity(intent);
		}
	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	};
	
	public void showseldialog()
	{
		// Values and labels come from two parallel arrays with the same order; npos stays 0 when
		// nspeed matches no value.
		String[] timervalue=this.getResources().getStringArray(R.array.paramsvalues_list_preference);
		int npos=0;
		for (int i=0;i<timervalue.length;i++){
			if ((String.valueOf(nspeed)).equals(timervalue[i])){
				npos=i;
				break;
			}
		}
		new AlertDialog.Builder(this)
				.setTitle(ApplicationUtil.getResourcesText( context, R.string.runtimebaidu_sx))
				.setSingleChoiceItems(R.array.params_list_preference,npos,  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String[] timervalue=getResources().getStringArray(R.array.paramsvalues_list_preference);
						nspeed=Integer.valueOf(timervalue[which]);
						nowtime=nspeed;
						sspeed=String.valueOf(nspeed)+ ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_hsx);
						// Position 6 of the list is treated as the off entry: its label text is
						// replaced and the countdown is stopped.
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
	
	
	/*百度地图*/
	/*定制自己的内容*/
	View popView;
	View popViewmyloc;
	/*定制Overlay webgis*/
	private List<GeoPoint> points;
	private List<Integer> pointtype;
	/*点转换像素*/
	private Projection projection; 
	/**
	 * Canvas drawing of the track: each point is projected to screen, type 1 points become black
	 * dots and the others are joined into one green path; pointtype must stay index-aligned with
	 * mypoints.
	 */
	class MyOverlay extends OverlayOptions{
		private List<GeoPoint> mypoints;
		
		public MyOverlay(List<GeoPoint> list)
		{
			mypoints=list;
		}
		
		public void draw(Canvas canvas,MapView mapView,boolean shadow){
			Paint p = new Paint();
			p.setColor(Color.rgb(69, 139, 0));
			p.setDither(true);
			p.setStyle(Style.STROKE);
			p.setStrokeJoin(Paint.Join.ROUND);
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setStrokeWidth(5);
			p.setFlags(Paint.ANTI_ALIAS_FLAG);
			
			Paint mPaint = new Paint();  
	        mPaint.setAntiAlias(true);  
	        mPaint.setColor(Color.BLACK);
	        
	        boolean bgpsfirst=false;
			Path path = new Path();
			for(int i=0;i<mypoints.size();i++){
				Point myloc=projection.toScreenLocation(new LatLng(mypoints.get(i).getLatitudeE6()/1e6, mypoints.get(i).getLongitudeE6()/1e6));
		        if (pointtype.get(i)==1){
		        	canvas.drawPoint(myloc.x,myloc.y,mPaint);
		        }else{
		        	if (!bgpsfirst){
		    			bgpsfirst=true;
		    		    path.moveTo(myloc.x, myloc.y);  
		    		}else{
		    			path.lineTo(myloc.x, myloc.y-0);
		    		}
			       
		        }
			}
			canvas.drawPath(path, p);
			//我定位的线路：
			if (pointlocpy!=null){
				if (mypoints.size()>=1){
					Paint pmyloc = new Paint();
					pmyloc.setColor(Color.rgb(145, 0, 0));
					pmyloc.setDither(true);
					pmyloc.setStyle(Style.STROKE);
					pmyloc.setStrokeJoin(Paint.Join.ROUND);
					pmyloc.setStrokeCap(Paint.Cap.ROUND);
					pmyloc.setStrokeWidth(3);
					pmyloc.setFlags(Paint.ANTI_ALIAS_FLAG);
					Path pathloc = new Path();
					Point myloc1=projection.toScreenLocation(new LatLng(pointlocpy.getLatitudeE6()/1e6, pointlocpy.getLongitudeE6()/1e6));
					Point myloc2=projection.toScreenLocation(new LatLng(mypoints.get(mypoints.size()-1).getLatitudeE6()/1e6, mypoints.get(mypoints.size()-1).getLongitudeE6()/1e6));
					pathloc.moveTo(myloc2.x, myloc2.y);
					pathloc.lineTo(myloc1.x, myloc1.y);
					canvas.drawPath(pathloc, pmyloc);
				}
				
			}
			
		}
	}
	
	/**
	 * Builds the track with Baidu overlay options: type 1 points become blue dots of radius 1 and
	 * the others are gathered, in order, into one green polyline.
	 */
	private void addMyOverLay(List<GeoPoint> points){
		boolean bgpsfirst=false;
		List<LatLng> llpoints = new ArrayList<LatLng>(); 
		for(int i=0;i<points.size();i++){
			if (pointtype.get(i)==1){
				mBaiduMap.addOverlay(new DotOptions().center(new LatLng(points.get(i).getLatitudeE6()/1e6, points.get(i).getLongitudeE6()/1e6)).radius(1).color(0xFF0000FF) );
			}else{
				if (!bgpsfirst){
	    			bgpsfirst=true;
	    			llpoints.add(new LatLng(points.get(i).getLatitudeE6()/1e6, points.get(i).getLongitudeE6()/1e6));
	    		}else{
	    			llpoints.add(new LatLng(points.get(i).getLatitudeE6()/1e6, points.get(i).getLongitudeE6()/1e6));
	    		}
			}
		}
		// A polyline needs at least two points, so a track with a single non-dot point draws no
		// line.
		if (llpoints.size()>1){
			mBaiduMap.addOverlay(new PolylineOptions().width(8).color(Color.rgb(69, 139, 0)).points(llpoints));
		}
		llpoints.clear();
		// Red connector from the converted phone point to the last device point; llpoints is
		// reused after clear.
		if (pointlocpy!=null){
			if (points.size()>=1){
				llpoints.add(new LatLng(pointlocpy.getLatitudeE6()/1e6, pointlocpy.getLongitudeE6()/1e6));
				llpoints.add(new LatLng(points.get(points.size()-1).getLatitudeE6()/1e6, points.get(points.size()-1).getLongitudeE6()/1e6));
				mBaiduMap.addOverlay(new PolylineOptions().width(8).color(Color.rgb(145, 0, 0)).points(llpoints));
			}
		}
	}
	
	//最后一个点：车辆图标及范围圆圈
	private void addCircleOverLay(List<GeoPoint> points){
		// Marks the last point with the device icon chosen by fkind and two circles whose radius
		// is 300 for a type 1 point and 30 otherwise.
		List<GeoPoint> mypoints=points;
		if (mypoints!=null){
			if (mypoints.size()>0){
				int n = mypoints.size();
				// The radius is given in metres on the ground; the map scales it for the latitude.
				int nr=30;
				Drawable latestlocation;
				if (pointtype.get(n-1)==1){
					nr=300;
					latestlocation=getResources().getDrawable(ListViewcarlist.drawableIds[Integer.parseInt(fkind)]);
				}else{
					nr=30;
					latestlocation=getResources().getDrawable(ListViewcarlist.drawableIds[Integer.parseInt(fkind)]);
				}
				boundCenterBottom(latestlocation);
				LatLng lastll=new LatLng(mypoints.get(n-1).getLatitudeE6()/1e6, mypoints.get(n-1).getLongitudeE6()/1e6);
				mBaiduMap.addOverlay(new MarkerOptions().position(lastll).icon(BitmapDescriptorFactory.fromResource(ListViewcarlist.drawableIds[Integer.parseInt(fkind)])).perspective(false).zIndex(7));
				// Both circles share centre and radius and differ only in fill and stroke colour,
				// so they are drawn one over the other.
				mBaiduMap.addOverlay(new CircleOptions().fillColor(0x3A5FCD19).center(lastll).stroke(new Stroke(1, 0xAA000000)).radius(nr));
				mBaiduMap.addOverlay(new CircleOptions().fillColor(0x3A5FCD64).center(lastll).stroke(new Stroke(1, 0xAA888888)).radius(nr));
			}
		}
	}
	
	/*定制Overlay webgis*/
	class CircleOverlay extends OverlayOptions{
		private List<GeoPoint> mypoints;
		public CircleOverlay(List<GeoPoint> list)
		{
			mypoints=list;
			
		}
		public void draw(Canvas canvas,MapView mapView,boolean shadow){
			if (mypoints!=null){
				if (mypoints.size()>0){
					Paint p = new Paint();
					p.setStyle(Paint.Style.FILL);
					p.setARGB(25, 58, 95, 205);
					p.setDither(true);
					p.setStrokeJoin(Paint.Join.ROUND);
					p.setStrokeCap(Paint.Cap.ROUND);
					p.setStrokeWidth(5);
					p.setFlags(Paint.ANTI_ALIAS_FLAG);
					Paint p2 = new Paint();
					p2.setStyle(Paint.Style.STROKE);
					p2.setARGB(100, 58, 95, 205);
					p2.setDither(true);
					p2.setStrokeJoin(Paint.Join.ROUND);
					p2.setStrokeCap(Paint.Cap.ROUND);
					p2.setStrokeWidth(1);
					p2.setFlags(Paint.ANTI_ALIAS_FLAG);
					int n = mypoints.size();
					Point myloc=projection.toScreenLocation(new LatLng(mypoints.get(n-1).getLatitudeE6()/1e6, mypoints.get(n-1).getLongitudeE6()/1e6));
					Point pCircle = new Point(myloc.x, myloc.y);
					Drawable latestlocation;
					int nr=30;
			        // metersToEquatorPixels scales for the equator, so the radius is divided by
			        // cos(latitude); at latitude 60 the cosine is 0.5 and 30 m becomes 60 equator
			        // metres.
			        double mercator=Math.cos(Math.toRadians((double) mypoints.get(n-1).getLatitudeE6()/1e6));
					// 最后一个点，绘制车辆图标
					if (pointtype.get(n-1)==1){
						nr=300;
						latestlocation=getResources().getDrawable(ListViewcarlist.drawableIds[Integer.parseInt(fkind)]);
						// A type 1 point's icon is placed 4 px lower than the other kind.
						latestlocation.setBounds(myloc.x, myloc.y+4, myloc.x   + latestlocation.getIntrinsicWidth(), myloc.y  + latestlocation.getIntrinsicHeight()+4);
					}else{
						nr=30;
						latestlocation=getResources().getDrawable(ListViewcarlist.drawableIds[Integer.parseInt(fkind)]);
						latestlocation.setBounds(myloc.x, myloc.y, myloc.x   + latestlocation.getIntrinsicWidth(), myloc.y  + latestlocation.getIntrinsicHeight());
					}
					// Shifts the bounds up and left by half the icon size, centring the icon on
					// the projected point.
					boundCenterBottom(latestlocation);
					latestlocation.draw(canvas);
					// The stroked ring is drawn first and the translucent fill over it, both at
					// the same radius.
					canvas.drawCircle(pCircle.x, pCircle.y, projection.metersToEquatorPixels(Math.round(nr/mercator)),p2);
					canvas.drawCircle(pCircle.x, pCircle.y, projection.metersToEquatorPixels(Math.round(nr/mercator)),p);
				}
			}
			
		}
	}

	/*百度地图结束*/
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	@Override
	protected void onResume()
	{
		// The first resume follows onCreate. Later resumes clear the isStop flag set by onStop, so
		// the countdown runs again, and register the GPS listeners again that onStop removed while
		// phone location is on.
		if(!isIni){
			// First resume directly follows onCreate, where everything has just been set up.
			isIni=true;
		}else{
			isStop=false;
			if (isgpsini){
				configgps();
			}
		}
		super.onResume();
		mapView.onResume();
		acquireWakeLock();
	}

	@Override
	protected void onPause() {
		super.onPause(); 
		mapView.onPause();
		releaseWakeLock();
	}
	
	@Override
	protected void onStop()
	{
		// Freezes the countdown; GPS listeners are removed only if phone location was on.
		isStop=true;
		if (isgpsini){
			lm.removeUpdates(ll);
			lm.removeGpsStatusListener(statusListener); 
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		mapView.onDestroy();
		// Stops further ticks; the map view is destroyed before the timer is cancelled.
		timer.cancel();
	}
	
	/**
	 * Runs one fetch: onPreExecute shows the busy view and warns when offline, doInBackground
	 * fetches and fills the address, onPostExecute updates lists, overlays and bubble on the UI
	 * thread.
	 */
	private class getLoc extends AsyncTask<Object, Object, Object> {
		protected void onProgressUpdate(Object... progress) {
		}
		protected void onPostExecute(Object result) {
			try{
				Rl_bomup.setVisibility(View.GONE);
				// The result is null when doInBackground failed; the call below then throws and
				// falls to the catch, and the countdown is still restored after it.
				mparams=(TGetLoc) result;
				if (mparams.getFcode().equals("0")){
					mpreparams=mparams;
					// Fields 2 and 3 place the point on the map; fields 4 and 5 (Fglat/Fglng) are
					// only used for the address lookup.
					double dlat=Double.valueOf(mparams.getFlat());
					double dlng=Double.valueOf(mparams.getFlng());
					GeoPoint point = new GeoPoint((int) (dlat* 1E6), (int) (dlng* 1E6));
					
					
					LatLng cenpt = new LatLng(point.getLatitudeE6()/1e6, point.getLongitudeE6()/1e6);
					//第一次进来设置为中心
					if (bfirst){
						bfirst=false;
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
					}
					if (points==null){
						points=new ArrayList<GeoPoint>();
						pointtype=new ArrayList<Integer>();
					}
					if (points!=null){
						if (points.size()>=1){
							// A point equal to the last one is skipped, adding neither a point, a
							// type nor distance; point and type are always added together so the
							// lists stay the same length.
							if (!points.get(points.size()-1).equals(point)){
								double doldlng=points.get(points.size()-1).getLongitudeE6()/1e6;
								double doldlat=points.get(points.size()-1).getLatitudeE6()/1e6;
								// The sum is divided by 1000 and shown with the km suffix in the
								// bubble.
								mdis=mdis+(ApplicationUtil.getDis(doldlng, doldlat, dlng, dlat)/1000);
								// Type 1 is chosen when the status text contains the
								// carsruntimebaidu_jzsj string; it drives the dot drawing and the
								// 300 circle radius.
								if (mparams.getFStaus().indexOf(ApplicationUtil.getResourcesText( getApplicationContext(), R.string.carsruntimebaidu_jzsj))>=0){
									pointtype.add(1);
								}else{
									pointtype.add(0);
								}
								points.add(point);
							}
						}else{
							//第一个点
							points.add(point);
							if (mparams.getFStaus().indexOf(ApplicationUtil.getResourcesText( getApplicationContext(), R.string.carsruntimebaidu_jzsj))>=0){
								pointtype.add(1);
							}else{
								pointtype.add(0);
							}
							// Always true here, since this branch has just added the first point.
							if (points.size()==1){
								if (pointtype.get(0)==1){
									mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16));
								}else{
									mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(17));
								}
							}
						}
						if (points.size()>0){
							// Overlays are cleared and the whole track is rebuilt from the lists
							// on every successful fetch.
							mBaiduMap.clear();
							addMyOverLay(points);
							addCircleOverLay(points);
						}
					}
					
					
					if (popView!=null){
						popView.setVisibility(View.GONE);
						//DL＋GSM＋状态：
						ImageView DLstatus=(ImageView) popView.findViewById(R.id.DLstatus);
						// parseInt throws on non-numeric text, which lands in the catch; values
						// above 6 use the last image.
						int dlval=Integer.parseInt(mparams.getFDLstaus());
						//运行状态：
						if (mparams.getFStaus2().indexOf(ApplicationUtil.getResourcesText(getApplicationContext(),R.string.carsruntimebaidu_dd))>=0){
							DLstatus.setBackgroundResource(dlArr[dlval>6?6:dlval]);
						}else{
							DLstatus.setBackgroundResource(dlingArr[dlval>6?6:dlval]);
						}
						
						ImageView GSMstatus=(ImageView) popView.findViewById(R.id.GSMstatus);
						int gsmval=Integer.parseInt(mparams.getGsmStaus());
						// Example: a GSM value of 45 gives 45/20 = 2, the third image.
						GSMstatus.setBackgroundResource(gsmArr[gsmval/20>4?4:gsmval/20]);
						String sContent=mparams.getFStaus().trim();
						// Shortened before it is compared with the resource text below.
						sContent=sContent.replace("Base Station", "BS");
						
						//定位单位：
						ImageView DWstatus=(ImageView) popView.findViewById(R.id.DWstatus);
						if(sContent.equals(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_jzsj))){
							DWstatus.setBackgroundResource(R.drawable.jzdw);
						}else{
							DWstatus.setBackgroundResource(R.drawable.gpsdw);
						}
						//状态：
						TextView desc2 = (TextView) popView.findViewById(R.id.map_bubbleStatus2);
						desc2.setVisibility(View.VISIBLE);
						String sContent2=mparams.getFStaus2();
						desc2.setText(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_zt)+sContent2);
						//地址：
						TextView add = (TextView) popView.findViewById(R.id.map_bubbleAdd);
						sContent=mparams.getFadd();
						add.setText(sContent);
						//里程：
						TextView lc = (TextView) popView.findViewById(R.id.map_bubblelc);
						// Shows the running track length to one decimal, e.g. 3.456 shows as
						// 3.5km.
						lc.setText(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_lc)+String.format("%.1fkm", mdis));
						
						//时速：
						TextView speed = (TextView) popView.findViewById(R.id.map_bubblespeed);
						speed.setText(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_sd)+mparams.getFSpeed());
						//时间：
						TextView fdate = (TextView) popView.findViewById(R.id.map_bubbledate);
						String sfdate=mparams.getFdate();
						// Drops the last three characters, e.g. 12:34:56 becomes 12:34.
						if (sfdate.length()>3){
							sfdate=sfdate.substring(0, sfdate.length()-3);
						}
						fdate.setText(sfdate);
						//显示窗口：
						LatLng popll = new LatLng(point.getLatitudeE6()/1e6, point.getLongitudeE6()/1e6);
						
						//创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
						// The bubble is shown as the live view, so a tap on its ItemImage reaches
						// onClick and opens info; a bitmap of it would take no child clicks.
						mInfoWindow = new InfoWindow(popView, popll, -47);
						//显示 InfoWindow
						mBaiduMap.showInfoWindow(mInfoWindow);
						popView.setVisibility(View.VISIBLE);
					}
					//移动中心
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
				}else{
					// Shows the error text getloc stored for codes other than "0".
					Toast.makeText(runtimebaidu.this, mparams.getFerr(), Toast.LENGTH_LONG).show();               
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
			// This is outside the try so the countdown always resumes, even when the fetch
			// returned null or the reply failed to parse. Without it, one failed request would
			// stop automatic refresh for good. With refresh off (interval 0) it stays off.
			isRefresh=nspeed!=0;
		}
		
		protected void onPreExecute() {
			Rl_bomup.setVisibility(View.VISIBLE);
			// A missing network only gives a warning; the request still runs and getloc then
			// yields a failure code.
			if (!isConnectNet()){
				Toast.makeText(runtimebaidu.this,  R.string.carsruntimebaidu_wlwlj, Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * Fetches the device state, then fills its address, reusing the previous one when the
		 * coordinates are unchanged so a second lookup is avoided.
		 */
		protected Object doInBackground(Object... arg0) {
			TGetLoc loc;
			try{
				loc=getloc(fid);
				if (loc.getFcode().equals("0")){
					if (mpreparams!=null){
						if(mpreparams.getFglat().equals(loc.getFglat()) && mpreparams.getFglng().equals(loc.getFglng())){
							if (!mpreparams.getFadd().equals("") ){
								loc.setFadd(mpreparams.getFadd());
							}
						}
					}
					// An address is looked up only when none was reused; a failed lookup leaves it
					// empty.
					if (loc.getFadd().equals("")){
						//地址处理
						String sAdd=GetAliyunAddress(loc.getFglat(),loc.getFglng());
						loc.setFadd(sAdd);
					}
				}
				
			}catch (Exception ex){
				// Any exception yields null, which onPostExecute handles in its catch.
				loc=null;
			}
			return loc;
		}
	
	}	
	
	/**
	 * Posts m=zt with the id and language; a reply of "E" keeps code "1" with the default error,
	 * an empty reply gives "-1", and anything else is parsed.
	 */
	private TGetLoc getloc(String sid)
	{
		TGetLoc Equipparams = new TGetLoc();
		webgetpost wp=new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "zt"));
		params.add(new BasicNameValuePair("cid", sid));
		params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		String result =wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
		// Default code and error, kept when the reply is "E".
		String Fcode = "1";
		String Ferr=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_hqzbsbqcs);
		Equipparams.setFerr(Ferr);
		if (!result.equals("E")){
			if (result.equals("")){
				Fcode = "-1";
				Ferr=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_myzbxx);
				Equipparams.setFerr(Ferr);
			}else{
				// The reply is cut by dropping its first 14 characters and its last one, then
				// quotes, brackets and semicolons are removed and the rest is split on commas.
				// Fields 2 to 7 and 11 to 15 are read, so a reply shorter than 15 characters or with
				// fewer than 16 fields throws here and becomes code "-1".
				try{
					result=result.substring(14, result.length()-1);
					result=result.replace("'", "");
					result=result.replace("[", "");
					result=result.replace("]", "");
					result=result.replace(";", "").trim();
					String[] arr=result.split(",");
					String cretattime,blat,blng,olat,olng,speed,status,status2,dlstatus,gsmstatus;
					// Set before the fields are read, so any throw below resets it to "-1" in the
					// catch.
					Fcode="0";
					cretattime=arr[6];
					blat=arr[2];
					blng=arr[3];
					olat=arr[4];
					olng=arr[5];
					speed=arr[7];
					status=arr[11];
					status2=arr[12];
					dlstatus=arr[13];
					// Field 14 is not read.
					gsmstatus=arr[15];
					Equipparams.setFadd("");
					Equipparams.setFdate(cretattime);
					Equipparams.setFlat(blat);
					Equipparams.setFlng(blng);
					Equipparams.setFglat(olat);
					Equipparams.setFglng(olng);
					Equipparams.setFStaus(status);
					Equipparams.setFStaus2(status2);
					Equipparams.setFDLstaus(dlstatus);
					Equipparams.setGsmStaus(gsmstatus);                                                                                          
					double dspeed=0;
					// A literal "null" speed shows as 0.0km/h; any other value must parse as a
					// double.
					if (!speed.equals("null")){
						dspeed=Double.parseDouble(speed);
					}
					Equipparams.setFspeed(String.format("%.1fkm/h", dspeed));
					
				}catch (Exception ex)
				{
					Fcode = "-1";
					Ferr=ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_jgccqcs);
					Equipparams.setFerr(Ferr);
				}
			}
		}
		Equipparams.setFcode(Fcode);
		// Sets the error again at the end so Ferr always matches the code's branch.
		Equipparams.setFerr(Ferr);
		return Equipparams;
	}
	
	/**
	 * Posts the point with m=py and map=baidu; returns "" for "E" or an empty reply and the raw
	 * reply otherwise, which getPygps expects as "lat,lng".
	 */
	private String getpygps(GeoPoint point){
		webgetpost wp=new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "py"));
		params.add(new BasicNameValuePair("map", "baidu"));
		params.add(new BasicNameValuePair("la", String.valueOf(point.getLatitudeE6()/1e6)));
		params.add(new BasicNameValuePair("lg", String.valueOf(point.getLongitudeE6()/1e6)));
		String result =wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
		String Result="";
		if (!result.equals("E")){
			if (result.equals("")){
				Result="";
			}else{
				Result=result;
			}
		}
		return Result;
	}
	
	/**
	 * sAdd starts empty, so the result always comes from getaddbyweb.
	 */
	private String getadd(String sid,String slat,String slng)
	{
		String sAdd="";
		if (sAdd.equals("")){
			sAdd=getaddbyweb(sid,slat, slng);
		}
		return sAdd;
	}
	/**
	 * Posts m=addr with both coordinates and the language and returns the raw reply text.
	 */
	public String GetAddress(String lat,String lng){
		webgetpost wp=new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "addr"));
		params.add(new BasicNameValuePair("la", lat));
		params.add(new BasicNameValuePair("lg", lng));
		params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		return wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
	}
	/**
	 * Coordinates go in the URL with an empty parameter list; reads addrList, where the first
	 * entry with a non-empty admName gives admName without commas plus name, and the next such
	 * entry appends its name and distance and ends the loop.
	 */
	public String GetAliyunAddress(String lat,String lng){
		try{
			String result = "";
			String address="";
			//地址处理参数
			webgetpost wp = new webgetpost(getApplicationContext());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			result=wp.doPost(ApplicationUtil.getREGEOCODING_URL() + "?l="+lat+","+lng+"&type=111", params);
			JSONObject obj = new JSONObject(result);
			JSONArray jsList=(JSONArray)obj.get("addrList");
			for (int i = 0; i < jsList.length(); i++){
				JSONObject addobj =(JSONObject)jsList.get(i);
				String name=addobj.getString("name");
				String admName=addobj.getString("admName");
				// Distance is truncated to whole metres, e.g. 120.7 becomes 120.
				int distance=(int)Double.parseDouble(addobj.getString("distance"));
				if(admName!=null&&!admName.equals("")){
					if (address != null&&!address.equals("")){
						address += ",距离" + name + ":" + distance + "米.";
						break;
					}else{
						address+=admName.replace(",", "") + name;
					}
				}
	        }
			return address;
		}catch(Exception ex){
			// Any failure in the request or the JSON gives an empty address.
			return"";
		}
    }
	private String getAddbybaidu(String lat,String lng)
	{

		double nlat=Double.parseDouble(lat);
		double nlng=Double.parseDouble(lng);
        
		return "";
	}
	
	/**
	 * Sends a GET with the coordinates as q and csv output; the address is the text between the
	 * first two double quotes, or the whole reply otherwise, and "E" gives "".
	 */
	private String getaddbyweb(String sid,String slat,String slng)
	{
		String sAdd="";
		webgetpost wp =new webgetpost(getApplicationContext());
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("output", "csv");
		map.put("key", "abcdef");
		map.put("q", slat+","+slng);
		String result=wp.doGet(ApplicationUtil.GGADD, map);
		if (!result.equals("E")){
			// With no quote n1 and n2 are both -1, and with one quote n2 is -1, so both cases fail
			// n2>n1 and return the whole reply.
			int n1=result.indexOf("\"", 0);
			int n2=result.indexOf("\"", n1+1);
			if (n2>n1){
				sAdd=result.substring(n1+1, n2);
			}else{
				sAdd=result;
			}
			
		}
		return sAdd;
	}

	/**
	 * Offsets the drawable's current bounds by half its width left and half its height up, so its
	 * bounds must already be set.
	 */
	protected Drawable boundCenterBottom(Drawable balloon)
	{
		int markerWidth = balloon.getIntrinsicWidth();
	    int markerHeight = balloon.getIntrinsicHeight();
	    Rect srcRect = balloon.getBounds();
	    srcRect.offset(-markerWidth / 2, -markerHeight /2);
	    balloon.setBounds(srcRect);
	    return balloon;  
	}
	/**
	 * 设置屏幕一直处于开启的状态
	 */
	private void acquireWakeLock() {
		// Any held lock is released before a new one replaces it.
		if (wl!= null) {
			wl.release();
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on but dimmed while held.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SPT");

		if (wl != null) {
			wl.acquire();
			// Turned off reference counting so a single release frees the lock.
			wl.setReferenceCounted(false);
		}
	}

	/**
	 * 关闭屏幕开启模式
	 */
	private void releaseWakeLock() {
		// Sets the field to null so a later acquire starts fresh.
		if (wl != null) {
			wl.release();
			wl = null;
		}
	}
	
	/**
	 * Managed dialogs built by showDialog for the two ids; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog1=null;
		switch (id) {
			case DIALOG_YES_NO_MESSAGE: {
			    dialog1 = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.gpsopen)
				.setMessage(R.string.gpsopen)
				.setPositiveButton(R.string.kjadminsetnew_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, 0); // 此为设置完成后返回到获取界面
					}
				})
				.setNegativeButton(R.string.kjadminsetnew_close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				})
				.create();
				break;
			}
			case DIALOG_YES_NO2_MESSAGE:{
			   dialog1 = new AlertDialog.Builder(this)
			   .setIcon(R.drawable.icon)
				.setTitle(R.string.netopen)
				.setMessage(R.string.netopen)
				.setPositiveButton(R.string.kjadminsetnew_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Above GINGERBREAD_MR1 the general settings screen opens, otherwise
						// wireless settings.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ) {  
							startActivity(new Intent(Settings.ACTION_SETTINGS)); 
						} else {      
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));  
						}  

					}
				})
				.setNegativeButton(R.string.kjadminsetnew_close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				})
				.create();
			   break;
		    }
			
		}
		return dialog1;
	}  
	/*
	 * gps定位
	 */
	private void openGPSSettings() {  
        // Returns when GPS is already on; otherwise the dialog is shown without blocking, and the
        // caller registers listeners anyway.
        LocationManager alm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);  
        if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {  
            return;  
        }  
        
		showDialog(DIALOG_YES_NO_MESSAGE);
    }  
    
    private void openNetSettings() {  
        LocationManager alm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);  
        if (alm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {  
            return;  
        }  
        
		showDialog(DIALOG_YES_NO2_MESSAGE);
    }  
	
	/**
	 * Requests GPS updates at least 5000 ms and 10 m apart plus satellite status, both removed
	 * when location is turned off and in onStop.
	 */
	private void configgps() {
		lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE); 
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, ll);
		lm.addGpsStatusListener(statusListener); 
	}
	private void updateGpsStatus(int event, GpsStatus status) { 
		 // Only satellite-status events refill the list; since count runs up to maxSatellites
		 // inclusive, at most maxSatellites+1 entries are kept.
		 if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) { 
	           // 获取最大的卫星数（这个只是一个预设值） 
	           int maxSatellites = status.getMaxSatellites(); 
	           // 创建一个迭代器保存所有卫星 
	           Iterator<GpsSatellite> it = status.getSatellites().iterator();
	           numSatelliteList.clear();
	           int count = 0; 
	           while (it.hasNext() && count <= maxSatellites) { 
	              GpsSatellite s = it.next();
	              numSatelliteList.add(s);

	              count++; 
	           } 

		}
	 }                   
	 /**
	  * 检测网络连接是否可用
	  */
	 private boolean isConnectNet(){
		 // Reports false when there is no active network.
		 ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		 if(mNetworkInfo!=null){
			 return mNetworkInfo.isAvailable();
		 }
		 return false;
		 
	 }
	 /**
	  * Converts the latest phone fix through the server into pointlocpy in the background, then
	  * shows the phone bubble and the distance to the device's last point.
	  */
	 private class getPygps extends AsyncTask<Object, Object, Object>{
		 protected void onProgressUpdate(Object... progress) {
		 }
		 protected void onPostExecute(Object result) {
			try{
				String s=(String)result;
				if(pointlocpy!=null){
					popViewmyloc.setVisibility(View.GONE);
					//显示窗口：
					LatLng ll = new LatLng(pointlocpy.getLatitudeE6()/1e6,
							pointlocpy.getLongitudeE6()/1e6);
					
					// 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(popViewmyloc), ll, -47, new OnInfoWindowClickListener() {//listener 是 infowindow 的事件监听
						@Override
						public void onInfoWindowClick() {
							//infowindow 的点击事件
							mBaiduMap.hideInfoWindow();//关闭 infowindow
						}
					});
					//显示 InfoWindow
					mBaiduMap.showInfoWindow(mInfoWindow);
					popViewmyloc.setVisibility(View.VISIBLE);
					mapView.invalidate();
					
					
					// Distance needs at least one device point from a successful fetch; any
					// exception is swallowed by the catch.
					if (points.size()>=1){
						double dnewlng = (double) points.get(points.size()-1).getLongitudeE6() / 1e6;
						double dnewlat = (double) points.get(points.size()-1).getLatitudeE6() / 1e6;
						double doldlng = (double) pointlocpy.getLongitudeE6() / 1e6;
						double doldlat = (double) pointlocpy.getLatitudeE6() / 1e6;
						// This local mdis hides the field, so the device's track total is not
						// changed here.
						double mdis=ApplicationUtil.getDis(doldlng,doldlat,dnewlng,dnewlat);
						Tv_rq_dis.setText(ApplicationUtil.getResourcesText( context, R.string.runtimebaidu_jsbzxjl)+String.format(ApplicationUtil.getResourcesText( context, R.string.runtimebaidu_fm), mdis));
					}
					
				}
				
			}catch (Exception ex){
				
			}
		 }
		 protected void onPreExecute() {
			
		 }
		 
		 protected Object doInBackground(Object... arg0) 
		 {
			String gps="";
			try{
				if (pointloc!=null){
					gps=getpygps(pointloc);
					if (!gps.equals("")){
						String[] sgpss=gps.split(",");
						// The reply must split into exactly two parts; otherwise pointlocpy keeps
						// its previous value.
						if (sgpss.length==2){
							double dlat=Double.valueOf(sgpss[0]);
							double dlng=Double.valueOf(sgpss[1]);
							// Written on the background thread and read in onPostExecute and the
							// drawing code on the UI thread.
							pointlocpy = new GeoPoint((int) (dlat * 1E6), (int) (dlng * 1E6));
							
						}
					}
				}
			}catch(Exception ex){
				
			}
			return gps;
		}
	 }
	 
}
