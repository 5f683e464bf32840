package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Message;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MarkerOptions;

/** Multi-select on the vehicle list and the multi-vehicle monitor (carsruntimebaidu). */
@RunWith(RobolectricTestRunner.class)
public class MultiMonitorTest {
	static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/** Logs in as the fleet user and returns the vehicle list once it is filled. */
	static SPTActivity loginFleet() throws Exception {
		userlogin login = Robolectric.buildActivity(userlogin.class).setup().get();
		((EditText) login.findViewById(R.id.edt_username)).setText("demo");
		((EditText) login.findViewById(R.id.edt_psw)).setText("123456");
		((Spinner) login.findViewById(R.id.spn_type)).setSelection(1);
		login.findViewById(R.id.btn_ok).performClick();
		TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		SPTActivity a = Robolectric.buildActivity(SPTActivity.class, next).setup().get();
		TestSupport.waitFor(() -> a.lv_carlist.getCount() > 0);
		return a;
	}

	/** Row of the list as drawn for the user. */
	static View row(SPTActivity a, int i) {
		return a.lv_carlist.getAdapter().getView(i, null, a.lv_carlist);
	}

	/** Opens group "Fleet A" (Night Shift, Truck 1, Truck 2) and turns on multi-select from the grid. */
	static SPTActivity fleetAMultiSelect() throws Exception {
		SPTActivity a = loginFleet();
		a.lv_carlist.performItemClick(row(a, 0), 0, 0);
		TestSupport.waitFor(() -> a.lv_carlist.getCount() == 3 && a.iscomplete);
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		grid.performItemClick(null, 2, 2);
		return a;
	}

