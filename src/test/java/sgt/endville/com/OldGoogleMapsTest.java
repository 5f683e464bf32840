/*
 * Runs the older Maps v1 screens by retargeting, with setClass, the intent the vehicle list builds
 * for their newer counterparts, so they receive identical extras. The tests run in native graphics
 * mode and call drawFrame, because these screens place overlays and markers while drawing.
 * chooseTime sets a time range for the replay screens through the real SettingMapTimeActivity and
 * returns its result to them. marker finds map children tagged with TStopinfogg by the start of
 * their text. Several tests reuse shared scenarios from TestSupport and HistoryReplayTest for
 * refresh behaviour, leaving the screen, and replaying after a stop.
 */
package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sgt.endville.com.HistoryReplayTest.playsOnlyTheLastRangeAfterAStop;
import static sgt.endville.com.TestSupport.drawFrame;
import static sgt.endville.com.TestSupport.openScreen;
import static sgt.endville.com.TestSupport.text;
import static sgt.endville.com.TestSupport.waitFor;
import static sgt.endville.com.VehicleListSteps.monitorFleetAWithGoogleMaps;
import static sgt.endville.com.VehicleListSteps.openPersonalCarWithGoogleMaps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.TimerTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import sgt.endville.com.util.ApplicationUtil;

/**
 * The old Maps v1 screens, started with the extras the vehicle list gives their newer twins
 * (runtimegoogle2, rebackbaidu, jzrebackbaidu, carsruntimegoogle2). Their overlays draw when the
 * screen draws, so the tests draw frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldGoogleMapsTest extends ServerTestBase {

	/** Answers the time dialog the replay screen opens with 2024-05-01 08:00-11:00. */
	static void chooseTime(Activity replay) throws Exception {
		// On creation the replay screen starts the time screen for a result; this pops that
		// request intent.
		Intent time = shadowOf(replay).getNextStartedActivity();
		// Seeds the preferences the time screen reads; commit writes them synchronously, so the
		// screen built next sees them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("textBegDate", "2024-5-1 ").putString("textBegTime", "08:00").putString("textEndTime", "11:00").commit();
		SettingMapTimeActivity s = openScreen(SettingMapTimeActivity.class, time);
		s.findViewById(R.id.ButSetmaptime).performClick();
		// receiveResult returns the time screen's result code and intent to the replay screen as
		// the answer to the original request.
		shadowOf(replay).receiveResult(time, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	/** Map children of the bubpoint kind whose stop info starts with the given text. */
	static View marker(ViewGroup map, String s1) {
		// Only direct children of the map are searched, and the first match wins; null means no
		// such marker has been placed yet.
		for (int i = 0; i < map.getChildCount(); i++) {
			Object tag = map.getChildAt(i).getTag();
			if (tag instanceof TStopinfogg && ((TStopinfogg) tag).gets1().startsWith(s1)) return map.getChildAt(i);
		}
		return null;
	}

	@Test
	public void runtimegoogleTracksOneVehicle() throws Exception {
		Intent intent = openPersonalCarWithGoogleMaps(0);
		// setClass keeps the extras and changes only the target component.
		intent.setClass(RuntimeEnvironment.getApplication(), runtimegoogle.class);
		runtimegoogle r = Robolectric.buildActivity(runtimegoogle.class, intent).setup().get();
		MapView map = r.findViewById(R.id.MV_rl);
		// The bubble becomes visible only after the first fix has been loaded.
		waitFor(() -> r.popView.getVisibility() == View.VISIBLE);
		assertEquals("My Car:\n\r", text(r.popView, R.id.map_bubbleTitle));
		assertEquals("GPS定位", text(r.popView, R.id.map_bubbleStatus));
		assertEquals("状态:ACC开", text(r.popView, R.id.map_bubbleStatus2));
		assertTrue(text(r.popView, R.id.map_bubbleAdd), text(r.popView, R.id.map_bubbleAdd).startsWith("广东省深圳市福田区"));
		assertEquals(2, map.getOverlays().size());
		String first = text(r.popView, R.id.map_bubbledate);

		// the bubble stands with its bottom centre on the vehicle, which is the map centre
		drawFrame(r);
		// The bubble's layout point is a geographic anchor; toPixels turns it into screen pixels
		// so it can be compared with the bubble's edges.
		Point p = map.getProjection().toPixels(((MapView.LayoutParams) r.popView.getLayoutParams()).point, null);
		// The centre comes from integer division of left plus right, so a tolerance of 1 pixel is
		// allowed.
		assertEquals(p.x, (r.popView.getLeft() + r.popView.getRight()) / 2, 1);
		assertEquals(p.y, r.popView.getBottom());
		assertEquals(map.getWidth() / 2, p.x, 1);

		// refresh: 5 s chosen in the interval dialog, then the countdown fetches the next fix
		r.findViewById(R.id.iv_speed).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		// Picking the first interval entry starts the countdown; a changed fix time shows the next
		// fix has arrived.
		waitFor(() -> !text(r.popView, R.id.map_bubbledate).equals(first));
		drawFrame(r);
		// After the redraw the bubble is anchored again to the new fix point.
		assertEquals(map.getProjection().toPixels(((MapView.LayoutParams) r.popView.getLayoutParams()).point, null).y, r.popView.getBottom());
		// the mileage counts from the first fix on
		LatLng f1 = GoogleMapsTest.fix("860000000000001", first), f2 = GoogleMapsTest.fix("860000000000001", text(r.popView, R.id.map_bubbledate));
		// The expected label is getDis between the two fixes in metres, divided by 1000 and
		// printed with one decimal; for example 1234 m gives 1.2km.
		assertEquals(String.format("里程:%.1fkm", ApplicationUtil.getDis(f1.longitude, f1.latitude, f2.longitude, f2.latitude) / 1000),
				text(r.popView, R.id.map_bubblelc));
	}

	@Test
	public void runtimegoogleKeepsRefreshOffAndCountsDownAfterAFailedLoad() throws Exception {
		Intent intent = openPersonalCarWithGoogleMaps(0);
		intent.setClass(RuntimeEnvironment.getApplication(), runtimegoogle.class);
		runtimegoogle r = Robolectric.buildActivity(runtimegoogle.class, intent).setup().get();
		waitFor(() -> r.popView.getVisibility() == View.VISIBLE);
		// Both checks are shared with the other single-vehicle screens, so this screen must behave
		// the same way after a short or failed reply.
		TestSupport.refreshOffStaysOff(r);
		TestSupport.countdownGoesOnAfterAShortReply(r);
	}

	@Test
	@Config(shadows = TestSupport.GpsStatusLocationManager.class)
	public void runtimegoogleOpensInfoBeforeTheFirstLoadAndLeavingStopsTimerAndGps() throws Exception {
		Intent intent = openPersonalCarWithGoogleMaps(0);
		intent.setClass(RuntimeEnvironment.getApplication(), runtimegoogle.class);
		// Only create() is run, not setup, so the info header is used before the first load; the
		// Config shadow stands in for the location manager so leaving can be checked to stop GPS.
		TestSupport.headerOpensInfoEarlyAndLeavingStopsTimerAndGps(Robolectric.buildActivity(runtimegoogle.class, intent).create());
	}

	@Test
	public void rebackgoogleReplaysGpsTrackWithStopAndCellMarkers() throws Exception {
		Intent intent = openPersonalCarWithGoogleMaps(1);
		// The list would start rebackbaidu; the intent is retargeted to the Maps v1 replay.
		assertEquals(rebackbaidu.class.getName(), intent.getComponent().getClassName());
		intent.setClass(RuntimeEnvironment.getApplication(), rebackgoogle.class);
		rebackgoogle r = Robolectric.buildActivity(rebackgoogle.class, intent).setup().get();
		chooseTime(r);
		r.onOptionsItemSelected(new RoboMenuItem(3)); // fast playback
		MapView map = r.findViewById(R.id.mvmapview);
		// the stop 09:02:50-10:15:20 gets a marker once the replay passes it
		waitFor(() -> {
			drawFrame(r);
			return marker(map, "停留") != null && marker(map, "基站定位") != null;
		});
		assertEquals("2024/5/1 08:00-11:00", text(r, R.id.Tv_rq_rq));
		assertEquals("My Car", text(r, R.id.Tv_rq_id));
		String speed = text(r, R.id.Tv_rq_sd);
		// Speed shows one decimal place.
		assertTrue(speed, speed.matches("速度:\\d+\\.\\dkm/h"));
		assertTrue(text(r, R.id.Tv_rq_lc).startsWith("里程:"));

		marker(map, "停留").performClick();
		assertEquals(View.VISIBLE, r.popViewinfo.getVisibility());
		// The stop lasts from 09:02:50 to 10:15:20, which is 72 minutes 30 seconds, shown as 1
		// hour 12 minutes 30 seconds.
		assertEquals("停留:1小时12分30秒", text(r.popViewinfo, R.id.map_bubbleTitle));
		assertEquals("开始2024-05-01 09:02:50", text(r.popViewinfo, R.id.map_bubblebg));
		assertEquals("结束2024-05-01 10:15:20", text(r.popViewinfo, R.id.map_bubbleed));
		marker(map, "基站定位").performClick();
		assertEquals("2024-05-01 09:30:15", text(r.popViewinfo, R.id.map_bubbleed));
		// the cell fix lies about 90 m from where the car stopped, in the same (GCJ-02) system as the track
		GeoPoint stop = ((TStopinfogg) marker(map, "停留").getTag()).getPoint(),
				cell = ((TStopinfogg) marker(map, "基站定位").getTag()).getPoint();
		// GeoPoint holds microdegrees, so dividing by 1e6 gives degrees for getDis, which returns
		// metres.
		double metres = ApplicationUtil.getDis(stop.getLongitudeE6() / 1e6, stop.getLatitudeE6() / 1e6,
				cell.getLongitudeE6() / 1e6, cell.getLatitudeE6() / 1e6);
		assertTrue(metres + " m", metres < 200);
	}

	@Test
	public void rebackgoogleAfterAStopPlaysOnlyTheLastPeriod() throws Exception {
		Intent intent = openPersonalCarWithGoogleMaps(1);
		intent.setClass(RuntimeEnvironment.getApplication(), rebackgoogle.class);
		// Passes the no-data text this screen shows, which differs from the cell replay's text.
		playsOnlyTheLastRangeAfterAStop(Robolectric.buildActivity(rebackgoogle.class, intent).setup(), "此时间段内无历史数据");
	}

	@Test
	public void jzrebackgoogleReplaysCellFixes() throws Exception {
		Intent intent = openPersonalCarWithGoogleMaps(1);
		intent.setClass(RuntimeEnvironment.getApplication(), jzrebackgoogle.class);
		jzrebackgoogle r = Robolectric.buildActivity(jzrebackgoogle.class, intent).setup().get();
		chooseTime(r);
		// the two cell fixes 09:30:15 and 09:58:40 are played to the end
		waitFor(() -> {
			drawFrame(r);
			// The time label keeps its leading space; seeing the second fix's time means playback
			// has reached the end.
			return text(r, R.id.Tv_rq_time).equals(" 09:58:40");
		});
		assertEquals("2024/5/1 08:00-11:00", text(r, R.id.Tv_rq_rq));
		// Mileage over the two cell fixes rounds to 0.2 km.
		assertEquals("里程:0.2km", text(r, R.id.Tv_rq_lc));
		// With two cell fixes played, the seek bar's maximum is 2.
		assertEquals(2, ((SeekBar) r.findViewById(R.id.sk_seekBar)).getMax());
	}

	@Test
	public void jzrebackgoogleAfterAStopPlaysOnlyTheLastPeriod() throws Exception {
		Intent intent = openPersonalCarWithGoogleMaps(1);
		intent.setClass(RuntimeEnvironment.getApplication(), jzrebackgoogle.class);
		playsOnlyTheLastRangeAfterAStop(Robolectric.buildActivity(jzrebackgoogle.class, intent).setup(), "此时间段内无数据");
	}

	@Test
	public void carsruntimegoogleMonitorsTickedVehicles() throws Exception {
		Intent intent = monitorFleetAWithGoogleMaps();
		// The list would start carsruntimegoogle2; the intent is retargeted to the Maps v1
		// monitor.
		assertEquals(carsruntimegoogle2.class.getName(), intent.getComponent().getClassName());
		intent.setClass(RuntimeEnvironment.getApplication(), carsruntimegoogle.class);

		carsruntimegoogle c = Robolectric.buildActivity(carsruntimegoogle.class, intent).setup().get();
		waitFor(() -> c.popView.getVisibility() == View.VISIBLE);
		assertEquals("Truck 1:\n\r", text(c.popView, R.id.map_bubbleTitle));
		assertEquals("状态:GPS定位", text(c.popView, R.id.map_bubbleStatus));
		// the address comes from the t=c1 request
		assertTrue(text(c.popView, R.id.map_bubbleAdd), text(c.popView, R.id.map_bubbleAdd).startsWith("广东省深圳市南山区"));
		// Try-with-resources closes the cursor and the read-only database; two distinct IMEIs show
		// that both ticked vehicles were stored.
		try (SQLiteDatabase d = SQLiteDatabase.openDatabase(c.getDatabasePath("t_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor cur = d.rawQuery("select distinct imei from gps order by imei", null)) {
			assertEquals(2, cur.getCount());
		}

		c.findViewById(R.id.iv_equdown).performClick();
		// The popup's content view is the name list itself.
		ListView names = (ListView) c.mequPop.getContentView();
		assertEquals(2, names.getCount());
		names.performItemClick(null, 1, 1);
		assertEquals("Truck 2", text(c, R.id.Tv_rq_equ));
		assertEquals("Truck 2:\n\r", text(c.popView, R.id.map_bubbleTitle));
		assertEquals("2024-04-30 18:20:00", text(c.popView, R.id.map_bubbledate));
		c.ItemImage.performClick();
		assertEquals(text(c.popView, R.id.map_bubbleAdd), shadowOf(c).getNextStartedActivity().getStringExtra("SADD"));
		drawFrame(c);
		MapView map = c.findViewById(R.id.MV_rl);
		// The bubble's bottom at the map's vertical middle, within 1 pixel, shows the map centred
		// on the picked vehicle.
		assertEquals(map.getHeight() / 2, c.popView.getBottom(), 1);
	}

	@Test
	public void carsruntimegoogleKeepsNoRefreshOffAndEndsItsTimer() throws Exception {
		Intent intent = monitorFleetAWithGoogleMaps();
		intent.setClass(RuntimeEnvironment.getApplication(), carsruntimegoogle.class);
		ActivityController<carsruntimegoogle> ctl = Robolectric.buildActivity(carsruntimegoogle.class, intent).setup();
		carsruntimegoogle c = ctl.get();
		waitFor(() -> c.isRefresh);
		c.findViewById(R.id.iv_speed).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 6, 6);
		c.findViewById(R.id.btn_reload).performClick();
		waitFor(() -> c.Rl_bomup.getVisibility() == View.GONE);
		// obtainMessage(1) sends one what == 1 tick through the screen's own handler.
		c.handler.handleMessage(c.handler.obtainMessage(1));
		assertEquals("未开启自动刷新", text(c, R.id.Tv_rq_sd));

		ctl.pause().stop().destroy();
		// Destroying the screen cancels its timer, so any further schedule call throws.
		assertThrows(IllegalStateException.class, () -> c.timer.schedule(new TimerTask() { public void run() {} }, 1000));
	}
}
