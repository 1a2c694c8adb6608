// Stand-in for Amazon In-App Purchasing (see com.amazon.device.iap.PurchasingService).
package com.amazon.device.iap.model;

public final class Product {
	private final ProductType productType;
	private final String title;
	private final String description;
	private final String price;

	/**
	 * Takes no SKU, while Amazon's Product also offers getSku.
	 */
	public Product(ProductType productType, String title, String description, String price) {
		this.productType = productType;
		this.title = title;
		this.description = description;
		this.price = price;
	}

	public ProductType getProductType() { return productType; }

	public String getTitle() { return title; }

	public String getDescription() { return description; }

	public String getPrice() { return price; }
}
