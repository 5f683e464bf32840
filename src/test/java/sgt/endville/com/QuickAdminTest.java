/*
 * Robolectric tests for the phone book screen kjadmin and its new-phone screen kjadminset_new.
 * open() starts kjadmin and waits for its list. addPhone() drives the "set" button into
 * kjadminset_new. rows() and phoneRows() read the outcome back from the drawn list and from the
 * database. The first test adds a phone and hands the new screen's result back to kjadmin by hand.
 * It then checks the row menu's SMS request, the broadcast path and deletion after a confirm. The
 * second test checks number validation and the default name, using the database directly.
 */
package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sgt.endville.com.TestSupport.openScreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The tracker phone book: kjadmin lists the phones saved by kjadminset_new and asks them for a position by SMS. */
@RunWith(RobolectricTestRunner.class)
public class QuickAdminTest {

	/** Opens kjadmin with the intent the (hidden) login-screen entry builds and lets its list load. */
	static kjadmin open() throws Exception {
		// The intent names kjadmin explicitly and carries no extras.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), kjadmin.class);
		// setup() runs create, start and resume, so the list load has begun before this returns.
		kjadmin k = Robolectric.buildActivity(kjadmin.class, i).setup().get();
		// waitFor idles the main looper until the adapter is set, for at most 15 s, so callers
		// read rows only after the list has been bound.
		TestSupport.waitFor(() -> k.lv_setlist.getAdapter() != null);
		return k;
	}

	/** Taps "set" on kjadmin, fills in the new-phone screen it starts and presses OK. */
	static kjadminset_new addPhone(kjadmin k, String name, String phone) {
		// Robolectric only records the intent the click starts, so openScreen checks it targets
		// kjadminset_new and builds that screen from it.
		k.findViewById(R.id.btn_set).performClick();
		kjadminset_new s = openScreen(kjadminset_new.class, shadowOf(k).getNextStartedActivity());
		((EditText) s.findViewById(R.id.textname)).setText(name);
		((EditText) s.findViewById(R.id.textphone)).setText(phone);
		// The returned screen lets callers check the toast, finishing state and result that OK
		// produced.
		s.findViewById(R.id.btn_ok).performClick();
		return s;
	}

	/**
	 * Joins each drawn row as "title text;", e.g. one phone gives "Truck 1 13800000001;" and an
	 * empty list gives "".
	 */
	static String rows(kjadmin k) {
		ListView lv = k.findViewById(R.id.lv_setlist);
		StringBuilder b = new StringBuilder();
		// getChildCount counts only the row views the ListView has laid out, not the adapter's
		// items, which is why the delete check also tests the adapter count.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			b.append(((TextView) row.findViewById(R.id.ItemTitle)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.ItemText)).getText()).append(';');
		}
		return b.toString();
	}

	/**
	 * Parameters of the last text sent through the default SmsManager, or null when none was sent
	 * since the last clear.
	 */
	static ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void phoneBookListsSavedPhonesAsksPositionBySmsAndDeletes() throws Exception {
		kjadmin k = open();
		// With no saved phones, opening the screen shows this prompt toast.
		assertEquals(k.getString(R.string.kjadmin_qxszdwzdsjhm), ShadowToast.getTextOfLatestToast());

		kjadminset_new s = addPhone(k, "Truck 1", "13800000001");
		// Feeds kjadminset_new's result code and intent to kjadmin's onActivityResult, as
		// returning from that screen would; the request comes from the for-result start the "set"
		// click queued.
		shadowOf(k).receiveResult(shadowOf(k).getNextStartedActivityForResult().intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		// The list reloads after the result, so the test waits for the new row rather than reading
		// it at once.
		TestSupport.waitFor(() -> rows(k).equals("Truck 1 13800000001;"));

		// tapping the row: ask for the position by SMS
		ListView lv = k.findViewById(R.id.lv_setlist);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The row menu has three items; item 0 requests the position and item 1 deletes.
		assertEquals(3, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(0);
		// The SMS goes to the row's saved number with the text "123".
		assertEquals("13800000001", lastSms().getDestinationAddress());
		assertEquals("123", lastSms().getText());
		assertEquals(k.getString(R.string.kjadmin_dwdxfsz) + "13800000001" + k.getString(R.string.kjadmin_qddhf), ShadowToast.getTextOfLatestToast());

		// the same broadcast from outside the app sends nothing
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// An explicit broadcast with kjadmin's action and row index 0, sent as if from outside.
		k.sendBroadcast(new Intent("sgt.endville.com.lvkjadmin").putExtra("phone", 0));
		// Idling delivers the broadcast now, so a null afterwards shows kjadmin sent no SMS for
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(lastSms());

		// the row's own phone button broadcasts its index; kjadmin sends the same SMS
		lv.getChildAt(0).findViewById(R.id.Itemphone).performClick();
		// The row button's broadcast reaches kjadmin through the looper, so the test waits for the
		// SMS.
		TestSupport.waitFor(() -> lastSms() != null);
		assertEquals("13800000001", lastSms().getDestinationAddress());
		assertEquals("123", lastSms().getText());

		// tapping the row: delete after confirming
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// Item 1 opens a confirm dialog instead of deleting straight away.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(k.getString(R.string.kjadmin_sfqdscsxsj), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both the drawn rows and the adapter's count must reach empty.
		TestSupport.waitFor(() -> rows(k).isEmpty() && lv.getAdapter().getCount() == 0);
		// The phone is also gone from the database.
		assertEquals(0, phoneRows(k));
	}

	@Test
	public void newPhoneNeedsNumberAndDefaultsTheName() throws Exception {
		kjadmin k = open();
		// A number of spaces only counts as blank.
		kjadminset_new s = addPhone(k, "Van", "  ");
		assertEquals(s.getString(R.string.kjadminset_new_qsrsjhm), ShadowToast.getTextOfLatestToast());
		// The screen stays open so the number can be corrected.
		assertFalse(s.isFinishing());

		((EditText) s.findViewById(R.id.textname)).setText("");
		((EditText) s.findViewById(R.id.textphone)).setText("13800000002");
		s.findViewById(R.id.btn_ok).performClick();
		// A valid number finishes the screen with RESULT_OK and saves at once. phoneRows sees one
		// row even though kjadmin never received the result.
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals(1, phoneRows(k));
		db d = new db(k);
		d.open();
		// The saved row holds the default name resource in column 0 and the number in column 1.
		Cursor c = d.fetchphone();
		assertEquals(s.getString(R.string.kjadminset_new_mr), c.getString(0));
		assertEquals("13800000002", c.getString(1));
		c.close();
		d.close();
	}

	/**
	 * Counts saved phones straight from the database, with its own db helper whose cursor and
	 * connection are closed before returning.
	 */
	static int phoneRows(Activity a) {
		db d = new db(a);
		d.open();
		Cursor c = d.fetchphone();
		int n = c.getCount();
		c.close();
		d.close();
		return n;
	}
}
