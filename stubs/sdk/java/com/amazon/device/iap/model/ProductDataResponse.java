// Stand-in for Amazon In-App Purchasing (see com.amazon.device.iap.PurchasingService).
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

public final class ProductDataResponse {
	public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

	private final Map<String, Product> productData;
	private final Set<String> unavailableSkus;

	public ProductDataResponse(Map<String, Product> productData, Set<String> unavailableSkus) {
		this.productData = productData;
		this.unavailableSkus = unavailableSkus;
	}

	/**
	 * Always SUCCESSFUL, unlike Amazon's response, which reports the real status.
	 */
	public RequestStatus getRequestStatus() { return RequestStatus.SUCCESSFUL; }

	public Map<String, Product> getProductData() { return productData; }

	public Set<String> getUnavailableSkus() { return unavailableSkus; }
}
