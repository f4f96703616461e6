/*
 * Posts a JSON sign-in payload. On a reply carrying a "user" object, it stores the user's "uid"
 * and "mail" in the "UserDetails" preferences. In plain mode it then starts HomeActivity and
 * finishes the current activity. In checkout mode it also copies the e-mail into "CheckoutDetails"
 * and swaps the billing fragment into the container. Any reply that fails to parse in that shape
 * is reported as a wrong username or password. A connect timeout resends the same payload in the
 * same mode if the network reports as available.
 */
package com.elrinex.android.async;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elrinex.android.HomeActivity;
import com.elrinex.android.R;
import com.elrinex.android.constants.ConstantURLs;
import com.elrinex.android.fragments.SCBillingInformationFragment;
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
import org.json.JSONException;
import org.json.JSONObject;

public class SignInAsyncTask extends AsyncTask<String, Void, String>
{

    private ProgressBar progressBar;
    private Activity activity;
    /**
     * The request body is kept so that a timeout retry can resend it unchanged.
     */
    private String stringToPass="";
    private Context context;
    private boolean checkoutFlag;
    /**
     * Only the checkout constructor sets this, and it is read only when checkoutFlag is true.
     */
    private FragmentManager fragmentManager;

    public SignInAsyncTask(ProgressBar progressBar, Activity activity)
    {
        this.progressBar = progressBar;
        this.activity = activity;
        this.checkoutFlag = false;

        context = activity.getApplicationContext();
    }


    /**
     * Use this constructor with a non-null fragment manager whenever checkoutFlag is true, because
     * the billing swap goes through that manager.
     */
    public SignInAsyncTask(ProgressBar progressBar, Activity activity, boolean checkoutFlag, FragmentManager fragmentManager)
    {
        this.progressBar = progressBar;
        this.activity = activity;
        this.checkoutFlag = checkoutFlag;
        this.fragmentManager = fragmentManager;

        context = activity.getApplicationContext();
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(String... strings)
    {
        // strings[0] is the whole JSON body sent to the server.
        stringToPass = strings[0];

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
        HttpConnectionParams.setSoTimeout(httpParameters, 25000);
        HttpClient client = new DefaultHttpClient(httpParameters);

        String responseString = "";

        try
        {
            HttpPost httppost = new HttpPost(ConstantURLs.SIGN_IN);

            // The payload is sent as given, in UTF-8 as JSON is read, and the header tells the
            // server it is JSON.
            StringEntity se = new StringEntity(stringToPass, "UTF-8");
            httppost.setHeader("Content-type", "application/json");
            httppost.setEntity(se);
            HttpResponse response = client.execute(httppost);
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

        // The bar is hidden first, on every path. A retry started below shows it again in its own
        // onPreExecute.
        progressBar.setVisibility(View.GONE);

        if(result.equals("exception"))
            Log.e("Exception", "SignInAsyncTask");

        else if(result.equals("timeout"))
        {
            boolean isNetworkAvailable = CheckNetworkConnection.isNetworkAvailable(activity.getApplicationContext());
            if(isNetworkAvailable)
            {
                // The retry is built with the constructor that matches its mode, so a checkout
                // retry keeps the fragment manager.
                if(checkoutFlag)
                    new SignInAsyncTask(progressBar, activity, true, fragmentManager).execute(stringToPass);
                else
                    new SignInAsyncTask(progressBar, activity).execute(stringToPass);

            }
            else
                Toast.makeText(context, activity.getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }

        else
        {
            try
            {
                // The reply must be an object with a "user" key. getString returns that value as
                // text, whether it is a nested object or a string holding JSON, and the text is
                // parsed again.
                JSONObject parentObject = new JSONObject(result);
                JSONObject userObject = new JSONObject(parentObject.getString("user"));

                SharedPreferences userDetailsPref = activity.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = userDetailsPref.edit();

                editor.putString("User ID", userObject.getString("uid"));
                editor.putString("Email", userObject.getString("mail"));

                // commit writes synchronously, so the user details are stored before the screen
                // changes below.
                editor.commit();

                if(checkoutFlag)
                {
                    // The summary and the order read the e-mail from the checkout details.
                    SharedPreferences.Editor checkoutEditor = activity.getSharedPreferences("CheckoutDetails", Context.MODE_PRIVATE).edit();
                    checkoutEditor.putString("Email", userObject.getString("mail"));
                    checkoutEditor.commit();

                    FragmentTransaction fragmentTransaction;
                    SCBillingInformationFragment scbif = new SCBillingInformationFragment();

                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, scbif);
                    // Added to the back stack so Back returns from billing to the sign-in screen,
                    // under billing's class name, which the summary's edit link pops.
                    fragmentTransaction.addToBackStack(scbif.getClass().getName());
                    // The user may have left the app while signing in, after its state was saved.
                    fragmentTransaction.commitAllowingStateLoss();
                }

                else
                {
                    // The current activity is finished right after HomeActivity starts, so Back
                    // does not return to sign-in.
                    Intent mainIntent = new Intent(activity.getApplicationContext(), HomeActivity.class);
                    HomeActivity.h.sendEmptyMessage(0);
                    activity.startActivity(mainIntent);
                    activity.finish();
                }

            }
            catch (JSONException e)
            {
                // Every JSONException is reported as wrong credentials: a reply that is not an
                // object, one without "user", or one missing "uid" or "mail".
                Toast.makeText(context, "The username/password you entered is incorrect", Toast.LENGTH_SHORT).show();
                e.printStackTrace();

            }
        }

        nullifyObjects();
    }

    /**
     * Clears the references, including the payload, which a retry has already received through
     * execute.
     */
    private void nullifyObjects()
    {
        progressBar = null;
        activity = null;
        fragmentManager = null;
        stringToPass = null;
    }
}
