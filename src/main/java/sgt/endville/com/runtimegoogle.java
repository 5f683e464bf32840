/*
 * Shows one tracked vehicle on a Google map: it polls a web service for the vehicle's latest
 * position on a countdown, draws the trail, and can also show the phone's own GPS position. A
 * one-second Timer posts to a main-thread Handler, which counts nowtime down and starts the getLoc
 * task. That task fetches and parses the position through getloc, fills in an address, and then,
 * on the UI thread, appends to the points/pointtype lists that both overlays draw. Turning on
 * phone location registers GPS listeners, and each new fix goes through getPygps to get an offset
 * coordinate, drawn with a line to the vehicle. isRefresh keeps the countdown from starting a
 * second fetch while one runs, and isStop pauses it while the screen is stopped.
 */
package sgt.endville.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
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

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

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
import org.json.JSONException;
import org.json.JSONObject;

import sgt.endville.com.util.ApplicationUtil;

public class runtimegoogle extends MapActivity implements View.OnClickListener {
	/**
	 * mparams holds the result of the latest fetch, even a failed one; mpreparams holds the last
	 * one whose code was "0", so its address can be reused.
	 */
	TGetLoc mparams, mpreparams;
	String fid;
	String fname;
	String fcp;
	String fimei;
	String fxh;
	String fkind;
	// 控件对象
	Button btn_back;
	Button btn_run;
	Button btn_reload;
	ImageButton iv_speed;
	ImageButton iv_mylocfocus;
	RelativeLayout Rl_bomup;
	TextView Tv_rq_sd;
	TextView Tv_rq_dis;
	View popView, popViewmyloc;
	TextView Tv_rq_id;
	TextView Tv_rq_rq;
	// 定时对象
	Timer timer;
	/**
	 * Seconds left before the next automatic fetch; it is reset to nspeed each time it reaches
	 * zero.
	 */
	int nowtime = 10;
	/**
	 * Refresh interval in seconds, loaded from the saved setting in onCreate and changed by the
	 * interval dialog.
	 */
	int nspeed = 10;
	String sspeed = "10秒后刷新";
	// 是否启动刷新
	boolean isRefresh = true;
	/**
	 * Set in onStop and cleared in onResume, so the Handler stops counting down while the screen
	 * is not visible.
	 */
	boolean isStop = false;
	boolean isIni = false;
	// 弹出对话框
	private static final int DIALOG_YES_NO_MESSAGE = 1;
	private static final int DIALOG_YES_NO2_MESSAGE = 2;
	// 定义地图
	private MapController mapController;
	MapView mapView;

	// 记录
	private List<GeoPoint> points;
	/**
	 * Runs parallel to points: entry i is 1 when fix i came with the base-station marker in its
	 * status, otherwise 0. Both lists are always appended together, and the overlays index them
	 * with the same i.
	 */
	private List<Integer> pointtype;
	// 里程(km)
	double mdis = 0;

