// Stand-in for the Baidu map SDK (the real one is not available and carries a native engine); plain Java.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** An image: a drawable resource id (resolved through the MapView's Context) or a Bitmap. */
public class BitmapDescriptor {
	final int resId;
	final Bitmap bitmap;
	private Drawable drawable;

	BitmapDescriptor(int resId, Bitmap bitmap) {
		this.resId = resId;
		this.bitmap = bitmap;
	}

	Drawable drawable(Context context) {
		if (drawable == null) {
			drawable = bitmap != null ? new BitmapDrawable(context.getResources(), bitmap)
					: context.getResources().getDrawable(resId, context.getTheme());
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		return drawable;
	}
}
