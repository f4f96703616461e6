package com.elrinex.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import com.elrinex.android.fragments.CategoryFragment;
import com.elrinex.android.fragments.ProductDetailsFragment;
import com.elrinex.android.fragments.SearchFragment;

import net.simonvt.menudrawer.MenuDrawer;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StoreServer;

/**
 * What the tests and the run share: the stub server, the app started as Android starts it, and
 * waiting for its network tasks.
 */
public final class Shop {

	static {
		StoreServer.start();
	}

	private Shop() {
	}

	/** Starts the launcher activity that the manifest names; the stub server runs already. */
	public static HomeActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		return (HomeActivity) Robolectric.buildActivity(launcher, launch).setup().get();
	}

	/** The server's own answer to a GET, to compare the screens with. */
	public static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The fragment that the home screen shows. */
	public static Fragment shown(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the row at a flat position of a drawer list. */
	public static void tap(ExpandableListView list, int flatPosition) throws InterruptedException {
		list.performItemClick(null, flatPosition, list.getItemIdAtPosition(flatPosition));
		waitUntil(() -> true);
	}

	/** Opens a category from the drawer: its group, then the sub-category if one is named. */
	public static CategoryFragment openCategory(HomeActivity home, String group, String subCategory)
			throws InterruptedException {
		MenuDrawer drawer = ReflectionHelpers.getField(home, "mMenuDrawer");
		home.findViewById(R.id.toggleMenuBtn).performClick();
		waitUntil(() -> drawer.getDrawerState() == MenuDrawer.STATE_OPEN);
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.categoryList);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		int groupPosition = 0;
		while (!adapter.getGroup(groupPosition).equals(group))
			groupPosition++;
		tap(list, groupPosition);
		if (subCategory.length() > 0) {
			int childPosition = 0;
			while (!adapter.getChild(groupPosition, childPosition).equals(subCategory))
				childPosition++;
			tap(list, groupPosition + 1 + childPosition);
		}
		waitUntil(() -> shown(home) instanceof CategoryFragment);
		return (CategoryFragment) shown(home);
	}

	/** Searches from the action bar's search button. */
	public static SearchFragment search(HomeActivity home, String query) throws InterruptedException {
		Fragment before = shown(home);
		home.findViewById(R.id.searchViewButton).performClick();
		((SearchView) home.findViewById(R.id.searchView)).setQuery(query, true);
		waitUntil(() -> shown(home) != before && shown(home) instanceof SearchFragment);
		return (SearchFragment) shown(home);
	}

	/** Searches, then taps the first product found. */
	public static ProductDetailsFragment openProduct(HomeActivity home, String query) throws InterruptedException {
		GridView grid = (GridView) search(home, query).getView().findViewById(R.id.productExpandableGV);
		waitUntil(() -> grid.getChildCount() > 0);
		grid.getChildAt(0).performClick();
		waitUntil(() -> shown(home) instanceof ProductDetailsFragment);
		return (ProductDetailsFragment) shown(home);
	}

	/** Runs the main looper, where the tasks' results arrive, until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			// Advances the looper's clock too, so that layout passes and animations run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > deadline)
				fail("timed out waiting for the app");
			Thread.sleep(5);
		}
	}
}
