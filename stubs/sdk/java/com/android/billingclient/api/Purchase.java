// Stand-in for Play Billing 3 (see BillingClient): a purchase, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.json = new JSONObject(jsonPurchaseInfo);
	}

	public String getSku() { return json.optString("productId"); }

	/**
	 * Returns the raw purchaseState, 0 when absent; Play Billing gives PENDING for 4 and PURCHASED
	 * otherwise.
	 */
	public int getPurchaseState() { return json.optInt("purchaseState"); }

	public String getPurchaseToken() { return json.optString("purchaseToken"); }

	public String getOriginalJson() { return originalJson; }

	public String getSignature() { return signature; }

	public static class PurchasesResult {
		private final BillingResult billingResult;
		private final List<Purchase> purchases;

		PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
			this.billingResult = billingResult;
			this.purchases = purchases;
		}

		public int getResponseCode() { return billingResult.getResponseCode(); }

		public List<Purchase> getPurchasesList() { return purchases; }
	}
}
