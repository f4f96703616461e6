package com.elrinex.android.async;

import android.app.Activity;
import android.widget.Button;

import com.elrinex.android.constants.ConstantURLs;

/**
 * Async task to update a signed-in user's cart. It posts {"uid","products"} to the user cart
 * address and, as UpdateCartDetailsAsync does, passes the returned cart ID on to the order update.
 */
public class UpdateUserCartAsync extends UpdateCartDetailsAsync {

	public UpdateUserCartAsync(final Activity activity, final Button submitButton){
		// Everything but the address is inherited from UpdateCartDetailsAsync.
		super(activity, submitButton, ConstantURLs.UPDATE_USER_CART);
	}
}
