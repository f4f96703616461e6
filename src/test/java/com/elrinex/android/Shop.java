package com.elrinex.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StoreServer;

/**
 * What the tests and the run share: the stub server, the app started as Android starts it, and
 * waiting for its network tasks.
 */
public final class Shop {

	private Shop() {
	}

	/** Starts the stub server once, then the launcher activity that the manifest names. */
	public static HomeActivity launch() throws Exception {
		StoreServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		return (HomeActivity) Robolectric.buildActivity(launcher, launch).setup().get();
	}

	/** Runs the main looper, where the tasks' results arrive, until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > deadline)
				fail("timed out waiting for the app");
			Thread.sleep(10);
		}
	}
}
