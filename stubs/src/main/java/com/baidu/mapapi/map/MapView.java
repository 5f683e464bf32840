// Stand-in for the Baidu map SDK (the real one is not available and carries a native engine); plain Java.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the map state (centre, zoom, type, overlays, info window) and draws it with plain Canvas
 * calls; the info window is a child view placed at its projected point.
 */
public class MapView extends FrameLayout {
	LatLng center = new LatLng(39.915, 116.404);
	float zoom = 12f;
	int mapType = BaiduMap.MAP_TYPE_NORMAL;
	final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private InfoWindow infoWindow;
	private View infoView;
	private BaiduMap.OnMapLoadedCallback loadedCallback;
	private final Runnable fireLoaded = new Runnable() {
		public void run() {
			BaiduMap.OnMapLoadedCallback cb = loadedCallback;
			loadedCallback = null;
			if (cb != null) cb.onMapLoaded();
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty in this stub; the real MapView resumes its map engine here.
	 */
	public void onResume() {
	}

	/**
	 * Empty in this stub; the real MapView pauses its map engine here.
	 */
	public void onPause() {
	}

	/**
	 * Only drops a pending loaded callback; the real MapView also releases its map engine here.
	 */
	public void onDestroy() {
		loadedCallback = null;
	}

	/** Fires once the view has a non-zero size (now, if it already has one). */
	void setLoadedCallback(BaiduMap.OnMapLoadedCallback callback) {
		loadedCallback = callback;
		if (callback != null && getWidth() > 0 && getHeight() > 0) post(fireLoaded);
	}

	void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		View child = window.view;
		if (child != null) {
			ViewParent parent = child.getParent();
			if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(child);
		} else {
			ImageView image = new ImageView(getContext());
			if (window.bitmap.bitmap != null) image.setImageBitmap(window.bitmap.bitmap);
			else image.setImageResource(window.bitmap.resId);
			final InfoWindow.OnInfoWindowClickListener listener = window.listener;
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) listener.onInfoWindowClick();
				}
			});
			child = image;
		}
		infoWindow = window;
		infoView = child;
		addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	void hideInfoWindow() {
		if (infoView != null && infoView.getParent() == this) removeView(infoView);
		infoView = null;
		infoWindow = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0 && loadedCallback != null) post(fireLoaded);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (!(c.getLayoutParams() instanceof MapViewLayoutParams)) continue;
			MapViewLayoutParams lp = (MapViewLayoutParams) c.getLayoutParams();
			if (lp.layoutMode != MapViewLayoutParams.ELayoutMode.mapMode || lp.position == null) continue;
			float[] p = map.getProjection().toScreen(lp.position);
			int w = c.getMeasuredWidth(), h = c.getMeasuredHeight();
			int l = Math.round(p[0]) - w / 2, b = Math.round(p[1]) + lp.yOffset;
			c.layout(l, b - h, l + w, b);
		}
		if (infoView != null && infoView.getParent() == this) {
			float[] p = map.getProjection().toScreen(infoWindow.position);
			int w = infoView.getMeasuredWidth(), h = infoView.getMeasuredHeight();
			int l = Math.round(p[0]) - w / 2, b = Math.round(p[1]) + infoWindow.yOffset;
			infoView.layout(l, b - h, l + w, b);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Paints one flat colour per map type, where the real map draws map tiles or satellite
		// imagery.
		canvas.drawColor(mapType == BaiduMap.MAP_TYPE_SATELLITE ? 0xFF2F4030 : 0xFFF2EFE6);
		Projection pr = map.getProjection();
		for (OverlayOptions o : overlays) {
			if (o instanceof PolylineOptions) {
				PolylineOptions pl = (PolylineOptions) o;
				if (pl.points.size() < 2) continue;
				Path path = new Path();
				for (int i = 0; i < pl.points.size(); i++) {
					float[] p = pr.toScreen(pl.points.get(i));
					if (i == 0) path.moveTo(p[0], p[1]);
					else path.lineTo(p[0], p[1]);
				}
				stroke(pl.width, pl.color);
				canvas.drawPath(path, paint);
			} else if (o instanceof CircleOptions) {
				CircleOptions c = (CircleOptions) o;
				if (c.center == null) continue;
				float[] p = pr.toScreen(c.center);
				float r = (float) (pr.metersToEquatorPixels(c.radius) / Math.cos(Math.toRadians(c.center.latitude)));
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(c.fillColor);
				canvas.drawCircle(p[0], p[1], r, paint);
				if (c.stroke != null) {
					stroke(c.stroke.width, c.stroke.color);
					canvas.drawCircle(p[0], p[1], r, paint);
				}
			} else if (o instanceof DotOptions) {
				DotOptions d = (DotOptions) o;
				if (d.center == null) continue;
				float[] p = pr.toScreen(d.center);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(d.color);
				canvas.drawCircle(p[0], p[1], d.radius, paint);
			}
		}
		// Markers are drawn after every other overlay and in the order they were added; the zIndex
		// and perspective kept in MarkerOptions are ignored here, unlike the real SDK, where
		// zIndex sets the drawing order.
		for (OverlayOptions o : overlays) {
			if (!(o instanceof MarkerOptions)) continue;
			MarkerOptions m = (MarkerOptions) o;
			if (m.position == null || m.icon == null) continue;
			float[] p = pr.toScreen(m.position);
			Drawable d = m.icon.drawable(getContext());
			canvas.save();
			canvas.translate(p[0] - d.getBounds().width() / 2f, p[1] - d.getBounds().height());
			d.draw(canvas);
			canvas.restore();
		}
	}

	private void stroke(int width, int color) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
	}
}
