// Stand-in for Google Play services' OAuth scope (see com.google.android.gms.auth.api.signin.GoogleSignIn).
package com.google.android.gms.common.api;

public final class Scope {
	private final String uri;

	public Scope(String uri) { this.uri = uri; }

	@Override
	public String toString() { return uri; }
}
