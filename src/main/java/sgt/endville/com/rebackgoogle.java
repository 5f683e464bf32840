/*
 * Replays a tracked device's recorded route on a Google map for a period the user picks in
 * SettingMapTimeActivity. Each accepted period clears all state and starts two AsyncTasks. Both
 * ask the web service for a record count and then fetch the period in half-hour slices: GPS
 * records go to points, datetimes and speed, and base-station fixes go to jzpoints and
 * jzdatetimes. A timer ticks every 500 ms and posts to a main-thread Handler, which, while
 * playing, steps pitem one record forward every delaymax ticks and installs a MyOverlay over the
 * records reached so far. MyOverlay draws that route, adds tap bubbles for long stops and
 * base-station fixes, and fills the info labels; the shared lists are written under the datetimes
 * lock.
 */
package sgt.endville.com;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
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
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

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

public class rebackgoogle extends MapActivity {

	ImageView ItemImage;

	/**
	 * Loading panel: shown when getDataTask starts, hidden as soon as one slice has loaded and
	 * again when that task finishes.
	 */
	RelativeLayout Rl_ms_bomup;

	Button btn_back;

	Button btn_rq_play;

	TextView Tv_rq_loading;

	private MapView mapView;
	private MapController mapController;

	/**
	 * Info labels filled by MyOverlay.draw (name, period, speed, time) and by the handler
	 * (Tv_rq_lc, the distance travelled up to the current record).
	 */
	private TextView Tv_rq_id;
	private TextView Tv_rq_rq;
	private TextView Tv_rq_sd;
	private TextView Tv_rq_time;
	private TextView Tv_rq_lc;

	/**
	 * Disabled, so it only shows progress: its max is the record count getCount reported and its
	 * progress is pitem + 1 during playback.
	 */
	private SeekBar sk_seekBar;

	/**
	 * points, datetimes and speed are filled in the same order in getData, and index i refers to
	 * the same record in each. The load tasks fill these lists while playback and drawing read
	 * them, so they are synchronized lists, and a record's point goes in last.
	 */
	private List<GeoPoint> points;
	private List<String> datetimes = Collections.synchronizedList(new ArrayList<String>());
	private List<String> speed = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Indices of records that already have a stop bubble, so repeated draws add each bubble once;
	 * cleared in setMapView.
	 */
	private List<Integer> listpop = new ArrayList<Integer>();

	/**
	 * Base-station fixes and their timestamps, index-aligned like points and datetimes and filled
	 * by getjzData; jzlistpop does for their bubbles what listpop does for stops.
	 */
	private List<GeoPoint> jzpoints;
	private List<String> jzdatetimes = Collections.synchronizedList(new ArrayList<String>());
	private List<Integer> jzlistpop = new ArrayList<Integer>();

	/**
	 * Every bubble view MyOverlay adds to the map, kept so setMapView can remove them when a new
	 * period is picked.
	 */
	private List<View> viewsinmap = new ArrayList<View>();

	/**
	 * Number of records played so far, which is also the index of the next one to show; playback
	 * has ended once it reaches points.size().
	 */
	private int pitem = 0;

	private Timer timer = new Timer(true);

	/**
	 * delay counts 500 ms timer ticks and one record is played every delaymax ticks, so the menu's
	 * values 1, 2 and 3 give 500, 1000 and 1500 ms per record.
	 */
	private int delay = 0;
	private int delaymax = 3;
	/**
	 * Counts timer ticks while isShowRate holds; isShowRate turns false on the tenth tick, about
	 * five seconds after the timer starts.
	 */
	private int hiddenRate = 0;
	private boolean isShowRate = true;

	/**
	 * The handler replaces these with new instances as playback steps: myOverlaygps holds the
	 * played prefix of points, myOverlayjz a null list so it draws only base-station bubbles.
	 */
	private MyOverlay myOverlaygps;
	private MyOverlay myOverlayjz;

	/**
	 * Set by setMapView so each new period plays on its own, toggled by the play button, cleared
	 * by onStop.
	 */
	private boolean isPlay = false;

	/**
	 * One shared info bubble; tapping any stop or base-station bubble moves it to that point and
	 * fills its three texts.
	 */
	View popViewinfo;

	String fid;
	String fname;
	String fcp;
	String fimei;
	String fxh;

	private String beg;
	private String end;

	/**
	 * Records parsed by the latest getData call; each call replaces the array.
	 */
	TGetLoc[] loc;

	/**
	 * The load tasks of the period shown. A newly picked period cancels them.
	 */
	private AsyncTask<Object, Object, Object> dataTask, jzTask;

