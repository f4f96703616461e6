/*
 * Shows the products of a past order, one row each, with quantity and name filled into the
 * summary_cart_item layout. The product list starts empty and setItems replaces it, and rows are
 * reused through convertView.
 */
package com.elrinex.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.android.R;
import com.elrinex.android.models.PreviousPurcahseProductData;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class PreviousOrderProductAdapter extends BaseAdapter {
	/**
	 * Static and shared by all instances, and each constructor reassigns it.
	 */
	private static LayoutInflater inflater = null;
	private List<PreviousPurcahseProductData> productList = Collections
			.emptyList();
	Activity activity;

	public PreviousOrderProductAdapter(Activity a) {
		activity = a;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return productList.size();
	}

	public Object getItem(int position) {
		return productList.get(position);
	}

	public long getItemId(int position) {
		// The id is the product's hashCode, so two equal products share an id.
		return productList.get(position).hashCode();
	}

	public void setItems(List<PreviousPurcahseProductData> items) {
		productList = items;
	}

	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		// The cast assumes recycled rows are the LinearLayouts built below.
		LinearLayout vi = (LinearLayout) convertView;
		if (convertView == null) {
			vi = new LinearLayout(activity.getApplicationContext());
			// The layout is attached inside the new LinearLayout, so later binds of a reused row
			// skip inflation and only reset the two texts.
			inflater.inflate(R.layout.summary_cart_item, vi, true);
		}
		TextView quantityTV = (TextView) vi.findViewById(R.id.quantityTV);
		TextView itemNameTV = (TextView) vi.findViewById(R.id.itemNameTV);

		quantityTV.setText(productList.get(position).productQuantity);
		itemNameTV.setText(productList.get(position).productName);
		return vi;
	}
}
