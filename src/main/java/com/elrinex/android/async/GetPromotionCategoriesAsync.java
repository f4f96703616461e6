/*
 * Fetches the names of promotion categories and hands them to the menu. The GET runs in
 * doInBackground with the same timeouts and sentinel results as the other tasks. onPostExecute
 * writes each row's "cat_name" into the static MenuFragment.promotions array and passes that array
 * to MenuFragment.loadPromotionsChild. No view or progress indicator is touched, so the task holds
 * only the activity and its application context.
 */
package com.elrinex.android.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elrinex.android.constants.ConstantURLs;
import com.elrinex.android.fragments.MenuFragment;
import com.elrinex.android.helpers.CheckNetworkConnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPromotionCategoriesAsync extends AsyncTask<Void, Void, String> {

    private Activity activity;
    private Context context;

    public GetPromotionCategoriesAsync(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
        HttpConnectionParams.setSoTimeout(httpParameters, 25000);

        HttpClient client = new DefaultHttpClient(httpParameters);

        String responseString = "";

        try {
            HttpGet httpget = new HttpGet(ConstantURLs.PROMOTIONS_RETRIEVE);

            HttpResponse response = client.execute(httpget);
            HttpEntity entity = response.getEntity();

            responseString = EntityUtils.toString(entity);

        } catch (ConnectTimeoutException exception) {
            // Only a connect timeout gives this sentinel; a read timeout is an IOException and
            // ends as "exception".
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
            Log.e("Exception", "GetCategoryListAsync");
        } else if (result.equals("timeout")) {
            // Retries silently with a new task while the network is reported available; otherwise
            // the timeout is dropped without any message.
            if (CheckNetworkConnection.isNetworkAvailable(activity.getApplicationContext())) {
                new GetPromotionCategoriesAsync(activity).execute();
            }
        } else {
            try {
                JSONArray parentArray = new JSONArray(result);
                // An empty array leaves any previous promotions array in place.
                // loadPromotionsChild is still called with that old value, unless there is none.
                if (parentArray.length() > 0) {
                    // The new array is sized to the response and made visible before it is filled.
                    // If a row lacks "cat_name", the shared array is left with null entries from
                    // that row on, and loadPromotionsChild is skipped.
                    MenuFragment.promotions = new String[parentArray.length()];
                    for (int i = 0; i < parentArray.length(); i++) {
                        JSONObject object = parentArray.getJSONObject(i);
                        MenuFragment.promotions[i] = object.getString("cat_name");
                    }
                }
                if (MenuFragment.promotions != null)
                    MenuFragment.loadPromotionsChild(MenuFragment.promotions);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
