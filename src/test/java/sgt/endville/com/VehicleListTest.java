package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sgt.endville.com.TestSupport.notification;
import static sgt.endville.com.TestSupport.notificationText;
import static sgt.endville.com.TestSupport.text;
import static sgt.endville.com.TestSupport.waitFor;
import static sgt.endville.com.VehicleListSteps.logIn;
import static sgt.endville.com.VehicleListSteps.multiSelectFleetA;
import static sgt.endville.com.VehicleListSteps.row;
import static sgt.endville.com.VehicleListSteps.tapRow;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sgt.endville.com.util.ApplicationUtil;

/** The vehicle list screen (SPTActivity, ListViewcarlist) reached through the login, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VehicleListTest extends ServerTestBase {

	/** The titles of the rows on screen. */
	static List<String> titles(SPTActivity a) {
		// Builds each row afresh with the adapter's getView, so the titles match what the adapter
		// would draw now, including rows that are off screen.
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.lv_carlist.getCount(); i++)
			l.add(text(row(a, i), R.id.ItemTitle));
		return l;
	}

	/**
	 * Returns the resource id the row's icon drawable was created from, so a test can compare it
	 * directly with R.drawable ids.
	 */
	static int icon(SPTActivity a, int i) {
		ImageView v = (ImageView) row(a, i).findViewById(R.id.ItemImage);
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Sends both the down and the up event, then runs the looper, so any list change or dialog the
	 * key causes is in place when this returns.
	 */
	static void back(SPTActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper after the click so the handler's UI updates have landed; waiting on
	 * background loads still needs waitFor.
	 */
	static void click(SPTActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void groupsComeFirstThenDevicesWithStatusIcons() throws Exception {
		SPTActivity a = logIn(1, "demo");
		assertEquals(Arrays.asList("Fleet A", "Fleet B", "Boss Car"), titles(a));
		// Group rows have no plate view at all, so findViewById returns null rather than an empty
		// text view.
		assertNull(row(a, 0).findViewById(R.id.Itemcp));
		View car = row(a, 2);
		assertEquals("粤B88888", text(car, R.id.Itemcp));
		assertEquals("860000000000005", text(car, R.id.Itemimei));
		assertEquals(R.drawable.c1, icon(a, 2));

		// Tapping a group row replaces the list with that group's subgroups first, then its
		// devices, the same order the top level uses.
		tapRow(a, 0);
		assertEquals(Arrays.asList("Night Shift", "Truck 1", "Truck 2"), titles(a));
		assertEquals(R.drawable.c4, icon(a, 1));
		assertEquals(R.drawable.c4off, icon(a, 2)); // running

		tapRow(a, 0);
		assertEquals(Arrays.asList("Van 7"), titles(a));
		assertEquals(R.drawable.c2stop, icon(a, 0)); // status 10
	}

	@Test
	public void backStepsUpAndReloadLoadsTheTop() throws Exception {
		SPTActivity a = logIn(1, "demo");
		tapRow(a, 0);
		tapRow(a, 0);
		assertEquals(Arrays.asList("Van 7"), titles(a));

		// The back key steps up exactly one level, while btn_back is then checked to step up one
		// more level to the top.
		back(a);
		assertEquals(Arrays.asList("Night Shift", "Truck 1", "Truck 2"), titles(a));
		click(a, R.id.btn_back);
		assertEquals(Arrays.asList("Fleet A", "Fleet B", "Boss Car"), titles(a));

		tapRow(a, 1);
		assertEquals(Arrays.asList("Bus 3"), titles(a));
		// Reload always returns to the top list (level 1), even when it is pressed inside Fleet B.
		a.findViewById(R.id.btn_reload).performClick();
		waitFor(() -> a.iscomplete && a.level == 1);
		assertEquals(Arrays.asList("Fleet A", "Fleet B", "Boss Car"), titles(a));
	}

	@Test
	public void aReloadWhoseReplyFailsToParseKeepsTheListUsable() throws Exception {
		SPTActivity a = logIn(1, "demo");
		try (AutoCloseable s = TestSupport.serverAnswering("[{\"chedui\":[],\"shebei\":[{}]}]")) {
			click(a, R.id.btn_reload);
			waitFor(() -> a.Rl_bomup.getVisibility() == View.GONE);
		}
		// The previous rows are still shown and tapping still loads children, so the odd reply
		// left both the list and its level state usable.
		assertEquals(Arrays.asList("Fleet A", "Fleet B", "Boss Car"), titles(a));
		tapRow(a, 0);
		assertEquals(Arrays.asList("Night Shift", "Truck 1", "Truck 2"), titles(a));
	}

	@Test
	public void tappingADeviceSelectsIt() throws Exception {
		SPTActivity a = logIn(1, "demo");
		// Tapping a device row only marks it as selected: the adapter highlights it in yellow,
		// leaves the other rows white, and the list contents do not change.
		tapRow(a, 2);
		assertEquals(2, a.lv_carlist.listItemAdapter.getSelectItem());
		assertEquals(Color.YELLOW, ((ColorDrawable) row(a, 2).getBackground()).getColor());
		assertEquals(Color.WHITE, ((ColorDrawable) row(a, 0).getBackground()).getColor());
		assertEquals(Arrays.asList("Fleet A", "Fleet B", "Boss Car"), titles(a));
	}

	@Test
	public void longPressInMultiSelectOpensThePressedDevice() throws Exception {
		SPTActivity a = logIn(1, "demo");
		multiSelectFleetA(a);
		Intent open = HistoryReplayTest.longPressEntry(a, 0);
		assertEquals("Truck 1", open.getStringExtra("SNAME"));
		assertEquals("粤B12345", open.getStringExtra("SCP"));
		assertEquals("GT06", open.getStringExtra("SXH"));
	}

	@Test
	public void searchReplacesTheListWithMatches() throws Exception {
		SPTActivity a = logIn(1, "demo");
		EditText keyword = (EditText) a.findViewById(R.id.edt_select);

		// The padded two-letter keyword is refused with the keyword-length toast before any search
		// starts.
		keyword.setText(" Tr ");
		a.findViewById(R.id.btn_select).performClick();
		assertEquals(a.getString(R.string.SPTActivity_keywordlength), ShadowToast.getTextOfLatestToast());

		// The lowercase "truck" still matches both trucks, and the results open as a level 2 list.
		keyword.setText("truck");
		a.findViewById(R.id.btn_select).performClick();
		waitFor(() -> a.iscomplete && a.level == 2);
		assertEquals(Arrays.asList("Truck 1", "Truck 2"), titles(a));

		keyword.setText("nowhere");
		a.findViewById(R.id.btn_select).performClick();
		// The toast arrives only after the background search ends, so the test waits for it; the
		// earlier matches stay on screen.
		waitFor(() -> a.getString(R.string.SPTActivity_noresult).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(a.getString(R.string.SPTActivity_noresult), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Truck 1", "Truck 2"), titles(a));
	}

	@Test
	public void newerServerVersionPostsTheUpdateNotice() throws Exception {
		// Logs in as the personal user, and the update notice with id 2 is posted without any
		// further action by the test.
		SPTActivity a = logIn(0, "860000000000001");
		waitFor(() -> notification(2) != null);
		Notification n = notification(2);
		assertEquals(a.getString(R.string.RuntimeService_bbsj), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The notice text is the new-version string followed by "1.1", and tapping the notice
		// opens the update screen.
		assertEquals(a.getString(R.string.RuntimeService_yddwxbbfb) + "1.1", notificationText(n));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(update.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void backAtTheTopOffersToLogInAgain() throws Exception {
		SPTActivity a = logIn(0, "860000000000001");
		back(a);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		assertFalse(a.isFinishing());
		assertEquals(a.getString(R.string.SPTActivity_tcts), shadowOf(d).getTitle().toString());
		assertEquals(a.getString(R.string.SPTActivity_sftc), shadowOf(d).getMessage().toString());

		// At the top level, back shows the exit dialog instead of finishing the screen; its
		// neutral button goes back to the login screen and stores FINLOG as "false".
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(userlogin.class.getName(), next.getComponent().getClassName());
		assertEquals("false", ApplicationUtil.getSPValue("FINLOG", a));
	}
}