	PowerManager.WakeLock wl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gmapviews);

		this.acquireWakeLock();

		// SIMEI is the id sent with every service request and SNAME is the name shown in the info
		// label.
		Bundle bundle = getIntent().getExtras();

		fid = bundle.getString("SID");
		fname = bundle.getString("SNAME");
		fcp = bundle.getString("SCP");
		fimei = bundle.getString("SIMEI");
		fxh = bundle.getString("SXH");

		Rl_ms_bomup = (RelativeLayout) findViewById(R.id.Rl_bomup);
		Rl_ms_bomup.setVisibility(View.GONE);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(button_listener);
		btn_back.setSelected(true);

		btn_rq_play = (Button) findViewById(R.id.btn_rq_play);
		btn_rq_play.setOnClickListener(button_listener);

		Tv_rq_loading = (TextView) findViewById(R.id.Tv_rq_loading);

		Tv_rq_id = (TextView) findViewById(R.id.Tv_rq_id);
		Tv_rq_rq = (TextView) findViewById(R.id.Tv_rq_rq);
		Tv_rq_sd = (TextView) findViewById(R.id.Tv_rq_sd);
		Tv_rq_time = (TextView) findViewById(R.id.Tv_rq_time);
		Tv_rq_lc = (TextView) findViewById(R.id.Tv_rq_lc);

		sk_seekBar = (SeekBar) findViewById(R.id.sk_seekBar);
		sk_seekBar.setEnabled(false);

		// 设置时间,默认选择当前时间的前三个小时到现在
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplication());
		// Three separate commits write the default date, begin time and end time; MyOverlay.draw
		// reads these same keys back for the period label.
		prefs.edit()
				.putString("textBegDate", ApplicationUtil.getDate()).commit();
		prefs.edit()
				.putString("textBegTime", ApplicationUtil.getTimebefore(3))
				.commit();
		prefs.edit()
				.putString("textEndTime", ApplicationUtil.getTime()).commit();

		Intent intent = new Intent(this, SettingMapTimeActivity.class);
		// No data loads until the picker returns RESULT_OK to onActivityResult, which switches on
		// the result code rather than this request code.
		startActivityForResult(intent, 1);

		mapView = (MapView) findViewById(R.id.mvmapview);

		mapController = mapView.getController();

		// onStop cancels this timer, and onRestart schedules a new one.
		timer.schedule(task, 500, 500); // 每500毫秒触发一次

		// Inflated before setMapView, which hides it, and added to the map only here; setMapView
		// does not remove it, so it outlives period changes.
		popViewinfo = super.getLayoutInflater().inflate(R.layout.bubinfo, null);

		this.setMapView();

		// 创建一个弹出式View
		mapView.addView(popViewinfo, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		popViewinfo.setVisibility(View.GONE);

		ItemImage = (ImageView) findViewById(R.id.ItemImage);
		ItemImage.setOnClickListener(button_listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back without key repeat finishes with result code 98, the same code the on-screen back
		// button returns; the event still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();

			setResult(98, intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Pans to record n only when needed. The first two records are always animated to, and later
	 * ones only if they fall outside the view inset 60 px on every side. Latitude falls going down
	 * the screen, so a point is inside when lat1 < lat < lat0 and lng0 < lng < lng1. In a 480x800
	 * view, a record projecting to pixel (470, 400) lies in the right margin and causes a pan.
	 */
	private void setMapCenter(int n) {

		// Stops a pan still running from the previous step before deciding whether a new one is
		// needed.
		mapController.stopAnimation(true);

		if (n <= 1) {
			mapController.animateTo(points.get(n));
		} else {
			boolean isinview = false;
			GeoPoint gp = mapView.getProjection().fromPixels(60, 60);
			int lat0 = gp.getLatitudeE6();
			int lng0 = gp.getLongitudeE6();
			gp = mapView.getProjection().fromPixels(mapView.getWidth() - 60,
					mapView.getHeight() - 60);
			int lat1 = gp.getLatitudeE6();
			int lng1 = gp.getLongitudeE6();

			isinview = points.get(n).getLatitudeE6() > lat1
					&& points.get(n).getLatitudeE6() < lat0
					&& points.get(n).getLongitudeE6() > lng0
					&& points.get(n).getLongitudeE6() < lng1;

			if (!isinview) {
				mapController.animateTo(points.get(n));
			}
		}
	}

	/**
	 * Same test as setMapCenter applied to jzpoints; the handler calls it only with 0, to show the
	 * first base-station fix when there are no GPS records.
	 */
	private void setMapCenterjz(int n) {

		mapController.stopAnimation(true);

		if (n <= 1) {
			mapController.animateTo(jzpoints.get(n));
		} else {
			boolean isinview = false;
			GeoPoint gp = mapView.getProjection().fromPixels(60, 60);
			int lat0 = gp.getLatitudeE6();
			int lng0 = gp.getLongitudeE6();
			gp = mapView.getProjection().fromPixels(mapView.getWidth() - 60,
					mapView.getHeight() - 60);
			int lat1 = gp.getLatitudeE6();
			int lng1 = gp.getLongitudeE6();

			isinview = jzpoints.get(n).getLatitudeE6() > lat1
					&& jzpoints.get(n).getLatitudeE6() < lat0
					&& jzpoints.get(n).getLongitudeE6() > lng0
					&& jzpoints.get(n).getLongitudeE6() < lng1;

			if (!isinview) {
				mapController.animateTo(jzpoints.get(n));
			}
		}
	}

	/**
	 * Required by MapActivity; reports that no route information is displayed.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	// 将图标中心移到原左上角所在位置
	protected Drawable boundCenterBottom(Drawable balloon) {
		// Shifts the bounds up and left by half the intrinsic size, so a drawable whose bounds
		// started at a point ends up centred on it. A 32x48 icon set at (100, 200)-(132, 248)
		// moves to (84, 176)-(116, 224). The same Drawable is changed and returned.
		int markerWidth = balloon.getIntrinsicWidth();
		int markerHeight = balloon.getIntrinsicHeight();
		Rect srcRect = balloon.getBounds();

		srcRect.offset(-markerWidth / 2, -markerHeight / 2);

		balloon.setBounds(srcRect);

		return balloon;

	}

	/**
	 * Resets the map and every per-period structure. popViewinfo must already be inflated, as
	 * onCreate ensures, and onActivityResult calls this under the datetimes lock. Lists are
	 * cleared in place, and points and jzpoints are created only when null (first run or after
	 * onStop).
	 */
	private void setMapView() {

		mapView.setClickable(true);
		mapView.setBuiltInZoomControls(true);

		// Zoom is reset to 17 for each new period.
		mapController.setZoom(17);

		mapView.setTraffic(false);// 设置交通查看

		if (points != null) {
			points.clear();
		} else {
			points = Collections.synchronizedList(new ArrayList<GeoPoint>());
		}

		if (jzpoints != null) {
			jzpoints.clear();
		} else {
			jzpoints = Collections.synchronizedList(new ArrayList<GeoPoint>());
		}

		pitem = 0;

		datetimes.clear();
		jzdatetimes.clear();
		listpop.clear();
		jzlistpop.clear();

		speed.clear();
		
		// Removes both route overlays; bubble views are map children rather than overlays, so they
		// are removed one by one through viewsinmap.
		mapView.getOverlays().clear();

		if (viewsinmap.size() > 0) {
			for (int i = 0; i < viewsinmap.size(); i++) {
				mapView.removeView(viewsinmap.get(i));
			}
		}

		viewsinmap.clear();

		// Nulled so the handler builds fresh overlays for the new period.
		myOverlayjz = null;
		myOverlaygps = null;

		popViewinfo.setVisibility(View.GONE);

		// Playback then starts by itself as soon as the loaders add the first record.
		this.isPlay = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than RESULT_OK keeps the current period and its data untouched.
		switch (resultCode) {
		case RESULT_OK:
			Bundle b = data.getExtras(); // data为B中回传的Intent
			beg = b.getString("beg");
			end = b.getString("end");

			// The tasks of the earlier period are cancelled, and the lists are cleared under the
			// lock that getData and getjzData add under, so nothing of that period is added after.
			if (dataTask != null) {
				dataTask.cancel(false);
				jzTask.cancel(false);
			}
			synchronized (datetimes) {
				setMapView();
			}

			// Both tasks are created together, so a non-null dataTask above implies a non-null
			// jzTask; the 1 selects the only operation doInBackground handles.
			dataTask = new getDataTask().execute(1, beg, end);
			jzTask = new getDatajzTask().execute(1, beg, end);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
		// On first start this follows onCreate's acquire; acquireWakeLock releases the earlier
		// lock first.
		acquireWakeLock();
	}

	@Override
	protected void onPause() {

		super.onPause();
		releaseWakeLock();
	}

	@Override
	protected void onRestart() {

		super.onRestart();

		// onStop cancelled the timer, and a cancelled Timer cannot be scheduled again.
		timer = new Timer(true);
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

			// Drops the point lists and playback state; the handler and the play button check
			// points for null, and the next accepted period rebuilds the lists through setMapView.
			isPlay = false;
			pitem = 0;
			datetimes.clear();
			speed.clear();
			mapView.getOverlays().clear();

			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			if (points != null) {
				points = null;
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

		// The map is kept while the screen is stopped, since a period picked on return draws on it.
		if (mapController != null) {
			mapController = null;
		}

		if (mapView != null) {
			mapView = null;
		}
	}

	/*
	 * 定义菜单资源
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item 0 opens the period picker again. The speed items share group 1, made exclusive by
		// setGroupCheckable, and map to delaymax 1, 2 and 3; slow starts checked to match
		// delaymax's initial 3.
		menu.add(0, 0, 0, "期间").setIcon(R.drawable.menu_batch_sit);

		SubMenu subMenu = menu.addSubMenu(0, 1, 1, "速度").setIcon(
				R.drawable.menu_batch_speed);
		// 标记为相同组的项，才有单选菜单效果，即组编号必须一致
		subMenu.add(1, 3, 0, "快速播放").setCheckable(true).setChecked(false);
		subMenu.add(1, 4, 1, "正常播放").setCheckable(true).setChecked(false);
		subMenu.add(1, 5, 2, "慢速播放").setCheckable(true).setChecked(true);
		subMenu.setGroupCheckable(1, true, true);

		return true;
	}

	/*
	 * 菜单事件响应
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int item_id = item.getItemId();

		switch (item_id) {
		// 设置选择时间
		case 0:
			// 跳转到时间设置窗口
			Intent intent = new Intent(this, SettingMapTimeActivity.class);
			// The result comes back through onActivityResult, which cancels the running loaders
			// and starts new ones.
			startActivityForResult(intent, 1);

			break;
		// 返回
		case 2:

			finish();
		case 3:
			// The handler reads delaymax on each tick, so a speed change applies mid-playback.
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

	/**
	 * Fetches one slice of GPS records (request m=h) and appends each one to datetimes, speed and
	 * points. Returns Fcode '0' when records were parsed and '-1' for the server's no-coordinates
	 * reply. It returns '1' when the reply is 'E' or an exception occurs before parsing starts.
	 * doInBackground retries on '1' and moves past '-1'. task is the calling loader, checked
	 * before each record is added.
	 */
	private TParams getData(String sbeg, String send, AsyncTask<?, ?, ?> task) {
		TParams Equipparams = new TParams();

		webgetpost wp = new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "h"));
		params.add(new BasicNameValuePair("id", fimei));
		params.add(new BasicNameValuePair("beg", sbeg));
		params.add(new BasicNameValuePair("end", send));
		params.add(new BasicNameValuePair("t", "google"));

		String result = wp.doPost(ApplicationUtil.getWEB_SER_URL(),
				params);

		// Starts as the retryable failure; only the two reply checks below change it.
		String Fcode = "1";
		String Ferr = "数据获取失败失败,请重试!";

		Equipparams.setFerr(Ferr);
		try {
			if (!result.equals("E")) {

				if (result.trim().equals("没有坐标信息")) {
					Fcode = "-1";
					Ferr = "无数据!";

				} else {
					Fcode = "0";
					// Quotes and brackets are stripped, records split on ';' and fields on ','.
					// Fields 2 and 3 are latitude and longitude in degrees, 4 the timestamp and 6
					// the speed, so a record needs at least seven fields. For
					// x,x,31.25,121.5,T,x,45.67 the point is GeoPoint(31250000, 121500000) and the
					// speed text 45.7km/h.
					result = result.replace("'", "");
					result = result.replace("[", "");
					result = result.replace("]", "");

					String[] arr = result.split(";");

					loc = new TGetLoc[arr.length];

					for (int i = 0; i < arr.length; i++) {

						String[] arr1 = arr[i].split(",");

						loc[i] = new TGetLoc();
						loc[i].setFdate(arr1[4]);
						loc[i].setFlat(arr1[2]);
						loc[i].setFlng(arr1[3]);
						loc[i].setFspeed(arr1[6]);

						double lat = Double.parseDouble(loc[i].getFlat());
						double lng = Double.parseDouble(loc[i].getFlng());

						// Degrees times 1E6, truncated toward zero by the cast, give the integer
						// microdegrees GeoPoint takes.
						GeoPoint p = new GeoPoint((int) (lat * 1E6),
								(int) (lng * 1E6));

						String sdate = arr1[4];

						double dspeed = Double.parseDouble(arr1[6]);

						// The whole record is read before any list grows. It is added under the
						// lock that a new period clears under, and not at all once that period has
						// cancelled this task.
						synchronized (datetimes) {
							if (task.isCancelled())
								break;

							datetimes.add(sdate);

							// String.format uses the default locale, so the decimal separator
							// follows the device setting.
							speed.add(String.format("%.1fkm/h", dspeed));

							if (points != null)
								points.add(p);
						}

					}

				}
			}
		} catch (Exception e) {

		}

		// Set after the catch, so an exception mid-parse keeps Fcode '0' along with the records
		// added before it.
		Equipparams.setFcode(Fcode);
		Equipparams.setFerr(Ferr);

		return Equipparams;

	}

	// 获取总数
	private int getCount(String sbeg, String send) {

		// Asks for the number of GPS records in the whole period (request m=hc). Returns that
		// number, or -1 for an 'E' reply, a non-integer reply or any exception.
		webgetpost wp = new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "hc"));
		params.add(new BasicNameValuePair("id", fimei));
		params.add(new BasicNameValuePair("beg", sbeg));
		params.add(new BasicNameValuePair("end", send));
		params.add(new BasicNameValuePair("t", "google")); // google

		int nCount = -1;

		try {
			String result = wp.doPost(ApplicationUtil.getWEB_SER_URL(),
					params);
			if (!result.equals("E")) {
				nCount = Integer.parseInt(result);
			}
		} catch (Exception e) {

		}

		return nCount;

	}

	// 获取基站总数
	private int getjzCount(String sbeg, String send) {

		// Base-station counterpart of getCount (request m=cc), with the same -1 convention.
		webgetpost wp = new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "cc"));
		params.add(new BasicNameValuePair("id", fimei));
		params.add(new BasicNameValuePair("beg", sbeg));
		params.add(new BasicNameValuePair("end", send));
		params.add(new BasicNameValuePair("t", "google"));

		int nCount = -1;

		try {

			String result = wp.doPost(ApplicationUtil.getWEB_SER_URL(),
					params);

			if (!result.equals("E")) {
				nCount = Integer.parseInt(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			nCount = -1;
		}

		return nCount;

	}

	// 获取基站历史坐标数据
	private TParams getjzData(String sbeg, String send, AsyncTask<?, ?, ?> task) {

		// Base-station counterpart of getData (request m=c): same reply codes and record layout,
		// but only latitude, longitude and timestamp are used, and no speed or loc array is kept.
		TParams Equipparams = new TParams();

		webgetpost wp = new webgetpost(getApplicationContext());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "c"));
		params.add(new BasicNameValuePair("id", fimei));
		params.add(new BasicNameValuePair("beg", sbeg));
		params.add(new BasicNameValuePair("end", send));
		params.add(new BasicNameValuePair("t", "google"));

		String Fcode = "1";
		String Ferr = "数据获取失败失败,请重试!";

		Equipparams.setFerr(Ferr);
		try {

			String result = wp.doPost(ApplicationUtil.getWEB_SER_URL(),
					params);

			if (!result.equals("E")) {

				if (result.trim().equals("没有坐标信息")) {
					Fcode = "-1";
					Ferr = "无数据!";

				} else {
					Fcode = "0";
					result = result.replace("'", "");
					result = result.replace("[", "");
					result = result.replace("]", "");

					String[] arr = result.split(";");

					for (int i = 0; i < arr.length; i++) {

						String[] arr1 = arr[i].split(",");

						double lat = Double.parseDouble(arr1[2]);
						double lng = Double.parseDouble(arr1[3]);

						GeoPoint p = new GeoPoint((int) (lat * 1E6),
								(int) (lng * 1E6));

						if (jzpoints != null) {

							// A fix equal to the last stored one is skipped, but only once two
							// fixes are stored. Replies A, A, B, B therefore keep A, A, B, and the
							// skipped fix adds no timestamp either, so the two lists stay aligned.
							if (jzpoints.size() > 1
									&& jzpoints.get(jzpoints.size() - 1)
											.equals(p)) {
								continue;
							}
						}

						String sdate = arr1[4];

						// Added as in getData: under the lock, not after a cancel, and the point
						// after its timestamp.
						synchronized (datetimes) {
							if (task.isCancelled())
								break;

							jzdatetimes.add(sdate);

							if (jzpoints != null)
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
	 * GPS loader. Progress '0' carries the total count for the seekbar max, and '1' the slice
	 * index, which is ignored here. Progress '2' marks a finished slice and hides the loading
	 * panel, so playback shows while later slices load.
	 */
	private class getDataTask extends AsyncTask<Object, Object, Object> {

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

				// Any code but '0' is shown to the user: '1' for an empty period, '-1' for a
				// failed count or slice.
				if (!params.getFcode().equals("0")) {

					Toast.makeText(rebackgoogle.this, params.getFerr(),
							Toast.LENGTH_LONG).show();

				}
			} catch (Exception e) {

			}
		}

		@Override
		protected void onPreExecute() {

			Rl_ms_bomup.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(Object... args) {

			TParams params = new TParams();
			try {
				// args are (1, beg, end) as passed by onActivityResult; any other operation number
				// returns an empty TParams.
				int nOper = (Integer) args[0];
				if (nOper == 1) {
					String sbeg = (String) args[1];
					// Picker strings lacking seconds and using '/' in dates become yyyy-MM-dd
					// HH:mm:ss. An unparsable string gives a null Date, and once the count is
					// positive, getTime on it throws into the catch, which reports the exception
					// message.
					sbeg += ":00";
					sbeg = sbeg.replace('/', '-');
					String send = (String) args[2];
					send += ":00";
					send = send.replace('/', '-');

					ParsePosition pos = new ParsePosition(0);
					SimpleDateFormat simpledateformat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date dbeg = simpledateformat.parse(sbeg, pos);
					// The ParsePosition is shared, so its index is reset; otherwise the second
					// parse would start past the first string's length.
					pos.setIndex(0);
					Date dend = simpledateformat.parse(send, pos);
					params.setFcode("0");

					int nCount = 0;

					// Two attempts at the count; only a negative result is retried.
					for (int i = 0; i <= 1; i++) {
						nCount = getCount(sbeg, send);
						if (nCount >= 0) {
							break;
						}
					}

					if (nCount > 0) {

						long lbeg = dbeg.getTime();
						long lend = dend.getTime();

						long lbt = lbeg;

						publishProgress("0", String.valueOf(nCount));

						// At most 48 half-hour slices, so at most 24 hours from beg are fetched.
						// Each slice runs from lbtold to lbt while lbt stays within the period.
						// The first slice to pass end is cut at end and ends the loop. For beg
						// 10:00 and end 11:10 the slices are 10:00-10:30, 10:30-11:00, then
						// 11:00-11:10 and a break.
						for (int i = 0; i < 48; i++) {

							// A task cancelled for a newer period fetches no further slice.
							if (isCancelled()) {
								return params;
							}

							long lbtold = lbt;
							lbt += 30 * 60 * 1000;

							publishProgress("1", String.valueOf(i));

							if (lbt <= lend) {
								Date datetempbeg = new Date(lbtold);

								Date datetempend = new Date(lbt);

								String sdatetempbeg = simpledateformat
										.format(datetempbeg);
								String sdatetempend = simpledateformat
										.format(datetempend);

								TParams params1 = new TParams();

								// Up to two calls per slice: '1' retries, while '0' and '-1' stop;
								// '-1' means no records in this slice, and the loop goes on to the
								// next one.
								for (int j = 0; j <= 1; j++) {
									params1 = getData(sdatetempbeg,
											sdatetempend, this);

									if (params1.getFcode().equals("0")) {
										publishProgress("2", String.valueOf(i));
										break;
									} else if (params1.getFcode().equals("1")) {
										continue;
									} else if (params1.getFcode()
											.equals("-1")) {
										break;
									}
								}

								if (params1.getFcode().equals("0")) {
								} else if (params1.getFcode().equals("1")) {
									// A slice that failed twice ends the whole load; records from
									// earlier slices stay in the lists.
									params.setFcode("-1");
									params.setFerr("获取数据出错,请重试");

									return params;

								} else if (params1.getFcode().equals("-1")) {
								}

							} else {
								Date datetempbeg = new Date(lbtold);

								Date datetempend = new Date(lend);

								String sdatetempbeg = simpledateformat
										.format(datetempbeg);
								String sdatetempend = simpledateformat
										.format(datetempend);

								TParams params1 = new TParams();

								for (int j = 0; j <= 1; j++) {
									params1 = getData(sdatetempbeg,
											sdatetempend, this);

									if (params1.getFcode().equals("0")) {
										publishProgress("2", String.valueOf(i));
										break;
									} else if (params1.getFcode().equals("1")) {
										continue;
									} else if (params1.getFcode()
											.equals("-1")) {
										break;
									}
								}

								// For the final slice, success or an empty slice leaves code '0',
								// and a double failure reports an error; either way progress '2'
								// below hides the panel.
								if (params1.getFcode().equals("0")) {
									params.setFcode("0");
									publishProgress("2", String.valueOf(i));
									break;

								} else if (params1.getFcode().equals("1")) {
									params.setFcode("-1");
									params.setFerr("获取数据出错,请重试");
									break;

								} else if (params1.getFcode().equals("-1")) {

									break;
								}

							}

						}

						// Also reached when the 48 slices run out before the period does.
						publishProgress("2", "");
						return params;
					} else if (nCount == 0) {
						// An empty period returns code '1' so onPostExecute shows the no-history
						// message; the lists stay empty.
						params.setFcode("1");
						params.setFerr("此时间段内无历史数据");
						return params;
					} else if (nCount == -1) {
						params.setFcode(String.valueOf(nCount));
						params.setFerr("获取数据出错,请重试");

						return params;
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
	 * Base-station loader with the same count, slicing and retry rules as getDataTask, run in
	 * parallel with it. It has no loading panel and no progress handling, shows nothing to the
	 * user, and on success only redraws the map.
	 */
	private class getDatajzTask extends AsyncTask<Object, Object, Object> {

		protected void onProgressUpdate(Object... progress) {

		}

		@Override
		protected void onPostExecute(Object result) {

			try {

				TParams params = (TParams) result;

				if (params.getFcode().equals("0")) {
					// Redraws so any overlay already on the map draws the newly loaded fixes.
					mapView.invalidate();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Object doInBackground(Object... args) {

			TParams params = new TParams();
			try {
				int nOper = (Integer) args[0];
				if (nOper == 1) {
					String sbeg = (String) args[1];
					sbeg += ":00";
					sbeg = sbeg.replace('/', '-');
					String send = (String) args[2];
					send += ":00";
					send = send.replace('/', '-');

					ParsePosition pos = new ParsePosition(0);
					SimpleDateFormat simpledateformat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date dbeg = simpledateformat.parse(sbeg, pos);
					pos.setIndex(0);
					Date dend = simpledateformat.parse(send, pos);
					params.setFcode("0");

					int nCount = 0;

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

							// A task cancelled for a newer period fetches no further slice.
							if (isCancelled()) {
								return params;
							}

							long lbtold = lbt;
							lbt += 30 * 60 * 1000;

							publishProgress("1", String.valueOf(i));

							if (lbt <= lend) {
								Date datetempbeg = new Date(lbtold);

								Date datetempend = new Date(lbt);

								String sdatetempbeg = simpledateformat
										.format(datetempbeg);
								String sdatetempend = simpledateformat
										.format(datetempend);

								TParams params1 = new TParams();

								for (int j = 0; j <= 1; j++) {
									params1 = getjzData(sdatetempbeg,
											sdatetempend, this);

									if (params1.getFcode().equals("0")) {
										publishProgress("2", String.valueOf(i));
										break;
									} else if (params1.getFcode().equals("1")) {
										continue;
									} else if (params1.getFcode()
											.equals("-1")) {
										break;
									}
								}

								if (params1.getFcode().equals("0")) {
								} else if (params1.getFcode().equals("1")) {
									params.setFcode("-1");
									params.setFerr("获取数据出错,请重试");

									return params;

								} else if (params1.getFcode().equals("-1")) {
								}

							} else {
								Date datetempbeg = new Date(lbtold);

								Date datetempend = new Date(lend);

								String sdatetempbeg = simpledateformat
										.format(datetempbeg);
								String sdatetempend = simpledateformat
										.format(datetempend);

								TParams params1 = new TParams();

								for (int j = 0; j <= 1; j++) {
									params1 = getjzData(sdatetempbeg,
											sdatetempend, this);

									if (params1.getFcode().equals("0")) {
										publishProgress("2", String.valueOf(i));
										break;
									} else if (params1.getFcode().equals("1")) {
										continue;
									} else if (params1.getFcode()
											.equals("-1")) {
										break;
									}
								}

								if (params1.getFcode().equals("0")) {
									params.setFcode("0");
									publishProgress("2", String.valueOf(i));
									break;

								} else if (params1.getFcode().equals("1")) {
									params.setFcode("-1");
									params.setFerr("获取数据出错,请重试");
									break;

								} else if (params1.getFcode().equals("-1")) {

									break;
								}

							}

						}

						publishProgress("2", "");
						return params;
					} else if (nCount == 0) {
						params.setFcode("1");
						params.setFerr("此时间段内无历史数据");
						return params;
					} else if (nCount == -1) {
						params.setFcode(String.valueOf(nCount));
						params.setFerr("获取数据出错,请重试");

						return params;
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
	 * Handles the back button (result 98, as with the Back key), the info bubble's image, which
	 * hides the bubble, and the play button.
	 */
	private View.OnClickListener button_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.btn_back) {

				// 结束本Activity
				Intent intent = new Intent();
				setResult(98, intent);
				finish();
			} else if (v.getId() == R.id.ItemImage) {
				popViewinfo.setVisibility(View.GONE);
			} else if (v.getId() == R.id.btn_rq_play) {

				// points is null only between onStop and the next accepted period.
				if (points == null) {
					Toast.makeText(rebackgoogle.this, "无数据,请重新选择期间",
							Toast.LENGTH_LONG).show();

					return;
				}

				// With exactly one record the button does nothing. After the last record has
				// played, it restarts from the first. Otherwise it toggles isPlay and swaps the
				// pause/play image, and the handler also sets the pause image on every step it
				// plays.
				if (points != null && (points.size() == 1)) {

				} else {
					if (points != null && (pitem >= points.size())) {
						pitem = 0;
						if (!isPlay) {
							isPlay = true;
						}
						btn_rq_play.setBackgroundResource(R.drawable.pausebutton);

					} else {
						isPlay = !isPlay;

						if (isPlay) {
							btn_rq_play.setBackgroundResource(R.drawable.pausebutton);
						} else {
							btn_rq_play.setBackgroundResource(R.drawable.playbutton);
						}
					}
				}

			}
		}
	};

	/**
	 * Draws a route plus the map bubbles. mypoints is the list drawn as a path: the handler passes
	 * the played prefix of points, or null for the base-station overlay, which then draws only the
	 * base-station part. Both parts read the activity's lists directly, and listpop and jzlistpop
	 * keep each bubble from being added twice across draws and overlays.
	 */
	class MyOverlay extends Overlay {

		private List<GeoPoint> mypoints;

		public MyOverlay(List<GeoPoint> list) {

			this.mypoints = list;

		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			// 把经纬度变换到相对于MapView左上角的屏幕像素坐标
			Projection projection = mapView.getProjection();

			if (mypoints != null && mypoints.size() > 0) {
				// 创建画笔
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
				mPaint.setColor(Color.BLACK);

				Path path = new Path();

				// Index i of mypoints is also index i of datetimes, since mypoints is a prefix of
				// points built in the same order.
				for (int i = 0; i < mypoints.size(); i++) {
					Point p1 = new Point();
					projection.toPixels(mypoints.get(i), p1);

					if (i == 0) {
						path.moveTo(p1.x, p1.y);
					} else {
						double dnewlng = mypoints.get(i).getLongitudeE6() / 1e6;
						double dnewlat = mypoints.get(i).getLatitudeE6() / 1e6;

						double doldlng = mypoints.get(i - 1).getLongitudeE6() / 1e6;
						double doldlat = mypoints.get(i - 1).getLatitudeE6() / 1e6;

						// Consecutive fixes more than 2 apart, in getDis divided by 1000 (the unit
						// the mileage label shows as km), are not joined; the path jumps there
						// with moveTo.
						double ddis = ApplicationUtil.getDis(doldlng, doldlat,
								dnewlng, dnewlat) / 1000;

						if (ddis > 2) {
							path.moveTo(p1.x, p1.y);
						} else {
							path.lineTo(p1.x, p1.y);
						}

					}

					// A gap of over an hour between a record and the one before counts as a stop.
					// A bubble goes at the later record, once per index, showing the stay length
					// and both times.
					if (i > 0) {
						String sbg = datetimes.get(i - 1);
						String sed = datetimes.get(i);

						ParsePosition pos1 = new ParsePosition(0);
						SimpleDateFormat simpledateformat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date dbeg = simpledateformat.parse(sbg, pos1);

						ParsePosition pos2 = new ParsePosition(0);
						Date ded = simpledateformat.parse(sed, pos2);

						long ln = ded.getTime() - dbeg.getTime();

						if (ln > 60 * 60 * 1000) {
							// 检查是否已经处理
							if (listpop.indexOf(i) < 0) {
								listpop.add(i);

								// The gap in whole seconds is split by integer division: 5,110,000
								// ms is 5110 s, giving 1 hour, 25 minutes and 10 seconds.
								int nhour = Math.round((ln / 1000) / 3600);
								int nminu = Math
										.round(((ln / 1000) % 3600) / 60);
								int nsec = Math.round((ln / 1000) % 60);

								String sdis = "停留:" + nhour
										+ "小时" + nminu + "分"
										+ nsec + "秒";

								View popView1 = getLayoutInflater().inflate(
										R.layout.bubpoint, null);

								// Kept so setMapView can remove it when the next period starts.
								viewsinmap.add(popView1);

								// 创建一个弹出式View
								mapView.addView(popView1,
										new MapView.LayoutParams(
												MapView.LayoutParams.WRAP_CONTENT,
												MapView.LayoutParams.WRAP_CONTENT, null,
												MapView.LayoutParams.BOTTOM_CENTER));
								// 获取当前坐标点
								MapView.LayoutParams geoLP = (MapView.LayoutParams) popView1
										.getLayoutParams();
								// A LayoutParams point anchors the view's bottom centre to that
								// map position, so it follows panning and zooming.
								geoLP.point = mypoints.get(i);
								// 保存坐标点、名称、地址

								TStopinfogg stopinfo = new TStopinfogg();

								stopinfo.setPoint(mypoints.get(i));

								stopinfo.sets1(sdis);

								stopinfo.sets2("开始" + sbg);

								stopinfo.sets3("结束" + sed);

								popView1.setTag(stopinfo);

								popView1.setVisibility(View.VISIBLE);

								// Tapping a stop bubble moves the shared popViewinfo to that point
								// and shows its texts; ItemImage hides it again.
								popView1.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										TStopinfogg stopinfo = (TStopinfogg) v
												.getTag();

										GeoPoint p = stopinfo.getPoint();
										String s1 = stopinfo.gets1();
										String s2 = stopinfo.gets2();
										String s3 = stopinfo.gets3();

										MapView.LayoutParams geoLP = (MapView.LayoutParams) popViewinfo
												.getLayoutParams();

										geoLP.point = p;

										TextView title = (TextView) popViewinfo
												.findViewById(R.id.map_bubbleTitle);
										title.setText(s1);

										TextView map_bubblebg = (TextView) popViewinfo
												.findViewById(R.id.map_bubblebg);
										map_bubblebg.setText(s2);

										TextView map_bubbleed = (TextView) popViewinfo
												.findViewById(R.id.map_bubbleed);
										map_bubbleed.setText(s3);

										popViewinfo
												.setVisibility(View.VISIBLE);

									}
								});
							}

						}

					}
				}

				canvas.drawPath(path, paint);

				// The last record drawn is the current playback position: it gets the location
				// icon, and its speed and time go into the labels.
				if (mypoints.size() > 0) {

					Point p1 = new Point();
					projection.toPixels(mypoints.get(mypoints.size() - 1), p1);
					Point p = p1;

					Drawable drawable = getResources().getDrawable(
							R.drawable.locicon);
					// Bounds start at the point's pixel, and boundCenterBottom then centres the
					// icon on it.
					drawable.setBounds(p1.x, p1.y, p1.x
							+ drawable.getIntrinsicWidth(), p1.y
							+ drawable.getIntrinsicHeight());
					boundCenterBottom(drawable);
					drawable.draw(canvas);
					Paint.FontMetrics fm = mPaint.getFontMetrics();
					int m_iFontHeight = (int) Math.ceil(fm.descent - fm.top);

					p.x += 10;
					p.y -= m_iFontHeight * 2;

					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getApplication());

					// The period label comes from the preference keys onCreate seeded: '-' in the
					// date becomes '/', and the date and begin time are joined with no separator.
					String sbgdate = prefs.getString(
							"textBegDate", "");
					sbgdate = sbgdate.replace('-', '/');
					String sbgtime = prefs.getString(
							"textBegTime", "");

					String beg = sbgdate + sbgtime;
					String end = prefs.getString(
							"textEndTime", "");

					Tv_rq_id.setText(fname);
					Tv_rq_rq.setText(beg + "-" + end);
					// mypoints.size() - 1 is the current record's index in speed and datetimes as
					// well.
					String sspeed = speed.get(mypoints.size() - 1);
					Tv_rq_sd.setText("速度:" + sspeed);

					String sDate = datetimes.get(mypoints.size() - 1);

					// Keeps the text from the first space on, the time part of a date-and-time
					// string; a string with no space, or one starting with a space, is shown
					// whole.
					int npos1 = sDate.indexOf(" ");
					if (npos1 > 0) {
						sDate = sDate.substring(npos1, sDate.length());
					}
					Tv_rq_time.setText(sDate);

				}

			}

			// Runs in every MyOverlay instance; jzlistpop makes sure each base-station fix gets a
			// single bubble, labelled with its timestamp, whichever overlay draws first.
			if (jzpoints != null && jzpoints.size() > 0) {
				for (int i = 0; i < jzpoints.size(); i++) {
					Point p1 = new Point();
					projection.toPixels(jzpoints.get(i), p1);

					// 检查是否已经处理
					if (jzlistpop.indexOf(i) < 0) {
						jzlistpop.add(i);

						String sdis = "基站定位";

						View popView1 = getLayoutInflater().inflate(
								R.layout.bubpoint, null);

						viewsinmap.add(popView1);

						// 创建一个弹出式View
						mapView.addView(popView1, new MapView.LayoutParams(
								MapView.LayoutParams.WRAP_CONTENT,
								MapView.LayoutParams.WRAP_CONTENT, null,
								MapView.LayoutParams.BOTTOM_CENTER));
						// 获取当前坐标点
						MapView.LayoutParams geoLP = (MapView.LayoutParams) popView1
								.getLayoutParams();
						geoLP.point = jzpoints.get(i);
						// 保存坐标点、名称、地址

						TStopinfogg stopinfo = new TStopinfogg();

						stopinfo.setPoint(jzpoints.get(i));

						stopinfo.sets1(sdis);

						stopinfo.sets2("时间:");

						stopinfo.sets3(jzdatetimes.get(i));

						popView1.setTag(stopinfo);

						popView1.setVisibility(View.VISIBLE);

						popView1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								TStopinfogg stopinfo = (TStopinfogg) v.getTag();

								GeoPoint p = stopinfo.getPoint();
								String s1 = stopinfo.gets1();
								String s2 = stopinfo.gets2();
								String s3 = stopinfo.gets3();

								MapView.LayoutParams geoLP = (MapView.LayoutParams) popViewinfo
										.getLayoutParams();

								geoLP.point = p;

								TextView title = (TextView) popViewinfo
										.findViewById(R.id.map_bubbleTitle);
								title.setText(s1);

								TextView map_bubblebg = (TextView) popViewinfo
										.findViewById(R.id.map_bubblebg);
								map_bubblebg.setText(s2);

								TextView map_bubbleed = (TextView) popViewinfo
										.findViewById(R.id.map_bubbleed);
								map_bubbleed.setText(s3);

								popViewinfo.setVisibility(View.VISIBLE);

							}
						});
					}
				}
			}

		}
	}

	private void acquireWakeLock() {

		// Releases any lock still held so repeated calls (onCreate, then onResume) don't stack
		// locks. It then takes a screen-dim wake lock that keeps the screen on while the activity
		// is in front.
		if (wl != null) {

			wl.release();

		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// 注意这里是PowerManager.SCREEN_DIM_WAKE_LOCK
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SPT");

		if (wl != null) {

			wl.acquire();

			// Non-reference-counted, so the single release in releaseWakeLock frees it however
			// often it was acquired.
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
	 * Runs on the Timer's thread and only posts message 1, so all playback work happens in handler
	 * on the main thread, where views may be touched.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);

		}
	};

	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// 隐藏速度
				if (isShowRate) {
					hiddenRate += 1;
					if (hiddenRate == 10) {
						isShowRate = false;
					}

					if (hiddenRate > 100) {
						hiddenRate = 100;
					}
				}

				// Every delaymax ticks one record is played: the map pans if needed, the seekbar
				// moves to pitem + 1, the mileage is summed over records 0..pitem, and the overlay
				// is replaced by one over that prefix. Because the loaders keep appending,
				// playback runs on into records that arrive later.
				if (isPlay) {
					delay++;
					if (delay >= delaymax) {
						delay = 0;

						if (points != null && points.size() > 0) {
							if (!(pitem >= points.size())) {
								btn_rq_play
										.setBackgroundResource(R.drawable.pausebutton);
								// 将点放在中心区域
								setMapCenter(pitem);

								List<GeoPoint> poly = new ArrayList<GeoPoint>();
								double mdis = 0;
								sk_seekBar.setProgress(pitem + 1);
								// The prefix and distance are rebuilt from record 0 on every step.
								// Three records 0.4 and 0.6 apart give the label 里程:1.0km once
								// pitem reaches 2.
								for (int i = 0; i <= pitem; i++) {
									poly.add(points.get(i));
									double dnewlng = points.get(i)
											.getLongitudeE6() / 1e6;
									double dnewlat = points.get(i)
											.getLatitudeE6() / 1e6;

									if (i > 0) {
										double doldlng = points.get(i - 1)
												.getLongitudeE6() / 1e6;

										double doldlat = points.get(i - 1)
												.getLatitudeE6() / 1e6;

										mdis += ApplicationUtil.getDis(
												doldlng, doldlat, dnewlng,
												dnewlat) / 1000;
									}
								}

								Tv_rq_lc.setText("里程:"
										+ String.format("%.1fkm", mdis));
								pitem++;

								if (myOverlaygps == null) {
									myOverlaygps = new MyOverlay(poly);
								}

								// A new MyOverlay is built on every step after the first, so the
								// installed overlay always holds the latest prefix list.
								if (mapView.getOverlays().indexOf(myOverlaygps) < 0) {
									mapView.getOverlays().add(myOverlaygps);
								} else {
									mapView.getOverlays().remove(myOverlaygps);
									myOverlaygps = new MyOverlay(poly);
									mapView.getOverlays().add(myOverlaygps);
								}
							} else {

								// Reached once every record has played; the button shows reload,
								// and pressing it sets pitem back to 0.
								btn_rq_play
										.setBackgroundResource(R.drawable.runreloadbutton);
							}

						}

						// The base-station overlay has no path of its own; it is re-added each
						// step so its draw runs and newly loaded fixes get bubbles. With no GPS
						// records, its first creation centres the map on the first fix.
						if (jzpoints != null && jzpoints.size() > 0) {
							if (myOverlayjz == null) {
								myOverlayjz = new MyOverlay(null);
								if (points == null || points.size() == 0) {
									setMapCenterjz(0);
									mapView.invalidate();
								}
							} else {
								myOverlayjz = new MyOverlay(null);
							}

							if (mapView.getOverlays().indexOf(myOverlayjz) < 0) {
								mapView.getOverlays().add(myOverlayjz);
							} else {
								mapView.getOverlays().remove(myOverlayjz);
								mapView.getOverlays().add(myOverlayjz);
							}

						}
					}

				}

			}
			super.handleMessage(msg);
		}
	};
}
