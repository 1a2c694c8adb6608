// Stand-in for Play Billing 3 (Google Play's billing library), which can't be had here. It
// connects to a local store that answers unpaid: no products, no purchases, a purchase flow ends
// USER_CANCELED, consume and acknowledge answer ITEM_NOT_OWNED. Only a test's own call to
// addTestProduct puts a product in the store or lets its purchase through; such a purchase is
// signed (SHA1withRSA) with a key made once a process. Callbacks come on the main looper, and each
// call is logged under the tag "BillingClient".
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
	private static final String TAG = "BillingClient";
	private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
	private static final Set<String> paidSkus = new HashSet<>();
	private static final List<Purchase> owned = new ArrayList<>();
	private static PrivateKey signingKey;

	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static final class SkuType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	/** For tests only: puts a product in the store; letPurchaseThrough makes its purchases succeed. */
	public static void addTestProduct(String skuDetailsJson, boolean letPurchaseThrough) throws JSONException {
		SkuDetails details = new SkuDetails(skuDetailsJson);
		products.put(details.getSku(), details);
		if (letPurchaseThrough) paidSkus.add(details.getSku());
	}

	private final Context context;
	private final PurchasesUpdatedListener listener;
	private boolean ready;

	private BillingClient(Context context, PurchasesUpdatedListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) { return new Builder(context); }

	public static final class Builder {
		private final Context context;
		private PurchasesUpdatedListener listener;

		private Builder(Context context) { this.context = context; }

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Does nothing. In Play Billing 3, build fails unless pending purchases are enabled, but
		 * this build works without the call.
		 */
		public Builder enablePendingPurchases() { return this; }

		/**
		 * No listener check here, while the library's build throws when none is set.
		 */
		public BillingClient build() { return new BillingClient(context, listener); }
	}

	private static void post(Runnable callback) { new Handler(Looper.getMainLooper()).post(callback); }

	public boolean isReady() { return ready; }

	/**
	 * Sets ready and reports OK without binding any service; the library connects to the Play
	 * Store and can report failures.
	 */
	public void startConnection(final BillingClientStateListener stateListener) {
		Log.i(TAG, "connect");
		ready = true;
		post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
	}

	public void endConnection() {
		Log.i(TAG, "disconnect");
		ready = false;
	}

	/**
	 * Answers even when not connected, where the library gives SERVICE_DISCONNECTED.
	 */
	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
		final List<SkuDetails> found = new ArrayList<>();
		for (String sku : params.skus) {
			SkuDetails details = products.get(sku);
			if (details != null && details.getType().equals(params.type)) found.add(details);
		}
		Log.i(TAG, "sku details " + params.skus + " " + params.type + ": " + found.size());
		post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
	}

	/**
	 * Shows no purchase screen and ignores the activity; the outcome is fixed by addTestProduct,
	 * not by a user in Google Play's flow.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		String sku = params.skuDetails.getSku();
		if (!products.containsKey(sku)) return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
		final List<Purchase> bought;
		if (paidSkus.contains(sku)) {
			bought = Collections.singletonList(newPurchase(params));
			owned.addAll(bought);
		} else {
			bought = null;
		}
		Log.i(TAG, "purchase " + sku + (bought != null ? " paid" : " canceled"));
		final int code = bought != null ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED;
		post(() -> listener.onPurchasesUpdated(new BillingResult(code), bought));
		return new BillingResult(BillingResponseCode.OK);
	}

	private Purchase newPurchase(BillingFlowParams params) {
		try {
			JSONObject json = new JSONObject()
					.put("orderId", "GPA." + UUID.randomUUID())
					.put("packageName", context.getPackageName())
					.put("productId", params.skuDetails.getSku())
					.put("type", params.skuDetails.getType())
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0)
					.put("purchaseToken", UUID.randomUUID().toString())
					.put("obfuscatedAccountId", params.accountId);
			String data = json.toString();
			if (signingKey == null) signingKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(signingKey);
			signer.update(data.getBytes("UTF-8"));
			return new Purchase(data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
		} catch (JSONException | GeneralSecurityException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		List<Purchase> found = new ArrayList<>();
		for (Purchase purchase : owned) {
			if (products.get(purchase.getSku()).getType().equals(skuType)) found.add(purchase);
		}
		Log.i(TAG, "purchases " + skuType + ": " + found.size());
		return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), found);
	}

	private static int release(String purchaseToken, boolean consume) {
		for (Purchase purchase : owned) {
			if (purchase.getPurchaseToken().equals(purchaseToken)) {
				if (consume) owned.remove(purchase);
				return BillingResponseCode.OK;
			}
		}
		return BillingResponseCode.ITEM_NOT_OWNED;
	}

	public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
		final String token = params.purchaseToken;
		final int code = release(token, true);
		Log.i(TAG, "consume " + token + ": " + code);
		post(() -> consumeListener.onConsumeResponse(new BillingResult(code), token));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
		final int code = release(params.purchaseToken, false);
		Log.i(TAG, "acknowledge " + params.purchaseToken + ": " + code);
		post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
	}
}
