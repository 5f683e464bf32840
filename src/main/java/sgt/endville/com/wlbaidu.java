/*
 * Shows one device's GPS geofence on a map and lets the user change it through a web service. Once
 * the map has loaded, the fence's centre, radius and enabled flag are fetched in the background.
 * On success a marker and a circle are drawn; if no fence is set, the device's current position is
 * fetched and used as the centre instead. The seek bar sets the radius as progress plus 50 metres
 * and redraws the circle at once. The save and toggle controls send a new radius or a disable
 * request, and each successful write reloads the fence. All of this state (`gpsmRadius`,
 * `gpsmstatus`, `projection`, `myOverlay`) is shared and is only touched on the UI thread, in
 * callbacks and `onPostExecute`.
 */
package sgt.endville.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import sgt.endville.com.compoundbuttonview.CheckSwitchButton;
import sgt.endville.com.util.ApplicationUtil;
import sgt.endville.com.util.GeoPoint;

/**
 * Each network call runs in `doInBackground` of one of the three inner `AsyncTask`s. Their
 * `onPreExecute` shows `Rl_bomup` and their `onPostExecute` hides it again, so the panel is
 * visible while a request is pending.
 */
public class wlbaidu extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{
	RelativeLayout Rl_bomup;
	Button btn_back,btn_reload, btn_save,ItemImage;
	/**
	 * `fid` is the device id sent as "id" in every request; `fname` is read from the intent but
	 * not used in the code shown here.
	 */
	String fid, fname;
	
	Context context;
	private MapView mapView;
	private Marker marketItem;
	private InfoWindow mInfoWindow1;
	MyOverlay myOverlay;
	/**
	 * The fence centre is held in microdegrees, so 30.5 degrees is stored as 30500000.
	 */
	GeoPoint mGeopoint;
	/**
	 * Screen position of the last drawn centre, set by `MyOverlay.draw` from `projection`.
	 */
	Point mpoint;
    private BaiduMap mBaiduMap;
    /**
     * Stays null until `onMapLoaded`; `MyOverlay.draw` dereferences it, so drawing must wait for
     * the map to load.
     */
    private Projection projection;
	boolean isRun = true;
	/** GPS电子围栏的半径（米） */
	double gpsmRadius;
	double moldx, moldy;
	
	/**
	 * Enabled flag of the fence as the server last reported it: "1" means on and "0" means off. It
	 * starts as "0", and both save paths in `onClick` branch on it.
	 */
	String gpsmstatus = "0";
	

	
	
