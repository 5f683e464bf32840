// Stand-in for the Play-services MapsInitializer: nothing needs initialising.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
	private MapsInitializer() {}

	public static void initialize(Context context) {}
}
