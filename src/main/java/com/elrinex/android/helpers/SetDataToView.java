/*
 * Static helpers that read Cursor rows into product models and push them into Android views. The
 * grid and list helpers clear the list they are given, fill it with one ProductItemData per row,
 * hand it to the adapter, and then restore the first visible position. The cart helper also sums
 * OMR and USD totals through MDFDBHelper, writes them back, and shows them padded by
 * putZeroToDecimalIfNeeded. The layout helper adds one summary row per cart item and returns a
 * JSON array of ids and quantities, and the pager helper builds advertisement pages tied to a
 * circle indicator. Every cursor helper closes a non-null cursor it receives, so callers must not
 * reuse it.
 */
package com.elrinex.android.helpers;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.android.R;
import com.elrinex.android.adapters.CartAdapter;
import com.elrinex.android.adapters.PagerAdapter;
import com.elrinex.android.adapters.ProductAdapter;
import com.elrinex.android.custom.ExpandableHeightGridView;
import com.elrinex.android.fragments.AdvertisementFragment;
import com.elrinex.android.models.ProductItemData;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetDataToView {
	/**
	 * Rebuilds prodItems from the cursor and rebinds the grid, keeping the first visible position.
	 * The cursor is closed whenever it is not null; a null or empty cursor leaves the
	 * list cleared but the adapter not refreshed.
	 */
	public static void setDatatoTheGrid(final Cursor cursor, List<ProductItemData> prodItems,
			ProductAdapter productsAdapter, GridView productsGrid) {
		// The position is read before the list is cleared, because setAdapter returns the grid to
		// the top; setSelection at the end scrolls back to this item.
		int index = productsGrid.getFirstVisiblePosition();
		prodItems.clear();
		if(cursor != null) {
			if (cursor.moveToFirst()) {
				while (cursor.isAfterLast() == false) {
					// Columns 0 and 1 must hold integer text, or Integer.parseInt throws
					// NumberFormatException. Columns 2 to 12 map in order onto the catalogue
					// constructor.
					ProductItemData pid = new ProductItemData(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), 
							cursor.getString(2),cursor.getString(3), cursor.getString(4), cursor.getString(5),cursor.getString(6), 
							cursor.getString(7), cursor.getString(8),cursor.getString(9), cursor.getString(10),
							cursor.getString(11),cursor.getString(12));
					prodItems.add(pid);
					cursor.moveToNext();
				}
				productsAdapter.setItems(prodItems);
				productsAdapter.notifyDataSetChanged();
				productsGrid.setAdapter(productsAdapter);
			}
			cursor.close();
		}
		productsGrid.setSelection(index);
	}
	
	/**
	 * Runs the same steps as setDatatoTheGrid on an ExpandableHeightGridView: the list is cleared,
	 * the adapter is refreshed only for a non-empty cursor, the cursor is closed when not null,
	 * and the position is restored.
	 */
	public static void setDatatoTheExpandableGrid(final Cursor cursor, List<ProductItemData> prodItems,
			ProductAdapter productsAdapter, ExpandableHeightGridView productsGrid) {
		int index = productsGrid.getFirstVisiblePosition();
		prodItems.clear();
		if(cursor != null) {
			if (cursor.moveToFirst()) {
				while (cursor.isAfterLast() == false) {
					ProductItemData pid = new ProductItemData(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), 
							cursor.getString(2),cursor.getString(3), cursor.getString(4), cursor.getString(5),cursor.getString(6), 
							cursor.getString(7), cursor.getString(8),cursor.getString(9), cursor.getString(10),
							cursor.getString(11),cursor.getString(12));
					prodItems.add(pid);
					cursor.moveToNext();
				}
				productsAdapter.setItems(prodItems);
				productsAdapter.notifyDataSetChanged();
				productsGrid.setAdapter(productsAdapter);
			}
			cursor.close();
		}
		productsGrid.setSelection(index);
	}
	
	/**
	 * Rebuilds the cart list, switches between the cart views and the empty-cart message, then
	 * computes and stores the totals and the discount saving in two currencies.
	 */
	public static void setDatatoTheList(final Cursor cursor, List<ProductItemData> prodItems,
			CartAdapter productsAdapter, ListView productsList, MDFDBHelper helper, LinearLayout cartMessage, LinearLayout summaryLinearLayout, LinearLayout productNameLayout,
			TextView omrRate, TextView usdRate, LinearLayout discountPriceLayout, TextView omrDiscountRate, TextView usdDiscountRate, Button continueShopping, Button checkoutButton) {
		int index = productsList.getFirstVisiblePosition();
		prodItems.clear();
		// A null or empty cursor takes the else branch, which hides the cart views and shows the
		// message and the continue-shopping button.
		if (cursor != null && cursor.moveToFirst()) {
			productNameLayout.setVisibility(View.VISIBLE);
			productsList.setVisibility(View.VISIBLE);
			checkoutButton.setVisibility(View.VISIBLE);
			summaryLinearLayout.setVisibility(View.VISIBLE);
			cartMessage.setVisibility(View.GONE);
			continueShopping.setVisibility(View.GONE);
			while (cursor.isAfterLast() == false) {
				// Cart rows have 14 columns; column 8 is the quantity and must parse as an int.
				ProductItemData pid = new ProductItemData(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), 
						cursor.getString(2),cursor.getString(3), cursor.getString(4), cursor.getString(5),cursor.getString(6), 
						cursor.getString(7), Integer.parseInt(cursor.getString(8)),cursor.getString(9), cursor.getString(10),
						cursor.getString(11),cursor.getString(12), cursor.getString(13));
				prodItems.add(pid);
				cursor.moveToNext();
			}
			// The cursor can be closed here because the totals below are read from the helper by
			// productId, not from the cursor.
			cursor.close();
			productsAdapter.setItems(prodItems);
			productsAdapter.notifyDataSetChanged();
			productsList.setAdapter(productsAdapter);
			
			double total = 0;
			double totalUSD = 0;
			double discountTotal = 0;
			double discountTotalUSD = 0;
			
			// Each item is priced in full unless its discountValue is not "0" and its quantity has
			// reached the threshold. For example, with threshold "3", a quantity of 2 adds
			// getTotalOfProduct, while a quantity of 3 adds getDiscountTotalOfProduct. The saving,
			// getTotalOfProduct minus getCartDiscountTotal, then goes into discountTotal.
			for (int j = 0; j<prodItems.size(); j++) {
				// discountValue is compared as text, and productThreshold must parse as an int for
				// the discounted branches.
				if (prodItems.get(j).discountValue.equals("0")) {
					total = total + helper.getTotalOfProduct(prodItems.get(j).productId);
					totalUSD = totalUSD + helper.getTotalOfProductInUSD(prodItems.get(j).productId);
				}
				else if (!prodItems.get(j).discountValue.equals("0") && (prodItems.get(j).productQuantity < Integer.parseInt(prodItems.get(j).productThreshold))) {
					total = total + helper.getTotalOfProduct(prodItems.get(j).productId);
					totalUSD = totalUSD + helper.getTotalOfProductInUSD(prodItems.get(j).productId);
				}
				else if (!prodItems.get(j).discountValue.equals("0") && (prodItems.get(j).productQuantity >= Integer.parseInt(prodItems.get(j).productThreshold))) {
					total = total + helper.getDiscountTotalOfProduct(prodItems.get(j).productId);
					totalUSD = totalUSD + helper.getDiscountTotalOfProductInUSD(prodItems.get(j).productId);
					discountTotal = discountTotal + (helper.getTotalOfProduct(prodItems.get(j).productId) - helper.getCartDiscountTotal(prodItems.get(j).productId));
					discountTotalUSD = discountTotalUSD + (helper.getTotalOfProductInUSD(prodItems.get(j).productId) - helper.getCartDiscountTotalUSD(prodItems.get(j).productId));
				}
			}
			
			// Both sums are written even when they are zero, so the stored discount total is reset
			// when no item qualifies.
			helper.addOrUpdateTotalValueIntoDB(total, totalUSD);
			helper.addOrUpdateDiscountTotalValueIntoDB(discountTotal, discountTotalUSD);
			// "0.##" drops trailing zeros, so 12.5 formats as "12.5" and 12 as "12".
			// putZeroToDecimalIfNeeded pads these to "12.50" and "12.00".
			String cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(total);
			omrRate.setText("OMR " + SetDataToView.putZeroToDecimalIfNeeded(cashValue));
			cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(totalUSD);
			usdRate.setText("USD " + SetDataToView.putZeroToDecimalIfNeeded(cashValue));
			
			// Only the OMR saving decides whether the discount row is visible; the USD saving is
			// shown alongside it.
			if (discountTotal <= 0) {
				discountPriceLayout.setVisibility(View.GONE);
			}
			else {
				discountPriceLayout.setVisibility(View.VISIBLE);
				cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(discountTotal);
				omrDiscountRate.setText("OMR " + SetDataToView.putZeroToDecimalIfNeeded(cashValue));
				cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(discountTotalUSD);
				usdDiscountRate.setText("USD " + SetDataToView.putZeroToDecimalIfNeeded(cashValue));
			}
		}
		else {
			productNameLayout.setVisibility(View.GONE);
			productsList.setVisibility(View.GONE);
			checkoutButton.setVisibility(View.GONE);
			summaryLinearLayout.setVisibility(View.GONE);
			cartMessage.setVisibility(View.VISIBLE);
			continueShopping.setVisibility(View.VISIBLE);
			if (cursor != null)
				cursor.close();
		}
		// Runs in both branches, so the saved scroll position is reapplied even when the list is
		// hidden.
		productsList.setSelection(index);
	}
	
	/**
	 * Appends one summary row per cursor row to linearLayout without clearing it first. Column 8
	 * gives the quantity and column 2 the name. Returns a JSON array string such as
	 * [{"product_id":"4","product_qty":"2"}], or "[]" when the cursor is null or empty.
	 */
	public static String setDatatoTheLayout(final Cursor cursor, LinearLayout linearLayout, Activity activity) {
		JSONArray jArr = new JSONArray();
		if(cursor != null) {
			if (cursor.moveToFirst()) {
				while (cursor.isAfterLast() == false) {
					LinearLayout cartItem = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.summary_cart_item, null);
					if (cartItem != null) {
						TextView quantity = (TextView)cartItem.findViewById(R.id.quantityTV);
						TextView productName = (TextView)cartItem.findViewById(R.id.itemNameTV);
						quantity.setText(cursor.getString(8));
						productName.setText(cursor.getString(2));
						linearLayout.addView(cartItem);
						try {
							JSONObject jObj = new JSONObject();
							// getString stores the ids and quantities as JSON strings, not
							// numbers.
							jObj.put("product_id", cursor.getString(1));
					    	jObj.put("product_qty", cursor.getString(8));
							jArr.put(jObj);
						} 
						catch (JSONException e) {
							// On failure only the stack trace is printed; the row view has already
							// been added but the item is missing from the returned array.
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
				}
			}
			cursor.close();
		}
		
		return jArr.toString();
	}

	/**
	 * Builds numberOfPages advertisement fragments, places them in a pager owned by the given
	 * fragment, and links the circle indicator.
	 */
	public static void setDataToViewPager(final int numberOfPages, Fragment fragment, View rootView, ViewPager pager, Activity activity) {
			List<Fragment> fragments = new Vector<Fragment>();
	    for(int i=0;i<numberOfPages;i++){
	    	Bundle bundle = new Bundle();
	    	// Each page gets its zero-based index under "count", so three pages receive 0, 1 and
	    	// 2.
	    	bundle.putInt("count", i);
	    	AdvertisementFragment advertisementFragment = new AdvertisementFragment();
	    	advertisementFragment.setArguments(bundle);
	    	// The list holds the fragment created by Fragment.instantiate from the class name and
	    	// the same bundle.
	    	fragments.add(Fragment.instantiate(activity.getApplicationContext(), advertisementFragment.getClass().getName(), bundle));
	    }
			// The child fragment manager makes the pages nested inside the hosting fragment.
			PagerAdapter mPagerAdapter = new PagerAdapter(fragment.getChildFragmentManager(), fragments);
			pager.setAdapter(mPagerAdapter);
			// The indicator is found in rootView and bound only after the pager has its adapter.
			CirclePageIndicator indicator = (CirclePageIndicator)rootView.findViewById(R.id.indicator);
	    indicator.setViewPager(pager);
      
	}
	
	/**
	 * Pads a number string to two decimals: "5" becomes "5.00", "5.5" becomes "5.50", and "5.55"
	 * is returned unchanged. Only the dot is treated as a separator, so the callers format with
	 * Locale.US symbols.
	 */
	public static String putZeroToDecimalIfNeeded(String cashValue) {
  	// The dot is escaped because split takes a regular expression; "12.5" gives ["12", "5"].
  	String[] cash = cashValue.split("\\.");
  	// A single decimal digit gets one zero, so "12.5" becomes "12.50"; two or more digits are left
  	// as they are.
  	if (cash.length > 1 && cash[1].length() < 2) {
  		cash[1] = cash[1] + "0";
  		cashValue = cash[0] + "." + cash[1];
  	}
  	// Input with no dot, or ending in a dot, splits into one part because split drops trailing
  	// empty strings, so both "12" and "12." become "12.00".
  	if (cash.length <= 1) {
  		cashValue = cash[0] + ".00";
  	}
  	return cashValue;
  }
}
