/*
 * Opens the previous-orders screen and at once starts GetPreviousOrdersAsync with its list view
 * and progress bar.
 */
package com.elrinex.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.elrinex.android.async.GetPreviousOrdersAsync;
import com.elrinex.android.helpers.SimpleActionBar;

/**
 * This Activity lists the signed-in user's previous orders.
 */
public class PreviousOrdersActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previous_orders);
		SimpleActionBar.setUp(this);

		ListView listView = (ListView) findViewById(R.id.orderListView);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Runs from onCreate, so a new request starts each time the activity is created.
		new GetPreviousOrdersAsync(this, listView, progressBar).execute();
	}
}
