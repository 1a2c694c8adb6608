// Stand-in for the Adjust attribution SDK, which can't be had here: it records sessions, session
// parameters and events in the log under the tag "Adjust" and sends nothing.
package com.adjust.sdk;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Adjust {
	private static final String TAG = "Adjust";
	private static final Map<String, String> sessionParameters = new LinkedHashMap<>();

	public static void onCreate(AdjustConfig config) {
		Log.i(TAG, "create " + config.appToken + " " + config.environment + " " + config.logLevel
				+ " background=" + config.sendInBackground + " secret=" + config.hasAppSecret);
	}

	public static void onResume() { Log.i(TAG, "resume"); }

	public static void onPause() { Log.i(TAG, "pause"); }

	public static void addSessionCallbackParameter(String key, String value) {
		sessionParameters.put(key, value);
		Log.i(TAG, "session parameters " + sessionParameters);
	}

	public static void trackEvent(AdjustEvent event) { Log.i(TAG, "event " + event); }
}
