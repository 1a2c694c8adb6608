/*
 * Hosts a native activity and offers public bridge methods for in-app purchases, HTTP requests,
 * X509 checks, shared preferences, dialogs and frame pacing. onCreate picks the store from the
 * installer package, then creates the static billing, HTTP, X509 and preference helpers only when
 * they are still null, so they outlive a recreated activity. onDestroy clears all of them but the
 * Google Play helper. Store-specific calls return -1 when the detected store does not match, while
 * the result getters dispatch on whichever billing helper exists. Frames loop through doFrame
 * while the native VSyncCallback returns true, and Bluetooth A2DP playback changes are passed to
 * native methods.
 */
package jb.Aska;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Choreographer;

public class AskaActivity
	extends android.app.NativeActivity implements Choreographer.FrameCallback
{
	public static final int		ONACTIVITYRESULT_PEQCODE_PURCHASEPRODUCT = 1001;
	private static final int	STORE_UNKNOWN = 0;
	private static final int	STORE_GOOGLEPLAY = 1;
	private static final int	STORE_AMAZON = 2;
	/**
	 * Holds one of the STORE_ values; it stays STORE_UNKNOWN until onCreate runs, and being static
	 * it is shared by every instance.
	 */
	protected static int		m_nStoreType = 0;
	
	/**
	 * Static helpers survive activity recreation; a null field means the next onCreate builds a
	 * new one.
	 */
	protected static GooglePlayBilling m_GooglePlayBilling;
	protected static AmazonInAppPurchasing m_AmazonInAppPurchasing;
	protected static HttpClientBridge m_HttpClient;
	protected static X509Bridge m_X509Checker;
	protected static SharedPreferencesBridge m_SharedPreferences;
	
	/**
	 * Both are set to this in onCreate so the Runnables posted in postFrameCallback and MessageBox
	 * can reach the activity.
	 */
	private Choreographer.FrameCallback m_FrameCallback = null;
	private android.app.NativeActivity m_NativeActivity = null;
	/**
	 * True while a dialog is showing; it is read and written only inside Runnables run on the UI
	 * thread.
	 */
	private boolean m_bMessageBox = false;
	private BroadcastReceiver m_A2dpReceiver = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Global.Printf("AskaActivity::onCreate called");
		
		m_FrameCallback = this;
		m_NativeActivity = this;
		
		super.onCreate(savedInstanceState);
		
		// Hardware volume keys then adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// The installer name may be null, for instance on a sideloaded install, and null falls to
		// the Google Play branch; an installer named com.amazon.x selects Amazon.
		String sIS = getPackageManager().getInstallerPackageName(getPackageName());
		if(sIS!=null && sIS.startsWith("com.amazon")){
			m_nStoreType = STORE_AMAZON;
			Global.Printf("Amazon appstore Application : " + sIS); 
		}else{		// any other installer, or none, is treated as Google Play
			m_nStoreType = STORE_GOOGLEPLAY;
			Global.Printf("GooglePlay Application : " + sIS); 
		}
		
		if(m_nStoreType == STORE_GOOGLEPLAY){
			// The Google Play helper is never cleared in onDestroy, so its setup runs once per
			// process.
			if(m_GooglePlayBilling == null){
				m_GooglePlayBilling = new GooglePlayBilling();
				m_GooglePlayBilling.StartSetup(this);
			}
		}else if(m_nStoreType == STORE_AMAZON){
			if(m_AmazonInAppPurchasing == null){
				m_AmazonInAppPurchasing = new AmazonInAppPurchasing();
				// A negative setup result is only logged; the helper stays assigned and is not set
				// up again.
				if(m_AmazonInAppPurchasing.StartSetup(this) < 0)
					Global.Printf("Error: AmazonInAppPurchasing StartSetup failed.");
			}
		}
		
		if(m_HttpClient == null){
			m_HttpClient = new HttpClientBridge();
		}
		if(m_X509Checker == null){
			m_X509Checker = new X509Bridge();
		}
		if(m_SharedPreferences == null){
			m_SharedPreferences = new SharedPreferencesBridge();
		}
		
		// The receiver is registered on this activity and reports to it until onDestroy.
		registerReceiver(
			m_A2dpReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (android.bluetooth.BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED.equals(action)) {
						// A missing extra yields -1, which matches neither case, so the broadcast
						// is ignored.
						int state = intent.getIntExtra(android.bluetooth.BluetoothA2dp.EXTRA_STATE, -1);
						AskaActivity activity = AskaActivity.this;
						switch(state){
							case android.bluetooth.BluetoothA2dp.STATE_PLAYING:
								activity.BluetoothA2dpPlaying();
								break;
							case android.bluetooth.BluetoothA2dp.STATE_NOT_PLAYING:
								activity.BluetoothA2dpNotPlaying();
								break;
						}
					}
				}
			}, 
			new IntentFilter(android.bluetooth.BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED) 
		);
	}
	
	@Override
	public void onDestroy()
	{
		Global.Printf("AskaActivity::onDestroy called");
		
		// Pairs with the registration in onCreate; the receiver holds this activity until it is
		// removed.
		unregisterReceiver(m_A2dpReceiver);
		
		if(m_AmazonInAppPurchasing != null){
			// Dispose receives this activity before the reference is dropped, and the next
			// onCreate creates a new helper.
			m_AmazonInAppPurchasing.Dispose(this);
			m_AmazonInAppPurchasing = null;
		}
		
		// Nulling these makes the bridge methods below return their failure values until the next
		// onCreate.
		if(m_HttpClient != null){
			m_HttpClient = null;
		}
		if(m_X509Checker != null){
			m_X509Checker = null;
		}
		if(m_SharedPreferences != null){
			m_SharedPreferences = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		Global.Printf("AskaActivity::onResume called");
		
		super.onResume();
		
		// Only the Amazon helper is notified on resume.
		if(m_AmazonInAppPurchasing != null){
			m_AmazonInAppPurchasing.OnResume();
		}
	}
	
	@Override
	protected void onActivityResult  (int requestCode, int resultCode, Intent data) 
	{
	}
	
	public Boolean IsDebugMode(){
		return Global.___DEBUG;
	}
	
	public int GetStoreType(){
		return m_nStoreType;
	}
	
	/**
	 * Returns 0 only for Google Play; Amazon and an unknown store both give -1.
	 */
	public int CanPurchaseDevice(){
		if(m_nStoreType == STORE_GOOGLEPLAY){
			return 0;
		}else if(m_nStoreType == STORE_AMAZON){
			return -1;
		}
		return -1;
	}
	
	public int RequestProduct_GooglePlay(String[] sProductIdArray, int nProductType){
		if(m_nStoreType != STORE_GOOGLEPLAY) return -1;
		return m_GooglePlayBilling.RequestProduct(sProductIdArray, nProductType);
	}
	public int RequestProduct_Amazon(String[] sProductIdArray)	{
		if(m_nStoreType != STORE_AMAZON) return -1;
		return m_AmazonInAppPurchasing.RequestProduct(this, sProductIdArray);
	}
	
	/**
	 * Dispatch goes by which helper exists, not by m_nStoreType; Google Play is checked first, and
	 * null comes back when neither exists.
	 */
	public String[] GetProductDetailResult(){
		if(m_GooglePlayBilling != null)
			return m_GooglePlayBilling.GetProductDetailResult();
		else if(m_AmazonInAppPurchasing != null)
			return m_AmazonInAppPurchasing.GetProductDetailResult();
		else
			return null;
	}
	
	
	public int PurchaseProduct_GooglePlay(String sProductId, String sPayLoad, String sObsfucatedAccountId){
		if(m_nStoreType != STORE_GOOGLEPLAY) return -1;
		return m_GooglePlayBilling.PurchaseProduct(sProductId, sPayLoad, sObsfucatedAccountId); 
	}
	public int PurchaseProduct_Amazon(String sProductId){
		if(m_nStoreType != STORE_AMAZON) return -1;
		return m_AmazonInAppPurchasing.PurchaseProduct(this, sProductId);
	}
	
	
	public String[] GetPurchaseProductResult(){
		if(m_GooglePlayBilling != null)
			return m_GooglePlayBilling.GetPurchaseProductResult();
		else if(m_AmazonInAppPurchasing != null)
			return m_AmazonInAppPurchasing.GetPurchaseProductResult();
		else
			return null;
	}
	
	/**
	 * Google Play passes the product type along. Amazon takes the token with this activity instead.
	 */
	public int ConsumeProduct(String sPurchaseToken, int nProductType){
		// Returns -1 when no billing helper exists.
		if(m_GooglePlayBilling != null)
			return m_GooglePlayBilling.ConsumeProduct(sPurchaseToken, nProductType);
		else if(m_AmazonInAppPurchasing != null)
			return m_AmazonInAppPurchasing.ConsumeProduct(this, sPurchaseToken);
		else
			return -1;
	}
	
	public int GetConsumeProductResult_GooglePlay(){
		if(m_nStoreType != STORE_GOOGLEPLAY) return -1;
		return m_GooglePlayBilling.GetConsumeProductResult();
	}
	
	public int GetPurchases_GooglePlay(int nProductType){
		if(m_nStoreType != STORE_GOOGLEPLAY) return -1;
		return m_GooglePlayBilling.QueryPurchases(nProductType);
	}
	
	public int GetPurchaseUpdates_Amazon(boolean bReset){
		if(m_nStoreType != STORE_AMAZON) return -1;
		return m_AmazonInAppPurchasing.GetPurchaseUpdates(this, bReset);
	}
	
	public String[] GetPurchasesResult(){
		if(m_GooglePlayBilling != null){
			return m_GooglePlayBilling.GetQueryPurchasesResult();
		}
		else if(m_AmazonInAppPurchasing != null){
			return m_AmazonInAppPurchasing.GetPurchaseUpdatesResult();
		}
		else
			return null;
	}
	
	/**
	 * Each HTTP bridge method does nothing or returns a failure value (false, -1, 0 or null) when
	 * the client has been cleared by onDestroy.
	 */
	public Boolean AbortHttpRequest(){
		if(m_HttpClient == null) return false;
		return m_HttpClient.AbortRequest();
	}
	
	public Boolean SetHttpUserAgent(String sAgent){
		if(m_HttpClient == null) return false;
		m_HttpClient.SetUserAgent(sAgent);
		return true;
	}
	
	public void SetContentType(String sContentType){
		if(m_HttpClient == null) return;
		m_HttpClient.SetContentType(sContentType);
	}
	
	public void SetHttpProxy(int nProxyPort, String sProxyHost){
		if(m_HttpClient == null) return;
		// The port comes first here but second in the helper call.
		m_HttpClient.SetProxy(sProxyHost, nProxyPort);
	}
	
	public int HttpRequest(String sUrl, int nFlagBit, byte[] byData, int nMethod){
		if(m_HttpClient == null) return -1;
		return m_HttpClient.RequestHttp(sUrl, nFlagBit, byData, nMethod);
	}
	
	public void AddHttpHeader(String sName, String sProperty){
		if(m_HttpClient == null) return;
		m_HttpClient.AddProperty(sName, sProperty);
	}
	
	public void SetAuthHeader(String sBasicAuth){
		if(m_HttpClient == null) return;
		// The caller supplies the full header value, which is passed on unchanged.
		m_HttpClient.AddProperty("Authorization", sBasicAuth);
	}
	
	public int GetStatusCode(){
		// No client gives 0 here, not -1.
		if(m_HttpClient == null) return 0;
		return m_HttpClient.GetStatusCode();
	}
	
	public String GetHttpHeader(){
		if(m_HttpClient == null) return null;
		return m_HttpClient.GetHeader();
	}
	
	public int ReadHttpResponse(byte[] byResponse){
		if(m_HttpClient == null) return -1;
		return m_HttpClient.ReadResoponse(byResponse);
	}
	
	/**
	 * The X509 calls share the same null guard and return false without a checker.
	 */
	public Boolean InitX509(int nNum){
		if(m_X509Checker == null) return false;
		return m_X509Checker.Init(nNum);
	}
	
	public Boolean AddDERX509(byte[] byCert, int nLength){
		if(m_X509Checker == null) return false;
		return m_X509Checker.AddDER(byCert, nLength);
	}
	
	public Boolean EvaluateX509(){
		if(m_X509Checker == null) return false;
		return m_X509Checker.Evaluate();
	}
	
	public Boolean SetSharedPreferences(String sSection, String sKey, byte[] byValue){
		if(m_SharedPreferences == null) return false;
		// Each call opens the preferences file named by the section in private mode, so each
		// section is kept apart.
		SharedPreferences shp = getSharedPreferences( sSection, Context.MODE_PRIVATE);
		return m_SharedPreferences.Set(shp, sKey, byValue);
	}
	
	public byte[] GetSharedPreferences(String sSection, String sKey){
		if(m_SharedPreferences == null) return null;
		SharedPreferences shp = getSharedPreferences( sSection, Context.MODE_PRIVATE);
		return m_SharedPreferences.Get(shp, sKey);
	}
	
	public Boolean RemoveSharedPreferences(String sSection, String sKey){
		if(m_SharedPreferences == null) return false;
		SharedPreferences shp = getSharedPreferences( sSection, Context.MODE_PRIVATE);
		// True is returned whenever the helper exists; the helper's outcome is not checked.
		m_SharedPreferences.Remove(shp, sKey);
		return true;
	}
	
	public Boolean ClearSharedPreferences(String sSection){
		if(m_SharedPreferences == null) return false;
		SharedPreferences shp = getSharedPreferences( sSection, Context.MODE_PRIVATE);
		m_SharedPreferences.Clear(shp);
		return true;
	}
	
	@Override
	public void doFrame(long frameTimeNanos)
	{
		// The callback is posted again only while the native side returns true; false ends the
		// loop until postFrameCallback is called again.
		if(VSyncCallback())	{
			Choreographer.getInstance().postFrameCallback(this);
		}
	}
	
	public void postFrameCallback()
	{
		// Posting from the UI thread ties the callback to that thread's Choreographer, since
		// getInstance returns the instance of the calling thread.
		runOnUiThread (
			new Runnable() {
				public void run() {
					Choreographer.getInstance().postFrameCallback(
						AskaActivity.this.m_FrameCallback); 
				}
			}
		);
	}
	
	public void MessageBox(final String sMessage){
		runOnUiThread (
			new Runnable() {
				public void run() {
					// A message that arrives while a dialog is open is dropped, not queued.
					if(!m_bMessageBox){
						m_bMessageBox = true;
						AlertDialog.Builder builder = new AlertDialog.Builder(AskaActivity.this.m_NativeActivity);
						builder.setMessage(sMessage);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){ 
							public void onClick(DialogInterface dialog, int whichButton) {
								// OK and cancel both reset the flag so the next message can show.
								m_bMessageBox = false;
							}
						});
						// Back or a touch outside closes the dialog too.
						builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
							public void onCancel(DialogInterface dialog) {
								m_bMessageBox = false;
							}
						});
						builder.show();
					}
				}
			}
		);
	}
	
	private native boolean VSyncCallback();
	public native void BluetoothA2dpPlaying();
	public native void BluetoothA2dpNotPlaying();
}
