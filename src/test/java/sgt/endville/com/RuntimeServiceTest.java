package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Spinner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sgt.endville.com.util.ApplicationUtil;

/** The background service started after login: message, alert and version notifications. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeServiceTest {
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

	/** Logs in as the personal user on the login screen and opens the vehicle list it starts. */
	static SPTActivity login() throws Exception {
		userlogin a = Robolectric.buildActivity(userlogin.class).setup().get();
		((EditText) a.findViewById(R.id.edt_username)).setText("860000000000001");
		((EditText) a.findViewById(R.id.edt_psw)).setText("123456");
		((Spinner) a.findViewById(R.id.spn_type)).setSelection(0);
		a.findViewById(R.id.btn_ok).performClick();
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(SPTActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	/** Creates and starts the service the vehicle list asked for; its own timers are stopped (tests run the polls). */
	static RuntimeService startService(SPTActivity list) throws Exception {
		Intent started = shadowOf(list).getNextStartedService();
		assertEquals(RuntimeService.class.getName(), started.getComponent().getClassName());
		RuntimeService s = Robolectric.buildService(RuntimeService.class, started).create().startCommand(0, 1).get();
		Field timer = RuntimeService.class.getDeclaredField("timer");
		timer.setAccessible(true);
		((Timer) timer.get(s)).cancel();
		return s;
	}

	/** Runs the 20-second message poll once. */
	static void pollMessages(RuntimeService s) throws Exception {
		Field task = RuntimeService.class.getDeclaredField("task");
		task.setAccessible(true);
		((TimerTask) task.get(s)).run();
	}

	/** Runs what the 30-second alert timer runs once. */
	static void pollAlerts(RuntimeService s) throws Exception {
		Constructor<?> c = Class.forName(RuntimeService.class.getName() + "$getAlertMsg").getDeclaredConstructor(RuntimeService.class);
		c.setAccessible(true);
		((AsyncTask<?, ?, ?>) c.newInstance(s)).execute();
	}

	static Notification notification(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void serviceStoresMessagesAndAlertsAndPostsNotifications() throws Exception {
		SPTActivity list = login();
		TestSupport.waitFor(() -> notification(2) != null); // the list's own version check
		((NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		service = startService(list);
		Context app = RuntimeEnvironment.getApplication();

		// version check at creation: the server offers 1.1, the app is 1.0
		TestSupport.waitFor(() -> notification(2) != null);
		assertEquals("android.resource://sgt.endville.com/" + R.raw.glass, notification(2).sound.toString());
		assertEquals(app.getString(R.string.RuntimeService_yddwxbbfb) + "1.1", text(notification(2)));
		assertEquals(update.class.getName(), shadowOf(notification(2).contentIntent).getSavedIntent().getComponent().getClassName());

		pollMessages(service);
		TestSupport.waitFor(() -> notification(1) != null);
		Notification msgs = notification(1);
		assertEquals(app.getString(R.string.RuntimeService_ny) + "2" + app.getString(R.string.RuntimeService_twdxx), text(msgs));
		assertEquals(msg.class.getName(), shadowOf(msgs.contentIntent).getSavedIntent().getComponent().getClassName());
		db d = new db(app).open();
		Cursor c = d.fetchnote("860000000000001");
		assertEquals(2, c.getCount());
		assertEquals("15", c.getString(c.getColumnIndex("Fid")));
		assertEquals("服务续费", c.getString(c.getColumnIndex("Ftitle")));
		d.close();

		pollAlerts(service);
		TestSupport.waitFor(() -> notification(3) != null);
		Notification alerts = notification(3);
		assertEquals(app.getString(R.string.RuntimeService_zdydd) + " 2024-05-01 10:47:25 " + app.getString(R.string.RuntimeService_sqbj) + " 2024-05-01 10:34:35 "
				+ app.getString(R.string.RuntimeService_dwbj) + " 2024-05-01 09:02:50 " + app.getString(R.string.RuntimeService_csbj) + " 2024-05-01 08:41:15 ", text(alerts));
		assertEquals(AlertList.class.getName(), shadowOf(alerts.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("904", ApplicationUtil.getSPValue("ALERTLASTID", app));
		d.open();
		assertEquals(4, d.fetchAlert("860000000000001").getCount());
		d.close();
	}
}
