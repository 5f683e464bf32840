// Stand-in for the Maps v1 add-on MapView: a ViewGroup keeping centre/zoom/satellite, drawing a plain
// background and its overlays in list order, with children placed bottom-centre at their GeoPoint.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws only a flat background colour, darker with satellite on, where the add-on MapView draws
 * map tiles; it also takes no touch input for panning or zooming.
 */
public class MapView extends ViewGroup {
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point; // alignment: always bottom centre
		}
	}

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private boolean satellite;
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final List<Overlay> overlays = new AbstractList<Overlay>() { // every change redraws
		private final ArrayList<Overlay> list = new ArrayList<Overlay>();
		public Overlay get(int i) { return list.get(i); }
		public int size() { return list.size(); }
		public Overlay set(int i, Overlay o) { postInvalidate(); return list.set(i, o); }
		public void add(int i, Overlay o) { list.add(i, o); postInvalidate(); }
		public Overlay remove(int i) { postInvalidate(); return list.remove(i); }
	};

	public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

	public MapController getController() { return controller; }
	public List<Overlay> getOverlays() { return overlays; }
	public Projection getProjection() { return projection; }
	/**
	 * Ignored here, whereas the add-on shows its zoom buttons when this is on.
	 */
	public void setBuiltInZoomControls(boolean on) {}
	/**
	 * Ignored here, whereas the add-on draws traffic data on the map when this is on.
	 */
	public void setTraffic(boolean on) {}
	public void setSatellite(boolean on) { satellite = on; invalidate(); }

	void moved() {
		requestLayout();
		invalidate();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { return p instanceof LayoutParams; }

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.BOTTOM_CENTER);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, LayoutParams.BOTTOM_CENTER);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(widthSpec, heightSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
	}

	// top-left of a child: bottom centre at toPixels(point); 0,0 without a point
	private Point place(View c) {
		GeoPoint g = c.getLayoutParams() instanceof LayoutParams ? ((LayoutParams) c.getLayoutParams()).point : null;
		if (g == null) return new Point(0, 0);
		Point p = projection.toPixels(g, null);
		p.offset(-c.getMeasuredWidth() / 2, -c.getMeasuredHeight());
		return p;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			Point p = place(c);
			c.layout(p.x, p.y, p.x + c.getMeasuredWidth(), p.y + c.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(46, 64, 40) : Color.rgb(236, 230, 218));
		// Each overlay is drawn once with shadow false, whereas the add-on draws each overlay
		// twice, first with shadow true.
		for (Overlay o : new ArrayList<Overlay>(overlays)) o.draw(canvas, this, false);
		// points may have changed without updateViewLayout: lay out again when a child is off its place
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			Point p = place(c);
			if (p.x != c.getLeft() || p.y != c.getTop()) {
				requestLayout();
				break;
			}
		}
		super.dispatchDraw(canvas);
	}
}
