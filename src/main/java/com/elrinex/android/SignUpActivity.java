/*
 * Collects a username, email and password for a new account. Leaving the username field starts a
 * LookUpUserNameAsync check of the typed name. The sign-up button validates all three fields
 * locally, builds the JSON body, and then starts a second LookUpUserNameAsync that receives both
 * the username and that body.
 */
package com.elrinex.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.elrinex.android.async.LookUpUserNameAsync;
import com.elrinex.android.helpers.CheckValidity;
import com.elrinex.android.helpers.SimpleActionBar;

import org.json.JSONObject;

/**
 * This Activity creates a new account. The username is checked with the server when its field is
 * left, and again before signing up.
 */
public class SignUpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		SimpleActionBar.setUp(this);

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		final EditText usernameET = (EditText) findViewById(R.id.usernameEditText);
		final EditText emailET = (EditText) findViewById(R.id.emailAddressEditText);
		final EditText passwordET = (EditText) findViewById(R.id.passwordEditText);
		Button signUpButton = (Button) findViewById(R.id.signUpButton);

		usernameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Fires only when focus leaves a non-empty field. This length counts spaces, so a
				// name that is a single space is still looked up, unlike under the button's check.
				if (!hasFocus && usernameET.getText() != null && usernameET.getText().length() > 0)
					new LookUpUserNameAsync(false, usernameET, progressBar, SignUpActivity.this)
							.execute(usernameET.getText().toString());
			}
		});

		signUpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces are removed only for the length test: "ab c" gives 3 characters and
				// fails, "ab cd" gives 4 and passes, yet the text that is sent keeps its spaces.
				boolean usernameFlag = usernameET.getText() != null
						&& usernameET.getText().toString().replace(" ", "").length() > 3;
				boolean emailFlag = emailET.getText() != null
						&& CheckValidity.isEmailValid(emailET.getText().toString());
				boolean passwordFlag = passwordET.getText() != null
						&& passwordET.getText().toString().replace(" ", "").length() > 3;

				// Each failing field gets its own error, so all three can show at once; the
				// request starts only when none fails.
				if (!usernameFlag)
					usernameET.setError("Please enter a valid username");
				if (!emailFlag)
					emailET.setError("Please enter a valid email address");
				if (!passwordFlag)
					passwordET.setError("Please enter a valid password");
				if (usernameFlag && emailFlag && passwordFlag) {
					String username = usernameET.getText().toString();
					// JSONObject.quote adds the surrounding quotes and escapes characters such as
					// " and \ inside each value, which keeps the hand-built body valid JSON.
					String stringToPass = "{\"name\":" + JSONObject.quote(username)
							+ ",\"mail\":" + JSONObject.quote(emailET.getText().toString())
							+ ",\"pass\":" + JSONObject.quote(passwordET.getText().toString()) + "}";
					// The sign-up goes on only once the server says the name is free.
					new LookUpUserNameAsync(false, usernameET, progressBar, SignUpActivity.this, true)
							.execute(username, stringToPass);
				}
			}
		});
	}
}
