package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sgt.endville.com.TestSupport.confirm;
import static sgt.endville.com.TestSupport.openScreen;
import static sgt.endville.com.TestSupport.text;
import static sgt.endville.com.TestSupport.waitFor;
import static sgt.endville.com.VehicleListSteps.tapGrid;
import static sgt.endville.com.VehicleListSteps.tapRow;
import static sgt.endville.com.VehicleListSteps.vehicleList;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.baidu.mapapi.map.MapContents;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** History replay: the range screen, the GPS track (rebackbaidu) and the cell-station track (jzrebackbaidu). */
@RunWith(RobolectricTestRunner.class)
public class HistoryReplayTest extends ServerTestBase {

	/** The personal user's device list (as the login opens it) with the device row tapped. */
	static SPTActivity deviceList() throws Exception {
		SPTActivity spt = vehicleList("860000000000001", "3");
		tapRow(spt, 0);
		return spt;
	}

	/** Long-press on the device row, then the entry at that position of the menu; returns the started screen's intent. */
	static Intent longPressEntry(SPTActivity spt, int entry) {
		ListViewcarlist list = spt.findViewById(R.id.lv_carlist);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		return shadowOf(spt).getNextStartedActivity();
	}

	/** The range screen the replay screen asked for, opened as Android does. */
	static SettingMapTimeActivity rangeScreen(Activity replay) {
		return openScreen(SettingMapTimeActivity.class, shadowOf(replay).getNextStartedActivityForResult().intent);
	}

	/** Picks date and times with the range screen's pickers and confirms; returns its result. */
	static Intent pickRange(SettingMapTimeActivity set, int month, int day, int bh, int bm, int eh, int em) throws InterruptedException {
		set.findViewById(R.id.textBegDate).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(2024, month - 1, day);
		confirm(d);
		set.findViewById(R.id.textBegTime).performClick();
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		t.updateTime(bh, bm);
		confirm(t);
		set.findViewById(R.id.textEndTime).performClick();
		t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		t.updateTime(eh, em);
		confirm(t);
		set.findViewById(R.id.ButSetmaptime).performClick();
		assertTrue(set.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		return shadowOf(set).getResultIntent();
	}

	/** The range screen floats over the replay screen, which is only paused while it is open. */
	static void returnRange(ActivityController<? extends Activity> c, Intent range) {
		c.pause();
		shadowOf(c.get()).receiveResult(new Intent(c.get(), SettingMapTimeActivity.class), Activity.RESULT_OK, range);
		c.resume();
	}

	/** As returnRange, but the replay screen was stopped while the range screen was open (the app went to the background). */
	static void returnRangeAfterStop(ActivityController<? extends Activity> c, Intent range) {
		c.pause().stop().restart();
		shadowOf(c.get()).receiveResult(new Intent(c.get(), SettingMapTimeActivity.class), Activity.RESULT_OK, range);
		c.resume();
	}

	/**
	 * The replay screen gets 2024-05-01 after a stop, and right after, while that still loads, 2024-05-02 (no fixes;
	 * noData is its toast): nothing of the first range plays. 2024-05-01 returned once more then plays.
	 */
	static void playsOnlyTheLastRangeAfterAStop(ActivityController<? extends Activity> c, String noData) throws InterruptedException {
		Intent day1 = pickRange(rangeScreen(c.get()), 5, 1, 8, 0, 11, 30);
		shadowOf(c.get()).clickMenuItem(0);
		Intent day2 = pickRange(rangeScreen(c.get()), 5, 2, 8, 0, 11, 30);
		shadowOf(c.get()).clickMenuItem(3); // speed: fast
		returnRangeAfterStop(c, day1);
		returnRange(c, day2);
		waitFor(() -> noData.equals(ShadowToast.getTextOfLatestToast()));
		long until = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > until);
		SeekBar bar = c.get().findViewById(R.id.sk_seekBar);
		assertEquals(0, bar.getProgress());
		returnRange(c, day1);
		waitFor(() -> bar.getProgress() > 0);
	}

	/** Opens the replay screen the intent asks for and answers its range screen with 2024-05-(day) 08:00 to 11:30. */
	static <T extends Activity> T openReplay(Class<T> screen, Intent open, int day) throws InterruptedException {
		return openReplay(screen, open, day, 8, 0, 11, 30);
	}

