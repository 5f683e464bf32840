/*
 * Robolectric tests of runtimebaidu, reached through the vehicle list as a user would.
 * openTracking taps the rows and the grid's first item. mapOf waits until the map holds one
 * marker, meaning the first load has been drawn. MapContents reads markers, circles, polylines,
 * the info window and the map type back from the MapView. Icons are compared by the drawable id
 * they were built from. The tests cover the bubble contents and countdown, reload and the
 * satellite switch, and base-station fixes. They also cover the phone's own position under the
 * GpsStatus shadow, listener and timer cleanup across the lifecycle, and the info screen.
 */
package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sgt.endville.com.TestSupport.gpsFix;
import static sgt.endville.com.TestSupport.openScreen;
import static sgt.endville.com.TestSupport.text;
import static sgt.endville.com.TestSupport.waitFor;
import static sgt.endville.com.VehicleListSteps.tapGrid;
import static sgt.endville.com.VehicleListSteps.tapRow;
import static sgt.endville.com.VehicleListSteps.vehicleList;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapContents;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import sgt.endville.com.util.ApplicationUtil;

/** Real-time tracking of one vehicle on the Baidu map (runtimebaidu) and its info screen. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeTrackingTest extends ServerTestBase {

	/**
	 * Opens the vehicle list as userlogin does, taps the group (if any) and the device rows, then the
	 * grid's real-time tracking item, and starts the screen the list asked for.
	 */
	static runtimebaidu openTracking(String user, String type, String group, String device) throws Exception {
		// Logs in as this user and login type and returns the vehicle list screen.
		SPTActivity list = vehicleList(user, type);
		// A null group means the device row sits at the top level and is tapped directly.
		if (group != null) tapRow(list, group);
		tapRow(list, device);
		// tapGrid returns the intent the list started; openScreen checks that it targets
		// runtimebaidu before building it.
		return openScreen(runtimebaidu.class, tapGrid(list, 0));
	}

	static MapView mapOf(runtimebaidu a) throws Exception {
		// Waiting for exactly one marker means the first fix has been drawn.
		MapView map = a.findViewById(R.id.MV_rl);
		waitFor(() -> MapContents.markers(map).size() == 1);
		return map;
	}

	static int backgroundRes(View root, int id) {
		// The resource id the view's background drawable was created from, so status icons compare
		// as R.drawable ids.
		return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void trackingShowsVehicleBubbleAndRefreshesTrackAtChosenInterval() throws Exception {
		runtimebaidu a = openTracking("860000000000001", "3", null, "My Car");
		MapView map = mapOf(a);
		// The header shows the tapped device's name.
		assertEquals("My Car", a.Tv_rq_id.getText().toString());
		// First fix of the day, 22.540510,114.024300 (WGS-84), drawn in BD-09 at the map's centre
		LatLng car = MapContents.markers(map).get(0);
		// The WGS-84 fix 22.540510,114.024300 is drawn at 22.543722,114.035834, shifted by
		// +0.003212 latitude and +0.011534 longitude, checked to within 2e-6 degrees.
		assertEquals(22.543722, car.latitude, 2e-6);
		assertEquals(114.035834, car.longitude, 2e-6);
		assertEquals(car.latitude, MapContents.center(map).latitude, 1e-9);
		// Two circles of 30 m each mark a GPS fix.
		assertEquals(List.of(30, 30), MapContents.circleRadii(map)); // the 30 m GPS circles
		// The bubble shown as the info window is popView itself.
		assertSame(a.popView, MapContents.infoWindow(map));
		assertTrue(text(a.popView, R.id.map_bubbleAdd).startsWith("广东省深圳市福田区车公庙,距离香蜜湖:"));
		assertEquals("状态:ACC开", text(a.popView, R.id.map_bubbleStatus2));
		assertEquals("里程:0.0km", text(a.popView, R.id.map_bubblelc));
		assertEquals("速度:0.0km/h", text(a.popView, R.id.map_bubblespeed));
		assertEquals("2024-05-01 08:00", text(a.popView, R.id.map_bubbledate));
		assertEquals(R.drawable.dling_5, backgroundRes(a.popView, R.id.DLstatus));
		assertEquals(R.drawable.gsm_3, backgroundRes(a.popView, R.id.GSMstatus));
		// gpsdw marks a GPS fix; the base-station test expects jzdw here instead.
		assertEquals(R.drawable.gpsdw, backgroundRes(a.popView, R.id.DWstatus));

		// the default 10 s countdown runs; the interval dialog sets 5 s
		waitFor(() -> a.Tv_rq_sd.getText().toString().matches("[1-9]秒后刷新"));
		a.findViewById(R.id.iv_speed).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 1 is the preselected 10 s entry; tapping item 0 chooses 5 s.
		assertEquals(1, d.getListView().getCheckedItemPosition()); // "10秒" preselected
		d.getListView().performItemClick(null, 0, 0);
		// Choosing an interval resets the countdown text at once.
		assertEquals("5秒后刷新", a.Tv_rq_sd.getText().toString());

		// The next timed load adds a second point, giving one two-point polyline and an updated
		// bubble: 0.7 km, 38.5 km/h, 08:04.
		waitFor(() -> MapContents.polylines(map).size() == 1);
		assertEquals(2, MapContents.polylines(map).get(0).size());
		assertEquals("里程:0.7km", text(a.popView, R.id.map_bubblelc));
		assertEquals("速度:38.5km/h", text(a.popView, R.id.map_bubblespeed));
		assertEquals("2024-05-01 08:04", text(a.popView, R.id.map_bubbledate));
	}

	@Test
	public void refreshOffStaysOffAndTheBubbleStillOpensInfoAfterAFailedLoad() throws Exception {
		runtimebaidu a = openTracking("demo", "2", "Fleet A", "Truck 2");
		MapView map = mapOf(a);
		// Picks the no-refresh entry, reloads, and checks that no countdown appears for 2.5 s
		// after the load.
		TestSupport.refreshOffStaysOff(a);

		// Every request gets "error" until the block closes. The reload must still end by hiding
		// the Rl_bomup bar.
		try (AutoCloseable s = TestSupport.serverAnswering("error")) { // a short reply
			a.findViewById(R.id.btn_reload).performClick();
			waitFor(() -> a.Rl_bomup.getVisibility() == View.GONE);
		}
		// Even after the failed load, the bubble's image starts the info screen.
		MapContents.infoWindow(map).findViewById(R.id.ItemImage).performClick();
		assertEquals(info.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reloadFetchesAgainAndSwitchTogglesSatelliteMap() throws Exception {
		// A 120 s interval keeps timed loads out of the test, so the only second fetch is the
		// reload.
		ApplicationUtil.setSPValue("params_cartimer", "120", RuntimeEnvironment.getApplication()); // no timed fetch meanwhile
		runtimebaidu a = openTracking("demo", "2", "Fleet A", "Truck 1");
		MapView map = mapOf(a);
		// A single point draws no polyline.
		assertEquals(0, MapContents.polylines(map).size());
		a.findViewById(R.id.btn_reload).performClick();
		waitFor(() -> MapContents.polylines(map).size() == 1);
		// After the reload the bubble shows the new fix's time.
		assertEquals("2024-05-01 13:06", text(a.popView, R.id.map_bubbledate));

		// slideButton shows slideArea; switchMap selects satellite, relabels the button and hides
		// the area, and a second round returns to the normal map.
		a.findViewById(R.id.slideButton).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.slideArea).getVisibility());
		a.findViewById(R.id.switchMap).performClick();
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, MapContents.mapType(map));
		assertEquals(a.getString(R.string.carsruntimebaidu_dtms), a.switchMapTxt.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.slideArea).getVisibility());
		a.findViewById(R.id.slideButton).performClick();
		a.findViewById(R.id.switchMap).performClick();
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, MapContents.mapType(map));
	}

	@Test
	public void baseStationFixShowsWideCircleAndBaseStationIcon() throws Exception {
		// Bus 3's first fix is a GPS one.
		runtimebaidu a = openTracking("demo", "2", "Fleet B", "Bus 3");
		MapView map = mapOf(a);
		assertEquals(R.drawable.gpsdw, backgroundRes(a.popView, R.id.DWstatus));
		a.findViewById(R.id.btn_reload).performClick(); // the next fix is a base-station one
		// The first circle's radius grows past 30 once the base-station fix is drawn.
		waitFor(() -> MapContents.circleRadii(map).get(0) > 30);
		assertEquals(List.of(300, 300), MapContents.circleRadii(map)); // 300 m, not 30 m
		assertEquals(R.drawable.jzdw, backgroundRes(a.popView, R.id.DWstatus));
		// No polyline is drawn, since base-station points are not joined into a track.
		assertEquals(0, MapContents.polylines(map).size()); // base-station points are dots, not track
	}

	@Test
	@Config(shadows = TestSupport.GpsStatusLocationManager.class)
	public void phonePositionIsConvertedAndItsDistanceToTheVehicleShown() throws Exception {
		// The 120 s interval keeps timed reloads from moving the vehicle during the test.
		ApplicationUtil.setSPValue("params_cartimer", "120", RuntimeEnvironment.getApplication());
		runtimebaidu a = openTracking("demo", "2", null, "Boss Car");
		MapView map = mapOf(a);
		LatLng car = MapContents.markers(map).get(0);

		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled before btn_run starts the phone's own tracking.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		a.findViewById(R.id.slideButton).performClick();
		a.findViewById(R.id.btn_run).performClick();
		// The shadow tells the status listeners that five satellites are in view.
		TestSupport.GpsStatusLocationManager.reportSatellites(5);
		// the first fix is only kept; the next one is converted by the server (WGS-84 -> BD-09)
		shadowOf(lm).simulateLocation(gpsFix(22.560000, 114.050000, 100));
		shadowOf(lm).simulateLocation(gpsFix(22.542000, 114.066500, 110)); // where the vehicle's fix is
		// The distance label stays empty until a converted phone position arrives.
		waitFor(() -> a.Tv_rq_dis.getText().length() > 0);
		// The converted phone point lands on the car's position, so the distance is 0 or 1 m; the
		// actual text is shown on failure.
		assertTrue(a.Tv_rq_dis.getText().toString(), a.Tv_rq_dis.getText().toString().matches("距设备直线距离:[01]米"));
		// The info window moves to the phone's position, within 2e-5 degrees of the car.
		LatLng phone = MapContents.infoWindowPosition(map);
		assertEquals(car.latitude, phone.latitude, 2e-5);
		assertEquals(car.longitude, phone.longitude, 2e-5);
		assertEquals(View.VISIBLE, a.popViewmyloc.getVisibility());
	}

	@Test
	@Config(shadows = TestSupport.GpsStatusLocationManager.class)
	public void phoneLocationListensAgainOnResumeAndTheTimerStopsWithTheScreen() throws Exception {
		SPTActivity list = vehicleList("demo", "2");
		tapRow(list, "Fleet A");
		tapRow(list, "Truck 2");
		// A controller is kept so the test can drive the screen's lifecycle itself.
		ActivityController<runtimebaidu> c = Robolectric.buildActivity(runtimebaidu.class, tapGrid(list, 0)).setup();
		runtimebaidu a = c.get();
		mapOf(a);
		a.findViewById(R.id.btn_run).performClick();
		// After a full pause, stop, restart and resume cycle there is exactly one GPS request and
		// one status listener, so resuming registers again without leaving duplicates.
		c.pause().stop().restart().resume();
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		assertEquals(1, TestSupport.GpsStatusLocationManager.listeners.size());
		c.pause().stop().destroy();
		// The 1.5 s sleep gives a still-running timer time to queue another tick.
		Thread.sleep(1500);
		assertFalse(a.handler.hasMessages(1)); // no more ticks
	}

	@Test
	public void bubbleInfoButtonOpensDeviceInfo() throws Exception {
		runtimebaidu a = openTracking("demo", "2", "Fleet A", "Truck 2");
		MapView map = mapOf(a);
		// The bubble's address, which the info screen must repeat.
		String address = text(a.popView, R.id.map_bubbleAdd);
		assertTrue(address, address.startsWith("广东省深圳市福田区"));
		MapContents.infoWindow(map).findViewById(R.id.ItemImage).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		// The info screen is built from the intent the bubble's image started; it shows the device
		// name, tvcp, tvxh and tvimei values, and the same address.
		info screen = Robolectric.buildActivity(info.class, started).setup().get();
		assertEquals("Truck 2", text(screen, R.id.tvequp));
		assertEquals("粤B12346", screen.tvcp.getText().toString());
		assertEquals("TK103", screen.tvxh.getText().toString());
		assertEquals("860000000000003", screen.tvimei.getText().toString());
		assertEquals(address, screen.tvadd.getText().toString());
	}
}
