/*
 * Downloads the advertisement list and, when the answer is non-empty, replaces the stored
 * advertisements in MDFDBHelper and builds the pager pages through SetDataToView. A connect
 * timeout is retried with a fresh task while a network is available. Other failures leave the
 * stored advertisements and the pager as they were, and the fragment, view, pager and activity
 * references are dropped when the task ends.
 */
package com.elrinex.android.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elrinex.android.R;
import com.elrinex.android.constants.ConstantURLs;
import com.elrinex.android.helpers.CheckNetworkConnection;
import com.elrinex.android.helpers.MDFDBHelper;
import com.elrinex.android.helpers.SetDataToView;
import com.elrinex.android.models.AdvertisementData;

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

/**
 * Fetches the advertisements, replaces the stored ones with them and fills the home page's pager.
 * Each advertisement is stored under its page index, which AdvertisementFragment reads back.
 */
public class GetAdvertisementsAsync extends AsyncTask<Void, Void, String>
{

    private Fragment fragment;
    private View rootView;
    private ViewPager viewPager;
    private Activity activity;
    private Context context;
    private MDFDBHelper dbHelper;
    /**
     * This task never reads firstTime; it only passes the flag on to a retry.
     */
    private boolean firstTime;

    public GetAdvertisementsAsync(Fragment fragment, View rootView, ViewPager viewPager, Activity activity, boolean firstTime)
    {
        this.fragment = fragment;
        this.rootView = rootView;
        this.viewPager = viewPager;
        this.activity = activity;
        this.firstTime = firstTime;

        this.context = activity.getApplicationContext();
        // The helper is built on the application context, not on the activity.
        this.dbHelper = new MDFDBHelper(context);
    }

    @Override
    protected String doInBackground(Void... params)
    {
        HttpParams httpParameters = new BasicHttpParams();
        // 20 s are allowed to connect and 25 s between reads. Only the connect limit maps to
        // "timeout"; a slow read raises an IOException instead.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
        HttpConnectionParams.setSoTimeout(httpParameters, 25000);
        HttpClient client = new DefaultHttpClient(httpParameters);

        String responseString = "";

        try
        {
            // A plain GET with no parameters. EntityUtils.toString uses the response's charset and
            // falls back to ISO-8859-1 when none is named.
            HttpGet httpget = new HttpGet(ConstantURLs.ADVERTISEMENTS);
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
            // Other I/O errors leave the empty string, which fails to parse as JSON below and so
            // leaves the stored advertisements untouched.
            e.printStackTrace();
        }

        return responseString;
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        if(result.equals("exception"))
            Log.e("Exception", "GetAdvertisementsAsync");
        else if(result.equals("timeout"))
        {
            if(CheckNetworkConnection.isNetworkAvailable(context))
                new GetAdvertisementsAsync(fragment, rootView, viewPager, activity, firstTime).execute();
            else
                Toast.makeText(context, activity.getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }
        else
        {
            try
            {
                JSONArray jArray = new JSONArray(result);

                // An empty answer keeps the stored advertisements.
                if(jArray.length()>0)
                {
                    // deleteAdvertisements runs before the first insert. So if element 3 of 5
                    // lacks a key, the loop stops with elements 0 to 2 written, and the pager is
                    // not filled.
                    dbHelper.deleteAdvertisements();
                    for(int i=0; i<jArray.length(); i++)
                    {
                        JSONObject jObject = jArray.getJSONObject(i);
                        // Every element needs title, url, image_url and type; getString throws on
                        // any that is missing.
                        dbHelper.addAdvertisementToDb(new AdvertisementData(i, jObject.getString("title"), jObject.getString("url"), jObject.getString("image_url"), jObject.getString("type")));
                    }

                    // The pager belongs to the home page, so it is filled only while that page
                    // is still shown.
                    if(fragment.isAdded())
                        SetDataToView.setDataToViewPager(jArray.length(), fragment, rootView, viewPager, activity);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // Runs after every outcome, including a retry, which already holds its own references.
        nullifyObjects();
    }

    private void nullifyObjects()
    {
        fragment = null;
        rootView = null;
        viewPager = null;
        activity = null;
        dbHelper = null;
    }
}
