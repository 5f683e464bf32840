package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import sgt.endville.com.util.ApplicationUtil;

/**
 * Starts the stand-in tracking server (stubs/server) on a free port and points the app at it; waits
 * for background work; reads screens, dialogs and notifications; drives the background service.
 */
public class TestSupport {

	public static Process startServer() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Process p = new ProcessBuilder("java", "stubs/server/TrackServer.java", String.valueOf(port))
				.inheritIO().start();
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end || !p.isAlive()) throw new IllegalStateException("server did not start");
				Thread.sleep(100);
			}
		}
		ApplicationUtil.SERVER = "http://127.0.0.1:" + port;
		return p;
	}

	/** Points the app at a server that answers every request with this text, until closed. */
	public static AutoCloseable serverAnswering(String text) throws Exception {
		String old = ApplicationUtil.SERVER;
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", x -> {
			byte[] b = text.getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		s.start();
		ApplicationUtil.SERVER = "http://127.0.0.1:" + s.getAddress().getPort();
		return () -> {
			s.stop(0);
			ApplicationUtil.SERVER = old;
		};
	}

	/** In a tracking screen: picks "no refresh", reloads, and checks that no countdown starts after the load. */
	public static void refreshOffStaysOff(Activity a) throws InterruptedException {
		a.findViewById(R.id.iv_speed).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 6, 0);
		a.findViewById(R.id.btn_reload).performClick();
		waitFor(() -> a.findViewById(R.id.Rl_bomup).getVisibility() == View.GONE);
		long end = System.currentTimeMillis() + 2500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals("未开启自动刷新", text(a, R.id.Tv_rq_sd));
	}

	/**
	 * In a Google tracking screen: the header image opens info before the first load; leaving with
	 * own tracking on removes the GPS listeners and ends the timer's ticks.
	 */
	public static void headerOpensInfoEarlyAndLeavingStopsTimerAndGps(ActivityController<? extends Activity> c) throws Exception {
		Activity r = c.get();
		r.findViewById(R.id.ItemImage).performClick();
		assertEquals(info.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		c.start().resume();
		waitFor(() -> r.findViewById(R.id.Rl_bomup).getVisibility() == View.GONE);
		r.findViewById(R.id.btn_run).performClick();
		c.pause().stop().destroy();
		LocationManager lm = (LocationManager) r.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		assertTrue(GpsStatusLocationManager.listeners.isEmpty());
		Thread.sleep(1500);
		assertFalse(((Handler) field(r, "handler")).hasMessages(1)); // no more ticks
	}

	/** In a tracking screen: picks 5 s and checks that the countdown goes on after a timed load that gets a short reply. */
	public static void countdownGoesOnAfterAShortReply(Activity a) throws Exception {
		a.findViewById(R.id.iv_speed).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		try (AutoCloseable s = serverAnswering("error")) {
			waitFor(() -> text(a, R.id.Tv_rq_sd).equals("正在刷新"));
			waitFor(() -> text(a, R.id.Tv_rq_sd).endsWith("秒后刷新"));
		}
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	/** Waits for the next screen the activity starts and returns its intent. */
	public static Intent nextStartedActivity(Activity a) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Checks that the intent starts the screen and opens the screen as Android would. */
	public static <T extends Activity> T openScreen(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A field of an object, private or not. */
	public static Object field(Object o, String name) throws ReflectiveOperationException {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A text of a list row as the list draws it. */
	public static String rowText(ListView list, int row, int id) {
		return text(list.getAdapter().getView(row, null, list), id);
	}

	/** Presses the dialog's positive button and waits until the dialog is gone. */
	public static void confirm(AlertDialog d) throws InterruptedException {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !d.isShowing());
	}

	/** Confirms the dialog shown last. */
	public static void confirmLatestDialog() throws InterruptedException {
		confirm(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * The delete menu of a note list (messages, alerts): select all, invert (none ticked) and delete
	 * asks to select first; invert again (all ticked) and delete removes them all.
	 */
	public static void deleteAllThroughMenu(Activity list) throws InterruptedException {
		shadowOf(list).clickMenuItem(0);
		shadowOf(list).clickMenuItem(1);
		shadowOf(list).clickMenuItem(2);
		confirmLatestDialog();
		assertEquals(list.getString(R.string.msg_qxzscxx), ShadowToast.getTextOfLatestToast());
		shadowOf(list).clickMenuItem(1);
		shadowOf(list).clickMenuItem(2);
		confirmLatestDialog();
		assertEquals(list.getString(R.string.msg_xxscwb), ShadowToast.getTextOfLatestToast());
	}

	/** Draws one frame of the screen, as the display would. */
	public static Bitmap drawFrame(Activity a) {
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The app's notification with this id (1 messages, 2 new version, 3 alerts), or null. */
	public static Notification notification(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	public static String notificationText(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** Creates and starts the service the vehicle list asked for; its own timers are stopped (tests run the polls). */
	public static RuntimeService startService(SPTActivity list) throws Exception {
		Intent started = shadowOf(list).getNextStartedService();
		assertEquals(RuntimeService.class.getName(), started.getComponent().getClassName());
		RuntimeService s = Robolectric.buildService(RuntimeService.class, started).create().startCommand(0, 1).get();
		((Timer) field(s, "timer")).cancel();
		return s;
	}

	/** Runs the 20-second message poll once; returns the message notification it posts. */
	public static Notification pollMessages(RuntimeService s) throws Exception {
		((TimerTask) field(s, "task")).run();
		waitFor(() -> notification(1) != null);
		return notification(1);
	}

	/** Runs what the 30-second alert timer runs once; returns the alert notification it posts. */
	public static Notification pollAlerts(RuntimeService s) throws Exception {
		Constructor<?> c = Class.forName(RuntimeService.class.getName() + "$getAlertMsg").getDeclaredConstructor(RuntimeService.class);
		c.setAccessible(true);
		((AsyncTask<?, ?, ?>) c.newInstance(s)).execute();
		waitFor(() -> notification(3) != null);
		return notification(3);
	}

	/** A GPS fix of the phone at the given second of 2024-05-01 (UTC). */
	public static Location gpsFix(double lat, double lng, int second) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(5);
		l.setTime(1714521600000L + second * 1000L);
		l.setElapsedRealtimeNanos(second * 1000000000L);
		return l;
	}

	/**
	 * The app targets SDK 17, where the platform still serves GpsStatus; Robolectric refuses it at
	 * SDK 35 whatever the target, so this shadow keeps the old-target behaviour.
	 */
	@Implements(LocationManager.class)
	public static class GpsStatusLocationManager extends ShadowLocationManager {
		static final List<GpsStatus.Listener> listeners = new ArrayList<>();
		static GpsStatus status;

		/** Makes the sky show this many GPS satellites and tells every status listener. */
		public static void reportSatellites(int count) {
			GnssStatus.Builder sky = new GnssStatus.Builder();
			for (int sv = 1; sv <= count; sv++)
				sky.addSatellite(GnssStatus.CONSTELLATION_GPS, sv, 30, 45, 60 * sv, true, true, true, false, 0, false, 0);
			status = GpsStatus.create(sky.build(), 0);
			for (GpsStatus.Listener l : new ArrayList<>(listeners)) l.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}

		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			listeners.add(listener);
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
			listeners.remove(listener);
		}

		@Implementation
		protected GpsStatus getGpsStatus(GpsStatus old) {
			return status;
		}
	}
}
