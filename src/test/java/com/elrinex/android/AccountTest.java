/*
 * Robolectric tests that drive the app's activities and checkout fragments through the Shop
 * helpers against the stub server, launching a guest home screen, choosing menu entries by title,
 * tapping views and waiting for the asynchronous results before checking views, toasts and the
 * UserDetails preferences. Server answers are cross-checked by calling its endpoints directly with
 * Shop.get and Shop.post. The private steps build on one another: checkout reaches the customer
 * step, toOtherInformation goes on through billing and pickup, and placeOrder finishes the order.
 * Static state in HomeActivity and LoginActivity is reset before each test because it outlives
 * one.
 */
package com.elrinex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.elrinex.android.constants.ConstantURLs;
import com.elrinex.android.fragments.CartFragment;
import com.elrinex.android.fragments.SCBillingInformationFragment;
import com.elrinex.android.fragments.SCFlightAndPickupFragment;
import com.elrinex.android.fragments.SCOrderSummaryFragment;
import com.elrinex.android.fragments.SCOtherInformationFragment;
import com.elrinex.android.fragments.SCUserInformationFragment;
import com.elrinex.android.models.PreviousPurcahseProductData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import stubserver.StoreServer;

/**
 * Signing in, up and out, the password reset, the previous orders and the information pages, from
 * the app's menus against the stub server; then the refusals and the parsing that they rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The account the stub server already knows; signing in with it stores the User ID "1".
	 */
	private static final String TRAVELLER = "traveller", PASSWORD = "secret123", MAIL = "traveller@store.example";
	/** New users' password, in letters outside Latin-1. */
	private static final String NEW_PASSWORD = "كلمة السر";
	/**
	 * Exact texts compared with toasts and field errors, so any change of wording in the app or
	 * server breaks the asserts.
	 */
	private static final String WRONG_LOGIN = "The username/password you entered is incorrect";
	private static final String TAKEN = "This username is already in use. Please try another.";
	/**
	 * Asset pages; the terms test also checks that both files exist under src/main/assets.
	 */
	private static final String TERMS_PAGE = "file:///android_asset/terms_n_conditions.html";
	private static final String CONTACT_PAGE = "file:///android_asset/contact.html";
	/**
	 * Positions in the pickup spinner: orders are placed with ARRIVAL, and DEPARTURE is used for
	 * the customs allowance case.
	 */
	private static final int ARRIVAL = 0, DEPARTURE = 1;

	@Before
	public void startAsAFreshProcess() {
		// The app's static state outlives a test; a new process would start with these values.
		HomeActivity.guestUserFlag = true;
		HomeActivity.h = null;
		LoginActivity.h = new Handler(Looper.getMainLooper());
	}

	@Test
	public void loginChecksItsFieldsRefusesAWrongPasswordAndOpensANewSignedInHome() throws Exception {
		// A fresh launch shows the three-entry guest menu.
		HomeActivity home = Shop.launch();
		assertEquals(guestMenu(home), Shop.menu(home));
		LoginActivity login = openLogin(home);

		// More than three characters each, spaces not counted; no sign-in starts before.
		submitLogin(login, "abc", "a b c ");
		// "abc" has exactly three characters and "a b c " has three once its spaces are dropped,
		// so both fields are refused.
		assertEquals("Please enter a valid username", error(login, R.id.usernameEditText));
		assertEquals("Please enter a valid password", error(login, R.id.passwordEditText));
		// The progress bar still gone shows no request was started.
		assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());

		// One character off; refused with the server's message.
		submitLogin(login, TRAVELLER, "secret124");
		assertEquals(WRONG_LOGIN, toastAfter(0));
		assertFalse(login.isFinishing());
		// An empty string is storedUser's default, so no User ID was written.
		assertEquals("", storedUser(login));

		submitLogin(login, TRAVELLER, PASSWORD);
		// A successful sign-in finishes the login screen and the old home screen, and a new
		// HomeActivity is started, which follow picks up.
		Shop.waitUntil(login::isFinishing);
		assertTrue(home.isFinishing());
		assertEquals("1", storedUser(login));
		HomeActivity signedIn = Shop.follow(login, HomeActivity.class);
		// The signed-in menu starts with the user's e-mail address.
		assertEquals(signedInMenu(signedIn, MAIL), Shop.menu(signedIn));
	}

	@Test
	public void signUpFromTheLoginScreenRefusesTakenNamesAndBadMailsThenSignsTheNewUserIn() throws Exception {
		HomeActivity home = Shop.launch();
		LoginActivity login = openLogin(home);
		SignUpActivity signUp = tapToOpen(login, login.findViewById(R.id.signUpTV), SignUpActivity.class);
		EditText name = (EditText) signUp.findViewById(R.id.usernameEditText);
		View progressBar = signUp.findViewById(R.id.progressBar);

		// A taken name is flagged as soon as its field is left...
		name.requestFocus();
		name.setText(TRAVELLER);
		// Moving the focus from the name field to the e-mail field is what starts the name
		// look-up.
		signUp.findViewById(R.id.emailAddressEditText).requestFocus();
		Shop.waitUntil(() -> name.getError() != null);
		assertEquals(TAKEN, name.getError().toString());
		// ...and signing up with it does not go on: a sign-up would keep the progress bar, or
		// would have been refused by the server with a toast.
		name.setError(null);
		fillSignUp(signUp, TRAVELLER, "someone@mail.example");
		Shop.waitUntil(() -> name.getError() != null);
		assertEquals(TAKEN, name.getError().toString());
		assertEquals(View.GONE, progressBar.getVisibility());
		assertEquals(0, ShadowToast.shownToastCount());

		// An invalid e-mail address is refused before anything is asked of the server. The name
		// holds spaces, which its look-up sends encoded.
		String user = unique("Carla Mendes ");
		fillSignUp(signUp, user, user + "@mail");
		assertEquals("Please enter a valid email address", error(signUp, R.id.emailAddressEditText));
		assertEquals(View.GONE, progressBar.getVisibility());
		assertFalse(signUp.isFinishing());
		assertEquals("", storedUser(signUp));

		// A valid sign-up finishes the sign-up screen and leads to a new home screen.
		HomeActivity signedIn = signUp(signUp, user);
		// The login screen it was opened from is finished too, so going back does not land on it.
		assertTrue(login.isFinishing());
		assertSignedUp(home, signedIn, user);

		// Signed out, the new user signs in again with the password as typed.
		Shop.choose(signedIn, signedIn.getString(R.string.action_logout));
		// Signing out is asynchronous; the guest flag turning true marks its end.
		Shop.waitUntil(() -> HomeActivity.guestUserFlag);
		LoginActivity again = openLogin(signedIn);
		// Signing in with the same non-Latin-1 password shows it was stored without loss.
		submitLogin(again, user, NEW_PASSWORD);
		Shop.waitUntil(again::isFinishing);
		assertEquals(signedInMenu(again, mail(user)), Shop.menu(Shop.follow(again, HomeActivity.class)));
	}

	@Test
	public void signUpFromTheCheckoutCreatesTheUserAndReturnsHomeSignedIn() throws Exception {
		HomeActivity home = Shop.launch();
		// One product in the cart is enough to reach the customer step.
		View customer = checkout(home, "Rose Eau");
		// The checkout's create-account row opens the same sign-up screen as the login screen
		// does.
		SignUpActivity signUp = tapToOpen(home, customer.findViewById(R.id.createNewAccountLayout), SignUpActivity.class);
		String user = unique("shopper");
		assertSignedUp(home, signUp(signUp, user), user);
	}

	@Test
	public void forgotPasswordFromLoginAndCheckoutSendsTheResetToRegisteredAddressesOnly() throws Exception {
		HomeActivity home = Shop.launch();
		LoginActivity login = openLogin(home);
		ForgotPasswordActivity fromLogin = tapToOpen(login, login.findViewById(R.id.requestPasswordTV),
				ForgotPasswordActivity.class);

		// Toasts are counted first so that toastAfter waits only for ones shown from here on.
		int toasts = ShadowToast.shownToastCount();
		// No dotted domain, so the address is refused on the device, by toast rather than field
		// error.
		requestReset(fromLogin, "traveller@store");
		assertEquals("Please enter a valid email address", toastAfter(toasts));

		String unknown = "nobody@store.example";
		requestReset(fromLogin, unknown);
		// The refusal text is taken from the server itself for an unknown address, so it is not
		// written into the test.
		String reason = new JSONArray(Shop.post(ConstantURLs.FORGOT_PASSWORD, "{\"mail\":\"" + unknown + "\"}")).getString(0);
		// One toast came before, so this waits for the second new one.
		assertEquals(reason, toastAfter(toasts + 1));
		// On refusal the input stays and the sent message stays hidden.
		assertEquals(View.VISIBLE, fromLogin.findViewById(R.id.inputArea).getVisibility());
		assertEquals(View.GONE, fromLogin.findViewById(R.id.messageLayout).getVisibility());

		assertResetSent(fromLogin);

		// Back from login to the same home screen, to check the reset from the checkout path too.
		login.onBackPressed();
		View customer = checkout(home, "Rose Eau");
		assertResetSent(tapToOpen(home, customer.findViewById(R.id.requestPasswordTV), ForgotPasswordActivity.class));
	}

	@Test
	public void logoutSignsOutOnTheServerForgetsTheUserAndBringsBackTheGuestMenu() throws Exception {
		HomeActivity home = signIn(Shop.launch());
		Shop.choose(home, home.getString(R.string.action_logout));
		Shop.waitUntil(() -> HomeActivity.guestUserFlag);

		// Signing out took a token: the server ended the session only with one.
		assertFalse("still signed in on the server", signOutOnServer("1"));
		// Both the user ID and the e-mail address are removed from UserDetails.
		assertFalse(home.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).contains("User ID"));
		assertFalse(home.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).contains("Email"));
		assertEquals(guestMenu(home), Shop.menu(home));
		// The guest menu works again.
		openLogin(home);
	}

	@Test
	public void previousOrdersListTheUsersCheckoutOrdersAndOpenTheirDetails() throws Exception {
		LoginActivity login = openLogin(Shop.launch());
		// A new user, so the order list can only hold the order placed below.
		String user = unique("buyer");
		HomeActivity home = signUp(tapToOpen(login, login.findViewById(R.id.signUpTV), SignUpActivity.class), user);
		// Rose Eau twice becomes one line of quantity 2, as checked on the details screen.
		String orderId = placeOrder(home, "Rose Eau", "Rose Eau", "Noise Cancelling");

		// A dropped connection ends the wait, with no list.
		StoreServer.dropNext("orders");
		Shop.choose(home, home.getString(R.string.action_prev_orders));
		// Each menu choice opens a new PreviousOrdersActivity, so the second one below starts a
		// clean load.
		PreviousOrdersActivity dropped = Shop.follow(home, PreviousOrdersActivity.class);
		// Waits for the progress bar to leave VISIBLE, which ends the load whether or not it
		// failed.
		Shop.waitUntil(() -> dropped.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
		assertEquals(0, ((ListView) dropped.findViewById(R.id.orderListView)).getCount());

		Shop.choose(home, home.getString(R.string.action_prev_orders));
		PreviousOrdersActivity orders = Shop.follow(home, PreviousOrdersActivity.class);
		// The expected orders are fetched directly with the uid the app stored.
		JSONArray expected = new JSONArray(Shop.post(ConstantURLs.PREVIOUS_ORDERS,
				new JSONObject().put("uid", storedUser(home)).toString()));
		assertEquals(1, expected.length());
		JSONObject order = expected.getJSONObject(0);
		assertEquals(orderId, order.getString("order_id"));
		ListView list = (ListView) orders.findViewById(R.id.orderListView);
		// Waits for the list to lay out its single row.
		Shop.waitUntil(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("Order ID: " + orderId, Shop.text(row, R.id.orderIdTV));
		// The order date shows as LocalDate.toString gives it, year-month-day, for today.
		assertEquals(LocalDate.now().toString(), Shop.text(row, R.id.orderDateTV));
		assertEquals("Status: pending", Shop.text(row, R.id.orderStatusTV));

		PreviousOrderDetailsActivity details = tapToOpen(orders, row, PreviousOrderDetailsActivity.class);
		// The decor view lets the text lookups search the whole window.
		View screen = details.getWindow().getDecorView();
		assertEquals("Order ID: " + orderId, Shop.text(screen, R.id.orderIdTV));
		assertEquals(LocalDate.now().toString(), Shop.text(screen, R.id.orderDateTV));
		assertEquals("Status: pending", Shop.text(screen, R.id.orderStatusTV));
		// The total is shown after "Total: OMR " exactly as the server's order_total gives it.
		assertEquals("Total: OMR " + order.getString("order_total"), Shop.text(screen, R.id.orderTotalTV));
		// The name and address are those typed on the billing step in toOtherInformation, joined
		// with a space and with ", ".
		assertEquals("Ann Traveller", Shop.text(screen, R.id.orderNameTV));
		assertEquals("1 Harbour Road, Muscat, Muscat Governorate, Oman, 11200", Shop.text(screen, R.id.orderAddressTV));
		ListView products = (ListView) details.findViewById(R.id.productListView);
		// Two lines: Rose Eau merged to quantity 2 and the headphones at 1, in the order they were
		// added.
		Shop.waitUntil(() -> products.getChildCount() == 2);
		assertEquals("Rose Eau de Parfum 50ml", Shop.text(products.getChildAt(0), R.id.itemNameTV));
		assertEquals("2", Shop.text(products.getChildAt(0), R.id.quantityTV));
		assertEquals("Noise Cancelling Headphones", Shop.text(products.getChildAt(1), R.id.itemNameTV));
		assertEquals("1", Shop.text(products.getChildAt(1), R.id.quantityTV));
	}

	@Test
	public void termsAndContactFromBothMenusAndTheCheckoutsCustomsAllowanceShowTheirPages() throws Exception {
		for (String page : List.of(TERMS_PAGE, CONTACT_PAGE))
			assertTrue(page, Files.isRegularFile(Path.of("src/main/assets", page.substring(page.lastIndexOf('/') + 1))));
		HomeActivity home = Shop.launch();
		// pageFromMenu returns the last URL the page's WebView was asked to load.
		assertEquals(TERMS_PAGE, pageFromMenu(home, R.string.action_terms_of_service));
		assertEquals(CONTACT_PAGE, pageFromMenu(home, R.string.action_contact_us));
		// The same two pages from the signed-in menu, which lists them in other places.
		HomeActivity signedIn = signIn(home);
		assertEquals(TERMS_PAGE, pageFromMenu(signedIn, R.string.action_terms_of_service));
		assertEquals(CONTACT_PAGE, pageFromMenu(signedIn, R.string.action_contact_us));

		// Beer picked up at departure needs the customs allowance accepted, which links to its page.
		View other = toOtherInformation(signedIn, DEPARTURE, "Premium Lager").getView();
		assertEquals(View.VISIBLE, other.findViewById(R.id.allowanceLayout).getVisibility());
		TermsActivity allowance = tapToOpen(signedIn, other.findViewById(R.id.allowanceTV), TermsActivity.class);
		WebView webView = (WebView) allowance.findViewById(R.id.webView);
		// The allowance page is loaded as data fetched from the server, not as a URL, and is
		// compared with a direct request to PAGES plus customs-allowance.
		Shop.waitUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		assertEquals(Shop.get(ConstantURLs.PAGES + "customs-allowance"), shadowOf(webView).getLastLoadDataWithBaseURL().data);
		// Hidden behind the progress bar until the WebView has finished loading the page.
		assertEquals(View.INVISIBLE, webView.getVisibility());
		// The shadow WebView only records loads, so the finish callback that reveals it is called
		// by hand.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, ConstantURLs.BASE_URL);
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.GONE, allowance.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void signInAndSignOutThatTheServerRefusesLeaveTheUserAsTheyWere() throws Exception {
		// A wrong password at the checkout's own sign-in: told so, no user stored, still at that step.
		HomeActivity home = Shop.launch();
		View customer = checkout(home, "Rose Eau");
		type(customer, R.id.usernameEditText, TRAVELLER);
		type(customer, R.id.passwordEditText, "secret124");
		int toasts = ShadowToast.shownToastCount();
		// The checkout step's own login button, not the login screen's.
		customer.findViewById(R.id.loginButton).performClick();
		assertEquals(WRONG_LOGIN, toastAfter(toasts));
		assertEquals("", storedUser(home));
		// Still on the customer step of the checkout.
		assertTrue(Shop.shown(home) instanceof SCUserInformationFragment);

		// The server ended the session before the user logs out: told so, and still signed in.
		HomeActivity signedIn = signIn(home);
		// The session existed, so ending it here returns true and the app's later logout is
		// refused.
		assertTrue(signOutOnServer("1"));
		toasts = ShadowToast.shownToastCount();
		Shop.choose(signedIn, signedIn.getString(R.string.action_logout));
		assertEquals("The user could not be logged out. Please try again.", toastAfter(toasts));
		// A refused logout keeps the flag, the stored user and the signed-in menu.
		assertFalse(HomeActivity.guestUserFlag);
		assertEquals("1", storedUser(signedIn));
		assertEquals(signedInMenu(signedIn, MAIL), Shop.menu(signedIn));
	}

	@Test
	public void orderProductsParseInTheirOrderAndAnythingButAJsonArrayGivesNoLines() {
		// A quantity given as the string "2" or the number 1 comes out as a string either way: "2"
		// and "1".
		List<PreviousPurcahseProductData> lines = PreviousOrderDetailsActivity.parseProducts(
				"[{\"product_name\":\"Dark Rum 1L\",\"product_qty\":\"2\"},{\"product_name\":\"Gin\",\"product_qty\":1}]");
		assertEquals(2, lines.size());
		assertEquals("Dark Rum 1L", lines.get(0).productName);
		assertEquals("2", lines.get(0).productQuantity);
		assertEquals("Gin", lines.get(1).productName);
		assertEquals("1", lines.get(1).productQuantity);

		// An empty string, a plain word and a single JSON object each give an empty list rather
		// than an exception.
		for (String notAnArray : List.of("", "none", "{\"product_name\":\"Gin\",\"product_qty\":\"1\"}"))
			assertTrue(notAnArray, PreviousOrderDetailsActivity.parseProducts(notAnArray).isEmpty());
	}

	// ---- Steps the tests share ----

	private static String unique(String prefix) {
		// The time makes each name one the server has not seen, so sign-ups never collide with
		// earlier runs.
		return prefix + System.nanoTime();
	}

	private static List<String> guestMenu(Context context) {
		// Compared with List equality against Shop.menu, so the order of entries matters.
		return List.of(context.getString(R.string.action_login), context.getString(R.string.action_terms_of_service),
				context.getString(R.string.action_contact_us));
	}

	private static List<String> signedInMenu(Context context, String mail) {
		return List.of(mail, context.getString(R.string.action_logout), context.getString(R.string.action_prev_orders),
				context.getString(R.string.action_terms_of_service), context.getString(R.string.action_contact_us));
	}

	/** Waits for a toast after the given number shown so far; returns its text. */
	private static String toastAfter(int shown) throws InterruptedException {
		// Waits until more toasts than shown have appeared; the latest is then the new one.
		Shop.waitUntil(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String storedUser(Context context) {
		// An empty string when no user is stored.
		return context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).getString("User ID", "");
	}

	private static String error(Activity activity, int id) {
		// String.valueOf gives "null" when the field has no error.
		return String.valueOf(((EditText) activity.findViewById(id)).getError());
	}

	private static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void type(Activity activity, int id, String text) {
		// The decor view covers the whole window, so ids in any part of it are found.
		type(activity.getWindow().getDecorView(), id, text);
	}

	/** Taps a view that starts an activity and follows it there. */
	private static <T extends Activity> T tapToOpen(Activity from, View view, Class<T> opened) throws InterruptedException {
		view.performClick();
		Shop.waitUntil(() -> true);
		return Shop.follow(from, opened);
	}

	private static LoginActivity openLogin(HomeActivity home) throws InterruptedException {
		// Chooses the guest menu's login entry by its title.
		Shop.choose(home, home.getString(R.string.action_login));
		return Shop.follow(home, LoginActivity.class);
	}

	private static void submitLogin(LoginActivity login, String name, String password) {
		type(login, R.id.usernameEditText, name);
		type(login, R.id.passwordEditText, password);
		login.findViewById(R.id.loginButton).performClick();
	}

	/** Signs in the registered traveller from the guest menu; returns the new home screen. */
	private static HomeActivity signIn(HomeActivity home) throws InterruptedException {
		LoginActivity login = openLogin(home);
		submitLogin(login, TRAVELLER, PASSWORD);
		Shop.waitUntil(login::isFinishing);
		return Shop.follow(login, HomeActivity.class);
	}

	private static void fillSignUp(SignUpActivity signUp, String name, String mail) {
		type(signUp, R.id.usernameEditText, name);
		type(signUp, R.id.emailAddressEditText, mail);
		type(signUp, R.id.passwordEditText, NEW_PASSWORD);
		signUp.findViewById(R.id.signUpButton).performClick();
	}

	/** Signs a new user up; returns the home screen that the sign-up leads to. */
	private static HomeActivity signUp(SignUpActivity signUp, String user) throws InterruptedException {
		fillSignUp(signUp, user, mail(user));
		// Sign-up ends by finishing its screen; that is the point when a new home screen has been
		// started.
		Shop.waitUntil(signUp::isFinishing);
		return Shop.follow(signUp, HomeActivity.class);
	}

	private static void assertSignedUp(HomeActivity before, HomeActivity after, String user) throws Exception {
		// The look-up answers "[1]" for a taken name; URLEncoder turns the spaces into "+", as
		// "Carla+Mendes+123".
		assertEquals("[1]", Shop.get(ConstantURLs.LOOK_UP + URLEncoder.encode(user, "UTF-8")));
		// The server took the password as it was typed.
		String typed = new JSONObject().put("username", user).put("password", NEW_PASSWORD).toString();
		// A successful sign-in answer carries a "uid" key; the request text is the failure
		// message.
		assertTrue(typed, Shop.post(ConstantURLs.SIGN_IN, typed).contains("\"uid\""));
		assertTrue(before.isFinishing());
		assertFalse(storedUser(after).isEmpty());
		// The e-mail address is stored alongside the user ID under "Email".
		assertEquals(mail(user), after.getSharedPreferences("UserDetails", Context.MODE_PRIVATE).getString("Email", ""));
		assertFalse(HomeActivity.guestUserFlag);
		assertEquals(signedInMenu(after, mail(user)), Shop.menu(after));
	}

	private static String mail(String user) {
		return user.replace(' ', '.') + "@mail.example";
	}

	private static void requestReset(ForgotPasswordActivity screen, String mail) {
		type(screen, R.id.forgotPassEmailEditText, mail);
		screen.findViewById(R.id.sendEmailButton).performClick();
	}

	private static void assertResetSent(ForgotPasswordActivity screen) throws InterruptedException {
		requestReset(screen, MAIL);
		View message = screen.findViewById(R.id.messageLayout);
		// Sending succeeds once the message layout appears, with the input area and the send
		// button hidden.
		Shop.waitUntil(() -> message.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.inputArea).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.sendEmailButton).getVisibility());
		// Continue shopping closes the screen.
		screen.findViewById(R.id.continueShoppingButton).performClick();
		assertTrue(screen.isFinishing());
	}

	/** Ends the user's session on the server directly, with a token; true if there was one. */
	private static boolean signOutOnServer(String uid) throws Exception {
		// A token is fetched with an empty body from user/token and sent as the X-CSRF-Token
		// header.
		String token = new JSONObject(Shop.post(ConstantURLs.BASE_URL + "user/token", "")).getString("token");
		String answer = Shop.post(ConstantURLs.SIGNOUT, new JSONObject().put("uid", uid).toString(), "X-CSRF-Token", token);
		// True when the answer's uid is "0", which the tests read as a session having been ended.
		return new JSONObject(answer).getString("uid").equals("0");
	}

	private static String pageFromMenu(HomeActivity home, int title) throws InterruptedException {
		Shop.choose(home, home.getString(title));
		TermsActivity page = Shop.follow(home, TermsActivity.class);
		// Terms and contact both open TermsActivity; only the loaded URL tells them apart.
		return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/**
	 * Adds the first product found for each query to the cart from the search results, then checks
	 * out; returns the customer step.
	 */
	private static View checkout(HomeActivity home, String... products) throws InterruptedException {
		for (String product : products) {
			// The first cell of the search results grid is the product added to the cart.
			GridView grid = (GridView) Shop.search(home, product).getView().findViewById(R.id.productExpandableGV);
			// Search results arrive asynchronously; the grid has no cells until then.
			Shop.waitUntil(() -> grid.getChildCount() > 0);
			grid.getChildAt(0).findViewById(R.id.addToCartButton).performClick();
		}
		home.findViewById(R.id.cartBtn).performClick();
		// The cart button replaces the shown fragment with the cart, then checkout leads to the
		// customer step.
		Shop.waitUntil(() -> Shop.shown(home) instanceof CartFragment);
		Shop.shown(home).getView().findViewById(R.id.checkoutButton).performClick();
		Shop.waitUntil(() -> Shop.shown(home) instanceof SCUserInformationFragment);
		return Shop.shown(home).getView();
	}

	/** Checks out through the customer, billing and pickup steps; returns the step with the terms. */
	private static SCOtherInformationFragment toOtherInformation(HomeActivity home, int pickup, String... products)
			throws InterruptedException {
		View customer = checkout(home, products);
		// A signed-in user finds the e-mail address filled in.
		if (((EditText) customer.findViewById(R.id.emailAddressEditText)).length() == 0)
			type(customer, R.id.emailAddressEditText, "guest@mail.example");
		// Continue moves on to the billing step once the e-mail address is present.
		customer.findViewById(R.id.continueButton).performClick();
		Shop.waitUntil(() -> Shop.shown(home) instanceof SCBillingInformationFragment);

		View billing = Shop.shown(home).getView();
		type(billing, R.id.firstNameEditText, "Ann");
		type(billing, R.id.lastNameEditText, "Traveller");
		type(billing, R.id.streetAddressEditText, "1 Harbour Road");
		type(billing, R.id.cityNameEditText, "Muscat");
		type(billing, R.id.stateNameEditText, "Muscat Governorate");
		type(billing, R.id.countryNameEditText, "Oman");
		type(billing, R.id.postalCodeEditText, "11200");
		// All seven billing fields are filled before submitting, and the values reappear on the
		// order details screen.
		billing.findViewById(R.id.submitButton).performClick();
		Shop.waitUntil(() -> Shop.shown(home) instanceof SCFlightAndPickupFragment);

		View flight = Shop.shown(home).getView();
		EditText arrival = (EditText) flight.findViewById(R.id.dOAEditText);
		// Focusing the arrival date opens a date picker, and its positive button accepts the date
		// offered.
		arrival.requestFocus();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shop.waitUntil(() -> arrival.length() > 0);
		((Spinner) flight.findViewById(R.id.streetAddressSpinner)).setSelection(pickup);
		// Submitting with the pickup spinner set moves on to the step with the terms.
		flight.findViewById(R.id.submitButton).performClick();
		Shop.waitUntil(() -> Shop.shown(home) instanceof SCOtherInformationFragment);
		return (SCOtherInformationFragment) Shop.shown(home);
	}

	/** Places an order through the whole checkout; returns its id once the payment screen opens. */
	private static String placeOrder(HomeActivity home, String... products) throws InterruptedException {
		View other = toOtherInformation(home, ARRIVAL, products).getView();
		// The terms box must be ticked before submitting goes on to the order summary.
		other.findViewById(R.id.termscheckBox).performClick();
		other.findViewById(R.id.submitButton).performClick();
		Shop.waitUntil(() -> Shop.shown(home) instanceof SCOrderSummaryFragment);
		Shop.shown(home).getView().findViewById(R.id.submitButton).performClick();
		SharedPreferences checkout = home.getSharedPreferences("CheckoutDetails", Context.MODE_PRIVATE);
		// The order id is written to CheckoutDetails once the order is placed, before the payment
		// screen opens.
		Shop.waitUntil(() -> checkout.contains("order id"));
		// The next activity started from home is the payment screen.
		assertEquals(PrePostPaymentActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		return checkout.getString("order id", "");
	}
}
