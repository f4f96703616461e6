/*
 * Lets the shopper either continue as a guest with an email address or sign in with a username and
 * password. Signed-in state is read from the "UserDetails" preferences: a non-empty "User ID"
 * hides the login section and prefills the email. The guest path validates the email, writes it to
 * the "CheckoutDetails" preferences with a blank user ID and password, and moves on to
 * SCBillingInformationFragment. The login path checks both fields and hands a JSON body to
 * SignInAsyncTask. Both click handlers set and then read the shared proceedFlag field.
 */
package com.elrinex.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrinex.android.ForgotPasswordActivity;
import com.elrinex.android.HomeActivity;
import com.elrinex.android.R;
import com.elrinex.android.SignUpActivity;
import com.elrinex.android.async.SignInAsyncTask;
import com.elrinex.android.helpers.CheckValidity;

import org.json.JSONObject;

/**
 * SCUserInformationFragment class extends Fragment and provides an interface for the user information fragment.
 */
public class SCUserInformationFragment extends Fragment {
	
	/**
	 * Each continue or login click sets this in both of its branches before reading it, so its
	 * value never carries over from one click to the next.
	 */
	boolean proceedFlag=false;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_customer_information, container, false);
        container.removeAllViews();
        if(view!=null){
        	final EditText emailET=(EditText)view.findViewById(R.id.emailAddressEditText);
        	Button continueButton=(Button)view.findViewById(R.id.continueButton);
        	final EditText usernameET=(EditText)view.findViewById(R.id.usernameEditText);
        	final EditText passwordET=(EditText)view.findViewById(R.id.passwordEditText);
        	Button loginButton=(Button)view.findViewById(R.id.loginButton);
        	LinearLayout createNewAccountLayout=(LinearLayout)view.findViewById(R.id.createNewAccountLayout);
        	TextView requestPasswordTV=(TextView)view.findViewById(R.id.requestPasswordTV);
        	TextView orLabel=(TextView)view.findViewById(R.id.orLabel);
        	LinearLayout loginLayout=(LinearLayout)view.findViewById(R.id.loginLayout);
        	
        	SharedPreferences userDetailsPref=getActivity().getSharedPreferences("UserDetails", Activity.MODE_PRIVATE);
        	 
        	// The empty default means a missing key counts as not signed in.
        	if(userDetailsPref.getString("User ID", "").length()>0){
        		loginLayout.setVisibility(View.GONE);
        		orLabel.setVisibility(View.GONE);
        		emailET.setText(userDetailsPref.getString("Email", ""));
        	}
        	
        	final SharedPreferences checkoutDetailsPref=getActivity().getSharedPreferences("CheckoutDetails", Activity.MODE_PRIVATE);
        	
        	final HomeActivity callingActivity=(HomeActivity)getActivity();
        	callingActivity.makeCartAndSearchButtonInvisible();
        	
        	continueButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor=checkoutDetailsPref.edit();
						
					boolean emailFlag=false;
					
					if(emailET.getText()!=null){
						// The flag stays false when the field has no text, which leads to the
						// error below.
						emailFlag=CheckValidity.isEmailValid(emailET.getText().toString());
					}
					if(emailFlag){
						proceedFlag=true;
						// User ID and Password are blanked, so no values from an earlier checkout
						// remain alongside the new email.
						editor.putString("User ID","");
						editor.putString("Email",emailET.getText().toString());
						editor.putString("Password","");
						// commit writes synchronously, so the details are stored before the
						// billing screen replaces this one.
						editor.commit();
					}else{
						proceedFlag=false;
						emailET.setError("Please enter a valid email address");
					}
					
					if(proceedFlag){
						Fragment fragment = new SCBillingInformationFragment();
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

						fragmentTransaction.replace(R.id.fragment_container, fragment);

						// Putting the transaction on the back stack lets back return from billing
						// to this screen.
						fragmentTransaction.addToBackStack(fragment.getClass().getName());
						fragmentTransaction.commit();
					}
				}
			});
        	
        	loginButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean passwordFlag=false;
					boolean usernameFlag=false;
					
					// Spaces are stripped before counting, so at least four non-space characters
					// are needed. For example, "ab c" leaves "abc", which has length 3 and fails,
					// while "abcd" passes.
					if(passwordET.getText()!=null && passwordET.getText().toString().replace(" ","").length()>3){
						passwordFlag=true;
					}
					
					if(usernameET.getText()!=null && usernameET.getText().toString().replace(" ","").length()>3){
						usernameFlag=true;
					}
					
					SharedPreferences.Editor editor=checkoutDetailsPref.edit();
					if(passwordFlag && usernameFlag){
						proceedFlag=true;
						// Only the stored password is cleared. The credentials go to the sign-in
						// task, not into preferences.
						editor.putString("Password", "");
						editor.commit();
					}else{
						proceedFlag=false;
						// Each failing field gets its own error, so both errors can show at once.
						if(!passwordFlag)
							passwordET.setError("Please enter a valid password");
						if(!usernameFlag)
							usernameET.setError("Please enter a valid username");
					}
					if(proceedFlag){
						ProgressBar progressBar=callingActivity.getProgressBarObject();
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						// Values are quoted and escaped so that they cannot break the JSON structure
						String stringToPass="{\"username\":"+JSONObject.quote(usernameET.getText().toString())
								+ ",\"password\":"
								+ JSONObject.quote(passwordET.getText().toString()) + "}";
						
						// The activity's shared progress bar and this fragment manager are handed
						// to the task, and execute runs its background work off the main thread.
						new SignInAsyncTask(progressBar, getActivity(), true, fragmentManager).execute(stringToPass);
					}
				}
			});
        	
        	createNewAccountLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), SignUpActivity.class);
					startActivity(intent);
				}
			});
        	
        	requestPasswordTV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), ForgotPasswordActivity.class);
					startActivity(intent);
				}
			});
        	
        }
        return view;
	}
}
