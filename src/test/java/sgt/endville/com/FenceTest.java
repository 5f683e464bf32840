package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sgt.endville.com.TestSupport.openScreen;
import static sgt.endville.com.TestSupport.text;
import static sgt.endville.com.TestSupport.waitFor;
import static sgt.endville.com.VehicleListSteps.logIn;
import static sgt.endville.com.VehicleListSteps.openDevice;
import static sgt.endville.com.VehicleListSteps.openFleetA;

import android.view.View;
import android.widget.SeekBar;

import com.baidu.mapapi.map.MapContents;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sgt.endville.com.compoundbuttonview.CheckSwitchButton;

/** The electronic fence screen (wlbaidu), opened from the list's grid entry "electronic fence". */
@RunWith(RobolectricTestRunner.class)
public class FenceTest extends ServerTestBase {

	/** Logs in as the fleet user, opens group Fleet A, taps the device row and the grid entry; returns the fence screen once loaded. */
	static wlbaidu openFence(int row) throws Exception {
		SPTActivity list = logIn(1, "demo");
		openFleetA(list);
		wlbaidu a = openScreen(wlbaidu.class, openDevice(list, row, 3));
		waitLoaded(a);
		return a;
	}

	static void waitLoaded(wlbaidu a) throws Exception {
		waitFor(() -> a.findViewById(R.id.Rl_bomup).getVisibility() == View.GONE && marker(a) != null);
	}

	static MapView map(wlbaidu a) {
		return a.findViewById(R.id.MV_rl);
	}

	/** The fence centre: the first marker on the map, or null. */
	static LatLng marker(wlbaidu a) {
		List<LatLng> markers = MapContents.markers(map(a));
		return markers.isEmpty() ? null : markers.get(0);
	}

	/** Circle radius in metres as given to the map, or -1 without a circle. */
	static int circleRadius(wlbaidu a) {
		List<Integer> radii = MapContents.circleRadii(map(a));
		return radii.isEmpty() ? -1 : radii.get(0);
	}

	@Test
	public void fenceIsReadRadiusSavedAndSwitchedOff() throws Exception {
		wlbaidu a = openFence(1); // Truck 1, fence of 200 m, on
		CheckSwitchButton sw = (CheckSwitchButton) a.findViewById(R.id.gps_mCheckSwithcButton);
		SeekBar seek = (SeekBar) a.findViewById(R.id.gps_seekBar);
		LatLng centre = marker(a);
		assertEquals("200", text(a, R.id.gps_tvMax));
		assertEquals(150, seek.getProgress());
		assertTrue(sw.isChecked());
		assertEquals(200, circleRadius(a));

		seek.setProgress(250);
		assertEquals("300", text(a, R.id.gps_tvMax));
		assertEquals(300, circleRadius(a));
		a.findViewById(R.id.btn_save).performClick();
		waitFor(() -> ("GPS" + a.getString(R.string.wlbaidu_wlszcg)).equals(ShadowToast.getTextOfLatestToast()));
		waitLoaded(a);
		seek.setProgress(0); // the reload must put back what the server holds
		a.findViewById(R.id.btn_reload).performClick();
		waitLoaded(a);
		assertEquals("300", text(a, R.id.gps_tvMax));
		assertEquals(250, seek.getProgress());
		assertEquals(centre.latitude, marker(a).latitude, 1e-6);
		assertEquals(centre.longitude, marker(a).longitude, 1e-6);

		sw.performClick();
		assertFalse(sw.isChecked());
		a.findViewById(R.id.btn_save).performClick();
		waitFor(() -> ("GPS" + a.getString(R.string.wlbaidu_wljycg)).equals(ShadowToast.getTextOfLatestToast()));
		waitLoaded(a);
		assertFalse(sw.isChecked());
		assertEquals("0", a.gpsmstatus);
	}

	@Test
	public void withoutFenceCentresOnDeviceWithSmallestRadius() throws Exception {
		wlbaidu a = openFence(2); // Truck 2, no fence; its one fix is 22.5553,114.0600 (WGS-84)
		CheckSwitchButton sw = (CheckSwitchButton) a.findViewById(R.id.gps_mCheckSwithcButton);
		LatLng centre = marker(a);
		// drawn in BD-09, some hundred metres from the WGS-84 fix
		assertEquals(22.5553, centre.latitude, 0.01);
		assertEquals(114.0600, centre.longitude, 0.02);
		assertEquals(centre.latitude, MapContents.center(map(a)).latitude, 1e-6);
		assertEquals("50", text(a, R.id.gps_tvMax));
		assertEquals(0, ((SeekBar) a.findViewById(R.id.gps_seekBar)).getProgress());
		assertFalse(sw.isChecked());
		assertEquals(50, circleRadius(a));

		// switching on and saving makes a new fence around the device
		sw.performClick();
		((SeekBar) a.findViewById(R.id.gps_seekBar)).setProgress(100);
		a.findViewById(R.id.btn_save).performClick();
		waitFor(() -> ("GPS" + a.getString(R.string.wlbaidu_wlszcg)).equals(ShadowToast.getTextOfLatestToast()));
		waitLoaded(a);
		assertTrue(sw.isChecked());
		assertEquals("150", text(a, R.id.gps_tvMax));
		assertEquals(centre.latitude, marker(a).latitude, 1e-6);
		assertEquals(centre.longitude, marker(a).longitude, 1e-6);
	}
}
