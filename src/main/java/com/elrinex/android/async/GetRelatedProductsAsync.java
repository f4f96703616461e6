/*
 * Fetches the products related to one product ID and adds a view for each to a layout.
 * doInBackground sends a GET with the ID appended to the URL and returns either the body or a
 * sentinel string. onPostExecute parses the JSON array into product objects, lets a
 * RelatedProductAdapter build one view per item without an AdapterView, and appends each view to
 * parentLayout. containerLayout is shown only when at least one product arrives and is hidden when
 * the array is empty or cannot be parsed. The progress bar is hidden on every path before the
 * references are cleared.
 */
package com.elrinex.android.async;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elrinex.android.R;
import com.elrinex.android.adapters.RelatedProductAdapter;
import com.elrinex.android.constants.ConstantURLs;
import com.elrinex.android.helpers.CheckNetworkConnection;
import com.elrinex.android.models.ProductItemData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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

public class GetRelatedProductsAsync extends AsyncTask<Integer, Void, String> {

    /**
     * parentLayout receives the item views; containerLayout is the enclosing section whose
     * visibility shows whether any items arrived.
     */
    private LinearLayout parentLayout, containerLayout;
    private FragmentActivity activity;
    private ProgressBar progressBar;
    private Context context;

    public GetRelatedProductsAsync(FragmentActivity activity, LinearLayout parentLayout,
                                   LinearLayout containerLayout, ProgressBar progressBar) {
        this.containerLayout = containerLayout;
        this.parentLayout = parentLayout;
        this.activity = activity;
        this.progressBar = progressBar;
        context = activity.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(Integer... integers) {
        // Only the first argument is read, so execute must be given a non-null Integer.
        int productID = integers[0];
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
        HttpConnectionParams.setSoTimeout(httpParameters, 25000);

        HttpClient client = new DefaultHttpClient(httpParameters);

        String responseString = "";

        try {
            // The ID is appended to the URL text, e.g. 17 gives RELATED_PRODUCTS followed by "17".
            HttpGet httpget = new HttpGet(ConstantURLs.RELATED_PRODUCTS + productID);

            HttpResponse response = client.execute(httpget);
            HttpEntity entity = response.getEntity();
            responseString = EntityUtils.toString(entity);

        } catch (ConnectTimeoutException exception) {
            responseString = "timeout";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            responseString = "exception";
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            responseString = "exception";
        } catch (IOException e) {
            // This branch keeps the empty string, so onPostExecute skips both sentinels, the JSON
            // parse of the empty text fails, and the container is hidden.
            e.printStackTrace();
        }
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result.equals("exception")) {
            Log.e("Exception", "GetRelatedProductsAsync");
        } else if (result.equals("timeout")) {
            // No retry is made, and the container's visibility stays as it was.
            Toast.makeText(context, "Your network connection is very slow.", Toast.LENGTH_SHORT).show();
            if (CheckNetworkConnection.isNetworkAvailable(activity.getApplicationContext())) {
                Log.i("No Network", "No internet connection");
            } else {
                Toast.makeText(context, activity.getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                JSONArray parentArray = new JSONArray(result);
                if (parentArray.length() > 0) {
                    // All products are gathered before any view is built, so a row missing a key
                    // adds no views and the catch hides the container.
                    List<ProductItemData> products = new ArrayList<>();
                    RelatedProductAdapter relatedProductAdapter = new RelatedProductAdapter(activity);
                    for (int i = 0; i < parentArray.length(); i++) {
                        JSONObject innerObject = parentArray.getJSONObject(i);
                        ProductItemData product = new ProductItemData(Integer.parseInt(innerObject.getString("delta")), Integer.parseInt(innerObject.getString("product_id")), innerObject.getString("product_name"), innerObject.getString("product_image_url"), innerObject.getString("product_description"),
                                innerObject.getString("product_price"), innerObject.getString("product_price_usd"), innerObject.getString("product_category"), innerObject.getString("discount"),
                                innerObject.getString("discount_omr"), innerObject.getString("discount_usd"), innerObject.getString("threshold"), innerObject.getString("stock"));
                        products.add(product);
                    }
                    relatedProductAdapter.setItems(products);
                    relatedProductAdapter.notifyDataSetChanged();

                    for (int i = 0; i < relatedProductAdapter.getCount(); i++) {
                        // getView is given no view to reuse and no parent; a result that is not a
                        // LinearLayout fails this cast, and null results are skipped.
                        LinearLayout productLayout = (LinearLayout) relatedProductAdapter.getView(i, null, null);
                        if (productLayout != null) {
                            // Views are appended, and children from an earlier run are not
                            // removed, so running twice on the same layout shows the items twice.
                            parentLayout.addView(productLayout);
                        }
                    }

                    containerLayout.setVisibility(View.VISIBLE);
                } else {
                    containerLayout.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                containerLayout.setVisibility(View.GONE);
            }
        }
        progressBar.setVisibility(View.GONE);
        // Called last, after every use of the views, because it sets them to null.
        nullifyObjects();
    }

    private void nullifyObjects() {
        progressBar = null;
        activity = null;
        parentLayout = null;
        containerLayout = null;
    }
}
