// Stand-in for Play Billing 3 (see BillingClient).
package com.android.billingclient.api;

public class BillingFlowParams {
	SkuDetails skuDetails;
	String accountId;
	String developerId;

	public static Builder newBuilder() { return new Builder(); }

	public static class Builder {
		private final BillingFlowParams params = new BillingFlowParams();

		public Builder setSkuDetails(SkuDetails skuDetails) {
			params.skuDetails = skuDetails;
			return this;
		}

		public Builder setAccountId(String accountId) {
			params.accountId = accountId;
			return this;
		}

		public Builder setDeveloperId(String developerId) {
			params.developerId = developerId;
			return this;
		}

		public BillingFlowParams build() { return params; }
	}
}
