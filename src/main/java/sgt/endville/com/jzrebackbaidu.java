/*
 * Plays back a device's recorded route on a Baidu map for a chosen time range. onCreate stores a
 * default range in shared preferences and opens SettingMapTimeActivity. An OK result clears the
 * map and starts getjzDataTask. That task asks the server for a record count, then fetches the
 * records in 30-minute windows, appending points, times and speeds to three index-aligned lists. A
 * 500 ms timer posts message 1 to handler on the main thread; while isPlay is set, every delaymax
 * ticks it draws the route up to pitem through MyOverlay and fills the bottom panel, and onStop
 * drops the data and cancels that timer.
 */
package sgt.endville.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import sgt.endville.com.util.ApplicationUtil;
import sgt.endville.com.util.GeoPoint;

public class jzrebackbaidu extends Activity {

	/* 地图 */
	private BaiduMap mBaiduMap;
	/**
	 * Hosts the map; stop bubbles are added to it as child views rather than as map overlays, so
	 * setMapView removes them one by one through viewsinmap.
	 */
	private MapView mapView;
	/* 数据 */
	private List<GeoPoint> jzpoints;


	/**
	 * Filled from the intent extras in onCreate; fimei is sent to the server as "id", and fname is
	 * shown on the bottom panel.
	 */
	String fid, fname, fcp,fimei,fxh;

	/**
	 * Application context set in onCreate and used to look up resource strings, including from the
	 * background task.
	 */
	Context context;
    
    /**
     * Loading panel: shown in onPreExecute, hidden on progress code "2" and again in
     * onPostExecute.
     */
    RelativeLayout Rl_ms_bomup;
 	TextView Tv_rq_loading;

	private TextView Tv_rq_id;
	private TextView Tv_rq_rq;
	private TextView Tv_rq_sd;
	private TextView Tv_rq_time;
	private TextView Tv_rq_lc;
	private String beg, end;
	Button btn_back, btn_rq_play;
	
	private SeekBar sk_seekBar;
	
	/**
	 * jzdatetimes and speed are parallel to jzpoints, one entry per point. The load task fills
	 * these lists while playback reads them, so they are synchronized lists, and a record's point
	 * goes in last.
	 */
	private List<String> jzdatetimes = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Indices of points that already have a stop bubble; draw runs on every playback step over a
	 * growing prefix, so this keeps each gap from getting a second bubble.
	 */
	private List<Integer> jzlistpop = new ArrayList<Integer>();
	/**
	 * Every stop bubble view added to mapView, kept so setMapView can remove them when a new range
	 * is picked.
	 */
	private List<View> viewsinmap = new ArrayList<View>();
	
	private List<String> speed=Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Number of points played so far and the index of the next one; once it reaches
	 * jzpoints.size(), playback is finished and the play button shows the reload image.
	 */
	private int pitem = 0;
	
	/**
	 * Daemon timer whose task ticks every 500 ms, so it does not keep the process alive by itself.
	 */
	private Timer timer = new Timer(true);
	/**
	 * Ticks since the last playback step; a step happens each time it reaches delaymax, so the
	 * step period is delaymax × 500 ms (3 → 1.5 s, 1 → 0.5 s).
	 */
	private int delay = 0;
	/**
	 * Set to 1, 2 or 3 by menu items 3, 4 and 5; 3 matches item 5, which starts out checked.
	 */
	private int delaymax = 3;
	
	/**
	 * Counts ticks while isShowRate is true; at 10 ticks (5 seconds) isShowRate turns false, and
	 * the count is capped at 100.
	 */
	private int hiddenRate=0;
	private boolean isShowRate=true;

	/**
	 * Only available once the map reports it has loaded, so it stays null until then.
	 */
	private Projection projection;
    
	/**
	 * Rebuilt on every playback step from the prefix of points played so far.
	 */
	private MyOverlay myOverlayjz;
	
	/**
	 * setMapView sets this to true, so a new range starts playing on its own as its points arrive.
	 */
	private boolean isPlay = false;
	
	/**
	 * Screen-dim wake lock, held between onResume and onPause.
	 */
	PowerManager.WakeLock wl = null;
	
	private boolean isDrawAllPath = false;

	/**
	 * The load task of the range shown; a newly picked range cancels it.
	 */
	private AsyncTask<Object, Object, Object> jzTask;
	

	TGetLoc[] loc;
	
	/**
	 * Info window of the last tapped stop bubble; it reuses the single popViewinfo layout.
	 */
	private InfoWindow mInfoWindow;
	
