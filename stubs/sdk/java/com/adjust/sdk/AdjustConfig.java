// Stand-in for the Adjust SDK's configuration (see com.adjust.sdk.Adjust).
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
	public static final String ENVIRONMENT_SANDBOX = "sandbox";
	public static final String ENVIRONMENT_PRODUCTION = "production";

	final String appToken;
	final String environment;
	LogLevel logLevel = LogLevel.VERBOSE;
	boolean sendInBackground;
	boolean hasAppSecret;

	public AdjustConfig(Context context, String appToken, String environment) {
		this.appToken = appToken;
		this.environment = environment;
	}

	public void setLogLevel(LogLevel logLevel) { this.logLevel = logLevel; }

	/**
	 * All five values are ignored and only a flag is set; Adjust stores them.
	 */
	public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) { hasAppSecret = true; }

	public void setSendInBackground(boolean sendInBackground) { this.sendInBackground = sendInBackground; }
}
