// Stand-in for Amazon In-App Purchasing, which can't be had here. Its local store answers
// unpaid: user data succeeds with a local user and the device's country as marketplace; unknown
// SKUs come back unavailable; a purchase fails; purchase updates are empty. Only a test's own
// call to addTestProduct puts a product in the store or lets its purchase through. Responses come
// on the main looper, and each call is logged under the tag "PurchasingService".
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
	private static final String TAG = "PurchasingService";
	public static final boolean IS_SANDBOX_MODE = true;

	private static final Map<String, Product> products = new LinkedHashMap<>();
	private static final Set<String> paidSkus = new HashSet<>();
	private static final List<Receipt> receipts = new ArrayList<>();
	private static PurchasingListener listener;
	private static UserData userData;

	/** For tests only: puts a product in the store; letPurchaseThrough makes its purchases succeed. */
	public static void addTestProduct(String sku, Product product, boolean letPurchaseThrough) {
		products.put(sku, product);
		if (letPurchaseThrough) paidSkus.add(sku);
	}

	private static void post(Runnable response) { new Handler(Looper.getMainLooper()).post(response); }

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
		userData = new UserData("local-" + context.getPackageName(), Locale.getDefault().getCountry());
	}

	public static void getUserData() {
		Log.i(TAG, "user data " + userData.getUserId() + " " + userData.getMarketplace());
		post(() -> listener.onUserDataResponse(new UserDataResponse(userData)));
	}

	public static void getProductData(Set<String> skus) {
		final Map<String, Product> found = new LinkedHashMap<>();
		final Set<String> unavailable = new HashSet<>();
		for (String sku : skus) {
			if (products.containsKey(sku)) found.put(sku, products.get(sku));
			else unavailable.add(sku);
		}
		Log.i(TAG, "product data " + found.keySet() + " unavailable " + unavailable);
		post(() -> listener.onProductDataResponse(new ProductDataResponse(found, unavailable)));
	}

	public static void purchase(String sku) {
		Receipt receipt = null;
		PurchaseResponse.RequestStatus status = PurchaseResponse.RequestStatus.INVALID_SKU;
		if (paidSkus.contains(sku)) {
			receipt = new Receipt(UUID.randomUUID().toString(), sku, products.get(sku).getProductType());
			receipts.add(receipt);
			status = PurchaseResponse.RequestStatus.SUCCESSFUL;
		} else if (products.containsKey(sku)) {
			status = PurchaseResponse.RequestStatus.FAILED;
		}
		Log.i(TAG, "purchase " + sku + ": " + status);
		final PurchaseResponse response = new PurchaseResponse(UUID.randomUUID().toString(), status, userData, receipt);
		post(() -> listener.onPurchaseResponse(response));
	}

	public static void getPurchaseUpdates(boolean reset) {
		final List<Receipt> found = new ArrayList<>(receipts);
		Log.i(TAG, "purchase updates reset=" + reset + ": " + found.size());
		post(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(userData, found)));
	}

	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
		for (Receipt receipt : receipts) {
			if (receipt.getReceiptId().equals(receiptId) && receipt.getProductType() == ProductType.CONSUMABLE) {
				receipts.remove(receipt);
				break;
			}
		}
		Log.i(TAG, "fulfillment " + receiptId + " " + result);
	}
}