	/**
	 * Despite extending OverlayOptions, draw adds the polyline, marker and bubbles to mBaiduMap
	 * itself and also writes the bottom panel texts.
	 */
	class MyOverlay extends OverlayOptions {
		/**
		 * A prefix of jzpoints starting at index 0, so index i here lines up with
		 * jzdatetimes.get(i) and speed.get(i).
		 */
		private List<GeoPoint> mypoints;

		public MyOverlay(List<GeoPoint> list) {
			mypoints = list;
		}

		/**
		 * Turns the points into LatLngs, adds a bubble wherever two neighbouring records are more
		 * than an hour apart, then draws a polyline and a marker at the last point and fills the
		 * panel with that point's speed and time.
		 */
		public void draw() {
			/*绘制路线图层*/
			List<LatLng> llpoints=new ArrayList<LatLng>();
			if (mypoints != null && mypoints.size() > 0) {
				Paint paint = new Paint();
				paint.setColor(Color.rgb(69, 139, 0));
				paint.setDither(true);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setStrokeWidth(5);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				Paint mPaint = new Paint();
				mPaint.setAntiAlias(true);
				mPaint.setColor(Color.BLACK); // 设置颜色
				// E6 integers are turned back into degrees, e.g. 31230000 / 1e6 → 31.23.
				for (int i = 0; i < mypoints.size(); i++) {
					if (i == 0){
						llpoints.add(new LatLng(mypoints.get(i).getLatitudeE6()/1e6,mypoints.get(i).getLongitudeE6()/1e6));
					}
					else{
						llpoints.add(new LatLng(mypoints.get(i).getLatitudeE6()/1e6,mypoints.get(i).getLongitudeE6()/1e6));
					}
					if (i > 0) {
						//当相邻两个时间相差1小时显示停留时间对话框
						String sbg = jzdatetimes.get(i - 1);
						String sed = jzdatetimes.get(i);
						// Both neighbouring timestamps are parsed in yyyy-MM-dd HH:mm:ss, the form
						// getjzData leaves them in after replacing '/' with '-'.
						ParsePosition pos1 = new ParsePosition(0);
						SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date dbeg=simpledateformat.parse(sbg, pos1);
						ParsePosition pos2 = new ParsePosition(0);
						Date dend=simpledateformat.parse(sed, pos2);
						long ln = dend.getTime() - dbeg.getTime();
						// 60 × 60 × 1000 = 3,600,000 ms; a gap of exactly one hour gets no bubble.
						if (ln > 60 * 60 * 1000) { // 大于1小时
							if (jzlistpop.indexOf(i) < 0) {
								jzlistpop.add(i);
								// Splits the gap into whole hours, minutes and seconds, e.g. ln =
								// 5,430,000 ms → 5430 s → 1 h, (5430 % 3600) / 60 = 30 min, 5430 %
								// 60 = 30 s.
								int nhour = Math.round(ln / 1000 / 60 / 60);
								int nminu = Math.round((ln / 1000 % (60 * 60)) / 60);
								int nsec = Math.round((ln / 1000 % 60));
								String sdis = ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_tl) + String.valueOf(nhour)+ ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_xs)+ String.valueOf(nminu)
										+ ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_f) + String.valueOf(nsec)+ ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_m);
                                // In mapMode the bubble is pinned to the point's coordinates, so
                                // it moves with the map when panned or zoomed.
                                final View popView1 = getLayoutInflater().inflate(R.layout.bubpoint, null);
                                viewsinmap.add(popView1);
                              //设置View的布局
                                popView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                                mapView.addView(popView1, new MapViewLayoutParams.Builder().layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).position(new LatLng(mypoints.get(i).getLatitudeE6()/1e6,mypoints.get(i).getLongitudeE6()/1e6)).build());
                                // The tag carries the point and the three label texts, so the
                                // click handler needs nothing from the loop's variables.
                                TStopinfo stopinfo=new TStopinfo();
                                stopinfo.setPoint(mypoints.get(i));
                                stopinfo.sets1(sdis);
                                stopinfo.sets2(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_ks)+sbg);
                                stopinfo.sets3(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_js)+sed);
                                popView1.setTag(stopinfo);
                                popView1.setVisibility(View.VISIBLE);

                                // A tap fills the shared popViewinfo with this stop's texts and
                                // shows it as an info window at the stop point, shifted by -47 on
                                // the y axis so it sits above the bubble.
                                popView1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        TStopinfo stopinfo=(TStopinfo)v.getTag();
                                        GeoPoint p = stopinfo.getPoint();
                                        String s1=stopinfo.gets1();
                                        String s2=stopinfo.gets2();
                                        String s3=stopinfo.gets3();

                                        //点击弹出泡泡图
                                        TextView title = (TextView) popViewinfo.findViewById(R.id.map_bubbleTitle);
                                        title.setText(s1);

