/*
 * Drives the list behind the main screen's "more" entry and the screens its rows open, using
 * Robolectric against the test server. Each test logs in through openMore. It then finds rows by
 * their shown title with tapRow and builds the next activity from the intent that tap recorded.
 * The list's titles, icons and targets are checked. So are the settings screen's interval and map
 * preferences and the values they store, and the account screen's switch-user flow. The about
 * screen is covered, along with the update screen reached from the version notification, which
 * downloads a package and compares its bytes with the stub server's file.
 */
package sgt.endville.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sgt.endville.com.TestSupport.notification;
import static sgt.endville.com.TestSupport.text;
import static sgt.endville.com.TestSupport.waitFor;
import static sgt.endville.com.VehicleListSteps.logIn;

import android.content.Intent;
import android.preference.ListPreference;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sgt.endville.com.util.ApplicationUtil;

/** The "more" grid entry of the main screen and the screens its list opens. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest extends ServerTestBase {

	/** Logs in as demo (fleet) and taps "more" (the fifth grid entry) on the main screen; returns the list it opens. */
	static more openMore() throws Exception {
		// Each call logs in again, so every test works on its own main screen and its own list
		// activity.
		return VehicleListSteps.openMore(logIn(1, "demo"));
	}

	/** Taps the list row with the given title and returns the activity it starts. */
	static Intent tapRow(more m, int title) {
		// Only rows already laid out as children of the ListView are searched; a row scrolled out
		// of view would not be found.
		ListView lv = m.findViewById(R.id.lv_setlist);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			// Compares against the resource string rather than a literal, so the match holds in
			// whatever locale the test runs, and callers need not know row positions.
			if (text(row, R.id.ItemTitle).equals(m.getString(title))) {
				// Passes the position as the id too; the list's click handler sees the same call a
				// real tap makes.
				lv.performItemClick(row, i, i);
				// Robolectric records the start instead of launching it; getNextStartedActivity
				// removes that intent from the queue, so each tap's intent is read exactly once.
				return shadowOf(m).getNextStartedActivity();
			}
		}
		// Reached only when no laid-out row carries the title, so a renamed or missing entry fails
		// with its text rather than a null intent.
		throw new AssertionError("no row " + m.getString(title));
	}

	@Test
	public void moreListsRowsWithIconsAndOpensEachScreen() throws Exception {
		more m = openMore();
		ListView lv = m.findViewById(R.id.lv_setlist);
		int[] titles = {R.string.more_setting, R.string.more_message, R.string.more_information,
				R.string.more_update, R.string.more_about};
		int[] icons = {R.drawable.setting_icon, R.drawable.msg_icon, R.drawable.account_icon,
				R.drawable.update_icon, R.drawable.about_icon};
		// All five rows must be laid out, since the loop below reads getChildAt for indexes 0 to
		// 4.
		assertEquals(5, lv.getChildCount());
		String[] shownTitles = new String[5];
		int[] shownIcons = new int[5];
		String[] wantTitles = new String[5];
		for (int i = 0; i < 5; i++) {
			View row = lv.getChildAt(i);
			shownTitles[i] = text(row, R.id.ItemTitle);
			// getCreatedFromResId gives the drawable resource the image was loaded from, so icons
			// are compared by resource id rather than by pixels.
			shownIcons[i] = shadowOf(((ImageView) row.findViewById(R.id.ItemImage)).getDrawable()).getCreatedFromResId();
			wantTitles[i] = m.getString(titles[i]);
		}
		assertArrayEquals(wantTitles, shownTitles);
		assertArrayEquals(icons, shownIcons);

		// opens[i] pairs with titles[i]; for example index 2, the more_information row, must start
		// account.
		Class<?>[] opens = {setParams.class, AlertList.class, account.class, update.class, about.class};
		for (int i = 0; i < 5; i++) {
			// tapRow pops each recorded intent, so every iteration checks only the start caused by
			// its own tap.
			assertEquals(opens[i].getName(), tapRow(m, titles[i]).getComponent().getClassName());
		}

		m.findViewById(R.id.btn_back).performClick();
		assertTrue(m.isFinishing());
		// The back button finishes the list with result code 98; the exact number is pinned here.
		assertEquals(98, shadowOf(m).getResultCode());
	}

	@Test
	public void settingsShowIntervalsAndMapAndOpenWirelessSettings() throws Exception {
		more m = openMore();
		// Building from the tapped intent gives the settings screen the same extras a real start
		// would.
		setParams s = Robolectric.buildActivity(setParams.class, tapRow(m, R.string.more_setting)).setup().get();
		String dq = s.getString(R.string.setParams_dq);
		ListPreference cars = (ListPreference) s.findPreference("params_carstimer");
		ListPreference car = (ListPreference) s.findPreference("params_cartimer");
		ListPreference map = (ListPreference) s.findPreference("params_map");
		// defaults: 30 s for several vehicles, 10 s for one, Baidu map
		assertEquals(s.getString(R.string.Preference_cars_sum) + dq + "30秒", cars.getSummary().toString());
		// Summaries are the title text, the separator string and the label of the current value,
		// so the defaults read 30 and 10 seconds.
		assertEquals(s.getString(R.string.Preference_car_sum) + dq + "10秒", car.getSummary().toString());
		assertArrayEquals(new CharSequence[] {"谷歌地图", "百度地图"}, map.getEntries());
		assertEquals("1", map.getValue());

		// choosing entries as the list dialogs do
		cars.setValue("60");
		// setValue stores the choice without opening a dialog; the summaries below then change
		// too, for example 60 is shown with a minute label rather than as seconds.
		car.setValue("5");
		map.setValue("0");
		assertEquals(s.getString(R.string.Preference_cars_sum) + dq + "1分钟", cars.getSummary().toString());
		assertEquals(s.getString(R.string.Preference_car_sum) + dq + "5秒", car.getSummary().toString());
		// the map screens read the stored values
		assertEquals("60", ApplicationUtil.getSPValue("params_carstimer", s.getApplication()));
		assertEquals("5", ApplicationUtil.getSPValue("params_cartimer", s.getApplication()));
		assertEquals("0", ApplicationUtil.getSPValue("params_map", s.getApplication()));

		ListView lv = s.getListView();
		// The nested screen preference is found by identity among the adapter's items rather than
		// by a fixed position.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) == s.findPreference("screen_preference")) {
				// getView with a null convertView builds a row even if that item is not laid out,
				// and the click then behaves as a tap on it.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
			}
		}
		// Tapping the nested entry hands off to the system's wireless settings by action rather
		// than by component.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(s).getNextStartedActivity().getAction());
	}

	@Test
	public void accountShowsUserAndSwitchUserLogsOut() throws Exception {
		more m = openMore();
		// Logging in leaves FINLOG set to "true" in shared preferences.
		assertEquals("true", ApplicationUtil.getSPValue("FINLOG", m.getApplication()));
		account a = Robolectric.buildActivity(account.class, tapRow(m, R.string.more_information)).setup().get();
		assertEquals(a.getString(R.string.account_username) + "demo", text(a, R.id.tvuserid));
		assertEquals(a.getString(R.string.account_name) + "demo", text(a, R.id.tvusername));

		// Switching user turns FINLOG back to "false" and starts the login screen.
		a.findViewById(R.id.btn_relogin).performClick();
		assertEquals("false", ApplicationUtil.getSPValue("FINLOG", a.getApplication()));
		assertEquals(userlogin.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsVersionAndDate() throws Exception {
		more m = openMore();
		about a = Robolectric.buildActivity(about.class, tapRow(m, R.string.more_about)).setup().get();
		// Version and date text come from the about screen itself; both are pinned exactly.
		assertEquals("版本：1.0", text(a, R.id.tvversion));
		assertEquals("日期：2024-05-01", text(a, R.id.tvdate));
		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void versionNoticeOpensUpdateWhichDownloadsThePackage() throws Exception {
		// Logging in alone triggers the version check; notification 2 is posted asynchronously,
		// hence the wait.
		logIn(1, "demo");
		waitFor(() -> notification(2) != null);
		// getSavedIntent unwraps the PendingIntent, so the update screen starts exactly as a tap
		// on the notification would start it.
		Intent i = shadowOf(notification(2).contentIntent).getSavedIntent();
		update u = Robolectric.buildActivity(update.class, i).setup().get();

		TextView info = u.findViewById(R.id.tv_updateinfo);
		// The release info is fetched in the background; the text view stays empty until it
		// arrives.
		waitFor(() -> info.getText().length() > 0);
		assertEquals("发布版本：1.1\n发布日期：2024-06-01\n版本说明：\n修复若干问题，提升定位稳定性", info.getText().toString());
		Button btn = u.findViewById(R.id.btn_update);
		assertEquals(View.VISIBLE, btn.getVisibility());

		btn.performClick();
		TextView seek = u.findViewById(R.id.Tv_rq_seek);
		// The progress label reaches 100% only once the download has finished writing.
		waitFor(() -> seek.getText().toString().equals("下载进度：100%"));
		// The file saved under the app's files directory must match the stub server's package byte
		// for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/sgt-update.apk")),
				Files.readAllBytes(new File(u.getFilesDir(), "sgt-update.apk").toPath()));

		// The cancel button closes the update screen.
		u.findViewById(R.id.btn_cancle).performClick();
		assertTrue(u.isFinishing());
	}
}
