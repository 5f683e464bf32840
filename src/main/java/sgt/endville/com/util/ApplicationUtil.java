/*
 * Static helpers shared across the app. They provide endpoint URLs built on one base address,
 * string resources, default-preference strings, local date and time strings, and great-circle
 * distance between two coordinates.
 */
package sgt.endville.com.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Shared helpers: the tracking server's addresses, preferences, dates and distances.
 */
public class ApplicationUtil {

	/** Base address of the tracking server; the system property sgt.server (or a test) points it elsewhere. */
	public static String SERVER = System.getProperty("sgt.server", "http://127.0.0.1:8090");
	/**
	 * Built once when the class loads. Changing SERVER later leaves GGADD as it was, while the
	 * getters below read SERVER on every call.
	 */
	public static String GGADD = SERVER + "/ggadd";
	/**
	 * Null until something assigns it.
	 */
	public static String USERID;

	public static String getWEB_SER_URL() {
		return SERVER + "/ws";
	}

	public static String getWEB_SER_URLc() {
		return SERVER + "/wsc";
	}

	public static String getWEB_SER_URL2() {
		return SERVER + "/ws2";
	}

	public static String getREGEOCODING_URL() {
		return SERVER + "/regeocoding";
	}

	public static String getUSERID() {
		return USERID;
	}

	public static String getResourcesText(Context ctx, int id) {
		return ctx.getResources().getString(id);
	}

	public static String getSPValue(String key, Context ctx) {
		// A missing key gives an empty string rather than null.
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, "");
	}

	public static void setSPValue(String key, String value, Context ctx) {
		// commit writes synchronously on the calling thread and returns only after the write.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(key, value).commit();
	}

	public static String getDatetimeforid() {
		// This gives 17 digits of local time down to milliseconds. Two calls in the same
		// millisecond give the same string.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public static String getTime() {
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
	}

	/**
	 * Only the time of day is kept, so at 01:30 a value of 2 gives 23:30 and the day change is
	 * lost.
	 */
	public static String getTimebefore(int hours) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, -hours);
		return new SimpleDateFormat("HH:mm", Locale.US).format(c.getTime());
	}

	/** Great-circle distance in metres; longitude first. */
	public static double getDis(double lng1, double lat1, double lng2, double lat2) {
		double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((b - a) / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		// Haversine on a sphere of 6378137 m. One degree of latitude gives 2·6378137·asin(sin
		// 0.5°) ≈ 111319 m.
		return 2 * 6378137.0 * Math.asin(Math.sqrt(h));
	}
}
