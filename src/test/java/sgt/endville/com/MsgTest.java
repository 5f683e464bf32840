/*
 * Checks the message list against the test server and the local database. One test opens the list
 * through the intent saved in the polling service's message notification. It then follows the
 * notes through being marked read, the server acknowledgement, and deletion from the menu. The
 * other test checks that a stored note can still be read after the database reports an older
 * schema version.
 */
package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static sgt.endville.com.TestSupport.deleteAllThroughMenu;
import static sgt.endville.com.TestSupport.notification;
import static sgt.endville.com.TestSupport.pollMessages;
import static sgt.endville.com.TestSupport.rowText;
import static sgt.endville.com.TestSupport.startService;
import static sgt.endville.com.TestSupport.waitFor;
import static sgt.endville.com.VehicleListSteps.logIn;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The message list opened from the message notification. */
@RunWith(RobolectricTestRunner.class)
public class MsgTest extends ServerTestBase {

	@Test
	public void notificationOpensMessagesMarksThemReadAndMenuDeletes() throws Exception {
		service = startService(logIn(0, "860000000000001"));
		// The saved intent is what a tap on the message notification would start.
		Intent open = shadowOf(pollMessages(service).contentIntent).getSavedIntent();

		msg m = Robolectric.buildActivity(msg.class, open).setup().get();
		// the list shows the stored notes; reading them closes them on the server and cancels the notification
		waitFor(() -> notification(1) == null);
		ListViewnote lv = m.lv_note;
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("服务续费", rowText(lv, 0, R.id.ItemTitle));
		assertEquals("您的服务已续费至2030-01-01", rowText(lv, 0, R.id.ItemMsg));
		assertEquals("系统维护", rowText(lv, 1, R.id.ItemTitle));
		db d = new db(m).open();
		Cursor c = d.fetchnote("860000000000001");
		// The do-while reads the first row before any move, so it relies on fetchnote returning a
		// cursor already on its first row; every row must have Fread set to 1.
		do assertEquals(1, c.getInt(c.getColumnIndex("Fread"))); while (c.moveToNext());
		c.close();
		d.close();
		// The failure toast appears only when the server's acknowledgement fails.
		assertFalse(ShadowToast.showedToast(m.getString(R.string.msg_txsb))); // closemsg answered {success:true}

		deleteAllThroughMenu(m);
		// Deletion finishes in the background; the adapter count reaching zero marks its end.
		waitFor(() -> lv.getAdapter().getCount() == 0);
		d.open();
		c = d.fetchnote("860000000000001");
		assertEquals(0, c.getCount());
		c.close();
		d.close();
	}

	@Test
	public void storedMessagesSurviveADatabaseUpgrade() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		db d = new db(app).open();
		d.createNote("15", "860000000000001", "2024/05/01 10:00:00", "服务续费", "您的服务已续费至2030-01-01", "admin");
		d.close();
		// Opens the same t_db file directly, with flag 0 meaning read-write, so the stored schema
		// version can be changed underneath db.
		SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath("t_db").getPath(), null, 0);
		// Lowering the version makes the next open through db go through its upgrade path before
		// the note is read back.
		old.setVersion(10); // as the previous version of the app left it
		old.close();
		d.open();
		Cursor c = d.fetchnote("860000000000001");
		// As above, the cursor is read without moveToFirst, so fetchnote must return it positioned
		// on its first row.
		assertEquals("服务续费", c.getString(c.getColumnIndex("Ftitle")));
		c.close();
		d.close();
	}
}
