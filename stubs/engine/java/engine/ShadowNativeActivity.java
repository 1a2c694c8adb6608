// Stand-in for the game's native engine, which NativeActivity loads and which can't run under
// Robolectric: onCreate skips loading the library and runs Activity.onCreate, then starts the
// engine, which begins its frame loop through AskaActivity.postFrameCallback as the engine does.
// Frames come as a display's vsync does, one each 16 ms of the main looper's clock.
package engine;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;
import android.util.Log;

import java.time.Duration;

import jb.Aska.AskaActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
	@RealObject private NativeActivity realActivity;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		Log.i("Engine", "started");
		if (realActivity instanceof AskaActivity) {
			((AskaActivity) realActivity).postFrameCallback();
		}
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle savedInstanceState);
	}
}
