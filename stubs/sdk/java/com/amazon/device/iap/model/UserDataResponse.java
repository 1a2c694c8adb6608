// Stand-in for Amazon In-App Purchasing (see com.amazon.device.iap.PurchasingService).
package com.amazon.device.iap.model;

public final class UserDataResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final UserData userData;

	public UserDataResponse(UserData userData) { this.userData = userData; }

	/**
	 * Always SUCCESSFUL, unlike the reported status.
	 */
	public RequestStatus getRequestStatus() { return RequestStatus.SUCCESSFUL; }

	public UserData getUserData() { return userData; }
}
