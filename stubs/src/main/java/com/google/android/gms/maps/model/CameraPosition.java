// Stand-in for the Play-services maps CameraPosition: a type only (passed to OnCameraChangeListener).
package com.google.android.gms.maps.model;

public final class CameraPosition {
}
