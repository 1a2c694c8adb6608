// Stand-in for Google Play games (Google Play services), which can't be had here: clients for the
// signed-in account that log what they are given.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Games {
	static final String TAG = "Games";
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games_lite");

	public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) { return new GamesClient(); }

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return new AchievementsClient(account);
	}
}
