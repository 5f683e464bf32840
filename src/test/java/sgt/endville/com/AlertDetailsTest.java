/*
 * Runs an alert from notification to map. It logs in, starts the service and polls alerts, then
 * replays the notification's intent to open the alert list. A tap on one row opens the details
 * screen. The test reads the alert's stored map coordinates from the database and checks the
 * overlays, centre and bubble texts against them. Options menu item 0 then fetches the vehicle's
 * current position, and item 1 toggles satellite and normal map types.
 */
package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sgt.endville.com.TestSupport.pollAlerts;
import static sgt.endville.com.TestSupport.startService;
import static sgt.endville.com.TestSupport.text;
import static sgt.endville.com.TestSupport.waitFor;
import static sgt.endville.com.VehicleListSteps.logIn;

import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapContents;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** An alert's details on the Baidu map, opened from the alert notification's list. */
@RunWith(RobolectricTestRunner.class)
public class AlertDetailsTest extends ServerTestBase {

	@Test
	public void alertShownOnMapWithBubbleMenuShowsVehicleAndSwitchesSatellite() throws Exception {
		service = startService(logIn(0, "860000000000001"));
		// The saved intent inside the notification's content intent starts the list just as
		// tapping the notification would.
		AlertList list = Robolectric.buildActivity(AlertList.class,
				shadowOf(pollAlerts(service).contentIntent).getSavedIntent()).setup().get();
		list.lv_note.performItemClick(null, 3, 3); // alert 901, overspeed
		AlertDetails a = Robolectric.buildActivity(AlertDetails.class, shadowOf(list).getNextStartedActivity()).setup().get();

		// The expected position comes from the stored blat and blng columns rather than fixed
		// numbers, so the test follows whatever coordinates were stored.
		db d = new db(a).open();
		Cursor c = d.fetchAlert(901);
		double blat = Double.parseDouble(c.getString(c.getColumnIndex("blat")));
		double blng = Double.parseDouble(c.getString(c.getColumnIndex("blng")));
		c.close();
		d.close();

		MapView mv = a.mapView;
		List<OverlayOptions> overlays = MapContents.overlays(mv);
		// Drawing order matters: a dot, then the alert marker, then a 300 m circle, then a second
		// circle.
		assertEquals(4, overlays.size());
		assertTrue(overlays.get(0) instanceof DotOptions);
		MarkerOptions marker = (MarkerOptions) overlays.get(1);
		LatLng at = MapContents.position(marker);
		// A tolerance of 1.5e-6 degrees allows for rounding to whole micro-degrees between storage
		// and the map.
		assertEquals(blat, at.latitude, 1.5e-6);
		assertEquals(blng, at.longitude, 1.5e-6);
		CircleOptions circle = (CircleOptions) overlays.get(2);
		assertEquals(300, MapContents.radius(circle));
		assertTrue(overlays.get(3) instanceof CircleOptions);
		assertNotNull(MapContents.shownInfoWindow(mv));
		LatLng centre = MapContents.center(mv);
		// A delta of 0 demands that the camera sits exactly on the marker.
		assertEquals(at.latitude, centre.latitude, 0);
		assertEquals(at.longitude, centre.longitude, 0);

		// The expected title ends in a literal newline and carriage return.
		assertEquals("860000000000001:\n\r", text(a.popView, R.id.map_bubbleTitle));
		assertEquals(a.getString(R.string.carsruntimebaidu_sd) + "44.1 km/h", text(a.popView, R.id.map_bubbleStatus));
		assertEquals(a.getString(R.string.AlertDetails_bjlb) + a.getString(R.string.RuntimeService_csbj), text(a.popView, R.id.map_bubbleStatus2));
		assertEquals("2024-05-01 08:41", text(a.popView, R.id.map_bubbledate));
		assertEquals(a.getString(R.string.AlertDetails_jwd) + "22.544300,114.074500", text(a.popView, R.id.map_bubblelc));
		String addr = text(a.popView, R.id.map_bubbleAdd);
		// The address text depends on reverse geocoding, so it is only required to be non-empty
		// and not "E".
		assertFalse(addr.isEmpty() || addr.equals("E"));

		// menu: the vehicle's current position (zt for the alert's vehicle)
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(0));
		// The position lookup finishes on another thread. The test polls until the loading panel
		// is hidden and mparams has been filled.
		waitFor(() -> a.Rl_bomup.getVisibility() == View.GONE && a.mparams != null);
		assertEquals("0", a.mparams.getFcode());
		assertTrue(text(a.popView, R.id.map_bubblespeed).startsWith(a.getString(R.string.carsruntimebaidu_sd)));
		assertTrue(text(a.popView, R.id.map_bubblespeed).endsWith("km/h"));
		LatLng now = MapContents.center(mv);
		assertEquals(Double.parseDouble(a.mparams.getFlat()), now.latitude, 1.5e-6);
		assertEquals(Double.parseDouble(a.mparams.getFlng()), now.longitude, 1.5e-6);
		// The new centre must differ from the alert's latitude by more than 1e-5 degrees, proving
		// the map moved to a different fix.
		assertNotEquals(at.latitude, now.latitude, 1e-5);

		// menu: satellite, then back to normal
		MenuItem sat = menu.findItem(1);
		// Each selection toggles the map type. The item's title then offers the other mode: the
		// map-mode label while satellite is on, the satellite label while normal is on.
		a.onOptionsItemSelected(sat);
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, MapContents.mapType(mv));
		assertEquals(a.getString(R.string.carsruntimebaidu_dtms), sat.getTitle());
		a.onOptionsItemSelected(sat);
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, MapContents.mapType(mv));
		assertEquals(a.getString(R.string.carsruntimebaidu_wxms), sat.getTitle());
	}
}
