/*
 * Shows an advertisement target in a WebView, keeping the page hidden behind a progress bar until
 * a page finishes loading. A url containing "http" is loaded directly. Anything else, null
 * included, is passed with the WebView to LoadHTMLFromURLAsync. The hosting activity must be a
 * HomeActivity, since it is cast to one to hide the cart and search buttons.
 */
package com.elrinex.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elrinex.android.HomeActivity;
import com.elrinex.android.R;
import com.elrinex.android.async.LoadHTMLFromURLAsync;

/**
 * Advertisement Loader Fragment
 * This fragment is used to load a advertisement from
 * a webview if we get the url of the advertisement
 *
 */
public class AdvertisementLoaderFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advertisement_loader, container, false);
        // Empties the container of views left by the previous fragment before this one is
        // attached.
        container.removeAllViews();
        String url = getArguments().getString("url");
        if (view != null) {
            final WebView webView = (WebView) view.findViewById(R.id.webView);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            webView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            final HomeActivity callingActivity = (HomeActivity) getActivity();
            callingActivity.makeCartAndSearchButtonInvisible();
            // JavaScript is turned on for advertisement pages loaded in this view.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs after each finished page, so the view is revealed once the first page
                    // is ready.
                    webView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }
            });
            // Uses contains, not startsWith, so any url with "http" anywhere in it is loaded
            // directly.
            if (url != null && url.contains("http")) {
                webView.loadUrl(url);
            } else {
                callingActivity.makeCartAndSearchButtonInvisible();
                LoadHTMLFromURLAsync loadHTMLFromURLAsync = new LoadHTMLFromURLAsync(webView);
                loadHTMLFromURLAsync.execute(url);
            }
        }
        return view;
    }
}
