// Stand-in for Google Play games' client (see Games).
package com.google.android.gms.games;

import android.util.Log;
import android.view.View;

public class GamesClient {
	public void setViewForPopups(View view) { Log.i(Games.TAG, "popups on " + view); }
}
