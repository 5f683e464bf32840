/*
 * An activity that shows one device's latest reported position on a Google map, reloads it on a
 * countdown, and can also track the phone's own GPS fix. onCreate reads the device identifiers
 * from the intent, sets up the MapView and starts a one-second Timer whose task posts to handler.
 * The handler counts nowtime down and, at zero, runs getLoc. getLoc fetches and parses the server
 * reply off the main thread, then on the main thread extends the track in points, adds to mdis,
 * and redraws the polyline, marker and circle. While btn_run is on, the GPS listeners fill
 * numSatelliteList and pointloc, and getPygps converts pointloc through the server to show its
 * distance from the last track point.
 */
package sgt.endville.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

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

public class runtimegoogle2 extends FragmentActivity implements OnClickListener,
		OnCameraChangeListener {
	/**
	 * Application context, used for every resource text lookup.
	 */
	Context context;
	MapView mapView;
	Button btn_back, btn_reload, btn_run;
	RelativeLayout Rl_bomup;
	TextView Tv_rq_rq, Tv_rq_id, Tv_rq_sd, Tv_rq_dis;
	ImageButton iv_speed, iv_mylocfocus;
	/**
	 * Copied from the starting intent's extras in onCreate and passed on unchanged to the info
	 * activity.
	 */
	String fid = "", fname = "", fcp = "", fimei = "", fxh = "", fkind = "";
	View popView;
	View popViewmyloc;
	/**
	 * Ids handed to showDialog by openGPSSettings and openNetSettings.
	 */
	private static final int DIALOG_YES_NO_MESSAGE = 1;
	private static final int DIALOG_YES_NO2_MESSAGE = 2;
	Timer timer;
	/**
	 * mparams holds the latest getLoc result, which may be null or failed. mpreparams holds the
	 * last result whose Fcode was "0"; it is used for address reuse and for the info window.
	 */
	TGetLoc mparams,mpreparams;
	/**
	 * nowtime is the number of seconds left before the next automatic load, and nspeed is the
	 * interval it resets to.
	 */
	int nowtime = 10, nspeed = 10;
	/**
	 * True while ll and statusListener are registered with lm, so onDestroy knows whether to
	 * unregister them.
	 */
	boolean isgpsini = false;
	boolean isRefresh = true; // 是否刷新原始数据提示
	boolean isStop = false; // 是否已经挂起应用
	boolean isIni = false;
	String sspeed = "";
	CheckBox cb_a, cb_r;
	EditText edt_username, edt_psw;
	ImageView ItemImage;
	/**
	 * pointloc is the phone's latest accepted GPS fix, and pointlocpy is that fix after conversion
	 * by the server in getPygps.
	 */
	LatLng pointloc = null, pointlocpy = null;
	/**
	 * Makes the first successful load jump the camera to zoom 15; later loads animate to the new
	 * point instead.
	 */
	boolean bfirst = true;
	LocationManager lm;
	PowerManager.WakeLock wl = null;
	/**
	 * Track mileage: each move adds getDis divided by 1000, and the total is shown with a km
	 * suffix in the info window.
	 */
	double mdis = 0;
	GoogleMap googleMap;
	/**
	 * points holds the drawn track; pointtype gets one entry for every point added, 1 when the
	 * status text contains R.string.carsruntimebaidu_jzsj and 0 otherwise.
	 */
	private List<LatLng> points;
	private List<Integer> pointtype;
	/**
	 * Guards MapsInitializer.initialize so it runs only once across initMap and the setUpMap
	 * overloads.
	 */
	boolean initialized = false;
	/**
	 * Written by the DraggableCircle constructors and removed before each redraw, so one marker
	 * and one circle are on the map.
	 */
	Marker centerMarker;
	Circle circle;
	Polyline polyline;
	LinearLayout slideArea = null;
	ImageView slideButton = null;
	/**
	 * True while the slide area is open.
	 */
	boolean switchFlag = false;
	FrameLayout switchMap = null;
	TextView switchMapTxt = null;
	/**
	 * Set by the map type switch and cleared by the next successful getLoc result, which then
	 * drops the old track.
	 */
	boolean isSwitching = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.runtimegoogle2);
		this.acquireWakeLock();
		context = getApplicationContext();
		// The starting intent must carry these extras. SKIND must also parse as an index into
		// ListViewcarlist.drawableIds for the marker icon.
		Bundle bundle = this.getIntent().getExtras();
		fid = bundle.getString("SID");
		fname = bundle.getString("SNAME");
		fcp = bundle.getString("SCP");
		fimei = bundle.getString("SIMEI");
		fxh = bundle.getString("SXH");
		fkind = bundle.getString("SKIND");
		// A missing or empty preference gives 10 seconds; a value that is not an integer makes
		// Integer.valueOf throw.
		String sparams_timer = ApplicationUtil.getSPValue(
				"params_cartimer", this.getApplication());
		if (sparams_timer == null || sparams_timer.equals("")) {
			nspeed = 10;
		} else {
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

		// --map
		mapView = (MapView) this.findViewById(R.id.MV_map);
		// The MapView must receive onCreate before setUpMapIfNeeded asks it for the map.
		mapView.onCreate(savedInstanceState);
		setUpMapIfNeeded();
		// Both bubble views are added as hidden children of the MapView.
		popView = super.getLayoutInflater()
				.inflate(R.layout.bubruntime, null);
		FrameLayout.LayoutParams layoutparam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		mapView.addView(popView, layoutparam);
		popView.setVisibility(View.GONE);

		// myloc popview
		popViewmyloc = super.getLayoutInflater().inflate(R.layout.bubloc,
				null);
		FrameLayout.LayoutParams layoutparammyloc = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		mapView.addView(popViewmyloc, layoutparammyloc);
		popViewmyloc.setVisibility(View.GONE);

		// iv表头
		ItemImage = (ImageView) findViewById(R.id.ItemImage);
		ItemImage.setOnClickListener(this);
		Tv_rq_id.setText(fname);
		// Keeps the countdown paused until the first load below finishes and turns it back on.
		isRefresh = false;
		timer = new Timer(true);
		// The timer thread is a daemon; the task first fires after one second and then every
		// second after that.
		timer.schedule(task, 1000, 1000);
		// Loads the device position right away instead of waiting for the first countdown.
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
				// Lets the load started below discard the track drawn for the other coordinate
				// pair.
				isSwitching = true;

				// When the label shows carsruntimebaidu_wxms, the map switches to satellite and
				// the label changes to carsruntimebaidu_dtms; otherwise it switches back to
				// normal. In both cases the marker and circle are cleared and the position is
				// reloaded for the new type.
				if (switchMapTxt
						.getText()
						.equals(ApplicationUtil.getResourcesText(context,
								R.string.carsruntimebaidu_wxms))) {
					if (null != circle && circle.isVisible()) {
						circle.remove();
					}
					if (null != centerMarker && centerMarker.isVisible()) {
						centerMarker.remove();
					}
					googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					new getLoc().execute();
					switchMapTxt.setText(ApplicationUtil.getResourcesText(
							context, R.string.carsruntimebaidu_dtms));
				} else {
					if (null != circle && circle.isVisible()) {
						circle.remove();
					}
					if (null != centerMarker && centerMarker.isVisible()) {
						centerMarker.remove();
					}
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					new getLoc().execute();
					switchMapTxt.setText(ApplicationUtil.getResourcesText(
							context, R.string.carsruntimebaidu_wxms));
				}
				showOrHideSlideLayout();
			}
		});

	}

	/**
	 * 显示或隐藏滑动层
	 */
	private void showOrHideSlideLayout() {
		// Toggles the slide area and its arrow, with switchFlag tracking the current state.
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
	 * 地图尚未获取时获取并初始化地图
	 */
	private void setUpMapIfNeeded() {
		// getMap can return null; initMap is then skipped and retried from onResume.
		if (googleMap == null) {
			mapView = (MapView) this.findViewById(R.id.MV_map);
			googleMap = mapView.getMap();
			if (googleMap != null) {
				initMap();
			}
		}
	}

	/**
	 * 初始化设置
	 */
	private void initMap() {
		try {
			if (!initialized) {
				// 实例化地图显示器
				MapsInitializer.initialize(this);
				initialized = true;
			}
			// 设置地图主要参数
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			// Sets the starting zoom to 16 and registers this activity for camera changes, whose
			// handler does nothing.
			googleMap.moveCamera(CameraUpdateFactory.zoomTo(16f));
			googleMap.setOnCameraChangeListener(this);

		} catch (Exception e) {
			Toast.makeText(this, "initMap()" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	/**
	 * 设置当前地图显示中心点
	 *
	 * @param latLng
	 */
	private void setUpMap(LatLng latLng) {
		// Each overload runs MapsInitializer once if needed and moves the camera without
		// animation. Any error shows as a toast tagged with the overload's name.
		try {
			if (!initialized) {
				// 实例化地图显示器
				MapsInitializer.initialize(this);
				initialized = true;
			}
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		} catch (Exception e) {
			Toast.makeText(this, "setUpMap1()" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置当前地图显示缩放级别
	 *
	 * @param zoom
	 */
	private void setUpMap(float zoom) {
		try {
			if (!initialized) {
				// 实例化地图显示器
				MapsInitializer.initialize(this);
				initialized = true;
			}
			googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));

		} catch (Exception e) {
			Toast.makeText(this, "setUpMap2()" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置当前地图显示经纬度及缩放级别
	 *
	 * @param latLng zoom
	 */
	private void setUpMap(LatLng latLng, float zoom) {
		try {
			if (!initialized) {
				// 实例化地图显示器
				MapsInitializer.initialize(this);
				initialized = true;
			}
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
		} catch (Exception e) {
			Toast.makeText(this, "setUpMap3()" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Parsing happens outside the try, so coordinate strings that are not numbers throw to the
	 * caller.
	 */
	private String getAddbygoogle(String lat, String lng) {
		String placename = "";
		double dlat, dlng;
		dlat = Double.parseDouble(lat);
		dlng = Double.parseDouble(lng);
		// Asks for up to 5 results in Locale.CHINA and joins the first three address lines of the
		// first result; a failed or empty lookup returns "".
		Geocoder geocoder = new Geocoder(this, Locale.CHINA);
		List<Address> places = null;
		try {
			places = geocoder.getFromLocation(dlat, dlng, 5);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (places != null && places.size() > 0) {
			placename = places.get(0).getAddressLine(0)
					+ places.get(0).getAddressLine(1)
					+ places.get(0).getAddressLine(2);
		}

		return placename;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press that is not a key repeat finishes with result code 98, the same result
		// btn_back gives.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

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
		} else if (view.getId() == R.id.iv_speed) {
			showseldialog();
		} else if (view.getId() == R.id.btn_reload) {
			new getLoc().execute();
		} else if (view.getId() == R.id.iv_mylocfocus) {
			// Centers at zoom 16 on the phone's own fix, or shows a toast when no fix has been
			// accepted yet.
			if (pointloc != null) {
				setUpMap(pointloc, 16f);
			} else {
				Toast.makeText(
								this,
						ApplicationUtil.getResourcesText(context,
								R.string.runtimebaidu_zswhqdgpssj), Toast.LENGTH_SHORT)
						.show();
			}
		} else if (view.getId() == R.id.btn_run) {
			// btn_run's selected state means own tracking is on. It starts unselected, so the
			// first press takes the on branch, which sets lm before the off branch uses it.
			boolean bsel = btn_run.isSelected();
			btn_run.setSelected(!bsel);
			if (!bsel) {
				// Shows the settings dialog only when the GPS provider is off, then registers for
				// updates either way.
				this.openGPSSettings();
				this.configgps();
				isgpsini = true;
				iv_mylocfocus.setVisibility(View.VISIBLE);
				Tv_rq_dis.setVisibility(View.VISIBLE);
			} else {
				// Clearing both fixes hides the own-position bubble until tracking is turned on
				// again.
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
		} else if (view.getId() == R.id.ItemImage) {
			Intent intent = new Intent();
			intent.putExtra("SID", fid);
			intent.putExtra("SNAME", fname);
			intent.putExtra("SCP", fcp);
			intent.putExtra("SIMEI", fimei);
			intent.putExtra("SXH", fxh);
			// Falls back to "" before any load has finished.
			intent.putExtra("SADD", mparams != null ? mparams.getFadd() : "");
			intent.setClass(this, info.class);
			startActivity(intent);
		}
	}

	public void showseldialog() {
		// The two arrays line up by index: params_list_preference gives the labels and
		// paramsvalues_list_preference gives the seconds. The entry equal to the current nspeed is
		// preselected, or index 0 when none matches.
		final String[] timervalue = this.getResources().getStringArray(R.array.paramsvalues_list_preference);
		int npos = 0;
		for (int i = 0; i < timervalue.length; i++) {
			if (String.valueOf(nspeed).equals(timervalue[i])) {
				npos = i;
				break;
			}
		}
		new AlertDialog.Builder(this)
				.setTitle(ApplicationUtil.getResourcesText(context,
						R.string.carsruntimebaidu_bcsjhqkxx))
				.setSingleChoiceItems(R.array.params_list_preference, npos,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								final String[] timervalue = getResources().getStringArray(
										R.array.paramsvalues_list_preference);
								// Picking a value restarts the countdown from it. For example, the
								// value "30" sets nspeed and nowtime to 30, and the label becomes
								// "30" followed by the carsruntimebaidu_hsx text.
								nspeed = Integer.valueOf(timervalue[which]);
								nowtime = nspeed;
								sspeed = String.valueOf(nspeed)
										+ ApplicationUtil
												.getResourcesText(context,
														R.string.carsruntimebaidu_hsx);
								// Index 6 is treated as no refresh: the label shows
								// carsruntimebaidu_wkqsx and the handler stops counting.
								if (which == 6)// 取消刷新
								{
									sspeed = ApplicationUtil
											.getResourcesText(
													context,
													R.string.carsruntimebaidu_wkqsx);
									isRefresh = false;
								} else {
									isRefresh = true;
								}
								Tv_rq_sd.setText(sspeed);
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * Posts the fix with m=py and map=google. It returns the server reply, or "" when the reply is
	 * "E" or empty; getPygps expects a "lat,lng" reply.
	 */
	private String getpygps(LatLng point) {
		String Result = "";
		webgetpost wp = new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "py"));
		params.add(new BasicNameValuePair("map", "google"));
		params.add(new BasicNameValuePair("la", String.valueOf(point.latitude)));
		params.add(new BasicNameValuePair("lg", String.valueOf(point.longitude)));
		String result = wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
		if (!result.equals("E")) {// 错误提示
			if (result.equals("")) {
				Result = "";
			} else {
				Result = result;
			}
		}

		return Result;
	}

	// 获取实时坐标TGetLoc
	private TGetLoc getloc(String sid) {
		// Fcode stays "1" with the default error text when the reply is "E", becomes "-1" for an
		// empty reply or a parse error, and becomes "0" after a full parse.
		TGetLoc Equipparams = new TGetLoc();
		String Fcode = "1";
		String Ferr = ApplicationUtil.getResourcesText(context,
				R.string.carsruntimebaidu_hqzbsbqcs);
		Equipparams.setFerr(Ferr);
		String cretattime = "";
		String s1 = "", s2 = "", s3 = "";
		String[] arr;
		String olat = "", olng = "", speed = "", status = "", status2 = "", lat = "", lng = "";
		webgetpost wp = new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "zt"));
		params.add(new BasicNameValuePair("cid", sid));
		params.add(new BasicNameValuePair("lang", Locale.getDefault()
				.getLanguage()));
		String result = wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
		if (!result.equals("E"))// 错误提示
		{
			if (result.equals(""))// 错误提示
			{
				Fcode = "-1";
				Ferr = ApplicationUtil.getResourcesText(context,
						R.string.carsruntimebaidu_myzbxx);
				Equipparams.setFerr(Ferr);
			} else {

				// The reply is cut down to a plain comma list: the first 14 characters and the
				// last character are dropped, then quotes, brackets and semicolons are stripped.
				// Fields are then read by position, so the reply must keep at least 18 fields in
				// this order.
				// A reply shorter than 15 characters or a short field list throws an index
				// exception here, which turns into Fcode "-1" with the parse error text instead of
				// failing the background task.
				try {
					s1 = result.substring(14, result.length() - 1);
					s1 = s1.replace("'", "");
					s1 = s1.replace("[", "");
					s1 = s1.replace("]", "");
					s1 = s1.replace(";", "");
					s1 = s1.trim();
					arr = s1.split(",");
					Fcode = "0";
					// Positions 4 and 5 give the pair used on the normal map, and positions 16 and
					// 17 give the pair used on the satellite map.
					cretattime = arr[6];
					s2 = arr[2];
					s3 = arr[3];
					olat = arr[4];
					olng = arr[5];
					speed = arr[7];
					status = arr[11];
					status2 = arr[12];
					lat = arr[16];
					lng = arr[17];

					Equipparams.setFadd("");
					Equipparams.setFdate(cretattime);
					Equipparams.setFlat(olat);
					Equipparams.setFlng(olng);
					Equipparams.setFglat(lat);
					Equipparams.setFglng(lng);
					Equipparams.setFStaus(status);
					Equipparams.setFStaus2(status2);
					double dspeed = 0;
					// A speed of "null" counts as 0; other values are formatted to one decimal, so
					// "42" becomes "42.0km/h".
					if (!speed.equals("null")) {
						dspeed = Double.parseDouble(speed);
					}
					Equipparams.setFspeed(String.format("%.1fkm/h", dspeed));

				} catch (Exception e) {
					Fcode = "-1";
					Ferr = ApplicationUtil.getResourcesText(context,
							R.string.carsruntimebaidu_jgccqcs);
					Equipparams.setFerr(Ferr);
				}
			}
		}
		Equipparams.setFcode(Fcode);
		Equipparams.setFerr(Ferr);
		return Equipparams;

	}

	private String getadd(String sid, String slat, String slng) {
		// Returns the Geocoder address when it finds one, otherwise the address from getaddbyweb.
		String sAdd = getAddbygoogle(slat, slng);// 先从google取，取不到再去web地址库
		if (sAdd.equals("")) {
			sAdd = getaddbyweb(sid, slat, slng);
		}
		return sAdd;
	}

	/**
	 * Posts m=addr with the coordinates and the device language, and returns the raw reply.
	 */
	public String GetAddress(String lat, String lng) {
		webgetpost wp = new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "addr"));
		params.add(new BasicNameValuePair("la", lat));
		params.add(new BasicNameValuePair("lg", lng));
		params.add(new BasicNameValuePair("lang", Locale.getDefault()
				.getLanguage()));
		return wp.doPost(ApplicationUtil.getWEB_SER_URLc(), params);
	}

	/**
	 * Any network or JSON error returns "". Entries with an empty admName are skipped.
	 */
	public String GetAliyunAddress(String lat, String lng) {
		String address = "";
		try {
			webgetpost wp = new webgetpost(getApplicationContext());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String result = wp.doPost(ApplicationUtil.getREGEOCODING_URL() + "?l="
					+ lat + "," + lng + "&type=111", params);
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsList = (JSONArray) jsonObject.get("addrList");
			for (int i = 0; i < jsList.length(); i++) {
				JSONObject addobj = (JSONObject) jsList.get(i);
				String name = addobj.getString("name");
				String admName = addobj.getString("admName");
				int distance = (int) Double.parseDouble(addobj.getString(
						"distance"));
				if (admName == null || admName.equals(""))
					continue;
				// The first kept entry gives admName without commas plus its name. The second kept
				// entry appends its name and its distance, truncated to whole meters, and ends the
				// loop. For example, "A,B"+"Road" and then "Park" at 120.7 give
				// "ABRoad,距离Park:120米.".
				if (address.equals("")) {
					address += admName.replace(",", "") + name;
				} else {
					address += ",距离" + name + ":" + distance + "米.";
					break;
				}
			}
		} catch (Exception e) {
			address = "";
		}
		return address;
	}

	private String getaddbyweb(String sid, String slat, String slng) {
		String sAdd = "";
		webgetpost wp = new webgetpost(getApplicationContext());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("output", "csv");
		map.put("key", "abcdef");
		map.put("q", slat + "," + slng);
		String result = wp.doGet(ApplicationUtil.GGADD, map);
		if (!result.equals("E"))// 错误提示
		{
			// Returns the text between the first two double quotes, so a reply of 200,"Main St"
			// gives Main St. Without a quoted part it returns the whole reply, and it returns ""
			// for "E".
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

	@Override
	protected void onResume() {
		// The first resume follows onCreate and only marks isIni; later resumes clear the isStop
		// set by onStop, so the countdown continues.
		if (!isIni) {
			isIni = true;
		} else {
			isStop = false;
		}
		super.onResume();
		// Takes a new wake lock, which onPause releases, and retries getMap in case it was null at
		// creation.
		this.acquireWakeLock();
		mapView.onResume();
		setUpMapIfNeeded();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.releaseWakeLock();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The MapView needs these lifecycle calls passed on from the activity.
		mapView.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		isStop = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The timer and the GPS listeners (while own tracking is on) stop with the screen.
		timer.cancel();
		if (isgpsini) {
			lm.removeUpdates(ll);
			lm.removeGpsStatusListener(statusListener);
		}
		super.onDestroy();
	}

	protected Drawable boundCenterBottom(Drawable balloon) {
		// Moves the current bounds left by half the width and up by half the height. For example,
		// a 40x60 drawable at (0,0,40,60) ends up at (-20,-30,20,30).
		int markerWidth = balloon.getIntrinsicWidth();
		int markerHeight = balloon.getIntrinsicHeight();
		Rect srcRect = balloon.getBounds();

		srcRect.offset(-markerWidth / 2, -markerHeight / 2);
		balloon.setBounds(srcRect);
		return balloon;
	}

	// 设置屏幕常亮
	private void acquireWakeLock() {
		// Releases any earlier lock first, so repeated onCreate and onResume calls don't hold two.
		// The lock is not reference counted, so a single release frees it.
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
			wl = null;
		}
	}

	private void openGPSSettings() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// The dialog is shown only when the GPS provider is disabled.
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			return;
		}
		showDialog(DIALOG_YES_NO_MESSAGE);
	}

	private void openNetSettings() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// Like openGPSSettings, but for the network provider.
		if (alm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
			return;
		}
		showDialog(DIALOG_YES_NO2_MESSAGE);
	}

	private void configgps() {
		lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Updates come at least 1000 ms and 10 m apart. The status listener keeps numSatelliteList
		// current, which ll checks before accepting a fix.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, ll);
		lm.addGpsStatusListener(statusListener);
	}

	class DraggableCircle {	//在当前点绘制车辆图标及大范围圆
		private GoogleMap mMap;
		private double radius;

		/**
		 * The marker icon is ListViewcarlist.drawableIds indexed by fkind. The marker and circle
		 * are written into the activity's fields so the next load can remove them; the fill uses
		 * alpha 25 of 255 and no stroke.
		 */
		public DraggableCircle(LatLng center, double radius, GoogleMap map) {
			mMap = map;
			this.radius = radius;
			centerMarker = mMap.addMarker(new MarkerOptions()
					.position(center)
					.icon(BitmapDescriptorFactory
							.fromResource(ListViewcarlist.drawableIds[Integer.parseInt(fkind)]))
					.draggable(false));
			circle = mMap.addCircle(new CircleOptions().center(center)
					.radius(radius).strokeWidth(0)
					.fillColor(Color.argb(25, 58, 95, 205)));
		}
	}

	class DraggableCircle2 {	//在当前点绘制车辆图标及小范围圆
		private GoogleMap mMap;
		private double radius;

		/**
		 * Builds the same marker and circle as DraggableCircle; onPostExecute passes radius 30
		 * here and 300 there.
		 */
		public DraggableCircle2(LatLng center, double radius, GoogleMap map) {
			mMap = map;
			this.radius = radius;
			centerMarker = mMap
					.addMarker(new MarkerOptions()
							.position(center)
							.icon(BitmapDescriptorFactory.fromResource(ListViewcarlist.drawableIds[Integer.parseInt(fkind)]))
							.draggable(false));
			circle = mMap.addCircle(new CircleOptions().center(center)
					.radius(radius).strokeWidth(0)
					.fillColor(Color.argb(25, 58, 95, 205)));
		}
	}

	private class getLoc extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onProgressUpdate(Object... progress) {
		}

		@Override
		protected void onPreExecute() {
			// Rl_bomup is visible while a load runs and is hidden again in onPostExecute.
			Rl_bomup.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Any exception below is swallowed.
			try {
				Rl_bomup.setVisibility(View.GONE);
				mparams = (TGetLoc) result;
				// A null result from a failed background load throws at this call and ends in the
				// catch below.
				if (mparams.getFcode().equals("0")) {
					mpreparams = mparams;
					double dlat = 0, dlng = 0;
					// The satellite map uses the second coordinate pair (Fglat/Fglng), and the
					// other map type uses Flat/Flng.
					if (googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
						dlat = Double.valueOf(mparams.getFglat());
						dlng = Double.valueOf(mparams.getFglng());
					} else {
						dlat = Double.valueOf(mparams.getFlat());
						dlng = Double.valueOf(mparams.getFlng());
					}

					final LatLng point = new LatLng(dlat, dlng);
					if (null == points) {
						points = new ArrayList<LatLng>();
						pointtype = new ArrayList<Integer>();
					}
					// After a map type switch the old track belongs to the other coordinate pair,
					// so it is dropped and the polyline is not redrawn this round. Each load removes
					// the polyline drawn last, so one track stays on the map.
					if (isSwitching) {
						points.clear();
					}
					if (points != null) {
						// Once the track has a point, a fix equal to the last point is ignored, so
						// mileage and the track grow only on movement. The first fix is always added.
						if (points.size() >= 1) {
							if (!points.get(points.size() - 1).equals(point)) {// 点重复则不更新
								double doldlng = points.get(points.size() - 1).longitude;
								double doldlat = points.get(points.size() - 1).latitude;
								// For example, when getDis returns 250 between the last point and
								// the new one, mdis grows by 0.25 and the info window shows the
								// total with one decimal.
								mdis += ApplicationUtil.getDis(doldlng,
										doldlat, dlng, dlat) / 1000;
								points.add(point);
								if (mparams.getFStaus().indexOf(
										ApplicationUtil.getResourcesText(
												context,
												R.string.carsruntimebaidu_jzsj)) >= 0) 	// 静止时间
									pointtype.add(1);
								else
									pointtype.add(0);
							}
						} else {
							points.add(point);
							if (mparams.getFStaus().indexOf(
									ApplicationUtil.getResourcesText(context,
											R.string.carsruntimebaidu_jzsj)) >= 0) // 静止时间
								pointtype.add(1);
							else
								pointtype.add(0);
							// When the point just added is the only one, the zoom becomes 16 for a
							// stationary status and 17 otherwise. On the very first load,
							// setUpMap(point, 15f) below replaces this zoom.
							if ((points.size()) == 1) {
								if (pointtype.get(0) == 1)
									setUpMap(16f);
								else
									setUpMap(17f);
							}
						}
					}
					if (null != polyline) {
						polyline.remove();
					}
					if (!isSwitching) {
						polyline = googleMap.addPolyline(new PolylineOptions()
								.addAll(points).width(5)
								.color(Color.rgb(69, 139, 0)).geodesic(true));
					}
					isSwitching = false;
					googleMap
							.setInfoWindowAdapter(new InfoWindowAdapter() {
								@Override
								public View getInfoWindow(Marker arg0) {
									// The fix on the map: a later failed load leaves mparams without it.
									TGetLoc mparams = mpreparams;
									View view = getLayoutInflater().inflate(
											R.layout.bubruntime, null);
									TextView title = (TextView) view
											.findViewById(R.id.map_bubbleTitle);
									title.setText(fname + ":\n\r");
									TextView desc = (TextView) view
											.findViewById(R.id.map_bubbleStatus);
									desc.setVisibility(View.VISIBLE);
									String sContent = mparams.getFStaus();
									sContent = sContent.replace("Base Station",
											"BS");
									desc.setText(sContent);
									TextView desc2 = (TextView) view
											.findViewById(R.id.map_bubbleStatus2);
									desc2.setVisibility(View.VISIBLE);
									sContent = mparams.getFStaus2();
									desc2.setText(ApplicationUtil
											.getResourcesText(
													context,
													R.string.carsruntimebaidu_zt)
											+ sContent);
									TextView add = (TextView) view
											.findViewById(R.id.map_bubbleAdd);
									add.setText(mparams.getFadd());

									TextView lc = (TextView) view
											.findViewById(R.id.map_bubblelc);
									lc.setText(ApplicationUtil
											.getResourcesText(context,
													R.string.carsruntimebaidu_lc)
											+ String.format(
													"%.1fkm",
													mdis));
									TextView speed = (TextView) view
											.findViewById(R.id.map_bubblespeed);
									speed.setText(ApplicationUtil
											.getResourcesText(
													context,
													R.string.carsruntimebaidu_sd)
											+ mparams.getFSpeed());

									TextView fdate = (TextView) view
											.findViewById(R.id.map_bubbledate);
									// Drops the last three characters, so "10:20:30" shows as
									// "10:20"; strings of three characters or fewer are shown
									// unchanged.
									String sfdate = mparams.getFdate();
									if (sfdate.length() > 3)
										sfdate = sfdate.substring(0,
												sfdate.length() - 3);
									fdate.setText(sfdate);

									return view;
								}

								@Override
								public View getInfoContents(Marker arg0) {
									return null;
								}
							});
					googleMap
							.setOnMarkerClickListener(new OnMarkerClickListener() {
								@Override
								public boolean onMarkerClick(Marker arg0) {
									if (arg0 != null) {
										arg0.showInfoWindow();
									}
									// Returning false lets the map's default marker handling run
									// as well.
									return false;
								}
							});
					googleMap
							.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
								public void onInfoWindowClick(Marker arg0) {
									Intent intent = new Intent();
									intent.putExtra("SID", fid);
									intent.putExtra("SNAME", fname);
									intent.putExtra("SCP", fcp);
									intent.putExtra("SIMEI", fimei);
									intent.putExtra("SXH", fxh);
									// This reads the activity's mparams field, the latest load
									// result, not the local copy inside getInfoWindow.
									intent.putExtra("SADD", mparams.getFadd());
									intent.setClass(runtimegoogle2.this, info.class);
									startActivity(intent);
								}
							});

					if (null != circle && circle.isVisible()) {
						circle.remove();
					}
					if (null != centerMarker && centerMarker.isVisible()) {
						centerMarker.remove();
					}
					// The circle size follows pointtype's first entry: 300 for a stationary first
					// point, 30 otherwise.
					if (pointtype.get(0) == 1) {
						new DraggableCircle(point, 300, googleMap);
					} else {
						new DraggableCircle2(point, 30, googleMap);
					}
					// Opens the bubble on every load, so it shows the newest values without a tap.
					centerMarker.showInfoWindow();
					if (bfirst) {
						bfirst = false;
						popView.setVisibility(View.GONE);
						setUpMap(point, 15f);
						googleMap.stopAnimation();
					}
					else
						googleMap.animateCamera(CameraUpdateFactory.newLatLng(point));
				} else {
					Toast.makeText(runtimegoogle2.this, mparams.getFerr(), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {

			}
			// Set after the try, so a failed load does not stop the countdown for good; with
			// refresh off (interval 0) it stays off.
			isRefresh = nspeed != 0;
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			TGetLoc loc = null;
			try {
				loc = getloc(fid);
				if (loc.getFcode().equals("0")) {
					// An unchanged position reuses the address already found, saving a lookup; an
					// empty earlier address is looked up again.
					if (mpreparams != null // 距离未更新下不刷新地址，如果当前位置未取到地址，下次还会从服务器取
							&& mpreparams.getFlat().equals(loc.getFlat())
							&& mpreparams.getFlng().equals(loc.getFlng())
							&& !mpreparams.getFadd().equals("")) {
						loc.setFadd(mpreparams.getFadd());
					}
					if (loc.getFadd().equals(""))// 地址为空则请求获取一次
					{
						// A lookup that fails leaves Fadd as "", which is shown in the bubble.
						String sAdd = GetAliyunAddress(loc.getFlat(), loc.getFlng());
						loc.setFadd(sAdd);
					}

				}
			} catch (Exception e) {
				// Any exception makes the result null, which onPostExecute handles in its catch.
				loc = null;
			}
			return loc;
		}

	}

	TimerTask task = new TimerTask() {
		// Runs on the timer thread and only posts message 1, so the UI work happens in handler on
		// the main thread.
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}

	};
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// No ticks are counted while the activity is stopped, while refresh is off, or
				// while a load is running.
				if (isStop || !isRefresh)
					return;
				nowtime--;
				if (nowtime <= 0) {
					nowtime = nspeed;
					// With nspeed 10, the tenth tick resets nowtime to 10, pauses counting and
					// starts a load; onPostExecute turns counting back on.
					isRefresh = false;
					String sspeed = ApplicationUtil.getResourcesText(context,
							R.string.carsruntimebaidu_zzsx);
					Tv_rq_sd.setText(sspeed);
					new getLoc().execute();
				} else {
					// Between loads the label shows the seconds left followed by the
					// carsruntimebaidu_mhsx text.
					String sspeed = String
							.valueOf(nowtime)
							+ ApplicationUtil
									.getResourcesText(
											context,
											R.string.carsruntimebaidu_mhsx);
					Tv_rq_sd.setText(sspeed);
				}
			}
				break;
			}
			super.handleMessage(msg);
		}
	};

	LocationListener ll = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {

			// A fix is used only after more than 3 satellites appeared in the last status event,
			// that is at least 4.
			if (numSatelliteList.size() > 3 && popViewmyloc != null) {

				double dlat = location.getLatitude();
				double dlng = location.getLongitude();
				final LatLng point = new LatLng(dlat, dlng);
				// The first accepted fix is stored without conversion. Later fixes that differ
				// from it replace it and start getPygps.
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

	private class getPygps extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onProgressUpdate(Object... progress) {
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				String s = (String) result;

				// Nothing is shown until a conversion has succeeded; after that the bubble is
				// re-laid out and shown on each run.
				if ( pointlocpy != null) {
					popViewmyloc.setVisibility(View.GONE);
					FrameLayout.LayoutParams geoLP = (FrameLayout.LayoutParams) popViewmyloc
							.getLayoutParams();
					mapView.updateViewLayout(popViewmyloc, geoLP);
					popViewmyloc.setVisibility(View.VISIBLE);

					mapView.invalidate();

					if (points.size() >= 1) {

						double dnewlng = points.get(points.size() - 1).longitude;
						double dnewlat = points.get(points.size() - 1).latitude;

						double doldlng = pointlocpy.longitude;
						double doldlat = pointlocpy.latitude;

						// This local mdis holds the distance from the converted own fix to the
						// last track point, not the track mileage, and is shown as whole meters.
						double mdis = ApplicationUtil.getDis(doldlng, doldlat,
								dnewlng, dnewlat);
						Tv_rq_dis.setText(ApplicationUtil
								.getResourcesText(
										context,
										R.string.runtimebaidu_jsbzxjl)
								+ String.format(
										"%d m",
										(int) mdis));
					}

				}
			} catch (Exception e) {

			}
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			String gps = "";
			try {
				if (pointloc != null) {
					gps = getpygps(pointloc);
					if (!gps.equals("")) {
						String[] sgpss = gps.split(",");
						// Only a reply with exactly two comma-separated parts updates pointlocpy;
						// otherwise the previous converted fix stays.
						if (sgpss.length == 2) {
							double dlat = Double.valueOf(sgpss[0]);
							double dlng = Double.valueOf(sgpss[1]);
							pointlocpy = new LatLng(dlat, dlng);
						}
					}
				}
			} catch (Exception e) {

			}
			return gps;
		}

	}

	/**
	 * Refilled on each satellite status event on the main thread and read by ll.
	 */
	private List<GpsSatellite> numSatelliteList = new ArrayList<GpsSatellite>(); // 卫星列表

	private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			// Passing null asks LocationManager for a fresh GpsStatus on each event.
			GpsStatus gpsStatus = lm.getGpsStatus(null); // 取当前状态
			updateGpsStatus(event, gpsStatus);
		}

	};

	private void updateGpsStatus(int event, GpsStatus status) {
		// Other GPS events leave the list as it was. The loop copies satellites until the iterator
		// ends or count passes getMaxSatellites().
		if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
			int maxSatellites = status.getMaxSatellites();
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
}
