/*
 * Mutable record of one product row as SetDataToView reads it from a cursor: an int serial number,
 * product id and quantity, plus string fields for the name, image, description, prices in two
 * currencies, category, discount, threshold and stock. Prices, threshold and stock are kept as
 * text, and callers parse them when needed, as the cart total does with productThreshold. There
 * are two constructors: one for catalogue rows without a quantity and one for cart rows that carry
 * it. Fields are public and also have getters and setters.
 */
package com.elrinex.android.models;

/**
 * This java file contains the objects of Product Data
 */

public class ProductItemData {
	/**
	 * In the cart total, productQuantity is compared with the parsed productThreshold to decide
	 * whether the discounted price applies.
	 */
	public int slNumber, productId, productQuantity;
	/**
	 * A discountValue of exactly "0" means full price in the cart total; any other text makes the
	 * item eligible for the discount.
	 */
	public String discountValue, discountPrice, discountPriceUSD, productThreshold, productStock, productName, productImageURL, productDescription, productPrice, productCategory, productPriceUSD;
	
	/**
	 * The parameter order matches cursor columns 0 to 12 in setDatatoTheGrid: column 8 is the
	 * discount value and columns 9 to 12 are the discount prices, threshold and stock.
	 */
	public ProductItemData(int slNum, int prodID, String prodName, String prodImageURL, String prodDescription, 
			String prodPrice, String prodPriceUSD, String prodCategory, String discount, String discountPrice, String discountPriceUSD, String productThreshold,
			String productStock) {
		
		slNumber = slNum;
		productId = prodID;
		productName = prodName;
		productImageURL = prodImageURL;
		productDescription = prodDescription;
		productPrice = prodPrice;
		productPriceUSD = prodPriceUSD;
		productCategory = prodCategory;
		// Catalogue rows carry no quantity, so it starts at 0 until setProductQuantity changes it.
		productQuantity = 0;
		discountValue = discount;
		this.discountPrice = discountPrice;
		this.discountPriceUSD = discountPriceUSD;
		this.productThreshold = productThreshold;
		this.productStock = productStock;
	}
	
	/**
	 * Cart form: the quantity sits ninth, matching cursor column 8, which moves the discount
	 * fields up by one, so the cursor needs 14 columns.
	 */
	public ProductItemData(int slNum, int prodID, String prodName, String prodImageURL, String prodDescription, 
			String prodPrice, String prodPriceUSD, String prodCategory, int quantity, String discount, 
			String discountPrice, String discountPriceUSD, String productThreshold, String productStock) {
		
		slNumber = slNum;
		productId = prodID;
		productName = prodName;
		productImageURL = prodImageURL;
		productDescription = prodDescription;
		productPrice = prodPrice;
		productPriceUSD = prodPriceUSD;
		productCategory = prodCategory;
		productQuantity = quantity;
		discountValue = discount;
		this.discountPrice = discountPrice;
		this.discountPriceUSD = discountPriceUSD;
		this.productThreshold = productThreshold;
		this.productStock = productStock;
	}
	
	public int getSlNumber() {
		return this.slNumber;
	}
	
	public void setSlNumber(int slNum) {
		this.slNumber = slNum;
	}
	
	public int getProductId() {
		return this.productId;
	}
	
	public void setProductId(int prodID) {
		this.productId = prodID;
	}
	
	public String getProductName() {
		return this.productName;
	}
	
	public void setProductName(String prodName) {
		this.productName = prodName;
	}
	
	public String getProductImageURL() {
		return this.productImageURL;
	}
	
	public void setProductImageURL(String prodImageURL) {
		this.productImageURL = prodImageURL;
	}
	
	public String getProductDescription() {
		return this.productDescription;
	}
	
	public void setProductDescription(String prodDescription) {
		this.productDescription = prodDescription;
	}
	
	public String getProductPrice() {
		return this.productPrice;
	}
	
	public void setProductPrice(String prodPrice) {
		this.productPrice = prodPrice;
	}
	
	public String getProductPriceUSD() {
		return this.productPriceUSD;
	}
	
	public void setProductPriceUSD(String prodPriceUSD) {
		this.productPriceUSD = prodPriceUSD;
	}
	
	public String getProductCategory() {
		return this.productCategory;
	}
	
	public void setProductCategory(String prodCategory) {
		this.productCategory = prodCategory;
	}
	
	public int getProductQuantity() {
		return this.productQuantity;
	}
	
	public void setProductQuantity(int quantity) {
		this.productQuantity = quantity;
	}

	public String getDiscountValue() {
		return this.discountValue;
	}
	
	public void setDiscountValue(String discount) {
		this.discountValue = discount;
	}
	
	public String getDiscountPrice() {
		return this.discountPrice;
	}
	
	public void setDiscountPrice(String discountPrice) {
		this.discountPrice = discountPrice;
	}
	
	public String getDiscountPriceUSD() {
		return this.discountPriceUSD;
	}
	
	public void setDiscountPriceUSD(String discountPriceUSD) {
		this.discountPriceUSD = discountPriceUSD;
	}
	
	public String getProductThreshold() {
		return this.productThreshold;
	}
	
	public void setProductThreshold(String productThreshold) {
		this.productThreshold = productThreshold;
	}
	
	public String getProductStock() {
		return this.productStock;
	}
	
	public void setProductStock(String productStock) {
		this.productStock = productStock;
	}
}
