/*
 * Posts an email address to the forgot-password address on a background thread and shows the
 * result on the views passed in. doInBackground maps a connect timeout to "timeout" and some
 * failures to "exception". onPostExecute retries a timeout with a new task while a network is
 * available; otherwise it reads the reply as a JSON array whose first element says whether the
 * mail went out. The references are cleared after each run, so each task serves one request.
 */
package com.elrinex.android.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elrinex.android.R;
import com.elrinex.android.constants.ConstantURLs;
import com.elrinex.android.helpers.CheckNetworkConnection;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async task to ask the server to send a password reset to an email address.
 */
public class ForgotPasswordAsync extends AsyncTask<String, Void, String> {

	/* Reference to the calling activity. */
	private Activity activity;

	/* The form and the message that replaces it once the email is sent. */
	private LinearLayout inputLayout;
	private LinearLayout messageLayout;
	private Button sendEmailButton;

	/* The progress bar to show busy state */
	private ProgressBar progressBar;

	/* The email address, kept for a re-request. */
	private String email = "";

	/* Context of the application. */
	private Context context;

	public ForgotPasswordAsync(final Activity activity, final LinearLayout inputLayout,
			final LinearLayout messageLayout, final Button sendEmailButton, final ProgressBar progressBar) {
		this.activity = activity;
		this.inputLayout = inputLayout;
		this.messageLayout = messageLayout;
		this.sendEmailButton = sendEmailButton;
		this.progressBar = progressBar;
		// Only the application context is kept for the toasts and the network check; the activity
		// is held for its resources and for building a retry.
		this.context = activity.getApplicationContext();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected String doInBackground(final String... strings) {
		// Kept in a field so that onPostExecute can pass the same address to a retry.
		this.email = strings[0];

		final HttpParams httpParameters = new BasicHttpParams();
		// 20 s are allowed to connect and 25 s between reads. Only the connect limit maps to
		// "timeout"; a read that runs past 25 s raises a SocketTimeoutException, which is handled
		// as an IOException.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 25000);

		String responseString = "";

		try {
			final HttpClient client = new DefaultHttpClient(httpParameters);
			final HttpPost httppost = new HttpPost(ConstantURLs.FORGOT_PASSWORD);
			final JSONObject jObject = new JSONObject();
			// The body is the one-key object {"mail": address}, with the address escaped by
			// JSONObject.
			jObject.put("mail", this.email);
			final StringEntity se = new StringEntity(jObject.toString());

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
		} catch (final JSONException e) {
			e.printStackTrace();
			responseString = "exception";
		} catch (final IOException e) {
			// Other I/O errors leave the empty string. It reaches the parsing branch, fails as
			// JSON and changes nothing on screen.
			e.printStackTrace();
		}
		return responseString;
	}

	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);

		this.progressBar.setVisibility(View.GONE);

		if(result.equals("exception")){
			Log.e("Exception", "ForgotPasswordAsync");
		} else if(result.equals("timeout")){
			if(CheckNetworkConnection.isNetworkAvailable(this.context)){
				// Built before nullifyObjects clears these fields. There is no retry count, so
				// each connect timeout while a network is up starts another request.
				new ForgotPasswordAsync(this.activity, this.inputLayout, this.messageLayout,
						this.sendEmailButton, this.progressBar).execute(this.email);
			} else {
				Toast.makeText(this.context, this.activity.getResources().getString(R.string.check_internet),
						Toast.LENGTH_SHORT).show();
			}
		} else{
			try {
				// [true] when the mail was sent; otherwise the server's reason, which is shown and
				// the form stays.
				final JSONArray jArray = new JSONArray(result);
				// optBoolean gives true only for a boolean true or the string "true" at index 0.
				// Anything else falls to the toast, and an empty array makes getString throw, so
				// no message is shown.
				if(jArray.optBoolean(0)){
					this.inputLayout.setVisibility(View.GONE);
					this.sendEmailButton.setVisibility(View.GONE);
					this.messageLayout.setVisibility(View.VISIBLE);
				} else{
					Toast.makeText(this.context, jArray.getString(0), Toast.LENGTH_SHORT).show();
				}
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs after every outcome, so the views are released once the task has finished.
		nullifyObjects();
	}

	private void nullifyObjects(){
		this.activity = null;
		this.inputLayout = null;
		this.messageLayout = null;
		this.sendEmailButton = null;
		this.progressBar = null;
	}
}