	/** Opens the replay screen the intent asks for and answers its range screen with 2024-05-(day) bh:bm to eh:em. */
	static <T extends Activity> T openReplay(Class<T> screen, Intent open, int day, int bh, int bm, int eh, int em) throws InterruptedException {
		assertEquals(screen.getName(), open.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(screen, open).setup();
		returnRange(c, pickRange(rangeScreen(c.get()), 5, day, bh, bm, eh, em));
		return c.get();
	}

	static int background(Activity a, int id) {
		return shadowOf(((Button) a.findViewById(id)).getBackground()).getCreatedFromResId();
	}

	static MapView map(Activity a) {
		return a.findViewById(R.id.mvmapview);
	}

	/** The stop and cell-station bubbles on the map, in the order they were added. */
	static List<View> bubbles(Activity a) {
		MapView map = map(a);
		List<View> l = new ArrayList<>();
		for (int i = 0; i < map.getChildCount(); i++) if (map.getChildAt(i).getTag() instanceof TStopinfo) l.add(map.getChildAt(i));
		return l;
	}

	static void assertAt(double lat, double lng, LatLng p) {
		assertEquals(lat, p.latitude, 2e-6);
		assertEquals(lng, p.longitude, 2e-6);
	}

	@Test
	public void rangeScreenPicksSavesAndReturnsTheRange() throws Exception {
		SPTActivity spt = deviceList();
		Intent open = longPressEntry(spt, 1);
		assertEquals(rebackbaidu.class.getName(), open.getComponent().getClassName());
		ActivityController<rebackbaidu> c = Robolectric.buildActivity(rebackbaidu.class, open).setup();

		SettingMapTimeActivity first = rangeScreen(c.get());
		TypedArray floating = first.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsFloating});
		assertTrue(floating.getBoolean(0, false));
		floating.recycle();
		Intent range = pickRange(first, 5, 1, 8, 5, 10, 30);
		assertEquals("2024-5-1 08:05", range.getStringExtra("beg"));
		assertEquals("2024-5-1 10:30", range.getStringExtra("end"));
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(spt.getApplication());
		assertEquals("2024-5-1 ", sp.getString("textBegDate", null));
		assertEquals("08:05", sp.getString("textBegTime", null));
		assertEquals("10:30", sp.getString("textEndTime", null));

