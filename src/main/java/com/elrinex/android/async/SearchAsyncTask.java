/*
 * Runs a paged product search and appends the results to a shared list shown in a grid. The start
 * offset is fixed in the constructor: 0 for a first search, otherwise the list's current size, so
 * the server returns the next page. The task only appends to the list and never empties it. Each
 * returned item also writes its "total" into SearchFragment.resultCount. A connect timeout shows a
 * toast and, if the network reports as available, reruns the same search with the same flag.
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
import com.elrinex.android.fragments.SearchFragment;
import com.elrinex.android.helpers.CheckNetworkConnection;
import com.elrinex.android.models.ProductItemData;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

public class SearchAsyncTask extends AsyncTask<String, Void, String>
{

    private Activity activity;
    private GridView gridView;
    private ProductAdapter productAdapter;
    private List<ProductItemData> products;
    private ProgressBar progressBar;
    private TextView resultsTextView;
    private String searchString = "";
    /**
     * This is the offset sent to the server. For example, with 20 products already loaded and
     * initialFlag false, the request carries start=20.
     */
    private int startSize = 0;
    private boolean initialFlag;
    private Context context;

    public SearchAsyncTask(Activity activity, GridView gridView, ProductAdapter productAdapter, List<ProductItemData> products, TextView resultsTextView, ProgressBar progressBar, boolean initialFlag)
    {
        this.activity = activity;
        this.gridView = gridView;
        this.productAdapter = productAdapter;
        this.products = products;
        this.progressBar = progressBar;
        this.resultsTextView = resultsTextView;
        this.initialFlag = initialFlag;

        context = activity.getApplicationContext();

        // The value is fixed at construction. A timeout retry rebuilds it from the same list,
        // which a timeout leaves unchanged, so the offset comes out the same.
        if(initialFlag)
            startSize = 0;
        else
            startSize = products.size();

    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        progressBar.setVisibility(View.VISIBLE);
        // The no-results text stays hidden during the load. It reappears only when the reply is
        // empty and the grid has no children.
        resultsTextView.setVisibility(View.GONE);

    }

    @Override
    protected String doInBackground(String... strings)
    {

        searchString = strings[0];

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);

        HttpConnectionParams.setSoTimeout(httpParameters, 25000);
        HttpClient client = new DefaultHttpClient(httpParameters);

        String responseString = "";


        try
        {
            // The search string is appended as given, then "&&start=" and the offset. For example,
            // "rice" at offset 20 ends the URL with "rice&&start=20".
            HttpGet httpget = new HttpGet(ConstantURLs.SEARCH + searchString + "&&start=" + startSize);
            HttpResponse response = client.execute(httpget);
            HttpEntity entity = response.getEntity();
            responseString = EntityUtils.toString(entity);
        }
        catch(ConnectTimeoutException cte)
        {
            responseString = "timeout";
        }
        catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
            responseString = "exception";
        }
        catch (ClientProtocolException cpe)
        {
            cpe.printStackTrace();
            responseString = "exception";
        }
        catch (IOException e)
        {
            e.printStackTrace();
            responseString = "exception";
        }

        return responseString;
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        if(result.equals("exception"))
            Log.e("Exception", "SearchAsyncTask");
        else if(result.equals("timeout"))
        {
            // This toast appears before the network check, so a failed check shows a second toast
            // right after it.
            Toast.makeText(context, "Connection Timeout. Trying again.", Toast.LENGTH_SHORT).show();

            boolean isNetworkAvailable = CheckNetworkConnection.isNetworkAvailable(activity.getApplicationContext());
            if(isNetworkAvailable)
                new SearchAsyncTask(activity, gridView, productAdapter, products, resultsTextView, progressBar, initialFlag).execute(searchString);
            else
                Toast.makeText(context, activity.getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();

        }

        else
        {
            try
            {

                JSONArray jArray = new JSONArray(result);

                if(jArray.length()>0)
                {

                    for(int i=0; i<jArray.length(); i++)
                    {
                        JSONObject jObject = jArray.getJSONObject(i);

                        // Each item overwrites the count, so the value from the last item in the
                        // array is the one that remains.
                        SearchFragment.resultCount = jObject.getInt("total");

                        // Search results always get 0 for the first constructor argument, where
                        // the top-seller task passes the "delta" value.
                        ProductItemData data = new ProductItemData(0, Integer.parseInt(jObject.getString("product_id")), jObject.getString("product_name"), jObject.getString("product_image_url"), jObject.getString("product_description"), jObject.getString("product_price"), jObject.getString("product_price_usd"), jObject.getString("product_category"), jObject.getString("discount"), jObject.getString("discount_omr"), jObject.getString("discount_usd"), jObject.getString("threshold"), jObject.getString("stock"));
                        products.add(data);
                    }

                    // The first visible position is saved before the adapter is reset.
                    // setSelection below returns the grid there, so appending a page does not move
                    // the view away from where the user was.
                    int index = gridView.getFirstVisiblePosition();

                    productAdapter.setItems(products);
                    productAdapter.notifyDataSetChanged();

                    gridView.setAdapter(productAdapter);

                    gridView.setSelection(index);

                }

                else if(gridView.getChildCount() == 0)
                    resultsTextView.setVisibility(View.VISIBLE);

            }
            catch (JSONException e)
            {
                e.printStackTrace();

            }
        }

        // The bar is hidden on every path, whether the reply was an error, a timeout or data.
        progressBar.setVisibility(View.GONE);

        nullifyObjects();
    }

    /**
     * Clears the views, list and search string so the finished task holds no reference to them.
     */
    private void nullifyObjects()
    {
        activity = null;
        gridView = null;
        productAdapter = null;
        products = null;
        progressBar = null;
        resultsTextView = null;
        searchString = null;
    }
}
