package com.elrinex.android.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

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
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Async task to update the cart details. 
 */
public class UpdateCartDetailsAsync extends AsyncTask<String, Void, String> {

	/* Reference to the calling activity. */
	private Activity activity;

	/* The submit button in the calling activity */
	private Button submitButton;

	/* The Json String that needs to be passed for sending a re-request. */
	private String stringToSend;

	/* Context of the application. */
	private Context context;

	/* The address the cart is posted to. */
	private String url;

	/**
	 * Constructor
	 * @param activity
	 * @param submitButton
	 */
	public UpdateCartDetailsAsync(final Activity activity, final Button submitButton){
		this(activity, submitButton, ConstantURLs.UPDATE_CART);
	}

	/**
	 * Constructor for a cart posted to another address, such as a signed-in user's cart.
	 */
	protected UpdateCartDetailsAsync(final Activity activity, final Button submitButton, final String url){
		this.url = url;
		this.activity = activity;
		this.submitButton = submitButton;
		// Application context for the toast, usable after the activity reference is cleared.
		this.context = activity.getApplicationContext();
	}

	/**
	 * Invoked on the UI thread before the task is executed. This step is normally
	 * used to setup the task, for instance by showing a progress bar in the user interface.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Invoked on the background thread immediately after onPreExecute() finishes executing.
	 */
	@Override
	protected String doInBackground(final String... strings) {
		// Set timeout values
		final HttpParams httpParameters = new BasicHttpParams();
		// Connect timeout 20000 ms, read timeout 25000 ms; only a connect timeout is retried.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 25000);

		String responseString = "";

		final HttpClient client = new DefaultHttpClient(httpParameters);
		try {
			// Kept so a timeout retry can resend the same cart JSON.
			this.stringToSend = strings[0];

			final HttpPost httppost = new HttpPost(this.url);
			final StringEntity se = new StringEntity(this.stringToSend);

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
			responseString = "exception";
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

		// Sentinel values from doInBackground; anything else is parsed as a JSON array.
		if(result.equals("exception")){
			Log.e("Exception", "UpdateCartAsyncTask");
			// The cart was not sent: the submit button comes back, so that it can be sent again.
			((HomeActivity)this.activity).getProgressBarObject().setVisibility(View.GONE);
			this.submitButton.setText(this.activity.getResources().getString(R.string.submit_order));
			this.submitButton.setEnabled(true);
		} else if(result.equals("timeout")){
			// Retries with no limit and without checking the network first.
			new UpdateCartDetailsAsync(this.activity, this.submitButton, this.url).execute(this.stringToSend);
		} else{
			// Get the cart ID from the obtained string
			try {
				final JSONArray jArray = new JSONArray(result);
				if(CheckNetworkConnection.isNetworkAvailable(this.activity.getApplicationContext())){
					// The first array element is passed on as the cart ID for the order update, so
					// cart and order updates always run in this order.
					new UpdateOrderDetailsAsync(this.activity, this.submitButton).execute(jArray.getString(0));
				} else{
					Toast.makeText(this.context, this.activity.getResources().getString(R.string.check_internet),
							Toast.LENGTH_SHORT).show();
				}
			} catch (final JSONException e) {
				// An empty or non-array reply ends the chain here, leaving the submit button as it
				// was.
				e.printStackTrace();
			}
		}
		nullifyObjects();
	}

	private void nullifyObjects(){
		this.activity = null;
		this.submitButton = null;
		this.stringToSend = null;
	}
}
