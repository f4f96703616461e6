/*
 * Shows the password-reset screen with a custom action bar. A tap on the send button checks the
 * typed email and hands it to ForgotPasswordAsync, together with the input layout, message layout,
 * send button and progress bar, so that task can update them as it runs. Empty or invalid input
 * only produces a short toast. The continue and back buttons both just finish the activity,
 * returning to whatever launched it.
 */
package com.elrinex.android;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elrinex.android.async.ForgotPasswordAsync;
import com.elrinex.android.helpers.CheckValidity;

/**
 * This Activity displays the layout to reset the user password and sends the
 * entered email address to ForgotPasswordAsync.
 */
public class ForgotPasswordActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		// The action bar view is inflated without a parent, so its size comes only from the
		// MATCH_PARENT params passed to setCustomView below.
		LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.action_bar_simple, null);

		// ActionBar Creation
		ActionBar aBar = getActionBar();
		// getActionBar returns null when the window has no action bar; the styling is then skipped
		// and the rest of onCreate still runs.
		if (aBar != null) {
			aBar.setDisplayShowHomeEnabled(false);
			aBar.setDisplayShowTitleEnabled(false);
			aBar.setDisplayShowCustomEnabled(true);
			aBar.setCustomView(v, new ActionBar.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// Setting the flags to DISPLAY_SHOW_CUSTOM alone clears every other display option, so
			// only the custom view shows.
			aBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			aBar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.gradient_navy_blue));
		}

		//Initializing Views
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);

		final EditText forgotPasswordET = (EditText) findViewById(R.id.forgotPassEmailEditText);
		final Button sendEmailButton = (Button) findViewById(R.id.sendEmailButton);

		final LinearLayout inputLayout = (LinearLayout) findViewById(R.id.inputArea);
		final LinearLayout messageLayout = (LinearLayout) findViewById(R.id.messageLayout);
		Button continueButton = (Button) findViewById(R.id.continueShoppingButton);

		//When Send Email button is pressed, calls ForgotPasswordAsync to execute.
		sendEmailButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checking the email entered is valid or not.
				if (forgotPasswordET.getText() != null
						&& forgotPasswordET.getText().toString().length() > 0
						&& CheckValidity.isEmailValid(forgotPasswordET
								.getText().toString())) {

					// A new task object is built on each click because an AsyncTask instance can
					// be executed only once.
					new ForgotPasswordAsync(ForgotPasswordActivity.this,
							inputLayout, messageLayout, sendEmailButton,
							progressBar)
							.execute(forgotPasswordET.getText().toString());
				} else {
					Context appcontext = ForgotPasswordActivity.this
							.getApplicationContext();
					if (appcontext != null)
						Toast.makeText(appcontext,
								"Please enter a valid email address",
								Toast.LENGTH_SHORT).show();
				}
			}
		});

		// When the continue button is pressed, this activity is finished.
		continueButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ForgotPasswordActivity.this.finish();
			}
		});

		// When the Back Button is pressed, this activity is finished.
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ForgotPasswordActivity.this.finish();
			}
		});
	}
}
