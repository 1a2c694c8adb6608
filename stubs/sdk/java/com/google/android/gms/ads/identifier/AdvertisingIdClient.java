// Stand-in for Google Play services' advertising id, which can't be had here: a random id made
// once a process.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class AdvertisingIdClient {
	private static final String AD_ID = UUID.randomUUID().toString();

	public static Info getAdvertisingIdInfo(Context context) {
		Log.i("AdvertisingIdClient", "id " + AD_ID);
		return new Info();
	}

	public static final class Info {
		public String getId() { return AD_ID; }

		public boolean isLimitAdTrackingEnabled() { return false; }
	}
}
