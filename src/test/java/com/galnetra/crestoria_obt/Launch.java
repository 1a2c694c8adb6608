/*
 * Starts the app the way the launcher would, using the activity the package manager gives for the
 * launcher intent. It runs about a second of main-looper time, prints a summary of the running
 * activity, and then takes it down.
 */
package com.galnetra.crestoria_obt;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

import engine.ShadowAskaActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app as Android does, from the manifest's launcher intent, under
 * Robolectric with the engine stand-in. Run by name: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class name comes from the manifest's launcher entry; the cast at the next step
		// assumes it is EpicActivity.
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(main, launcher).setup();
		EpicActivity activity = (EpicActivity) controller.get();
		// 60 steps of 16 ms, about 960 ms, enough for frames and startup work to run.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}

		System.out.println("launched:      " + launcher.getComponent().flattenToShortString());
		System.out.println("store type:    " + activity.GetStoreType() + " (1 Google Play, 2 Amazon)");
		System.out.println("app version:   " + activity.GetApplicationVersion());
		System.out.println("frames run:    " + ((ShadowAskaActivity) Shadow.extract(activity)).frames);
		for (NotificationChannel channel : activity.getSystemService(NotificationManager.class).getNotificationChannels()) {
			System.out.println("channel:       " + channel.getId() + " (" + channel.getName() + ")");
		}
		// setup already resumed the activity, so teardown starts at pause.
		controller.pause().stop().destroy();
		System.out.println("paused and destroyed");
	}
}
