// Stand-in for the Baidu map SDK (the real one is not available and carries a native engine); plain Java.
package com.baidu.mapapi.map;

import android.widget.FrameLayout;
import com.baidu.mapapi.model.LatLng;

/**
 * Layout of a child view of MapView; in mapMode the view's bottom centre sits at the projected
 * position (+ yOffset) and follows pan and zoom. (A FrameLayout.LayoutParams here, so the
 * FrameLayout measuring of MapView accepts it.)
 */
public final class MapViewLayoutParams extends FrameLayout.LayoutParams {
	public enum ELayoutMode { mapMode, absoluteMode }

	ELayoutMode layoutMode = ELayoutMode.absoluteMode;
	LatLng position;
	int yOffset;

	private MapViewLayoutParams() {
		super(WRAP_CONTENT, WRAP_CONTENT);
	}

	public static final class Builder {
		private final MapViewLayoutParams p = new MapViewLayoutParams();

		public Builder layoutMode(ELayoutMode mode) {
			p.layoutMode = mode;
			return this;
		}

		public Builder position(LatLng position) {
			p.position = position;
			return this;
		}

		public Builder yOffset(int yOffset) {
			p.yOffset = yOffset;
			return this;
		}

		public MapViewLayoutParams build() {
			return p;
		}
	}
}
