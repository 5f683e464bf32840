// Stand-in for the Play-services GoogleMap: keeps map type, camera, markers, circles, polylines and
// the one open info window; MapView draws and lays them out. Camera moves are applied at once.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface InfoWindowAdapter { View getInfoWindow(Marker marker); View getInfoContents(Marker marker); }
	public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
	public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
	public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }

	private final MapView view;
	int mapType = MAP_TYPE_NORMAL;
	LatLng target = new LatLng(0, 0);
	float zoom = 2;
	final Map<View, Marker> markers = new LinkedHashMap<View, Marker>(); // marker view (tag: LatLng) -> marker
	final Map<Circle, CircleOptions> circles = new LinkedHashMap<Circle, CircleOptions>();
	final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	View infoView, infoAnchor; // the open info window and the marker view it belongs to
	private InfoWindowAdapter adapter;
	private OnMarkerClickListener markerClick;
	private OnInfoWindowClickListener infoClick;
	private OnCameraChangeListener cameraChange;

	GoogleMap(MapView view) { this.view = view; }

	public void setMapType(int type) {
		mapType = type;
		view.invalidate();
	}

	public int getMapType() { return mapType; }

	public void moveCamera(CameraUpdate u) {
		if (u.target != null) target = u.target;
		if (u.relative) zoom += u.zoom;
		else if (!Float.isNaN(u.zoom)) zoom = u.zoom;
		zoom = Math.max(2, Math.min(21, zoom));
		view.requestLayout();
		view.invalidate();
		// Passes an empty CameraPosition rather than the camera just set, unlike the real map,
		// which reports the current position.
		if (cameraChange != null) cameraChange.onCameraChange(new CameraPosition());
	}

	public void animateCamera(CameraUpdate u) { moveCamera(u); }

	public void stopAnimation() {} // camera updates are applied at once: already at the target

	public Marker addMarker(MarkerOptions o) {
		final ImageView iv = new ImageView(view.getContext());
		if (o.getIcon() != null) iv.setImageResource(o.getIcon().resId);
		iv.setTag(o.getPosition());
		Marker m = new Marker(new Runnable() {
			public void run() {
				if (infoAnchor == iv) hideInfoWindow();
				markers.remove(iv);
				view.removeView(iv);
			}
		}, new Runnable() {
			public void run() {
				showInfoWindow(iv);
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Marker m = markers.get(iv);
				if (m != null && (markerClick == null || !markerClick.onMarkerClick(m))) {
					showInfoWindow(iv);
					animateCamera(CameraUpdateFactory.newLatLng((LatLng) iv.getTag()));
				}
			}
		});
		markers.put(iv, m);
		view.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return m;
	}

	public Circle addCircle(CircleOptions o) {
		final Circle[] c = new Circle[1];
		c[0] = new Circle(new Runnable() {
			public void run() {
				circles.remove(c[0]);
				view.invalidate();
			}
		});
		circles.put(c[0], o);
		view.invalidate();
		return c[0];
	}

	public Polyline addPolyline(final PolylineOptions o) {
		polylines.add(o);
		view.invalidate();
		return new Polyline(new Runnable() {
			public void run() {
				polylines.remove(o);
				view.invalidate();
			}
		});
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) { this.adapter = adapter; }

	public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClick = l; }

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { infoClick = l; }

	public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraChange = l; }

	private void showInfoWindow(View anchor) {
		hideInfoWindow();
		final Marker m = markers.get(anchor);
		// With no adapter set, no window opens, where the real map shows a default window with the
		// marker's title and snippet.
		if (m == null || adapter == null) return;
		View w = adapter.getInfoWindow(m);
		// A contents view is shown as it is, without the default window frame that the real map
		// puts around it.
		if (w == null) w = adapter.getInfoContents(m);
		if (w == null) return;
		if (w.getParent() != null) ((ViewGroup) w.getParent()).removeView(w);
		w.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (infoClick != null) infoClick.onInfoWindowClick(m);
			}
		});
		infoView = w;
		infoAnchor = anchor;
		view.addView(w, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	private void hideInfoWindow() {
		if (infoView != null) view.removeView(infoView);
		infoView = null;
		infoAnchor = null;
	}
}
