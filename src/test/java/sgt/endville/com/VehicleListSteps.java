package sgt.endville.com;

import static org.robolectric.Shadows.shadowOf;
import static sgt.endville.com.TestSupport.nextStartedActivity;
import static sgt.endville.com.TestSupport.openScreen;
import static sgt.endville.com.TestSupport.waitFor;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Logging in and using the vehicle list screen (SPTActivity) as a user does. Server users: demo
 * (fleet, spinner index 1, type "2") and 860000000000001 (personal, spinner index 0, type "3"),
 * both with password 123456.
 */
public class VehicleListSteps {

	/** Fills in the login screen: login type (spinner index), user name and password. */
	static void fillLogin(userlogin login, int type, String user, String password) {
		((Spinner) login.findViewById(R.id.spn_type)).setSelection(type);
		((EditText) login.findViewById(R.id.edt_username)).setText(user);
		((EditText) login.findViewById(R.id.edt_psw)).setText(password);
	}

	/** Logs in on the login screen and opens the vehicle list it starts; returns it once its first list is shown. */
	static SPTActivity logIn(int type, String user) throws Exception {
		userlogin login = Robolectric.buildActivity(userlogin.class).setup().get();
		fillLogin(login, type, user, "123456");
		login.findViewById(R.id.btn_ok).performClick();
		SPTActivity list = Robolectric.buildActivity(SPTActivity.class, nextStartedActivity(login)).setup().get();
		waitForFirstList(list);
		return list;
	}

	/** Opens the vehicle list with the extras the login gives it; returns it once its first list is shown. */
	static SPTActivity vehicleList(String user, String type) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SPTActivity.class)
				.putExtra("Username1", user).putExtra("Type1", type);
		SPTActivity list = Robolectric.buildActivity(SPTActivity.class, i).setup().get();
		waitForFirstList(list);
		return list;
	}

	static void waitForFirstList(SPTActivity list) throws InterruptedException {
		waitFor(() -> list.level == 1 && list.lv_carlist.getCount() > 0);
	}

	/** Chooses the Google map in the settings (as setParams stores it), so the list opens the Google screens. */
	static void useGoogleMaps() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("params_map", "0").commit();
	}

	/** A row of the list as drawn for the user. */
	static View row(SPTActivity list, int position) {
		return list.lv_carlist.getAdapter().getView(position, null, list.lv_carlist);
	}

	/** Taps the row at the position and waits until the list a group row loads is shown. */
	static void tapRow(SPTActivity list, int position) throws InterruptedException {
		list.lv_carlist.performItemClick(row(list, position), position, position);
		waitFor(() -> list.iscomplete);
	}

	/** Taps the row with the title once the list shows it. */
	static void tapRow(SPTActivity list, String title) throws InterruptedException {
		int[] position = {-1};
		waitFor(() -> {
			if (!list.iscomplete) return false;
			for (int i = 0; i < list.lv_carlist.listItems.size(); i++)
				if (title.equals(list.lv_carlist.listItems.get(i).get("title"))) position[0] = i;
			return position[0] >= 0;
		});
		tapRow(list, position[0]);
	}

	/** Taps an entry of the grid (0 tracking, 1 history, 2 multi-select, 3 fence, 4 more); returns the intent of the screen it starts, if any. */
	static Intent tapGrid(SPTActivity list, int entry) {
		list.gridview.performItemClick(null, entry, entry);
		return shadowOf(list).getNextStartedActivity();
	}

	/** Taps the device row at the position, then the grid entry; returns the intent of the screen it starts. */
	static Intent openDevice(SPTActivity list, int position, int entry) throws InterruptedException {
		tapRow(list, position);
		return tapGrid(list, entry);
	}

	/** Opens the fleet user's group Fleet A: Night Shift, Truck 1, Truck 2. */
	static void openFleetA(SPTActivity list) throws InterruptedException {
		tapRow(list, 0);
		waitFor(() -> list.lv_carlist.getCount() == 3 && "Night Shift".equals(list.lv_carlist.listItems.get(0).get("title")));
	}

	/** Opens group Fleet A and turns on multi-select from the grid, which lists its devices Truck 1 and Truck 2. */
	static void multiSelectFleetA(SPTActivity list) throws InterruptedException {
		openFleetA(list);
		tapGrid(list, 2);
	}

	/** Ticks all devices of Fleet A and presses "monitor"; returns the intent of the screen it starts. */
	static Intent monitorAllOfFleetA(SPTActivity list) throws InterruptedException {
		multiSelectFleetA(list);
		list.findViewById(R.id.cars_selall).performClick();
		list.findViewById(R.id.cars_look).performClick();
		return shadowOf(list).getNextStartedActivity();
	}

	/** With the Google map chosen: the personal user's car row, then the grid entry; returns the intent of the screen it starts. */
	static Intent openPersonalCarWithGoogleMaps(int entry) throws Exception {
		useGoogleMaps();
		return openDevice(vehicleList("860000000000001", "3"), 0, entry);
	}

	/** With the Google map chosen: all devices of the fleet user's Fleet A ticked and monitored; returns the intent of the screen it starts. */
	static Intent monitorFleetAWithGoogleMaps() throws Exception {
		useGoogleMaps();
		return monitorAllOfFleetA(vehicleList("demo", "2"));
	}

	/** Taps "more" on the grid and opens the list it starts. */
	static more openMore(SPTActivity list) {
		return openScreen(more.class, tapGrid(list, 4));
	}
}
