package com.elrinex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrinex.android.async.SignInAsyncTask;
import com.elrinex.android.helpers.SimpleActionBar;

import org.json.JSONObject;

/**
 * This Activity lets a guest sign in, and leads to sign up and to the password reset.
 */
public class LoginActivity extends Activity {

	/**
	 * Message what 0 finishes the newest login screen. It exists before any login screen is
	 * opened, since a sign-up from the checkout sends that message too; it then finishes nothing.
	 */
	public static Handler h = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Each new login screen replaces the handler, so message 0 finishes only the newest one.
		// This Handler() takes the looper of the thread running onCreate, which is the main
		// thread.
		h = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0)
					LoginActivity.this.finish();
			}
		};
		SimpleActionBar.setUp(this);

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		final EditText usernameET = (EditText) findViewById(R.id.usernameEditText);
		final EditText passwordET = (EditText) findViewById(R.id.passwordEditText);
		Button loginButton = (Button) findViewById(R.id.loginButton);
		TextView signUpTV = (TextView) findViewById(R.id.signUpTV);
		TextView requestPasswordTV = (TextView) findViewById(R.id.requestPasswordTV);

		// The same checks as the checkout's login: more than 3 characters, spaces not counted.
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces are removed before counting, so "ab c" (3 letters) fails and "abcd"
				// passes. Null text also fails.
				boolean passwordFlag = passwordET.getText() != null
						&& passwordET.getText().toString().replace(" ", "").length() > 3;
				boolean usernameFlag = usernameET.getText() != null
						&& usernameET.getText().toString().replace(" ", "").length() > 3;

				// Both fields are checked before either error is set, so the user sees every
				// problem in one tap.
				if (!passwordFlag)
					passwordET.setError("Please enter a valid password");
				if (!usernameFlag)
					usernameET.setError("Please enter a valid username");
				if (passwordFlag && usernameFlag) {
					// JSONObject.quote escapes quotes and backslashes, so the body stays valid
					// JSON whatever is typed. The fields are sent with their spaces kept.
					String stringToPass = "{\"username\":" + JSONObject.quote(usernameET.getText().toString())
							+ ",\"password\":"
							+ JSONObject.quote(passwordET.getText().toString()) + "}";
					new SignInAsyncTask(progressBar, LoginActivity.this).execute(stringToPass);
				}
			}
		});

		signUpTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
			}
		});

		requestPasswordTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
			}
		});
	}
}
