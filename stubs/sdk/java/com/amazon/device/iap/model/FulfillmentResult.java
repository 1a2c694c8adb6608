// Stand-in for Amazon In-App Purchasing (see com.amazon.device.iap.PurchasingService).
package com.amazon.device.iap.model;

public enum FulfillmentResult {
	FULFILLED
}
