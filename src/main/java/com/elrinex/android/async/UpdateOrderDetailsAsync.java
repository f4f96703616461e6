package com.elrinex.android.async;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.elrinex.android.HomeActivity;
import com.elrinex.android.PrePostPaymentActivity;
import com.elrinex.android.R;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Async task to update the order details. 
 */
public class UpdateOrderDetailsAsync extends AsyncTask<String, Void, String> {

	/* Reference to the calling activity. */
	private Activity activity;

	/* The submit button in the calling activity. */
	private Button submitButton;

	/* Shared Preferences to store the checkout stuff. */
	private SharedPreferences checkoutDetailsPref;

	/* The cart ID, kept for sending a re-request. */
	private String cartId;

	/**
	 * Constructor
	 * @param activity
	 * @param submitButton
	 */
	public UpdateOrderDetailsAsync(final Activity activity, final Button submitButton){
		this.activity = activity;
		this.submitButton = submitButton;

		// Reads "CheckoutDetails" on the UI thread so doInBackground only reads values already
		// loaded.
		this.checkoutDetailsPref = activity.getSharedPreferences("CheckoutDetails", Context.MODE_PRIVATE);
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
		JSONObject jObject = null;
		// Kept as the cart ID for a timeout retry.
		this.cartId = strings[0];

		// Set timeout values
		final HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		HttpConnectionParams.setSoTimeout(httpParameters, 25000);

		try {
			// Missing preference keys are sent as empty strings, never omitted.
			jObject = new JSONObject();
			jObject.put("email", this.checkoutDetailsPref.getString("Email", ""));
			jObject.put("firstname", this.checkoutDetailsPref.getString("First Name", ""));
			jObject.put("lastname", this.checkoutDetailsPref.getString("Last Name", ""));
			jObject.put("company", this.checkoutDetailsPref.getString("Company", ""));
			jObject.put("address1", this.checkoutDetailsPref.getString("Street Address", ""));
			jObject.put("city", this.checkoutDetailsPref.getString("City", ""));
			jObject.put("state", this.checkoutDetailsPref.getString("State", ""));
			jObject.put("country", this.checkoutDetailsPref.getString("Country", ""));
			jObject.put("postalcode", this.checkoutDetailsPref.getString("Postal Code", ""));
			jObject.put("phone", this.checkoutDetailsPref.getString("Phone", ""));
			jObject.put("arrivaldate", this.checkoutDetailsPref.getString("Arrival Date", ""));
			jObject.put("arrivaltime", this.checkoutDetailsPref.getString("ETA", ""));
			jObject.put("flightno", this.checkoutDetailsPref.getString("Flight Number", ""));
			jObject.put("pickuppoint", this.checkoutDetailsPref.getString("Pick Up Point", ""));
			jObject.put("collector", this.checkoutDetailsPref.getString("Pick Up Person", ""));
			jObject.put("nominee", this.checkoutDetailsPref.getString("Nominee", ""));
			jObject.put("ordercomments", this.checkoutDetailsPref.getString("Comments", ""));
			// The cart ID from the cart update reply links this order to that cart.
			jObject.put("cartid", this.cartId);
		} catch (final JSONException e) {
			e.printStackTrace();
		}

		String responseString = "";

		try {
			final HttpClient client = new DefaultHttpClient(httpParameters);
			final HttpPost httppost = new HttpPost(ConstantURLs.UPDATE_CHECKOUT);
			// jObject cannot be null here because it is created before any put that could throw.
			// In UTF-8, as JSON is read, so that names and comments in any script arrive intact.
			final StringEntity se = new StringEntity(jObject.toString(), "UTF-8");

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
			Log.e("Exception", "UpdateOrderAsyncTask");
			// The order was not placed: the button comes back, so that it can be sent again.
			((HomeActivity)this.activity).getProgressBarObject().setVisibility(View.GONE);
			this.submitButton.setText(this.activity.getResources().getString(R.string.submit_order));
			this.submitButton.setEnabled(true);
		} else if(result.equals("timeout")){
			// Retries with the same cart ID and no retry limit.
			new UpdateOrderDetailsAsync(this.activity, this.submitButton).execute(this.cartId);
		}else{
			try {
				final JSONArray jArray = new JSONArray(result);
				final SharedPreferences.Editor editor = this.checkoutDetailsPref.edit();
				// The first element of the reply is stored as "order id" for the payment step.
				editor.putString("order id", jArray.getString(0));
				editor.commit();
				// Assumes the calling activity is a HomeActivity; any other activity causes a
				// ClassCastException.
				final HomeActivity callingActivity = (HomeActivity)this.activity;
				callingActivity.getProgressBarObject().setVisibility(View.GONE);

				this.submitButton.setText(this.activity.getResources().getString(R.string.submit_order));

				// The button is restored on success and after a failed request; a reply that is
				// not an order keeps its state.
				this.submitButton.setEnabled(true);

				// Open the payment activity
				final Intent intent = new Intent(this.activity.getApplicationContext(),
						PrePostPaymentActivity.class);
				this.activity.startActivity(intent);
			}catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		nullifyObjects();
	}

	private void nullifyObjects(){
		this.activity = null;
		this.submitButton = null;
		this.checkoutDetailsPref = null;
		this.cartId = null;
	}
}
