package com.elrinex.android;

import android.app.Application;

import com.testflightapp.lib.TestFlight;

/**
 * Application class that starts TestFlight.
 */
public class MuscatDutyFree extends Application {

	/**
	 * Starts TestFlight once when the application process is created, before any activity.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// The following line triggers the initialization of TestFlight
		TestFlight.takeOff(this, "YOUR_TESTFLIGHT_APP_TOKEN");
	}

}
