package sgt.endville.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** An alert's details on the Baidu map, opened from the alert notification's list. */
@RunWith(RobolectricTestRunner.class)
public class AlertDetailsTest {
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

	/** A field of the map stand-in's view (its state is package-private). */
	static Object mapState(MapView v, String name) throws Exception {
		Field f = MapView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(v);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static String bubble(AlertDetails a, int id) {
		return ((TextView) a.popView.findViewById(id)).getText().toString();
	}

	@Test
	public void alertShownOnMapWithBubbleMenuShowsVehicleAndSwitchesSatellite() throws Exception {
		service = RuntimeServiceTest.startService(RuntimeServiceTest.login());
		RuntimeServiceTest.pollAlerts(service);
		TestSupport.waitFor(() -> RuntimeServiceTest.notification(3) != null);
		AlertList list = Robolectric.buildActivity(AlertList.class,
				shadowOf(RuntimeServiceTest.notification(3).contentIntent).getSavedIntent()).setup().get();
		list.lv_note.performItemClick(null, 3, 3); // alert 901, overspeed
		AlertDetails a = Robolectric.buildActivity(AlertDetails.class, shadowOf(list).getNextStartedActivity()).setup().get();

		db d = new db(a).open();
		Cursor c = d.fetchAlert(901);
		double blat = Double.parseDouble(c.getString(c.getColumnIndex("blat")));
		double blng = Double.parseDouble(c.getString(c.getColumnIndex("blng")));
		c.close();
		d.close();

		MapView mv = a.mapView;
		List<?> overlays = (List<?>) mapState(mv, "overlays");
		assertEquals(4, overlays.size());
		assertTrue(overlays.get(0) instanceof DotOptions);
		MarkerOptions marker = (MarkerOptions) overlays.get(1);
		LatLng at = (LatLng) field(marker, "position");
		assertEquals(blat, at.latitude, 1.5e-6);
		assertEquals(blng, at.longitude, 1.5e-6);
		CircleOptions circle = (CircleOptions) overlays.get(2);
		assertEquals((int) Math.round(300 / Math.cos(Math.toRadians(at.latitude))), field(circle, "radius"));
		assertTrue(overlays.get(3) instanceof CircleOptions);
		assertNotNull(mapState(mv, "infoWindow"));
		LatLng centre = (LatLng) mapState(mv, "center");
		assertEquals(at.latitude, centre.latitude, 0);
		assertEquals(at.longitude, centre.longitude, 0);

		assertEquals("860000000000001:\n\r", bubble(a, R.id.map_bubbleTitle));
		assertEquals(a.getString(R.string.carsruntimebaidu_sd) + "44.1 km/h", bubble(a, R.id.map_bubbleStatus));
		assertEquals(a.getString(R.string.AlertDetails_bjlb) + a.getString(R.string.RuntimeService_csbj), bubble(a, R.id.map_bubbleStatus2));
		assertEquals("2024-05-01 08:41", bubble(a, R.id.map_bubbledate));
		assertEquals(a.getString(R.string.AlertDetails_jwd) + "22.544300,114.074500", bubble(a, R.id.map_bubblelc));
		String addr = bubble(a, R.id.map_bubbleAdd);
		assertFalse(addr.isEmpty() || addr.equals("E"));

		// menu: the vehicle's current position (zt for the alert's vehicle)
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(0));
		TestSupport.waitFor(() -> a.Rl_bomup.getVisibility() == View.GONE && a.mparams != null);
		assertEquals("0", a.mparams.getFcode());
		assertTrue(bubble(a, R.id.map_bubblespeed).startsWith(a.getString(R.string.carsruntimebaidu_sd)));
		assertTrue(bubble(a, R.id.map_bubblespeed).endsWith("km/h"));
		LatLng now = (LatLng) mapState(mv, "center");
		assertEquals(Double.parseDouble(a.mparams.getFlat()), now.latitude, 1.5e-6);
		assertEquals(Double.parseDouble(a.mparams.getFlng()), now.longitude, 1.5e-6);
		assertNotEquals(at.latitude, now.latitude, 1e-5);

		// menu: satellite, then back to normal
		MenuItem sat = menu.findItem(1);
		a.onOptionsItemSelected(sat);
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, mapState(mv, "mapType"));
		assertEquals(a.getString(R.string.carsruntimebaidu_dtms), sat.getTitle());
		a.onOptionsItemSelected(sat);
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, mapState(mv, "mapType"));
		assertEquals(a.getString(R.string.carsruntimebaidu_wxms), sat.getTitle());
	}
}
