/*
 * Connects a game activity to device, platform and third-party services through small public
 * methods. Most of these methods either return a value at once or start work and leave a flag for
 * the caller to poll. The text, date and time-zone input screens get their settings through static
 * fields on their own activity classes. Each raises a busy flag that onActivityResult clears, and
 * all three share one result string, mEditText. The web view is built by a call with a URL and
 * removed by a call with null, both on the UI thread. onCreate must run first, because it sets
 * mInstance, the window and package managers, the sign-in client and the SDK sessions that later
 * calls use.
 */
package com.galnetra.crestoria_obt;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.growthpush.GrowthPush;
import com.growthpush.model.Environment;
import com.smrtbeat.SmartBeat;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;
import java.util.Calendar;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import jb.Aska.AskaActivity;

public class EpicActivity extends AskaActivity
{

	// 固有処理.
	// 設定値.
	public static final boolean _BuildRegion_EN_ = true;

	/**
	 * mBattery holds the last level divided by scale from the battery broadcast, so 45 of 100
	 * reads 0.45. It stays 0 until the receiver registered in onResume first fires. GetRefreshRate
	 * needs mWindowManager, which onCreate sets.
	 */
	public float GetBattery(){return mBattery;}
	public float GetRefreshRate(){return mWindowManager.getDefaultDisplay().getRefreshRate();}

	// バッテリー.  0:放電  1:充電.
	public int GetBattery_State(){ return mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING ? 1:0; }

