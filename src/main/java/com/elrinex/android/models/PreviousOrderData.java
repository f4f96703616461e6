package com.elrinex.android.models;

/**
 * This java file contains the objects of a previous order
 */

public class PreviousOrderData {
	/**
	 * Every field is kept as the server's text; nothing is parsed or checked here.
	 */
	public String orderID, orderStatus, orderTotal, orderDate, orderUserName, orderAddress, orderProducts;

	/**
	 * orderProducts holds the order's product lines as the server sent them, a JSON array text.
	 */
	public PreviousOrderData(String orderID, String orderStatus, String orderTotal, String orderDate,
			String orderUserName, String orderAddress, String orderProducts) {
		this.orderID = orderID;
		this.orderStatus = orderStatus;
		this.orderTotal = orderTotal;
		this.orderDate = orderDate;
		this.orderUserName = orderUserName;
		this.orderAddress = orderAddress;
		this.orderProducts = orderProducts;
	}
}
