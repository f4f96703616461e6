package com.elrinex.android.async;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elrinex.android.HomeActivity;
import com.elrinex.android.LoginActivity;
import com.elrinex.android.constants.ConstantURLs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async task to sign up the user.
 */
public class SignUpAsyncTask extends AsyncTask<String, Void, String> {

	/* Reference to the calling activity. */
	private Activity activity;

	/* The progress bar to show busy state */
	private ProgressBar progressBar;

	/* A boolean flag to specify that the Async Task has been called from checkout. */
	private boolean checkoutFlag;

	/* String that contains the sign up details. */
	private String stringToPass = ""; 

	/**
	 * Application context, kept for the failure toast.
	 */
	private Context context;

	/**
	 * Constructor for register.
	 * @param progressBar
	 * @param activity
	 */
	public SignUpAsyncTask(final ProgressBar progressBar, final Activity activity) {
		this.progressBar = progressBar;
		this.activity = activity;
		this.checkoutFlag = false;
		this.context = activity.getApplicationContext();
	}

	public SignUpAsyncTask(final ProgressBar progressBar, final Activity activity,
			final boolean checkoutFlag) {
		this.progressBar = progressBar;
		this.activity = activity;
		this.checkoutFlag = checkoutFlag;
		this.context = activity.getApplicationContext();
	}

	/**
	 * Invoked on the UI thread before the task is executed. This step is normally
	 * used to setup the task, for instance by showing a progress bar in the user interface.
	 */	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Invoked on the background thread immediately after onPreExecute() finishes executing.
	 */
	@Override
	protected String doInBackground(final String... strings) {
		// Kept in a field so a retry after a timeout can resend the same body and the email can be
		// read after success.
		this.stringToPass = strings[0];

		// Set timeout values
		final HttpParams httpParameters = new BasicHttpParams();
		// Connect timeout 20000 ms, read timeout 25000 ms; only a connect timeout becomes
		// "timeout".
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 25000);

		// Stays empty on an IOException, which then fails JSON parsing in onPostExecute and shows
		// the failure toast.
		String responseString = "";

		final HttpClient client = new DefaultHttpClient(httpParameters);
		try {
			final HttpPost httppost = new HttpPost(ConstantURLs.SIGN_UP);
			// The caller's string is sent unchanged as the JSON body, in UTF-8 as JSON is read.
			final StringEntity se = new StringEntity(this.stringToPass, "UTF-8");

			httppost.setHeader("Content-type", "application/json");
			httppost.setEntity(se);

			final HttpResponse response = client.execute(httppost);
			final HttpEntity entity = response.getEntity();
			responseString = EntityUtils.toString(entity);

		} catch (final ConnectTimeoutException e) {
			responseString = "timeout";
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
			responseString = "exception";
		} catch (final ClientProtocolException e) {
			e.printStackTrace();
			responseString = "exception";
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the connection, whatever the outcome.
			client.getConnectionManager().shutdown();
		}
		return responseString;
	}

	/**
	 * Invoked on the UI thread after the background computation finishes.
	 */
	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);

		this.progressBar.setVisibility(View.GONE);

		// Sentinel values from doInBackground; anything else is taken as the server's JSON reply.
		if(result.equals("exception")){
			Log.e("Exception", "SignUpAsyncTask");
		} else if(result.equals("timeout")){
			if(this.checkoutFlag){
				// Retries with the same body and checkout flag; there is no limit on retries and
				// no network check first.
				new SignUpAsyncTask(this.progressBar, this.activity, this.checkoutFlag).execute(this.stringToPass);
			} else {
				new SignUpAsyncTask(this.progressBar, this.activity).execute(this.stringToPass);
			}
		} else{
			// Store the email and the user ID
			try {
				final JSONObject jObject = new JSONObject(result);

				// Get the shared preferences file
				final SharedPreferences userDetailsPref = this.activity.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = userDetailsPref.edit();
				// Throws JSONException when the reply has no "uid", so nothing is committed and
				// the failure toast is shown.
				editor.putString("User ID", jObject.getString("uid"));

				try {
					final JSONObject signUpObject = new JSONObject(this.stringToPass);
					// The email comes from the sent body's "mail" field; if that is missing, the
					// user ID is still saved without it.
					editor.putString("Email", signUpObject.getString("mail"));
				} catch (final JSONException e) {
					e.printStackTrace();
				}

				editor.commit();

				// From checkout, closing this screen returns to the checkout flow; otherwise home
				// and login screens are notified before going home.
				if(this.checkoutFlag){
					this.activity.finish();
				} else{
					final Intent intent = new Intent(activity.getApplicationContext(), HomeActivity.class);
					HomeActivity.h.sendEmptyMessage(0);
					LoginActivity.h.sendEmptyMessage(0);
					this.activity.startActivity(intent);
					this.activity.finish();
				}
			} catch (final JSONException e) {
				Toast.makeText(this.context, "Could not signup. Please try again.",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		// Runs after the retry is started, which already received its own copies of the
		// references.
		nullifyObjects();
	}

	private void nullifyObjects(){
		this.progressBar = null;
		this.activity = null;
		this.stringToPass = null;
	}
}
