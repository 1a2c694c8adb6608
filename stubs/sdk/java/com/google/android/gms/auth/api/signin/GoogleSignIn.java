// Stand-in for Google sign-in (Google Play services), which can't be had here. Nobody is signed
// in at first. The sign-in intent is one that no app here answers; its result signs in only when
// it carries the account id as the string extra "account_id", and that account is the last
// signed-in one until signOut. Calls are logged under the tag "GoogleSignIn".
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
	static final String TAG = "GoogleSignIn";
	static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	static GoogleSignInAccount lastAccount;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(options);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) { return lastAccount; }

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String id = data != null ? data.getStringExtra("account_id") : null;
		Log.i(TAG, "sign in result " + id);
		if (id == null) return new Task<>(null, new ApiException(12501, "SIGN_IN_CANCELLED"));
		lastAccount = new GoogleSignInAccount(id);
		return new Task<>(lastAccount, null);
	}
}
