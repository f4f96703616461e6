/*
 * Displays one of several pages in a WebView below a custom action bar, picking the content from
 * the "show" string extra of the launching intent. onCreate does all the work in order: it sets
 * the layout, replaces the action bar with the simple custom view, starts the chosen load, then
 * installs a WebViewClient. That client's callbacks toggle the progress bar and the WebView's
 * visibility. The back button in the layout just finishes the activity.
 */
package com.elrinex.android;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.elrinex.android.async.LoadHTMLFromURLAsync;

public class TermsActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View mCustomView = mInflater.inflate(R.layout.action_bar_simple, null); //Custom simple action bar
		
		ActionBar ap = getActionBar();
	    if (ap != null)
	    {
	        ap.setDisplayShowHomeEnabled(false); // disables the logo icon
	        ap.setDisplayShowTitleEnabled(false); // disables the app name
	        ap.setDisplayShowCustomEnabled(true); //enable the custom View
	        ap.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_navy_blue));
	        ap.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT)); //Show the custom layout
	        // setDisplayOptions replaces every display flag with the given mask, so only the
	        // custom view stays shown, whatever the three calls above set.
	        ap.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    }
	    
	    final WebView webView = (WebView) findViewById(R.id.webView);
	    final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
	    ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
	    
	    
	    // The activity needs extras holding "show". "terms" and "contact" load bundled assets, and
	    // any value not matched below loads nothing.
	    if(getIntent().getExtras().get("show").equals("terms"))
			webView.loadUrl("file:///android_asset/terms_n_conditions.html");
		else if(getIntent().getExtras().get("show").equals("contact"))
			webView.loadUrl("file:///android_asset/contact.html");
		else if(getIntent().getExtras().get("show").equals("allowance")){
			progressBar.setVisibility(View.VISIBLE);
			// For "allowance" the WebView stays hidden behind the spinner until onPageFinished
			// reveals it. JavaScript is turned on before LoadHTMLFromURLAsync receives the WebView
			// and the "customs-allowance" key.
			webView.setVisibility(View.INVISIBLE);
			webView.getSettings().setJavaScriptEnabled(true);
			LoadHTMLFromURLAsync loadHTMLFromURLAsync = new LoadHTMLFromURLAsync(webView);
			loadHTMLFromURLAsync.execute("customs-allowance");
		}
		
		webView.setWebViewClient(new WebViewClient() {
	    	 
	        @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        }
	 
	        // Returning false lets the WebView load the tapped link; its onPageFinished hides the
	        // spinner shown here.
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	progressBar.setVisibility(View.VISIBLE);
	            return false;
	        }
	        
	        @Override
	        public void onPageFinished(WebView view, String url) {
	        	// This undoes both the hidden WebView of the allowance path and the spinner shown
	        	// for a tapped link.
	        	webView.setVisibility(View.VISIBLE);
	        	progressBar.setVisibility(View.GONE);
	        }
	    });
		backButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            finish();
	        }
	    });
	}
}
