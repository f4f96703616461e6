/*
 * Shows catalogue products as list rows with name, image, price or discounted price, and a button
 * that adds the product to the cart. getView picks the regular-price or discount layout from the
 * threshold and discount value, and it formats each price with DecimalFormat and then
 * putZeroToDecimalIfNeeded. The button writes to the cart database through MDFDBHelper: it adds a
 * new entry or raises the stored quantity by one. Tapping a row passes the product's fields in a
 * Bundle to a new ProductDetailsFragment, which replaces fragment_container and is added to the
 * back stack.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.android.R;
import com.elrinex.android.fragments.ProductDetailsFragment;
import com.elrinex.android.helpers.ImageLoader;
import com.elrinex.android.helpers.MDFDBHelper;
import com.elrinex.android.models.ProductItemData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class ProductAdapter extends BaseAdapter {
	/**
	 * Static, so it is shared across instances and reassigned by each constructor.
	 */
	private static LayoutInflater inflater = null;
	private List<ProductItemData> productList = Collections.emptyList();
	private FragmentActivity activity;
	private Context context;
    public ImageLoader imageLoader; 

	public ProductAdapter(FragmentActivity a) {
		activity = a;
		context = activity.getApplicationContext();
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One ImageLoader per adapter serves every row.
        imageLoader=new ImageLoader(activity);
	}

	public int getCount() {
		return productList.size();
	}

	public Object getItem(int position) {
		return productList.get(position);
	}

	public long getItemId(int position) {
		return productList.get(position).hashCode();
	}

	public void setItems(List<ProductItemData> items) {
		productList = items;
	}

	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		LinearLayout vi = (LinearLayout) convertView;
		if (convertView == null) {
			vi = new LinearLayout(activity.getApplicationContext());
			inflater.inflate(R.layout.product_list_item, vi, true);
		}
		// A new helper is created on each bind, and the add-to-cart listener below captures it.
		final MDFDBHelper dbHelper = new MDFDBHelper(activity.getApplicationContext());
		TextView productNameTV = (TextView) vi.findViewById(R.id.productNameText);
		ImageView productImage = (ImageView) vi.findViewById(R.id.productImageView);
		TextView omrRate = (TextView)vi.findViewById(R.id.omrRateText);
		TextView usdRateText = (TextView)vi.findViewById(R.id.usdRateText);
		Button addToCartBtn = (Button)vi.findViewById(R.id.addToCartButton);
		LinearLayout rateLayout = (LinearLayout)vi.findViewById(R.id.rateLayout);
		LinearLayout discountValueLayout = (LinearLayout)vi.findViewById(R.id.discountValueLayout);
		LinearLayout discountLayout = (LinearLayout)vi.findViewById(R.id.discountLayout);
		TextView discountValueTV = (TextView)vi.findViewById(R.id.discountValueTV);
		TextView omrDiscountRateTV = (TextView)vi.findViewById(R.id.discountomrRateText);
		TextView usdDiscountRateTV = (TextView)vi.findViewById(R.id.discountusdRateText);
		
		productNameTV.setText(productList.get(position).productName);
		
		// An empty URL skips loading; the placeholder then replaces a recycled row's image.
		if (productList.get(position).productImageURL.length() > 0)
		imageLoader.DisplayImage(productList.get(position).productImageURL, productImage);
		else
			productImage.setImageResource(R.drawable.placeholder);
		
		// Regular price unless the product has a discount and a threshold of at most 1
		if (((Integer.parseInt(productList.get(position).productThreshold)) > 1)
				|| (productList.get(position).discountValue.equals("0"))
				) {
			// INVISIBLE keeps the discount views' space, so rows keep the same height in both
			// branches.
			discountValueLayout.setVisibility(View.INVISIBLE);
			discountLayout.setVisibility(View.INVISIBLE);
			rateLayout.setVisibility(View.VISIBLE);
			double omr = Double.parseDouble(productList.get(position).productPrice);
			// "0.##" gives at most two decimals and drops trailing zeros, e.g. 3.5 gives "3.5"
			// and 3.0 gives "3"; the helper then pads these.
			String cashValue = "" +  new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(omr);
			// For example, a price of 3.5 formats to "3.5" and is shown as "OMR 3.50".
			omrRate.setText("OMR "+ putZeroToDecimalIfNeeded(cashValue));
			
			double usdRate = Double.parseDouble(productList.get(position).productPriceUSD);
			cashValue = "" +  new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(usdRate);
			usdRateText.setText("USD "+putZeroToDecimalIfNeeded(cashValue));
		}else if ((Integer.parseInt(productList.get(position).productThreshold) == 1) ||
				(!productList.get(position).discountValue.equals("0"))
				) {
			discountLayout.setVisibility(View.VISIBLE);
			discountValueLayout.setVisibility(View.VISIBLE);
			rateLayout.setVisibility(View.INVISIBLE);
			
			double omrDiscount = Double.parseDouble(productList.get(position).discountPrice);
			String cashValue = "" +  new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(omrDiscount);
			omrDiscountRateTV.setText("OMR "+putZeroToDecimalIfNeeded(cashValue));
			
			double usdRateDiscount = Double.parseDouble(productList.get(position).discountPriceUSD);
			cashValue = "" +  new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(usdRateDiscount);
			usdDiscountRateTV.setText("USD "+putZeroToDecimalIfNeeded(cashValue));
			
			// The discount value is shown as a percentage, so "10" appears as "10%".
			discountValueTV.setText(productList.get(position).discountValue + "%");
	    }
		
		// Only the exact string "0" counts as out of stock. Both branches set the text, enabled
		// state and background, so a recycled row never keeps the other state.
		if (productList.get(position).productStock.equals("0")) {
			addToCartBtn.setText(activity.getResources().getString(R.string.out_of_stock));
			addToCartBtn.setEnabled(false);
			addToCartBtn.setBackgroundResource(R.drawable.gradient_red);
		}else {
			addToCartBtn.setText(activity.getResources().getString(R.string.add_to_cart));
			addToCartBtn.setEnabled(true);
			addToCartBtn.setBackgroundResource(R.drawable.gradient_navy_blue);
		}
		addToCartBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// If the product is already in the cart, its stored quantity goes up by one. For
				// example, 2 becomes 3.
				if (dbHelper.checkIfProductsIsSavedInCartDB(productList.get(position).productId) == true) 
		    	{	
				int quantity = dbHelper.getQuantityOfProductFromCart(productList.get(position).productId);
		    	quantity = quantity + 1;
		    	dbHelper.updateQuantityOfProductInCart(productList.get(position).productId,
		    			quantity);
		    	}else
				{
		    		// Otherwise a new ProductItemData is built from this row's fields and written
		    		// as a new cart entry.
		    		ProductItemData productData = new ProductItemData(0,
		    				productList.get(position).productId,
		    				productList.get(position).productName,
		    				productList.get(position).productImageURL,
		    				productList.get(position).productDescription,
		    				productList.get(position).productPrice,
		    				productList.get(position).productPriceUSD,
		    				productList.get(position).productCategory,
		    				1,
		    				productList.get(position).discountValue,
		    				productList.get(position).discountPrice,
		    				productList.get(position).discountPriceUSD,
		    				productList.get(position).productThreshold,
		    				productList.get(position).productStock);
			    	
			    	dbHelper.addProductsDetailsToCartDB(productData);
					
				}
		    	
		    	// The toast shows on either path and uses the application context captured in the
		    	// constructor.
		    	Toast.makeText(context, productList.get(position).productName + " added to cart", Toast.LENGTH_SHORT).show();
				
			}
		});
		vi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every field is passed as a string except productId, which is an int.
				Bundle bundle = new Bundle();
				bundle.putInt("productId", productList.get(position).productId);
				bundle.putString("productName", productList.get(position).productName);
				bundle.putString("productCategory",	productList.get(position).productCategory);
				bundle.putString("productImage",productList.get(position).productImageURL);
				bundle.putString("productPrice",productList.get(position).productPrice);
				bundle.putString("productPriceUSD", productList.get(position).productPriceUSD);
				bundle.putString("productDescription",productList.get(position).productDescription);
				bundle.putString("productPriceUSD", productList.get(position).productPriceUSD);
				bundle.putString("discountValue",productList.get(position).discountValue);
				bundle.putString("discountPrice",productList.get(position).discountPrice);
				bundle.putString("discountPriceUSD",productList.get(position).discountPriceUSD);
				bundle.putString("productThreshold",productList.get(position).productThreshold);
				bundle.putString("productStock",productList.get(position).productStock);

				FragmentManager fragmentManager = activity.getSupportFragmentManager();
				ProductDetailsFragment productFragment = new ProductDetailsFragment();
				productFragment.setArguments(bundle);
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.fragment_container, productFragment);
				// Adding to the back stack lets the Back button return from the details fragment
				// to this list.
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});
		return vi;
	}
	
	/**
	 * Pads a formatted price to two decimals by splitting on the literal dot. "3.5" splits into
	 * ["3", "5"] and becomes "3.50", "3" becomes "3.00", and "3.25" stays as it is. An empty input
	 * splits into [""] and becomes ".00".
	 */
	public String putZeroToDecimalIfNeeded(String cashValue) {
		String[] cash = cashValue.split("\\.");
		if (cash.length > 1) {
			if (cash[1].length() < 2) {
				cash[1] = cash[1] + "0";
				cashValue = cash[0] + "." + cash[1];
			}

		}
		// The first block never changes the array length, so this block runs only when there was
		// no dot, and the two blocks never both apply.
		if (cash.length <= 1) {
			cashValue = cash[0] + ".00";
		}
		return cashValue;
	}
}
