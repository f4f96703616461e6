package com.elrinex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrinex.android.async.UpdatePaymentStatusAsync;
import com.elrinex.android.constants.ConstantURLs;
import com.elrinex.android.helpers.MDFDBHelper;
import com.elrinex.android.helpers.SetDataToView;
import com.elrinex.android.helpers.SimpleActionBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * This Activity takes the customer through the payment of the order just placed. It loads the
 * payment page for the order, and when the gateway sends the customer back it records a paid
 * order and empties the cart, or says that the payment did not go through.
 */
public class PrePostPaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_post_payment);
		SimpleActionBar.setUp(this);

		// UpdateOrderDetailsAsync stores the order id before opening this screen.
		final String orderId = getSharedPreferences("CheckoutDetails", Context.MODE_PRIVATE)
				.getString("order id", "");
		final MDFDBHelper dbHelper = new MDFDBHelper(getApplicationContext());

		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		final WebView webView = (WebView) findViewById(R.id.webView);
		final LinearLayout resultLayout = (LinearLayout) findViewById(R.id.resultLayout);
		final TextView resultTV = (TextView) findViewById(R.id.resultTV);
		Button continueShoppingButton = (Button) findViewById(R.id.continueShoppingButton);

		((TextView) findViewById(R.id.orderIdTV)).setText("Order ID: " + orderId);
		// Up to two decimals with a '.' separator on any device locale: 12.5 gives "12.5" and 3.0
		// gives "3". The result then goes through putZeroToDecimalIfNeeded.
		String cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(dbHelper.getTotalInOMR());
		((TextView) findViewById(R.id.omrRateText)).setText("OMR " + SetDataToView.putZeroToDecimalIfNeeded(cashValue));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every page other than the return address loads inside the WebView as usual.
				if (!url.startsWith(ConstantURLs.PAYMENT_RETURN))
					return false;
				// The gateway sends the customer back with the result of the payment.
				if ("paid".equals(Uri.parse(url).getQueryParameter("result"))) {
					// Only result=paid updates the status and empties the cart. A missing or other
					// result gives null or a different string and keeps the cart.
					new UpdatePaymentStatusAsync(PrePostPaymentActivity.this).execute(orderId);
					dbHelper.deleteProductsFromCart();
					resultTV.setText("Thank you! Your payment for order " + orderId + " has been received.");
				} else {
					resultTV.setText("Your payment did not go through. Your cart has been kept, so you can try again.");
				}
				webView.setVisibility(View.GONE);
				resultLayout.setVisibility(View.VISIBLE);
				// Returning true stops the WebView from loading the return address itself.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		// Hidden again by onPageFinished.
		progressBar.setVisibility(View.VISIBLE);
		// With no stored order id, PAYMENT_PAGE is loaded with nothing appended.
		webView.loadUrl(ConstantURLs.PAYMENT_PAGE + orderId);

		// Back to a new home screen, as after signing in.
		continueShoppingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity.h.sendEmptyMessage(0);
				startActivity(new Intent(getApplicationContext(), HomeActivity.class));
				// Finishing keeps this screen off the back stack, so Back cannot reopen a
				// completed payment.
				finish();
			}
		});
	}
}
