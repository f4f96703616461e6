/*
 * Binds a list of past orders to list rows and opens a details screen when a row is tapped. The
 * list starts empty and is swapped out whole by setItems, and getCount, getItem and getView all
 * read it by position. Each row is a LinearLayout that wraps an inflated previous_order_item
 * layout and is reused when the list hands back a convertView. A tap copies the order's fields
 * into Intent extras and starts PreviousOrderDetailsActivity.
 */
package com.elrinex.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.android.PreviousOrderDetailsActivity;
import com.elrinex.android.R;
import com.elrinex.android.models.PreviousOrderData;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class PreviousOrderAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares it and each constructor reassigns it.
	 */
	private static LayoutInflater inflater = null;
	private List<PreviousOrderData> orderList = Collections.emptyList();
	Activity activity;

	public PreviousOrderAdapter(Activity a) {
		activity = a;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return orderList.size();
	}

	public Object getItem(int position) {
		return orderList.get(position);
	}

	public long getItemId(int position) {
		// The id is the order's hashCode, so ids are only as distinct and stable as that hashCode.
		return orderList.get(position).hashCode();
	}

	public void setItems(List<PreviousOrderData> items) {
		// The caller's list reference is stored as is, and every later read goes through it.
		orderList = items;
	}

	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		// The cast assumes any recycled row was built by this method as a LinearLayout.
		LinearLayout vi = (LinearLayout) convertView;
		if (convertView == null) {
			vi = new LinearLayout(activity.getApplicationContext());
			// With attachToRoot true, the layout is added inside the new LinearLayout, and the
			// findViewById calls below search it.
			inflater.inflate(R.layout.previous_order_item, vi, true);
		}
		TextView orderIdTV = (TextView) vi.findViewById(R.id.orderIdTV);
		TextView orderDateTV = (TextView) vi.findViewById(R.id.orderDateTV);
		TextView orderStatusTV = (TextView) vi.findViewById(R.id.orderStatusTV);

		orderIdTV.setText("Order ID: " + orderList.get(position).orderID);
		orderDateTV.setText(orderList.get(position).orderDate);
		orderStatusTV.setText("Status: " + orderList.get(position).orderStatus);
		// A fresh listener is set on every bind, so a recycled row always opens the order for its
		// current position.
		vi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// orderList is read at click time, so the extras come from whatever list setItems
				// last stored.
				Intent previousOrderDetails = new Intent(activity,
						PreviousOrderDetailsActivity.class);
				previousOrderDetails.putExtra("id",
						orderList.get(position).orderID);
				previousOrderDetails.putExtra("date",
						orderList.get(position).orderDate);
				previousOrderDetails.putExtra("status",
						orderList.get(position).orderStatus);
				previousOrderDetails.putExtra("total",
						orderList.get(position).orderTotal);
				previousOrderDetails.putExtra("address",
						orderList.get(position).orderAddress);
				previousOrderDetails.putExtra("name",
						orderList.get(position).orderUserName);
				previousOrderDetails.putExtra("products",
						orderList.get(position).orderProducts);
				activity.startActivity(previousOrderDetails);
			}
		});
		return vi;
	}
}
