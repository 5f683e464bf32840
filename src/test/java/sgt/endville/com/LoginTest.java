package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sgt.endville.com.util.ApplicationUtil;

/** The login screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	static userlogin open() {
		return Robolectric.buildActivity(userlogin.class).setup().get();
	}

	static void fill(userlogin a, int type, String user, String pwd, boolean remember, boolean auto) {
		((Spinner) a.findViewById(R.id.spn_type)).setSelection(type);
		((EditText) a.findViewById(R.id.edt_username)).setText(user);
		((EditText) a.findViewById(R.id.edt_psw)).setText(pwd);
		((CheckBox) a.findViewById(R.id.cb_r)).setChecked(remember);
		((CheckBox) a.findViewById(R.id.cb_a)).setChecked(auto);
	}

	/** Waits for the screen the login opens. */
	static Intent started(userlogin a) throws InterruptedException {
		Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	static String text(userlogin a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void emptyPasswordAsksForIt() {
		userlogin a = open();
		fill(a, 1, "demo", "", false, false);
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals(a.getString(R.string.userlogin_qsrmm), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordShowsServerText() throws Exception {
		userlogin a = open();
		fill(a, 1, "demo", "654321", false, false);
		a.findViewById(R.id.btn_ok).performClick();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void rightPasswordOpensTheUsersList() throws Exception {
		userlogin a = open();
		fill(a, 0, "860000000000001", "123456", false, false);
		a.findViewById(R.id.btn_ok).performClick();
		Intent next = started(a);
		assertEquals(SPTActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(a.getString(R.string.userlogin_dlcg), ShadowToast.getTextOfLatestToast());
		assertEquals("0", ApplicationUtil.getSPValue("LOGTYPE", a));

		SPTActivity list = Robolectric.buildActivity(SPTActivity.class, next).setup().get();
		TestSupport.waitFor(() -> list.lv_carlist.getCount() > 0);
		assertEquals(1, list.lv_carlist.getCount());
		assertEquals("My Car", list.lv_carlist.listItems.get(0).get("title"));
	}

	@Test
	public void rememberedPasswordFillsTheFieldsNextTime() throws Exception {
		userlogin a = open();
		fill(a, 1, "demo", "123456", true, false);
		a.findViewById(R.id.btn_ok).performClick();
		started(a);

		userlogin again = open();
		assertEquals("demo", text(again, R.id.edt_username));
		assertEquals("123456", text(again, R.id.edt_psw));
		assertEquals(1, ((Spinner) again.findViewById(R.id.spn_type)).getSelectedItemPosition());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_r)).isChecked());
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void autoLoginLogsInByItselfNextTime() throws Exception {
		userlogin a = open();
		fill(a, 1, "demo", "123456", true, true);
		a.findViewById(R.id.btn_ok).performClick();
		started(a);

		userlogin again = open();
		Intent next = started(again);
		assertEquals(SPTActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("demo", next.getStringExtra("Username1"));
		assertEquals("2", next.getStringExtra("Type1"));
	}
}
