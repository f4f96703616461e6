/*
 * Signs the current user out in the background. It first fetches a CSRF token from the server's
 * user/token endpoint, then posts the stored user ID with that token to the sign-out address,
 * using one client for both requests. doInBackground returns the raw reply or a "timeout" or
 * "exception" marker, and onPostExecute hides the progress bar and acts on it. The code treats a
 * uid of "0" as a successful sign-out: it switches to the guest menu, wipes the UserDetails
 * preferences and marks HomeActivity as a guest. A timeout starts a fresh task if the network is
 * up.
 */
package com.elrinex.android.async;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.elrinex.android.HomeActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async task to log the user out.
 */
public class SignOutAsyncTask extends AsyncTask<Void, Void, String> {

	/* Reference to the calling activity. */
	private Activity activity;

	/* The progress bar to show busy state */
	private ProgressBar progressBar;

	/* The context of the application. */
	private Context context;

	/* Menu */
	private Menu menu;

	/* Menu inflater */
	private MenuInflater inflater;

	/**
	 * Constructor
	 * @param progressBar
	 * @param activity
	 * @param menu
	 * @param inflater
	 */
	public SignOutAsyncTask(final ProgressBar progressBar, final Activity activity,
			final Menu menu, final MenuInflater inflater) {
		this.progressBar = progressBar;
		this.activity = activity;
		this.menu = menu;
		this.inflater = inflater;
		// Only the application context is kept for the toast; the activity itself is still needed
		// for preferences, resources and the retry.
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
	protected String doInBackground(final Void... params) {
		// Set timeout values
		final HttpParams httpParameters = new BasicHttpParams();
		// Only a connect timeout throws ConnectTimeoutException and gives "timeout"; a read
		// timeout after 25 seconds is an IOException and gives "exception" in the sign-out
		// request.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 25000);

		// One client for both requests, so the session is kept between them
		final HttpClient client = new DefaultHttpClient(httpParameters);

		// Starts empty; a failed sign-out request below gives a marker, "timeout" or "exception".
		String responseString = "";
		// Stays empty if the token request fails, and the sign-out request is then still sent with
		// an empty X-CSRF-Token header.
		String tokenValue = "";

		try {
			final HttpPost httppost = new HttpPost(ConstantURLs.BASE_URL + "user/token");

			httppost.setHeader("Content-type", "application/json");

			final HttpResponse response = client.execute(httppost);
			final HttpEntity entity = response.getEntity();
			responseString = EntityUtils.toString(entity);

			final JSONObject jObject = new JSONObject(responseString);
			// A reply without a "token" field, or one that is not a JSON object, throws
			// JSONException, which is caught above and leaves the token empty.
			tokenValue = jObject.getString("token");

		} catch (final ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (final JSONException e) {
			e.printStackTrace();
		} catch (final ClientProtocolException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		try {
			final SharedPreferences userDetailsPref = activity.getSharedPreferences("UserDetails",
					Context.MODE_PRIVATE);

			// The body is built by hand: a stored user ID of 42 gives {"uid":"42"}, and no stored
			// ID gives {"uid":""}.
			final String stringToPass = "{\"uid\":\"" +
					userDetailsPref.getString("User ID", "") + "\"}";

			final HttpPost httppost = new HttpPost(ConstantURLs.SIGNOUT);
			final StringEntity se = new StringEntity(stringToPass);

			httppost.setHeader("Content-type", "application/json");
			httppost.setHeader("X-CSRF-Token", tokenValue);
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
			responseString = "exception";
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

		// Any string other than the two markers set in doInBackground's catch blocks is treated as
		// the server's JSON reply.
		if(result.equals("exception")){
			Log.e("Exception", "SignOutAsyncTask");
		} else if(result.equals("timeout")){
			if(CheckNetworkConnection.isNetworkAvailable(this.activity.getApplicationContext())){
				// An AsyncTask can run only once, so a retry needs a new instance; it is built
				// from this task's fields, which is why nullifyObjects runs only after this
				// branch.
				new SignOutAsyncTask(this.progressBar, this.activity, this.menu,
						this.inflater).execute();
			} else {
				Toast.makeText(this.context,
						activity.getResources().getString(R.string.check_internet),
						Toast.LENGTH_SHORT).show();
			}
		} else{
			try {
				final JSONObject jObject = new JSONObject(result);

				// A reply without a uid field throws here and is only printed below, so the user
				// sees no message.
				if(jObject.getString("uid").equals("0")) {
					this.menu.clear();
					this.inflater.inflate(R.menu.menu_guest, this.menu);

					final SharedPreferences userDetailsPref = activity.getSharedPreferences("UserDetails",
							Context.MODE_PRIVATE);
					final SharedPreferences.Editor editor = userDetailsPref.edit();
					// This removes every stored user value, including the User ID that
					// doInBackground reads.
					editor.clear();
					editor.commit();

					HomeActivity.guestUserFlag = true;
				} else{
					Toast.makeText(this.activity, "The user could not be logged out. Please try again.", Toast.LENGTH_SHORT).show();
				}
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		// Dropping the view and activity references lets them be collected if the task object
		// outlives the activity; context stays set.
		nullifyObjects();
	}

	private void nullifyObjects(){
		this.progressBar = null;
		this.activity = null;
		this.menu = null;
		this.inflater = null;
	}
}
