/*
 * Tests multi-select on the vehicle list and the multi-vehicle monitor, carsruntimebaidu, against
 * the test server. The helpers build on each other. fleetAMultiSelect logs in and enters
 * multi-select for group Fleet A. monitorIntent ticks both trucks and captures the monitor's
 * intent with comma-joined IMEIS and NAMES extras. openMonitor starts that screen, cancels its
 * timer and waits for the first fetch. With the timer gone, tests feed the screen's handler the
 * what == 1 messages from tick() to step its countdown one second at a time. Stored fixes are read
 * back from the local gps table through gpsRows.
 */
package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sgt.endville.com.TestSupport.openScreen;
import static sgt.endville.com.TestSupport.text;
import static sgt.endville.com.TestSupport.waitFor;
import static sgt.endville.com.VehicleListSteps.logIn;
import static sgt.endville.com.VehicleListSteps.multiSelectFleetA;
import static sgt.endville.com.VehicleListSteps.row;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Message;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapContents;
import com.baidu.mapapi.map.MapView;

/** Multi-select on the vehicle list and the multi-vehicle monitor (carsruntimebaidu). */
@RunWith(RobolectricTestRunner.class)
public class MultiMonitorTest extends ServerTestBase {

	/** Logs in as the fleet user, opens group "Fleet A" (Night Shift, Truck 1, Truck 2) and turns on multi-select from the grid. */
	static SPTActivity fleetAMultiSelect() throws Exception {
		SPTActivity a = logIn(1, "demo");
		multiSelectFleetA(a);
		return a;
	}

