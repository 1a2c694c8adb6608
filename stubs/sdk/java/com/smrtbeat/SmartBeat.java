// Stand-in for the SmartBeat crash-report SDK, which can't be had here: it records each call in
// the log under the tag "SmartBeat" and sends nothing.
package com.smrtbeat;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class SmartBeat {
	private static final String TAG = "SmartBeat";
	private static int frameDepth;

	public static void initAndStartSession(Application application, String apiKey, boolean enabled) {
		Log.i(TAG, "session " + apiKey + " enabled=" + enabled);
	}

	public static void enable() { Log.i(TAG, "enable"); }

	public static void enableLogCat() { Log.i(TAG, "logcat"); }

	public static void notifyOnResume(Activity activity) { Log.i(TAG, "resume " + activity.getLocalClassName()); }

	public static void notifyOnPause(Activity activity) { Log.i(TAG, "pause " + activity.getLocalClassName()); }

	public static void setUserId(String userId) { Log.i(TAG, "user " + userId); }

	public static void log(String text) { Log.i(TAG, "log " + text); }

	public static void leaveBreadcrumbs(String text) { Log.i(TAG, "breadcrumb " + text); }

	public static void beginOnDrawFrame() { Log.v(TAG, "frame begin " + ++frameDepth); }

	public static void endOnDrawFrame() { Log.v(TAG, "frame end " + frameDepth--); }
}