		// opened again from the replay's "range" menu: the saved range is shown; cancel and back return nothing
		shadowOf(c.get()).clickMenuItem(0);
		SettingMapTimeActivity again = rangeScreen(c.get());
		assertEquals("2024-5-1 ", text(again, R.id.textBegDate));
		assertEquals("08:05", text(again, R.id.textBegTime));
		assertEquals("10:30", text(again, R.id.textEndTime));
		again.findViewById(R.id.btroomcancel).performClick();
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		assertNull(shadowOf(again).getResultIntent());
		shadowOf(c.get()).clickMenuItem(0);
		SettingMapTimeActivity third = rangeScreen(c.get());
		third.findViewById(R.id.btn_back).performClick();
		assertTrue(third.isFinishing());
		assertNull(shadowOf(third).getResultIntent());
	}

	@Test
	public void rangeOverMidnightEndsOnTheNextDay() throws Exception {
		rebackbaidu rb = Robolectric.buildActivity(rebackbaidu.class, longPressEntry(deviceList(), 1)).setup().get();
		Intent range = pickRange(rangeScreen(rb), 5, 31, 22, 30, 1, 30);
		assertEquals("2024-5-31 22:30", range.getStringExtra("beg"));
		assertEquals("2024-6-1 01:30", range.getStringExtra("end"));
	}

	@Test
	public void gpsHistoryReplaysTheTrack() throws Exception {
		SPTActivity spt = deviceList();
		rebackbaidu rb = openReplay(rebackbaidu.class, tapGrid(spt, 1), 1);
		shadowOf(rb).clickMenuItem(3); // speed: fast
		SeekBar bar = rb.findViewById(R.id.sk_seekBar);
		waitFor(() -> bar.getMax() == 19);

		// play until the stop, pause, play on
		waitFor(() -> bar.getProgress() >= 12);
		rb.findViewById(R.id.btn_rq_play).performClick();
		assertEquals(R.drawable.playbutton, background(rb, R.id.btn_rq_play));
		int paused = bar.getProgress();
		long until = System.currentTimeMillis() + 1200;
		waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(paused, bar.getProgress());
		rb.findViewById(R.id.btn_rq_play).performClick();

		waitFor(() -> bar.getProgress() == 19 && background(rb, R.id.btn_rq_play) == R.drawable.runreloadbutton);
		assertEquals("My Car", text(rb, R.id.Tv_rq_id));
		assertEquals("2024/5/1 08:00-11:30", text(rb, R.id.Tv_rq_rq));
		assertEquals("里程:12.9km", text(rb, R.id.Tv_rq_lc));
		assertEquals("速度:0.0km/h", text(rb, R.id.Tv_rq_sd));
		assertEquals(" 11:00:15", text(rb, R.id.Tv_rq_time));
		List<List<LatLng>> lines = MapContents.polylines(map(rb));
		assertEquals(1, lines.size());
		assertEquals(19, lines.get(0).size());
		List<LatLng> markers = MapContents.markers(map(rb));
		assertEquals(1, markers.size());
		assertAt(22.543722, 114.035834, markers.get(0));

		// the stop (09:02:50 to 10:15:20) and the two cell-station fixes are bubbles on the map
		List<View> bubbles = bubbles(rb);
		assertEquals(3, bubbles.size());
		for (View b : bubbles) assertEquals(View.VISIBLE, b.getVisibility());
		View stop = null;
		for (View b : bubbles) if (((TStopinfo) b.getTag()).gets1().startsWith("停留")) stop = b;
		stop.performClick();
		View info = rb.popViewinfo;
		assertEquals(map(rb), info.getParent());
		assertEquals("停留:1小时12分30秒", text(info, R.id.map_bubbleTitle));
		assertEquals("开始:2024-05-01 09:02:50", text(info, R.id.map_bubblebg));
		assertEquals("结束:2024-05-01 10:15:20", text(info, R.id.map_bubbleed));
		bubbles.get(bubbles.get(0) == stop ? 1 : 0).performClick();
		assertEquals("基站定位", text(info, R.id.map_bubbleTitle));
		assertEquals("2024-05-01 09:30:15", text(info, R.id.map_bubbleed));

		// a press at the end restarts the replay
		rb.findViewById(R.id.btn_rq_play).performClick();
		waitFor(() -> bar.getProgress() < 19);
	}

	@Test
	public void gpsHistoryAfterAStopPlaysOnlyTheLastRange() throws Exception {
		playsOnlyTheLastRangeAfterAStop(Robolectric.buildActivity(rebackbaidu.class, tapGrid(deviceList(), 1)).setup(), "此时间段内无GPS数据");
	}

	@Test
	public void cellStationHistoryReplaysTheCellFixes() throws Exception {
		SPTActivity spt = deviceList();
		jzrebackbaidu jz = openReplay(jzrebackbaidu.class, longPressEntry(spt, 2), 1);
		shadowOf(jz).clickMenuItem(3);
		SeekBar bar = jz.findViewById(R.id.sk_seekBar);
		waitFor(() -> bar.getMax() == 2);
		waitFor(() -> bar.getProgress() == 2 && background(jz, R.id.btn_rq_play) == R.drawable.runreloadbutton);
		assertEquals("My Car", text(jz, R.id.Tv_rq_id));
		assertEquals("2024/5/1 08:00-11:30", text(jz, R.id.Tv_rq_rq));
		assertEquals("里程:0.2km", text(jz, R.id.Tv_rq_lc));
		assertEquals("速度:0", text(jz, R.id.Tv_rq_sd));
		assertEquals(" 09:58:40", text(jz, R.id.Tv_rq_time));
		List<List<LatLng>> lines = MapContents.polylines(map(jz));
		assertEquals(1, lines.size());
		List<LatLng> pts = lines.get(0);
		assertAt(22.552632, 114.097513, pts.get(0));
		assertAt(22.551708, 114.096217, pts.get(1));
		assertAt(22.551708, 114.096217, MapContents.markers(map(jz)).get(0));
	}

	@Test
	public void cellStationHistoryAfterAStopPlaysOnlyTheLastRange() throws Exception {
		playsOnlyTheLastRangeAfterAStop(Robolectric.buildActivity(jzrebackbaidu.class, longPressEntry(deviceList(), 2)).setup(), "此时间段内无数据");
	}

	@Test
	public void aFixOnTheEndOfASliceIsReplayedOnce() throws Exception {
		// Bus 3's GPS fix at 07:30:00 ends the 07:00-07:30 slice and begins the 07:30-08:00 one
		SPTActivity spt = vehicleList("demo", "2");
		tapRow(spt, "Fleet B");
		tapRow(spt, "Bus 3");
		rebackbaidu rb = openReplay(rebackbaidu.class, tapGrid(spt, 1), 1, 7, 0, 8, 0);
		shadowOf(rb).clickMenuItem(3);
		SeekBar bar = rb.findViewById(R.id.sk_seekBar);
		waitFor(() -> bar.getMax() == 1 && background(rb, R.id.btn_rq_play) == R.drawable.runreloadbutton);
		assertEquals(" 07:30:00", text(rb, R.id.Tv_rq_time));
		assertEquals(0, MapContents.polylines(map(rb)).size()); // one point, taken once, draws no line
	}

	@Test
	public void rangeWithoutDataGivesItsToast() throws Exception {
		SPTActivity spt = deviceList();
		rebackbaidu rb = openReplay(rebackbaidu.class, longPressEntry(spt, 1), 2);
		waitFor(() -> "此时间段内无GPS数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((SeekBar) rb.findViewById(R.id.sk_seekBar)).getProgress());

		jzrebackbaidu jz = openReplay(jzrebackbaidu.class, longPressEntry(spt, 2), 2);
		waitFor(() -> "此时间段内无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(MapContents.polylines(map(jz)).size() > 0);
	}
}
