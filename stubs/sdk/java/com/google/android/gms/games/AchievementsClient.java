// Stand-in for Google Play games' achievements (see Games): each call is logged under the tag
// "Games".
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class AchievementsClient {
	private final GoogleSignInAccount account;

	AchievementsClient(GoogleSignInAccount account) { this.account = account; }

	public void unlock(String id) { Log.i(Games.TAG, "unlock " + id + " for " + account.getId()); }

	public void setSteps(String id, int steps) { Log.i(Games.TAG, "steps " + id + "=" + steps + " for " + account.getId()); }

	public Task<Intent> getAchievementsIntent() {
		return new Task<>(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"), null);
	}
}
