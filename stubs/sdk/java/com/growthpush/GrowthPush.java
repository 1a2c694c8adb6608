// Stand-in for the Growthbeat push SDK, which can't be had here: it records the set-up, events and
// tags in the log under the tag "GrowthPush" and registers with no push service.
package com.growthpush;

import android.content.Context;
import android.util.Log;

import com.growthpush.model.Environment;

public class GrowthPush {
	private static final String TAG = "GrowthPush";
	private static final GrowthPush instance = new GrowthPush();
	private String applicationId;

	public static GrowthPush getInstance() { return instance; }

	public void initialize(Context context, String applicationId, String credentialId, Environment environment) {
		this.applicationId = applicationId;
		Log.i(TAG, "initialize " + applicationId + " " + environment);
	}

	public void requestRegistrationId() { Log.i(TAG, "registration requested for " + applicationId); }

	public void registerFCM() { Log.i(TAG, "FCM registered for " + applicationId); }

	public void trackEvent(String name) { Log.i(TAG, "event " + name); }

	public void trackEvent(String name, String value) { Log.i(TAG, "event " + name + "=" + value); }

	public void setTag(String name, String value) { Log.i(TAG, "tag " + name + "=" + value); }
}
