/*
 * Shows the final review of checkout. It reads every answer from the CheckoutDetails preferences,
 * hides the label and value of each optional field that is empty, lists the cart items, and shows
 * totals in OMR and USD from the cart database. Submit, when a network is available, clears Edit
 * Flag and hands the cart string returned by SetDataToView to one of two async tasks, chosen by
 * whether a user ID is saved in UserDetails. Each edit link sets Edit Flag to true and pops the
 * back stack by a class name, so an earlier screen reopens with its saved values.
 */
package com.elrinex.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.android.HomeActivity;
import com.elrinex.android.R;
import com.elrinex.android.async.UpdateCartDetailsAsync;
import com.elrinex.android.async.UpdateUserCartAsync;
import com.elrinex.android.helpers.CheckNetworkConnection;
import com.elrinex.android.helpers.MDFDBHelper;
import com.elrinex.android.helpers.SetDataToView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SCOrderSummaryFragment extends Fragment {

	/**
	 * cashValue holds the formatted text of one total at a time and is reused for OMR and then
	 * USD. omr and usd keep the raw totals read from the cart database.
	 */
	String cashValue;
	double omr, usd;
	
	public SCOrderSummaryFragment() {}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review_order, container, false);
        
        // Clears any views left in the container before this view is attached.
        container.removeAllViews();
        
        if(view != null) {
        	final TextView emailTV = (TextView) view.findViewById(R.id.emailTV);
        	final TextView firstNameTV = (TextView) view.findViewById(R.id.firstNameTV);
        	final TextView lastNameTV = (TextView) view.findViewById(R.id.lastNameTV);
        	final TextView companyNameLabel = (TextView) view.findViewById(R.id.companyNameLabelTV);
        	final TextView companyNameTV = (TextView) view.findViewById(R.id.companyNameTV);
        	final TextView streetAddrTV = (TextView) view.findViewById(R.id.streetAddressTV);
        	final TextView cityTV = (TextView) view.findViewById(R.id.cityNameTV);
        	final TextView countryTV = (TextView) view.findViewById(R.id.countryNameTV);
        	final TextView stateTV = (TextView) view.findViewById(R.id.stateNameTV);
        	final TextView postalCodeTV = (TextView) view.findViewById(R.id.postalCodeTV);
        	final TextView phoneLabel = (TextView) view.findViewById(R.id.phoneLabelTV);
        	final TextView phoneTV = (TextView) view.findViewById(R.id.phoneTV);
        	final TextView dateOfArrivalTV = (TextView) view.findViewById(R.id.dateOfArrivalTV);
        	final TextView eTALabel = (TextView) view.findViewById(R.id.eTALabel);
        	final TextView etaTV = (TextView) view.findViewById(R.id.etaTV);
        	final TextView flightNumberLabel = (TextView) view.findViewById(R.id.flightNumberLabel);
        	final TextView flightNumberTV = (TextView) view.findViewById(R.id.flightNumberTV);
        	final TextView pickupTV = (TextView) view.findViewById(R.id.pickupTV);
        	final TextView whoWillPickUpTV = (TextView) view.findViewById(R.id.whoWillPickupTV);
        	final TextView nomineeLabel = (TextView) view.findViewById(R.id.nomineeLabel);
        	final TextView nomineeTV = (TextView) view.findViewById(R.id.nomineeTV);
        	
        	final LinearLayout orderCommentsLayout = (LinearLayout) view.findViewById(R.id.orderCommentsLayout);
        	final TextView orderCommentsTV = (TextView) view.findViewById(R.id.orderCommentsTV);
        	
        	final TextView omrRateTV = (TextView) view.findViewById(R.id.omrRateText);
        	final TextView usdRateTV = (TextView) view.findViewById(R.id.usdRateText);
        	
        	final Button submitButton = (Button) view.findViewById(R.id.submitButton);
        	
        	LinearLayout cartItemsLayout = (LinearLayout) view.findViewById(R.id.cartItemsLayout);
        	
        	final TextView editOrderSummary = (TextView) view.findViewById(R.id.editOrderSummaryTV);
        	final TextView editCustomerInfo = (TextView) view.findViewById(R.id.editCustomerInformationTV);
        	final TextView editBillingInfo = (TextView) view.findViewById(R.id.editBillingInformationTV);
        	final TextView editPickUpDetails = (TextView) view.findViewById(R.id.editPickupDetailsTV);
        	final TextView editComments = (TextView) view.findViewById(R.id.editCommentsTV);
        	
        	final HomeActivity callingActivity = (HomeActivity) getActivity();
        	// Hides the activity's cart and search buttons while the review is shown.
        	callingActivity.makeCartAndSearchButtonInvisible();
        	
        	final SharedPreferences checkoutDetailsPref = getActivity().getSharedPreferences("CheckoutDetails", Context.MODE_PRIVATE);
        	
        	// Each key falls back to an empty string, so a step that never saved a value shows
        	// blank text and, for the optional fields below, hides the row.
        	String emailString = checkoutDetailsPref.getString("Email", "");
        	String firstNameString = checkoutDetailsPref.getString("First Name", "");
        	String lastNameString = checkoutDetailsPref.getString("Last Name", "");
        	String companyNameString = checkoutDetailsPref.getString("Company", "");
        	String streetAddrString = checkoutDetailsPref.getString("Street Address", "");
        	String cityString = checkoutDetailsPref.getString("City", "");
        	String countryString = checkoutDetailsPref.getString("Country", "");
        	String stateString = checkoutDetailsPref.getString("State", "");
        	String postalCodeString = checkoutDetailsPref.getString("Postal Code", "");
        	String phoneString = checkoutDetailsPref.getString("Phone", "");
        	String dateOfArrivalString = checkoutDetailsPref.getString("Arrival Date", "");
        	String etaString = checkoutDetailsPref.getString("ETA", "");
        	String flightNumberString = checkoutDetailsPref.getString("Flight Number", "");
        	String pickupString = checkoutDetailsPref.getString("Pick Up Point", "");
        	String whoWillPickUpString = checkoutDetailsPref.getString("Pick Up Person", "");
        	String nomineeString = checkoutDetailsPref.getString("Nominee", "");
        	String orderCommentsString = checkoutDetailsPref.getString("Comments", "");
        	
        	emailTV.setText(emailString);
        	firstNameTV.setText(firstNameString);
        	lastNameTV.setText(lastNameString);
        	streetAddrTV.setText(streetAddrString);
        	cityTV.setText(cityString);
        	countryTV.setText(countryString);
        	stateTV.setText(stateString);
        	postalCodeTV.setText(postalCodeString);
        	dateOfArrivalTV.setText(dateOfArrivalString);
        	pickupTV.setText(pickupString);
        	whoWillPickUpTV.setText(whoWillPickUpString);
        	
        	// Company, phone, ETA, flight number, nominee and comments are optional: a zero-length
        	// value hides both label and value with GONE, so no empty row takes space.
        	if(companyNameString.length() > 0) {
        		companyNameLabel.setVisibility(View.VISIBLE);
        		companyNameTV.setVisibility(View.VISIBLE);
        		companyNameTV.setText(companyNameString);
        	} else {
        		companyNameLabel.setVisibility(View.GONE);
        		companyNameTV.setVisibility(View.GONE);
        	}
        	
        	if(phoneString.length() > 0) {
        		phoneLabel.setVisibility(View.VISIBLE);
        		phoneTV.setVisibility(View.VISIBLE);
        		phoneTV.setText(phoneString);
        	} else {
        		phoneLabel.setVisibility(View.GONE);
        		phoneTV.setVisibility(View.GONE);
        	}
        	
        	if(etaString.length() > 0) {
        		eTALabel.setVisibility(View.VISIBLE);
        		etaTV.setVisibility(View.VISIBLE);
        		etaTV.setText(etaString);
        	} else {
        		eTALabel.setVisibility(View.GONE);
        		etaTV.setVisibility(View.GONE);
        	}
        	
        	if(flightNumberString.length() > 0) {
        		flightNumberLabel.setVisibility(View.VISIBLE);
        		flightNumberTV.setVisibility(View.VISIBLE);
        		flightNumberTV.setText(flightNumberString);
        	} else {
        		flightNumberLabel.setVisibility(View.GONE);
        		flightNumberTV.setVisibility(View.GONE);
        	}
        	
        	if(nomineeString.length() > 0) {
        		nomineeLabel.setVisibility(View.VISIBLE);
        		nomineeTV.setVisibility(View.VISIBLE);
        		nomineeTV.setText(nomineeString);
        	} else {
        		nomineeLabel.setVisibility(View.GONE);
        		nomineeTV.setVisibility(View.GONE);
        	}
        	
        	if(orderCommentsString.length() > 0) {
        		orderCommentsLayout.setVisibility(View.VISIBLE);
        		orderCommentsTV.setVisibility(View.VISIBLE);
        		orderCommentsTV.setText(orderCommentsString);
        	} else {
        		orderCommentsLayout.setVisibility(View.GONE);
        		orderCommentsTV.setVisibility(View.GONE);
        	}
        	
        	MDFDBHelper dbHelper = new MDFDBHelper(getActivity().getApplicationContext());
        	// The database helper computes the total from the cart contents, and it is formatted
        	// to at most two decimals with DecimalFormat's default half-even rounding.
        	omr = dbHelper.getTotalInOMR();
			// "0.##" keeps at most two decimals and drops trailing zeros, so 3.50 formats as
			// "3.5" and 3.0 as "3". putZeroToDecimalIfNeeded restores the two-place form.
			cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(omr);
			omrRateTV.setText("OMR " + putZeroToDecimalIfNeeded(cashValue));

			usd = dbHelper.getTotalInUSD();
			// Uses the same formatting as the OMR total; for example, a USD total of 12.4 formats
			// as "12.4" and is padded to "12.40".
			cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(usd);
    		usdRateTV.setText("USD " + putZeroToDecimalIfNeeded(cashValue));
    		
    		// Fills cartItemsLayout from the cart products and returns a string of them. The
    		// string is computed once here and captured by the submit listener, so it reflects the
    		// cart as it was when the view was built.
    		final String cartItemsString = SetDataToView.setDatatoTheLayout(dbHelper.getProductsFromCartDB(), cartItemsLayout, getActivity());
    		
    		submitButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					// Without a network, only a short toast is shown; Edit Flag and the edit links
					// stay as they were.
					if(CheckNetworkConnection.isNetworkAvailable(getActivity().getApplicationContext())) {
	    				
	    				// Hiding the edit links once submission starts keeps the user from leaving
	    				// for an earlier step while the request runs.
	    				editOrderSummary.setVisibility(View.GONE);
	    				editCustomerInfo.setVisibility(View.GONE);
	    				editBillingInfo.setVisibility(View.GONE);
	    				editPickUpDetails.setVisibility(View.GONE);
	    				editComments.setVisibility(View.GONE);
	    				
	    				SharedPreferences.Editor editor = checkoutDetailsPref.edit();
	    				// Resetting Edit Flag means the checkout forms no longer refill themselves
	    				// from saved values when opened again.
	    				editor.putBoolean("Edit Flag", false);
	    				editor.commit();
	    				
	    				ProgressBar progressBar = callingActivity.getProgressBarObject();
	    				progressBar.setVisibility(View.VISIBLE);
	    				
	    				SharedPreferences userDetailsPref = getActivity().getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
	    				// A non-empty User ID selects UpdateUserCartAsync, and the cart string is
	    				// then embedded as the products value of a JSON object with a uid key,
	    				// such as {"uid":"42", "products":...}. Without one, the bare cart string
	    				// goes to UpdateCartDetailsAsync.
	    				String userId = userDetailsPref.getString("User ID", "");
	    				if(userId.length() > 0) {
		    				String stringToSend = "{\"uid\":\"" + userId + "\", "
		                			+ "\"products\":"
		                			+ cartItemsString + "}";
	    				
		                    new UpdateUserCartAsync(getActivity(), submitButton).execute(stringToSend);
	    				} else {
	    					new UpdateCartDetailsAsync(getActivity(), submitButton).execute(cartItemsString);
	    				}
	    				
	    				// execute returns at once, so these lines run right after the task starts;
	    				// the button is also handed to the task, and disabling it blocks a second
	    				// submit while the task runs.
	    				submitButton.setText("PLEASE WAIT...");
	    				submitButton.setEnabled(false);
	    			} else {
	    				Context context = getActivity().getApplicationContext();
	    				// The toast needs a context, so no message is shown if the application
	    				// context is null.
	    				if(context != null)
	    					Toast.makeText(context, getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
	    			}
				}
			});
    		
    		editOrderSummary.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Edit Flag true makes the reopened step refill its fields from the saved
					// values. POP_BACK_STACK_INCLUSIVE removes the entry with the given name and
					// every entry above it, so the screen shown is the one that was current before
					// that transaction; if no entry has that name, nothing is popped.
					SharedPreferences.Editor editor = checkoutDetailsPref.edit();
    				editor.putBoolean("Edit Flag", true);
    				editor.commit();
					
					FragmentManager fm = getActivity().getSupportFragmentManager();
					fm.popBackStack(SCUserInformationFragment.class.getName(),
							FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			});
    		
    		editBillingInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor = checkoutDetailsPref.edit();
    				editor.putBoolean("Edit Flag", true);
    				editor.commit();
					
					FragmentManager fm = getActivity().getSupportFragmentManager();
					// Removes the transaction named after SCFlightAndPickupFragment itself,
					// returning to the step that was shown before it.
					fm.popBackStack(SCFlightAndPickupFragment.class.getName(),
							FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			});
    		
    		editCustomerInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor = checkoutDetailsPref.edit();
    				editor.putBoolean("Edit Flag", true);
    				editor.commit();
					
					FragmentManager fm = getActivity().getSupportFragmentManager();
					// Pops back through the entry named after SCBillingInformationFragment and
					// everything added after it.
					fm.popBackStack(SCBillingInformationFragment.class.getName(),
							FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			});
    		
    		editPickUpDetails.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor = checkoutDetailsPref.edit();
    				editor.putBoolean("Edit Flag", true);
    				editor.commit();
					
					FragmentManager fm = getActivity().getSupportFragmentManager();
					// SCOtherInformationFragment was added by the flight and pickup screen under
					// its class name, so popping that entry inclusively reopens the flight and
					// pickup form with its fields refilled.
					fm.popBackStack(SCOtherInformationFragment.class.getName(),
							FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			});
    		
    		editComments.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor = checkoutDetailsPref.edit();
    				editor.putBoolean("Edit Flag", true);
    				editor.commit();
					
					FragmentManager fm = getActivity().getSupportFragmentManager();
					// Pops the entry named after this class and everything above it, returning to
					// the screen shown before that transaction.
					fm.popBackStack(SCOrderSummaryFragment.class.getName(),
							FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			});
        }
        
        return view;
    }
	
	/**
	 * Pads the result of the "0.##" format to exactly two decimals for display. For example "3.5"
	 * gives "3.50", "3" gives "3.00" and "3.25" stays as it is. It never trims, so a longer
	 * fraction passes through unchanged.
	 */
	public String putZeroToDecimalIfNeeded(String cashValue) {
		// Splits on a literal dot, since split takes a regex and a bare "." would match every
		// character. The callers format with Locale.US symbols, so the separator is always a dot.
		String[] cash = cashValue.split("\\.");
		// For example, "3.5" splits into ["3", "5"]; the one-digit fraction gets a trailing zero
		// and the two parts are rejoined with a dot.
		if(cash.length > 1 && cash[1].length() < 2) {
			cash[1] += "0";
			cashValue = cash[0] + "." + cash[1];
		}
		
		// With no dot, split yields a single element holding the whole text, and ".00" is appended
		// to it.
		if(!(cash.length > 1)) {
			cash[0] += ".00";
			cashValue = cash[0];
		}
		
		return cashValue;
	}
	
	@Override
	public void onDestroyView() {
		// Clears the last formatted total; it is rebuilt from the database the next time
		// onCreateView runs.
		cashValue = null;
		super.onDestroyView();
	}
}