	@Test
	public void multiSelectShowsDevicesWithBoxesSelectAllClearAllBack() throws Exception {
		SPTActivity a = fleetAMultiSelect();
		// Multi-select lists only the group's two devices; the group's own row, first in the
		// normal list, is left out, as the count of three after back shows.
		assertEquals(2, a.lv_carlist.getCount());
		for (int i = 0; i < 2; i++) {
			CheckBox box = (CheckBox) row(a, i).findViewById(R.id.ItemSel);
			assertEquals(View.VISIBLE, box.getVisibility());
			assertFalse(box.isChecked());
		}
		assertEquals("Truck 1", text(row(a, 0), R.id.ItemTitle));
		// The bottom bar holding select-all, clear-all, monitor and back is shown only while
		// multi-select is on.
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlbottomcars).getVisibility());

		a.findViewById(R.id.cars_selall).performClick();
		assertTrue(((CheckBox) row(a, 0).findViewById(R.id.ItemSel)).isChecked());
		assertTrue(((CheckBox) row(a, 1).findViewById(R.id.ItemSel)).isChecked());

		a.findViewById(R.id.cars_reall).performClick();
		assertFalse(((CheckBox) row(a, 0).findViewById(R.id.ItemSel)).isChecked());
		assertFalse(((CheckBox) row(a, 1).findViewById(R.id.ItemSel)).isChecked());

		a.findViewById(R.id.cars_look).performClick();
		// Pressing monitor with nothing ticked shows a prompt toast and starts no activity.
		assertEquals(a.getString(R.string.SPTActivity_qxzgz), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.cars_back).performClick();
		// Leaving multi-select rebuilds the list through the main looper, so the looper is idled
		// before counting rows.
		shadowOf(Looper.getMainLooper()).idle();
		// Back restores the normal list: the group row returns, checkboxes are hidden, the grid
		// comes back and the bottom bar goes.
		assertEquals(3, a.lv_carlist.getCount());
		assertEquals("Night Shift", text(row(a, 0), R.id.ItemTitle));
		assertEquals(View.GONE, row(a, 1).findViewById(R.id.ItemSel).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.gridview).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rlbottomcars).getVisibility());
	}

	/** Ticks Truck 1 and Truck 2 and presses "monitor"; returns the intent that starts the screen. */
	static Intent monitorIntent() throws Exception {
		SPTActivity list = fleetAMultiSelect();
		((CheckBox) row(list, 0).findViewById(R.id.ItemSel)).performClick();
		((CheckBox) row(list, 1).findViewById(R.id.ItemSel)).performClick();
		list.findViewById(R.id.cars_look).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		// Both extras follow the ticked rows in list order, joined with commas and no spaces.
		assertEquals("860000000000002,860000000000003", next.getStringExtra("IMEIS"));
		assertEquals("Truck 1,Truck 2", next.getStringExtra("NAMES"));
		return next;
	}

	/** Opens the screen monitorIntent starts; returns it after its first fetch. */
	static carsruntimebaidu openMonitor() throws Exception {
		carsruntimebaidu a = openScreen(carsruntimebaidu.class, monitorIntent());
		// the test drives the one-second ticks itself
		a.timer.cancel();
		// isRefresh turns true once a fetch has completed, so the fixes are stored when this
		// returns.
		waitFor(() -> a.isRefresh);
		return a;
	}

	static MapView map(Activity a) {
		return a.findViewById(R.id.MV_rl);
	}

	/** Stored fixes of a device: {fadd, fname} per row in id order. */
	static List<String[]> gpsRows(Activity a, String imei) {
		// gpsRows returns an empty list when the device has no stored fixes, because moveToFirst
		// then returns false.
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

	@Test
	public void monitorShowsTickedVehiclesPicksOneAndOpensInfo() throws Exception {
		carsruntimebaidu a = openMonitor();
		// the server moves Truck 1 along its track on every request (the class shares one server); Truck 2 has one fix
		String address1 = gpsRows(a, "860000000000002").get(0)[0];
		assertTrue(address1, address1.startsWith("广东省深圳市南山区"));
		assertEquals("Truck 1", gpsRows(a, "860000000000002").get(0)[1]);
		assertEquals("广东省深圳市福田区莲花山公园", gpsRows(a, "860000000000003").get(0)[0]);
		// One marker per ticked vehicle.
		assertEquals(2, MapContents.markers(map(a)).size());
		assertEquals("Truck 1", text(a, R.id.Tv_rq_equ));
		// Before any pick, the header and the bubble show the first ticked vehicle.
		assertEquals("Truck 1:\n\r", text(a, R.id.map_bubbleTitle));
		assertEquals(address1, text(a, R.id.map_bubbleAdd));

		a.findViewById(R.id.iv_equdown).performClick();
		assertTrue(a.mequPop.isShowing());
		assertEquals(2, a.mequList.getAdapter().getCount());
		// Picks the second entry by position, with no view needed; the popup closes and the header
		// and bubble switch to Truck 2, while both markers stay.
		a.mequList.performItemClick(null, 1, 1);
		assertFalse(a.mequPop.isShowing());
		assertEquals("Truck 2", text(a, R.id.Tv_rq_equ));
		assertEquals("Truck 2:\n\r", text(a.popView, R.id.map_bubbleTitle));
		assertEquals("广东省深圳市福田区莲花山公园", text(a.popView, R.id.map_bubbleAdd));
		assertEquals(2, MapContents.markers(map(a)).size());
		a.ItemImage.performClick();
		// The bubble's image passes the shown address on in the SADD extra.
		assertEquals("广东省深圳市福田区莲花山公园", shadowOf(a).getNextStartedActivity().getStringExtra("SADD"));

		// Reload fetches again; Rl_bomup hides when it is done, and the header image then opens
		// info for the currently picked Truck 2, not the first vehicle.
		a.findViewById(R.id.btn_reload).performClick();
		waitFor(() -> a.findViewById(R.id.Rl_bomup).getVisibility() == View.GONE);
		a.findViewById(R.id.ItemImage).performClick();
		Activity shown = openScreen(info.class, shadowOf(a).getNextStartedActivity());
		assertEquals("Truck 2", text(shown, R.id.tvequp));
		assertEquals("广东省深圳市福田区莲花山公园", text(shown, R.id.tvadd));
	}

	@Test
	public void pickBeforeFirstFetchNoRefreshStaysOffTimerEndsWithScreen() throws Exception {
		// Built without openMonitor, so the timer keeps running and the pick below happens before
		// the first fetch has finished.
		ActivityController<carsruntimebaidu> c = Robolectric.buildActivity(carsruntimebaidu.class, monitorIntent()).setup();
		carsruntimebaidu a = c.get();
		a.findViewById(R.id.iv_equdown).performClick();
		a.mequList.performItemClick(null, 1, 1);
		assertEquals("Truck 2", text(a, R.id.Tv_rq_equ));
		// The choice made before the first fetch survives it: the header still names Truck 2 when
		// loading ends.
		waitFor(() -> a.isRefresh);

		a.findViewById(R.id.iv_speed).performClick();
		// After item 6 of the interval dialog, even a reload does not restart the countdown: the
		// next tick shows the wkqsx text.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(6);
		a.findViewById(R.id.btn_reload).performClick();
		waitFor(() -> a.findViewById(R.id.Rl_bomup).getVisibility() == View.GONE);
		a.handler.handleMessage(tick());
		assertEquals(a.getString(R.string.carsruntimebaidu_wkqsx), text(a, R.id.Tv_rq_sd));

		c.pause().stop().destroy();
		// Once destroyed, the screen has cancelled its java.util.Timer, and scheduling on a
		// cancelled Timer throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> a.timer.schedule(new TimerTask() { public void run() {} }, 1000));
	}

	@Test
	public void countdownRefreshesIntervalStopAndSatellite() throws Exception {
		carsruntimebaidu a = openMonitor();
		// The default interval counts down from 30; each tick takes one off, so 29 ticks leave 1
		// and the 30th shows the zzsx text and starts a fetch.
		assertEquals("30" + a.getString(R.string.carsruntimebaidu_mhsx), text(a, R.id.Tv_rq_sd));
		for (int i = 0; i < 29; i++) a.handler.handleMessage(tick());
		assertEquals("1" + a.getString(R.string.carsruntimebaidu_mhsx), text(a, R.id.Tv_rq_sd));
		a.handler.handleMessage(tick());
		assertEquals(a.getString(R.string.carsruntimebaidu_zzsx), text(a, R.id.Tv_rq_sd));
		waitFor(() -> a.isRefresh);
		// Truck 1 has moved on the server, Truck 2 has a single fix
		assertEquals(2, gpsRows(a, "860000000000002").size());
		assertEquals(1, gpsRows(a, "860000000000003").size());

		a.findViewById(R.id.iv_speed).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 sets a 5-second interval; the label first uses the hsx text, then the next tick
		// counts on to 4 with the mhsx text.
		shadowOf(d).clickOnItem(0);
		assertEquals("5" + a.getString(R.string.carsruntimebaidu_hsx), text(a, R.id.Tv_rq_sd));
		a.handler.handleMessage(tick());
		assertEquals("4" + a.getString(R.string.carsruntimebaidu_mhsx), text(a, R.id.Tv_rq_sd));

		// The run button turns auto refresh off, and the next tick shows the wkqsx text instead of
		// a number.
		a.findViewById(R.id.btn_run).performClick();
		a.handler.handleMessage(tick());
		assertEquals(a.getString(R.string.carsruntimebaidu_wkqsx), text(a, R.id.Tv_rq_sd));

		// RoboMenu collects the items the screen adds, so item 1 can be selected without a real
		// menu.
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(1));
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, MapContents.mapType(map(a)));
		// After switching to satellite, item 1's title changes to the dtms text, and selecting it
		// again goes back to the normal map.
		assertEquals(a.getString(R.string.carsruntimebaidu_dtms), menu.findItem(1).getTitle().toString());
		a.onOptionsItemSelected(menu.findItem(1));
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, MapContents.mapType(map(a)));
	}

	/**
	 * Builds the what == 1 message the handler counts as one second, the message the cancelled
	 * timer would otherwise send.
	 */
	static Message tick() {
		Message m = new Message();
		m.what = 1;
		return m;
	}
}
