package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The alert list opened from more's message row. */
@RunWith(RobolectricTestRunner.class)
public class AlertListTest {
	static Process server;
	RuntimeService service;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@After
	public void stopPolling() {
		if (service != null) service.brun = false;
	}

	@Test
	public void moreOpensAlertsTapOpensDetailsLongPressAndMenuDelete() throws Exception {
		SPTActivity list = RuntimeServiceTest.login();
		service = RuntimeServiceTest.startService(list);
		RuntimeServiceTest.pollAlerts(service);
		TestSupport.waitFor(() -> RuntimeServiceTest.notification(3) != null);

		GridView grid = (GridView) list.findViewById(R.id.gridview);
		grid.performItemClick(null, 4, 4);
		more m = Robolectric.buildActivity(more.class, shadowOf(list).getNextStartedActivity()).setup().get();
		m.lv_setlist.performItemClick(null, 1, 1);
		Intent open = shadowOf(m).getNextStartedActivity();
		AlertList a = Robolectric.buildActivity(AlertList.class, open).setup().get();

		ListViewnote lv = a.lv_note;
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("860000000000001", MsgTest.rowText(lv, 0, R.id.ItemTitle));
		assertEquals("2024-05-01 10:47:25", MsgTest.rowText(lv, 0, R.id.ItemDate));
		assertEquals(a.getString(R.string.RuntimeService_zdydd), MsgTest.rowText(lv, 0, R.id.ItemMsg));
		assertEquals(a.getString(R.string.RuntimeService_csbj), MsgTest.rowText(lv, 3, R.id.ItemMsg));

		// a tap marks the alert read and opens its details
		lv.performItemClick(null, 0, 0);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(AlertDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(904, details.getIntExtra("id", 0));
		db d = new db(a).open();
		Cursor c = d.fetchAlert(904);
		assertEquals(1, c.getInt(c.getColumnIndex("isread")));
		c.close();
		d.close();

		// a long press deletes after confirming
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		MsgTest.confirm();
		assertEquals(a.getString(R.string.msg_xxscwb), ShadowToast.getTextOfLatestToast());
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals(a.getString(R.string.RuntimeService_dwbj), MsgTest.rowText(lv, 1, R.id.ItemMsg));

		// menu: select all, invert (none ticked) asks to select first; invert again deletes all
		shadowOf(a).clickMenuItem(0);
		shadowOf(a).clickMenuItem(1);
		shadowOf(a).clickMenuItem(2);
		MsgTest.confirm();
		assertEquals(a.getString(R.string.msg_qxzscxx), ShadowToast.getTextOfLatestToast());
		shadowOf(a).clickMenuItem(1);
		shadowOf(a).clickMenuItem(2);
		MsgTest.confirm();
		assertEquals(a.getString(R.string.msg_xxscwb), ShadowToast.getTextOfLatestToast());
		assertEquals(0, lv.getAdapter().getCount());
		d.open();
		c = d.fetchAlert("860000000000001");
		assertEquals(0, c.getCount());
		c.close();
		d.close();
	}
}
