// Stand-in for Google sign-in's options (see GoogleSignIn): only the scopes matter here.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

	final List<Scope> scopes = new ArrayList<>();

	public static final class Builder {
		private final GoogleSignInOptions options = new GoogleSignInOptions();

		public Builder(GoogleSignInOptions base) { options.scopes.addAll(base.scopes); }

		public Builder requestScopes(Scope scope) {
			options.scopes.add(scope);
			return this;
		}

		/**
		 * These two are no-ops here; Play services requests email and an ID token.
		 */
		public Builder requestEmail() { return this; }

		public Builder requestIdToken(String serverClientId) { return this; }

		public GoogleSignInOptions build() { return options; }
	}
}
