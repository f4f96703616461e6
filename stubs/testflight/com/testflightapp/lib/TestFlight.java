package com.testflightapp.lib;

import android.app.Application;

/**
 * Stand-in for the TestFlight SDK, which no registry serves. It holds the one member the app calls
 * and does nothing, so the app starts without that service or any network.
 */
public class TestFlight {

	/**
	 * The token is ignored; the real SDK starts its session with it.
	 */
	public static void takeOff(Application application, String applicationToken) {
	}
}
