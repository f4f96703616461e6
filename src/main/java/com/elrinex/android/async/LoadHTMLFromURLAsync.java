/*
 * Fetches an HTML page from the server by key and shows it in a WebView. doInBackground sends a
 * GET to PAGES plus the key and reads the body as text. onPostExecute loads that text with
 * BASE_URL as its base, so relative links and images in the page resolve against the server. A
 * connect timeout is retried with the same key while a network is available.
 */
package com.elrinex.android.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.elrinex.android.R;
import com.elrinex.android.constants.ConstantURLs;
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

/**
 * Fetches the server page named by the key given to execute() and shows its HTML in the WebView.
 * The caller's WebViewClient reveals the WebView when the page has finished loading.
 */
public class LoadHTMLFromURLAsync extends AsyncTask<String, Void, String> {

    private WebView webView;
    private Context context;
    /**
     * Set on the worker thread and read again in onPostExecute for a retry; AsyncTask makes writes
     * in doInBackground visible there.
     */
    private String pageKey = "";

    public LoadHTMLFromURLAsync(WebView webView) {
        this.webView = webView;
        context = webView.getContext().getApplicationContext();
    }

    @Override
    protected String doInBackground(String... strings) {
        // The key is appended to PAGES as it is, so it must already be valid in a URL; "about",
        // for example, gives BASE_URL + "pages/about".
        pageKey = strings[0];
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
        HttpConnectionParams.setSoTimeout(httpParameters, 25000);

        HttpClient client = new DefaultHttpClient(httpParameters);

        String responseString = "";

        try {
            HttpGet httpget = new HttpGet(ConstantURLs.PAGES + pageKey);

            HttpResponse response = client.execute(httpget);
            HttpEntity entity = response.getEntity();
            // "UTF-8" is used only when the response names no charset of its own.
            responseString = EntityUtils.toString(entity, "UTF-8");

        } catch (ConnectTimeoutException exception) {
            responseString = "timeout";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            responseString = "exception";
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            responseString = "exception";
        } catch (IOException e) {
            // Other I/O errors leave the empty string, which the last branch below loads as an
            // empty page.
            e.printStackTrace();
        }
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result.equals("exception")) {
            Log.e("Exception", "LoadHTMLFromURLAsync");
        } else if (result.equals("timeout")) {
            if (CheckNetworkConnection.isNetworkAvailable(context)) {
                // Built before nullifyObjects clears webView. There is no retry count, so each
                // connect timeout while a network is up starts another fetch.
                new LoadHTMLFromURLAsync(webView).execute(pageKey);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The body is loaded as data rather than by URL, and BASE_URL serves as the base for
            // its relative paths. The history URL is null.
            webView.loadDataWithBaseURL(ConstantURLs.BASE_URL, result, "text/html", "UTF-8", null);
        }
        nullifyObjects();
    }

    private void nullifyObjects() {
        webView = null;
        pageKey = null;
    }
}
