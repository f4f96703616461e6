/*
 * Fetches one page of products for a named category and shows it in a grid. The constructor sets
 * the page offset from the caller's products list, and onPreExecute shows the progress bar.
 * doInBackground sends a GET and returns either the response body or a sentinel string, and
 * onPostExecute parses the body as a JSON array. A first load replaces the category's rows in the
 * local database and rebuilds the grid from them. A later load appends to the caller's list in
 * place and refreshes the adapter, and a connection timeout starts a fresh task with the same
 * arguments while the network is reported available.
 */
package com.elrinex.android.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.android.R;
import com.elrinex.android.adapters.ProductAdapter;
import com.elrinex.android.constants.ConstantURLs;
import com.elrinex.android.fragments.CategoryFragment;
import com.elrinex.android.helpers.CheckNetworkConnection;
import com.elrinex.android.helpers.MDFDBHelper;
import com.elrinex.android.helpers.SetDataToView;
import com.elrinex.android.models.ProductItemData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

public class GetCategoryListAsync extends AsyncTask<String, Void, String> {

    private GridView gridView;
    private Activity activity;
    private ProductAdapter productAdapter;
    private List<ProductItemData> products;
    private ProgressBar progressBar;
    private TextView noResultsTV;
    private boolean initialLoadFlag;
    private Context context;
    /**
     * The offset sent as the start parameter: 0 for a first load, otherwise the number of products
     * the caller already holds, e.g. 40 loaded items request start=40.
     */
    private int startSize = 0;
    private MDFDBHelper dbHelper;
    private String categoryName = "";

    public GetCategoryListAsync(Activity activity, GridView gridView, ProductAdapter productAdapter, List<ProductItemData> products, ProgressBar progressBar,
                                boolean initialLoadFlag, TextView noResultsTV) {
        this.gridView = gridView;
        this.activity = activity;
        this.productAdapter = productAdapter;
        this.products = products;
        this.progressBar = progressBar;
        this.initialLoadFlag = initialLoadFlag;
        this.noResultsTV = noResultsTV;
        dbHelper = new MDFDBHelper(activity.getApplicationContext());

        context = activity.getApplicationContext();
        if (initialLoadFlag) {
            startSize = 0;
        } else {
            startSize = products.size();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
        noResultsTV.setVisibility(View.GONE);
    }

    @Override
    protected String doInBackground(String... strings) {
        categoryName = strings[0];
        HttpParams httpParameters = new BasicHttpParams();
        // A connection attempt gives up after 20 s, and a read gives up after 25 s without data.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
        HttpConnectionParams.setSoTimeout(httpParameters, 25000);

        HttpClient client = new DefaultHttpClient(httpParameters);

        String responseString = "";

        try {
            // The category name is encoded for the query, so spaces become '+' and a character
            // such as '&' cannot end the value.
            HttpGet httpget = new HttpGet(ConstantURLs.CATEGORY + URLEncoder.encode(strings[0], "UTF-8") + "&&start=" + startSize);

            HttpResponse response = client.execute(httpget);
            HttpEntity entity = response.getEntity();

            responseString = EntityUtils.toString(entity);

        } catch (ConnectTimeoutException exception) {
            // ConnectTimeoutException is an IOException subclass, so it must be caught before
            // IOException to count as a timeout; a read timeout still falls through to the
            // IOException branch.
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
        // onPostExecute tests for the sentinels "timeout" and "exception" before anything else; an
        // empty or non-JSON body reaches the JSON parse and fails there.
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The progress bar is hidden on every path, including errors, and before a timeout retry
        // starts, so that the retry's onPreExecute shows it again.
        progressBar.setVisibility(View.GONE);
        if (result.equals("exception")) {
            Log.e("Exception", "GetCategoryListAsync");
        } else if (result.equals("timeout")) {
            Toast.makeText(context, "Connection Timeout. Trying again.", Toast.LENGTH_SHORT).show();
            if (CheckNetworkConnection.isNetworkAvailable(activity.getApplicationContext())) {
                // The retry is built here, before nullifyObjects clears these fields at the end.
                // It recomputes its offset from products, which is unchanged because nothing was
                // added, and it retries again on each further timeout.
                new GetCategoryListAsync(activity, gridView, productAdapter, products, progressBar, initialLoadFlag, noResultsTV).execute(categoryName);
            } else {
                Toast.makeText(context, activity.getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                JSONArray parentArray = new JSONArray(result);
                if (parentArray.length() > 0) {

                    if (initialLoadFlag) {
                        // On a first load the category's stored rows are cleared before the new
                        // page is inserted, so the database then holds only this response.
                        if (dbHelper.getProductsCount(categoryName) > 0) {
                            dbHelper.deleteProductsTable(categoryName);
                        }
                    }

                    for (int i = 0; i < parentArray.length(); i++) {
                        JSONObject innerObject = parentArray.getJSONObject(i);
                        // Every row carries the overall total, and the last row's value is what
                        // stays in the shared static count.
                        CategoryFragment.resultCount = innerObject.getInt("total");
                        ProductItemData product = new ProductItemData(Integer.parseInt(innerObject.getString("delta")), Integer.parseInt(innerObject.getString("product_id")), innerObject.getString("product_name"), innerObject.getString("product_image_url"), innerObject.getString("product_description"),
                                innerObject.getString("product_price"), innerObject.getString("product_price_usd"), innerObject.getString("product_category"), innerObject.getString("discount"), innerObject.getString("discount_omr"),
                                innerObject.getString("discount_usd"), innerObject.getString("threshold"), innerObject.getString("stock"));

                        // A first load writes rows only to the database; a later page goes
                        // straight into the caller's list.
                        if (initialLoadFlag) {
                            dbHelper.addProductsDetailsToDB(product);
                        } else {
                            products.add(product);
                        }
                    }
                    if (initialLoadFlag) {
                        // The grid is rebuilt from this category's rows read back from the
                        // database, passed together with the caller's list and adapter.
                        SetDataToView.setDatatoTheGrid(dbHelper.getProductsFromDB(categoryName), products, productAdapter, gridView);
                    } else {
                        // The first visible position is saved before the adapter is set again, and
                        // setSelection returns the grid to it so the user stays where they were.
                        int position = gridView.getFirstVisiblePosition();
                        productAdapter.setItems(products);
                        productAdapter.notifyDataSetChanged();
                        gridView.setAdapter(productAdapter);
                        gridView.setSelection(position);
                    }
                } else {
                    // An empty page shows the no-results text only when the grid has no child
                    // views, so a later empty page leaves loaded items on screen.
                    if (gridView.getChildCount() == 0) {
                        noResultsTV.setVisibility(View.VISIBLE);
                    }
                }

            } catch (JSONException e) {
                // A malformed body, or a row missing any key read above, ends the loop there; rows
                // already inserted or appended before the failure stay, and the grid is not
                // refreshed.
                e.printStackTrace();
            }
        }
        // Runs last on every path so the finished task keeps no reference to the activity, views,
        // list or database helper.
        nullifyObjects();
    }

    private void nullifyObjects() {
        gridView = null;
        activity = null;
        productAdapter = null;
        products = null;
        progressBar = null;
        noResultsTV = null;
        dbHelper = null;
        categoryName = null;
    }
}
