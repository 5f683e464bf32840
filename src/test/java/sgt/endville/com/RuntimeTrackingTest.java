package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapContents;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import sgt.endville.com.util.ApplicationUtil;

/** Real-time tracking of one vehicle on the Baidu map (runtimebaidu) and its info screen. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeTrackingTest {
	static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/**
	 * Opens the vehicle list as userlogin does, taps the group (if any) and the device rows, then the
	 * grid's real-time tracking item, and starts the screen the list asked for.
	 */
	static runtimebaidu openTracking(String user, String type, String group, String device) throws Exception {
		Intent login = new Intent(RuntimeEnvironment.getApplication(), SPTActivity.class)
				.putExtra("Username1", user).putExtra("Type1", type);
		SPTActivity list = Robolectric.buildActivity(SPTActivity.class, login).setup().get();
		if (group != null) tapRow(list, group);
		tapRow(list, device);
		GridView grid = list.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(runtimebaidu.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(runtimebaidu.class, started).setup().get();
	}

	static void tapRow(SPTActivity list, String title) throws Exception {
		int[] row = {-1};
		TestSupport.waitFor(() -> {
			if (!list.iscomplete) return false;
			for (int i = 0; i < list.lv_carlist.listItems.size(); i++)
				if (title.equals(((HashMap<?, ?>) list.lv_carlist.listItems.get(i)).get("title"))) row[0] = i;
			return row[0] >= 0;
		});
		list.lv_carlist.performItemClick(null, row[0], 0);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static MapView mapOf(runtimebaidu a) throws Exception {
		MapView map = a.findViewById(R.id.MV_rl);
		TestSupport.waitFor(() -> MapContents.markers(map).size() == 1);
		return map;
	}

	static int backgroundRes(View root, int id) {
		return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void trackingShowsVehicleBubbleAndRefreshesTrackAtChosenInterval() throws Exception {
		runtimebaidu a = openTracking("860000000000001", "3", null, "My Car");
		MapView map = mapOf(a);
		assertEquals("My Car", a.Tv_rq_id.getText().toString());
		// First fix of the day, 22.540510,114.024300 (WGS-84), drawn in BD-09 at the map's centre
		LatLng car = MapContents.markers(map).get(0);
		assertEquals(22.543722, car.latitude, 2e-6);
		assertEquals(114.035834, car.longitude, 2e-6);
		assertEquals(car.latitude, MapContents.center(map).latitude, 1e-9);
		assertEquals(List.of(32, 32), MapContents.circleRadii(map)); // the 30 m GPS circles
		assertSame(a.popView, MapContents.infoWindow(map));
		assertTrue(text(a.popView, R.id.map_bubbleAdd).startsWith("广东省深圳市福田区车公庙,距离香蜜湖:"));
		assertEquals("状态:ACC开", text(a.popView, R.id.map_bubbleStatus2));
		assertEquals("里程:0.0km", text(a.popView, R.id.map_bubblelc));
		assertEquals("速度:0.0km/h", text(a.popView, R.id.map_bubblespeed));
		assertEquals("2024-05-01 08:00", text(a.popView, R.id.map_bubbledate));
		assertEquals(R.drawable.dling_5, backgroundRes(a.popView, R.id.DLstatus));
		assertEquals(R.drawable.gsm_3, backgroundRes(a.popView, R.id.GSMstatus));
		assertEquals(R.drawable.gpsdw, backgroundRes(a.popView, R.id.DWstatus));

		// the default 10 s countdown runs; the interval dialog sets 5 s
		TestSupport.waitFor(() -> a.Tv_rq_sd.getText().toString().matches("[1-9]秒后刷新"));
		a.findViewById(R.id.iv_speed).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(1, d.getListView().getCheckedItemPosition()); // "10秒" preselected
		d.getListView().performItemClick(null, 0, 0);
		assertEquals("5秒后刷新", a.Tv_rq_sd.getText().toString());

		TestSupport.waitFor(() -> MapContents.polylines(map).size() == 1);
		assertEquals(2, MapContents.polylines(map).get(0).size());
		assertEquals("里程:0.7km", text(a.popView, R.id.map_bubblelc));
		assertEquals("速度:38.5km/h", text(a.popView, R.id.map_bubblespeed));
		assertEquals("2024-05-01 08:04", text(a.popView, R.id.map_bubbledate));
	}
}
