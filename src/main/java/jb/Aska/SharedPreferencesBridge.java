/*
 * Reads, writes and deletes binary values in a SharedPreferences instance that the caller supplies
 * on every call; each change is committed synchronously.
 */
package jb.Aska;

import android.content.SharedPreferences;
import android.util.Base64;

// Stores byte arrays as Base64 strings in SharedPreferences.
public class SharedPreferencesBridge
{
    public SharedPreferencesBridge() {
    }
    /**
     * Returns true whatever commit reports.
     */
    public Boolean Set(SharedPreferences pref, String key, byte[] value) {
        String szVal = Base64.encodeToString(value, Base64.DEFAULT);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, szVal);
        editor.commit();
        return true;
    }
    public byte[] Get(SharedPreferences pref, String key) {
        // A missing key reads as an empty string before decoding.
        String szVal = pref.getString(key, "");
        return Base64.decode(szVal.getBytes(), Base64.DEFAULT);
    }
    public void Remove(SharedPreferences pref, String key) {
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.commit();
    }
    public void Clear(SharedPreferences pref) {
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }
}
