/*
 * Fetches the top-seller list over HTTP on a background thread, caches it in the local database
 * and fills the expandable grid from that cache. doInBackground returns either the response body
 * or a marker string: "timeout" for a connect timeout, "exception" for any other failure.
 * onPostExecute branches on that string. On a connect timeout it starts a new task with the same
 * views and flag if the network reports as available, and otherwise shows a toast. A non-empty
 * JSON array replaces the cached rows and then redraws the grid from what the database returns.
 * When it finishes, the task clears its view and helper references.
 */
package com.elrinex.android.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.android.R;
import com.elrinex.android.adapters.ProductAdapter;
import com.elrinex.android.constants.ConstantURLs;
import com.elrinex.android.custom.ExpandableHeightGridView;
import com.elrinex.android.helpers.CheckNetworkConnection;
import com.elrinex.android.helpers.MDFDBHelper;
import com.elrinex.android.helpers.SetDataToView;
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

public class GetTopSellersAsync extends AsyncTask<Void, Void, String>
{

    private ExpandableHeightGridView gridView;
    private Activity activity;
    private ProductAdapter productAdapter;
    private List<ProductItemData> products;
    private ProgressBar progressBar;
    private Context context;
    private MDFDBHelper dbHelper;
    private TextView bannerTV;
    /**
     * True hides the banner while loading. False leaves it visible during the load.
     */
    private boolean initialLoad;

    public GetTopSellersAsync(Activity activity, ExpandableHeightGridView gridView, ProductAdapter productAdapter, List<ProductItemData> products, ProgressBar progressBar, TextView bannerTV, boolean initialLoad)
    {
        this.gridView = gridView;
        this.activity = activity;
        this.productAdapter = productAdapter;
        this.products = products;
        this.progressBar = progressBar;
        this.bannerTV = bannerTV;
        this.initialLoad = initialLoad;

        // The application context is kept for the database helper and the toasts, because it lives
        // beyond the activity.
        this.context = activity.getApplicationContext();

        this.dbHelper = new MDFDBHelper(context);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        progressBar.setVisibility(View.VISIBLE);

        if(initialLoad)
            bannerTV.setVisibility(View.INVISIBLE);
        else
            bannerTV.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(Void... params)
    {

        HttpParams httpParameters = new BasicHttpParams();
        // The client allows 20 s to connect and 25 s of silence between reads.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);

        HttpConnectionParams.setSoTimeout(httpParameters, 25000);
        HttpClient client = new DefaultHttpClient(httpParameters);

        // Each path below overwrites this with either a body or a marker.
        String responseString = "";


        try
        {
            HttpGet httpget = new HttpGet(ConstantURLs.TOP_SELLERS);
            HttpResponse response = client.execute(httpget);
            HttpEntity entity = response.getEntity();
            // A body that is exactly "timeout" or "exception" is indistinguishable from the
            // markers set below.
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
            // Other IO failures, including a read timeout, give "exception", and nothing changes
            // on screen.
            e.printStackTrace();
            responseString = "exception";
        }

        return responseString;
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);

        // Set before a timeout retry starts, so that the retry's onPreExecute sets both again.
        bannerTV.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // The two markers are tested first. Any other result is parsed as a JSON array.
        if(result.equals("exception"))
            Log.e("Exception", "GetTopSellerAsync");
        else if(result.equals("timeout"))
        {
            boolean isNetworkAvailable = CheckNetworkConnection.isNetworkAvailable(activity.getApplicationContext());
            // The retry gets the same grid, adapter, list, banner and flag. There is no retry
            // count, so repeated connect timeouts keep starting new tasks while the network
            // reports as available.
            if(isNetworkAvailable)
                new GetTopSellersAsync(activity, gridView, productAdapter, products, progressBar, bannerTV, initialLoad).execute();
            else
                Toast.makeText(context, activity.getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }

        else
        {
            try
            {

                JSONArray jArray = new JSONArray(result);

                // An empty array leaves both the cached table and the grid as they were.
                if(jArray.length()>0)
                {
                    // Old rows are deleted only once new data has arrived, so the table ends up
                    // holding just this response.
                    if(dbHelper.getTopProductsCount()>0)
                        dbHelper.deleteTopProductsTable();

                    for(int i=0; i<jArray.length(); i++)
                    {
                        JSONObject jObject = jArray.getJSONObject(i);
                        // Every field is read as a string. "delta" and "product_id" are then
                        // parsed as integers. A missing key throws JSONException partway through
                        // the loop, which leaves the rows written so far in the table and skips
                        // the grid refresh.
                        ProductItemData data = new ProductItemData(Integer.parseInt(jObject.getString("delta")), Integer.parseInt(jObject.getString("product_id")), jObject.getString("product_name"), jObject.getString("product_image_url"), jObject.getString("product_description"), jObject.getString("product_price"), jObject.getString("product_price_usd"), jObject.getString("product_category"), jObject.getString("discount"), jObject.getString("discount_omr"), jObject.getString("discount_usd"), jObject.getString("threshold"), jObject.getString("stock"));
                        dbHelper.addTopProductsDetailsToDB(data);
                    }

                    // The grid is filled from the database read-back rather than from the parsed
                    // objects. The shared list and adapter go to the helper along with the grid.
                    SetDataToView.setDatatoTheExpandableGrid(dbHelper.getTopProductsFromDB(), products, productAdapter, gridView);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();

            }
        }

        // This runs on every branch, including after a retry starts, because the retry was given
        // its own references.
        nullifyObjects();
    }

    /**
     * Dropping the views, activity and list means the finished task keeps none of them reachable.
     */
    private void nullifyObjects()
    {
        gridView = null;
        activity = null;
        productAdapter = null;
        products = null;
        progressBar = null;
        bannerTV = null;
        dbHelper = null;
    }
}