	// バージョン名を文字列化
	public String GetApplicationVersion(){
		// Starts empty, so a failed package lookup returns "" instead of null.
		String ver = "";
		PackageManager pm = this.getPackageManager();
		try {
			ver = ver + pm.getPackageInfo(this.getPackageName(),PackageManager.GET_ACTIVITIES).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return ver;
	}

	// ネットワークの接続状態を返す
	// 0通信出来ない.  1Wi-Fi  2モバイル回線.
	public int GetNetworkStatus() {

		// With no active network, such as in airplane mode, the info is null, and that maps to 0.
		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		if ( info == null )
			return 0;

		// A network that exists but is not connected also gives 0. A connected one gives 1 only
		// for Wi-Fi and 2 for every other type.
		if( info.isConnected() == true ) {
			if(info.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1;
			} else {
				return 2;
			}
		}

		return 0;
	}

	public void OpenBrowser( final String url )
	{
		// Passes the URL to whichever app handles ACTION_VIEW for it. If no app handles it,
		// startActivity throws ActivityNotFoundException, and this method does not catch it.
		Uri uri = Uri.parse( url );
		Intent intent = new Intent( Intent.ACTION_VIEW, uri );
		startActivity( intent );
	}

	protected String mClipBoardText;
	public void ClipBoard(String pText)
	{
		// The text is kept in a field and read only when the runnable runs on the UI thread. If
		// two calls come before the UI thread gets to them, both copy the later text.
		mClipBoardText = pText;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData.Item item = new ClipData.Item(mClipBoardText);
				// Builds a plain-text clip with an empty label, which replaces whatever the
				// clipboard held before.
				cm.setPrimaryClip(new ClipData(new ClipDescription("", new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN }),item));
			}
		});

	}

	// 広告IDを返す.
	protected String mAdvertisingID;
	String GetAdID() {
		// Returns null until the background thread started in onCreate has fetched the ID, and
		// stays null if that lookup fails.
		return mAdvertisingID;
	}

	// プラットフォームの端末ID取得.
	String GetPlatformID() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	// ロケール情報.
	String GetLocale() {
		// Returns the country part of the configured locale, such as "JP" or "US", or an empty
		// string when the locale has no country.
		return getResources().getConfiguration().locale.getCountry();
	}

	// デバイスの空き容量.
	long GetDeviceFreeSize() {
		// Returns the free bytes on the data partition.
		return android.os.Environment.getDataDirectory().getFreeSpace();
	}

	// フォルダ削除.
	boolean ClearCache(String _path) {
		// The rm process is started but not waited for, so true means only that it launched. False
		// comes only from an IOException while starting it.
		Runtime runtime = Runtime.getRuntime();
		String[] command = { "rm", "-R", String.valueOf(_path) };

		try {
			runtime.exec(command);
			return true;
		} catch (IOException e) { }

		return false;
	}

	// デバイス名.
	public String GetDeviceName(){
		return Build.MODEL;
	}

	//OS バージョン.
	public String GetOSVersion(){
		return Build.VERSION.RELEASE;
	}

	// バイブレーション.
	public void Vibrate(int milliseconds){
		// The duration is given in milliseconds.
		Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	// スリープのロック・解除. .
	public void LockSleep(final int _status)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Only a status of 1 keeps the screen on, and any other value clears the flag.
				// Window flags are changed on the UI thread, through the mInstance stored in
				// onCreate.
				if(_status == 1){
					mInstance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				else{
					mInstance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});

	}

	// byte形式の情報を hashlib.sha256 のバイナリで変換.
	byte[] GetHash_HMAC_SHA256_ForBinary(byte[] data, String key)
	{
		try {
			// The key string's bytes become the HMAC key. If the algorithm is unavailable or the
			// key is rejected, an empty array comes back instead of null.
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(),"hmacSHA256");
			Mac mac = Mac.getInstance("hmacSHA256");
			mac.init(keySpec);

			return mac.doFinal( data );
		} catch (NoSuchAlgorithmException | InvalidKeyException e) {
			return new byte[0];
		}
	}

	// byte形式の情報を hashlib.sha256 で変換.
	String GetHash_HMAC_SHA256(byte[] data, String key)
	{
		byte[] rawHmac = GetHash_HMAC_SHA256_ForBinary(data, key);

		StringBuffer result = new StringBuffer();
		for (int i=0; i < rawHmac.length; i++) {
			// Masking with 0xFF turns the signed byte into 0..255 before formatting. Byte -1
			// becomes "ff", and byte 5 becomes "5", which is padded to "05". Each byte therefore
			// gives two hex digits, so a 32-byte HMAC gives 64 characters, and a failed HMAC gives
			// "".
			String hex = Integer.toHexString(0xFF & rawHmac[i]);
			if (hex.length() == 1) {
				result.append("0");
			}
			result.append(hex);
		}

		return result.toString();
	}

	// キーボードアクティビティ
	public static final int ONACTIVITYRESULT_PEQCODE_KEYBOARDINPUT = 1002;
	void StartKeyboardActivity(String _text, int _type, int _lines, int _max)
	{
		// Cleared first, so that polling GetEditText after a cancel does not return text from an
		// earlier input.
		mEditText = "";

		// KeyboardActivity reads its settings from these static fields, so they must be set before
		// startActivityForResult. The busy flag is lowered only in onActivityResult, and never on
		// a restart result.
		mKeyboardActivity = true;
		KeyboardActivity.mInputType  = _type;
		KeyboardActivity.mMaxLines   = _lines;
		KeyboardActivity.mMaxLength  = _max;
		KeyboardActivity.mText  = _text;
		Intent intent = new Intent(EpicActivity.this, KeyboardActivity.class );
		startActivityForResult(intent,ONACTIVITYRESULT_PEQCODE_KEYBOARDINPUT);
	}

	protected boolean mKeyboardActivity;
	/**
	 * Callers poll this method; it becomes true once the keyboard screen has returned with
	 * anything other than a restart.
	 */
	boolean IsEndKeyboardActivity(){ return !mKeyboardActivity;}

	// デートピッカーアクティビティ
	public static final int ONACTIVITYRESULT_PEQCODE_DATEPICKERINPUT = 1003;
	void StartDatePickerActivity(int _minYear,int _maxYear, int _month,int _day)
	{
		// Uses the same start-and-poll steps as the keyboard. The restart path in onActivityResult
		// reads these four static fields back, so a relaunch keeps the same limits.
		mEditText = "";
		mDatePickerActivity = true;
		DatePickerActivity.mMinYear  = _minYear;
		DatePickerActivity.mMaxYear  = _maxYear;
		DatePickerActivity.mMaxMonth = _month;
		DatePickerActivity.mMaxDay       = _day;
		Intent intent = new Intent(EpicActivity.this, DatePickerActivity.class );
		startActivityForResult(intent,ONACTIVITYRESULT_PEQCODE_DATEPICKERINPUT);
	}

	protected boolean mDatePickerActivity;
	boolean IsEndDatePickerActivity(){ return !mDatePickerActivity;}

	// タイムゾーンピッカーアクティビティ
	public static final int ONACTIVITYRESULT_PEQCODE_TIMEZONEPICKERINPUT = 1004;
	void StartTimeZonePickerActivity(String _defaultZoneID)
	{
		// The default zone goes through a static field. A restart relaunches with whatever
		// TimeZonePickerActivity.mSelectedZone holds at that moment.
		mEditText = "";
		mTimeZonePickerActivity = true;
		TimeZonePickerActivity.mSelectedZone = _defaultZoneID;
		Intent intent = new Intent(EpicActivity.this, TimeZonePickerActivity.class );
		startActivityForResult(intent,ONACTIVITYRESULT_PEQCODE_TIMEZONEPICKERINPUT);

	}

	protected boolean mTimeZonePickerActivity;
	boolean IsEndTimeZonePickerActivity(){ return !mTimeZonePickerActivity;}

	// タイムゾーン関連.
	int GetTimeOffsetByZone( String _zoneID, int _y, int _m, int _d, int _h, int _i )
	{
		// An ID that TimeZone does not recognise falls back to GMT, which gives an offset of 0.
		TimeZone zone = TimeZone.getTimeZone( _zoneID );

		// An all-zero date asks for the standard offset, without daylight saving. For example,
		// Asia/Tokyo has a raw offset of 32400000 ms, which is 540 minutes.
		if( _y == 0 && _m == 0 && _d == 0 &&  _h == 0 && _i == 0 )
			return zone.getRawOffset() / 60000;

		// Months arrive 1-based and Calendar counts from 0, hence _m-1. The date is read in the
		// device's default zone, and seconds and milliseconds carry over from now. getOffset
		// includes daylight saving, so America/New_York gives -240 in July and -300 in January.
		Calendar cal = Calendar.getInstance();
		cal.set(_y,_m-1,_d,_h,_i);
		return zone.getOffset(cal.getTimeInMillis()) / 60000;
	}

	// 端末のデフォルトのタイムゾーン.
	String GetSystemTimeZone(){
		// Returns an ID such as "Asia/Tokyo".
		TimeZone zone = TimeZone.getDefault();
		return zone.getID();
	}

	// アクティビティ入力支援系.
	protected String mEditText;

	// 入力支援情報の取得.
	String GetEditText() { return mEditText; }

	/**
	 * A non-null mWebView means a web view is showing. mWebViewWindow is non-null only when that
	 * view sits in a PopupWindow, and teardown uses this to choose how to remove it.
	 */
	protected WebView mWebView;
	protected PopupWindow mWebViewWindow;
	private LinearLayout mWebViewAnchor;
	private String mLastURL;

	private WindowManager mWindowManager;

	public void ShowWebView(final String _url, int _x, int _y,int _w,int _h,final int _isForm)
	{
		final float x =_x;
		final float y =_y;
		final float w =_w;
		final float h =_h;

		runOnUiThread( new Runnable(){
			@Override
			public void run()
			{

				// A hide call with nothing shown returns here. A show call while a view already
				// exists matches neither branch below, so it does nothing.
				if( mWebView == null && _url == null ) return;
				if( mWebView == null )
				{
					mWebView = new WebView(EpicActivity.this);
					mWebView.setBackgroundColor(Color.TRANSPARENT);
					mWebView.setWebViewClient(new WebViewClient(){
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url){
							// URLに".pdf"が含まれていたら.
							if(url.indexOf(".pdf") != -1 ){
								// A link containing ".pdf" anywhere opens in an outside viewer,
								// and the web view stays on its page. All other links load inside
								// the view.
								EpicActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

								// 次のページへ移動しない.
								return true;
							}

							return false;
						}

						@Override
						public void onPageFinished(WebView view, String url){
							super.onPageFinished( view, url );
							// For form pages (_isForm 1), focus moves down into the page after
							// each finished load.
							if (_isForm == 1) view.requestFocus(View.FOCUS_DOWN);
						}
					});


					// JavaScript is on. Wide viewport together with overview mode scales pages to
					// fit the view's width.
					mWebView.getSettings().setJavaScriptEnabled(true);
					mWebView.getSettings().setUseWideViewPort(true);
					mWebView.getSettings().setLoadWithOverviewMode(true);
					// Returning true consumes long presses, so the web view's own long-press
					// handling never starts.
					mWebView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override	
					public boolean onLongClick(View v) {
					  return true;
				}});

					// In mode 0, an empty full-screen layout is added to the activity only to
					// anchor a PopupWindow. The popup sits at (x, y) from the top-left with the
					// given width and height.
					if( _isForm == 0 ){
						LinearLayout lnLayout = new LinearLayout(EpicActivity.this);
						EpicActivity.this.addContentView(lnLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
						mWebViewAnchor = lnLayout;

						mWebViewWindow = new PopupWindow(EpicActivity.this);
						mWebViewWindow.setWidth((int)w);
						mWebViewWindow.setHeight((int)h);
						mWebViewWindow.setContentView(mWebView);
						mWebViewWindow.showAtLocation(lnLayout, Gravity.TOP|Gravity.LEFT, (int)x, (int)y);
						mWebViewWindow.update();
					}else{
						Display disp = mWindowManager.getDefaultDisplay();
						Point disp_size = new Point(0,0);
						disp.getSize(disp_size);

						// Turns the top-left position into an offset of the view's center from the
						// screen center. On a 1080x1920 display, x=100, y=200, w=400, h=300 gives
						// wx = 100 - 540 + 200 = -240 and wy = 200 - 960 + 150 = -610.
						float wx = x - disp_size.x * 0.5f + w * 0.5f;
						float wy = y - disp_size.y * 0.5f + h * 0.5f;

						WindowManager.LayoutParams params = new WindowManager.LayoutParams();
						params.x = (int)wx;
						params.y = (int)wy;
						params.height = (int)h;
						params.width = (int)w;

						// NOT_TOUCH_MODAL lets touches outside the view pass to the windows behind
						// it. The two layout flags allow placement anywhere on the screen,
						// including past its edges.
						params.flags =
                                                   WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                                   | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                                   | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                                   | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
						
						params.format = PixelFormat.TRANSLUCENT;
						params.windowAnimations = 0;
						params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

						mWindowManager.addView(mWebView, params);
					}

					// The cache is cleared before the first load of each new view.
					mWebView.clearCache(true);
					mWebView.loadUrl(_url);
				}else if( _url == null ){
					// The URL is saved before destroy, so GetLastURL can report the page the view
					// had reached, even after links were followed.
					mLastURL = mWebView.getUrl();

					// Teardown must match how the view was shown. A PopupWindow exists only for
					// _isForm 0, with its anchor layout, and otherwise the view was added straight to
					// the WindowManager.
					if( mWebViewWindow != null ){
						mWebViewWindow.dismiss();
						((ViewGroup)mWebViewAnchor.getParent()).removeView(mWebViewAnchor);
					}else
						mWindowManager.removeView(mWebView);

					// After destroy, both fields are nulled, so the next call with a URL builds a
					// fresh view.
					mWebView.destroy();
					mWebView = null;
					mWebViewWindow = null;
				}
			}
		});

	}

	/**
	 * Returns null until a shown web view has been closed at least once.
	 */
	String GetLastURL(){ return mLastURL;}

	// ゲームサービス.
	public static final int ONACTIVITYRESULT_PEQCODE_GAMESERVICELOGIN = 101;
	public static final int ONACTIVITYRESULT_PEQCODE_SHOW_ACHIEVEMENT = 103;
	protected GoogleSignInClient mGoogleSignInClient = null;
	protected boolean mGameServiceRequest;
	protected boolean mShowAchievement;

	/**
	 * Handles both silent and interactive results. The flag is cleared first, so IsEndGameService
	 * reports done whether sign-in succeeded or not. On success, Play Games popups attach to the
	 * content view. The ApiException from a failed or cancelled sign-in is dropped.
	 */
	private void SignedInGoogleGameServices(@NonNull Task<GoogleSignInAccount> completedTask, String signInMode) {
		mGameServiceRequest =false;

		try {
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			GamesClient gamesClient = Games.getGamesClient(this.getApplicationContext(), account);
			gamesClient.setViewForPopups(getWindow().getDecorView().findViewById(android.R.id.content));
		} catch (ApiException e) {
			// 失敗
		}
	}

	public void LoginGameService(final int _interactive)
	{
		// Raised before either path, and cleared only when SignedInGoogleGameServices receives a
		// result.
		mGameServiceRequest = true;

		if(_interactive != 0)
		{

			// Signing out first clears the remembered account, so the sign-in intent lets the
			// player choose an account again.
			mGoogleSignInClient.signOut();

			Intent intent = mGoogleSignInClient.getSignInIntent();
			startActivityForResult(intent, ONACTIVITYRESULT_PEQCODE_GAMESERVICELOGIN);
		}
		else
		{

			// Tries silent sign-in first. If that fails, it falls back to the interactive intent,
			// so a non-interactive call can still end up showing sign-in UI.
			Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
			task.addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
				@Override
				public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
					if (task.isSuccessful()) {
						SignedInGoogleGameServices(task,"silent");
					} else {
						Intent intent = mGoogleSignInClient.getSignInIntent();
						startActivityForResult(intent, ONACTIVITYRESULT_PEQCODE_GAMESERVICELOGIN);
					}
				}
			});

		}

	}

	public boolean IsEndGameService() {
		return !mGameServiceRequest;
	}

	public String GetGamePlayerID()
	{
		String id = "";
		// Returns an empty string when no account has signed in.
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		if(account != null) {
			id = account.getId();
		}
		return id;
	}

	// 達成済みのアチーブメントとしてマークします。既にマークされている場合、このメソッドは何も行いません。
	public void UnlockAchievement(String _achievementID)
	{
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		if(account != null) {
			// The argument names a string resource, and the resource's text is the achievement ID
			// passed to the client. Nothing happens without a signed-in account.
			int resourceInt = getResources().getIdentifier(_achievementID, "string", getPackageName());
			String resourceStr = getString(resourceInt);

			AchievementsClient achievementsClient = Games.getAchievementsClient(this, account);
			if (achievementsClient != null) {
				achievementsClient.unlock(resourceStr);
			}
		}
	}

	// 段階式アチーブメントのステップ数を設定
	public void SetStepsAchievement(String _achievementID, int _steps)
	{
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		if(account != null) {
			AchievementsClient achievementsClient = Games.getAchievementsClient(this,account);
			if (achievementsClient != null) {
				int resourceInt = getResources().getIdentifier(_achievementID, "string", getPackageName());
				String resourceStr = getString(resourceInt);

				// Sets the total step count of an incremental achievement instead of adding to it.
				achievementsClient.setSteps(resourceStr, _steps);
			}
		}
	}

	// アチーブメントを表示します。
	public void ShowAchievement()
	{
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		if(account != null) {

			AchievementsClient achievementsClient = Games.getAchievementsClient(this,account);
			// The flag is set only when the intent arrives and the screen launches, and
			// onActivityResult clears it when the player returns. If fetching the intent fails,
			// the flag stays false.
			achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					mShowAchievement = true;
					startActivityForResult(intent, ONACTIVITYRESULT_PEQCODE_SHOW_ACHIEVEMENT);
				}
			});
		}
	}

	public boolean IsShowAchievement() {
		return mShowAchievement;
	}

	// ローカルプッシュ.
	public static final int LOCALPUSH_REQUEST_CODE_MAX = 4;
	public void ScheduleLocalNotification(String _title, String _sub, String _msg, int _id, int _sec)
	{
		Intent intent = new Intent(this, LocalPushNotification.class);
		intent.putExtra("Title",_title);
		intent.putExtra("SubTitle",_sub);
		intent.putExtra("Message",_msg);
		// The request code _id identifies the alarm. Scheduling again with the same ID replaces
		// the earlier alarm, and FLAG_UPDATE_CURRENT swaps in the new title, subtitle and message.
		PendingIntent sender = PendingIntent.getBroadcast(this, _id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
		// Calendar serves only as arithmetic on the elapsed-since-boot clock. For example, _sec =
		// 3600 gives elapsedRealtime plus 3600000 ms. ELAPSED_REALTIME ignores wall-clock changes
		// and does not wake a sleeping device.
		calendar.setTimeInMillis(SystemClock.elapsedRealtime());
		calendar.add(Calendar.SECOND, _sec);
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME, calendar.getTimeInMillis(),sender);
	}

	public void UnScheduleLocalNotification(int _id)
	{
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		// Builds a matching PendingIntent. Matching compares the component and the request code,
		// not the extras, so no text is needed. Cancelling both the PendingIntent and the alarm
		// removes the pending notification.
		PendingIntent sender = PendingIntent.getBroadcast(this, _id, new Intent(this, LocalPushNotification.class), 0);
		sender.cancel();
		am.cancel(sender);
	}

	public void UnScheduleAllLocalNotification()
	{
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		// Covers only request codes 0 to LOCALPUSH_REQUEST_CODE_MAX-1. An alarm scheduled with a
		// higher ID stays set.
		for(int i=0;i<LOCALPUSH_REQUEST_CODE_MAX; ++i) {
			PendingIntent sender = PendingIntent.getBroadcast(this, i, new Intent(this, LocalPushNotification.class), 0);
			sender.cancel();
			am.cancel(sender);
		}
	}

	// SmartBeat.
	public void SmartBeatSetUserID( String _userID )
	{
		// The user ID is also written to the log.
		SmartBeat.setUserId( _userID );
		SmartBeat.log( _userID );
	}

	public void SmartBeatErrorLog( String _log )
	{
		SmartBeat.log( _log );
	}

	/**
	 * Called before and after the frame is presented, marking the draw for SmartBeat. The string
	 * parameter is not read.
	 */
	public void SmartBeatBeforePresentRenderbuffer( String dummy )
	{
		SmartBeat.beginOnDrawFrame();
	}

	public void SmartBeatAfterPresentRenderbuffer( String dummy )
	{
		SmartBeat.endOnDrawFrame();
	}

	public void SmarBeatLeaveBreadcrumbs( String _log )
	{
		SmartBeat.leaveBreadcrumbs( _log );
	}

	// growthbeat.
	public void GrowthbeatTrackEvent(String _eventID )
	{
		GrowthPush.getInstance().trackEvent(_eventID);
	}

	public void GrowthbeatTrackEventWithValue( String _dataAndEventID )
	{
		// Expects "value:eventID". For example, "100:purchase" becomes trackEvent("purchase",
		// "100"). Input with no colon tracks nothing, and fields after the second are ignored.
		String[] strs = _dataAndEventID.split(":");
		if( strs.length >= 2 )
			GrowthPush.getInstance().trackEvent(strs[1], strs[0]);
	}

	public void GrowthbeatSetTagWithValue(String _dataAndTagName)
	{
		// Uses the same "value:name" layout. For example, "gold:rank" sets tag rank to gold.
		String[] strs = _dataAndTagName.split(":");
		if( strs.length >= 2 )
			GrowthPush.getInstance().setTag(strs[1], strs[0]);
	}

	// Adjust.

	// ユーザーIDトラッキング.
	public void AdjustSetUserId( String _userID )
	{
		// Added as the session callback parameter app_user_id, which goes with later Adjust
		// sessions and events.
		Adjust.addSessionCallbackParameter("app_user_id",_userID);
	}

	// イベントトラッキング.
	public void AdjustTrackEvent(String _token)
	{
		Adjust.trackEvent(new AdjustEvent(_token));
	}

	public void AdjustTrackRevenue(String _dataAndCurrencyAndToken)
	{
		// Expects "amount:currency:token". For example, "120:JPY:tok" tracks 120.0 JPY under token
		// tok. Input with fewer than three fields tracks nothing, and a non-numeric amount throws
		// NumberFormatException.
		String[] strs = _dataAndCurrencyAndToken.split(":");
		if( strs.length >= 3 ) {
			double revenue = Double.parseDouble(strs[0]);
			AdjustEvent event = new AdjustEvent(strs[2]);
			event.setRevenue(revenue,strs[1]);
			Adjust.trackEvent(event);
		}
	}

	public void AdjustTrackEventForGDPR(String _dataAndToken)
	{
		// Expects "adFlag:analyticsFlag:token". For example, "1:0:tok" sends ad_targeting_flg=1
		// and analytics_flg=0 with the event.
		String[] strs = _dataAndToken.split(":");
		if( strs.length >= 3 ) {
			AdjustEvent event = new AdjustEvent(strs[2]);
			event.addCallbackParameter("ad_targeting_flg", strs[0]);
			event.addCallbackParameter("analytics_flg", strs[1]);
			Adjust.trackEvent(event);
		}
	}

	public boolean IsDebuggerAttached(){ return Debug.isDebuggerConnected(); }

	public  String GetApplicationSignature()
	{
		PackageManager pm = getPackageManager();
		try {
			// Returns the first signing certificate as a character string, or "" when there is
			// none or the lookup fails.
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
			if( pi.signatures.length > 0 )
				return pi.signatures[0].toCharsString();
		} catch (NameNotFoundException e) { e.printStackTrace(); }
		return "";
	}

	// エミュレータ判定. いずれかの項目に該当すればエミュレータとみなす.
	public boolean IsRunningOnEmulater()
	{
		// Each group of Build fields adds one to the rating, and a single match is enough for a
		// true result.
		int rating = 0;

		if ("generic".equals(Build.BRAND) || "generic_x86".equals(Build.BRAND)) {
			rating++;
		}

		if ("generic".equals(Build.DEVICE) || "generic_x86".equals(Build.DEVICE) || "vbox86p".equals(Build.DEVICE)) {
			rating++;
		}

		if (Build.FINGERPRINT.startsWith("generic")) {
			rating++;
		}

		if ("goldfish".equals(Build.HARDWARE) || "vbox86".equals(Build.HARDWARE)) {
			rating++;
		}

		if ("unknown".equals(Build.MANUFACTURER) || "Genymotion".equals(Build.MANUFACTURER)) {
			rating++;
		}

		if ("sdk".equals(Build.MODEL) || "google_sdk".equals(Build.MODEL) ||
				"Emulator".equals(Build.MODEL) || "Android SDK built for x86".equals(Build.MODEL)) {
			rating++;
		}

		if ("sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT) ||
				"sdk_x86".equals(Build.PRODUCT) || "vbox86p".equals(Build.PRODUCT)) {
			rating++;
		}

		return (rating > 0);
	}

	// App 導入チェック.
	private PackageManager mPackageManager;
	public boolean IsAppInstalled(String uri){
		// Takes a package name. A launch intent exists only when the package is installed and has
		// a launcher activity. This method needs mPackageManager, which onCreate sets.
		Intent intent = mPackageManager.getLaunchIntentForPackage(uri);
		return intent != null;
	}

	public void PostOnTwitter(String _message)
	{
		// _message is encoded into the URI, so "#", "&" and "%" reach the app as typed. If no app
		// handles the URI, only the exception message is printed.
		Uri uri = Uri.parse("twitter://post?message=" + Uri.encode(_message));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			System.out.println(e.getMessage());
		}
	}

	public void PostOnLINE(String _tell)
	{
		String encoded = null;
		try {
			// Encodes the text as UTF-8 form data, so spaces become "+". If LINE cannot open the
			// resulting URI, only the exception message is printed.
			encoded = URLEncoder.encode(_tell, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println(e.getMessage());
		}
		Uri uri = Uri.parse("line://msg/text/?" + encoded);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			System.out.println(e.getMessage());
		}
	}

	// ExitApplication
	public void ExitApplication()
	{
		// finishAndRemoveTask also drops the recents entry, and System.exit then ends the whole
		// process.
		finishAndRemoveTask();
		System.exit(0);
	}

	public void MoveToBackGround(){
		// Passing true moves the task back even when this activity is not its root.
		moveTaskToBack(true);
	}

	// 暗号化関係
	public byte[] GetHash_PBKDF2WithHmacSHA1(byte[] _pass, String _salt, int _iteration, int _keyLen)
	{
		try {
			// The password bytes become chars through the default charset. _keyLen is in bits, so
			// 256 gives a 32-byte result. Any failure returns null.
			char[] password = new String(_pass).toCharArray();

			KeySpec spec = new PBEKeySpec(password,_salt.getBytes(),_iteration,_keyLen);
			SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			return f.generateSecret(spec).getEncoded();

		} catch ( Exception e ) {
			return null;
		}
	}

	public byte[] Encrypt_AES256_CBC_PKCS7(byte[] _data, byte[] _key, byte[] iv)
	{
		try {
			// The AES key size follows the length of _key: 16, 24 or 32 bytes. The IV must be 16
			// bytes. Any exception returns null.
			SecretKeySpec keySpec = new SecretKeySpec(_key,"AES");
			IvParameterSpec ivSpec = new IvParameterSpec(iv);

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

			return cipher.doFinal(_data);

		} catch ( Exception e ) {
			return null;
		}
	}
	public byte[] Decrypt_AES256_CBC_PKCS7(byte[] _data, byte[] _key, byte[] iv)
	{
		try {
			// Decryption mirrors Encrypt_AES256_CBC_PKCS7. A wrong key, a wrong IV or broken
			// padding ends in an exception, so the result is null.
			SecretKeySpec keySpec = new SecretKeySpec(_key,"AES");
			IvParameterSpec ivSpec = new IvParameterSpec(iv);

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

			return cipher.doFinal(_data);

		} catch ( Exception e ) {
			return null;
		}
	}

	//
	// Activity Life Cycle.
	//
	public static EpicActivity mInstance = null;

	// バッテリー状態の変更を受け取る.
	protected float mBattery;
	protected int mBatteryStatus;
	/**
	 * Only battery broadcasts update the fields. The raw status value is kept, and
	 * GetBattery_State compares it against CHARGING.
	 */
	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

				mBattery = (float) level / scale;
				mBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS,0);
			}
		}
	};

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Stored first, so that helper runnables using mInstance can find the live activity. The
		// busy flags are reset, so polling starts from idle.
		mInstance = this;
		mKeyboardActivity = false;
		mDatePickerActivity = false;
		mTimeZonePickerActivity = false;
		mGameServiceRequest = false;

		// Cached here for GetRefreshRate, form-mode ShowWebView and IsAppInstalled, which read
		// these fields without null checks.
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mPackageManager = getPackageManager();

		// On KitKat and later, sticky immersive mode hides the bars and shows them only briefly
		// after a swipe. Older systems get FLAG_FULLSCREEN.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			getWindow().getDecorView().setSystemUiVisibility
					(
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_FULLSCREEN |
							View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		else
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String buildType = getResources().getString( R.string.buildType );
		// Any buildType other than "submit" counts as development. This setting chooses
		// SmartBeat's logcat output, the GrowthPush environment, and the Adjust environment and
		// log level.
		boolean submitMode = "submit".equals(buildType);

		String clientID = getResources().getString(R.string.google_web_client_id);
		// The sign-in client is built once here, and LoginGameService uses it without checking.
		mGoogleSignInClient = GoogleSignIn.getClient(this,
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
						.requestScopes(Games.SCOPE_GAMES)
						.requestEmail()
						.requestIdToken(clientID)
						.build());

		mShowAchievement = false;

		// SmartBeat.
		String _SmartBeatAPIKey = getResources().getString( R.string.smartbeat_api_key );
		SmartBeat.initAndStartSession( getApplication(),_SmartBeatAPIKey, true );
		SmartBeat.enable();
		if( !submitMode )
			SmartBeat.enableLogCat();

		// Growthbeat.
		String _GrowthpushApplicationID = getResources().getString( R.string.growthbeat_application_id );
		String _GrowthpushCredentialID = getResources().getString( R.string.growthbeat_credential_id );
		Environment _Env = submitMode? Environment.production:Environment.development;
		GrowthPush.getInstance().initialize( getApplicationContext(), _GrowthpushApplicationID, _GrowthpushCredentialID, _Env );
		// Requests a push token and registers for FCM, then records a Launch event.
		GrowthPush.getInstance().requestRegistrationId();
		GrowthPush.getInstance().registerFCM();
		GrowthbeatTrackEvent("Launch");

		// Android 8 and later require channels for notifications to post. Creating a channel that
		// already exists leaves it unchanged.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// キャンペーン通知チャンネル.
			NotificationManager manager = getSystemService(NotificationManager.class);
			{
				NotificationChannel channel = new NotificationChannel("campaign", "キャンペーン", NotificationManager.IMPORTANCE_MAX); //通知の重要度
				manager.createNotificationChannel(channel);
			}

			// その他.
			{
				NotificationChannel channel = new NotificationChannel("others", "その他", NotificationManager.IMPORTANCE_MAX); //通知の重要度
				manager.createNotificationChannel(channel);
			}
		}


		//
		// Adjust設定.
		//
		String appToken = getResources().getString(R.string.adjust_token_key_en);
		AdjustConfig config;
		if(submitMode) {
			config = new AdjustConfig(this, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
			config.setLogLevel(LogLevel.ASSERT);

			// Adjust のアプリシークレット.
			config.setAppSecret( 0L, 0L, 0L, 0L, 0L);
		}
		else {
			config = new AdjustConfig(this, appToken, AdjustConfig.ENVIRONMENT_SANDBOX);
			config.setLogLevel(LogLevel.VERBOSE);
		}

		// Lets Adjust keep sending while the app is in the background.
		config.setSendInBackground( true );
		Adjust.onCreate(config);

		// 広告IDを取得.
		new Thread(new Runnable()
		{
			public void run()
			{
				try {
					// getAdvertisingIdInfo blocks and cannot run on the main thread, hence the
					// separate thread. Any failure leaves mAdvertisingID null.
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
					String adId = adInfo.getId();
					adInfo.isLimitAdTrackingEnabled();

					mAdvertisingID = adId;
				} catch (Exception e) {}
			}
		}).start();

		// ←ここより先に記述しないこと
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The immersive flags are applied again on every resume, since the system can clear them
		// while the activity is away.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			getWindow().getDecorView().setSystemUiVisibility
				(
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_FULLSCREEN |
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// The battery broadcast is sticky, so registering delivers the current state at once.
		// Registration must stay paired with the unregister in onPause, because unregistering a
		// receiver that is not registered throws.
		registerReceiver(mReceiver,filter);

		SmartBeat.notifyOnResume(this);
		Adjust.onResume();
	}
	@Override
	protected void onPause(  ) {
		super.onPause();

		unregisterReceiver(mReceiver);

		SmartBeat.notifyOnPause(this);
		Adjust.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The immersive flags are applied again whenever the window loses focus.
		if (!hasFocus) {
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_FULLSCREEN |
							View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Picker results carry the "EDITTEXT_DATA" extra. RESULT_OK stores it and clears the flag.
		// RESULT_RESTART relaunches after 500 ms and keeps the flag set. Any other result clears
		// the flag and leaves mEditText as "".
		switch(requestCode)
		{
			case ONACTIVITYRESULT_PEQCODE_TIMEZONEPICKERINPUT:
				if (resultCode == RESULT_OK)
				{
					mEditText = data.getStringExtra("EDITTEXT_DATA");
					mTimeZonePickerActivity = false;
				}
				else if( resultCode == TimeZonePickerActivity.RESULT_RESTART )
				{
					// 相互にアクティビティを呼び会う場合の問題の解消.
					final Handler handler = new Handler();
					// The runnable reads the static zone when it runs, so the relaunch uses
					// whatever the picker last stored.
					handler.postDelayed( new Runnable()
					{
						@Override				
						public void run()
						{
							mInstance.StartTimeZonePickerActivity(TimeZonePickerActivity.mSelectedZone );
						}
					}, 500);
				}
				else
				{
					mTimeZonePickerActivity = false;
				}
				break;

			case ONACTIVITYRESULT_PEQCODE_DATEPICKERINPUT:
				if (resultCode == RESULT_OK)
				{
					mEditText = data.getStringExtra("EDITTEXT_DATA");
					mDatePickerActivity = false;
				}
				else if( resultCode == DatePickerActivity.RESULT_RESTART )
				{
					// 相互にアクティビティを呼び会う場合の問題の解消.
					final Handler handler = new Handler();
					handler.postDelayed( new Runnable()
					{
						@Override				
						public void run()
						{
							// Marks this launch as a restart before starting the picker again with
							// the same stored limits.
							DatePickerActivity.mIsRestart = true;
							mInstance.StartDatePickerActivity(DatePickerActivity.mMinYear, DatePickerActivity.mMaxYear, DatePickerActivity.mMaxMonth, DatePickerActivity.mMaxDay);
						}
					}, 500);
				}
				else
				{
					mDatePickerActivity = false;
				}
				break;

			case ONACTIVITYRESULT_PEQCODE_KEYBOARDINPUT:
				if (resultCode == RESULT_OK)
				{
					mEditText = data.getStringExtra("EDITTEXT_DATA");
					mKeyboardActivity = false;
				}
				else if( resultCode == KeyboardActivity.RESULT_RESTART )
				{
					// 相互にアクティビティを呼び会う場合の問題の解消.
					final Handler handler = new Handler();
					handler.postDelayed( new Runnable()
					{
						@Override				
						public void run()
						{
							// Relaunches with the text and limits still held in KeyboardActivity's
							// static fields.
							mInstance.StartKeyboardActivity( KeyboardActivity.mText, KeyboardActivity.mInputType, KeyboardActivity.mMaxLines, KeyboardActivity.mMaxLength );
						}
					}, 500);
				}
				else
				{
					mKeyboardActivity = false;
				}
				break;

			case ONACTIVITYRESULT_PEQCODE_GAMESERVICELOGIN:
				// Results from both sign-in paths in LoginGameService land here, and handling the
				// task clears mGameServiceRequest.
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
				SignedInGoogleGameServices(task,"interactive");
				break;

			case ONACTIVITYRESULT_PEQCODE_SHOW_ACHIEVEMENT:
				// Cleared whatever the result code, so IsShowAchievement turns false once the
				// player leaves that screen.
				mShowAchievement = false;
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent, so later getIntent calls see the newest one.
		setIntent( intent );
	}

}
