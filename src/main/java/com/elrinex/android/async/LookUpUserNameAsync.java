/*
 * Asks the server whether a username is taken. In sign-up mode it then starts SignUpAsyncTask with
 * a payload when the name is usable. execute takes the username first and, in sign-up mode, the
 * payload second. A reply of "[1]" marks the name taken and sets an error on the text field. "[0]"
 * marks it free. Any other reply, including an error or a timeout, leaves canUseUsername at the
 * value passed in. The progress bar stays visible when the task hands over to sign-up, because the
 * sign-up task receives the same bar.
 */
package com.elrinex.android.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.elrinex.android.constants.ConstantURLs;
import com.elrinex.android.helpers.CheckNetworkConnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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

public class LookUpUserNameAsync extends AsyncTask<String, Void, String>
{

    private EditText usernameET;
    private ProgressBar progressBar;
    private Activity activity;
    /**
     * This keeps the constructor's value unless the reply is exactly "[1]" or "[0]".
     */
    private boolean canUseUsername;
    private String username = "";
    private boolean signUpFlag;
    /**
     * It is filled in only in sign-up mode and otherwise stays empty. The timeout retry passes it
     * along either way.
     */
    private String stringToPassForSignUp = "";

    public LookUpUserNameAsync(boolean canUseUsername, EditText usernameET,  ProgressBar progressBar, Activity activity)
    {
        this.canUseUsername = canUseUsername;
        this.progressBar = progressBar;
        this.activity = activity;
        this.usernameET = usernameET;
        this.signUpFlag = false;
    }

    /**
     * When signUpFlag is true, execute must be given two strings: the username, then the sign-up
     * payload.
     */
    public LookUpUserNameAsync(boolean canUseUsername, EditText usernameET,  ProgressBar progressBar, Activity activity, boolean signUpFlag)
    {
        this.canUseUsername = canUseUsername;
        this.progressBar = progressBar;
        this.activity = activity;
        this.usernameET = usernameET;
        this.signUpFlag = signUpFlag;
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
        // execute must supply at least one string, or two in sign-up mode.
        this.username = strings[0];
        if(signUpFlag)
            this.stringToPassForSignUp = strings[1];

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
        HttpConnectionParams.setSoTimeout(httpParameters, 25000);
        HttpClient client = new DefaultHttpClient(httpParameters);

        String responseString = "";

        try
        {
            // The username is URL-encoded as UTF-8 before it is appended. For example, "a b" is
            // sent as "a+b".
            HttpGet httpget = new HttpGet(ConstantURLs.LOOK_UP + URLEncoder.encode(username, "UTF-8"));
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
            Log.e("Exception", "LookUpUserName");

        else if(result.equals("timeout"))
        {
            boolean isNetworkAvailable = CheckNetworkConnection.isNetworkAvailable(activity.getApplicationContext());
            // The retry keeps the mode and the sign-up payload, so a timed-out lookup still goes on
            // to sign up once the name is known to be free.
            if(isNetworkAvailable)
                new LookUpUserNameAsync(canUseUsername, usernameET, progressBar, activity, signUpFlag).execute(username, stringToPassForSignUp);
        }

        else if(result.equals("[1]"))
        {
            // The message is shown on the username field itself.
            canUseUsername = false;
            usernameET.setError("This username is already in use. Please try another.");
        }

        else if(result.equals("[0]"))
            canUseUsername = true;

        // This runs after every branch, so after an error or a timeout it is the constructor's
        // value of canUseUsername that decides whether sign-up starts.
        if(signUpFlag && canUseUsername)
            new SignUpAsyncTask(progressBar, activity).execute(stringToPassForSignUp);
        else
            progressBar.setVisibility(View.GONE);

        nullifyObjects();
    }

    /**
     * The username and payload are cleared only after being passed to any retry or sign-up task,
     * which received them through execute.
     */
    private void nullifyObjects()
    {
        progressBar = null;
        activity = null;
        usernameET = null;
        username = null;
        stringToPassForSignUp = null;
    }
}
