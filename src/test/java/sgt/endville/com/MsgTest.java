package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The message list opened from the message notification. */
@RunWith(RobolectricTestRunner.class)
public class MsgTest {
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

	static String rowText(ListViewnote lv, int row, int id) {
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}

	static void confirm() throws InterruptedException {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> !d.isShowing());
	}

	@Test
	public void notificationOpensMessagesMarksThemReadAndMenuDeletes() throws Exception {
		service = RuntimeServiceTest.startService(RuntimeServiceTest.login());
		RuntimeServiceTest.pollMessages(service);
		TestSupport.waitFor(() -> RuntimeServiceTest.notification(1) != null);
		Intent open = shadowOf(RuntimeServiceTest.notification(1).contentIntent).getSavedIntent();

		msg m = Robolectric.buildActivity(msg.class, open).setup().get();
		// the list shows the stored notes; reading them closes them on the server and cancels the notification
		TestSupport.waitFor(() -> RuntimeServiceTest.notification(1) == null);
		ListViewnote lv = m.lv_note;
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("服务续费", rowText(lv, 0, R.id.ItemTitle));
		assertEquals("您的服务已续费至2030-01-01", rowText(lv, 0, R.id.ItemMsg));
		assertEquals("系统维护", rowText(lv, 1, R.id.ItemTitle));
		db d = new db(m).open();
		Cursor c = d.fetchnote("860000000000001");
		do assertEquals(1, c.getInt(c.getColumnIndex("Fread"))); while (c.moveToNext());
		c.close();
		d.close();
		assertFalse(ShadowToast.showedToast(m.getString(R.string.msg_txsb))); // closemsg answered {success:true}

		// select all, invert (nothing ticked): delete asks to select first
		shadowOf(m).clickMenuItem(0);
		shadowOf(m).clickMenuItem(1);
		shadowOf(m).clickMenuItem(2);
		confirm();
		assertEquals(m.getString(R.string.msg_qxzscxx), ShadowToast.getTextOfLatestToast());
		// invert again (all ticked): delete removes both
		shadowOf(m).clickMenuItem(1);
		shadowOf(m).clickMenuItem(2);
		confirm();
		assertEquals(m.getString(R.string.msg_xxscwb), ShadowToast.getTextOfLatestToast());
		TestSupport.waitFor(() -> lv.getAdapter().getCount() == 0);
		d.open();
		c = d.fetchnote("860000000000001");
		assertEquals(0, c.getCount());
		c.close();
		d.close();
	}
}
