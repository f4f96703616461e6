/*
 * Collects the flight and pickup step of checkout. Arrival date and time come from picker dialogs
 * that open when their fields gain focus, while flight number, pickup point, pickup person and
 * nominee are typed or chosen. On submit it requires an arrival date and writes every field to the
 * CheckoutDetails preferences. It then either shows an info dialog or moves on to
 * SCOtherInformationFragment, depending on the pickup choice and whether the cart database reports
 * red or orange category products. When the Edit Flag preference is set, saved values are put back
 * into the fields so an earlier answer can be changed.
 */
package com.elrinex.android.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.elrinex.android.HomeActivity;
import com.elrinex.android.R;
import com.elrinex.android.helpers.MDFDBHelper;

import java.util.Calendar;

public class SCFlightAndPickupFragment extends Fragment {
	/**
	 * Arrival date and ETA fields are kept as members because the date and time listener fields
	 * below write into them. Both are set in onCreateView and cleared in onDestroyView.
	 */
	EditText dOAET, eTAET;
	
	public SCFlightAndPickupFragment() {}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flight_and_pickup, container, false);
        
        // Empties the container before this view is attached, so views left by a previous screen
        // do not stay underneath it.
        container.removeAllViews();
        
        if(view != null) {
        	dOAET = (EditText) view.findViewById(R.id.dOAEditText);
        	eTAET = (EditText) view.findViewById(R.id.eTAEditText);
        	final EditText flightNumberET = (EditText) view.findViewById(R.id.flightNumEditText);
        	final Spinner pickUpSpinner = (Spinner) view.findViewById(R.id.streetAddressSpinner);
        	final Spinner whoSpinner = (Spinner) view.findViewById(R.id.whoWillPickUpSpinner);
        	final EditText nomineeET = (EditText)view.findViewById(R.id.nomineeNameEditText);
        	final Button submitButton = (Button) view.findViewById(R.id.submitButton);
        	
        	HomeActivity callingActivity = (HomeActivity) getActivity();
        	// Hides the activity's cart and search buttons while this checkout step is shown.
        	callingActivity.makeCartAndSearchButtonInvisible();
        	
        	// CheckoutDetails is the preference file shared by the checkout screens: this screen
        	// writes its answers there and reads them back in edit mode.
        	final SharedPreferences checkoutDetailsPref = getActivity().getSharedPreferences("CheckoutDetails", Context.MODE_PRIVATE);
        	
        	Context context = getActivity().getApplicationContext();
        	if(context != null) {
	        	ArrayAdapter<String> pickUpArrayAdapter = new ArrayAdapter<String>(context,
	        	        R.layout.spinner_item,
	        	        getActivity().getResources().getStringArray(R.array.array_pickup));
	        	pickUpSpinner.setAdapter(pickUpArrayAdapter);
        	}
        	
			// The current time is used only to open both pickers at today's date and at the
			// current hour and minute.
			Calendar calendar = Calendar.getInstance();
			
			final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), datePickerListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			if(datePickerDialog.getDatePicker() != null) {
				datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 24*60*60*1000);	//To make selectable date today or later...24*60*60*1000 milli-seconds to deduct, ie. minus a day
			}
			
			dOAET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The picker opens on focus gain, so it appears the first time the field is
					// touched, and any earlier error mark on the field is cleared first.
					if(hasFocus) {
						dOAET.setError(null);
						datePickerDialog.show();
					}
				}
			});
			
			// The final true selects 24-hour display, which matches the hour-colon-minute text
			// written by timePicketListener.
			final TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), timePicketListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
			
			eTAET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus) {
						timePickerDialog.show();
					}
				}
			});
			
        	ArrayAdapter<String> pickupPersonArrayAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(),
        	        R.layout.spinner_item, getActivity().getResources().getStringArray(R.array.array_who));
        	whoSpinner.setAdapter(pickupPersonArrayAdapter);
        	
			dOAET.setHintTextColor(Color.LTGRAY);
			eTAET.setHintTextColor(Color.LTGRAY);
			
			// The runnable runs later on the UI thread, after onCreateView has finished, so the
			// listener is attached only after the setup below, including any restored selection,
			// is done.
			whoSpinner.post(new Runnable() {
			    public void run() {
			        whoSpinner.setOnItemSelectedListener(spinnerItemClickListener);
			    }
			});
        	
			submitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Arrival date is the only required field; every other value is saved whatever
					// it holds, including empty text.
					boolean doAFlag = false;
					if(dOAET.getText() != null && dOAET.getText().toString().length()>0) {
						
						doAFlag = true;
					} else {
						dOAET.setError("Please enter your arrival date");
					}
					
					if(doAFlag) {
						SharedPreferences.Editor editor = checkoutDetailsPref.edit();
						editor.putString("Arrival Date", dOAET.getText().toString());
						
						if(eTAET.getText() != null) {
							editor.putString("ETA", eTAET.getText().toString());
						}
						
						if(flightNumberET.getText() != null) {
							editor.putString("Flight Number", flightNumberET.getText().toString());
						}
						
						if(pickUpSpinner.getSelectedItem() != null) {
							editor.putString("Pick Up Point", pickUpSpinner.getSelectedItem().toString());
						}
						
						if(whoSpinner.getSelectedItem() != null) {
							editor.putString("Pick Up Person", whoSpinner.getSelectedItem().toString());
						}
						
						if(nomineeET.getText() != null) {
							editor.putString("Nominee", nomineeET.getText().toString());
						}

						// commit writes synchronously, so the values are stored before the next
						// screen, which may read them, is shown.
						editor.commit();
						
						MDFDBHelper dbHelper = new MDFDBHelper(getActivity().getApplicationContext());
						// Both flags come from the cart database and together with the pickup
						// position decide which path follows.
						boolean redFlag = dbHelper.checkIfRedCategoryProductIsInCart();
						boolean orangeFlag = dbHelper.checkIfOrangeCategoryProductIsInCart();
						// Position 0 of the pickup list with a red or orange category product in
						// the cart shows the pickup info dialog and keeps the user on this screen,
						// with both flags passed in the dialog's arguments.
						if(pickUpSpinner.getSelectedItemPosition() == 0 && (redFlag || orangeFlag)) {
							
							FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
							
							Bundle bundle = new Bundle();
					        bundle.putString("info", "pickup");
					        bundle.putBoolean("red flag", redFlag);
					        bundle.putBoolean("orange flag", orangeFlag);
					        InfoDialogFragment dialogFragment = new InfoDialogFragment ();
					        dialogFragment.setArguments(bundle);
					        dialogFragment.show(fragmentManager, "dialog");
						} else {
							SCOtherInformationFragment fragment = new SCOtherInformationFragment();
							Bundle bundle = new Bundle();
							// Position 1 with a red or orange product sets Allowance Flag true for
							// the next screen; any other case, such as position 1 with neither
							// flag, sets it false.
							if(pickUpSpinner.getSelectedItemPosition() == 1 && (redFlag || orangeFlag)) {
								bundle.putBoolean("Allowance Flag", true);
							} else {
								bundle.putBoolean("Allowance Flag", false);
							}
							
							fragment.setArguments(bundle);
							
							FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
							
							FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
							fragmentTransaction.replace(R.id.fragment_container, fragment);
							// The back stack entry is named after the class, which lets the order
							// summary pop back to exactly this transaction by name.
							fragmentTransaction.addToBackStack(fragment.getClass().getName());
							fragmentTransaction.commit();
						}
					}
				}
			});
			
	    	// Edit Flag is set true by the order summary edit links and false on final submit;
	    	// when true, saved values refill the form.
	    	if(checkoutDetailsPref.getBoolean("Edit Flag", false)) {
	    		dOAET.setText(checkoutDetailsPref.getString("Arrival Date", ""));
	    		eTAET.setText(checkoutDetailsPref.getString("ETA", ""));
	    		flightNumberET.setText(checkoutDetailsPref.getString("Flight Number", ""));
	    		nomineeET.setText(checkoutDetailsPref.getString("Nominee", ""));
	    		// Spinner positions are recovered by matching text fragments of the saved label,
	    		// so a saved label containing "Departure" selects index 1. A saved value matching
	    		// neither fragment leaves the default selection.
	    		if(checkoutDetailsPref.getString("Pick Up Point", "").contains("Arrival")) {
	    			pickUpSpinner.setSelection(0);
	    		} else if(checkoutDetailsPref.getString("Pick Up Point", "").contains("Departure")) {
	    			pickUpSpinner.setSelection(1);
	    		}
	    		if(checkoutDetailsPref.getString("Pick Up Person", "").contains("I will")) {
	    			whoSpinner.setSelection(0);
	    		} else if(checkoutDetailsPref.getString("Pick Up Person", "").contains("My nominee")) {
	    			whoSpinner.setSelection(1);
	    		}
	    	}
        }
        
        return view;        
    }
	
	/**
	 * Shows the nominee info dialog whenever the second entry of the pickup person list is chosen;
	 * other positions do nothing.
	 */
	public AdapterView.OnItemSelectedListener spinnerItemClickListener = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			
			if(position == 1) {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				
		        Bundle bundle = new Bundle();
		        bundle.putString("info", "nominee");
		        InfoDialogFragment dialogFragment = new InfoDialogFragment ();
		        dialogFragment.setArguments(bundle);
		        dialogFragment.show(fragmentManager, "dialog");
		        
			}
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	/**
	 * Writes the chosen date as day/month/year followed by a space. monthOfYear is zero-based, so
	 * January (0) is written as 1.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			int selectedYear = year;
			int selectedMonth = monthOfYear + 1;
			int selectedDay = dayOfMonth;
			
			dOAET.setText(selectedDay + "/" + selectedMonth + "/" + selectedYear + " ");
		}
	};
	
	/**
	 * Fills the ETA field when the time dialog is confirmed, in the same 24-hour form the dialog
	 * shows.
	 */
	private TimePickerDialog.OnTimeSetListener timePicketListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// The hour has no zero padding and the minute two digits, so 9:05 stays "9:05".
				eTAET.setText(hourOfDay+":"+(minute<10?"0":"")+minute);
				
			}
	};
	
	@Override
	public void onDestroyView() {
		// Drops the references to the destroyed view's fields, so the listener objects, which stay
		// with the fragment, no longer keep those views.
		dOAET = eTAET = null;
		super.onDestroyView();
	}
}
