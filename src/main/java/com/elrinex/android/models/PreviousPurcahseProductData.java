package com.elrinex.android.models;

/**
 * This java file contains the objects of a product line of a previous order
 */

public class PreviousPurcahseProductData {
	public String productQuantity, productName;

	/**
	 * Quantity is text: a numeric quantity 1 from the server is kept as "1".
	 */
	public PreviousPurcahseProductData(String productQuantity, String productName) {
		this.productQuantity = productQuantity;
		this.productName = productName;
	}
}