                                        TextView map_bubblebg = (TextView) popViewinfo.findViewById(R.id.map_bubblebg);
                                        map_bubblebg.setText(s2);

                                        TextView map_bubbleed = (TextView) popViewinfo.findViewById(R.id.map_bubbleed);
                                        map_bubbleed.setText(s3);

                                        mInfoWindow = new InfoWindow(popViewinfo, new LatLng(p.getLatitudeE6()/1e6, p.getLongitudeE6()/1e6), -47);
                                        mBaiduMap.showInfoWindow(mInfoWindow);
                                        popViewinfo.setVisibility(View.VISIBLE);
                                    }
                                });
							}
						}
					}
					
				}
				//画线
				if(llpoints.size()>1){
					// A polyline needs at least two points; with a single point only the marker is
					// drawn.
					OverlayOptions ooPolyline = new PolylineOptions().width(5)
							.color(Color.rgb(69, 139, 0)).points(llpoints);
			    	mBaiduMap.addOverlay(ooPolyline);
				}
				if (mypoints.size() > 0) {
                    //最后一点
                    LatLng latLngd = new LatLng(mypoints.get(mypoints.size()-1).getLatitudeE6()/1e6, mypoints.get(mypoints.size()-1).getLongitudeE6()/1e6);
                    
                    // zIndex 7 keeps the current-position marker above the route line.
                    OverlayOptions ooA = new MarkerOptions().position(latLngd)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.locicon))
							.perspective(false).zIndex(7);
					
					mBaiduMap.addOverlay(ooA);

					
					Paint.FontMetrics fm = mPaint.getFontMetrics();
					int i = (int) Math.ceil(fm.descent - fm.top);
					
					// The panel shows the range from preferences: the begin date with '-' turned
					// into '/', directly followed by the begin time, then "-" and the end time.
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getApplication());
					String sbgdate=prefs.getString("textBegDate", "");
					sbgdate=sbgdate.replace('-', '/');
					String beg = sbgdate+ prefs.getString("textBegTime", "");
					String end =  prefs.getString("textEndTime", "");
					
					Tv_rq_id.setText(fname);
					Tv_rq_rq.setText(beg+ "-" + end);
					// Speed and time are taken for the last drawn point, index mypoints.size() -
					// 1, which is valid because the three lists are index-aligned.
					Tv_rq_sd.setText(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_sdm)+speed.get(mypoints.size() - 1));
					String sDate = jzdatetimes.get(mypoints.size() - 1);
					// Keeps only the part from the first space on, i.e. the time of day with its
					// leading space; a string without a space, or one starting with a space, is
					// shown whole.
					int npos1 = sDate.indexOf(" ");
					if (npos1 > 0) {
						sDate = sDate.substring(npos1, sDate.length());
					}
					Tv_rq_time.setText(sDate);
				}
			}
		}
	}

	// 绘制menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// First parameter is the group id. Second is the value of menu.
		// Two additional parameters are the position within order of menu and
		// display names of menu
		menu.add(0,0, 0, ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_qj)).setIcon(R.drawable.menu_batch_sit);
		// Group 1 is made exclusive-checkable, so checking one speed item unchecks the others;
		// item 5 starts checked, matching delaymax = 3.
		SubMenu subMenu = menu.addSubMenu(0, 1, 1, ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_sd)).setIcon(
				R.drawable.menu_batch_speed);
		subMenu.add(1, 3, 0, ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_ksbf)).setCheckable(true).setChecked(false);
		subMenu.add(1, 4, 1, ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_zcbf)).setCheckable(true).setChecked(false);
		subMenu.add(1, 5, 2, ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_msbf)).setCheckable(true).setChecked(true);
		subMenu.setGroupCheckable(1, true, true);

		return true;
	}

	@Override
	// menu菜单事件
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 0 reopens the range picker with request code 1; onActivityResult handles its
		// answer.
		int item_id = item.getItemId();
		switch (item_id) {
		case 0:
			Intent intent = new Intent(this, SettingMapTimeActivity.class);
			startActivityForResult(intent, 1);
			break;
		case 2:
			this.finish();
		case 3:
			// Items 3 to 5 set how many 500 ms ticks pass between playback steps.
			delaymax = 1;
			item.setChecked(true);
			break;
		case 4:
			delaymax = 2;
			item.setChecked(true);
			break;
		case 5:
			delaymax = 3;
			item.setChecked(true);
			break;
		
		}
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			  // 隐藏应用程序的标题栏  
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		// requestWindowFeature has to run before setContentView, which is why the title bar is
		// hidden first.
		setContentView(R.layout.jzgmapviewsbaidu);
		
		acquireWakeLock();
		
		// Expects the extras SID, SNAME, SCP, SIMEI and SXH from the starting intent.
		final Bundle bundle = this.getIntent().getExtras();
		fid = bundle.getString("SID");
		fname = bundle.getString("SNAME");
		fcp = bundle.getString("SCP");
		fimei= bundle.getString("SIMEI");
		fxh=bundle.getString("SXH");
		context = getApplicationContext();

		Rl_ms_bomup = (RelativeLayout) this.findViewById(R.id.Rl_bomup);
		
		Rl_ms_bomup.setVisibility(View.GONE);
		
		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(button_listener);
		btn_back.setSelected(true);
		
		btn_rq_play = (Button) this.findViewById(R.id.btn_rq_play);
		btn_rq_play.setOnClickListener(button_listener);

		Tv_rq_loading = (TextView) this.findViewById(R.id.Tv_rq_loading);
		Tv_rq_id = (TextView) this.findViewById(R.id.Tv_rq_id);
		Tv_rq_rq = (TextView) this.findViewById(R.id.Tv_rq_rq);
		Tv_rq_sd = (TextView) this.findViewById(R.id.Tv_rq_sd);
		Tv_rq_time = (TextView) this.findViewById(R.id.Tv_rq_time);
		Tv_rq_lc = (TextView) this.findViewById(R.id.Tv_rq_lc);

		sk_seekBar = (SeekBar) this.findViewById(R.id.sk_seekBar); 
		
		// The seek bar only shows progress: its max is the server's count and its progress is
		// pitem + 1.
		sk_seekBar.setEnabled(false);
		
		mapView = (MapView) this.findViewById(R.id.mvmapview);

		mBaiduMap = mapView.getMap();
		//获取投影对象
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				projection = mBaiduMap.getProjection();
			}
		}); 
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplication());
		// Seeds the picker's defaults: the begin date from getDate, a begin time from
		// getTimebefore(3) and an end time from getTime.
		prefs.edit().putString("textBegDate",ApplicationUtil.getDate()).commit();
		prefs.edit().putString("textBegTime",ApplicationUtil.getTimebefore(3)).commit();
		prefs.edit().putString("textEndTime",ApplicationUtil.getTime()).commit();
		
		// The picker opens right away; nothing loads until it returns RESULT_OK.
		Intent intent = new Intent(this, SettingMapTimeActivity.class);
		startActivityForResult(intent, 1);
		
		// Ticks start before any data exists; handler skips playback while jzpoints is empty.
		timer.schedule(task, 500, 500);
		
		// popViewinfo has to exist before setMapView, which hides it.
		popViewinfo = super.getLayoutInflater().inflate(R.layout.bubinfo, null);

		setMapView();

        //设置View的布局
        popViewinfo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        //将气泡隐藏
        popViewinfo.setVisibility(View.GONE);
		// The image inside the info bubble closes it through button_listener.
		ItemImage = (ImageView) popViewinfo.findViewById(R.id.ItemImage);
		ItemImage.setOnClickListener(button_listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves with result code 98, the same as btn_back.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(98, intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	
	View popViewinfo;
	
	ImageView ItemImage;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	
	/**
	 * Centres the map on point n without changing the zoom; n has to be a valid index into
	 * jzpoints.
	 */
	private void setMapCenter(int n) {
		if (n <= 1) {
			LatLng cenpt = new LatLng(
					jzpoints.get(n).getLatitudeE6()/1e6,
					jzpoints.get(n).getLongitudeE6()/1e6);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
		} else {
			LatLng cenpt = new LatLng(
					jzpoints.get(n).getLatitudeE6()/1e6,
					jzpoints.get(n).getLongitudeE6()/1e6);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
		}

	}
	
	
	/**
	 * Resets everything for a new range: zooms to 16, empties the points, times, speeds and bubble
	 * indices, clears the map overlays, removes the bubble views and hides the info bubble. It
	 * then sets isPlay so the new data plays as it arrives. onActivityResult calls it while
	 * holding the jzdatetimes lock.
	 */
	private void setMapView() {
		// 控制地图缩放效果
		mapView.setClickable(true);
		
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
		
		// 如果集合不为空则清空
		if (jzpoints != null) {
			jzpoints.clear();
		} else {
			// Synchronized because the background task appends to it while the main thread reads
			// it.
			jzpoints = Collections.synchronizedList(new ArrayList<GeoPoint>());
		}
		pitem=0;
		
		jzdatetimes.clear();
		jzlistpop.clear();
		speed.clear();
		mBaiduMap.clear();
		if(viewsinmap.size()>0){
			for (int i = 0; i < viewsinmap.size(); i++) {
				mapView.removeView(viewsinmap.get(i));
			}
		}
		viewsinmap.clear();
		myOverlayjz=null;
	    popViewinfo.setVisibility(View.GONE);
	    isPlay=true;
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Shifts the drawable's bounds left by half its width and up by half its height, e.g. bounds
	 * (0,0,40,60) become (-20,-30,20,30).
	 */
	protected Drawable boundCenterBottom(Drawable balloon) {
		int markerWidth = balloon.getIntrinsicWidth();
		int markerHeight = balloon.getIntrinsicHeight();
		Rect srcRect = balloon.getBounds();
		srcRect.offset(-markerWidth / 2, -markerHeight / 2);
		balloon.setBounds(srcRect);
		return balloon;
	}
	
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK acts; any other result leaves the current data and playback as they are.
		switch (resultCode) {
		case Activity.RESULT_OK:
			// The task later appends ":00" and parses with yyyy-MM-dd HH:mm:ss, so beg and end are
			// expected without seconds.
			Bundle b = data.getExtras(); // data为时间设置界面回传的Intent
			beg = b.getString("beg");// 回传的开始时间
			end = b.getString("end");
			// The task of the earlier range is cancelled, and the lists are cleared under the lock
			// that getjzData adds under, so nothing of that range is added after.
			if (jzTask != null) {
				jzTask.cancel(false);
			}
			synchronized (jzdatetimes) {
				setMapView();
			}
			// Arguments are operation code 1, the begin time and the end time.
			jzTask = new getjzDataTask().execute(1, beg, end);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view needs the activity's lifecycle calls forwarded to it.
		mapView.onResume();
		// The wake lock is held only while the activity is in the foreground; onPause releases it.
		acquireWakeLock();
		
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		mapView.onPause();
		releaseWakeLock();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop cancelled the timer, and a cancelled Timer cannot be scheduled again.
		timer = new Timer(true);
		// Same work as the field task: post message 1 to handler every 500 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 500, 500);
	}

	@Override
	protected void onStop() {
		try {
			// Playback stops and the data is dropped. With jzpoints null, the play button shows
			// the "no data" toast until a new query runs. onRestart schedules a new timer.
			isPlay = false;
			pitem = 0;
			jzdatetimes.clear();
			speed.clear();
			// Only the overlays are cleared here; bubble views and jzlistpop stay until setMapView
			// runs for the next range.
			mBaiduMap.clear();
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (jzpoints != null) {
				jzpoints = null;
			}
			
		} catch (Exception e) {

		}
		super.onStop();

	}
	
	@Override
	 protected void onDestroy() {
	  super.onDestroy();
	  mapView.onDestroy();
	 }

	/**
	 * Posts m=cc with the device id and range and returns the server's count. A reply of "E", a
	 * reply that is not an integer, or a failed post all give -1, e.g. "120" → 120.
	 */
	private int getjzCount(String sbeg, String send) {
		// 获取页面
		webgetpost wp = new webgetpost(getApplicationContext());

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "cc"));
		params.add(new BasicNameValuePair("id", fimei));
		params.add(new BasicNameValuePair("beg", sbeg));
		params.add(new BasicNameValuePair("end", send));
		params.add(new BasicNameValuePair("t", "google"));

		String result = "";
		int nCount = -1;
		// 提交页面并获取返回值
		try {
			result = wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
			if (result.equals("E")) {
				nCount = -1;
			} else {
				nCount = Integer.parseInt(result);
			}

		} catch (Exception e) {
			e.printStackTrace();
			nCount = -1;
		}

		return nCount;
	}

	/**
	 * Fetches one window's records and appends them to the shared lists. Fcode "0" means the reply
	 * was parsed (possibly partly, if an exception hit mid-parse), "-1" means the server sent the
	 * no-data text, and "1" means the reply was "E" or the post failed.
	 */
	private TParams getjzData(String sbeg, String send, AsyncTask<?, ?, ?> task) {
		TParams Equipparams = new TParams();
		// 获取页面
		webgetpost wp = new webgetpost(getApplicationContext());

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "c"));
		params.add(new BasicNameValuePair("id", fimei));
		params.add(new BasicNameValuePair("beg", sbeg));
		params.add(new BasicNameValuePair("end", send));
		params.add(new BasicNameValuePair("t", "baidu"));

		String result = "";
		String Fcode = "1";
		String Ferr = ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_sjhqsbqcs);
		Equipparams.setFerr(Ferr);
		// 提交页面并获取返回值
		try {
			result = wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
			if (!result.equals("E")) {
				if (result.trim().equals(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_myzbxx))) {
					Fcode = "-1";
					Ferr = ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_wsj);
				} else {
					Fcode = "0";
					// Quotes and brackets are removed, and '/' becomes '-' so the dates match the
					// yyyy-MM-dd pattern used when drawing. Records are split on ';' and fields on
					// ','.
					result = result.replace("'", "");
					result = result.replace("[", "");
					result = result.replace("]", "");
					result = result.replace("/", "-");
					String[] arr = result.split(";");
					for (int i = 0; i < arr.length; i++) {
						String[] arr1 = arr[i].split(",");
							// Field 2 is the latitude and field 3 the longitude; they are stored
							// as truncated E6 integers, e.g. 31.2345678 → 31234567.
							double lat = Double.parseDouble(arr1[2]);
							double lng = Double.parseDouble(arr1[3]);
                                GeoPoint p = new GeoPoint(
										(int) (1e6 * lat),
										(int) (1e6 * lng));

							// Points, times and speeds are appended together, which keeps the
							// three lists index-aligned. Each call adds to what earlier windows
							// loaded. The record is read whole first, then added under the lock
							// that a new range clears under, and not at all once that range has
							// cancelled this task.
							String sdate = arr1[4];
							// Field 4 is the timestamp and field 6 the speed text shown on the
							// panel.
							String sspeed = arr1[6];
							synchronized (jzdatetimes) {
								if (task.isCancelled())
									break;
								jzdatetimes.add(sdate);
								speed.add(sspeed);
								jzpoints.add(p);
							}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Equipparams.setFcode(Fcode);
		Equipparams.setFerr(Ferr);

		return Equipparams;
	}

	/**
	 * Handles the back button, the bubble's close image and the play button.
	 */
	private View.OnClickListener button_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.btn_back) {
				Intent intent = new Intent();
				setResult(98, intent);
				finish();
			}else if (v.getId() == R.id.ItemImage) {
				popViewinfo.setVisibility(View.GONE);
			}else if (v.getId() == R.id.btn_rq_play){
				// jzpoints is null after onStop until the next range is picked.
				if(jzpoints==null){
					Toast.makeText(jzrebackbaidu.this,ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_wsjqcxxz),Toast.LENGTH_LONG).show();
				}else{
					// A single point has no playback, so the press does nothing.
					if(jzpoints!=null && jzpoints.size() == 1){
						
					}else{
						// After the last point has played, a press restarts from the first point
						// and keeps playing.
						if(jzpoints!=null && pitem>=jzpoints.size()){
							pitem=0;
							if(!isPlay){
								isPlay=true;
							}
							btn_rq_play.setBackgroundResource(R.drawable.pausebutton);
						}else{
							isPlay=!isPlay;
							if(isPlay){
								btn_rq_play.setBackgroundResource(R.drawable.pausebutton);
							}else{
								btn_rq_play.setBackgroundResource(R.drawable.playbutton);
							}
						}
					}
				}
			}
		};

	};

	/**
	 * Same window-by-window fetch as getjzDataTask, but it does not check for cancellation,
	 * ignores its progress codes, and on success only invalidates the map view.
	 */
	private class getDatajzTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onProgressUpdate(Object... progress) {
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				TParams params = (TParams) result;
				if (params.getFcode().equals("0")) {
					mapView.invalidate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
		};

		@Override
		protected Object doInBackground(Object... arg0) {
			TParams params = new TParams();
			try {

				int nOper = (Integer) arg0[0];
				if (nOper == 1) {
					String sbeg = (String) arg0[1] + ":00";
					String send = (String) arg0[2] + ":00";

					ParsePosition pos = new ParsePosition(0);
					SimpleDateFormat simpledateformat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date dbeg = simpledateformat.parse(sbeg, pos);
					pos.setIndex(0);
					Date dend = simpledateformat.parse(send, pos);
					params.setFcode("0");

					int nCount = 0;
					// 获取个数
					for (int i = 0; i <= 1; i++) {
						nCount = getjzCount(sbeg, send);
						if (nCount >= 0) {
							break;
						}
					}
					if (nCount > 0) {
						long lbeg = dbeg.getTime();
						long lend = dend.getTime();
						long lbt = lbeg;
						publishProgress("0", String.valueOf(nCount));

						for (int i = 0; i < 48; i++) {
							long lbtold = lbt;
							lbt += 30 * 60 * 1000;
							publishProgress("1", String.valueOf(i));
							if (lbt > lend) {
								dbeg = new Date(lbtold);
								dend = new Date(lend);
								sbeg = simpledateformat.format(dbeg);
								send = simpledateformat.format(dend);
								TParams params1 = new TParams();
								for (int j = 0; j <= 1; j++) {
									params1 = getjzData(sbeg, send, this);

									if (params1.getFcode().equals("0")) {
										publishProgress("2", String.valueOf(i));
										break;
									} else if (params1.getFcode().equals("-1")) {
										break;
									}
								}
								if (params1.getFcode().equals("0")) {
									params.setFcode("0");
									publishProgress("2", String.valueOf(i));
									break;
								}else if(params1.getFcode().equals("1")){
									params.setFcode("-1");
									params.setFerr(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_hqsjccqcs));
									break;
								} else if (params1.getFcode().equals("-1")) {
									break;
								}
							} else {
								dbeg = new Date(lbtold);
								dend = new Date(lbt);
								sbeg = simpledateformat.format(dbeg);
								send = simpledateformat.format(dend);

								TParams params1 = new TParams();
								for (int j = 0; j <= 1; j++) {
									params1 = getjzData(sbeg, send, this);
									if (params1.getFcode().equals("0")) {
										publishProgress("2", String.valueOf(i));
										break;
									} else if (params1.getFcode().equals("-1")) {
										break;
									}
								}
								// 本时段无数据时继续取下一时段
								if (!params1.getFcode().equals("0")) {
									if(params1.getFcode().equals("1")){
										params.setFcode("-1");
										params.setFerr(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_hqsjccqcs));
										return params;
									}
								}

							}

						}
						publishProgress("2", "");
						
					} else if(nCount == 0){
						params.setFcode("1");
						params.setFerr(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_csjdnwsj));
					}else if(nCount == -1){
						params.setFcode(String.valueOf(nCount));
						params.setFerr(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_hqsjccqcs));
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				params.setFerr(e.getMessage());
			}
			return params;
		}
	}

	/**
	 * The load task started by onActivityResult; progress code "0" carries the count for the seek
	 * bar max, "1" the window index (not acted on) and "2" hides the loading panel. onPostExecute
	 * shows Ferr as a toast for any Fcode other than "0".
	 */
	private class getjzDataTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onProgressUpdate(Object... progress) {
			String sOper = (String) progress[0];
			if (sOper.equals("0")) {
				String sCount = (String) progress[1];
				int ncount = Integer.parseInt(sCount);
				sk_seekBar.setMax(ncount);
			} else if (sOper.equals("2")) {
				Rl_ms_bomup.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				Rl_ms_bomup.setVisibility(View.GONE);
				TParams params = (TParams) result;
				if (!params.getFcode().equals("0")) {
					Toast.makeText(jzrebackbaidu.this, params.getFerr(),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPreExecute() {
			Rl_ms_bomup.setVisibility(View.VISIBLE);
		};

		@Override
		protected Object doInBackground(Object... arg0) {
			TParams params = new TParams();
			try {

				int nOper = (Integer) arg0[0];
				if (nOper == 1) {
					// Seconds are appended so the strings match the yyyy-MM-dd HH:mm:ss pattern.
					String sbeg = (String) arg0[1] + ":00";
					String send = (String) arg0[2] + ":00";

					ParsePosition pos = new ParsePosition(0);
					SimpleDateFormat simpledateformat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date dbeg = simpledateformat.parse(sbeg, pos);
					pos.setIndex(0);
					Date dend = simpledateformat.parse(send, pos);
					params.setFcode("0");

					int nCount = 0;
					// 获取个数
					for (int i = 0; i <= 1; i++) {
						// The count is tried at most twice, stopping at the first non-negative
						// answer.
						nCount = getjzCount(sbeg, send);
						if (nCount >= 0) {
							break;
						}
					}
					// The range is walked in 30-minute windows, at most 48, so at most 24 hours
					// after the begin time are fetched. For 08:00–09:10 the windows are
					// 08:00–08:30 and 08:30–09:00; then lbt passes 09:10, so the last window is
					// 09:00–09:10 and the loop ends.
					if (nCount > 0) {
						long lbeg = dbeg.getTime();
						long lend = dend.getTime();
						long lbt = lbeg;
						publishProgress("0", String.valueOf(nCount));

						for (int i = 0; i < 48; i++) {
							// A task cancelled for a newer range fetches no further window.
							if (isCancelled()) {
								return params;
							}
							long lbtold = lbt;
							lbt += 30 * 60 * 1000;
							publishProgress("1", String.valueOf(i));
							if (lbt > lend) {
								dbeg = new Date(lbtold);
								dend = new Date(lend);
								sbeg = simpledateformat.format(dbeg);
								send = simpledateformat.format(dend);
								TParams params1 = new TParams();
								// Each window is tried at most twice; "-1" (no data) is not
								// retried, since only "1" triggers a second try.
								for (int j = 0; j <= 1; j++) {
									params1 = getjzData(sbeg, send, this);

									if (params1.getFcode().equals("0")) {
										publishProgress("2", String.valueOf(i));
										break;
									} else if (params1.getFcode().equals("-1")) {
										break;
									}
								}
								// In the final window every outcome ends the loop; only "1" turns
								// the whole result into an error.
								if (params1.getFcode().equals("0")) {
									params.setFcode("0");
									publishProgress("2", String.valueOf(i));
									break;
								}else if(params1.getFcode().equals("1")){
									params.setFcode("-1");
									params.setFerr(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_hqsjccqcs));
									break;
								} else if (params1.getFcode().equals("-1")) {
									break;
								}
							} else {
								dbeg = new Date(lbtold);
								dend = new Date(lbt);
								sbeg = simpledateformat.format(dbeg);
								send = simpledateformat.format(dend);

								TParams params1 = new TParams();
								for (int j = 0; j <= 1; j++) {
									params1 = getjzData(sbeg, send, this);
									if (params1.getFcode().equals("0")) {
										publishProgress("2", String.valueOf(i));
										break;
									} else if (params1.getFcode().equals("-1")) {
										break;
									}
								}
								// 本时段无数据时继续取下一时段
								if (!params1.getFcode().equals("0")) {
									if(params1.getFcode().equals("1")){
										params.setFcode("-1");
										params.setFerr(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_hqsjccqcs));
										return params;
									}
								}

							}

						}
						publishProgress("2", "");
						
					} else if(nCount == 0){
						params.setFcode("1");
						params.setFerr(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_csjdnwsj));
					}else if(nCount == -1){
						params.setFcode(String.valueOf(nCount));
						params.setFerr(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_hqsjccqcs));
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				params.setFerr(e.getMessage());
			}
			return params;
		}
	}

	/**
	 * Created on the main thread, so it runs there and may touch the views and the map.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(isShowRate){
					hiddenRate+=1;
					if(hiddenRate==10){
						isShowRate=false;
					}
					if (hiddenRate>100){
						hiddenRate=100;
					}
				}
				// One playback step every delaymax ticks: centre on point pitem, move the seek
				// bar, rebuild the route from point 0 to pitem and sum its length, then advance
				// pitem.
				if (isPlay) {
					delay += 1;
					if (delay >= delaymax) {
						delay = 0;
						if (jzpoints!=null && jzpoints.size()>0) {
							if(pitem>=jzpoints.size()){
								btn_rq_play.setBackgroundResource(R.drawable.runreloadbutton);
							}else{
								btn_rq_play.setBackgroundResource(R.drawable.pausebutton);
								
								setMapCenter(pitem);

								List<GeoPoint> poly = new ArrayList<GeoPoint>();
								double mdis = 0;
								sk_seekBar.setProgress(pitem+1);
								for (int i = 0; i <= pitem; i++) {
									poly.add(jzpoints.get(i));

									double dnewlng = jzpoints.get(i).getLongitudeE6() / 1e6;
									double dnewlat = jzpoints.get(i).getLatitudeE6() / 1e6;
									if (i > 0) {
										double doldlng =  jzpoints.get(i - 1).getLongitudeE6()/ 1e6;
										double doldlat =  jzpoints.get(i - 1).getLatitudeE6()/ 1e6;
										// Each leg from getDis is divided by 1000 and the total is
										// shown to one decimal followed by "km", e.g. legs of 400
										// and 850 give "1.3km".
										mdis += ApplicationUtil.getDis(doldlng,doldlat,dnewlng, dnewlat) / 1000.0;
									}

								}
								
								Tv_rq_lc.setText(ApplicationUtil.getResourcesText(context, R.string.jzrebackbaidu_lc)+ String.format("%.1fkm", mdis));
								
								pitem += 1;

								// Clearing drops the previous step's polyline and marker before
								// the longer prefix is drawn; the bubble views are not overlays,
								// and jzlistpop keeps them from being added again.
								mBaiduMap.clear();
								myOverlayjz = new MyOverlay(poly);
								myOverlayjz.draw();

								
							}
						}
					}
				}

				break;
			}
			
			super.handleMessage(msg);
		}
	};

	
	/**
	 * Runs on the timer thread and only posts message 1; all work happens in handler on the main
	 * thread.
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
     * Any lock already held is released first, so each activity holds at most one.
     * setReferenceCounted(false) means a single release frees it however many times acquire ran.
     */
    private void acquireWakeLock(){
        if(wl != null){
            wl.release();
        }
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SPT");
        if(wl != null){
            wl.acquire();
            wl.setReferenceCounted(false);
        }
    }

    /**
     * Clears the field so the next acquireWakeLock does not release it a second time.
     */
    private void releaseWakeLock(){
        if(wl != null){
            wl.release();
            wl = null;
        }
    }	
   
}
