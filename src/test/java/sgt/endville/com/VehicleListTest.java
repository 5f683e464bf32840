package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sgt.endville.com.util.ApplicationUtil;

/** The vehicle list screen (SPTActivity, ListViewcarlist) reached through the login, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VehicleListTest {
	static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/** Logs in on the login screen and opens the list screen it starts; waits for the first list. */
	static SPTActivity logIn(int type, String user) throws Exception {
		userlogin login = Robolectric.buildActivity(userlogin.class).setup().get();
		((Spinner) login.findViewById(R.id.spn_type)).setSelection(type);
		((EditText) login.findViewById(R.id.edt_username)).setText(user);
		((EditText) login.findViewById(R.id.edt_psw)).setText("123456");
		login.findViewById(R.id.btn_ok).performClick();
		Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		SPTActivity a = Robolectric.buildActivity(SPTActivity.class, next[0]).setup().get();
		TestSupport.waitFor(() -> a.level == 1);
		return a;
	}

	/** A row as the list draws it. */
	static View row(SPTActivity a, int i) {
		return a.lv_carlist.getAdapter().getView(i, null, a.lv_carlist);
	}

	/** The titles of the rows on screen. */
	static List<String> titles(SPTActivity a) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.lv_carlist.getCount(); i++)
			l.add(((TextView) row(a, i).findViewById(R.id.ItemTitle)).getText().toString());
		return l;
	}

	static int icon(SPTActivity a, int i) {
		ImageView v = (ImageView) row(a, i).findViewById(R.id.ItemImage);
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static void tap(SPTActivity a, int i) throws Exception {
		a.lv_carlist.performItemClick(row(a, i), i, i);
		TestSupport.waitFor(() -> a.iscomplete);
	}

	static void back(SPTActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(SPTActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void groupsComeFirstThenDevicesWithStatusIcons() throws Exception {
		SPTActivity a = logIn(1, "demo");
		assertEquals(Arrays.asList("Fleet A", "Fleet B", "Boss Car"), titles(a));
		assertNull(row(a, 0).findViewById(R.id.Itemcp));
		View car = row(a, 2);
		assertEquals("粤B88888", ((TextView) car.findViewById(R.id.Itemcp)).getText().toString());
		assertEquals("860000000000005", ((TextView) car.findViewById(R.id.Itemimei)).getText().toString());
		assertEquals(R.drawable.c1, icon(a, 2));

		tap(a, 0);
		assertEquals(Arrays.asList("Night Shift", "Truck 1", "Truck 2"), titles(a));
		assertEquals(R.drawable.c4, icon(a, 1));
		assertEquals(R.drawable.c4off, icon(a, 2)); // running

		tap(a, 0);
		assertEquals(Arrays.asList("Van 7"), titles(a));
		assertEquals(R.drawable.c2stop, icon(a, 0)); // status 10
	}

	@Test
	public void backStepsUpAndReloadLoadsTheTop() throws Exception {
		SPTActivity a = logIn(1, "demo");
		tap(a, 0);
		tap(a, 0);
		assertEquals(Arrays.asList("Van 7"), titles(a));

		back(a);
		assertEquals(Arrays.asList("Night Shift", "Truck 1", "Truck 2"), titles(a));
		click(a, R.id.btn_back);
		assertEquals(Arrays.asList("Fleet A", "Fleet B", "Boss Car"), titles(a));

		tap(a, 1);
		assertEquals(Arrays.asList("Bus 3"), titles(a));
		a.findViewById(R.id.btn_reload).performClick();
		TestSupport.waitFor(() -> a.iscomplete && a.level == 1);
		assertEquals(Arrays.asList("Fleet A", "Fleet B", "Boss Car"), titles(a));
	}

	@Test
	public void tappingADeviceSelectsIt() throws Exception {
		SPTActivity a = logIn(1, "demo");
		tap(a, 2);
		assertEquals(2, a.lv_carlist.listItemAdapter.getSelectItem());
		assertEquals(Color.YELLOW, ((ColorDrawable) row(a, 2).getBackground()).getColor());
		assertEquals(Color.WHITE, ((ColorDrawable) row(a, 0).getBackground()).getColor());
		assertEquals(Arrays.asList("Fleet A", "Fleet B", "Boss Car"), titles(a));
	}

	@Test
	public void searchReplacesTheListWithMatches() throws Exception {
		SPTActivity a = logIn(1, "demo");
		EditText keyword = (EditText) a.findViewById(R.id.edt_select);

		keyword.setText(" Tr ");
		a.findViewById(R.id.btn_select).performClick();
		assertEquals(a.getString(R.string.SPTActivity_keywordlength), ShadowToast.getTextOfLatestToast());

		keyword.setText("truck");
		a.findViewById(R.id.btn_select).performClick();
		TestSupport.waitFor(() -> a.iscomplete && a.level == 2);
		assertEquals(Arrays.asList("Truck 1", "Truck 2"), titles(a));

		keyword.setText("nowhere");
		a.findViewById(R.id.btn_select).performClick();
		TestSupport.waitFor(() -> a.getString(R.string.SPTActivity_noresult).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(a.getString(R.string.SPTActivity_noresult), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Truck 1", "Truck 2"), titles(a));
	}

	@Test
	public void newerServerVersionPostsTheUpdateNotice() throws Exception {
		SPTActivity a = logIn(0, "860000000000001");
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitFor(() -> shadowOf(nm).getNotification(2) != null);
		Notification n = shadowOf(nm).getNotification(2);
		assertEquals(a.getString(R.string.RuntimeService_bbsj), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(a.getString(R.string.RuntimeService_yddwxbbfb) + "1.1", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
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
		assertEquals(a.getString(R.string.SPTActivity_tcts), shadowOf(d).getTitle().toString());
		assertEquals(a.getString(R.string.SPTActivity_sftc), shadowOf(d).getMessage().toString());

		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(userlogin.class.getName(), next.getComponent().getClassName());
		assertEquals("false", ApplicationUtil.getSPValue("FINLOG", a));
	}
}
