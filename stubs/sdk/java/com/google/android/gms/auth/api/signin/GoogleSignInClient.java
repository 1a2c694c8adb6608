// Stand-in for Google sign-in's client (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	private final GoogleSignInOptions options;

	GoogleSignInClient(GoogleSignInOptions options) { this.options = options; }

	public Task<Void> signOut() {
		Log.i(GoogleSignIn.TAG, "sign out " + (GoogleSignIn.lastAccount != null ? GoogleSignIn.lastAccount.getId() : null));
		GoogleSignIn.lastAccount = null;
		return new Task<>(null, null);
	}

	public Intent getSignInIntent() {
		return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra("scopes", options.scopes.toString());
	}

	/**
	 * Returns only the account kept from a sign-in result, with no request to Play services.
	 */
	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount account = GoogleSignIn.lastAccount;
		Log.i(GoogleSignIn.TAG, "silent sign in " + (account != null ? account.getId() : "failed"));
		return new Task<>(account, account != null ? null : new ApiException(4, "SIGN_IN_REQUIRED"));
	}
}
