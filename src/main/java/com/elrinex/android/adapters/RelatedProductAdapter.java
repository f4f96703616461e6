/*
 * Fills a list of related products, one row for each ProductItemData given to setItems. Each row
 * shows the name, the image through ImageLoader when a URL is set, and the price in OMR. Tapping a
 * row copies the product's fields into a Bundle and puts a ProductDetailsFragment into the host
 * activity's fragment_container, recording the change on the back stack.
 */
package com.elrinex.android.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.android.R;
import com.elrinex.android.fragments.ProductDetailsFragment;
import com.elrinex.android.helpers.ImageLoader;
import com.elrinex.android.helpers.SetDataToView;
import com.elrinex.android.models.ProductItemData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Related products on the product page: image, name and price, each opening that product's details
 * when tapped.
 */
public class RelatedProductAdapter extends BaseAdapter {
	/**
	 * Static, so each new adapter replaces the inflater that all instances share.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * Starts empty so that counting and binding work before setItems is called.
	 */
	private List<ProductItemData> productList = Collections.emptyList();
	private FragmentActivity activity;
	public ImageLoader imageLoader;

	public RelatedProductAdapter(FragmentActivity a) {
		activity = a;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity);
	}

	public int getCount() {
		return productList.size();
	}

	public Object getItem(int position) {
		return productList.get(position);
	}

	public long getItemId(int position) {
		// The id comes from ProductItemData's hashCode, not from the position.
		return productList.get(position).hashCode();
	}

	public void setItems(List<ProductItemData> items) {
		productList = items;
	}

	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		// A recycled row is the LinearLayout made below. A new row wraps the inflated item layout,
		// which attachToRoot set to true adds as its child, so the findViewById calls search
		// inside it.
		LinearLayout vi = (LinearLayout) convertView;
		if (convertView == null) {
			vi = new LinearLayout(activity.getApplicationContext());
			inflater.inflate(R.layout.related_product_item, vi, true);
		}
		final ProductItemData product = productList.get(position);
		TextView productNameTV = (TextView) vi.findViewById(R.id.productNameText);
		ImageView productImage = (ImageView) vi.findViewById(R.id.productImageView);
		TextView omrRate = (TextView) vi.findViewById(R.id.omrRateText);

		productNameTV.setText(product.productName);
		if (product.productImageURL.length() > 0)
			imageLoader.DisplayImage(product.productImageURL, productImage);
		// Locale.US fixes '.' as the decimal separator whatever the device locale. "0.##" keeps at
		// most two decimals and drops trailing zeros, so "4.50" becomes "4.5" and "3" stays "3". A
		// price text that is not a number makes parseDouble throw.
		String cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(Double.parseDouble(product.productPrice));
		omrRate.setText("OMR " + SetDataToView.putZeroToDecimalIfNeeded(cashValue));

		// The listener is set on every bind, so a recycled row opens the product now at this
		// position, captured as the final product.
		vi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same arguments that ProductAdapter hands to the details screen.
				Bundle bundle = new Bundle();
				bundle.putInt("productId", product.productId);
				bundle.putString("productName", product.productName);
				bundle.putString("productCategory", product.productCategory);
				bundle.putString("productImage", product.productImageURL);
				bundle.putString("productPrice", product.productPrice);
				bundle.putString("productPriceUSD", product.productPriceUSD);
				bundle.putString("productDescription", product.productDescription);
				bundle.putString("discountValue", product.discountValue);
				bundle.putString("discountPrice", product.discountPrice);
				bundle.putString("discountPriceUSD", product.discountPriceUSD);
				bundle.putString("productThreshold", product.productThreshold);
				bundle.putString("productStock", product.productStock);

				FragmentManager fragmentManager = activity.getSupportFragmentManager();
				ProductDetailsFragment productFragment = new ProductDetailsFragment();
				productFragment.setArguments(bundle);
				// replace removes whatever fragment holds the container, and addToBackStack(null)
				// lets Back return to that page.
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.fragment_container, productFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});
		return vi;
	}
}