	@Test
	public void multiSelectShowsDevicesWithBoxesSelectAllClearAllBack() throws Exception {
		SPTActivity a = fleetAMultiSelect();
		assertEquals(2, a.lv_carlist.getCount());
		for (int i = 0; i < 2; i++) {
			CheckBox box = (CheckBox) row(a, i).findViewById(R.id.ItemSel);
			assertEquals(View.VISIBLE, box.getVisibility());
			assertFalse(box.isChecked());
		}
		assertEquals("Truck 1", ((TextView) row(a, 0).findViewById(R.id.ItemTitle)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlbottomcars).getVisibility());

		a.findViewById(R.id.cars_selall).performClick();
		assertTrue(((CheckBox) row(a, 0).findViewById(R.id.ItemSel)).isChecked());
		assertTrue(((CheckBox) row(a, 1).findViewById(R.id.ItemSel)).isChecked());

		a.findViewById(R.id.cars_reall).performClick();
		assertFalse(((CheckBox) row(a, 0).findViewById(R.id.ItemSel)).isChecked());
		assertFalse(((CheckBox) row(a, 1).findViewById(R.id.ItemSel)).isChecked());

		a.findViewById(R.id.cars_look).performClick();
		assertEquals(a.getString(R.string.SPTActivity_qxzgz), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.cars_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, a.lv_carlist.getCount());
		assertEquals("Night Shift", ((TextView) row(a, 0).findViewById(R.id.ItemTitle)).getText().toString());
		assertEquals(View.GONE, row(a, 1).findViewById(R.id.ItemSel).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.gridview).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rlbottomcars).getVisibility());
	}

	/** Ticks Truck 1 and Truck 2, presses "monitor" and opens the started screen; returns it after its first fetch. */
	static carsruntimebaidu openMonitor() throws Exception {
		SPTActivity list = fleetAMultiSelect();
		((CheckBox) row(list, 0).findViewById(R.id.ItemSel)).performClick();
		((CheckBox) row(list, 1).findViewById(R.id.ItemSel)).performClick();
		list.findViewById(R.id.cars_look).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(carsruntimebaidu.class.getName(), next.getComponent().getClassName());
		assertEquals("860000000000002,860000000000003", next.getStringExtra("IMEIS"));
		assertEquals("Truck 1,Truck 2", next.getStringExtra("NAMES"));
		carsruntimebaidu a = Robolectric.buildActivity(carsruntimebaidu.class, next).setup().get();
		// the test drives the one-second ticks itself
		a.timer.cancel();
		TestSupport.waitFor(() -> a.isRefresh);
		return a;
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static List<Object> markers(Activity a) throws Exception {
		List<Object> l = new ArrayList<Object>();
		for (Object o : (List<?>) field(a.findViewById(R.id.MV_rl), "overlays"))
			if (o instanceof MarkerOptions) l.add(o);
		return l;
	}

	/** Stored fixes of a device: {fadd, fname} per row in id order. */
	static List<String[]> gpsRows(Activity a, String imei) {
		db d = new db(a);
		d.open();
		Cursor c = d.fetchgps(imei);
		List<String[]> l = new ArrayList<String[]>();
		if (c.moveToFirst()) do {
			l.add(new String[] { c.getString(c.getColumnIndex("fadd")), c.getString(c.getColumnIndex("fname")) });
		} while (c.moveToNext());
		c.close();
		return l;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void monitorShowsTickedVehiclesPicksOneAndOpensInfo() throws Exception {
		carsruntimebaidu a = openMonitor();
		// the server moves Truck 1 along its track on every request (the class shares one server); Truck 2 has one fix
		String address1 = gpsRows(a, "860000000000002").get(0)[0];
		assertTrue(address1, address1.startsWith("广东省深圳市南山区"));
		assertEquals("Truck 1", gpsRows(a, "860000000000002").get(0)[1]);
		assertEquals("广东省深圳市福田区莲花山公园", gpsRows(a, "860000000000003").get(0)[0]);
		assertEquals(2, markers(a).size());
		assertEquals("Truck 1", text(a, R.id.Tv_rq_equ));
		assertEquals("Truck 1:\n\r", text(a, R.id.map_bubbleTitle));
		assertEquals(address1, text(a, R.id.map_bubbleAdd));

		a.findViewById(R.id.iv_equdown).performClick();
		assertTrue(a.mequPop.isShowing());
		assertEquals(2, a.mequList.getAdapter().getCount());
		a.mequList.performItemClick(null, 1, 1);
		assertFalse(a.mequPop.isShowing());
		assertEquals("Truck 2", text(a, R.id.Tv_rq_equ));
		assertEquals("Truck 2:\n\r", ((TextView) a.popView.findViewById(R.id.map_bubbleTitle)).getText().toString());
		assertEquals("广东省深圳市福田区莲花山公园", ((TextView) a.popView.findViewById(R.id.map_bubbleAdd)).getText().toString());
		assertEquals(2, markers(a).size());

		a.findViewById(R.id.btn_reload).performClick();
		TestSupport.waitFor(() -> a.findViewById(R.id.Rl_bomup).getVisibility() == View.GONE);
		a.findViewById(R.id.ItemImage).performClick();
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals(info.class.getName(), info.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(info.class, info).setup().get();
		assertEquals("Truck 2", text(shown, R.id.tvequp));
		assertEquals("广东省深圳市福田区莲花山公园", text(shown, R.id.tvadd));
	}

	@Test
	public void countdownRefreshesIntervalStopAndSatellite() throws Exception {
		carsruntimebaidu a = openMonitor();
		assertEquals("30" + a.getString(R.string.carsruntimebaidu_mhsx), text(a, R.id.Tv_rq_sd));
		for (int i = 0; i < 29; i++) a.handler.handleMessage(tick());
		assertEquals("1" + a.getString(R.string.carsruntimebaidu_mhsx), text(a, R.id.Tv_rq_sd));
		a.handler.handleMessage(tick());
		assertEquals(a.getString(R.string.carsruntimebaidu_zzsx), text(a, R.id.Tv_rq_sd));
		TestSupport.waitFor(() -> a.isRefresh);
		// Truck 1 has moved on the server, Truck 2 has a single fix
		assertEquals(2, gpsRows(a, "860000000000002").size());
		assertEquals(1, gpsRows(a, "860000000000003").size());

		a.findViewById(R.id.iv_speed).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(d).clickOnItem(0);
		assertEquals("5" + a.getString(R.string.carsruntimebaidu_hsx), text(a, R.id.Tv_rq_sd));
		a.handler.handleMessage(tick());
		assertEquals("4" + a.getString(R.string.carsruntimebaidu_mhsx), text(a, R.id.Tv_rq_sd));

		a.findViewById(R.id.btn_run).performClick();
		a.handler.handleMessage(tick());
		assertEquals(a.getString(R.string.carsruntimebaidu_wkqsx), text(a, R.id.Tv_rq_sd));

		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(1));
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, field(a.findViewById(R.id.MV_rl), "mapType"));
		assertEquals(a.getString(R.string.carsruntimebaidu_dtms), menu.findItem(1).getTitle().toString());
		a.onOptionsItemSelected(menu.findItem(1));
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, field(a.findViewById(R.id.MV_rl), "mapType"));
	}

	static Message tick() {
		Message m = new Message();
		m.what = 1;
		return m;
	}
}
