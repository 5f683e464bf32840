package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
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
public class HistoryReplayTest {
	static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/** The personal user's device list (as the login opens it) with the device row tapped. */
	static SPTActivity deviceList() throws Exception {
		Intent i = new Intent().putExtra("Username1", "860000000000001").putExtra("Type1", "3");
		SPTActivity spt = Robolectric.buildActivity(SPTActivity.class, i).setup().get();
		ListViewcarlist list = spt.findViewById(R.id.lv_carlist);
		TestSupport.waitFor(() -> list.getCount() > 0);
		list.performItemClick(null, 0, 0);
		return spt;
	}

	/** Long-press on the device row, then the entry at that position of the menu; returns the started screen's intent. */
	static Intent longPressEntry(SPTActivity spt, int entry) {
		ListViewcarlist list = spt.findViewById(R.id.lv_carlist);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		return shadowOf(spt).getNextStartedActivity();
	}

	static void confirm(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The range screen the replay screen asked for, opened as Android does. */
	static SettingMapTimeActivity rangeScreen(Activity replay) {
		Intent ask = shadowOf(replay).getNextStartedActivityForResult().intent;
		assertEquals(SettingMapTimeActivity.class.getName(), ask.getComponent().getClassName());
		return Robolectric.buildActivity(SettingMapTimeActivity.class, ask).setup().get();
	}

	/** Picks date and times with the range screen's pickers and confirms; returns its result. */
	static Intent pickRange(SettingMapTimeActivity set, int month, int day, int bh, int bm, int eh, int em) {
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

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int background(Activity a, int id) {
		return shadowOf(((Button) a.findViewById(id)).getBackground()).getCreatedFromResId();
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> overlays(Activity a, Class<T> kind) throws Exception {
		Field f = MapView.class.getDeclaredField("overlays");
		f.setAccessible(true);
		List<T> l = new ArrayList<>();
		for (Object o : (List<Object>) f.get(a.findViewById(R.id.mvmapview))) if (kind.isInstance(o)) l.add((T) o);
		return l;
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The stop and cell-station bubbles on the map, in the order they were added. */
	static List<View> bubbles(Activity a) {
		MapView map = a.findViewById(R.id.mvmapview);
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
	public void gpsHistoryReplaysTheTrack() throws Exception {
		SPTActivity spt = deviceList();
		((GridView) spt.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		Intent open = shadowOf(spt).getNextStartedActivity();
		assertEquals(rebackbaidu.class.getName(), open.getComponent().getClassName());
		ActivityController<rebackbaidu> c = Robolectric.buildActivity(rebackbaidu.class, open).setup();
		rebackbaidu rb = c.get();
		returnRange(c, pickRange(rangeScreen(rb), 5, 1, 8, 0, 11, 30));
		shadowOf(rb).clickMenuItem(3); // speed: fast
		SeekBar bar = rb.findViewById(R.id.sk_seekBar);
		TestSupport.waitFor(() -> bar.getMax() == 19);

		// play until the stop, pause, play on
		TestSupport.waitFor(() -> bar.getProgress() >= 12);
		rb.findViewById(R.id.btn_rq_play).performClick();
		assertEquals(R.drawable.playbutton, background(rb, R.id.btn_rq_play));
		int paused = bar.getProgress();
		long until = System.currentTimeMillis() + 1200;
		TestSupport.waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(paused, bar.getProgress());
		rb.findViewById(R.id.btn_rq_play).performClick();

		TestSupport.waitFor(() -> bar.getProgress() == 19 && background(rb, R.id.btn_rq_play) == R.drawable.runreloadbutton);
		assertEquals("My Car", text(rb, R.id.Tv_rq_id));
		assertEquals("2024/5/1 08:00-11:30", text(rb, R.id.Tv_rq_rq));
		assertEquals("里程:12.9km", text(rb, R.id.Tv_rq_lc));
		assertEquals("速度:0.0km/h", text(rb, R.id.Tv_rq_sd));
		assertEquals(" 11:00:15", text(rb, R.id.Tv_rq_time));
		List<PolylineOptions> lines = overlays(rb, PolylineOptions.class);
		assertEquals(1, lines.size());
		assertEquals(19, ((List<?>) field(lines.get(0), "points")).size());
		List<MarkerOptions> markers = overlays(rb, MarkerOptions.class);
		assertEquals(1, markers.size());
		assertAt(22.543722, 114.035834, (LatLng) field(markers.get(0), "position"));

		// the stop (09:02:50 to 10:15:20) and the two cell-station fixes are bubbles on the map
		List<View> bubbles = bubbles(rb);
		assertEquals(3, bubbles.size());
		for (View b : bubbles) assertEquals(View.VISIBLE, b.getVisibility());
		View stop = null;
		for (View b : bubbles) if (((TStopinfo) b.getTag()).gets1().startsWith("停留")) stop = b;
		stop.performClick();
		View info = ((View) field(rb, "popViewinfo"));
		assertEquals(rb.findViewById(R.id.mvmapview), info.getParent());
		assertEquals("停留:1小时12分30秒", ((TextView) info.findViewById(R.id.map_bubbleTitle)).getText().toString());
		assertEquals("开始:2024-05-01 09:02:50", ((TextView) info.findViewById(R.id.map_bubblebg)).getText().toString());
		assertEquals("结束:2024-05-01 10:15:20", ((TextView) info.findViewById(R.id.map_bubbleed)).getText().toString());
		bubbles.get(bubbles.get(0) == stop ? 1 : 0).performClick();
		assertEquals("基站定位", ((TextView) info.findViewById(R.id.map_bubbleTitle)).getText().toString());
		assertEquals("2024-05-01 09:30:15", ((TextView) info.findViewById(R.id.map_bubbleed)).getText().toString());

		// a press at the end restarts the replay
		rb.findViewById(R.id.btn_rq_play).performClick();
		TestSupport.waitFor(() -> bar.getProgress() < 19);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cellStationHistoryReplaysTheCellFixes() throws Exception {
		SPTActivity spt = deviceList();
		Intent open = longPressEntry(spt, 2);
		assertEquals(jzrebackbaidu.class.getName(), open.getComponent().getClassName());
		ActivityController<jzrebackbaidu> c = Robolectric.buildActivity(jzrebackbaidu.class, open).setup();
		jzrebackbaidu jz = c.get();
		returnRange(c, pickRange(rangeScreen(jz), 5, 1, 8, 0, 11, 30));
		shadowOf(jz).clickMenuItem(3);
		SeekBar bar = jz.findViewById(R.id.sk_seekBar);
		TestSupport.waitFor(() -> bar.getMax() == 2);
		TestSupport.waitFor(() -> bar.getProgress() == 2 && background(jz, R.id.btn_rq_play) == R.drawable.runreloadbutton);
		assertEquals("My Car", text(jz, R.id.Tv_rq_id));
		assertEquals("2024/5/1 08:00-11:30", text(jz, R.id.Tv_rq_rq));
		assertEquals("里程:0.2km", text(jz, R.id.Tv_rq_lc));
		assertEquals("速度:0", text(jz, R.id.Tv_rq_sd));
		assertEquals(" 09:58:40", text(jz, R.id.Tv_rq_time));
		List<PolylineOptions> lines = overlays(jz, PolylineOptions.class);
		assertEquals(1, lines.size());
		List<LatLng> pts = (List<LatLng>) field(lines.get(0), "points");
		assertAt(22.552632, 114.097513, pts.get(0));
		assertAt(22.551708, 114.096217, pts.get(1));
		assertAt(22.551708, 114.096217, (LatLng) field(overlays(jz, MarkerOptions.class).get(0), "position"));
	}

	@Test
	public void rangeWithoutDataGivesItsToast() throws Exception {
		SPTActivity spt = deviceList();
		ActivityController<rebackbaidu> c = Robolectric.buildActivity(rebackbaidu.class, longPressEntry(spt, 1)).setup();
		returnRange(c, pickRange(rangeScreen(c.get()), 5, 2, 8, 0, 11, 30));
		TestSupport.waitFor(() -> "此时间段内无GPS数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((SeekBar) c.get().findViewById(R.id.sk_seekBar)).getProgress());

		ActivityController<jzrebackbaidu> j = Robolectric.buildActivity(jzrebackbaidu.class, longPressEntry(spt, 2)).setup();
		returnRange(j, pickRange(rangeScreen(j.get()), 5, 2, 8, 0, 11, 30));
		TestSupport.waitFor(() -> "此时间段内无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(overlays(j.get(), PolylineOptions.class).size() > 0);
	}
}
