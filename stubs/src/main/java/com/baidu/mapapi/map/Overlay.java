// Stand-in for the Baidu map SDK (the real one is not available and carries a native engine); plain Java.
package com.baidu.mapapi.map;

/** Returned by BaiduMap.addOverlay; the app subclasses it, so it stays plain. */
public class Overlay {
	public Overlay() {
	}
}
