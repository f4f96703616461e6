/*
 * Shows one previous order from the extras of the Intent that opened it. The header text views
 * take the id, date, status, total, name and address strings as they are. The "products" extra, a
 * JSON array in text form, is turned by parseProducts into rows for a PreviousOrderProductAdapter
 * list.
 */
package com.elrinex.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.android.adapters.PreviousOrderProductAdapter;
import com.elrinex.android.helpers.SimpleActionBar;
import com.elrinex.android.models.PreviousPurcahseProductData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity shows one previous order, passed by PreviousOrderAdapter as extras, and its
 * product lines.
 */
public class PreviousOrderDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previous_order_details);
		SimpleActionBar.setUp(this);

		// Every value is read from the extras by key; a missing key gives null, which a prefixed
		// label shows as, for example, "Order ID: null".
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.orderIdTV)).setText("Order ID: " + extras.getString("id"));
		((TextView) findViewById(R.id.orderDateTV)).setText(extras.getString("date"));
		((TextView) findViewById(R.id.orderStatusTV)).setText("Status: " + extras.getString("status"));
		((TextView) findViewById(R.id.orderTotalTV)).setText("Total: OMR " + extras.getString("total"));
		((TextView) findViewById(R.id.orderNameTV)).setText(extras.getString("name"));
		((TextView) findViewById(R.id.orderAddressTV)).setText(extras.getString("address"));

		PreviousOrderProductAdapter productAdapter = new PreviousOrderProductAdapter(this);
		productAdapter.setItems(parseProducts(extras.getString("products")));
		((ListView) findViewById(R.id.productListView)).setAdapter(productAdapter);
	}

	/**
	 * The order's products arrive as a JSON array of {"product_name","product_qty"}; text that
	 * does not parse gives no lines.
	 */
	public static List<PreviousPurcahseProductData> parseProducts(String products) {
		List<PreviousPurcahseProductData> productList = new ArrayList<PreviousPurcahseProductData>();
		try {
			// Each element must be an object with both keys, and getString turns a numeric
			// quantity such as 2 into "2". If element 3 of 5 lacks a key, getString throws and the
			// loop stops, but elements 0 to 2 are still returned.
			JSONArray jArray = new JSONArray(products);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObject = jArray.getJSONObject(i);
				productList.add(new PreviousPurcahseProductData(jObject.getString("product_qty"),
						jObject.getString("product_name")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return productList;
	}
}
