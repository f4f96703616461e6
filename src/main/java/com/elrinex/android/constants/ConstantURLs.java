package com.elrinex.android.constants;

/**
 * The shop server's addresses. BASE_URL comes from the system property "store.url", so that a run
 * or a test can point the app at another server; it ends in "/".
 */
public class ConstantURLs {

	/**
	 * Read once when the class loads, so setting the property later has no effect. The paths below
	 * are joined without a separator, so a replacement must also end in "/".
	 */
	public static final String BASE_URL = System.getProperty("store.url", "http://www.store.example/api/");

	public static final String SIGN_IN = BASE_URL + "user/login";
	public static final String SIGN_UP = BASE_URL + "user/register";
	public static final String SIGNOUT = BASE_URL + "user/logout";
	// The username is appended.
	public static final String LOOK_UP = BASE_URL + "user/lookup/";
	public static final String FORGOT_PASSWORD = BASE_URL + "user/password";

	// The category name or search term is appended, then "&&start=N".
	public static final String CATEGORY = BASE_URL + "products/category?name=";
	public static final String SEARCH = BASE_URL + "products/search?keys=";
	public static final String TOP_SELLERS = BASE_URL + "products/top-sellers";
	// The product id is appended.
	public static final String RELATED_PRODUCTS = BASE_URL + "products/related/";
	public static final String PROMOTIONS_RETRIEVE = BASE_URL + "promotions";
	public static final String ADVERTISEMENTS = BASE_URL + "advertisements";
	// The page key is appended.
	public static final String PAGES = BASE_URL + "pages/";

	public static final String UPDATE_CART = BASE_URL + "cart";
	public static final String UPDATE_USER_CART = BASE_URL + "cart/user";
	public static final String UPDATE_CHECKOUT = BASE_URL + "checkout";
	public static final String PREVIOUS_ORDERS = BASE_URL + "orders";

	// The order id is appended; the gateway sends the customer back to PAYMENT_RETURN.
	public static final String PAYMENT_PAGE = BASE_URL + "payment/pay/";
	/**
	 * Matched by prefix in PrePostPaymentActivity, so the query string the gateway appends still
	 * matches.
	 */
	public static final String PAYMENT_RETURN = BASE_URL + "payment/return";
	public static final String UPDATE_PAYMENT_STATUS = BASE_URL + "payment/status";
}
