/*
 * Runs the alert list reached from the more screen. It checks the four polled alerts' rows, then
 * that a tap marks an alert read in the database and opens its details by id. It then checks that
 * a confirmed long press removes one row, and that deleting all through the menu empties both the
 * list and the stored alerts for that device.
 */
package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static sgt.endville.com.TestSupport.confirmLatestDialog;
import static sgt.endville.com.TestSupport.deleteAllThroughMenu;
import static sgt.endville.com.TestSupport.pollAlerts;
import static sgt.endville.com.TestSupport.rowText;
import static sgt.endville.com.TestSupport.startService;
import static sgt.endville.com.VehicleListSteps.logIn;
import static sgt.endville.com.VehicleListSteps.openMore;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The alert list opened from more's message row. */
@RunWith(RobolectricTestRunner.class)
public class AlertListTest extends ServerTestBase {

	@Test
	public void moreOpensAlertsTapOpensDetailsLongPressAndMenuDelete() throws Exception {
		SPTActivity list = logIn(0, "860000000000001");
		service = startService(list);
		pollAlerts(service);

		more m = openMore(list);
		// Position 1 in more's menu list is the row that opens the alert list.
		m.lv_setlist.performItemClick(null, 1, 1);
		Intent open = shadowOf(m).getNextStartedActivity();
		AlertList a = Robolectric.buildActivity(AlertList.class, open).setup().get();

		ListViewnote lv = a.lv_note;
		// One row per polled alert; row 0 holds alert 904 and row 3 the overspeed alert.
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("860000000000001", rowText(lv, 0, R.id.ItemTitle));
		assertEquals("2024-05-01 10:47:25", rowText(lv, 0, R.id.ItemDate));
		assertEquals(a.getString(R.string.RuntimeService_zdydd), rowText(lv, 0, R.id.ItemMsg));
		assertEquals(a.getString(R.string.RuntimeService_csbj), rowText(lv, 3, R.id.ItemMsg));

		// a tap marks the alert read and opens its details
		lv.performItemClick(null, 0, 0);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(AlertDetails.class.getName(), details.getComponent().getClassName());
		// The details screen receives the alert's database id as the int extra "id".
		assertEquals(904, details.getIntExtra("id", 0));
		db d = new db(a).open();
		Cursor c = d.fetchAlert(904);
		// isread changes to 1 as soon as the row is tapped, before the details screen runs.
		assertEquals(1, c.getInt(c.getColumnIndex("isread")));
		c.close();
		d.close();

		// a long press deletes after confirming
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		// Nothing is deleted until the dialog's confirm button is pressed.
		confirmLatestDialog();
		assertEquals(a.getString(R.string.msg_xxscwb), ShadowToast.getTextOfLatestToast());
		assertEquals(3, lv.getAdapter().getCount());
		// The row that was at index 2 moves up to index 1 after the delete.
		assertEquals(a.getString(R.string.RuntimeService_dwbj), rowText(lv, 1, R.id.ItemMsg));

		deleteAllThroughMenu(a);
		assertEquals(0, lv.getAdapter().getCount());
		d.open();
		// Deleting all removes the stored alerts for this device, not just the rows on screen.
		c = d.fetchAlert("860000000000001");
		assertEquals(0, c.getCount());
		c.close();
		d.close();
	}
}
