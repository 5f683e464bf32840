/*
 * Drives the login screen under Robolectric. Each test builds a fresh userlogin, fills the type,
 * user name, password and the two check boxes, and presses OK. It then checks the toast, the next
 * started activity and the values kept in shared preferences. The remember and auto-login tests
 * open the screen a second time in the same test, so the second instance reads what the first
 * login saved. The one test that changes ApplicationUtil.SERVER restores it in finally, so later
 * tests reach the server again.
 */
package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sgt.endville.com.TestSupport.nextStartedActivity;
import static sgt.endville.com.TestSupport.text;
import static sgt.endville.com.TestSupport.waitFor;
import static sgt.endville.com.VehicleListSteps.fillLogin;
import static sgt.endville.com.VehicleListSteps.waitForFirstList;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sgt.endville.com.util.ApplicationUtil;

/** The login screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTestBase {

	/**
	 * setup() runs the screen through create, start and resume, so any saved auto-login already
	 * acts during this call, which autoLoginLogsInByItselfNextTime relies on.
	 */
	static userlogin open() {
		return Robolectric.buildActivity(userlogin.class).setup().get();
	}

	/**
	 * type is the position in the type spinner; cb_r and cb_a are set after the fields, so each
	 * test states both boxes explicitly rather than inheriting saved ones.
	 */
	static void fill(userlogin a, int type, String user, String pwd, boolean remember, boolean auto) {
		fillLogin(a, type, user, pwd);
		((CheckBox) a.findViewById(R.id.cb_r)).setChecked(remember);
		((CheckBox) a.findViewById(R.id.cb_a)).setChecked(auto);
	}

	@Test
	public void emptyPasswordAsksForIt() {
		userlogin a = open();
		fill(a, 1, "demo", "", false, false);
		a.findViewById(R.id.btn_ok).performClick();
		// No waitFor here: the empty password is rejected on the click itself, so the toast is
		// there synchronously.
		assertEquals(a.getString(R.string.userlogin_qsrmm), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordShowsServerText() throws Exception {
		userlogin a = open();
		fill(a, 1, "demo", "654321", false, false);
		a.findViewById(R.id.btn_ok).performClick();
		// The reply arrives asynchronously, so the test waits for the first toast before reading
		// it.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void unreachableServerGivesTheRetryToast() throws Exception {
		String server = ApplicationUtil.SERVER;
		// Nothing listens on loopback port 1, so the connection fails and the login takes its
		// failure path.
		ApplicationUtil.SERVER = "http://127.0.0.1:1";
		try {
			userlogin a = open();
			fill(a, 1, "demo", "123456", false, false);
			a.findViewById(R.id.btn_ok).performClick();
			waitFor(() -> ShadowToast.shownToastCount() > 0);
			assertEquals(a.getString(R.string.userlogin_dlsbqcs), ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(a).getNextStartedActivity());
		} finally {
			ApplicationUtil.SERVER = server;
		}
	}

	@Test
	public void rightPasswordOpensTheUsersList() throws Exception {
		userlogin a = open();
		fill(a, 0, "860000000000001", "123456", false, false);
		a.findViewById(R.id.btn_ok).performClick();
		Intent next = nextStartedActivity(a);
		assertEquals(SPTActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(a.getString(R.string.userlogin_dlcg), ShadowToast.getTextOfLatestToast());
		// LOGTYPE keeps the chosen spinner position as a string, here "0" for type 0.
		assertEquals("0", ApplicationUtil.getSPValue("LOGTYPE", a));
		// neither remember nor auto-login asked for: the password is not kept
		assertEquals("", a.getSharedPreferences("rememberlogin", Context.MODE_PRIVATE).getString("rem_pwd", null));

		SPTActivity list = Robolectric.buildActivity(SPTActivity.class, next).setup().get();
		waitForFirstList(list);
		assertEquals(1, list.lv_carlist.getCount());
		assertEquals("My Car", list.lv_carlist.listItems.get(0).get("title"));
	}

	@Test
	public void rememberedPasswordFillsTheFieldsNextTime() throws Exception {
		userlogin a = open();
		fill(a, 1, "demo", "123456", true, false);
		a.findViewById(R.id.btn_ok).performClick();
		nextStartedActivity(a);

		userlogin again = open();
		assertEquals("demo", text(again, R.id.edt_username));
		assertEquals("123456", text(again, R.id.edt_psw));
		// Position 1 comes back from the remembered login, matching the fill above.
		assertEquals(1, ((Spinner) again.findViewById(R.id.spn_type)).getSelectedItemPosition());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_r)).isChecked());
		// Remember alone only refills the fields; without auto-login nothing is started.
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void autoLoginLogsInByItselfNextTime() throws Exception {
		userlogin a = open();
		fill(a, 1, "demo", "123456", true, true);
		a.findViewById(R.id.btn_ok).performClick();
		nextStartedActivity(a);

		userlogin again = open();
		Intent next = nextStartedActivity(again);
		assertEquals(SPTActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("demo", next.getStringExtra("Username1"));
		// Type1 is not the spinner position: the login filled with position 1 is passed on as "2".
		assertEquals("2", next.getStringExtra("Type1"));
	}
}
