/*
 * Takes carts through the app's checkout as a customer would, from HomeActivity's launch to the
 * payment screen, and checks what each step shows and what ends up in the CheckoutDetails and
 * UserDetails preferences, in the cart database and at the stub server. The private step helpers
 * chain: checkout opens the customer step, enterEmail leads to billing, submitBilling to flight
 * and pickup, acceptTerms to the summary and submitOrder to the payment intent, and each waits for
 * the next fragment before returning, so tests call them in that order. The Field lists pair each
 * form input with the summary line expected to repeat its value. The money checks trace one
 * arithmetic throughout: a USD price is 2.6 times its OMR price, and a discount applies once a
 * line's quantity reaches the product's threshold.
 */
package com.elrinex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrinex.android.constants.ConstantURLs;
import com.elrinex.android.fragments.CartFragment;
import com.elrinex.android.fragments.HomeFragment;
import com.elrinex.android.fragments.SCBillingInformationFragment;
import com.elrinex.android.fragments.SCFlightAndPickupFragment;
import com.elrinex.android.fragments.SCOrderSummaryFragment;
import com.elrinex.android.fragments.SCOtherInformationFragment;
import com.elrinex.android.fragments.SCUserInformationFragment;
import com.elrinex.android.helpers.MDFDBHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import stubserver.StoreServer;

