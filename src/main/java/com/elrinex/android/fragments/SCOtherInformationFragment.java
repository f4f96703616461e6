/*
 * Builds the last checkout step before the order summary. It shows the cart totals in OMR and USD,
 * a comment box and a terms checkbox, plus an allowance checkbox when the "Allowance Flag"
 * argument is true. Totals come from MDFDBHelper, are formatted with DecimalFormat and are then
 * padded to two decimals by putZeroToDecimalIfNeeded. The comment is shared through the
 * "CheckoutDetails" preferences: it is restored when "Edit Flag" is set and written on continue,
 * after which SCOrderSummaryFragment replaces this fragment on the back stack.
 */
package com.elrinex.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.android.HomeActivity;
import com.elrinex.android.R;
import com.elrinex.android.TermsActivity;
import com.elrinex.android.helpers.MDFDBHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * SCOtherInformationFragment class extends Fragment and provides an interface for the other information fragment.
 */
public class SCOtherInformationFragment extends Fragment {
	
	/**
	 * Editor for the "CheckoutDetails" preferences; it is created on each successful continue
	 * click and cleared in onDestroyView.
	 */
	Editor editor;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_other_information, container, false);
        // The default is false, so an argument bundle without this key hides the allowance section
        // and removes its checkbox from the continue rule.
        final boolean allowanceFlag=getArguments().getBoolean("Allowance Flag", false);
        // Clears any views already in the container, such as the previous screen's, before this
        // view is returned.
        container.removeAllViews();
        if (view != null) {
        	final EditText commentET=(EditText)view.findViewById(R.id.commentEditText);
        	final Button continueButton=(Button)view.findViewById(R.id.submitButton);
        	final CheckBox termsCheckBox=(CheckBox)view.findViewById(R.id.termscheckBox);
        	TextView termsTV=(TextView)view.findViewById(R.id.termsNConditionTV);
        	final CheckBox allowanceCheckBox=(CheckBox)view.findViewById(R.id.allowancecheckBox);
        	TextView allowanceTV=(TextView)view.findViewById(R.id.allowanceTV);		
        	TextView omrRateTV=(TextView)view.findViewById(R.id.omrRateText);		
        	TextView usdRateTV=(TextView)view.findViewById(R.id.usdRateText);
        	LinearLayout allowanceLayout = (LinearLayout)view.findViewById(R.id.allowanceLayout);		
        	
        	if(allowanceFlag){
        		allowanceLayout.setVisibility(View.VISIBLE);
        	}else{
        		allowanceLayout.setVisibility(View.GONE);
        	}
        	
        	MDFDBHelper dbHelper=new MDFDBHelper(getActivity().getApplicationContext());
        	
        	double omr=dbHelper.getTotalInOMR();
        	// The "0.##" pattern keeps at most two decimals and drops trailing zeros, and the US
        	// symbols force a '.' separator, which putZeroToDecimalIfNeeded splits on; for example
        	// 12.5 formats as "12.5" and 12.0 as "12".
        	String cashValue=new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(omr)+"";
        	omrRateTV.setText("OMR "+putZeroToDecimalIfNeeded(cashValue));
        	
        	double usd=dbHelper.getTotalInUSD();
        	cashValue=new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(usd)+"";
        	usdRateTV.setText("USD "+putZeroToDecimalIfNeeded(cashValue));
        	
        	final HomeActivity callingActivity=(HomeActivity)getActivity();
        	callingActivity.makeCartAndSearchButtonInvisible();
        	final SharedPreferences checkoutDetailsPref=getActivity().getSharedPreferences("CheckoutDetails", Activity.MODE_PRIVATE);
         	// When an earlier checkout is being edited, the saved comment is restored, with the
         	// field's current text as the fallback if none was saved.
         	if(checkoutDetailsPref.getBoolean("Edit Flag", false) && commentET.getText()!=null){
         		commentET.setText(checkoutDetailsPref.getString("Comments", commentET.getText().toString()));
         	}
         	
        	termsTV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity().getApplicationContext(), TermsActivity.class);
					// Both links open TermsActivity and differ only in the "show" extra: "terms"
					// here, "allowance" for the allowance link.
					intent.putExtra("show","terms");
					getActivity().startActivity(intent);
				}
			});
        	
        	termsCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						termsCheckBox.setButtonDrawable(android.R.drawable.checkbox_on_background);
					}else{
						termsCheckBox.setButtonDrawable(android.R.drawable.checkbox_off_background);
					}
				}
			});
        	
        	allowanceCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						allowanceCheckBox.setButtonDrawable(android.R.drawable.checkbox_on_background);
					}else{
						allowanceCheckBox.setButtonDrawable(android.R.drawable.checkbox_off_background);
					}
				}
			});
        	
        	allowanceTV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity().getApplicationContext(), TermsActivity.class);
					intent.putExtra("show","allowance");
					getActivity().startActivity(intent);
				}
			});
        	
        	
        	continueButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Continue needs the terms box checked, and also the allowance box, but only
					// when allowanceFlag shows the allowance section.
					if((allowanceFlag && termsCheckBox.isChecked() && allowanceCheckBox.isChecked()) || (!allowanceFlag && termsCheckBox.isChecked())){
						
						editor=checkoutDetailsPref.edit();
						if(commentET.getText()!=null)
							editor.putString("Comments", commentET.getText().toString());
						
						// commit writes synchronously, so the comment is stored before the
						// transaction below replaces this screen.
						editor.commit();
						
					Fragment fragment = new SCOrderSummaryFragment();
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

					fragmentTransaction.replace(R.id.fragment_container, fragment);

					// Putting the transaction on the back stack lets back return from the summary
					// to this screen.
					fragmentTransaction.addToBackStack(fragment.getClass().getName());
					fragmentTransaction.commit();
					}else{
						// Terms are checked first, so with both boxes unchecked only the terms
						// message shows. The allowance message is reachable only when
						// allowanceFlag is true, because otherwise a checked terms box would
						// already have passed.
						if(!termsCheckBox.isChecked()){
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.accept_terms), Toast.LENGTH_SHORT).show();
						}
						else if(!allowanceCheckBox.isChecked()){
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.allowance_accept), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
        	
        }
        
    
         return view;
	}
    
    
	/**
	 * To put zero to the cash value after decimal point if needed.
	 * 
	 * @param cashValue
	 *            - Value of currency.
	 * @return String with current cash.
	 */
	public String putZeroToDecimalIfNeeded(String cashValue) {
		// Worked cases: "12.5" splits into ["12","5"] and becomes "12.50"; "12" has no dot, gives
		// one part and becomes "12.00"; "12.34" passes unchanged. The dot is escaped because split
		// takes a regex.
		String[] cash = cashValue.split("\\.");

		if (cash.length > 1 && (cash[1].length() < 2)) {
			cash[1] = cash[1] + "0";
			cashValue = cash[0] + "." + cash[1];
		}

		if (cash.length <= 1) {
			return cash[0] + ".00";
		}
		return cashValue;
	}
	
	@Override
    public void onDestroyView() {
        // Drops the editor reference together with the view.
        editor=null;
        super.onDestroyView();
    }
}
