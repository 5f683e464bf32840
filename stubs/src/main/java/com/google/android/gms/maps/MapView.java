// Stand-in for the Play-services MapView: a FrameLayout that draws a plain Web-Mercator map (north up)
// from its GoogleMap's camera: background per map type, polylines, circles; markers and the info
// window are child views placed at their projected points.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

public class MapView extends FrameLayout {
	private static final double EARTH = 40075016.686; // equator length in metres
	private final GoogleMap map = new GoogleMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/**
	 * These lifecycle calls are all empty in this stub, while the real MapView needs them
	 * forwarded to run its map.
	 */
	public void onCreate(Bundle savedInstanceState) {}
	public void onResume() {}
	public void onPause() {}
	public void onDestroy() {}
	public void onLowMemory() {}
	public void onSaveInstanceState(Bundle outState) {}
	public GoogleMap getMap() { return map; }

	private double world() { return 256 * Math.pow(2, map.zoom); }
	private static double mx(double lng) { return (lng + 180) / 360; }

	private static double my(double lat) {
		double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(lat))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	private PointF toScreen(LatLng p) {
		double w = world();
		return new PointF((float) ((mx(p.longitude) - mx(map.target.longitude)) * w + getWidth() / 2.0),
				(float) ((my(p.latitude) - my(map.target.latitude)) * w + getHeight() / 2.0));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		for (View v : map.markers.keySet()) place(v, (LatLng) v.getTag(), 0);
		if (map.infoView != null)
			place(map.infoView, (LatLng) map.infoAnchor.getTag(), map.infoAnchor.getMeasuredHeight());
	}

	// bottom centre of v at the projected point, raised by "above" pixels
	private void place(View v, LatLng p, int above) {
		PointF s = toScreen(p);
		int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
		int x = Math.round(s.x) - w / 2, y = Math.round(s.y) - above - h;
		v.layout(x, y, x + w, y + h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Paints one flat colour per map type, where the real map draws map tiles or satellite
		// imagery.
		canvas.drawColor(map.mapType == GoogleMap.MAP_TYPE_SATELLITE ? Color.rgb(46, 64, 40) : Color.rgb(236, 230, 218));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		for (PolylineOptions o : map.polylines) {
			Path path = new Path();
			boolean first = true;
			for (LatLng q : o.getPoints()) {
				PointF s = toScreen(q);
				if (first) path.moveTo(s.x, s.y);
				else path.lineTo(s.x, s.y);
				first = false;
			}
			paint.setColor(o.getColor());
			paint.setStrokeWidth(o.getWidth());
			canvas.drawPath(path, paint);
		}
		for (CircleOptions o : map.circles.values()) {
			PointF s = toScreen(o.getCenter());
			float r = (float) (o.getRadius() * world() / (EARTH * Math.cos(Math.toRadians(o.getCenter().latitude))));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(o.getFillColor());
			canvas.drawCircle(s.x, s.y, r, paint);
			if (o.getStrokeWidth() > 0) {
				paint.setStyle(Paint.Style.STROKE);
				// The outline is always black here, while the real map uses the circle's stroke
				// colour.
				paint.setColor(Color.BLACK);
				paint.setStrokeWidth(o.getStrokeWidth());
				canvas.drawCircle(s.x, s.y, r, paint);
			}
		}
	}
}
