// Stand-in for the Play-services maps Polyline: a type only (result of GoogleMap.addPolyline).
package com.google.android.gms.maps.model;

public final class Polyline {
}
