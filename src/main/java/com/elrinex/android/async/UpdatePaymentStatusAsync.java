/*
 * Reports a paid order to the server by posting its ID as the form field "orderid" to the payment
 * status address, but only when the device has a network connection. Without one, doInBackground
 * returns a "no connectivity" marker. onPostExecute then shows a toast and registers a
 * connectivity receiver on the application context. Once the network is back, that receiver
 * unregisters itself and starts a new task with the same order ID. Timeouts, failures and server
 * replies are only logged.
 */
package com.elrinex.android.async;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elrinex.android.R;
import com.elrinex.android.constants.ConstantURLs;
import com.elrinex.android.helpers.CheckNetworkConnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Async task to update the payment status. 
 */
public class UpdatePaymentStatusAsync extends AsyncTask<String, Void, String> {

	/* Reference to the calling activity. */
	private Activity activity;

	/* Context of the application. */
	private Context context;

	/* The order ID, kept to send it again once the network is back. */
	private String orderId;

	/**
	 * Constructor
	 * @param activity
	 */
	public UpdatePaymentStatusAsync(final Activity activity) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
	}

	/**
	 * Invoked on the background thread. Sends the order ID to the server, or leaves it to
	 * onPostExecute to send it again once the network is back.
	 */
	@Override
	protected String doInBackground(final String... params) {
		String responseString = "";
		// Kept in a field because onPostExecute needs it to resend the request after a loss of
		// connectivity.
		this.orderId = params[0];

		// The check comes before any request, so with no connection no HTTP attempt is made at
		// all.
		if(CheckNetworkConnection.isNetworkAvailable(this.activity.getApplicationContext())){

			// Set timeout values
			final HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 25000);

			try {
				final HttpClient client = new DefaultHttpClient(httpParameters);

				final HttpPost httppost = new HttpPost(ConstantURLs.UPDATE_PAYMENT_STATUS);

				final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("orderid", params[0]));

				// The ID is sent form-encoded rather than as JSON, so an ID of 123 becomes the
				// body orderid=123.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				final HttpResponse response = client.execute(httppost);
				final HttpEntity entity = response.getEntity();
				responseString = EntityUtils.toString(entity);
			} catch (final ConnectTimeoutException e) {
				// Only a connect timeout lands here; a read timeout after 25 seconds is an
				// IOException and gives "exception".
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
		} else{
			responseString = "no connectivity";
		}

		return responseString;
	}

	/**
	 * Invoked on the UI thread after the background computation finishes.
	 */
	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);

		if(result.equals("exception")){
			Log.e("Exception", "UpdatePayementAsyncTask");
		} else if(result.equals("timeout")){
			// A timeout is logged and not retried, unlike the no-connectivity case.
			Log.i("Timeout", "SignUpAsyncTask");
		} else if(result.equals("no connectivity")){
			Toast.makeText(this.context, this.activity.getResources().getString(R.string.check_internet),
					Toast.LENGTH_SHORT).show();
			// A new task sends the status once the network is back.
			final Activity callingActivity = this.activity;
			// Copied to final locals because the anonymous receiver runs after this method
			// returns, and this.activity is cleared below.
			final String orderId = this.orderId;
			// Registered on the application context rather than on the activity, so it is not tied
			// to the activity's lifetime.
			this.context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context, final Intent intent) {
					if(CheckNetworkConnection.isNetworkAvailable(context)){
						// Unregistering before the new task starts means one connectivity
						// broadcast triggers at most one resend; if the new task again finds no
						// network, it registers a receiver of its own.
						context.unregisterReceiver(this);
						new UpdatePaymentStatusAsync(callingActivity).execute(orderId);
					}
				}
			}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		} else{
			Log.i("Success", "SignUpAsyncTask");
		}

		// Only this field is cleared; the receiver holds its own reference to the activity, so a
		// pending resend still has it.
		this.activity = null;
	}
}
