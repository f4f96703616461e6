package com.elrinex.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (mvn test -Dtest=AppRun): the stub server, then the app as Android launches it.
 * Prints what the home screen shows once its network loads are done, and saves a screenshot to
 * target/home-screen.png. Surefire's default patterns leave it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void run() throws Exception {
		HomeActivity home = Shop.launch();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		final GridView grid = (GridView) home.findViewById(R.id.productExpandableGV);
		final View progressBar = home.findViewById(R.id.progressBar);
		// Waits for the advert adapter, a first top-seller row and the hidden progress bar, so
		// every home load has answered before anything is printed.
		Shop.waitUntil(() -> pager.getAdapter() != null && grid.getChildCount() > 0
				&& progressBar.getVisibility() == View.GONE);
		// Lets the product images arrive.
		long end = System.currentTimeMillis() + 1500;
		Shop.waitUntil(() -> System.currentTimeMillis() > end);

		System.out.println("Advertisements: " + pager.getAdapter().getCount());
		System.out.println("Top sellers:");
		for (int i = 0; i < grid.getChildCount(); i++) {
			View row = grid.getChildAt(i);
			// A discounted row shows its prices in the discount views, so the texts are read from
			// whichever set is visible.
			boolean discounted = row.findViewById(R.id.discountLayout).getVisibility() == View.VISIBLE;
			System.out.println("  " + text(row, R.id.productNameText) + "  "
					+ text(row, discounted ? R.id.discountomrRateText : R.id.omrRateText) + " / "
					+ text(row, discounted ? R.id.discountusdRateText : R.id.usdRateText));
		}

		View screen = home.getWindow().getDecorView();
		// The decor view's laid-out size makes the bitmap cover the whole window; NATIVE graphics
		// mode is what makes draw() paint real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/home-screen.png");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