/**
 * The cart, the checkout steps and the payment, from the app's start against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
// A phone's screen, on which the cart shows three lines with its totals.
@Config(qualifiers = "w360dp-h640dp")
public class CheckoutTest {

	/**
	 * The e-mail entered in the guest checkouts here, and the one the signed-in account is
	 * expected to have.
	 */
	private static final String EMAIL = "traveller@store.example";
	/**
	 * Full product names as the cart and summary show them; searches use shorter queries that
	 * match them.
	 */
	private static final String BEER = "Premium Lager Beer 6 x 330ml";
	/**
	 * The beer's product id, used to read its quantity straight from the cart table.
	 */
	private static final int BEER_ID = 55;
	private static final String PRALINES = "Milk Chocolate Pralines 250g";
	private static final String ROSE = "Rose Eau de Parfum 50ml";
	private static final String CIGARETTES = "King Size Cigarettes Carton 200";

	/** A form field, the summary line that shows it and a valid value. */
	private record Field(int input, int summary, String value) {
	}

	/**
	 * The order matters: checkoutRejectsEachInvalidFieldOnItsOwn indexes its rejected values by
	 * position here. The first name in Arabic script shows that a valid name need not be in Latin
	 * letters.
	 */
	private static final List<Field> BILLING = List.of(
			new Field(R.id.firstNameEditText, R.id.firstNameTV, "أمل"),
			new Field(R.id.lastNameEditText, R.id.lastNameTV, "Al-Harthy"),
			new Field(R.id.companyNameEditText, R.id.companyNameTV, "Wadi Trading"),
			new Field(R.id.streetAddressEditText, R.id.streetAddressTV, "12 Harbour Road"),
			new Field(R.id.cityNameEditText, R.id.cityNameTV, "Muscat"),
			new Field(R.id.countryNameEditText, R.id.countryNameTV, "Oman"),
			new Field(R.id.stateNameEditText, R.id.stateNameTV, "Muscat Governorate"),
			new Field(R.id.postalCodeEditText, R.id.postalCodeTV, "PC 111"),
			new Field(R.id.phoneNumberEditText, R.id.phoneTV, "+968 2400 1234"));

	/** As the date and time pickers write them. */
	private static final List<Field> FLIGHT = List.of(
			new Field(R.id.dOAEditText, R.id.dateOfArrivalTV, "5/3/2026 "),
			new Field(R.id.eTAEditText, R.id.etaTV, "9:05"),
			new Field(R.id.flightNumEditText, R.id.flightNumberTV, "WY 102"));

	/**
	 * Positions in the pickup spinner.
	 */
	private static final int ARRIVAL = 0, DEPARTURE = 1;

	@Before
	public void freshProcess() {
		// A static field can keep the value an earlier test left, so each test starts as a guest.
		HomeActivity.guestUserFlag = true;
	}

	// ---- Cart, checkout and payment ----

	@Test
	public void cartShowsItsLinesAndTotalsAndEditsRemovesAndEmpties() throws Exception {
		HomeActivity home = Shop.launch();
		Shop.addToCart(home, "Premium Lager", "Milk Chocolate");
		View cart = Shop.openCart(home).getView();
		ListView lines = (ListView) cart.findViewById(R.id.cartListView);
		View beer = line(lines, BEER);
		// The totals are the sum of the lines, 4.25 + 3.50 = 7.75 OMR and 11.05 + 9.10 = 20.15
		// USD; no discount applies, so the savings row is hidden.
		assertLine(line(lines, PRALINES), "1", "OMR 4.25", "USD 11.05");
		assertLine(beer, "1", "OMR 3.50", "USD 9.10");
		assertTotals(cart, "OMR 7.75", "USD 20.15");
		assertEquals(View.GONE, cart.findViewById(R.id.discountLayout).getVisibility());

		// Three beers reach its threshold: the line, the totals and the savings change at once.
		EditText quantity = (EditText) beer.findViewById(R.id.cartItemQuantityEditText);
		// Setting the text is enough to reprice: the line becomes 3 × 3.50 = 10.50 less 10% = 9.45
		// OMR and 24.57 USD, the totals 9.45 + 4.25 = 13.70 and 24.57 + 11.05 = 35.62, and the
		// savings 1.05 and 2.73.
		quantity.setText("3");
		assertLine(beer, "3", "OMR 9.45", "USD 24.57");
		assertTotals(cart, "OMR 13.70", "USD 35.62");
		assertSavings(cart, "OMR 1.05", "USD 2.73");

		// Zero and blank are set back to one when the keyboard's Done is pressed.
		quantity.setText("0");
		// Done on the keyboard is what checks the quantity; zero is set back to 1 with a toast,
		// and the line and totals go back to their one-beer values.
		quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertQuantityToast(BEER + " cannot be zero.");
		assertLine(beer, "1", "OMR 3.50", "USD 9.10");
		assertTotals(cart, "OMR 7.75", "USD 20.15");
		assertEquals(View.GONE, cart.findViewById(R.id.discountLayout).getVisibility());
		quantity.setText("");
		quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertQuantityToast(BEER + " cannot be left blank.");
		assertEquals("1", quantity.getText().toString());
		// The blank case must reach the cart table too, read back as 1.
		assertEquals(1, new MDFDBHelper(home).getQuantityOfProductFromCart(BEER_ID));

		// Removing a line rebuilds the list and the totals; the wait is for one row to be left.
		line(lines, PRALINES).findViewById(R.id.trashButton).performClick();
		Shop.waitUntil(() -> lines.getChildCount() == 1);
		assertLine(line(lines, BEER), "1", "OMR 3.50", "USD 9.10");
		assertTotals(cart, "OMR 3.50", "USD 9.10");

		line(lines, BEER).findViewById(R.id.trashButton).performClick();
		// With the last line gone, the list is hidden and the empty-cart message takes the place
		// of the summary and the checkout button.
		Shop.waitUntil(() -> lines.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.cartMessageLayout).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.summaryLayout).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.checkoutButton).getVisibility());
		cart.findViewById(R.id.continueShoppingButton).performClick();
		Shop.waitForShown(home, HomeFragment.class);
	}

	@Test
	public void cartWorksAfterAnUpgradeRebuildsItsTables() throws Exception {
		HomeActivity before = Shop.launch();
		Shop.addToCart(before, "Milk Chocolate");
		// Opening the cart with a line in it makes the cart's data exist before the upgrade runs.
		Shop.openCart(before);
		// An update raises the schema version: the platform upgrades the install's database, then
		// the app starts again.
		MDFDBHelper helper = new MDFDBHelper(before);
		SQLiteDatabase db = helper.getWritableDatabase();
		// onUpgrade is called by hand on the open database with a version one higher, and the
		// database is closed so the next launch opens it again.
		helper.onUpgrade(db, db.getVersion(), db.getVersion() + 1);
		db.close();
		HomeActivity home = Shop.launch();
		Shop.addToCart(home, "Premium Lager");
		View cart = Shop.openCart(home).getView();
		ListView lines = (ListView) cart.findViewById(R.id.cartListView);
		// Only the beer added after the upgrade is listed, so the pralines added before it did not
		// survive the rebuilt tables.
		assertEquals(1, lines.getCount());
		assertLine(line(lines, BEER), "1", "OMR 3.50", "USD 9.10");
		assertTotals(cart, "OMR 3.50", "USD 9.10");
	}

	@Test
	// A locale whose decimal separator is a comma; the totals keep their dot.
	@Config(qualifiers = "+de-rDE")
	public void guestCheckoutTakesEachStepAndSubmitsTheCartAndTheOrder() throws Exception {
		HomeActivity home = Shop.launch();
		Shop.addToCart(home, "Premium Lager", "King Size");
		View customer = checkout(home).getView();
		// The customer step opens with the sign-in layout shown next to the guest e-mail field.
		assertTrue(customer.findViewById(R.id.loginLayout).isShown());

		EditText email = (EditText) customer.findViewById(R.id.emailAddressEditText);
		// An address with no dot after the @ is rejected: the error sits on the field and the step
		// does not move on.
		email.setText("traveller@store");
		customer.findViewById(R.id.continueButton).performClick();
		Shop.waitUntil(() -> true);
		assertEquals("Please enter a valid email address", String.valueOf(email.getError()));
		assertTrue(Shop.shown(home) instanceof SCUserInformationFragment);
		View billing = enterEmail(home, EMAIL).getView();

		// An empty form shows every error at once; company and phone may stay empty.
		billing.findViewById(R.id.submitButton).performClick();
		Shop.waitUntil(() -> true);
		// Optional fields must carry no error and every required one must carry one.
		for (Field field : BILLING) {
			boolean optional = field.input() == R.id.companyNameEditText || field.input() == R.id.phoneNumberEditText;
			assertEquals(optional, error(billing, field.input()) == null);
		}
		assertTrue(Shop.shown(home) instanceof SCBillingInformationFragment);
		// submitBilling fills every field with a valid value; those values then sit in
		// CheckoutDetails under keys such as Last Name and Postal Code.
		View flight = submitBilling(home, billing).getView();
		SharedPreferences details = checkoutDetails(home);
		assertEquals("Al-Harthy", details.getString("Last Name", null));
		assertEquals("PC 111", details.getString("Postal Code", null));

		// The arrival date is required.
		flight.findViewById(R.id.submitButton).performClick();
		Shop.waitUntil(() -> true);
		assertEquals("Please enter your arrival date", String.valueOf(error(flight, R.id.dOAEditText)));
		assertTrue(Shop.shown(home) instanceof SCFlightAndPickupFragment);

		chooseNominee(home, flight, "Salim Al-Busaidi");
		// Fills the flight fields and sets pickup at arrival; the ETA text is then set again
		// through its picker.
		fillFlight(flight, ARRIVAL);
		// The arrival time as its picker sets it.
		flight.findViewById(R.id.eTAEditText).requestFocus();
		// Focusing the ETA field opens a TimePickerDialog; 9 and 5 set there give the text 9:05
		// that FLIGHT expects, the hour unpadded and the minutes in two digits.
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		flight.findViewById(R.id.submitButton).performClick();
		// Beer and cigarettes with pickup at arrival make the submit show the customs dialog;
		// accepting it moves on with the allowance hidden.
		AlertDialog customs = dialog(home);
		assertTrue(shadowOf(customs).getMessage().toString().startsWith("You have added Alcohol/Tobacco in your cart."));
		customs.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		View other = Shop.waitForShown(home, SCOtherInformationFragment.class).getView();
		assertFalse(other.findViewById(R.id.allowanceLayout).isShown());

		// Back to collect at departure instead: the customs allowance has to be accepted then.
		home.onBackPressed();
		flight = Shop.waitForShown(home, SCFlightAndPickupFragment.class).getView();
		// Back on the flight step its fields are still filled, so only the pickup changes; at
		// departure the submit goes straight on and the allowance is shown.
		select(flight, R.id.streetAddressSpinner, DEPARTURE);
		flight.findViewById(R.id.submitButton).performClick();
		other = Shop.waitForShown(home, SCOtherInformationFragment.class).getView();
		assertTrue(other.findViewById(R.id.allowanceLayout).isShown());
		// The total 14.50 is the beer's 3.50 plus the cigarettes' 11.00, one beer being under its
		// threshold; in USD it is 14.50 × 2.6 = 37.70.
		assertEquals("OMR 14.50", Shop.text(other, R.id.omrRateText));

		// Each link starts TermsActivity with a show extra naming which text to show.
		other.findViewById(R.id.termsNConditionTV).performClick();
		assertTermsShown(home, "terms");
		other.findViewById(R.id.allowanceTV).performClick();
		assertTermsShown(home, "allowance");

		Button continueButton = (Button) other.findViewById(R.id.submitButton);
		// Continue asks for the terms box first, then the allowance box, with a toast for the
		// first one missing, and stays on the step until both are ticked.
		continueButton.performClick();
		assertEquals(home.getString(R.string.accept_terms), ShadowToast.getTextOfLatestToast());
		((CheckBox) other.findViewById(R.id.termscheckBox)).setChecked(true);
		continueButton.performClick();
		assertEquals(home.getString(R.string.allowance_accept), ShadowToast.getTextOfLatestToast());
		assertTrue(Shop.shown(home) instanceof SCOtherInformationFragment);
		((CheckBox) other.findViewById(R.id.allowancecheckBox)).setChecked(true);
		((EditText) other.findViewById(R.id.commentEditText)).setText("Gift wrap, please");
		continueButton.performClick();

		View summary = Shop.waitForShown(home, SCOrderSummaryFragment.class).getView();
		// Every value entered in the earlier steps is repeated on its own summary line.
		assertEquals(EMAIL, Shop.text(summary, R.id.emailTV));
		for (Field field : BILLING)
			assertEquals(field.value(), Shop.text(summary, field.summary()));
		for (Field field : FLIGHT)
			assertEquals(field.value(), Shop.text(summary, field.summary()));
		assertEquals("Pick up at Departure", Shop.text(summary, R.id.pickupTV));
		assertEquals("My nominee will pick up", Shop.text(summary, R.id.whoWillPickupTV));
		assertEquals("Salim Al-Busaidi", Shop.text(summary, R.id.nomineeTV));
		assertEquals("Gift wrap, please", Shop.text(summary, R.id.orderCommentsTV));
		assertEquals("OMR 14.50", Shop.text(summary, R.id.omrRateText));
		assertEquals("USD 37.70", Shop.text(summary, R.id.usdRateText));
		LinearLayout items = (LinearLayout) summary.findViewById(R.id.cartItemsLayout);
		// One row per product with its quantity, here in the order the products were added.
		assertEquals(2, items.getChildCount());
		assertSummaryItem(items.getChildAt(0), "1", BEER);
		assertSummaryItem(items.getChildAt(1), "1", CIGARETTES);

		Intent payment = submitOrder(home, summary);
		// The intent that submitOrder returns starts PrePostPaymentActivity.
		assertEquals(PrePostPaymentActivity.class.getName(), payment.getComponent().getClassName());
		// The server keeps the order with what was entered; it lists it for the account of its e-mail.
		JSONObject order = order(checkoutDetails(home).getString("order id", ""));
		assertEquals("pending", order.getString("order_status"));
		// The server keeps the total with three decimals and the user name as first and last name
		// joined by a space.
		assertEquals("14.500", order.getString("order_total"));
		assertEquals("أمل Al-Harthy", order.getString("user_name"));
		// The address joins street, city, state, country and postal code with commas, in that
		// order rather than the form's.
		assertEquals("12 Harbour Road, Muscat, Muscat Governorate, Oman, PC 111", order.getString("address"));
		JSONArray products = order.getJSONArray("products");
		assertEquals(2, products.length());
		assertEquals(BEER, products.getJSONObject(0).getString("product_name"));
		assertEquals(CIGARETTES, products.getJSONObject(1).getString("product_name"));
	}

	@Test
	public void signedInCheckoutSendsTheUsersCartSoTheOrderIsTheirs() throws Exception {
		HomeActivity home = Shop.launch();
		Shop.addToCart(home, "Rose Eau");
		// A guest e-mail entered and left with Back gives way to the account's.
		checkout(home);
		enterEmail(home, "guest@mail.example");
		home.onBackPressed();
		View customer = Shop.waitForShown(home, SCUserInformationFragment.class).getView();
		((EditText) customer.findViewById(R.id.usernameEditText)).setText("traveller");
		((EditText) customer.findViewById(R.id.passwordEditText)).setText("secret123");
		customer.findViewById(R.id.loginButton).performClick();
		// The user leaves the app before the sign-in answers, and comes back to billing.
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// The activity is paused, stopped and has its state saved by hand while the sign-in answer
		// is still due; the step must still move to billing meanwhile and be shown once the
		// activity resumes.
		instrumentation.callActivityOnPause(home);
		instrumentation.callActivityOnStop(home);
		instrumentation.callActivityOnSaveInstanceState(home, new Bundle());
		Shop.waitUntil(() -> Shop.shown(home) instanceof SCBillingInformationFragment);
		instrumentation.callActivityOnRestart(home);
		instrumentation.callActivityOnStart(home);
		instrumentation.callActivityOnResume(home);
		View billing = Shop.waitForShown(home, SCBillingInformationFragment.class).getView();
		SharedPreferences user = home.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
		// The sign-in stores the account's id and e-mail in UserDetails, and no password is left
		// in CheckoutDetails.
		assertEquals("1", user.getString("User ID", ""));
		assertEquals(EMAIL, user.getString("Email", ""));
		assertEquals("", checkoutDetails(home).getString("Password", ""));

		View flight = submitBilling(home, billing).getView();
		fillFlight(flight, ARRIVAL);
		flight.findViewById(R.id.submitButton).performClick();
		// No customs question for perfume alone, so acceptTerms ticks only the terms box.
		View summary = acceptTerms(home).getView();
		// The e-mail that the order would be sent with.
		assertEquals(EMAIL, Shop.text(summary, R.id.emailTV));
		// Editing the customer step after the sign-in; continueToSummary then walks each step back
		// to the summary, and the order is sent from there.
		summary.findViewById(R.id.editCustomerInformationTV).performClick();
		Shop.waitForShown(home, SCUserInformationFragment.class);
		submitOrder(home, continueToSummary(home));

		JSONObject order = order(checkoutDetails(home).getString("order id", ""));
		// The order total is the perfume's discounted price, 32.00 less 20% = 25.60, with three
		// decimals.
		assertEquals("25.600", order.getString("order_total"));
		assertEquals(ROSE, order.getJSONArray("products").getJSONObject(0).getString("product_name"));
	}

	@Test
	@Config(qualifiers = "+de-rDE")
	public void paymentKeepsTheCartUntilTheGatewaySaysPaidThenRecordsItAndThanks() throws Exception {
		HomeActivity home = Shop.launch();
		Shop.addToCart(home, "Milk Chocolate");
		// placeOrder takes the guest path to the payment intent; the same intent then builds two
		// payment screens.
		Intent intent = placeOrder(home);
		String orderId = checkoutDetails(home).getString("order id", "");
		MDFDBHelper db = new MDFDBHelper(home);

		// The order is still unpaid at the server, so the gateway's return leads to the failure
		// text, and the cart line and the pending status stay.
		PrePostPaymentActivity unpaid = Robolectric.buildActivity(PrePostPaymentActivity.class, intent).setup().get();
		assertEquals("Order ID: " + orderId, ((TextView) unpaid.findViewById(R.id.orderIdTV)).getText().toString());
		assertEquals("OMR 4.25", ((TextView) unpaid.findViewById(R.id.omrRateText)).getText().toString());
		pay(unpaid);
		assertResult(unpaid, "Your payment did not go through. Your cart has been kept, so you can try again.");
		assertEquals(1, db.getProductsFromCartDB().getCount());
		assertEquals("pending", order(orderId).getString("order_status"));

		// Marks the order paid at the stub server, so the next gateway return reports it paid.
		StoreServer.payOrder(orderId);
		// Offline when the gateway sends the customer back: told once, and the status goes later.
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Toasts counted before the paid screen, so exactly one new one can be checked for.
		int toasts = ShadowToast.shownToastCount();
		PrePostPaymentActivity paid = Robolectric.buildActivity(PrePostPaymentActivity.class, intent).setup().get();
		pay(paid);
		assertResult(paid, "Thank you! Your payment for order " + orderId + " has been received.");
		// A paid result empties the cart table at once, even offline.
		assertEquals(0, db.getProductsFromCartDB().getCount());
		Shop.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
		// The sleep and the extra wait give a second toast time to appear, which the count below
		// must not find.
		Thread.sleep(300);
		Shop.waitUntil(() -> true);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// Offline, the paid status has not reached the server yet.
		assertEquals("pending", order(orderId).getString("order_status"));
		// The status goes to the server in the background once the network is back.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The network is put back and the connectivity broadcast sent, as the platform would on
		// reconnecting; the wait polls the server until the order reads paid, optString avoiding
		// an exception if the field is missing.
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Shop.waitUntil(() -> order(orderId).optString("order_status").equals("paid"));

		// Continue shopping starts HomeActivity and finishes the payment screen, and the earlier
		// home activity must finish as well.
		paid.findViewById(R.id.continueShoppingButton).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
		assertTrue(paid.isFinishing());
		Shop.waitUntil(home::isFinishing);
	}

	@Test
	public void orderThatTheNetworkDropsCanBeSubmittedAgain() throws Exception {
		HomeActivity home = Shop.launch();
		Shop.addToCart(home, "Milk Chocolate");
		View summary = toSummary(home);
		Button submit = (Button) summary.findViewById(R.id.submitButton);
		// The next checkout request is dropped, so the submit fails as on a lost connection.
		StoreServer.dropNext("checkout");
		submit.performClick();
		Shop.waitUntil(submit::isEnabled);
		// After the failure the button is enabled with its label back, the progress bar is hidden
		// and no activity is started; peek leaves the queue untouched.
		assertEquals(home.getString(R.string.submit_order), submit.getText().toString());
		assertEquals(View.GONE, home.getProgressBarObject().getVisibility());
		assertNull(shadowOf(home).peekNextStartedActivity());
		// A second submit of the same summary must then go through.
		submitOrder(home, summary);
	}

	// ---- Discounts, cart rows, customs and field checks ----

	@Test
	@Config(qualifiers = "+de-rDE")
	public void cartChargesEachDiscountFromItsThresholdInAMixedCart() throws Exception {
		HomeActivity home = Shop.launch();
		// The perfume's discount starts at one, the beer's at three; the pralines have none.
		Shop.addToCart(home, "Rose Eau", "Premium Lager", "Premium Lager", "Milk Chocolate");
		View cart = Shop.openCart(home).getView();
		ListView lines = (ListView) cart.findViewById(R.id.cartListView);
		// Perfume 32.00 less 20% is 25.60; two beers stay under the beer's threshold at 2 × 3.50 =
		// 7.00; so 25.60 + 7.00 + 4.25 = 36.85 OMR and 66.56 + 18.20 + 11.05 = 95.81 USD, with
		// only the perfume saving, 6.40 OMR and 16.64 USD.
		assertLine(line(lines, ROSE), "1", "OMR 25.60", "USD 66.56");
		assertLine(line(lines, BEER), "2", "OMR 7.00", "USD 18.20");
		assertLine(line(lines, PRALINES), "1", "OMR 4.25", "USD 11.05");
		assertTotals(cart, "OMR 36.85", "USD 95.81");
		assertSavings(cart, "OMR 6.40", "USD 16.64");

		// A third beer reaches the threshold: 9.45 for the line, 39.30 in all, savings 6.40 + 1.05
		// = 7.45 OMR and 16.64 + 2.73 = 19.37 USD; the cart is opened again to read fresh views.
		Shop.addToCart(home, "Premium Lager");
		cart = Shop.openCart(home).getView();
		lines = (ListView) cart.findViewById(R.id.cartListView);
		assertLine(line(lines, BEER), "3", "OMR 9.45", "USD 24.57");
		assertTotals(cart, "OMR 39.30", "USD 102.18");
		assertSavings(cart, "OMR 7.45", "USD 19.37");
		// The later steps show the total the cart stored.
		assertEquals(39.30, new MDFDBHelper(home).getTotalInOMR(), 0.0001);
	}

	@Test
	public void cartLinesKeepTheirOwnQuantitiesWhenTheListScrolls() throws Exception {
		HomeActivity home = Shop.launch();
		// Four products, the beer twice, so the list has four lines with the beer at quantity 2.
		Shop.addToCart(home, "Premium Lager", "Premium Lager", "Rose Eau", "Milk Chocolate", "King Size");
		home.findViewById(R.id.cartBtn).performClick();
		ListView lines = (ListView) Shop.waitForShown(home, CartFragment.class).getView().findViewById(R.id.cartListView);
		// The wait makes sure some lines are off screen, without which scrolling would reuse no
		// row.
		Shop.waitUntil(() -> lines.getChildCount() > 0 && lines.getChildCount() < lines.getCount());
		// Scrolled as a finger does, the beer's row is used again for a line further down.
		lines.scrollListBy(lines.getHeight());
		Shop.waitUntil(() -> lines.getLastVisiblePosition() == lines.getCount() - 1);
		// The beer's quantity in the table must still be 2 after its row was handed to another
		// line.
		assertEquals(2, new MDFDBHelper(home).getQuantityOfProductFromCart(BEER_ID));
	}

	@Test
	public void customsChecksFollowTheRedAndOrangeCategoriesInTheCart() throws Exception {
		HomeActivity home = Shop.launch();
		// Perfume alone: no customs question whichever the pickup.
		Shop.addToCart(home, "Rose Eau");
		View flight = toFlight(home);
		fillFlight(flight, ARRIVAL);
		// Perfume alone: the submit goes straight on with no dialog and no allowance, at arrival
		// and then at departure.
		assertAllowanceAsked(home, flight, false);
		home.onBackPressed();
		flight = Shop.waitForShown(home, SCFlightAndPickupFragment.class).getView();
		select(flight, R.id.streetAddressSpinner, DEPARTURE);
		assertAllowanceAsked(home, flight, false);

		// A gift "For Him" might hold alcohol: the customs dialog can be cancelled, and departure asks.
		AlertDialog customs = customsAtArrival(home, "Leather Wallet");
		// The cart now holds the perfume and the wallet; the flight step stays the shown fragment
		// behind the dialog.
		flight = Shop.shown(home).getView();
		assertTrue(shadowOf(customs).getMessage().toString().startsWith("You might have added Alcohol/Tobacco in your cart."));
		customs.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancelling removes the dialog fragment and leaves the flight step shown, where departure
		// then asks for the allowance.
		Shop.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") == null);
		assertTrue(Shop.shown(home) instanceof SCFlightAndPickupFragment);
		select(flight, R.id.streetAddressSpinner, DEPARTURE);
		assertAllowanceAsked(home, flight, true);

		// A single malt is liquor for sure, and says so even beside the gift.
		assertTrue(shadowOf(customsAtArrival(home, "Highland Single Malt 12")).getMessage().toString().startsWith("You have added Alcohol/Tobacco in your cart."));
	}

	@Test
	public void checkoutRejectsEachInvalidFieldOnItsOwn() throws Exception {
		HomeActivity home = Shop.launch();
		Shop.addToCart(home, "Milk Chocolate");
		View customer = checkout(home).getView();
		EditText username = (EditText) customer.findViewById(R.id.usernameEditText);
		EditText password = (EditText) customer.findViewById(R.id.passwordEditText);
		// A three-letter username and password are each rejected with their own error.
		username.setText("tra");
		password.setText("sec");
		customer.findViewById(R.id.loginButton).performClick();
		assertEquals("Please enter a valid username", String.valueOf(username.getError()));
		assertEquals("Please enter a valid password", String.valueOf(password.getError()));

		View billing = enterEmail(home, EMAIL).getView();
		// Every field gets a valid value first, so each rejected value below is the only invalid
		// one in its round.
		fillBilling(billing);
		// Each rejected value on its own, at the edge where there is one.
		String[] rejected = {"Am4l", "Harthy 3", null, "12 ", "Ab", "Oma", "Mus", "111", null};
		// Indexes follow BILLING: a first name with a digit, a last name with a digit, a street of
		// digits and a space, a two-letter city, a three-letter country and state, a digits-only
		// postal code; null skips company and phone.
		for (int i = 0; i < BILLING.size(); i++) {
			if (rejected[i] == null)
				continue;
			EditText input = (EditText) billing.findViewById(BILLING.get(i).input());
			input.setText(rejected[i]);
			billing.findViewById(R.id.submitButton).performClick();
			Shop.waitUntil(() -> true);
			assertTrue(Shop.shown(home) instanceof SCBillingInformationFragment);
			for (Field field : BILLING)
				assertEquals(rejected[i] + " in " + field.value(), field.input() == input.getId(), error(billing, field.input()) != null);
			// The valid value goes back and the error is cleared, so the next round sees only its
			// own error.
			input.setText(BILLING.get(i).value());
			input.setError(null);
		}
		// Three letters make a city; company and phone are optional.
		((EditText) billing.findViewById(R.id.cityNameEditText)).setText("Sur");
		((EditText) billing.findViewById(R.id.companyNameEditText)).setText("");
		((EditText) billing.findViewById(R.id.phoneNumberEditText)).setText("");
		// With a three-letter city and the optional fields empty, the form is accepted.
		billing.findViewById(R.id.submitButton).performClick();
		Shop.waitForShown(home, SCFlightAndPickupFragment.class);
	}

	@Test
	public void eachSummaryEditLinkReturnsToItsStepFilledIn() throws Exception {
		HomeActivity home = Shop.launch();
		Shop.addToCart(home, "Rose Eau");
		View flight = toFlight(home);
		chooseNominee(home, flight, "Salim Al-Busaidi");
		// A nominee and departure are chosen so that the pickup edit below has values other than
		// the defaults to show.
		fillFlight(flight, DEPARTURE);
		flight.findViewById(R.id.submitButton).performClick();
		View other = Shop.waitForShown(home, SCOtherInformationFragment.class).getView();
		((EditText) other.findViewById(R.id.commentEditText)).setText("Gift wrap, please");
		View summary = acceptTerms(home).getView();

		// Each edit link returns to its step with what was entered; continueToSummary walks on
		// from there.
		summary.findViewById(R.id.editCommentsTV).performClick();
		other = Shop.waitForShown(home, SCOtherInformationFragment.class).getView();
		assertEquals("Gift wrap, please", Shop.text(other, R.id.commentEditText));
		summary = continueToSummary(home);

		summary.findViewById(R.id.editPickupDetailsTV).performClick();
		flight = Shop.waitForShown(home, SCFlightAndPickupFragment.class).getView();
		for (Field field : FLIGHT)
			assertEquals(field.value(), Shop.text(flight, field.input()));
		assertEquals(DEPARTURE, ((Spinner) flight.findViewById(R.id.streetAddressSpinner)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) flight.findViewById(R.id.whoWillPickUpSpinner)).getSelectedItemPosition());
		assertEquals("Salim Al-Busaidi", Shop.text(flight, R.id.nomineeNameEditText));
		// The wait lets any pending dialog come up before its absence is asserted.
		Shop.waitUntil(() -> true);
		// The nominee was chosen before, so the dialog that explains the choice does not show again.
		assertNull(home.getSupportFragmentManager().findFragmentByTag("dialog"));
		summary = continueToSummary(home);

		summary.findViewById(R.id.editBillingInformationTV).performClick();
		View billing = Shop.waitForShown(home, SCBillingInformationFragment.class).getView();
		for (Field field : BILLING)
			assertEquals(field.value(), Shop.text(billing, field.input()));
		summary = continueToSummary(home);

		summary.findViewById(R.id.editCustomerInformationTV).performClick();
		View customer = Shop.waitForShown(home, SCUserInformationFragment.class).getView();
		assertEquals(EMAIL, Shop.text(customer, R.id.emailAddressEditText));
		summary = continueToSummary(home);
		assertEquals(EMAIL, Shop.text(summary, R.id.emailTV));

		// The summary's own edit link goes back to the cart.
		summary.findViewById(R.id.editOrderSummaryTV).performClick();
		Shop.waitForShown(home, CartFragment.class);
	}

	// ---- Steps ----

	/** Opens the cart and taps its checkout button. */
	private static SCUserInformationFragment checkout(HomeActivity home) throws Exception {
		// The cart is opened first, so the checkout button is the one on the shown cart.
		Shop.openCart(home).getView().findViewById(R.id.checkoutButton).performClick();
		return Shop.waitForShown(home, SCUserInformationFragment.class);
	}

	private static SCBillingInformationFragment enterEmail(HomeActivity home, String email) throws Exception {
		// Works on whichever customer step is shown: types the address into the guest field and
		// continues.
		View customer = Shop.shown(home).getView();
		((EditText) customer.findViewById(R.id.emailAddressEditText)).setText(email);
		customer.findViewById(R.id.continueButton).performClick();
		return Shop.waitForShown(home, SCBillingInformationFragment.class);
	}

	/**
	 * Only sets the texts; submitting is left to the caller, so a test can change a field first.
	 */
	private static void fillBilling(View billing) {
		for (Field field : BILLING)
			((EditText) billing.findViewById(field.input())).setText(field.value());
	}

	private static SCFlightAndPickupFragment submitBilling(HomeActivity home, View billing) throws Exception {
		fillBilling(billing);
		billing.findViewById(R.id.submitButton).performClick();
		return Shop.waitForShown(home, SCFlightAndPickupFragment.class);
	}

	/** From the cart to the flight and pickup step as a guest. */
	private static View toFlight(HomeActivity home) throws Exception {
		checkout(home);
		return submitBilling(home, enterEmail(home, EMAIL).getView()).getView();
	}

	private static void fillFlight(View flight, int pickup) {
		for (Field field : FLIGHT)
			((EditText) flight.findViewById(field.input())).setText(field.value());
		select(flight, R.id.streetAddressSpinner, pickup);
	}

	/**
	 * Chooses a spinner's item through the framework's own path, which tells the listener once on
	 * the next layout; Robolectric's setSelection(int) would tell it a second time at once.
	 */
	private static void select(View form, int spinner, int position) {
		((Spinner) form.findViewById(spinner)).setSelection(position, false);
	}

	/** Chooses "My nominee", which explains itself in a dialog, and names the nominee. */
	private static void chooseNominee(HomeActivity home, View flight, String name) throws Exception {
		// Position 1 of the who-will-pick-up spinner is the nominee choice; its dialog is accepted
		// and waited away before the name is typed.
		select(flight, R.id.whoWillPickUpSpinner, 1);
		AlertDialog nominee = dialog(home);
		assertTrue(shadowOf(nominee).getMessage().toString().startsWith("If you nominate someone"));
		nominee.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shop.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("dialog") == null);
		((EditText) flight.findViewById(R.id.nomineeNameEditText)).setText(name);
	}

	/** Submits the flight step, which goes straight on to other information, with or without the allowance. */
	private static void assertAllowanceAsked(HomeActivity home, View flight, boolean asked) throws Exception {
		flight.findViewById(R.id.submitButton).performClick();
		View other = Shop.waitForShown(home, SCOtherInformationFragment.class).getView();
		// No dialog is expected, so the flight step must go straight on.
		assertNull(home.getSupportFragmentManager().findFragmentByTag("dialog"));
		assertEquals(asked, other.findViewById(R.id.allowanceLayout).isShown());
	}

	/** Ticks what other information asks for and continues to the summary. */
	private static SCOrderSummaryFragment acceptTerms(HomeActivity home) throws Exception {
		View other = Shop.waitForShown(home, SCOtherInformationFragment.class).getView();
		((CheckBox) other.findViewById(R.id.termscheckBox)).setChecked(true);
		// The allowance box is ticked only when its layout is shown, as at departure with alcohol
		// or tobacco in the cart.
		if (other.findViewById(R.id.allowanceLayout).isShown())
			((CheckBox) other.findViewById(R.id.allowancecheckBox)).setChecked(true);
		other.findViewById(R.id.submitButton).performClick();
		return Shop.waitForShown(home, SCOrderSummaryFragment.class);
	}

	/** Continues from the step an edit link returned to, with what it shows, up to the summary. */
	private static View continueToSummary(HomeActivity home) throws Exception {
		// Each round taps the shown step's button and waits for a different step with a view; the
		// other information step ends the loop itself, as acceptTerms returns on the summary.
		while (!(Shop.shown(home) instanceof SCOrderSummaryFragment)) {
			Fragment step = Shop.shown(home);
			if (step instanceof SCOtherInformationFragment) {
				acceptTerms(home);
				break;
			}
			View button = step.getView().findViewById(
					step instanceof SCUserInformationFragment ? R.id.continueButton : R.id.submitButton);
			button.performClick();
			Shop.waitUntil(() -> Shop.shown(home) != step && Shop.shown(home).getView() != null);
		}
		return Shop.waitForShown(home, SCOrderSummaryFragment.class).getView();
	}

	/** Taps Submit and returns the payment screen's intent once the cart and the order are sent. */
	private static Intent submitOrder(HomeActivity home, View summary) throws Exception {
		Button submit = (Button) summary.findViewById(R.id.submitButton);
		submit.performClick();
		// While sending, the button is disabled and the edit links hidden; the button is enabled
		// again once the payment screen has been started.
		assertFalse(submit.isEnabled());
		assertEquals(View.GONE, summary.findViewById(R.id.editBillingInformationTV).getVisibility());
		// peek leaves the started intent queued, so the return below can take it with
		// getNextStartedActivity.
		Shop.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertTrue(submit.isEnabled());
		// The order id is in CheckoutDetails by now; pay and order read it from there.
		assertTrue(checkoutDetails(home).getString("order id", "").length() > 0);
		return shadowOf(home).getNextStartedActivity();
	}

	/** A guest order of what the cart holds, the quickest way through. */
	private static Intent placeOrder(HomeActivity home) throws Exception {
		return submitOrder(home, toSummary(home));
	}

	/** From the cart to the summary as a guest, the quickest way through. */
	private static View toSummary(HomeActivity home) throws Exception {
		View flight = toFlight(home);
		fillFlight(flight, ARRIVAL);
		flight.findViewById(R.id.submitButton).performClick();
		return acceptTerms(home).getView();
	}

	/**
	 * Plays the WebView: fetches the page the payment screen loaded without following the
	 * gateway's redirect, and hands the redirect to the screen's WebViewClient.
	 */
	private static void pay(PrePostPaymentActivity payment) throws Exception {
		WebView webView = (WebView) payment.findViewById(R.id.webView);
		String orderId = checkoutDetails(payment).getString("order id", "");
		String url = shadowOf(webView).getLastLoadedUrl();
		assertEquals(ConstantURLs.PAYMENT_PAGE + orderId, url);
		HttpURLConnection gateway = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are turned off so the 302 and its Location header can be read instead of
		// followed.
		gateway.setInstanceFollowRedirects(false);
		assertEquals(302, gateway.getResponseCode());
		String location = gateway.getHeaderField("Location");
		gateway.disconnect();
		// The gateway sends the browser back to PAYMENT_RETURN with the order id as its orderid
		// parameter; the message shows the location when it differs.
		assertTrue(location, location.startsWith(ConstantURLs.PAYMENT_RETURN + "?orderid=" + orderId));
		// shouldOverrideUrlLoading returning true means the screen handles the return url itself
		// rather than loading it.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location));
	}

	// ---- What the screens and the server show ----

	private static SharedPreferences checkoutDetails(Context context) {
		return context.getSharedPreferences("CheckoutDetails", Context.MODE_PRIVATE);
	}

	/** The order as the server lists it among the registered traveller's orders. */
	private static JSONObject order(String orderId) {
		try {
			// User id 1 is the id the sign-in stores, so the registered account's orders are
			// listed.
			JSONArray orders = new JSONArray(Shop.post(ConstantURLs.PREVIOUS_ORDERS, "{\"uid\":\"1\"}"));
			for (int i = 0; i < orders.length(); i++)
				if (orders.getJSONObject(i).getString("order_id").equals(orderId))
					return orders.getJSONObject(i);
			// AssertionError is an Error, so the catch below lets it through unchanged; JSON and
			// network failures are wrapped unchecked, which keeps the method free of a throws
			// clause for its callers.
			throw new AssertionError("order " + orderId + " is not listed: " + orders);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static View line(ListView lines, String name) {
		// Only rows on screen are children, so a line scrolled out of view is reported as not in
		// the cart.
		for (int i = 0; i < lines.getChildCount(); i++)
			if (Shop.text(lines.getChildAt(i), R.id.cartProductNameText).equals(name))
				return lines.getChildAt(i);
		throw new AssertionError(name + " is not in the cart");
	}

	private static void assertLine(View line, String quantity, String omr, String usd) {
		// All three are read as texts, the quantity included, though it is an edit field.
		assertEquals(quantity, Shop.text(line, R.id.cartItemQuantityEditText));
		assertEquals(omr, Shop.text(line, R.id.omrRateText));
		assertEquals(usd, Shop.text(line, R.id.usdRateText));
	}

	/** The cart's totals; its lines use the same ids, so they are read inside the summary. */
	private static void assertTotals(View cart, String omr, String usd) {
		View summary = cart.findViewById(R.id.summaryLayout);
		assertEquals(omr, Shop.text(summary, R.id.omrRateText));
		assertEquals(usd, Shop.text(summary, R.id.usdRateText));
	}

	private static void assertSavings(View cart, String omr, String usd) {
		// The savings have their own ids, so they are read from the whole cart view.
		assertEquals(View.VISIBLE, cart.findViewById(R.id.discountLayout).getVisibility());
		assertEquals(omr, Shop.text(cart, R.id.omrDiscountRateText));
		assertEquals(usd, Shop.text(cart, R.id.usdDiscountRateText));
	}

	/** The quantity toasts name the product and the reason (their first word is misspelt "Qantity"). */
	private static void assertQuantityToast(String ending) {
		String toast = ShadowToast.getTextOfLatestToast();
		// Only the end of the text is checked, from " of " and the product name on.
		assertTrue(toast, toast.endsWith(" of " + ending));
	}

	private static void assertSummaryItem(View item, String quantity, String name) {
		assertEquals(quantity, Shop.text(item, R.id.quantityTV));
		assertEquals(name, Shop.text(item, R.id.itemNameTV));
	}

	private static CharSequence error(View form, int id) {
		// Null when the field has no error.
		return ((EditText) form.findViewById(id)).getError();
	}

	/** Adds a product, takes the checkout to pickup at arrival and submits: the customs dialog. */
	private static AlertDialog customsAtArrival(HomeActivity home, String query) throws Exception {
		// The product is added to whatever the cart already holds.
		Shop.addToCart(home, query);
		View flight = toFlight(home);
		fillFlight(flight, ARRIVAL);
		flight.findViewById(R.id.submitButton).performClick();
		return dialog(home);
	}

	/** The info dialog that the flight step shows under the tag "dialog". */
	private static AlertDialog dialog(HomeActivity home) throws Exception {
		// The dialog fragment exists before its dialog shows, so both are waited for.
		Shop.waitUntil(() -> {
			DialogFragment shown = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
			return shown != null && shown.getDialog() != null && shown.getDialog().isShowing();
		});
		// Cast to AlertDialog, the kind that both the nominee and the customs dialogs are.
		return (AlertDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	private static void assertTermsShown(HomeActivity home, String show) {
		// Takes the next started activity off the queue, so two calls in a row check two starts in
		// order.
		Intent terms = shadowOf(home).getNextStartedActivity();
		assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals(show, terms.getStringExtra("show"));
	}

	private static void assertResult(PrePostPaymentActivity payment, String text) {
		// A result hides the web view and shows the result layout in its place.
		assertEquals(View.GONE, payment.findViewById(R.id.webView).getVisibility());
		assertEquals(View.VISIBLE, payment.findViewById(R.id.resultLayout).getVisibility());
		assertEquals(text, ((TextView) payment.findViewById(R.id.resultTV)).getText().toString());
	}
}