	// GPS电子围栏开关与半径
	CheckSwitchButton gps_mCheckSwithcButton;
	SeekBar gps_seekBar;
	TextView gps_tvMax;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.wlbaidu);
		// The caller must pass the "SID" and "SNAME" extras.
		Bundle bd = getIntent().getExtras();// 拿到从上一页的EXTRA
		fid = bd.getString("SID");// 当前的Id
		fname = bd.getString("SNAME");// 当前的名字
		context = getApplicationContext();
		Rl_bomup = (RelativeLayout) findViewById(R.id.Rl_bomup);
		// Hidden until a background task starts.
		Rl_bomup.setVisibility(View.GONE);
		
		  
        btn_back=(Button)findViewById(R.id.btn_back);
    	btn_back.setOnClickListener(this);
    	btn_back.setSelected(true);
        
    	btn_reload=(Button)findViewById(R.id.btn_reload);
    	btn_reload.setOnClickListener(this);
    	btn_reload.setSelected(true);
    	
    
    	
    	gps_mCheckSwithcButton = (CheckSwitchButton) findViewById(R.id.gps_mCheckSwithcButton);
    	gps_mCheckSwithcButton.setChecked(false);
    	gps_seekBar = (SeekBar) findViewById(R.id.gps_seekBar);
    	gps_tvMax = (TextView) findViewById(R.id.gps_tvMax);
    	
    	
    	// The listener is attached only on the next line, so this initial `setProgress` triggers
    	// no redraw. The label keeps its layout text until the fence is loaded.
    	gps_seekBar.setProgress(150);
    	gps_seekBar.setOnSeekBarChangeListener(this);
    	
    	btn_save=(Button)findViewById(R.id.btn_save);
    	btn_save.setOnClickListener(this);
        
         mapView = (MapView) findViewById(R.id.MV_rl);  
		
		mBaiduMap = mapView.getMap();
		// Zoom level 14 is only the starting view; later loads recentre the map but keep this
		// zoom.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(14);
		mBaiduMap.animateMapStatus(u);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 设置地图模式
		// 设置地图的旋转为false
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);

		// 默认围栏半径50米
		gpsmRadius = 50;
		
        // 等地图加载完成后再读取围栏
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// The fence load is started here rather than in `onCreate`, because `draw()` needs
				// a projection from a loaded map.
				projection = mBaiduMap.getProjection();
				new getgpswl().execute();// 调用线程
			}
		});
	}

	/**
	 * 拖动进度条时更新围栏半径（进度值加50米）并重绘
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar == gps_seekBar) {
			// The label shows progress plus 50, so progress 0 gives 50 m and progress 150 gives
			// 200 m.
			gps_tvMax.setText(String.valueOf(gps_seekBar.getProgress() + 50));
			if (!gps_tvMax.getText().toString().equals("")) {
				gpsmRadius = Double.parseDouble(gps_tvMax.getText()
						.toString());
				if (gpsmRadius < 50) {
					Toast.makeText(
							this,
							"GPS\u7535\u5b50\u56f4\u680f\u8bbe\u7f6e\u7684\u8ddd\u79bb\u4e0d\u80fd\u5c0f\u4e8e50\u7c73",
							Toast.LENGTH_LONG).show();
					gpsmRadius = 50;
				}

				// `clear()` removes every overlay, including the marker. Calling `draw()` again
				// adds the marker and the circle back with the new radius.
				mBaiduMap.clear();
				if (myOverlay != null) {
					myOverlay.draw();
				}
			}
		}

	}



	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press with no key repeat returns result code 97 and finishes the activity, the
		// same as `btn_back`; `super` still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(97, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_back){
			Intent intent = new Intent();
			setResult(97, intent);
			finish();
		}else if(v.getId()==R.id.btn_reload){
			new getgpswl().execute();
		}else if(v.getId()==R.id.btn_save){
			    // With the switch on, the label's radius is sent to the server (operation 1). A
			    // value below 50 is reset to 50 and not sent, and the switch is turned back off
			    // unless the server already has the fence enabled.
			    if (gps_mCheckSwithcButton.isChecked()) {
					if (!gps_tvMax.getText().toString().equals("")) {
						gpsmRadius = Double.parseDouble(gps_tvMax
								.getText().toString());
						if (gpsmRadius < 50) {
							Toast.makeText(this,"gps\u7535\u5b50\u56f4\u680f\u8bbe\u7f6e\u7684\u8ddd\u79bb\u4e0d\u80fd\u5c0f\u4e8e50\u7c73",Toast.LENGTH_LONG).show();
							gpsmRadius = 50;
							gps_tvMax.setText("50");
							if (!gpsmstatus.equals("1")) {
								gps_mCheckSwithcButton.setChecked(false);
							}
						} else {
							new setgpswl().execute(1);
						}
					}
				} else {
					// With the switch off, a disable request (operation 2) is sent only when the
					// server reports the fence as enabled, so an already disabled fence causes no
					// request.
					if (gpsmstatus.equals("1") && !gps_mCheckSwithcButton.isChecked()) {
						new setgpswl().execute(2);
					}
				}
			
		}else if(v.getId()==R.id.ItemImage){
			Toast.makeText(wlbaidu.this,"hehhe", Toast.LENGTH_LONG).show();
		}else if(v.getId()==R.id.map_btn_save){
			new setgpswl().execute(1);
		}else if(v.getId()==R.id.map_btn_cancel){
			new getgpswl().execute();
		}else if(v.getId()==R.id.map_on){
			// The map toggle decides by the last server flag rather than the switch: "0" sends the
			// current radius, and anything else sends a disable request.
			if(gpsmstatus.equals("0")){
				new setgpswl().execute(1);
			}else{
				new setgpswl().execute(2);
			}
		}
	}
		
		
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item 0 fetches the device's current position; item 1 switches between the normal and
		// satellite map types.
		menu.add(0, 0, 5, ApplicationUtil.getResourcesText(context,R.string.runtimebaidu_sx)).setIcon(R.drawable.wlrefresh);
		menu.add(0, 1, 5,ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_wxms)).setIcon(R.drawable.wx);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();

		switch (item_id) {

		case 0:
			new getLoc().execute();
			break;
		case 1:
			// The current map type is taken from the item's title. The title is then swapped to
			// name the other mode, so each tap alternates the two types.
			if (item.getTitle().equals(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_wxms))) {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				item.setTitle(ApplicationUtil.getResourcesText(context, R.string.carsruntimebaidu_dtms));
			} else {
				mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				item.setTitle(ApplicationUtil.getResourcesText(context,R.string.carsruntimebaidu_wxms));
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 设置围栏半径，成功返回"0"，失败返回"1"
	 */
	private String setwl(String sid,String rad){
		// Posts `m=setFence` with the radius string, for example "200.0" for a radius of 200.
		webgetpost wp = new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "setFence"));
		params.add(new BasicNameValuePair("radius", rad));
		params.add(new BasicNameValuePair("id", sid));
		String result = wp.doPost(ApplicationUtil.getWEB_SER_URL(), params);
		String Fcode = "1";
		// "E" from `doPost` counts as a request failure. Only the exact reply "{success:true}"
		// yields "0"; any other reply yields "1".
		if(result.equals("E")){
			return Fcode;
		}else{
			if(result.equals("{success:true}")){
				Fcode = "0";
			}else {
				Fcode = "1";
			}
		}
		return Fcode;
	}
	
	/**
	 * 设置围栏启用状态
	 */
	private String setwlstatus(String sid,String fstatus){
		webgetpost wp = new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "switchFence"));
		params.add(new BasicNameValuePair("validate_flag", fstatus));
		params.add(new BasicNameValuePair("id", sid));
		String result = wp.doPost(ApplicationUtil.getWEB_SER_URL(), params);
		// The result codes follow the requested flag: disabling gives "2" on success and "3" on
		// failure, and enabling gives "4" on success and "5" on failure.
		String Fcode = "";
		if(fstatus.equals("0")){
			Fcode = "3";
		}else if(fstatus.equals("1")){
			Fcode = "5";
		}
		
		if(result.equals("E")){
			return Fcode;
		}else{
			if(result.equals("{success:true}")){
				if(fstatus.equals("0")){
					Fcode = "2";
				}else if(fstatus.equals("1")){
					Fcode = "4";
				}
				
			}
		}
		return Fcode;
	}

	/**
	 * 获取电子围栏参数
	 */
	private TWl getwl(String sid) {
		// The `Fcode` set on the returned `TWl` is "1" for a request failure, "2" for no fence,
		// "-1" for a reply that cannot be parsed, and "0" for success with centre, radius and flag
		// filled in.
		TWl Equipparams = new TWl();
		webgetpost wp = new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "getfence"));
		params.add(new BasicNameValuePair("id", sid));
		String result = wp.doPost(ApplicationUtil.getWEB_SER_URL(), params);
		String Fcode = "1";
		String Ferr = ApplicationUtil.getResourcesText(context, R.string.wlbaidu_hqsb);
		Equipparams.setFerr(Ferr);
		// 读取的数据发生异常
		if (result.equals("E")) {
			Equipparams.setFcode(Fcode);
			Equipparams.setFerr(Ferr);
			return Equipparams;
		} else {
			// 未设置围栏
			if (result.equals("{success:false}")) {
				// The exact reply "{success:false}" means no fence exists. The caller then falls
				// back to the device's current position.
				Fcode = "2";
				Equipparams.setFcode(Fcode);
				Equipparams.setFerr(Ferr);
				return Equipparams;
				
			} else {// 成功返回
				// The reply must be a JSON object that has a "records" object; otherwise the code
				// is "-1".
				JSONObject Structs = null;
				JSONObject records = null;
				try {
					Structs = new JSONObject(result);
					Fcode = "0";
					Ferr = "";
					records = Structs.getJSONObject("records");
				} catch (JSONException e) {
					Equipparams.setFcode("-1");
					return Equipparams;
				}
				if (Fcode.equals("0")) {
					try {
						// baidu_param格式：纬度,经度,半径
						String wlparams = records.getString("baidu_param");
						String wlstatus = records.getString("validate_flag");
						Ferr = "";
						String[] arr = wlparams.split(",");
						Equipparams.setFlat(arr[0]);
						Equipparams.setFlng(arr[1]);
						Equipparams.setFrad(arr[2]);
						Equipparams.setFStaus(wlstatus);
					} catch (JSONException e) {
						Equipparams.setFcode("-1");
						return Equipparams;
					}

				} else {
					Fcode = "-1";

				}
			}
		}
		Equipparams.setFcode(Fcode);
		Equipparams.setFerr(Ferr);
		return Equipparams;
	}

	/**
	 * 获取设备当前位置
	 */
	private TGetLoc getloc(String sid) {
		TGetLoc Equipparams = new TGetLoc();
		webgetpost wp = new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "m"));
		params.add(new BasicNameValuePair("mapType", "BAIDU"));
		params.add(new BasicNameValuePair("id", sid));
		String result = wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
		String Fcode = "1";
		String Ferr = ApplicationUtil.getResourcesText(context, R.string.wlbaidu_hqzbsb);
		Equipparams.setFerr(Ferr);
		// 读取的数据发生异常
		if (result.equals("E")) {
			Equipparams.setFcode(Fcode);
			Equipparams.setFerr(Ferr);
			return Equipparams;
		} else {
			if (result.equals("")) {
				Equipparams.setFcode("-1");
				Ferr = ApplicationUtil.getResourcesText(context, R.string.wlbaidu_myzbxx);
				Equipparams.setFerr(Ferr);
				return Equipparams;
			} else {
				// The first 14 characters and the last character are dropped. Quotes, brackets and
				// semicolons are then stripped, and the rest is split on commas into positional
				// fields.
				String s1 = result.substring(14, result.length() - 1);
				s1 = s1.replace("'", "");
				s1 = s1.replace("[", "");
				s1 = s1.replace("]", "");
				s1 = s1.replace(";", "").trim();
				String[] arr = s1.split(",");
				try {
					Fcode = "0";
					// The fields read are 2 for latitude, 3 for longitude, 4 for time, 5 for speed
					// and 9 for status. A short field array or a bad number lands in the catch and
					// gives "-1".
					String cretattime = arr[4];
					String blat = arr[2];
					String blng = arr[3];
					String speed = arr[5];
					String status = arr[9];// gps运动状态
					Equipparams.setFadd("");
					Equipparams.setFdate(cretattime);
					Equipparams.setFlat(blat);
					Equipparams.setFlng(blng);
					Equipparams.setFStaus(status);
					double dspeed = 0.00;
					// A speed of "null" is treated as 0, so the speed reads "0.0km/h".
					if (!speed.equals("null")) {
						dspeed = Double.parseDouble(speed);
					}
					// One decimal place, so "12.34" becomes "12.3km/h".
					Equipparams.setFspeed(String.format("%.1fkm/h", dspeed));
				} catch (Exception ex) {
					Equipparams.setFcode("-1");
					Ferr = ApplicationUtil.getResourcesText(context, R.string.wlbaidu_jgcc);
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
	 * 计算两点间的近似距离（米）
	 */
	public static double getDis(double n1, double e1, double n2, double e2) {
		// These constants convert degree differences into metres along each axis. The two points
		// are treated as lying on a flat plane, so this is only an approximation.
		final double jl_jd = 102834.74258026089;// 每经度单位米;
		final double jl_wd = 111712.69150641056;// 每纬度单位米;
		// Two points that differ by 0.001 in latitude only are about 0.001 × 111712.69 ≈ 111.7 m
		// apart.
		double b = Math.abs((e1 - e2) * jl_jd);
		double a = Math.abs((n1 - n2) * jl_wd);
		return Math.sqrt((a * a + b * b));
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	protected Drawable boundCenterBottom(Drawable balloon) {
		// This moves the drawable's anchor to its bottom centre.
		int markerWidth = balloon.getIntrinsicWidth();
		int markerHeight = balloon.getIntrinsicHeight();
		Rect rec = balloon.getBounds();// 显示图片的范围
		// Bounds of (0,0,40,60) on a 40×60 image become (-20,-60,20,0), so the point (0,0) ends up
		// under the bottom middle of the image.
		rec.offset(-markerWidth / 2, -markerHeight);
		balloon.setBounds(rec);
		return balloon;
	}

	/** 围栏中心点及半径圆 */
	class MyOverlay extends Overlay {
		/**
		 * The centre is stored in microdegrees; the radius is read from the activity's
		 * `gpsmRadius` each time the overlay is drawn.
		 */
		private GeoPoint mypoints;

		public MyOverlay(GeoPoint g) {
			mypoints = g;
		}

		/**
		 * Each call adds a new marker and a new circle to the map. Callers run `mBaiduMap.clear()`
		 * first so the old ones are removed.
		 */
		public void draw() {

			// 创建一个画笔对象
			Paint paint = new Paint();
			// 设置画笔的样式 为实心
			paint.setStyle(Paint.Style.FILL);
			paint.setARGB(72, 43, 217, 2);
			paint.setDither(true);// 获取跟清晰的图像采样
			paint.setStrokeJoin(Paint.Join.ROUND);// 设置外边缘
			paint.setStrokeCap(Paint.Cap.ROUND);// 形状
			paint.setStrokeWidth(5);// 画笔宽度
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			Paint mPaint = new Paint();// 创建一个画笔
			mPaint.setAntiAlias(true);// 设置是否使用抗锯齿功能
			mPaint.setColor(Color.BLACK);// 设置颜色
			// Microdegrees are turned back into degrees, so 30500000 becomes 30.5.
			LatLng latlng = new LatLng(mypoints.getLatitudeE6() / 1E6,
					mypoints.getLongitudeE6() / 1E6);
			Point p1 = projection.toScreenLocation(latlng);
			mpoint = p1;
			MarkerOptions markerOptions = new MarkerOptions()
					.position(
							new LatLng(mypoints.getLatitudeE6() / 1E6,
									mypoints.getLongitudeE6() / 1E6))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_location_dot))
					.perspective(false).zIndex(7);
			// The marker is drawn with z-index 7 and without perspective.
			mBaiduMap.addOverlay(markerOptions);
			
			// The radius is given in metres on the ground; the map scales it for the latitude.
			CircleOptions circleOptions = new CircleOptions()
					.fillColor(0x3A5FCD19)
					.center(new LatLng(mypoints.getLatitudeE6() / 1E6, mypoints.getLongitudeE6() / 1E6))
					.stroke(new Stroke(1, 0xAA000000)).radius(
							(int) Math.round(gpsmRadius));
			// The circle has a translucent fill and a 1-pixel half-transparent black edge. Its
			// radius is rounded to whole metres, so 199.6 becomes 200.
			mBaiduMap.addOverlay(circleOptions);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause, resume and destroy are passed on to the `MapView` so it follows the activity's
		// lifecycle.
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy(); 
	}
	/**
	 * 异步加载网络上的数据
	 */
	private class getLoc extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onProgressUpdate(Object... values) {

		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// The panel is hidden first. If `getloc` threw and the result is null, the empty
				// catch then swallows the error and no toast is shown.
				Rl_bomup.setVisibility(View.GONE);

				TGetLoc params = (TGetLoc) result;
				if (params.getFcode().equals("0")) {
					double dlat = Double.valueOf(params.getFlat());
					double dlng = Double.valueOf(params.getFlng());
					// Casting to int truncates the value, so 30.1234567 becomes 30123456
					// microdegrees.
					GeoPoint point = new GeoPoint(
							(int) (dlat * 1E6), 
							(int) (dlng * 1E6));
					// Any fence overlay that is already drawn is removed. The marker and circle
					// are redrawn at the device position using the current `gpsmRadius`.
					mBaiduMap.clear();
					myOverlay = new MyOverlay(point);
					myOverlay.draw();
					
					mGeopoint = point;// 记录当前中心点
					LatLng cenpt = new LatLng(mGeopoint.getLatitudeE6() / 1E6, 
							mGeopoint.getLongitudeE6() / 1E6);
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
				} else {
					Toast.makeText(wlbaidu.this, params.getFerr(),
							Toast.LENGTH_LONG).show();

				}
			} catch (Exception ex) {
				
			}
		}

		@Override
		protected void onPreExecute() {
			Rl_bomup.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			// Exceptions from `getloc` are swallowed, so null is passed to `onPostExecute` in that
			// case.
			TGetLoc loc = null;
			try {
				loc = getloc(fid);
			} catch (Exception ex) {

			}
			return loc;
		}

	}
   // 读取GPS电子围栏
	private class getgpswl extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onProgressUpdate(Object... values) {

		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				Rl_bomup.setVisibility(View.GONE);
				TWl params = (TWl) result;
				// On success, the server's flag and radius replace the local values before the
				// circle is drawn, so the drawing matches the stored fence.
				if (params.getFcode().equals("0")) {
					double dlat = Double.valueOf(params.getFlat());
					double dlng = Double.valueOf(params.getFlng());
					gpsmstatus = params.getFStaus();
					gpsmRadius = Double.parseDouble(params.getFrad());
					GeoPoint point = new GeoPoint((int) (dlat * 1E6), (int)(dlng * 1E6));
					mBaiduMap.clear();
					myOverlay = new MyOverlay(point);
					myOverlay.draw();
					
					mGeopoint = point;// 记录当前中心点
					LatLng cenpt = new LatLng(point.getLatitudeE6() / 1E6,
							point.getLongitudeE6() / 1E6);
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cenpt));
					
				} else if (params.getFcode().equals("2")) {
					// 未设置围栏时以当前位置为中心
					gpsmstatus = "0";
					// With no fence set, the radius defaults to 50 and the flag to off. The map is
					// centred later, once the separate location task finishes.
					gpsmRadius = 50;
					new getLoc().execute();
				} else {
					Toast.makeText(wlbaidu.this, params.getFerr(),
							Toast.LENGTH_LONG).show();

				}
				// After every outcome the label and seek bar are set from `gpsmRadius`. A radius
				// of 200 shows "200" and progress 150.
				gps_tvMax.setText(String.valueOf(Math.round(gpsmRadius)));
				// If the progress value changes, `onProgressChanged` runs. It rewrites the same
				// label value and redraws the overlay.
				gps_seekBar.setProgress((int) (Math.round(gpsmRadius) - 50));
				// The switch is on for any flag other than "0".
				if (gpsmstatus.equals("0")) {
					gps_mCheckSwithcButton.setChecked(false);
				} else {
					gps_mCheckSwithcButton.setChecked(true);
				}

			} catch (Exception ex) {

			}
		}

		@Override
		protected void onPreExecute() {
			Rl_bomup.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			return getwl(fid);
		}
	}

	/**
	 * 设置GPS电子围栏
	 */
	private class setgpswl extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onProgressUpdate(Object... values) {

		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				Rl_bomup.setVisibility(View.GONE);
				String params = (String) result;
				// The codes come from `setwl` ("0"/"1") or `setwlstatus` ("2"–"5"). Only the
				// success codes "0", "2" and "4" reload the fence so the map shows what the server
				// stored.
				if (params.equals("0")) {
					Toast.makeText(
							wlbaidu.this,
							"GPS"+ApplicationUtil.getResourcesText(context,
									R.string. wlbaidu_wlszcg),
							Toast.LENGTH_LONG).show();
					new getgpswl().execute();
				} else if (params.equals("1")) {
					Toast.makeText(
							wlbaidu.this,
							"GPS"+ApplicationUtil.getResourcesText(context,R.string.wlbaidu_wlszsb),
							Toast.LENGTH_LONG).show();

				} else if (params.equals("2")) {
					Toast.makeText(
							wlbaidu.this,
							"GPS"+ApplicationUtil.getResourcesText(context,
									R.string. wlbaidu_wljycg),
							Toast.LENGTH_LONG).show();
					new getgpswl().execute();
				} else if (params.equals("3")) {
					Toast.makeText(
							wlbaidu.this,
							"GPS"+ApplicationUtil.getResourcesText(context,R.string.wlbaidu_wljysb),
							Toast.LENGTH_LONG).show();

				} else if (params.equals("4")) {
					Toast.makeText(
							wlbaidu.this,
							"GPS"+ApplicationUtil.getResourcesText(context,R.string.wlbaidu_wlqycg),
							Toast.LENGTH_LONG).show();
					new getgpswl().execute();
				} else if (params.equals("5")) {
					Toast.makeText(
							wlbaidu.this,
							"GPS"+ApplicationUtil.getResourcesText(context,R.string.wlbaidu_wlqysb),
							Toast.LENGTH_LONG).show();

				}

			} catch (Exception ex) {

			}
		}

		@Override
		protected void onPreExecute() {
			Rl_bomup.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			// The single argument selects the operation: 1 sends the current radius, and 2 sends a
			// disable request. Any other value returns "", which matches no branch in
			// `onPostExecute`.
			int nOper = (Integer) arg0[0];// 操作类型
			String sResult = "";
			if (nOper == 1) {
				// The radius is read from `gpsmRadius` on the background thread when the task
				// runs, not when it was started.
				sResult = setwl(fid,String.valueOf(gpsmRadius));
			} else if (nOper == 2) {
				sResult = setwlstatus(fid,"0");
			}
			return sResult;
		}
	}  
	    
}
