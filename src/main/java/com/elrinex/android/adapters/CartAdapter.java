/*
 * Backs the cart list: each row shows a product's name, image, editable quantity and its OMR and
 * USD totals, all read from the cart database through MDFDBHelper. getView binds a row and
 * attaches its listeners. Editing the quantity writes it to the database, recomputes the cart-wide
 * and discount totals over every product, and pushes them into the summary views handed to the
 * constructor. The trash button deletes the product and rebuilds the list through SetDataToView,
 * and tapping the image opens ProductDetailsFragment with the product's fields. The fields omr,
 * usd, cashValue, threshold and quantity are scratch values shared by every row and listener, so
 * each use reassigns them before reading.
 */
package com.elrinex.android.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.android.R;
import com.elrinex.android.fragments.ProductDetailsFragment;
import com.elrinex.android.helpers.ImageLoader;
import com.elrinex.android.helpers.MDFDBHelper;
import com.elrinex.android.helpers.SetDataToView;
import com.elrinex.android.models.ProductItemData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CartAdapter extends BaseAdapter {
	private FragmentActivity activity;
	/**
	 * Starts as an empty list so getCount is 0 until setItems supplies the products.
	 */
	private List<ProductItemData> productList = Collections.emptyList();
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	/**
	 * Scratch amounts and formatted text reused by getView and by every listener of every row;
	 * none carries meaning from one call to the next.
	 */
	double omr;
	double usd;
	/**
	 * Summary and layout views owned by the hosting screen; the adapter only writes totals into
	 * them or passes them on to SetDataToView.
	 */
	TextView usdRateText;
    TextView omrRateText;
    String cashValue;
    private Context context;
    LinearLayout cartMessageLayout;
    LinearLayout summaryLayout;
    Button continueButton;
    Button checkoutButton;
    LinearLayout productNameLayout;
    LinearLayout discountLayout;
    TextView omrDiscountRateText;
    TextView usdDiscountRateText;
    /**
     * Shared by all rows, so after the totals loop they hold the last product's threshold and
     * quantity rather than the edited row's.
     */
    int threshold;
    int quantity;
    ListView cartList;

	
	// Constructor
	public CartAdapter(FragmentActivity activity, ListView cartList, LinearLayout cartMessageLayout, LinearLayout summaryLayout, LinearLayout productNameLayout, TextView omrRateText, TextView usdRateText, LinearLayout discountLayout, TextView omrDiscountRateText, TextView usdDiscountRateText, Button continueButton, Button checkoutButton) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity);
		this.cartList = cartList;
		this.omrRateText = omrRateText;
		this.usdRateText = usdRateText;
		this.cartMessageLayout = cartMessageLayout;
		this.summaryLayout = summaryLayout;
		this.continueButton = continueButton;
		this.checkoutButton = checkoutButton;
		this.productNameLayout = productNameLayout;
		this.discountLayout = discountLayout;
		this.omrDiscountRateText = omrDiscountRateText;
		this.usdDiscountRateText = usdDiscountRateText;
	}

	// number of items in the list
	@Override
	public int getCount() {
		return productList.size();
	}

	// get the item in a particular position
	@Override
	public Object getItem(int position) {
		return productList.get(position);
	}

	// getting row Id
	@Override
	public long getItemId(int position) {
		// The row id comes from the item's hashCode, not from its position.
		return productList.get(position).hashCode();
	}

	public void setItems(List<ProductItemData> productList) {
		// The list is kept by reference, and the trash handler hands this same list to
		// SetDataToView for rebuilding.
		this.productList = productList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		RelativeLayout r;
		// A new row wraps the inflated cart_list_item in a RelativeLayout; a recycled convertView
		// is cast on the assumption that it is such a wrapper. If both convertView and context are
		// null, r stays null, binding is skipped and null is returned.
		if (convertView == null && context != null) {
			r = new RelativeLayout(context);
			inflater.inflate(R.layout.cart_list_item, r, true);
		} else
			r = (RelativeLayout) convertView;

		// A helper is made on each bind and captured by this row's listeners, which keep using it
		// after getView returns.
		final MDFDBHelper  dbHelper = new MDFDBHelper(activity.getApplicationContext());
		
		

		if (r != null) {
			TextView productNameTV = (TextView) r.findViewById(R.id.cartProductNameText);
			ImageView productImage = (ImageView) r.findViewById(R.id.cartItemImageView);
			ImageButton trashButton = (ImageButton) r.findViewById(R.id.trashButton);
			final EditText quantityEditText = (EditText) r.findViewById(R.id.cartItemQuantityEditText);
			final TextView omrRateTextView = (TextView) r.findViewById(R.id.omrRateText);
			final TextView usdRateTextView = (TextView) r.findViewById(R.id.usdRateText);

			productNameTV.setText(productList.get(position).productName);
			// A recycled row's watcher belongs to its former product, so it goes before the
			// quantity of this one is set.
			quantityEditText.removeTextChangedListener((TextWatcher) quantityEditText.getTag());
			// The quantity shown comes from the cart table, not from the item. This row's watcher
			// is not attached yet, so this setText writes nothing back.
			quantityEditText.setText("" + dbHelper.getQuantityOfProductFromCart(productList.get(position).productId));
			// Integer.parseInt throws NumberFormatException if the threshold string is not a plain
			// integer.
			threshold = Integer.parseInt(productList.get(position).productThreshold);
			if(quantityEditText.getText() != null)
				quantity = Integer.parseInt(quantityEditText.getText().toString());
			
			// the discounted total applies only once the quantity reaches the product's threshold
			if(productList.get(position).discountValue.equals("0")){
				// Line totals are fetched from the helper by product id rather than computed from
				// price and quantity here.
				omr = dbHelper.getTotalOfProduct(productList.get(position).productId);
				// The "0.##" pattern drops trailing zeros, e.g. 12.5 is formatted as "12.5" and
				// 12.0 as "12"; putZeroToDecimalIfNeeded then pads these to "12.50" and "12.00".
				cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(omr);
				omrRateTextView.setText("OMR "+ putZeroToDecimalIfNeeded(cashValue));
    			usd = dbHelper.getTotalOfProductInUSD(productList.get(position).productId);
				cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(usd);
				usdRateTextView.setText("USD "+ putZeroToDecimalIfNeeded(cashValue));
			}else if(!productList.get(position).discountValue.equals("0") && quantity < threshold){
				omr = dbHelper.getTotalOfProduct(productList.get(position).productId);
				cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(omr);
				omrRateTextView.setText("OMR "+ putZeroToDecimalIfNeeded(cashValue));
    			usd = dbHelper.getTotalOfProductInUSD(productList.get(position).productId);
				cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(usd);
				usdRateTextView.setText("USD "+ putZeroToDecimalIfNeeded(cashValue));
			}else if(!productList.get(position).discountValue.equals("0") && quantity >= threshold){
				omr = dbHelper.getDiscountTotalOfProduct(productList.get(position).productId);
				cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(omr);
				omrRateTextView.setText("OMR "+ putZeroToDecimalIfNeeded(cashValue));
    			usd = dbHelper.getDiscountTotalOfProductInUSD(productList.get(position).productId);
				cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(usd);
				usdRateTextView.setText("USD "+ putZeroToDecimalIfNeeded(cashValue));
			}
			
			// An empty URL sets the placeholder, which also replaces any image a recycled row
			// still shows.
			if (productList.get(position).productImageURL.length() > 0) {
				// product image
				imageLoader.DisplayImage(productList.get(position).productImageURL, productImage);
			} else
				productImage.setImageResource(R.drawable.placeholder);
			
			// Change editText changes in listner
    		TextWatcher quantityWatcher = new TextWatcher(){
    	        @Override
    	        public void onTextChanged(CharSequence s, int start, int before, int count){}
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after){}
    		@Override      
    		public void afterTextChanged(Editable s) {
    			// An empty field is ignored here, leaving the database untouched; blank input is
    			// handled when the user presses Done.
    			if(quantityEditText.getText() != null && quantityEditText.getText().toString().length() > 0){
    				quantity = Integer.parseInt(quantityEditText.getText().toString());
	    			// Storing the quantity on the item lets the totals loop below read this row's
	    			// new value from memory.
	    			productList.get(position).setProductQuantity(quantity);
	    			
	    			// A zero is kept on the item but not written to the database, and no totals
	    			// are recomputed for it.
	    			if(quantity > 0){
	    				threshold = Integer.parseInt(productList.get(position).productThreshold);
	    				dbHelper.updateQuantityOfProductInCart(productList.get(position).productId, quantity);
	    				if(productList.get(position).discountValue.equals("0")){
		    				omr = dbHelper.getTotalOfProduct(productList.get(position).productId);
		    				cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(omr);
		    				omrRateTextView.setText("OMR "+ putZeroToDecimalIfNeeded(cashValue));
			    			usd = dbHelper.getTotalOfProductInUSD(productList.get(position).productId);
		    				cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(usd);
		    				usdRateTextView.setText("USD "+ putZeroToDecimalIfNeeded(cashValue));
		    			}else if(!productList.get(position).discountValue.equals("0") && quantity < threshold){
		    				omr = dbHelper.getTotalOfProduct(productList.get(position).productId);
		    				cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(omr);
		    				omrRateTextView.setText("OMR "+ putZeroToDecimalIfNeeded(cashValue));
			    			usd = dbHelper.getTotalOfProductInUSD(productList.get(position).productId);
		    				cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(usd);
		    				usdRateTextView.setText("USD "+ putZeroToDecimalIfNeeded(cashValue));
		    			}else if(!productList.get(position).discountValue.equals("0") && quantity >= threshold){
		    				omr = dbHelper.getDiscountTotalOfProduct(productList.get(position).productId);
		    				cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(omr);
		    				omrRateTextView.setText("OMR "+ putZeroToDecimalIfNeeded(cashValue));
			    			usd = dbHelper.getDiscountTotalOfProductInUSD(productList.get(position).productId);
		    				cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(usd);
		    				usdRateTextView.setText("USD "+ putZeroToDecimalIfNeeded(cashValue));
		    			}
	    			
		    			// recompute the cart totals over all products
		    			double total = 0, totalUSD = 0, discountTotal = 0, discountTotalUSD = 0;
		    			// Each product's share follows the same three cases as the row price,
		    			// using productQuantity from memory. Only discounted products at or over
		    			// their threshold add to the saving totals.
		    			for(int i = 0; i < productList.size(); i++){
		    				threshold = Integer.parseInt(productList.get(i).productThreshold);
		    				quantity = productList.get(i).productQuantity;
		    				if(productList.get(i).discountValue.equals("0")){
			    				total = total + dbHelper.getTotalOfProduct(productList.get(i).productId);
				    			totalUSD = totalUSD + dbHelper.getTotalOfProductInUSD(productList.get(i).productId);
			    			}else if(!productList.get(i).discountValue.equals("0") && quantity < threshold){
			    				total = total + dbHelper.getTotalOfProduct(productList.get(i).productId);
				    			totalUSD = totalUSD + dbHelper.getTotalOfProductInUSD(productList.get(i).productId);
			    			}else if(!productList.get(i).discountValue.equals("0") && quantity >= threshold){
			    				total = total + dbHelper.getDiscountTotalOfProduct(productList.get(i).productId);
				    			totalUSD = totalUSD + dbHelper.getDiscountTotalOfProductInUSD(productList.get(i).productId);
				    			// The saving is the full total less getCartDiscountTotal for that
				    			// product; if those return 10 and 8.5, then 1.5 is added.
				    			discountTotal = discountTotal + (dbHelper.getTotalOfProduct(productList.get(i).productId) - dbHelper.getCartDiscountTotal(productList.get(i).productId));
				    			discountTotalUSD = discountTotalUSD + (dbHelper.getTotalOfProductInUSD(productList.get(i).productId) - dbHelper.getCartDiscountTotalUSD(productList.get(i).productId));
			    			}
		    			} 
		    			
		    			// The cart-wide and saving totals are persisted through the helper as well
		    			// as shown below.
		    			dbHelper.addOrUpdateTotalValueIntoDB(total, totalUSD);
		    			dbHelper.addOrUpdateDiscountTotalValueIntoDB(discountTotal, discountTotalUSD);
		    			omr = total;
						cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(omr);
						// The edited row's own labels were set above; these are the cart-wide
						// summary labels passed in through the constructor.
						omrRateText.setText("OMR "+ putZeroToDecimalIfNeeded(cashValue));
						usd = totalUSD;
						cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(usd);
						usdRateText.setText("USD "+ putZeroToDecimalIfNeeded(cashValue));
						
						// The discount row is hidden unless some product earns a positive saving.
						if(discountTotal <= 0){
			    			discountLayout.setVisibility(View.GONE);
						}else{
							discountLayout.setVisibility(View.VISIBLE);
							omr = discountTotal;
							cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(omr);
							omrDiscountRateText.setText("OMR "+ putZeroToDecimalIfNeeded(cashValue));
							usd = discountTotalUSD;
							cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(usd);
							usdDiscountRateText.setText("USD "+ putZeroToDecimalIfNeeded(cashValue));
						}
	    			}
    			}
    		}

    		};
    		// Adding the watcher only after the initial setText keeps binding from triggering a
    		// database write. The tag lets the next bind of this recycled row remove the watcher.
    		quantityEditText.addTextChangedListener(quantityWatcher);
    		quantityEditText.setTag(quantityWatcher);
    		
    		// Action while editText enter key press
    		quantityEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    			@Override
    			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    			     // Only the Done action is consumed: it hides the keyboard and turns a blank
    			     // or zero quantity into "1". That setText fires the watcher, so 1 is saved
    			     // and the totals are recomputed. Other actions return false and get default
    			     // handling.
    			     if(actionId==EditorInfo.IME_ACTION_DONE)
    				 {
    			     	 InputMethodManager imm =  (InputMethodManager)activity.getSystemService(
    				      Context.INPUT_METHOD_SERVICE);
    				   imm.hideSoftInputFromWindow(quantityEditText.getWindowToken(), 0);
    				if(quantityEditText.getText() != null && quantityEditText.getText().toString().length() == 0){
    	    			Toast.makeText(context, "Qantity field of "+productList.get(position).productName+" cannot be left blank.", Toast.LENGTH_SHORT).show();
    	    			quantityEditText.setText("1");	    					
    	    		}else if(quantityEditText.getText() != null && Integer.parseInt(quantityEditText.getText().toString()) == 0){
    	    			Toast.makeText(context, "Qantity of "+productList.get(position).productName+" cannot be zero.", Toast.LENGTH_SHORT).show();
    	    			quantityEditText.setText("1");
    	    		}
    				return true;
				}
    		     else
    		         return false;
    			}
    		});
    			
    		trashButton.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// The row is deleted first, so the list rebuilt from getProductsFromCartDB no
    				// longer contains it.
    				dbHelper.deleteProductFromCart(productList.get(position).productId);
    				
    				SetDataToView.setDatatoTheList(dbHelper.getProductsFromCartDB(), productList, CartAdapter.this, cartList, dbHelper, cartMessageLayout, summaryLayout, productNameLayout, omrRateTextView, usdRateTextView, discountLayout, omrDiscountRateText, usdDiscountRateText, continueButton, checkoutButton);
			    	
    				// The summary totals are then re-read from the database rather than recomputed
    				// over productList.
    				omr = dbHelper.getTotalInOMR();
    				cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(omr);
    				omrRateText.setText("OMR "+ putZeroToDecimalIfNeeded(cashValue));
			    	usd = dbHelper.getTotalInUSD();
    				cashValue = "" + new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(usd);
    				usdRateText.setText("USD "+ putZeroToDecimalIfNeeded(cashValue));

    			}
    		});
    		
    		productImage.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				
    				// Every product field travels as a string except productId, which is an int.
    				Bundle bundle = new Bundle();
    				bundle.putInt("productId", productList.get(position).productId);
    				bundle.putString("productName", productList.get(position).productName);
    				bundle.putString("productCategory", productList.get(position).productCategory);
    				bundle.putString("productImage", productList.get(position).productImageURL);
    				bundle.putString("productPrice", productList.get(position).productPrice);
    				bundle.putString("productPriceUSD", productList.get(position).productPriceUSD);
    				bundle.putString("productDescription", productList.get(position).productDescription);
    				bundle.putString("productPriceUSD", productList.get(position).productPriceUSD);
    				bundle.putString("discountValue", productList.get(position).discountValue);
    				bundle.putString("discountPrice", productList.get(position).discountPrice);
    				bundle.putString("discountPriceUSD", productList.get(position).discountPriceUSD);
    				bundle.putString("productThreshold", productList.get(position).productThreshold);
    				bundle.putString("productStock", productList.get(position).productStock);
    				
    			    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    			    ProductDetailsFragment productFragment = new ProductDetailsFragment();
    			    productFragment.setArguments(bundle);
    			    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    			    // Replacing the container and adding the transaction to the back stack lets
    			    // Back return to the cart.
    			    fragmentTransaction.replace(R.id.fragment_container,productFragment);
    			    fragmentTransaction.addToBackStack(null);
    			    fragmentTransaction.commit();
    				
    			}
    		});

		}
		return r;
	}
	
	/**
	 * This pads the formatted amount to two decimals: "7" becomes "7.00" and "7.5" becomes "7.50",
	 * while "7.25" is left as is. It assumes '.' as the decimal separator, which the Locale.US
	 * symbols of the callers give.
	 */
	public String putZeroToDecimalIfNeeded(String cashValue){
		// An input with no '.' gives one part and gets ".00" appended. An empty string splits to a
		// single empty part and so returns ".00".
		String[] cash = cashValue.split("\\.");  
    	 
    	if(cash.length > 1 && cash[1].length() < 2){
			cash[1] = cash[1]+"0";  
			cashValue = cash[0]+"."+cash[1];  
		}
		if(cash.length <= 1){
			cashValue = cash[0]+".00";
		}
		return cashValue;
	}
	
}
