/*
 * Loads the signed-in user's previous orders and shows them in a list. doInBackground reads the
 * stored user ID from the "UserDetails" preferences, posts it as a one-field JSON body, and
 * returns either the response text or a sentinel string. onPostExecute turns the JSON array into
 * order objects, binds them through a new adapter, hides the progress bar and drops its view
 * references. A timeout only shows messages; no request is retried.
 */
package com.elrinex.android.async;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elrinex.android.R;
import com.elrinex.android.adapters.PreviousOrderAdapter;
import com.elrinex.android.constants.ConstantURLs;
import com.elrinex.android.helpers.CheckNetworkConnection;
import com.elrinex.android.models.PreviousOrderData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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

public class GetPreviousOrdersAsync extends AsyncTask<Void, Void, String> {

    private Activity activity;
    private PreviousOrderAdapter orderAdapter;
    private Context context;
    private ListView listView;
    private ProgressBar progressBar;

    public GetPreviousOrdersAsync(Activity activity, ListView listView, ProgressBar progressBar) {
        this.activity = activity;
        context = activity.getApplicationContext();
        this.listView = listView;
        this.progressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(Void... voids) {
        SharedPreferences userDetailsPref = activity.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        // The body is built by string concatenation, e.g. a stored ID of 42 gives {"uid":"42"}; if
        // no ID is stored, uid is sent as an empty string.
        String stringToPass = "{\"uid\":\"" + userDetailsPref.getString("User ID", "") + "\"}";

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
        HttpConnectionParams.setSoTimeout(httpParameters, 25000);

        HttpClient client = new DefaultHttpClient(httpParameters);

        String responseString = "";

        try {
            HttpPost httppost = new HttpPost(ConstantURLs.PREVIOUS_ORDERS);
            StringEntity se = new StringEntity(stringToPass);
            httppost.setHeader("Content-type", "application/json");
            httppost.setEntity(se);

            HttpResponse response = client.execute(httppost);
            HttpEntity entity = response.getEntity();

            responseString = EntityUtils.toString(entity);

        } catch (ConnectTimeoutException exception) {
            // Caught ahead of IOException, its superclass, so only a failed connect attempt maps
            // to the timeout sentinel; a read timeout ends as "exception".
            responseString = "timeout";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            responseString = "exception";
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            responseString = "exception";
        } catch (IOException e) {
            e.printStackTrace();
            responseString = "exception";
        }
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result.equals("exception")) {
            Log.e("Exception", "GetPreviousOrdersAsync");
        } else if (result.equals("timeout")) {
            // No new request is made here, and the list keeps whatever adapter it already had.
            Toast.makeText(context, "Your network connection is very slow.", Toast.LENGTH_SHORT).show();
            if (CheckNetworkConnection.isNetworkAvailable(activity.getApplicationContext())) {
                Log.i("NO Connectivity", "No internet connection");
            } else {
                Toast.makeText(context, activity.getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                // Orders are collected first and bound only after the whole array parses, so a row
                // missing any of the seven string keys leaves the list unchanged.
                List<PreviousOrderData> orderList = new ArrayList<>();
                JSONArray parentArray = new JSONArray(result);
                for (int i = 0; i < parentArray.length(); i++) {
                    JSONObject object = parentArray.getJSONObject(i);
                    PreviousOrderData order = new PreviousOrderData(object.getString("order_id"), object.getString("order_status"), object.getString("order_total"), object.getString("order_date"),
                            object.getString("user_name"), object.getString("address"), object.getString("products"));
                    orderList.add(order);
                }
                // A fresh adapter is made on each run and replaces the list's previous one, so
                // earlier results are not merged in; an empty array gives an empty list.
                orderAdapter = new PreviousOrderAdapter(activity);
                orderAdapter.setItems(orderList);
                orderAdapter.notifyDataSetChanged();
                listView.setAdapter(orderAdapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The progress bar is hidden on every path, including errors and timeouts.
        progressBar.setVisibility(View.INVISIBLE);
        // Clears the activity and views only after the progress bar is hidden, which is why that
        // call comes first.
        nullifyObjects();
    }

    private void nullifyObjects() {
        activity = null;
        listView = null;
        progressBar = null;
        orderAdapter = null;
    }
}
