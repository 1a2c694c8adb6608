// Stand-in for Amazon In-App Purchasing (see com.amazon.device.iap.PurchasingService).
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final UserData userData;
	private final List<Receipt> receipts;

	public PurchaseUpdatesResponse(UserData userData, List<Receipt> receipts) {
		this.userData = userData;
		this.receipts = receipts;
	}

	/**
	 * Status is fixed at SUCCESSFUL and hasMore is always false, so there is never a second page.
	 */
	public RequestStatus getRequestStatus() { return RequestStatus.SUCCESSFUL; }

	public UserData getUserData() { return userData; }

	public List<Receipt> getReceipts() { return receipts; }

	public boolean hasMore() { return false; }
}
