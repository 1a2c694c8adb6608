// Stand-in for the game's native engine: answers AskaActivity's native methods. VSyncCallback is
// the engine's frame: it counts frames and keeps the loop going while the activity is not
// finishing. The Bluetooth A2DP calls record and log the playing state.
package engine;

import android.util.Log;

import jb.Aska.AskaActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AskaActivity.class)
public class ShadowAskaActivity extends ShadowNativeActivity {
	@RealObject private AskaActivity realActivity;
	public int frames;
	public Boolean a2dpPlaying;

	@Implementation
	protected boolean VSyncCallback() {
		frames++;
		return !realActivity.isFinishing();
	}

	@Implementation
	protected void BluetoothA2dpPlaying() {
		a2dpPlaying = true;
		Log.i("Engine", "A2DP playing");
	}

	@Implementation
	protected void BluetoothA2dpNotPlaying() {
		a2dpPlaying = false;
		Log.i("Engine", "A2DP not playing");
	}
}
