/*
 * Collects billing details for checkout, checks them, and saves them to the "CheckoutDetails"
 * SharedPreferences before moving on to SCFlightAndPickupFragment. When that store's "Edit Flag"
 * is true, the fields are first filled from the saved values. On Submit every check runs, each
 * failing field gets an error message, and the values are saved and the screen changed only if all
 * required checks pass. Company and phone are optional and not checked.
 */
package com.elrinex.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.elrinex.android.HomeActivity;
import com.elrinex.android.R;
import com.elrinex.android.helpers.CheckValidity;

public class SCBillingInformationFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_billing_information, container, false);
		// Clears views already in the container before this one is attached; this assumes a
		// non-null container.
		container.removeAllViews();
		
		if(view != null){
			final EditText firstNameET = (EditText) view.findViewById(R.id.firstNameEditText);
			final EditText lastNameET = (EditText) view.findViewById(R.id.lastNameEditText);
			final EditText companyNameET = (EditText) view.findViewById(R.id.companyNameEditText);
			final EditText streetAddrET = (EditText) view.findViewById(R.id.streetAddressEditText);
			final EditText cityNameET = (EditText) view.findViewById(R.id.cityNameEditText);
			final EditText countryNameET = (EditText) view.findViewById(R.id.countryNameEditText);
			final EditText stateNameET = (EditText) view.findViewById(R.id.stateNameEditText);
			final EditText postalCodeET = (EditText) view.findViewById(R.id.postalCodeEditText);
			final EditText phoneNumberET = (EditText) view.findViewById(R.id.phoneNumberEditText);
			Button submitButton = (Button) view.findViewById(R.id.submitButton);
			
			// When billing information fragment is loaded, we are hiding cart and search textview in action bar
			HomeActivity callingActivity = (HomeActivity) getActivity();
			callingActivity.makeCartAndSearchButtonInvisible();
		
			//Open SharedPreferences to store billing Information
			final SharedPreferences checkoutDetailsPref = this.getActivity().
					getSharedPreferences("CheckoutDetails", Context.MODE_PRIVATE);
			
			// "Edit Flag" defaults to false, so on a first visit every field starts empty.
			if(checkoutDetailsPref.getBoolean("Edit Flag", false)){
				firstNameET.setText(checkoutDetailsPref.getString("First Name", ""));
				lastNameET.setText(checkoutDetailsPref.getString("Last Name", ""));
				companyNameET.setText(checkoutDetailsPref.getString("Company", ""));
				streetAddrET.setText(checkoutDetailsPref.getString("Street Address", ""));
				cityNameET.setText(checkoutDetailsPref.getString("City", ""));
				countryNameET.setText(checkoutDetailsPref.getString("Country", ""));
				stateNameET.setText(checkoutDetailsPref.getString("State", ""));
				postalCodeET.setText(checkoutDetailsPref.getString("Postal Code", ""));
				phoneNumberET.setText(checkoutDetailsPref.getString("Phone", ""));
			}
			
			// After user clicking on Submit button we are loading flight and pickup information fragment.
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(firstNameET.getText() != null && lastNameET.getText() != null){
						
						// The rules for names live in CheckValidity.isValidName; here only its
						// result decides the error and the final test.
						boolean firstNameFlag = CheckValidity.isValidName(firstNameET.getText().toString());
						boolean seconNameFlag = CheckValidity.isValidName(lastNameET.getText().toString());
						
						// Every check runs before the final test instead of stopping at the first
						// failure, so all bad fields show their errors at once.
						if(!firstNameFlag){
							firstNameET.setError("Please check the name you entered");
						}						
						if(!seconNameFlag){
							lastNameET.setError("Please check the name you entered");
						}
						
						boolean streetAddrFlag = false;
						// The street address needs at least 4 characters, so "Rd1" is rejected and
						// "Main" passes.
						if(streetAddrET.getText() != null && streetAddrET.getText().toString().length() > 3){
							streetAddrFlag = true;
						}
						else{
							streetAddrET.setError("Please enter your street address");
						}
						
						boolean cityFlag = false;
						// The city test uses >= 3 rather than > 3, so a three-letter city such as
						// "Ibb" passes.
						if(cityNameET.getText() != null && cityNameET.getText().toString().length() >= 3){
							cityFlag = true;
						}
						else{
							cityNameET.setError("Please enter your city name");
						}
												
						boolean countryFlag = false;
						// Needs 4 or more characters, so a three-letter code such as "USA" is
						// rejected. State and postal code below use the same limit, which rejects
						// a three-digit postal code like "113".
						if(countryNameET.getText() != null && countryNameET.getText().toString().length() > 3){
							countryFlag = true;
						}
						else{
							countryNameET.setError("Please enter your country name");
						}
						
						boolean stateFlag = false;
						if(stateNameET.getText() != null && stateNameET.getText().toString().length() > 3){
							stateFlag = true;
						}
						else{
							stateNameET.setError("Please enter your state/province name");
						}
						
						boolean postalFlag = false;
						if(postalCodeET.getText() != null && postalCodeET.getText().toString().length() > 3){
							postalFlag = true;
						}
						else{
							postalCodeET.setError("Please enter your postal code");
						}
						// All seven flags must be true. Company and phone play no part in this
						// test.
						if(firstNameFlag && seconNameFlag && 
							streetAddrFlag && cityFlag	&& 
							countryFlag && stateFlag && postalFlag){
							
							SharedPreferences.Editor editor = checkoutDetailsPref.edit();
							editor.putString("First Name", firstNameET.getText().toString());
							editor.putString("Last Name", lastNameET.getText().toString());
							// When the company text is null nothing is written, so any earlier
							// saved company stays in place.
							if(companyNameET.getText() != null)
								editor.putString("Company", companyNameET.getText().toString());
							editor.putString("Street Address", streetAddrET.getText().toString());
							editor.putString("City", cityNameET.getText().toString());
							editor.putString("Country", countryNameET.getText().toString());
							editor.putString("State", stateNameET.getText().toString());
							editor.putString("Postal Code", postalCodeET.getText().toString());
							if(phoneNumberET.getText() != null)
								editor.putString("Phone", phoneNumberET.getText().toString());
							// commit writes to storage at once, so the saved values are in place
							// before the transaction below runs.
							editor.commit();
							
							SCFlightAndPickupFragment fragment = new SCFlightAndPickupFragment();
							FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
							FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
							fragmentTransaction.replace(R.id.fragment_container, fragment);
							// The back stack entry lets Back return to this form. A later visit
							// refills the fields only if "Edit Flag" is true.
							fragmentTransaction.addToBackStack(fragment.getClass().getName());
							fragmentTransaction.commit();
						}
					} 
				}
			});
		}
		return view;
	}
}
