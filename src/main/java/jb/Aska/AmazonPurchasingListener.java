/*
 * Receives Amazon purchasing service callbacks and passes each outcome to the
 * AmazonInAppPurchasing instance it was built with, translating request statuses into that class's
 * result codes. User data responses write the user ID and marketplace fields directly. Product,
 * purchase and purchase-update responses call its Set/Add methods or raise its finished flag,
 * which its polling getters read. A status not listed in a switch leaves that instance unchanged.
 */
package jb.Aska;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Set;

class AmazonPurchasingListener implements PurchasingListener{
	private final AmazonInAppPurchasing iap;

	public AmazonPurchasingListener(AmazonInAppPurchasing iap) {
		this.iap = iap;
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) {
		final UserDataResponse.RequestStatus status = response.getRequestStatus();
		Global.Printf("onUserDataResponse: RequestStatus (" + status + ")");

		switch (status) {
			case SUCCESSFUL:
				Global.Printf("UserData: userID (" + response.getUserData().getUserId() + "), marketplace (" + response.getUserData().getMarketplace() + ")");
				// The marketplace stored here later chooses the currency code in
				// SetProductDetailResult.
				iap.m_strUserID = response.getUserData().getUserId();
				iap.m_strMarketplace = response.getUserData().getMarketplace();
				break;

			case FAILED:
			case NOT_SUPPORTED:
				iap.m_strUserID = null;
				iap.m_strMarketplace = null;
				break;
		}
	}

	@Override
	public void onProductDataResponse(final ProductDataResponse response) {
		final ProductDataResponse.RequestStatus status = response.getRequestStatus();
		Global.Printf("onProductDataResponse: RequestStatus (" + status + ")");

		switch (status) {
			case SUCCESSFUL:
				final Set<String> unavailableSkus = response.getUnavailableSkus();
				// Unavailable SKUs are only logged; nothing about them is passed to the iap
				// instance.
				if(unavailableSkus.size() > 0)
					Global.Printf("onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
				
				iap.SetProductDetailResult(AmazonInAppPurchasing.RESPONSE_RESULT_OK, response.getProductData());
				break;

			case FAILED:
			case NOT_SUPPORTED:
				Global.Printf("onProductDataResponse: failed, should retry request");
				// Passing null with the error code makes SetProductDetailResult store a
				// single-element array.
				iap.SetProductDetailResult(AmazonInAppPurchasing.RESPONSE_RESULT_ERROR, null);
				break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
		final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
		Global.Printf("onPurchaseUpdatesResponse: RequestStatus (" + status + ")");

		switch (status) {
			case SUCCESSFUL:
				// Receipts from every page are appended to the same list that GetPurchaseUpdates
				// created.
				if(response.getReceipts().size() > 0){
					iap.AddPurchaseUpdatesResult(response.getReceipts(), response.getUserData());
				}
				
				// While more pages remain, the finished flag stays false, so the poller never
				// receives a partial list.
				if (response.hasMore()) {
					// Initiate another request for more data.
					PurchasingService.getPurchaseUpdates(false);
				}
				else
				{
					iap.m_bFinishedPurchaseUpdates = true;
				}
				break;

			case FAILED:
			case NOT_SUPPORTED:
				Global.Printf("onPurchaseUpdatesResponse: failed, should retry request");
				// Only the leading result slot changes; receipts added from earlier pages stay in
				// the list.
				iap.SetPurchaseUpdatesResult(AmazonInAppPurchasing.RESPONSE_RESULT_ERROR);
				iap.m_bFinishedPurchaseUpdates = true;
				break;
		}
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse response) {
		final String requestId = response.getRequestId().toString();
		final String userId = response.getUserData().getUserId();
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();
		Global.Printf("onPurchaseResponse: requestId (" + requestId + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");

		switch(status) {
			case SUCCESSFUL:
				iap.SetPurchaseProductResult(AmazonInAppPurchasing.RESPONSE_RESULT_OK, response.getReceipt(), response.getUserData());
				break;

			case ALREADY_PURCHASED:
				// Non-success outcomes pass a null receipt, which SetPurchaseProductResult reads
				// only for the OK code.
				iap.SetPurchaseProductResult(AmazonInAppPurchasing.RESPONSE_RESULT_ITEM_ALREADY_OWNED, null, response.getUserData());
				break;

			case INVALID_SKU:
				iap.SetPurchaseProductResult(AmazonInAppPurchasing.RESPONSE_RESULT_ITEM_UNAVAILABLE, null, response.getUserData());
				break;

			case FAILED:
			case NOT_SUPPORTED:
				iap.SetPurchaseProductResult(AmazonInAppPurchasing.RESPONSE_RESULT_ERROR, null, response.getUserData());
				break;
		}
	}
}
