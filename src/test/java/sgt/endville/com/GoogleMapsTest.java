package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sgt.endville.com.TestSupport.gpsFix;
import static sgt.endville.com.TestSupport.openScreen;
import static sgt.endville.com.TestSupport.text;
import static sgt.endville.com.TestSupport.waitFor;
import static sgt.endville.com.VehicleListSteps.monitorFleetAWithGoogleMaps;
import static sgt.endville.com.VehicleListSteps.openPersonalCarWithGoogleMaps;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import sgt.endville.com.util.ApplicationUtil;

/** The Google (Play-services) map screens, opened from the vehicle list with the map setting "0". */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapsTest extends ServerTestBase {

	/** The shown info window: the visible child of the map holding a bubble title. */
	static View bubble(ViewGroup map) {
		for (int i = 0; i < map.getChildCount(); i++) {
			View c = map.getChildAt(i);
			if (c.getVisibility() == View.VISIBLE && c.findViewById(R.id.map_bubbleTitle) != null) return c;
		}
		return null;
	}

	/** Positions of the markers on the map (the stand-in places each marker as a child view tagged with it). */
	static List<LatLng> markers(ViewGroup map) {
		List<LatLng> l = new ArrayList<>();
		for (int i = 0; i < map.getChildCount(); i++)
			if (map.getChildAt(i).getTag() instanceof LatLng) l.add((LatLng) map.getChildAt(i).getTag());
		return l;
	}

	/** WGS-84 position of a device's fix at "yyyy-MM-dd HH:mm" (minute shown in the bubble), from data.txt. */
	static LatLng fix(String cid, String minute) throws Exception {
		for (String line : Files.readAllLines(Paths.get("stubs/server/data.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f.length > 3 && f[0].equals(cid) && f[1].startsWith(minute))
				return new LatLng(Double.parseDouble(f[2]), Double.parseDouble(f[3]));
		}
		throw new AssertionError("no fix " + minute);
	}

	@Test
	public void trackingOneVehicleRefreshesSwitchesToSatelliteAndOpensInfo() throws Exception {
		runtimegoogle2 r = openScreen(runtimegoogle2.class, openPersonalCarWithGoogleMaps(0));
		ViewGroup map = r.findViewById(R.id.MV_map);
		waitFor(() -> bubble(map) != null);
		View b = bubble(map);
		assertEquals("My Car", text(r, R.id.Tv_rq_id));
		assertEquals("My Car:\n\r", text(b, R.id.map_bubbleTitle));
		assertEquals("GPS定位", text(b, R.id.map_bubbleStatus));
		assertEquals("状态:ACC开", text(b, R.id.map_bubbleStatus2));
		assertTrue(text(b, R.id.map_bubblespeed).matches("速度:\\d+\\.\\dkm/h"));
		String first = text(b, R.id.map_bubbledate);
		assertTrue(first, first.startsWith("2024-05-01 "));
		assertTrue(text(b, R.id.map_bubbleAdd), text(b, R.id.map_bubbleAdd).startsWith("广东省深圳市福田区"));
		// normal map: one marker near (not at) the WGS-84 fix, GCJ-02 being offset a few hundred metres
		LatLng wgs = fix("860000000000001", first), m = markers(map).get(0);
		assertEquals(1, markers(map).size());
		assertTrue(Math.abs(m.latitude - wgs.latitude) < 0.01 && !m.equals(wgs));

		// reload fetches the next fix
		r.findViewById(R.id.btn_reload).performClick();
		waitFor(() -> !text(bubble(map), R.id.map_bubbledate).equals(first));
		String second = text(bubble(map), R.id.map_bubbledate);
		// the mileage counts from the first fix on
		LatLng f1 = fix("860000000000001", first), f2 = fix("860000000000001", second);
		assertEquals(String.format("里程:%.1fkm", ApplicationUtil.getDis(f1.longitude, f1.latitude, f2.longitude, f2.latitude) / 1000),
				text(bubble(map), R.id.map_bubblelc));

		// interval dialog: 5 seconds, then the countdown refreshes by itself
		r.findViewById(R.id.iv_speed).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getListView().performItemClick(null, 0, 0);
		assertEquals("5秒后刷新", text(r, R.id.Tv_rq_sd));
		waitFor(() -> !text(bubble(map), R.id.map_bubbledate).equals(second));

		// satellite switch: the marker moves onto the WGS-84 pair of the fix shown
		r.findViewById(R.id.slideButton).performClick();
		r.findViewById(R.id.switchMap).performClick();
		assertEquals("地图\n模式", text(r, R.id.switchMapTxt));
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, r.googleMap.getMapType());
		waitFor(() -> r.mparams != null && bubble(map) != null && markers(map).size() == 1
				&& markers(map).get(0).equals(new LatLng(Double.valueOf(r.mparams.getFglat()), Double.valueOf(r.mparams.getFglng()))));
		assertEquals(fix("860000000000001", text(bubble(map), R.id.map_bubbledate)), markers(map).get(0));
		// the normal map's track is gone; the zoom is the level of a first point, not the maximum
		assertTrue(((List<?>) TestSupport.field(r.googleMap, "polylines")).size() <= 1);
		float zoom = (Float) TestSupport.field(r.googleMap, "zoom");
		assertTrue("zoom " + zoom, zoom == 16 || zoom == 17);

		// a tap on the bubble opens the info screen with the address
		String address = text(bubble(map), R.id.map_bubbleAdd);
		bubble(map).performClick();
		Intent info = shadowOf(r).getNextStartedActivity();
		assertEquals(info.class.getName(), info.getComponent().getClassName());
		assertEquals(address, info.getStringExtra("SADD"));
		assertEquals("860000000000001", info.getStringExtra("SIMEI"));
	}

	@Test
	@Config(shadows = TestSupport.GpsStatusLocationManager.class)
	public void ownPositionShowsDistanceToVehicle() throws Exception {
		runtimegoogle2 r = Robolectric.buildActivity(runtimegoogle2.class, openPersonalCarWithGoogleMaps(0)).setup().get();
		ViewGroup map = r.findViewById(R.id.MV_map);
		waitFor(() -> bubble(map) != null);
		r.findViewById(R.id.btn_run).performClick();
		TextView dis = r.findViewById(R.id.Tv_rq_dis);
		assertEquals(View.VISIBLE, dis.getVisibility());

		TestSupport.GpsStatusLocationManager.reportSatellites(5);
		ShadowLocationManager lm = shadowOf((LocationManager) r.getSystemService(android.content.Context.LOCATION_SERVICE));
		// the first fix is kept, a different second one is converted (m=py) and measured
		lm.simulateLocation(gpsFix(22.5400, 114.0500, 1));
		lm.simulateLocation(gpsFix(22.5450, 114.0600, 5));
		waitFor(() -> dis.getText().toString().endsWith(" m"));
		LatLng car = markers(map).get(0);
		int metres = Integer.parseInt(dis.getText().toString().replaceAll("\\D", ""));
		assertTrue(dis.getText().toString(), dis.getText().toString().startsWith("距设备直线距离:"));
		// the converted own position (GCJ-02) lies close to the raw fix, so the distance is close to the raw one
		double raw = ApplicationUtil.getDis(114.0600, 22.5450, car.longitude, car.latitude);
		assertTrue(metres + " vs " + raw, Math.abs(metres - raw) < 800 && metres > 0);
	}

	@Test
	public void refreshOffStaysOffAndAFailedLoadKeepsTheCountdown() throws Exception {
		runtimegoogle2 r = openScreen(runtimegoogle2.class, openPersonalCarWithGoogleMaps(0));
		ViewGroup map = r.findViewById(R.id.MV_map);
		waitFor(() -> bubble(map) != null);
		TestSupport.refreshOffStaysOff(r);
		TestSupport.countdownGoesOnAfterAShortReply(r);
		// a tap on the vehicle still opens its bubble
		View car = null;
		for (int i = 0; i < map.getChildCount(); i++) if (map.getChildAt(i).getTag() instanceof LatLng) car = map.getChildAt(i);
		car.performClick();
		assertNotNull(bubble(map));
	}

	@Test
	@Config(shadows = TestSupport.GpsStatusLocationManager.class)
	public void headerTapBeforeTheFirstLoadOpensInfoAndLeavingStopsTimerAndGps() throws Exception {
		TestSupport.headerOpensInfoEarlyAndLeavingStopsTimerAndGps(Robolectric.buildActivity(runtimegoogle2.class, openPersonalCarWithGoogleMaps(0)).create());
	}

	@Test
	public void monitoringTickedVehiclesWithDropDownAndMenu() throws Exception {
		carsruntimegoogle2 c = openScreen(carsruntimegoogle2.class, monitorFleetAWithGoogleMaps());
		ViewGroup map = c.findViewById(R.id.MV_map);
		waitFor(() -> bubble(map) != null);
		assertEquals("Truck 1", text(c, R.id.Tv_rq_equ));
		assertTrue(text(c, R.id.Tv_rq_sd).endsWith("秒后刷新"));
		View b = bubble(map);
		assertEquals("Truck 1:\n\r", text(b, R.id.map_bubbleTitle));
		assertEquals("状态:GPS定位", text(b, R.id.map_bubbleStatus));
		assertTrue(text(b, R.id.map_bubbleAdd), text(b, R.id.map_bubbleAdd).startsWith("广东省深圳市南山区"));
		// one m request stored the last position of both vehicles
		try (SQLiteDatabase d = SQLiteDatabase.openDatabase(c.getDatabasePath("t_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor cur = d.rawQuery("select distinct imei from gps order by imei", null)) {
			assertEquals(2, cur.getCount());
			cur.moveToFirst();
			assertEquals("860000000000002", cur.getString(0));
			cur.moveToNext();
			assertEquals("860000000000003", cur.getString(0));
		}

		// drop-down: the second vehicle's stored position and bubble
		c.findViewById(R.id.iv_equdown).performClick();
		ListView names = (ListView) c.mequPop.getContentView();
		assertEquals(2, names.getCount());
		names.performItemClick(null, 1, 1);
		assertEquals("Truck 2", text(c, R.id.Tv_rq_equ));
		assertEquals("Truck 2:\n\r", text(bubble(map), R.id.map_bubbleTitle));
		assertEquals("2024-04-30 18:20:00", text(bubble(map), R.id.map_bubbledate));

		// menu: current position fetches again; satellite puts the marker on the WGS-84 pair
		RoboMenu menu = new RoboMenu(c);
		c.onCreateOptionsMenu(menu);
		c.onOptionsItemSelected(menu.findItem(0));
		waitFor(() -> c.Rl_bomup.getVisibility() == View.GONE);
		c.onOptionsItemSelected(menu.findItem(1));
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, c.googleMap.getMapType());
		assertEquals("地图\n模式", menu.findItem(1).getTitle().toString());
		waitFor(() -> markers(map).contains(new LatLng(22.555300, 114.060000)));
		assertNotNull(bubble(map));
	}

	@Test
	public void monitorWithoutReplyFailedSatelliteFetchNoRefreshAndDestroy() throws Exception {
		Intent intent = monitorFleetAWithGoogleMaps();
		String server = ApplicationUtil.SERVER;
		try {
			// no reply yet: picking a vehicle reads the (still closed) local database
			ApplicationUtil.SERVER = "http://127.0.0.1:1";
			ActivityController<carsruntimegoogle2> ctl = Robolectric.buildActivity(carsruntimegoogle2.class, intent).setup();
			carsruntimegoogle2 c = ctl.get();
			waitFor(() -> c.Rl_bomup.getVisibility() == View.GONE);
			assertEquals(16f, (Float) TestSupport.field(c.googleMap, "zoom"), 0); // a level, not 16 more
			c.findViewById(R.id.iv_equdown).performClick();
			((ListView) c.mequPop.getContentView()).performItemClick(null, 1, 1);
			assertEquals("Truck 2", text(c, R.id.Tv_rq_equ));

			// satellite: a countdown fetch that fails leaves the countdown running
			ApplicationUtil.SERVER = server;
			RoboMenu menu = new RoboMenu(c);
			c.onCreateOptionsMenu(menu);
			c.onOptionsItemSelected(menu.findItem(1));
			waitFor(() -> c.Rl_bomup.getVisibility() == View.GONE);
			ApplicationUtil.SERVER = "http://127.0.0.1:1";
			c.nowtime = 1;
			c.handler.handleMessage(c.handler.obtainMessage(1));
			waitFor(() -> c.Rl_bomup.getVisibility() == View.GONE);
			assertTrue(c.isRefresh);

			// no refresh chosen: a completed fetch leaves it off
			ApplicationUtil.SERVER = server;
			c.findViewById(R.id.iv_speed).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 6, 6);
			c.findViewById(R.id.btn_reload).performClick();
			waitFor(() -> c.Rl_bomup.getVisibility() == View.GONE);
			c.handler.handleMessage(c.handler.obtainMessage(1));
			assertEquals(c.getString(R.string.carsruntimebaidu_wkqsx), text(c, R.id.Tv_rq_sd));

			ctl.pause().stop().destroy();
			assertThrows(IllegalStateException.class, () -> c.timer.schedule(new TimerTask() { public void run() {} }, 1000));
		} finally {
			ApplicationUtil.SERVER = server;
		}
	}
}
