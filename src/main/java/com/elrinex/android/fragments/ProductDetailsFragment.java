/*
 * Shows one product's details, all read as strings from the fragment arguments: name, description,
 * image, OMR and USD prices, an optional discount block, and stock state. Prices go through
 * DecimalFormat and then putZeroToDecimalIfNeeded so they always show two decimals. Related
 * products are fetched by GetRelatedProductsAsync when a network is available; otherwise a toast
 * is shown. Add to Cart writes to the local cart through MDFDBHelper, raising the quantity of an
 * existing row or inserting a new one with quantity 1, then replaces the content with
 * CartFragment. Share sends a product URL built from the name.
 */
package com.elrinex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.android.HomeActivity;
import com.elrinex.android.R;
import com.elrinex.android.async.GetRelatedProductsAsync;
import com.elrinex.android.helpers.CheckNetworkConnection;
import com.elrinex.android.helpers.ImageLoader;
import com.elrinex.android.helpers.MDFDBHelper;
import com.elrinex.android.models.ProductItemData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ProductDetailsFragment extends Fragment {
	
	SearchView searchView;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_product_detail, container, false);
		// Clears whatever the container already holds before this view is attached; this assumes a
		// non-null container.
		container.removeAllViews();
		
		// productPrice, productPriceUSD and productThreshold are parsed as numbers below, so they
		// must be numeric strings or parsing throws NumberFormatException.
		final int productId = getArguments().getInt("productId");
		final String productName = getArguments().getString("productName");
		final String productCategory = getArguments().getString("productCategory");
		final String productPrice = getArguments().getString("productPrice");
		final String productPriceUSD = getArguments().getString("productPriceUSD");
		final String productImage = getArguments().getString("productImage");
		final String productDescription = getArguments().getString("productDescription");
		final String discountValue = getArguments().getString("discountValue");
		final String discountPrice = getArguments().getString("discountPrice");
		final String discountPriceUSD = getArguments().getString("discountPriceUSD");
		final String productThreshold = getArguments().getString("productThreshold");
		final String productStock = getArguments().getString("productStock");
				
		if(view != null){
			TextView productNameText = (TextView) view.findViewById(R.id.productNameText);
			ImageView productImageView = (ImageView) view.findViewById(R.id.productImageView);
			TextView productDescriptionText = (TextView) view.findViewById(R.id.productDescriptionText);
			TextView omrRateText = (TextView) view.findViewById(R.id.omrRateText);
			TextView usdRateText = (TextView) view.findViewById(R.id.usdRateText);
			ImageButton shareButton = (ImageButton) view.findViewById(R.id.shareButton);
			Button addToCartButton = (Button) view.findViewById(R.id.addToCartButton);
			LinearLayout relatedProductsLayout = (LinearLayout) view.findViewById(R.id.relatedProductLayout);
			final LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.innerLinearLayout);
			
			// Making discount view variables
			LinearLayout discountValueLayout = (LinearLayout) view.findViewById(R.id.discountValueLayout);
			TextView discountValueTV = (TextView) view.findViewById(R.id.discountValueTV);
			LinearLayout discountPriceLayout = (LinearLayout) view.findViewById(R.id.discountpriceLayout);
			TextView discountPriceOMRTV = (TextView) view.findViewById(R.id.discountomrRateText);
			TextView discountPriceUSDTV = (TextView) view.findViewById(R.id.discountusdRateText);
			View stroke1 = view.findViewById(R.id.stroke1);
			View stroke2 = view.findViewById(R.id.stroke2);
			
			// In product details fragment we are not showing related product layout, so made it invisible
			relatedProductsLayout.setVisibility(LinearLayout.GONE);
			
			// When product details fragment is loaded, we are showing cart and search textview in action bar
			HomeActivity callingActivity = (HomeActivity) getActivity();
			callingActivity.makeCartAndSearchButtonVisible();
			
			productNameText.setText(productName);
			// fromHtml turns the markup into styled text, and toString drops the styling, leaving
			// plain text.
			productDescriptionText.setText(Html.fromHtml(productDescription).toString());
			
			ImageLoader imageLoader = new ImageLoader(getActivity());
			imageLoader.DisplayImage(productImage, productImageView);
			
			// If price format doesn't contain cents it won't show it, so pad the decimals
			double omr = Double.parseDouble(productPrice);
			// "0.##" rounds to at most two decimals and drops trailing zeros: 12.5 gives "12.5"
			// and 12.0 gives "12". putZeroToDecimalIfNeeded then pads the result.
			String cashValue = "" + (new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(omr));				
			// Example: 12.5 formats as "12.5", and the padding turns it into "OMR 12.50".
			omrRateText.setText("OMR "  + putZeroToDecimalIfNeeded(cashValue) );

			double usd = Double.parseDouble(productPriceUSD);					
			// Locale.US symbols make the decimal separator '.', whatever the device locale;
			// putZeroToDecimalIfNeeded splits on that character.
			cashValue = "" + (new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(usd));
			usdRateText.setText("USD " + putZeroToDecimalIfNeeded(cashValue) );
			
			// Checking if discount is present for the product or not
			// If discount is not present then making it invisible
			if( (Integer.parseInt(productThreshold) > 1 )
					|| ( discountValue != null && discountValue.equals("0"))){
				// Hidden when the threshold is above 1 or discountValue is "0". A threshold of "2"
				// hides the block even when discountValue is "10". INVISIBLE keeps the block's
				// space in the layout.
				discountValueLayout.setVisibility(LinearLayout.INVISIBLE);
				discountPriceLayout.setVisibility(LinearLayout.INVISIBLE);
				stroke1.setVisibility(LinearLayout.INVISIBLE);
				stroke2.setVisibility(LinearLayout.INVISIBLE);
			}
			// If dicount is present, then setting the TextView values
			else if( (Integer.parseInt(productThreshold) == 1) 
					|| ( discountValue != null && !discountValue.equals("0"))) {
				// Reached only when the first test fails: a threshold of exactly 1, or a non-null
				// discountValue other than "0". With threshold "1" and discountValue "15" this
				// shows "15%". A threshold below 1 with a null discountValue matches neither
				// branch, so the visibility stays as the layout sets it.
				discountValueLayout.setVisibility(LinearLayout.VISIBLE);
				discountValueTV.setText(discountValue + "%");
				discountPriceLayout.setVisibility(LinearLayout.VISIBLE);
				stroke1.setVisibility(LinearLayout.VISIBLE);
				stroke2.setVisibility(LinearLayout.VISIBLE);
				
				// discountPrice and discountPriceUSD must be numeric in this branch, or
				// parseDouble throws.
				double discountOmr = Double.parseDouble(discountPrice);
				String discountCashValue = "" + (new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(discountOmr));	
				discountPriceOMRTV.setText("OMR "  + putZeroToDecimalIfNeeded(discountCashValue) );

				double discountUsd = Double.parseDouble(discountPriceUSD);	
				discountCashValue = "" + (new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(discountUsd));
				discountPriceUSDTV.setText("USD "  + putZeroToDecimalIfNeeded(discountCashValue) );
			}
			
			// Final so the Add to Cart listener can use it.
			final MDFDBHelper dbHelper = new MDFDBHelper(getActivity().getApplicationContext());
			
			ProgressBar progressBar = callingActivity.getProgressBarObject();
			if(CheckNetworkConnection.isNetworkAvailable(getActivity().getApplicationContext())){
				// productId is the task's argument. The task also gets the parent layout, the
				// related-products layout hidden above, and the activity's progress bar.
				new GetRelatedProductsAsync(getActivity(), parentLayout, relatedProductsLayout, progressBar).execute(productId);
			}
			else{
				Context context = getActivity().getApplicationContext();
				if (context != null) {
				    Toast.makeText(context, getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
				}
			}	
			
			shareButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(productName != null) {
				        Intent intent = new Intent(Intent.ACTION_SEND);
				        intent.setType("text/plain");
				        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				        // Builds the URL slug by lowercasing with Locale.ENGLISH, turning spaces
				        // into hyphens and dropping parentheses: "Gold Watch (Men)" becomes
				        // "gold-watch-men".
				        intent.putExtra(Intent.EXTRA_TEXT, "http://www.store.example/products/" 
				        		+ productName.toLowerCase(Locale.ENGLISH).replace(" ", "-").replace("(", "").replace(")", "") );
				        startActivity(Intent.createChooser(intent, "Share via"));
					}
				} 
			});
			
			// If the product is out of stock then disable Add to Cart button
			if(productStock != null && productStock.equals("0")){
				// Only a stock value of exactly "0" disables the button. A null or any other value
				// leaves it enabled.
				addToCartButton.setText(getActivity().getResources().getString(R.string.out_of_stock));
				addToCartButton.setEnabled(false);
				addToCartButton.setBackgroundResource(R.drawable.gradient_red);				
			}
			else{
				addToCartButton.setText(getActivity().getResources().getString(R.string.add_to_cart));
				addToCartButton.setEnabled(true);				
				addToCartButton.setBackgroundResource(R.drawable.gradient_navy_blue);
			}
			
			//Add to cart button
			addToCartButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
																			
					// Checking first if product is present in the database
					// If present increase its quantity and save it to database
					if (dbHelper.checkIfProductsIsSavedInCartDB(productId)) {
						// Example: a stored quantity of 2 is saved back as 3.
						int quantity = dbHelper.getQuantityOfProductFromCart(productId);
						quantity++;
						dbHelper.updateQuantityOfProductInCart(productId, quantity);
					}
					// If product is not present, then create a productItemData object
					// with its quantity set to 1 and then save it to db
					else {
						// The argument order must match ProductItemData's constructor; the ninth
						// argument, 1, is the starting quantity.
						ProductItemData productData = new ProductItemData(0, productId, productName, productImage, 
								productDescription, productPrice, productPriceUSD, productCategory, 
								1, discountValue, discountPrice, discountPriceUSD,productThreshold,productStock);
						dbHelper.addProductsDetailsToCartDB(productData);
					}
					
					// After adding it to cart, I'm loading cart fragment
					CartFragment fragment = new CartFragment();
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.fragment_container, fragment);
					// The back stack entry is named with the class name, so Back from the cart
					// returns to this product.
					fragmentTransaction.addToBackStack(fragment.getClass().getName());
					fragmentTransaction.commit();
				}
			});
		}
		
		return view;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	// Helper function will put zero to decimal values if needed
	public String putZeroToDecimalIfNeeded(String cashValue){
		// The dot is escaped because split takes a regex. A value with no dot gives a one-element
		// array.
		String[] cash = cashValue.split("\\.");
		
		if(cash.length > 1){
			// Example: "12.5" becomes "12.50"; "12.55" already has two digits and is returned
			// unchanged.
			if(cash[1].length() < 2){
				cash[1] = cash[1] + "0";
				cashValue = cash[0] + "." + cash[1];
			}
		}
		if(cash.length <= 1){
			// Example: "12" becomes "12.00". An empty string also lands here and becomes ".00".
			cashValue = cash[0] + ".00";
		}
		
		return cashValue;
	}
	
	@Override
	public void onDestroyView() {
		searchView = null;
		super.onDestroyView();
	}
}
