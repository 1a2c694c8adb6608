/*
 * Calls EpicActivity's engine-facing methods under Robolectric and checks their effects through
 * shadows. These include notifications, alarms, connectivity, clipboard, vibrator, dialogs and
 * started intents. ShadowAskaActivity is read for frame counts and audio state, and log lines are
 * read under per-service tags. Work posted to the main looper runs only when a test calls idle,
 * which advances time in 16 ms steps. Most checks therefore idle after a call before asserting.
 */
package com.galnetra.crestoria_obt;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothA2dp;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import engine.ShadowAskaActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {
	/**
	 * The controller is kept so tests can drive lifecycle transitions after setup.
	 */
	private final ActivityController<EpicActivity> controller = Robolectric.buildActivity(EpicActivity.class).setup();
	private final EpicActivity activity = controller.get();

	private static void idle(int millis) {
		// Whole 16 ms steps, rounded up, e.g. idle(20) runs two steps, or 32 ms.
		for (int i = 0; i < millis; i += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
		return messages;
	}

	private Intent nextStarted() {
		// Each call consumes one started intent, so calls must follow the order of starts.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startCreatesChannelsDetectsStoreAndRunsLifecycle() {
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		assertNotNull(manager.getNotificationChannel("campaign"));
		assertNotNull(manager.getNotificationChannel("others"));
		// Store type 1 is expected on the test setup, with device purchase reported as 0.
		assertEquals(1, activity.GetStoreType());
		assertEquals(0, activity.CanPurchaseDevice());
		assertTrue(activity.SetHttpUserAgent("agent"));
		assertTrue(activity.InitX509(1));
		assertTrue(logs("SmartBeat").contains("session local-smartbeat-key enabled=true"));
		assertTrue(logs("GrowthPush").contains("event Launch"));
		assertTrue(logs("Adjust").contains("create localadjusttoken production ASSERT background=true secret=true"));
		// After a full lifecycle, the same user-agent call that succeeded above returns false.
		controller.pause().resume().pause().stop().destroy();
		assertTrue(logs("Adjust").contains("pause"));
		assertFalse(activity.SetHttpUserAgent("agent"));
	}

	@Test
	public void frameLoopRunsUntilTheEngineSaysStop() {
		ShadowAskaActivity engine = Shadow.extract(activity);
		idle(160);
		// 160 ms is ten steps; at least nine frames allows one step with no frame.
		assertTrue(engine.frames >= 9);
		activity.finish();
		idle(32);
		// The count is read 32 ms after finish, then must stay the same for ten more steps.
		int stopped = engine.frames;
		idle(160);
		assertEquals(stopped, engine.frames);
	}

	@Test
	public void messageBoxShowsOneDialogAtATime() {
		activity.MessageBox("one");
		idle(16);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		activity.MessageBox("two");
		idle(16);
		// A second message while the first dialog is open shows no new dialog.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals("one", shadowOf(dialog).getMessage());
		// Both the positive button and cancel free the slot, so the next message shows.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(16);
		activity.MessageBox("three");
		idle(16);
		assertEquals("three", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		ShadowDialog.getLatestDialog().cancel();
		idle(16);
		activity.MessageBox("four");
		idle(16);
		assertEquals("four", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void bluetoothPlayingStateReachesTheEngine() {
		ShadowAskaActivity engine = Shadow.extract(activity);
		Intent intent = new Intent(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
		activity.sendBroadcast(intent.putExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_PLAYING));
		idle(16);
		assertEquals(true, engine.a2dpPlaying);
		// The same Intent is reused; putExtra replaces EXTRA_STATE.
		activity.sendBroadcast(intent.putExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_NOT_PLAYING));
		idle(16);
		assertEquals(false, engine.a2dpPlaying);
	}

	@Test
	public void webViewShowsAsPopupOrWindowAndClosesWithNullUrl() {
		// Mode 0 shows a popup window holding the web view.
		activity.ShowWebView("https://example.com/news", 10, 20, 200, 300, 0);
		idle(16);
		assertTrue(activity.mWebViewWindow.isShowing());
		assertEquals("https://example.com/news", shadowOf(activity.mWebView).getLastLoadedUrl());
		// A PDF link is not loaded in place; it is handed to an outside activity.
		assertTrue(shadowOf(activity.mWebView).getWebViewClient().shouldOverrideUrlLoading(activity.mWebView, "https://example.com/terms.pdf"));
		assertEquals("https://example.com/terms.pdf", nextStarted().getDataString());
		// A null URL closes the view, while GetLastURL keeps the last loaded address.
		activity.ShowWebView(null, 0, 0, 0, 0, 0);
		idle(16);
		assertNull(activity.mWebView);
		assertEquals("https://example.com/news", activity.GetLastURL());

		// 320x470 screen: 40 - 160 + 100 = -20 and 100 - 235 + 150 = 15.
		activity.ShowWebView("https://example.com/form", 40, 100, 200, 300, 1);
		idle(16);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) activity.mWebView.getLayoutParams();
		assertEquals(-20, params.x);
		assertEquals(15, params.y);
		// Mode 1 adds the view through the window manager without a popup window.
		assertNull(activity.mWebViewWindow);
		activity.ShowWebView(null, 0, 0, 0, 0, 1);
		idle(16);
		assertNull(activity.mWebView);
		assertEquals("https://example.com/form", activity.GetLastURL());

		// A null URL with nothing open does nothing, and the next URL opens and loads.
		activity.ShowWebView(null, 0, 0, 0, 0, 0);
		idle(16);
		assertNull(activity.mWebView);
		activity.ShowWebView("https://example.com/event", 0, 0, 300, 400, 0);
		idle(16);
		assertEquals("https://example.com/event", shadowOf(activity.mWebView).getLastLoadedUrl());
	}

	@Test
	public void deviceAndAppFacts() throws Exception {
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		idle(16);
		// Level 45 of scale 100 gives 0.45, and the charging status maps to state 1.
		assertEquals(0.45f, activity.GetBattery(), 1e-6);
		assertEquals(1, activity.GetBattery_State());
		assertTrue(activity.GetRefreshRate() > 0);
		assertEquals("1.0.0", activity.GetApplicationVersion());

		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wi-Fi maps to 1, mobile to 2, and no active network to 0.
		assertEquals(1, activity.GetNetworkStatus());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(2, activity.GetNetworkStatus());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(0, activity.GetNetworkStatus());

		assertEquals(Build.MODEL, activity.GetDeviceName());
		assertEquals(Build.VERSION.RELEASE, activity.GetOSVersion());
		android.provider.Settings.Secure.putString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2");
		assertEquals("a1b2", activity.GetPlatformID());
		assertEquals("US", activity.GetLocale());
		assertEquals(android.os.Environment.getDataDirectory().getFreeSpace(), activity.GetDeviceFreeSize());
		// The advertising ID arrives asynchronously, so this polls for up to one second.
		for (int i = 0; i < 100 && activity.GetAdID() == null; i++) Thread.sleep(10);
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), activity.GetAdID());
		assertFalse(activity.IsDebuggerAttached());
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] {new Signature("c0ffee")};
		// The signature comes back as the same string it was built from.
		assertEquals("c0ffee", activity.GetApplicationSignature());
		assertTrue(activity.IsAppInstalled(activity.getPackageName()));
		assertFalse(activity.IsAppInstalled("com.example.missing"));
		assertEquals(java.util.TimeZone.getDefault().getID(), activity.GetSystemTimeZone());
		// Offsets are in minutes; all-zero date fields give standard time, and the mid-2021 date
		// gives daylight time.
		assertEquals(-300, activity.GetTimeOffsetByZone("America/New_York", 0, 0, 0, 0, 0));
		assertEquals(-240, activity.GetTimeOffsetByZone("America/New_York", 2021, 7, 1, 12, 0));

		ShadowBuild.setManufacturer("unknown");
		// A manufacturer of "unknown" counts as an emulator; other values for manufacturer and
		// fingerprint do not.
		assertTrue(activity.IsRunningOnEmulater());
		ShadowBuild.setManufacturer("Maker");
		ShadowBuild.setFingerprint("maker/phone");
		assertFalse(activity.IsRunningOnEmulater());
	}

	@Test
	public void linksOutAndSmallCalls() throws Exception {
		activity.OpenBrowser("https://example.com/");
		assertEquals("https://example.com/", nextStarted().getDataString());
		activity.PostOnTwitter("hi");
		assertEquals("twitter://post?message=hi", nextStarted().getDataString());
		activity.PostOnTwitter("#1 & 100%");
		// The message is encoded in the URI, so reserved characters survive a round trip through
		// the query parameter.
		assertEquals("#1 & 100%", nextStarted().getData().getQueryParameter("message"));
		activity.PostOnLINE("a b&c");
		// Form encoding turns the space into + and & into %26.
		assertEquals("line://msg/text/?a+b%26c", nextStarted().getDataString());

		activity.ClipBoard("copied");
		// The clipboard is set from posted work, so the test idles before reading it.
		idle(16);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		File cache = new File(activity.getCacheDir(), "web/a");
		assertTrue(cache.mkdirs());
		assertTrue(activity.ClearCache(cache.getParent()));
		// The directory is removed asynchronously; this polls for up to two seconds.
		for (int i = 0; i < 200 && cache.getParentFile().exists(); i++) Thread.sleep(10);
		assertFalse(cache.getParentFile().exists());

		activity.Vibrate(120);
		assertEquals(120, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		activity.LockSleep(1);
		idle(16);
		// The keep-screen-on flag is set and cleared from posted work, hence the idle before each
		// check.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		activity.LockSleep(0);
		idle(16);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Only checked not to throw.
		activity.MoveToBackGround();
	}

	@Test
	public void localNotificationIsScheduledPostedAndCancelled() {
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		activity.ScheduleLocalNotification("Title", "Sub", "Stamina is full", 1, 60);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
		// Notification 1 is due 60 s ahead on the elapsed-time clock, with one second of slack.
		assertEquals(android.os.SystemClock.elapsedRealtime() + 60000, alarm.triggerAtTime, 1000);
		alarms.fireAlarm(alarm);
		idle(16);
		Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
		assertEquals("others", notification.getChannelId());
		assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Stamina is full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The flags must be exactly auto-cancel and nothing else.
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags);

		activity.UnScheduleLocalNotification(1);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		activity.ScheduleLocalNotification("a", "b", "c", 0, 10);
		activity.ScheduleLocalNotification("a", "b", "c", 3, 20);
		// Removes the alarms for both IDs 0 and 3.
		activity.UnScheduleAllLocalNotification();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void gameServicesSignInAndAchievements() {
		activity.LoginGameService(0);
		idle(16);
		assertFalse(activity.IsEndGameService());
		// Sign-in runs as an activity for result; its account_id extra becomes the player ID.
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(signIn, android.app.Activity.RESULT_OK, new Intent().putExtra("account_id", "player-7"));
		assertTrue(activity.IsEndGameService());
		assertEquals("player-7", activity.GetGamePlayerID());

		activity.UnlockAchievement("achievement_first_clear");
		activity.SetStepsAchievement("achievement_first_clear", 3);
		// Logs show the achievement name mapped to its ID string and the signed-in player.
		assertTrue(logs("Games").contains("unlock CgkI0000000000EAIQAQ for player-7"));
		assertTrue(logs("Games").contains("steps CgkI0000000000EAIQAQ=3 for player-7"));
		activity.ShowAchievement();
		idle(16);
		assertTrue(activity.IsShowAchievement());
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
		assertFalse(activity.IsShowAchievement());

		activity.LoginGameService(1);
		// Mode 1 clears the player ID, after which unlock and show log nothing and open no screen.
		assertEquals("", activity.GetGamePlayerID());
		int logged = logs("Games").size();
		activity.UnlockAchievement("achievement_first_clear");
		activity.ShowAchievement();
		idle(16);
		assertEquals(logged, logs("Games").size());
		assertFalse(activity.IsShowAchievement());
	}

	@Test
	public void analyticsReachTheirSdksWithSplitValues() {
		activity.SmartBeatSetUserID("u1");
		activity.SmarBeatLeaveBreadcrumbs("stage 3");
		assertTrue(logs("SmartBeat").containsAll(List.of("user u1", "log u1", "breadcrumb stage 3")));
		// A "value:name" string is logged as name=value; one with no colon sends nothing.
		activity.GrowthbeatTrackEventWithValue("3:Stage");
		activity.GrowthbeatSetTagWithValue("7:Level");
		activity.GrowthbeatTrackEventWithValue("nocolon");
		assertTrue(logs("GrowthPush").containsAll(List.of("event Stage=3", "tag Level=7")));
		assertFalse(logs("GrowthPush").toString().contains("nocolon"));
		activity.AdjustSetUserId("u1");
		// Revenue is "amount:currency:token". The GDPR form needs a third token part, so "1:0"
		// sends no event and exactly two event lines remain.
		activity.AdjustTrackRevenue("1.99:USD:abc");
		activity.AdjustTrackEventForGDPR("1:0:tok");
		activity.AdjustTrackEventForGDPR("1:0");
		List<String> adjust = logs("Adjust");
		assertTrue(adjust.containsAll(List.of("session parameters {app_user_id=u1}", "event abc revenue 1.99 USD",
				"event tok {ad_targeting_flg=1, analytics_flg=0}")));
		assertEquals(2, adjust.stream().filter(m -> m.startsWith("event ")).count());
	}
}
