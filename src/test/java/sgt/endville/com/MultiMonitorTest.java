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
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
}
