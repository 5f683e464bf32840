/*
 * Robolectric tests of RuntimeService that drive its polls by hand. logIn opens the vehicle list,
 * which queues the service start. TestSupport.startService builds the service from that intent and
 * cancels its timer, so only the test triggers polls. Each poll's effect is read from
 * notifications with ids 2 (version), 1 (messages) and 3 (alerts), from the note and alert tables,
 * and from saved settings. The second test restarts the service with a null intent and checks that
 * it still polls for the user saved at login.
 */
package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static sgt.endville.com.TestSupport.field;
import static sgt.endville.com.TestSupport.notification;
import static sgt.endville.com.TestSupport.notificationText;
import static sgt.endville.com.TestSupport.pollAlerts;
import static sgt.endville.com.TestSupport.pollMessages;
import static sgt.endville.com.TestSupport.startService;
import static sgt.endville.com.TestSupport.waitFor;
import static sgt.endville.com.VehicleListSteps.logIn;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sgt.endville.com.util.ApplicationUtil;

/** The background service started after login: message, alert and version notifications. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeServiceTest extends ServerTestBase {

	@Test
	public void serviceStoresMessagesAndAlertsAndPostsNotifications() throws Exception {
		SPTActivity list = logIn(0, "860000000000001");
		// The list posts its own version notification under id 2; waiting for it and cancelling
		// all makes the next id 2 check see only the service's one.
		waitFor(() -> notification(2) != null); // the list's own version check
		((NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		service = startService(list);
		Context app = RuntimeEnvironment.getApplication();

		// version check at creation: the server offers 1.1, the app is 1.0
		waitFor(() -> notification(2) != null);
		// The sound is the raw glass resource, addressed by package name and resource id.
		assertEquals("android.resource://sgt.endville.com/" + R.raw.glass, notification(2).sound.toString());
		// The text is a resource prefix followed by the server's offered version.
		assertEquals(app.getString(R.string.RuntimeService_yddwxbbfb) + "1.1", notificationText(notification(2)));
		assertEquals(update.class.getName(), shadowOf(notification(2).contentIntent).getSavedIntent().getComponent().getClassName());

		// One message poll; its text wraps the count 2 between two resource strings, and tapping
		// it opens msg.
		Notification msgs = pollMessages(service);
		assertEquals(app.getString(R.string.RuntimeService_ny) + "2" + app.getString(R.string.RuntimeService_twdxx), notificationText(msgs));
		assertEquals(msg.class.getName(), shadowOf(msgs.contentIntent).getSavedIntent().getComponent().getClassName());
		// The same poll stores the user's messages in the note table: two rows, the first with Fid
		// 15.
		db d = new db(app).open();
		Cursor c = d.fetchnote("860000000000001");
		assertEquals(2, c.getCount());
		assertEquals("15", c.getString(c.getColumnIndex("Fid")));
		assertEquals("服务续费", c.getString(c.getColumnIndex("Ftitle")));
		d.close();

		// One alert poll lists four alerts newest first, each as a type string, its time and a
		// trailing space; tapping it opens AlertList.
		Notification alerts = pollAlerts(service);
		assertEquals(app.getString(R.string.RuntimeService_zdydd) + " 2024-05-01 10:47:25 " + app.getString(R.string.RuntimeService_sqbj) + " 2024-05-01 10:34:35 "
				+ app.getString(R.string.RuntimeService_dwbj) + " 2024-05-01 09:02:50 " + app.getString(R.string.RuntimeService_csbj) + " 2024-05-01 08:41:15 ", notificationText(alerts));
		assertEquals(AlertList.class.getName(), shadowOf(alerts.contentIntent).getSavedIntent().getComponent().getClassName());
		// The newest alert id, 904, is saved as ALERTLASTID, and all four alerts are stored for
		// the user.
		assertEquals("904", ApplicationUtil.getSPValue("ALERTLASTID", app));
		d.open();
		assertEquals(4, d.fetchAlert("860000000000001").getCount());
		d.close();
	}

	@Test
	public void serviceRestartedWithoutIntentPollsForTheSavedUser() throws Exception {
		// Clearing brun stops the first instance's polling before a fresh instance is created.
		startService(logIn(0, "860000000000001")).brun = false; // then the system kills the process
		// Created without a start command; cancelling its timer leaves the test as the only
		// trigger for polls.
		service = Robolectric.buildService(RuntimeService.class).create().get();
		((Timer) field(service, "timer")).cancel();
		service.onStartCommand(null, 0, 2); // and restarts the sticky service with no intent
		Context app = RuntimeEnvironment.getApplication();
		// The poll still finds two messages, so the user comes from saved settings rather than
		// from the intent.
		assertEquals(app.getString(R.string.RuntimeService_ny) + "2" + app.getString(R.string.RuntimeService_twdxx), notificationText(pollMessages(service)));
	}
}
