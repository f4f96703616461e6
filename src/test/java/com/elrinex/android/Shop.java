package com.elrinex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.elrinex.android.fragments.CartFragment;
import com.elrinex.android.fragments.CategoryFragment;
import com.elrinex.android.fragments.HomeFragment;
import com.elrinex.android.fragments.ProductDetailsFragment;
import com.elrinex.android.fragments.SearchFragment;

import net.simonvt.menudrawer.MenuDrawer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StoreServer;

/**
 * What the tests and the run share: the stub server, the app started as Android starts it, and
 * waiting for its network tasks.
 */
public final class Shop {

	static {
		// Runs once, when the class is first used, so every helper below finds the stub server up
		// without each test starting it.
		StoreServer.start();
	}

	private Shop() {
	}

	/** Starts the launcher activity that the manifest names; the stub server runs already. */
	public static HomeActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Null when the manifest names no launcher, and then the next line throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() runs the activity through create, start and resume. The cast fails if the
		// launcher is not HomeActivity.
		return (HomeActivity) Robolectric.buildActivity(launcher, launch).setup().get();
	}

	/** The server's own answer to a GET, to compare the screens with. */
	public static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The server's own answer to a POST of a JSON body, refusals included; headers come as name,
	 * value pairs.
	 */
	public static String post(String url, String json, String... headers) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-type", "application/json");
		// The headers are read in pairs, so an odd count throws at the last name.
		for (int i = 0; i < headers.length; i += 2)
			connection.setRequestProperty(headers[i], headers[i + 1]);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// For codes of 400 and up, getInputStream throws, so the error stream is read instead.
		// Refusal bodies come back as text rather than as an exception.
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
				: connection.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}

	/** The activity that was started last, started as Android would start it. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Takes the intent off the started-activities queue, so a second call sees the next one.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity was started", started);
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(expected, started).setup().get();
	}

	/** The titles of the items that the home screen's options menu shows, in order. */
	public static List<String> menu(HomeActivity home) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < home.optionsMenu.size(); i++)
			if (home.optionsMenu.getItem(i).isVisible())
				titles.add(home.optionsMenu.getItem(i).getTitle().toString());
		return titles;
	}

	/**
	 * Chooses the options menu's item with this title. The window performs it as a tap does: it
	 * prepares the menu, then hands the item to the activity through ActionBarSherlock.
	 */
	public static void choose(HomeActivity home, String title) throws InterruptedException {
		MenuItem chosen = null;
		for (int i = 0; i < home.optionsMenu.size(); i++) {
			MenuItem item = home.optionsMenu.getItem(i);
			// There is no break, so if two visible items share a title, the last one is chosen.
			if (item.isVisible() && item.getTitle().toString().equals(title))
				chosen = item;
		}
		assertNotNull("no menu item " + title + " in " + menu(home), chosen);
		assertTrue(home.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, chosen.getItemId(), 0));
		// A condition that always holds still idles the looper once, so the work the tap posted
		// runs before returning.
		waitUntil(() -> true);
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

	/**
	 * Opens a category from the drawer: its group, unless it is expanded already, then the
	 * sub-category if one is named. Groups above it are to be closed.
	 */
	public static CategoryFragment openCategory(HomeActivity home, String group, String subCategory)
			throws InterruptedException {
		// Read by field name, so renaming that field in HomeActivity fails here at run time.
		MenuDrawer drawer = ReflectionHelpers.getField(home, "mMenuDrawer");
		home.findViewById(R.id.toggleMenuBtn).performClick();
		waitUntil(() -> drawer.getDrawerState() == MenuDrawer.STATE_OPEN);
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.categoryList);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		int groupPosition = 0;
		// Flat positions count expanded children, so a group's index equals its flat position only
		// while no group above it is expanded. An unknown group name runs past the adapter's end
		// and throws.
		while (!adapter.getGroup(groupPosition).equals(group))
			groupPosition++;
		if (!list.isGroupExpanded(groupPosition))
			tap(list, groupPosition);
		// An empty sub-category opens the group only.
		if (subCategory.length() > 0) {
			int childPosition = 0;
			while (!adapter.getChild(groupPosition, childPosition).equals(subCategory))
				childPosition++;
			// The child's flat position is its group's position plus one for the group row. With
			// group 2 and child 1 that gives 4.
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
		// Comparing with the earlier fragment keeps a search started from a search screen from
		// returning the old results.
		waitUntil(() -> shown(home) != before && shown(home) instanceof SearchFragment);
		return (SearchFragment) shown(home);
	}

	/** Searches, then taps the first product found. */
	public static ProductDetailsFragment openProduct(HomeActivity home, String query) throws InterruptedException {
		GridView grid = (GridView) search(home, query).getView().findViewById(R.id.productExpandableGV);
		// The grid fills only after the search results arrive.
		waitUntil(() -> grid.getChildCount() > 0);
		grid.getChildAt(0).performClick();
		waitUntil(() -> shown(home) instanceof ProductDetailsFragment);
		return (ProductDetailsFragment) shown(home);
	}

	/** Waits until the home screen shows a fragment of this type with its view, and returns it. */
	public static <T extends Fragment> T waitForShown(HomeActivity home, Class<T> type) throws InterruptedException {
		// The fragment can be attached before its view exists, and callers look up views in it at
		// once.
		waitUntil(() -> type.isInstance(shown(home)) && shown(home).getView() != null);
		return type.cast(shown(home));
	}

	/**
	 * Puts products in the cart as a shopper does: for each query (a query named twice adds two),
	 * goes home with the action bar's home button, since only home shows the search button beside
	 * the cart button, searches and taps the first result's add-to-cart button; then goes home.
	 */
	public static void addToCart(HomeActivity home, String... queries) throws InterruptedException {
		for (String query : queries) {
			goHome(home);
			GridView grid = (GridView) search(home, query).getView().findViewById(R.id.productExpandableGV);
			waitUntil(() -> grid.getChildCount() > 0);
			grid.getChildAt(0).findViewById(R.id.addToCartButton).performClick();
		}
		goHome(home);
	}

	private static void goHome(HomeActivity home) throws InterruptedException {
		if (!(shown(home) instanceof HomeFragment)) {
			home.findViewById(R.id.homeBtn).performClick();
			waitForShown(home, HomeFragment.class);
		}
	}

	/** Opens the cart with the action bar's cart button and waits for its lines. */
	public static CartFragment openCart(HomeActivity home) throws InterruptedException {
		View cartButton = home.findViewById(R.id.cartBtn);
		if (!cartButton.isShown())
			fail("the cart button is not shown on " + shown(home));
		cartButton.performClick();
		CartFragment cart = waitForShown(home, CartFragment.class);
		ListView lines = (ListView) cart.getView().findViewById(R.id.cartListView);
		// Holds once every cart line has a row view. An empty cart passes at once.
		waitUntil(() -> lines.getChildCount() == lines.getCount());
		return cart;
	}

	/** Runs the main looper, where the tasks' results arrive, until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 20 s of wall time. Each pass idles the looper for 10 ms, then sleeps 5
		// ms so the background tasks can post their results.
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
