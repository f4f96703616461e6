package com.elrinex.android.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network to reach the server with.
 */
public class CheckNetworkConnection {

	/**
	 * True when the ConnectivityManager has an active network that is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService can give null for this service; that counts as no network rather than
		// an error.
		if (connectivityManager == null)
			return false;
		// Null when there is no default network.
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
