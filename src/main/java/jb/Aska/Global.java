/*
 * Holds a debug flag and an info-level logger tagged "Aska".
 */
package jb.Aska;

import android.util.Log;

final class Global{
	public static final boolean ___DEBUG = true;
	
	public static void Printf(String s){
		Log.i("Aska", s);
	}
}