	// 车牌图片
	ImageView ItemImage;
	CheckBox cb_r, cb_a;
	EditText edt_username, edt_psw;
	boolean isgpsini = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.runtime);
		acquireWakeLock();

		Bundle bundle = this.getIntent().getExtras();
		fid = bundle.getString("SID");
		fname = bundle.getString("SNAME");
		fcp = bundle.getString("SCP");
		fimei = bundle.getString("SIMEI");
		fxh = bundle.getString("SXH");
		fkind = bundle.getString("SKIND");
		// 从系统配置中获取刷新时间
		String sparams_timer = ApplicationUtil.getSPValue("params_cartimer",
				this.getApplication());
		if (sparams_timer != null && !sparams_timer.equals("")) {
			// A saved value that is not an integer throws NumberFormatException here and the
			// activity fails to start.
			nspeed = Integer.valueOf(sparams_timer);
		} else {
			nspeed = 10;
		}
		nowtime = nspeed;
		Rl_bomup = (RelativeLayout) findViewById(R.id.Rl_bomup);
		// Rl_bomup acts as a loading indicator: getLoc shows it in onPreExecute and hides it again
		// in onPostExecute.
		Rl_bomup.setVisibility(View.GONE);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_back.setSelected(true);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(this);
		btn_reload.setSelected(true);
		btn_run = (Button) findViewById(R.id.btn_run);
		btn_run.setOnClickListener(this);
		Tv_rq_sd = (TextView) findViewById(R.id.Tv_rq_sd);
		Tv_rq_dis = (TextView) findViewById(R.id.Tv_rq_dis);
		Tv_rq_dis.setVisibility(View.GONE);
		Tv_rq_id = (TextView) findViewById(R.id.Tv_rq_id);
		Tv_rq_rq = (TextView) findViewById(R.id.Tv_rq_rq);
		iv_speed = (ImageButton) findViewById(R.id.iv_speed);
		iv_speed.setOnClickListener(this);
		iv_speed.setSelected(true);
		iv_mylocfocus = (ImageButton) findViewById(R.id.iv_mylocfocus);
		iv_mylocfocus.setOnClickListener(this);
		iv_mylocfocus.setSelected(true);
		iv_mylocfocus.setVisibility(View.GONE);
		mapView = (MapView) findViewById(R.id.MV_rl);
		mapController = mapView.getController();
		mapView.setClickable(true);
		mapView.setBuiltInZoomControls(true);
		mapController.setZoom(16);
		mapView.setTraffic(false);
		mapView.setSatellite(false);

		popView = super.getLayoutInflater().inflate(R.layout.bubruntime, null);
		// The bubble is a child view of the map with no GeoPoint yet; it stays hidden until the
		// first successful fetch sets its point.
		mapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		popView.setVisibility(View.GONE);
		popViewmyloc = super.getLayoutInflater().inflate(R.layout.bubloc, null);
		mapView.addView(popViewmyloc, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		popViewmyloc.setVisibility(View.GONE);
		// 实例车牌图片
		ItemImage = (ImageView) findViewById(R.id.ItemImage);
		ItemImage.setOnClickListener(this);
		Tv_rq_id.setText(fname);

		// The countdown stays off until the first fetch completes, because getLoc's onPostExecute
		// turns isRefresh back on.
		isRefresh = false;
		timer = new Timer(true);
		// Daemon timer that ticks every second, after a one-second delay; each tick only posts a
		// message, so all view changes happen in the Handler on the main thread.
		timer.schedule(task, 1000, 1000);
		new getLoc().execute();
		slideArea = (LinearLayout) findViewById(R.id.slideArea);
		slideArea.setVisibility(View.GONE);
		slideButton = (ImageView) findViewById(R.id.slideButton);
		slideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showOrHideSlideLayout();
			}
		});
		FrameLayout presentLoc = (FrameLayout) findViewById(R.id.presentLoc);
		presentLoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new getLoc().execute();
				showOrHideSlideLayout();
			}
		});
		
		switchMap = (FrameLayout) findViewById(R.id.switchMap);
		switchMapTxt = (TextView) findViewById(R.id.switchMapTxt);
		switchMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current label is the state: while it offers the satellite option, a click
				// switches to satellite and relabels it, and the next click switches back.
				if(switchMapTxt.getText().equals("卫星\n模式")){
					mapView.setSatellite(true);
					switchMapTxt.setText("地图\n模式");
				}else {
					mapView.setSatellite(false);
					switchMapTxt.setText("卫星\n模式");
				}
				showOrHideSlideLayout();
			}
		});
	}
	
	private LinearLayout slideArea = null;
	private ImageView slideButton = null;
	boolean switchFlag = false;
	FrameLayout switchMap = null;
	TextView switchMapTxt = null;

	/**
	 * switchFlag tracks whether the slide panel is open; each call flips it and swaps the arrow
	 * icon to match.
	 */
	private void showOrHideSlideLayout() {
		if (!switchFlag) {
			slideButton.setImageResource(R.drawable.arrow_left);
			slideArea.setVisibility(View.VISIBLE);
			switchFlag = true;
		} else {
			slideButton.setImageResource(R.drawable.arrow_right);
			slideArea.setVisibility(View.GONE);
			switchFlag = false;
		}
	}

	/**
	 * Reverse-geocodes on the device with a China locale, asking for up to 5 results but joining
	 * only the first three address lines of the first one. Any geocoder exception or empty result
	 * gives "".
	 */
	private String getAddbygoogle(String lat, String lng) {
		double dlat = Double.parseDouble(lat);
		double dlng = Double.parseDouble(lng);
		Geocoder geocoder = new Geocoder(this, Locale.CHINA);
		List<Address> places = null;
		try {
			places = geocoder.getFromLocation(dlat, dlng, 5);// 得到的是该坐标点所在的国家、在该国家里的省份、在该省份里的城市、在该城市里的街道等一系列信息
		} catch (Exception e) {
			e.printStackTrace();
		}

		String placename = "";
		if (places != null && places.size() > 0) {
			placename = places.get(0).getAddressLine(0)
					+ places.get(0).getAddressLine(1)
					+ places.get(0).getAddressLine(2);
		}
		return placename;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of Back returns result code 98 to the caller and finishes; the key still
		// goes on to the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(98, intent);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			Intent intent = new Intent();
			setResult(98, intent);
			this.finish();
		} else if (view.getId() == R.id.iv_speed) {

			showseldialog();
		} else if (view.getId() == R.id.btn_reload) {
			new getLoc().execute();
		} else if (view.getId() == R.id.iv_mylocfocus) {// 只显示本机坐标
			if (pointloc != null) {
				mapView.getController().animateTo(pointloc);
			} else {
				Toast.makeText(this, "暂时未获取到GPS数据,请稍候再尝", Toast.LENGTH_SHORT).show();
			}
		} else if (view.getId() == R.id.btn_run) {
			// The button's selected state is the on/off switch for phone location: it is read
			// before being flipped, so false means it is being turned on now.
			boolean bsel = btn_run.isSelected();
			btn_run.setSelected(!bsel);
			if (!bsel) {
				// openGPSSettings only shows a dialog when the GPS provider is off; configgps
				// registers the listeners either way.
				openGPSSettings();
				configgps();
				isgpsini = true; // 定位开始
				iv_mylocfocus.setVisibility(View.VISIBLE);
				Tv_rq_dis.setVisibility(View.VISIBLE);
			} else {
				// 关闭定位
				pointlocpy = null;
				pointloc = null;
				popViewmyloc.setVisibility(View.GONE);
				iv_mylocfocus.setVisibility(View.GONE);
				Tv_rq_dis.setVisibility(View.GONE);
				lm.removeUpdates(ll);
				lm.removeGpsStatusListener(statusListener);
				mapView.invalidate();
				isgpsini = false;
			}
		}  else if (view.getId() == R.id.ItemImage) {
			// 跳转详情
			Intent intent = new Intent();
			intent.putExtra("SID", fid);
			intent.putExtra("SNAME", fname);
			intent.putExtra("SCP", fcp);
			intent.putExtra("SIMEI", fimei);
			intent.putExtra("SXH", fxh);
			// Passes the vehicle's extras plus the latest address; "" is used before the first
			// fetch has finished.
			intent.putExtra("SADD", mparams != null ? mparams.getFadd() : "");
			intent.setClass(this, info.class);
			this.startActivity(intent);
		}
	}

	// 对话框定义
	public void showseldialog() {
		// Finds the list position of the current interval so the dialog opens with it checked; if
		// nspeed is not in the list, position 0 is checked.
		String[] timervalue = this.getResources().getStringArray(
				R.array.paramsvalues_list_preference);
		int npos = 0;
		for (int i = 0; i < timervalue.length; i++) {
			String stime = String.valueOf(nspeed);
			if (stime.equals(timervalue[i])) {
				npos = i;
				break;
			}
		}

		new AlertDialog.Builder(runtimegoogle.this)
				.setTitle("保存数据后清空选项")
				.setSingleChoiceItems(R.array.params_list_preference, npos,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String[] timervalue = getResources()
										.getStringArray(
												R.array.paramsvalues_list_preference);
								// The label array and the value array are read with the same
								// index, so the two resources must have the same order and length.
								nspeed = Integer.valueOf(timervalue[which]);
								nowtime = nspeed;
								sspeed = String.valueOf(nspeed) + "后刷新";
								// Position 6 turns automatic refresh off; any other choice turns
								// it on and restarts the countdown from the new interval.
								if (which == 6) {
									sspeed = "未开启自动刷新";
									isRefresh = false;
								} else {
									isRefresh = true;
								}
								Tv_rq_sd.setText(sspeed);
								dialog.cancel();
							}
						}).show();
	}

	private class getLoc extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onProgressUpdate(Object... progress) {
		}

		@Override
		protected void onPostExecute(Object result) {
			// When doInBackground returned null, the cast result makes getFcode() throw; the catch
			// below swallows it, leaving the map as it was.
			try {
				Rl_bomup.setVisibility(View.GONE);
				mparams = (TGetLoc) result;
				if (mparams.getFcode().equals("0")) {
					mpreparams = mparams;

					double dlat = Double.valueOf(mparams.getFlat());
					double dlng = Double.valueOf(mparams.getFlng());
					// GeoPoint stores microdegrees, so 31.2304 becomes 31230400; the cast
					// truncates toward zero.
					GeoPoint point = new GeoPoint((int) (dlat * 1E6),
							(int) (dlng * 1E6));

					if (points == null) {
						points = new ArrayList<GeoPoint>();
						pointtype = new ArrayList<Integer>();
					}
					if (points != null) {
						// The first fix is appended as it is. After that, only a fix that differs
						// from the last point is appended, and its distance is added.
						if (points.size() >= 1) {
							if (!(points.get(points.size() - 1).equals(point))) {
								double doldlng = points
										.get(points.size() - 1)
										.getLongitudeE6() / 1E6;
								double doldlat = points
										.get(points.size() - 1).getLatitudeE6() / 1E6;
								mdis = mdis
										+ ApplicationUtil.getDis(doldlng,
												doldlat, dlng, dlat)
										/ 1000;
								points.add(point);
								if (mparams.getFStaus().indexOf("基站数据") >= 0) {
									pointtype.add(1);
								} else {
									pointtype.add(0);
								}
							}
						} else {
							points.add(point);
							if (mparams.getFStaus().indexOf("基站数据") >= 0) {
								pointtype.add(1);
							} else {
								pointtype.add(0);
							}
							// The zoom is set once, on the very first fix: 16 when it is a type-1
							// fix, 17 otherwise.
							if (points.size() == 1) {
								if (pointtype.get(0) == 1) {
									mapController.setZoom(16);
								} else {
									mapController.setZoom(17);
								}
							}
						}
						// The overlays keep a reference to the shared points list, so they are
						// added only when the list first gets an entry; later appends show up on
						// redraw without adding them again.
						if (points.size() == 1) {
							mapView.getOverlays().clear();
							MyOverlay myOverlay = new MyOverlay(points);
							CircleOverlay circleOverlay = new CircleOverlay(
									points);
							mapView.getOverlays().add(myOverlay);
							mapView.getOverlays().add(circleOverlay);
						}
					}

					if (popView != null) {
						popView.setVisibility(View.GONE);
						MapView.LayoutParams geoLP = (MapView.LayoutParams) popView
								.getLayoutParams();
						geoLP.point = point;
						TextView title = (TextView) popView
								.findViewById(R.id.map_bubbleTitle);
						title.setText(fname + ":\n\r");
						TextView desc = (TextView) popView
								.findViewById(R.id.map_bubbleStatus);
						desc.setVisibility(View.VISIBLE);
						String sContent = mparams.getFStaus();
						sContent = sContent.replace("数据", "");
						desc.setText(sContent);
						TextView desc2 = (TextView) popView.findViewById(R.id.map_bubbleStatus2);
						desc2.setVisibility(View.VISIBLE);
						String sContent2 = mparams.getFStaus2();
						desc2.setText("状态:"+sContent2);
						TextView add = (TextView) popView.findViewById(R.id.map_bubbleAdd);
						// 获取地址
						sContent = mparams.getFadd();
						add.setText(sContent);
						
						TextView lc = (TextView) popView.findViewById(R.id.map_bubblelc);
						lc.setText("里程:"+String.format("%.1fkm", mdis));
						TextView speed = (TextView) popView.findViewById(R.id.map_bubblespeed);
						speed.setText("速度:"+mparams.getFSpeed());
						TextView fdate = (TextView) popView.findViewById(R.id.map_bubbledate);
						String sfdate=mparams.getFdate(); 
						// Drops the last three characters, so a time ending in ":56" loses its
						// seconds, for example "12:34:56" becomes "12:34". Strings of three
						// characters or fewer are shown unchanged.
						if(sfdate.length()>3){
							sfdate=sfdate.substring(0, sfdate.length()-3);
						}						
						fdate.setText(sfdate);
						// The bubble is hidden while its point and texts change, then moved to the
						// new fix and shown again.
						mapView.updateViewLayout(popView, geoLP);
						popView.setVisibility(View.VISIBLE);
					}

					// For the first fix, stopAnimation(true) jumps straight to the target instead
					// of animating from the default view; later fixes pan smoothly.
					if (bfirst == true) {
						bfirst = false;
						mapView.getController().animateTo(point);
						mapView.getController().stopAnimation(true);
					} else {
						mapView.getController().animateTo(point);
					}
				} else {
					Toast.makeText(runtimegoogle.this, mparams.getFerr(),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {

			}
			// Setting this flag lets the countdown run again. Before this point the handler
			// turned it off, so no second fetch starts while one is still in flight. It is set
			// after the try, so a failed fetch (null result) does not stop the refresh for good,
			// and it stays off when refresh is off (interval 0).
			isRefresh = nspeed != 0;
		}

		@Override
		protected void onPreExecute() {
			Rl_bomup.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			// This local hides the field; the field is only set later, on the UI thread in
			// onPostExecute.
			TGetLoc mparams = null;

			try {
				mparams = getloc(fid);

				if (mparams.getFcode().equals("0")) {
					// 判断坐标是否跟上次一致,一致则沿用上次的地址
					if (mpreparams != null) {
						if ((mpreparams.getFlat().equals(mparams.getFlat()))
								&& (mpreparams.getFlng()
										.equals(mparams.getFlng()))) {
							if (!(mpreparams.getFadd().equals(""))) {
								mparams.setFadd(mpreparams.getFadd());
							}
						}
					}

					if (mparams.getFadd().equals("")) {
						// 获取地址
						String sAdd = GetAddress(mparams.getFlat(), mparams.getFlng());
						mparams.setFadd(sAdd);
					}

				}
			} catch (Exception e) {
				// Any failure, including a JSON or number error from GetAddress, turns into a null
				// result, which onPostExecute treats as a failed fetch.
				mparams = null;
			}
			return mparams;
		}
	}

	// getpygps
	// 偏移处理gps信息
	private String getpygps(GeoPoint point) {
		// Posts the phone coordinate with m=py and returns the service's text reply. The "E" reply
		// and an empty reply both become "", which getPygps treats as no offset.
		String Result = "";
		webgetpost wp = new webgetpost(this.getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 添加信息
		params.add(new BasicNameValuePair("m", "py"));
		params.add(new BasicNameValuePair("map", "google"));
		// The coordinates go back from microdegrees to degrees, for example 31230400 becomes
		// 31.2304.
		params.add(new BasicNameValuePair("la", String.valueOf((double) point
				.getLatitudeE6() / 1000000)));
		params.add(new BasicNameValuePair("lg", String.valueOf((double) point
				.getLongitudeE6() / 1000000)));
		String result = wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
		if (result.equals("E")) {
			Result = "";
		} else {
			if (result.equals("")) {
				Result = "";
			} else {
				Result = result;
			}
		}
		return Result;
	}

	// getloc
	// 获取车辆定位
	private TGetLoc getloc(String sid) {
		// Fcode starts at "1" with the default error message; when the reply is "E", both are
		// returned unchanged, so the caller shows that message.
		TGetLoc Equipparams = new TGetLoc();
		webgetpost wp = new webgetpost(this.getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String Ferr = "获取坐标失败,请重试!";
		String Fcode = "1";
		// 添加信息
		params.add(new BasicNameValuePair("m", "zt"));
		params.add(new BasicNameValuePair("cid", sid));
		String result = wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
		Equipparams.setFerr(Ferr);
		if (result.equals("E")) { // 网络异常

		} else {
			if (result.equals("")) { // 没有数据
				// An empty reply gives code "-1" with its own message, and the caller shows it as
				// a Toast.
				Fcode = "-1";
				Ferr = "没有坐标信息!";
				Equipparams.setFcode(Fcode);
				Equipparams.setFerr(Ferr);
				return Equipparams;
			} else {
				// The reply is cut down before parsing: the first 14 characters and the last one
				// are dropped, then quotes, square brackets and semicolons are removed and the
				// rest is split on commas. Fields up to index 12 are read, so a reply shorter than
				// 15 characters or with fewer than 13 fields lands in the catch below and returns
				// code "-1".
				try {
					String s1 = result.substring(14, result.length() - 1);
					s1 = s1.replace("'", "");
					s1 = s1.replace("[", "");
					s1 = s1.replace("]", "");
					s1 = s1.replace(";", "").trim();
					String[] arr = s1.split(",");
					Fcode = "0";
					// 时间
					String cretattime = arr[6];
					// 位置
					String s = arr[2];
					String s2 = arr[3];
					// 纬度
					String olat = arr[4];
					// 经度
					String olng = arr[5];
					// 速度
					String speed = arr[7];
					// 工作状态
					String status = arr[11];
					String status2 = arr[12];
					Equipparams.setFadd("");
					Equipparams.setFdate(cretattime);
					Equipparams.setFlat(olat);
					Equipparams.setFlng(olng);
					// The same raw coordinates are stored both as the plain and as the "g"
					// latitude/longitude.
					Equipparams.setFglat(olat);
					Equipparams.setFglng(olng);
					Equipparams.setFStaus(status);
					Equipparams.setFStaus2(status2);
					double dspeed = 0;
					// The service can send the literal text "null" for speed; that is shown as 0,
					// which formats as "0.0km/h".
					if (!speed.equals("null")) {
						dspeed = Double.parseDouble(speed);
					}
					Equipparams.setFspeed(String.format("%.1fkm/h", dspeed));

				} catch (Exception ex) {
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
	 * Tries the device geocoder first and asks the web lookup only when it returns "".
	 */
	private String getadd(String sid, String slat, String slng) {
		String sAdd = "";
		// 获取地址
		sAdd = getAddbygoogle(slat, slng);
		if (sAdd.equals("")) {
			sAdd = getaddbyweb(sid, slat, slng);
		}

		return sAdd;

	}

	/**
	 * Reverse-geocodes through the REGEOCODING_URL service with type 111 and "lat,lng". The first
	 * entry gives the area name with commas removed plus its name and a comma; each later entry
	 * adds a phrase giving its distance in whole metres. Only JSONException is caught here, so a
	 * bad distance number or a null reply throws to the caller.
	 */
	public String GetAddress(String lat, String lng) {
		JSONObject obj;
		JSONArray jsList;
		String name = "", address = "", admName = "";
		JSONObject addobj;
		int distance;
		try {
			webgetpost wp = new webgetpost(this.getApplicationContext());
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", "111");
			map.put("l", lat + "," + lng);
			String result = wp.doGet(ApplicationUtil.getREGEOCODING_URL(), map);
			obj = new JSONObject(result);
			jsList = new JSONArray(obj.getString("addrList"));
			for (int i = 0; i < jsList.length(); i++) {
				addobj = jsList.getJSONObject(i);
				name = addobj.getString("name");
				admName = addobj.getString("admName");
				distance = (int) Double.parseDouble(addobj
						.getString("distance"));
				if (!admName.equals(null)) {
					if (!address.equals("")) {
						address = address + "距离" + name + ":" + distance + "米.";
					} else {
						address = address + admName.replace(",", "") + name
								+ ",";
					}
				}
			}
		} catch (JSONException e) {
			address = "";
		}
		return address;
	}

	// getaddbyweb
	private String getaddbyweb(String sid, String slat, String slng) {
		String sAdd = "";

		webgetpost wp = new webgetpost(this.getApplicationContext());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("output", "csv");
		map.put("key", "abcdef");
		map.put("q", slat + "," + slng);
		String result = wp.doGet(ApplicationUtil.GGADD, map);
		if (result.equals("E")) {

		} else {
			// Takes the text between the first two double quotes, so a reply like 200,8,"Some
			// Road" gives Some Road; with fewer than two quotes, the whole reply is used.
			int n1 = result.indexOf("\"", 0);
			int n2 = result.indexOf("\"", n1 + 1);
			if (n2 > n1) {
				sAdd = result.substring(n1 + 1, n2);
			} else {
				sAdd = result;
			}
		}

		return sAdd;
	}

	// 计时器
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

	/**
	 * Created while the activity is built, so it is bound to the main thread; that lets the timer
	 * thread change views safely through it.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				if (!isStop) {
					if (isRefresh) {
						// With nspeed 10, ten ticks take nowtime from 10 to 0. The tenth tick
						// resets it to 10, turns isRefresh off and starts one fetch, and the
						// countdown then waits until that fetch finishes.
						nowtime = nowtime - 1;
						if (nowtime <= 0) {
							nowtime = nspeed;
							isRefresh = false;
							String sspeed = "正在刷新";
							Tv_rq_sd.setText(sspeed);
							new getLoc().execute();
						} else {
							String sspeed = String.valueOf(nowtime) + "秒后刷新";
							Tv_rq_sd.setText(sspeed);
						}
					}
				}
				break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected boolean isRouteDisplayed() {
		// Required by MapActivity; this screen draws no route.
		return false;
	}

	@Override
	protected void onResume() {
		// The first resume only marks the activity as set up. Later resumes clear the isStop set
		// by onStop, so the countdown goes on from where it stopped.
		if (!isIni) {
			isIni = true;
		} else {
			isStop = false;
		}
		super.onResume();
		// onCreate also calls this, so acquireWakeLock first releases any lock already held rather
		// than stacking a second one.
		acquireWakeLock();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseWakeLock();
	}

	@Override
	protected void onStop() {
		isStop = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The timer and the GPS listeners (while phone location is on) stop with the screen.
		timer.cancel();
		if (isgpsini) {
			lm.removeUpdates(ll);
			lm.removeGpsStatusListener(statusListener);
		}
		super.onDestroy();
	}

	/**
	 * Shifts the drawable's current bounds left by half its width and up by half its height. A
	 * 40x60 icon placed at (100,200) moves to (80,170), centring it on the anchor pixel.
	 */
	protected Drawable boundCenterBottom(Drawable balloon) {
		int markerWidth = balloon.getIntrinsicWidth();
		int markerHeight = balloon.getIntrinsicHeight();
		Rect srcRect = balloon.getBounds();
		srcRect.offset(-markerWidth / 2, -markerHeight / 2);
		balloon.setBounds(srcRect);
		return balloon;
	}

	// 绘制overlay.....................................................
	class MyOverlay extends com.google.android.maps.Overlay {
		private List<GeoPoint> mypoints;

		public MyOverlay(List<GeoPoint> list) {
			super();
			mypoints = list;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			Paint mPaint = new Paint();
			Paint paint = new Paint();
			paint.setColor(Color.rgb(69, 139, 0));
			paint.setDither(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(5);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);// 除去锯齿

			mPaint.setAntiAlias(true);// 除去锯齿
			mPaint.setColor(Color.BLACK);

			Projection projection = mapView.getProjection();
			boolean bgpsfirst = false;
			Path path = new Path();
			for (int i = 0; i < mypoints.size(); i++) {
				Point p1 = new Point();
				projection.toPixels(mypoints.get(i), p1);
				if (pointtype.get(i) == 1) {
					canvas.drawPoint(p1.x, p1.y, mPaint);
				} else {
					// The first GPS-type point starts the path, and each later one extends it, so
					// type-1 fixes between them do not break the line.
					if (!bgpsfirst) {
						bgpsfirst = true;
						path.moveTo(p1.x, p1.y);
					} else {
						path.lineTo(p1.x, p1.y);
					}
				}
			}
			canvas.drawPath(path, paint);

			if (pointlocpy != null && mypoints.size() >= 1) {
				Paint paintloc = new Paint();
				paintloc.setColor(Color.rgb(145, 0, 0));
				paintloc.setDither(true);
				paintloc.setStyle(Paint.Style.STROKE);
				paintloc.setStrokeJoin(Paint.Join.ROUND);
				paintloc.setStrokeCap(Paint.Cap.ROUND);
				paintloc.setStrokeWidth(3);
				paintloc.setFlags(Paint.ANTI_ALIAS_FLAG);// 除去锯齿

				Path pathloc = new Path();
				Point ploc1 = new Point();
				projection.toPixels(pointlocpy, ploc1);
				Point ploc2 = new Point();
				projection.toPixels(mypoints.get(mypoints.size() - 1), ploc2);

				pathloc.moveTo(ploc2.x, ploc2.y);
				pathloc.lineTo(ploc1.x, ploc1.y);
				canvas.drawPath(pathloc, paintloc);

			}

		}
	}

	// 屏幕常亮
	PowerManager.WakeLock wl = null;

	private void acquireWakeLock() {
		// 释放掉中间值，并申请下一个
		if (wl != null) {
			wl.release();
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SPT");
		if (wl != null) {
			wl.acquire();
			wl.setReferenceCounted(false);
		}
	}

	private void releaseWakeLock() {
		if (wl != null) {
			wl.release();
			// Nulling the field keeps a second onPause, or a later acquire, from releasing the
			// same lock again.
			wl = null;
		}
	}

	/**
	 * True until the first successful fix has moved the map; getLoc then clears it.
	 */
	boolean bfirst = true;

	// 获取GPS坐标位置
	LocationManager lm;
	LocationListener ll = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// 判断卫星数是否大于3
			if (numSatelliteList.size() > 3 && popViewmyloc != null) {
				double dlat = location.getLatitude();
				double dlng = location.getLongitude();
				GeoPoint point = new GeoPoint((int) (dlat * 1E6),
						(int) (dlng * 1E6));

				// The very first fix is only stored. Only a later fix that differs from it starts
				// an offset request, so nothing is shown for the phone until the phone has moved.
				if (pointloc != null) {
					if (!pointloc.equals(point)) {
						pointloc = point;
						new getPygps().execute();
					}
				} else {
					pointloc = point;
				}
			}

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	};

	// 偏移后的GPS坐标
	private class getPygps extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onProgressUpdate(Object... progress) {
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs only when doInBackground managed to set pointlocpy; the bubble is moved there
			// and the map is redrawn so the red link line follows it.
			try {
				String s = (String) result;
				if (pointlocpy != null) {
					popViewmyloc.setVisibility(View.GONE);
					MapView.LayoutParams geoLP = (MapView.LayoutParams) popViewmyloc
							.getLayoutParams();
					geoLP.point = pointlocpy;
					mapView.updateViewLayout(popViewmyloc, geoLP);
					popViewmyloc.setVisibility(View.VISIBLE);
					mapView.invalidate();

					// 增加计算
					if (points.size() >= 1) {
						double dnewlng = points.get(points.size() - 1)
								.getLongitudeE6() / 1E6;
						double dnewlat = points.get(points.size() - 1)
								.getLatitudeE6() / 1E6;

						double doldlng = pointlocpy.getLongitudeE6() / 1E6;
						double doldlat = pointlocpy.getLatitudeE6() / 1E6;
						// A local distance in metres, separate from the trip total field; it is
						// printed with no decimals as the straight-line gap between the phone and
						// the vehicle.
						double mdis = ApplicationUtil.getDis(doldlng, doldlat,
								dnewlng, dnewlat);
						Tv_rq_dis.setText("距设备直线距离:"
								+ String.format("%.0f m", mdis));
					}

				}
			} catch (Exception ex) {

			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Object doInBackground(Object... arg0) {
			String gps = "";
			try {
				if (pointloc != null) {
					gps = getpygps(pointloc);
					if (!gps.equals("")) {
						String[] sgpss = gps.split(",");
						// The reply must be exactly "lat,lng"; any other shape leaves the previous
						// offset point in place.
						if (sgpss.length == 2) {
							double dlat = Double.valueOf(sgpss[0]);
							double dlng = Double.valueOf(sgpss[1]);
							GeoPoint point = new GeoPoint(
									(int) (dlat * 1E6),
									(int) (dlng * 1E6));
							pointlocpy = point;
						}
					}
				}
			} catch (Exception e) {
			}
			return gps;
		}
	};

	// 打开GPS
	private void openGPSSettings() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			return;

		}

		this.showDialog(DIALOG_YES_NO_MESSAGE);
	}

	private void openNetSettings() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
			return;

		}

		this.showDialog(DIALOG_YES_NO2_MESSAGE);
	}

	private void configgps() {
		lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Asks for GPS updates at most every 1000 ms, and only after a move of 10 metres or more.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, ll);
		lm.addGpsStatusListener(statusListener);

	}

	// 卫星变量
	private List<GpsSatellite> numSatelliteList = new ArrayList<GpsSatellite>();

	// GPS状态变化Listener
	private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			// Passing null asks the LocationManager for a new GpsStatus on every event.
			GpsStatus status = lm.getGpsStatus(null);
			updateGpsStatus(event, status);
		}
	};

	// 设置当前状态
	private void updateGpsStatus(int event, GpsStatus status) {
		// Other GPS events leave the last satellite list as it is.
		if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
			int maxSatellites = status.getMaxSatellites();
			Iterator<GpsSatellite> it = status.getSatellites().iterator();
			numSatelliteList.clear();
			int count = 0;
			// count starts at 0 and the test is <=, so at most maxSatellites + 1 entries are
			// added.
			while (it.hasNext() && count <= maxSatellites) {
				GpsSatellite s = it.next();
				numSatelliteList.add(s);
				count++;
			}
		}
	}

	// 定位点坐标
	GeoPoint pointloc = null;
	// 定位点坐标_偏移
	GeoPoint pointlocpy = null;

	/**
	 * Draws the vehicle-kind icon at the newest point with a translucent blue accuracy circle
	 * around it: 300 m for a type-1 fix and 30 m otherwise.
	 */
	class CircleOverlay extends com.google.android.maps.Overlay {
		private List<GeoPoint> mypoints;

		public CircleOverlay(List<GeoPoint> list) {
			super();
			mypoints = list;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			if (mypoints != null && mypoints.size() > 0) {
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL);
				paint.setARGB(25, 58, 95, 205);
				paint.setDither(true);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setStrokeWidth(5);
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);// 除去锯齿

				Paint paint2 = new Paint();
				paint2.setStyle(Paint.Style.STROKE);
				paint2.setARGB(100, 58, 95, 205);
				paint2.setDither(true);
				paint2.setStrokeJoin(Paint.Join.ROUND);
				paint2.setStrokeCap(Paint.Cap.ROUND);
				paint2.setStrokeWidth(1);
				paint2.setFlags(Paint.ANTI_ALIAS_FLAG);// 除去锯齿

				Projection projection = mapView.getProjection();
				int n = mypoints.size();
				Point p1 = new Point();
				projection.toPixels(mypoints.get(n - 1), p1);
				Point p = p1;
				// metersToEquatorPixels scales as at the equator, so the radius is divided by
				// cos(latitude). At 60 degrees, cos is 0.5, and 30 m becomes 60 equator-metres,
				// which gives the correct size on screen.
				double mercator = Math.cos(Math
						.toRadians((double) mypoints.get(n - 1).getLatitudeE6() / 1000000));
				int nr = 0;
				Drawable drawable = null;
				if (pointtype.get(n - 1) == 1) {
					nr = 30 * 10;// 基站
					// fkind picks the icon from ListViewcarlist.drawableIds; for type-1 fixes the
					// icon is placed 4 pixels lower.
					drawable = getResources().getDrawable(ListViewcarlist.drawableIds[Integer.parseInt(fkind)]);
					drawable.setBounds(p1.x, p1.y + 4, p1.x
							+ drawable.getIntrinsicWidth(),
							p1.y + drawable.getIntrinsicHeight() + 4);
				} else {
					nr = 30;// gps
					drawable = getResources().getDrawable(ListViewcarlist.drawableIds[Integer.parseInt(fkind)]);
					drawable.setBounds(p1.x, p1.y, p1.x
							+ drawable.getIntrinsicWidth(),
							p1.y + drawable.getIntrinsicHeight());
				}
				drawable = boundCenterBottom(drawable);
				drawable.draw(canvas);
				// The same circle is drawn twice: once as a thin, more opaque outline and once as
				// a faint fill.
				canvas.drawCircle(p.x, p.y,
						projection.metersToEquatorPixels(Math
								.round(nr / mercator)), paint2);
				canvas.drawCircle(p.x, p.y,
						projection.metersToEquatorPixels(Math
								.round(nr / mercator)), paint);
			}

		}
	}
	


}
