// Stand-in for Google Play services' API error (see com.google.android.gms.auth.api.signin.GoogleSignIn).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
	public ApiException(int statusCode, String message) {
		super(statusCode + ": " + message);
	}
}
