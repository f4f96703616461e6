/*
 * Drives the app through Robolectric from its launch and checks each screen against what the stub
 * server returns for the same request, fetched directly with Shop.get, so the expectations follow
 * the server's data instead of fixed copies of it. Each test launches its own HomeActivity and
 * waits on conditions, because adverts, top sellers, promotions and product pages all arrive after
 * the screen is built. Several tests then clear the shadow ConnectivityManager's active network,
 * so later launches and loads in the same test see the device as offline and fall back on what the
 * database stored. Static app state, such as MenuFragment.promotions, and StoreServer.answerNext
 * are set before the launch that should see them.
 */
package com.elrinex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.elrinex.android.constants.ConstantURLs;
import com.elrinex.android.fragments.AdvertisementLoaderFragment;
import com.elrinex.android.fragments.CartFragment;
import com.elrinex.android.fragments.CategoryFragment;
import com.elrinex.android.fragments.HomeFragment;
import com.elrinex.android.fragments.MenuFragment;
import com.elrinex.android.fragments.ProductDetailsFragment;
import com.elrinex.android.fragments.SearchFragment;
import com.elrinex.android.helpers.MDFDBHelper;

import net.simonvt.menudrawer.MenuDrawer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

import stubserver.StoreServer;

/**
 * Browsing from the app's start: home, adverts, drawer, categories, search, product page and
 * adding to the cart, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

	@Test
	public void startShowsTheServersAdvertisementsAndTopSellersAndStoresThem() throws Exception {
		HomeActivity home = Shop.launch();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		GridView grid = (GridView) home.findViewById(R.id.productExpandableGV);
		// Both loads finish after the launch, so nothing is read until the pager has an adapter
		// and the grid has laid out at least one row.
		Shop.waitUntil(() -> pager.getAdapter() != null && grid.getChildCount() > 0);

		// The expected counts come from the same endpoints the app reads, so the test keeps
		// working whatever the stub server holds.
		JSONArray adverts = new JSONArray(Shop.get(ConstantURLs.ADVERTISEMENTS));
		JSONArray topSellers = new JSONArray(Shop.get(ConstantURLs.TOP_SELLERS));
		assertEquals(adverts.length(), pager.getAdapter().getCount());
		// getChildCount counts only rows that are laid out, so this equality also needs every top
		// seller to be on screen at once.
		assertEquals(topSellers.length(), grid.getChildCount());
		for (int i = 0; i < topSellers.length(); i++)
			assertEquals(topSellers.getJSONObject(i).getString("product_name"),
					Shop.text(grid.getChildAt(i), R.id.productNameText));
		// Only the first row's regular price is checked for its currency prefix.
		assertTrue(Shop.text(grid.getChildAt(0), R.id.omrRateText).startsWith("OMR "));

		// A new helper on the same context reads the database the home screen wrote, so these
		// counts show that the loaded data was stored as well as shown.
		MDFDBHelper db = new MDFDBHelper(home);
		assertEquals(adverts.length(), db.getAdvertisementCount());
		assertEquals(topSellers.length(), db.getTopProductsCount());

		// Recreated from its saved state, as on a rotation, it shows one home screen, not two.
		HomeActivity recreated = Robolectric.buildActivity(HomeActivity.class).setup().recreate().get();
		// The condition is true at once; the call is there for the queued work from the recreation
		// that it lets run before the fragments are counted.
		Shop.waitUntil(() -> true);
		// Counting HomeFragment instances catches a restored fragment and a newly added one
		// existing side by side.
		assertEquals(1, recreated.getSupportFragmentManager().getFragments().stream()
				.filter(fragment -> fragment instanceof HomeFragment).count());
	}

	@Test
	public void startedAgainOfflineShowsTheStoredHomeAndTheCheckInternetToast() throws Exception {
		// The online launch comes first so that the database holds adverts and top sellers for the
		// offline launch to fall back on.
		HomeActivity online = Shop.launch();
		GridView onlineGrid = (GridView) online.findViewById(R.id.productExpandableGV);
		// Waiting for the progress bar to hide lets the online loads finish before the network is
		// cut.
		Shop.waitUntil(() -> onlineGrid.getChildCount() > 0
				&& online.findViewById(R.id.progressBar).getVisibility() == View.GONE);

		ConnectivityManager connectivity = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, getActiveNetworkInfo returns null, which the next launch takes
		// as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		HomeActivity offline = Shop.launch();
		ViewPager pager = (ViewPager) offline.findViewById(R.id.viewpager);
		GridView grid = (GridView) offline.findViewById(R.id.productExpandableGV);
		Shop.waitUntil(() -> grid.getChildCount() > 0);

		// Offline, the pager is filled from the stored adverts, so its count is compared with the
		// database rather than the server.
		assertEquals(new MDFDBHelper(offline).getAdvertisementCount(), pager.getAdapter().getCount());
		assertEquals(onlineGrid.getChildCount(), grid.getChildCount());
		assertEquals(Shop.text(onlineGrid.getChildAt(0), R.id.productNameText),
				Shop.text(grid.getChildAt(0), R.id.productNameText));
		// ShadowToast reports only the latest toast, so the check_internet text must be the last
		// one shown.
		assertEquals(offline.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void advertisementTapsOpenTheirUrlSearchOrPageAndNoneStaysHome() throws Exception {
		JSONArray adverts = new JSONArray(Shop.get(ConstantURLs.ADVERTISEMENTS));
		for (int i = 0; i < adverts.length(); i++) {
			JSONObject advert = adverts.getJSONObject(i);
			// A fresh HomeActivity for each advert, so every tap starts from the home screen
			// whatever the previous advert opened.
			HomeActivity home = Shop.launch();
			ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
			Shop.waitUntil(() -> pager.getAdapter() != null);
			// Moving to page i makes the pager create that page's fragment if it has not yet,
			// which the next wait needs.
			pager.setCurrentItem(i);
			// The tag has the form FragmentPagerAdapter gives the fragments it adds, built from
			// the pager's id and the position.
			String tag = "android:switcher:" + R.id.viewpager + ":" + i;
			Shop.waitUntil(() -> page(home, tag) != null && page(home, tag).getView() != null);
			// The support library wraps the page's own view, which holds the tap listener.
			((ViewGroup) page(home, tag).getView()).getChildAt(0).performClick();
			// The result of the tap is read only after this wait has let queued work run.
			Shop.waitUntil(() -> true);

			String type = advert.getString("type"), url = advert.getString("url");
			Fragment shown = Shop.shown(home);
			// The branch follows the advert: type none leaves home in place; a url starting with
			// search opens a search whose text is everything after the last '=', so a url ending
			// in =malt must show You searched for "malt"; anything else loads in the advert web
			// view.
			if (type.equals("none")) {
				assertTrue(shown instanceof HomeFragment);
			} else if (url.startsWith("search")) {
				assertTrue(shown instanceof SearchFragment);
				assertEquals("You searched for \"" + url.substring(url.lastIndexOf('=') + 1) + "\"",
						Shop.text(shown.getView(), R.id.searchTextView));
			} else {
				assertTrue(shown instanceof AdvertisementLoaderFragment);
				WebView webView = (WebView) shown.getView().findViewById(R.id.webView);
				// An external advert loads its url directly; any other type loads the HTML the
				// server serves under PAGES plus the url, as data with a base URL, which is waited
				// for before its data is compared.
				if (type.equals("external")) {
					assertEquals(url, shadowOf(webView).getLastLoadedUrl());
				} else {
					Shop.waitUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
					assertEquals(Shop.get(ConstantURLs.PAGES + url), shadowOf(webView).getLastLoadDataWithBaseURL().data);
				}
			}
		}
	}

	/**
	 * Page fragments live in the shown fragment's child manager, so this finds them only while the
	 * home fragment is shown, and returns null until the pager has added the page.
	 */
	private static Fragment page(HomeActivity home, String tag) {
		return Shop.shown(home).getChildFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void drawerGroupsExpandIntoPromotionsAndListsAndOpenCategories() throws Exception {
		HomeActivity home = Shop.launch();
		// The drawer is a private field of the activity, read by reflection so its state can be
		// followed; opening takes time, so the open state is waited for.
		MenuDrawer drawer = ReflectionHelpers.getField(home, "mMenuDrawer");
		home.findViewById(R.id.toggleMenuBtn).performClick();
		Shop.waitUntil(() -> drawer.getDrawerState() == MenuDrawer.STATE_OPEN);

		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.categoryList);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Thirteen groups, with promotions first and gift last as the menu strings name them.
		assertEquals(13, adapter.getGroupCount());
		assertEquals(home.getString(R.string.menu_promotions), adapter.getGroup(0));
		assertEquals(home.getString(R.string.menu_gift), adapter.getGroup(12));
		// The promotions arrive from the server after the drawer was built.
		JSONArray promotions = new JSONArray(Shop.get(ConstantURLs.PROMOTIONS_RETRIEVE));
		// The adapter captured above is polled, so the promotions must be added to that same
		// adapter for the wait to end.
		Shop.waitUntil(() -> adapter.getChildrenCount(0) == promotions.length());
		assertEquals(promotions.getJSONObject(0).getString("cat_name"), adapter.getChild(0, 0));
		assertEquals(18, adapter.getChildrenCount(6));
		assertEquals(3, adapter.getChildrenCount(7));
		assertEquals(4, adapter.getChildrenCount(12));
		// Group 10 has no children, which the last part of the test uses.
		assertEquals(0, adapter.getChildrenCount(10));

		// A group with children only expands; its child opens that category and closes the drawer.
		Shop.tap(list, 0);
		assertTrue(list.isGroupExpanded(0));
		assertTrue(Shop.shown(home) instanceof HomeFragment);
		// With group 0 expanded, flat position 1 is its first child, the first promotion.
		Shop.tap(list, 1);
		Shop.waitUntil(() -> drawer.getDrawerState() == MenuDrawer.STATE_CLOSED);
		String promotion = promotions.getJSONObject(0).getString("cat_name");
		// The title joins the group name and the child name with " >> ".
		assertEquals(home.getString(R.string.menu_promotions) + " >> " + promotion,
				Shop.text(Shop.shown(home).getView(), R.id.categoryNameText));

		// A group without children opens its category at once.
		home.findViewById(R.id.toggleMenuBtn).performClick();
		Shop.waitUntil(() -> drawer.getDrawerState() == MenuDrawer.STATE_OPEN);
		// Collapsing promotions puts the flat positions back on the group indices, so position 10
		// is group 10 again.
		list.collapseGroup(0);
		Shop.tap(list, 10);
		Shop.waitUntil(() -> drawer.getDrawerState() == MenuDrawer.STATE_CLOSED);
		// A group without children shows its own name alone as the title.
		assertEquals(adapter.getGroup(10), Shop.text(Shop.shown(home).getView(), R.id.categoryNameText));
	}

	@Test
	public void startedWithoutPromotionsShowsTheirGroupEmpty() throws Exception {
		// A new process, at a shop that has no promotions today.
		MenuFragment.promotions = null;
		// Primed before the launch, so the promotions request it makes gets an empty array.
		StoreServer.answerNext("promotions", "[]");
		HomeActivity home = Shop.launch();
		GridView grid = (GridView) home.findViewById(R.id.productExpandableGV);
		// The top sellers are asked for after the promotions, so their answer came first.
		Shop.waitUntil(() -> grid.getChildCount() > 0);
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.categoryList);
		// An empty answer leaves the promotions group present but with no children.
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void categoryListsItsProductsAndPagesUntilItsTotal() throws Exception {
		HomeActivity home = Shop.launch();
		CategoryFragment category = Shop.openCategory(home, "Liquor", "Single Malt");
		GridView grid = (GridView) category.getView().findViewById(R.id.productExpandableGV);
		// The progress bar going away marks the first page's load as done.
		Shop.waitUntil(() -> grid.getCount() > 0 && home.getProgressBarObject().getVisibility() == View.GONE);

		// A page is asked for with its start offset after the name, spaces written as '+'; the
		// first item carries the category's total.
		JSONArray firstPage = new JSONArray(Shop.get(ConstantURLs.CATEGORY + "Single+Malt&&start=0"));
		int total = firstPage.getJSONObject(0).getInt("total");
		assertEquals(firstPage.length(), grid.getCount());
		// The total has to be larger than one page for the paging below to be exercised.
		assertTrue(total > grid.getCount());
		assertEquals(firstPage.getJSONObject(0).getString("product_name"), Shop.text(grid.getChildAt(0), R.id.productNameText));

		// Scrolling to the last row makes the grid load more; the wait ends only when it holds all
		// total products.
		grid.setSelection(grid.getCount() - 1);
		Shop.waitUntil(() -> grid.getCount() == total);
		// The task from the last load; if scrolling to the end again started another request, the
		// field would hold a different task and assertSame below would fail.
		Object lastTask = ReflectionHelpers.getField(category, "asyncTask");
		Shop.waitUntil(() -> home.getProgressBarObject().getVisibility() == View.GONE);
		grid.setSelection(grid.getCount() - 1);
		Shop.waitUntil(() -> grid.getLastVisiblePosition() == total - 1);
		// Every result is shown, so no further page is asked for.
		assertSame(lastTask, ReflectionHelpers.getField(category, "asyncTask"));
		assertEquals(total, grid.getCount());

		// A name that holds '&' reaches the server whole.
		String rum = "Rum & Arrack";
		GridView rums = (GridView) Shop.openCategory(home, "Liquor", rum).getView().findViewById(R.id.productExpandableGV);
		// URLEncoder writes the name as Rum+%26+Arrack, so its '&' cannot be read as the start of
		// another parameter, and the grid must match that page.
		JSONArray rumPage = new JSONArray(Shop.get(ConstantURLs.CATEGORY + URLEncoder.encode(rum, "UTF-8") + "&&start=0"));
		assertTrue(rumPage.length() > 0);
		Shop.waitUntil(() -> rums.getCount() == rumPage.length());

		// Offline, the category opens again with its stored first page, which stays at its end.
		home.findViewById(R.id.homeBtn).performClick();
		Shop.waitForShown(home, HomeFragment.class);
		// The network is cut after going home, so only the reopened category sees the device
		// offline.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		GridView stored = (GridView) Shop.openCategory(home, "Liquor", "Single Malt").getView().findViewById(R.id.productExpandableGV);
		// Offline, the reopened category can only show the first page stored when it was opened
		// online.
		Shop.waitUntil(() -> stored.getCount() == firstPage.length());
		stored.setSelection(stored.getCount() - 1);
		// Scrolled to its end, the list must stay at the first page's length and raise the
		// check_internet toast.
		Shop.waitUntil(() -> stored.getLastVisiblePosition() == firstPage.length() - 1);
		assertEquals(firstPage.length(), stored.getCount());
		assertEquals(home.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoryWithoutProductsShowsTheNoResultsText() throws Exception {
		HomeActivity home = Shop.launch();
		// A category that the server has no products in, opened as the drawer opens one.
		Bundle dataBundle = new Bundle();
		dataBundle.putString("Category", "Antiques");
		dataBundle.putString("Sub Category", "");
		CategoryFragment category = new CategoryFragment();
		category.setArguments(dataBundle);
		home.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, category).commit();
		Shop.waitUntil(() -> category.getView() != null);
		View noResults = category.getView().findViewById(R.id.noResultsTV);
		// The no-results text shows once the empty answer is handled, and the grid stays empty.
		Shop.waitUntil(() -> noResults.getVisibility() == View.VISIBLE);
		assertEquals(0, ((GridView) category.getView().findViewById(R.id.productExpandableGV)).getCount());
	}

	@Test
	public void searchShowsWhatWasSearchedAndPagesTheMatches() throws Exception {
		HomeActivity home = Shop.launch();
		SearchFragment search = Shop.search(home, "Malt");
		// The heading quotes the query as it was typed, with its capital letter.
		assertEquals("You searched for \"Malt\"", Shop.text(search.getView(), R.id.searchTextView));
		GridView grid = (GridView) search.getView().findViewById(R.id.productExpandableGV);
		// The server's first page for the query; the first match carries the total.
		JSONArray firstPage = new JSONArray(Shop.get(ConstantURLs.SEARCH + "malt&&start=0"));
		int total = firstPage.getJSONObject(0).getInt("total");
		Shop.waitUntil(() -> grid.getCount() == firstPage.length());
		// More matches than one page, so the scroll below must load the rest.
		assertTrue(total > grid.getCount());

		grid.setSelection(grid.getCount() - 1);
		Shop.waitUntil(() -> grid.getCount() == total);
		// Once matches are shown, the no-results text stays hidden.
		assertEquals(View.GONE, search.getView().findViewById(R.id.resultTextView).getVisibility());
	}

	@Test
	public void searchWithoutMatchesShowsTheNoResultsText() throws Exception {
		HomeActivity home = Shop.launch();
		// Spaces, '%' and '"' all go to the server, encoded.
		SearchFragment search = Shop.search(home, "no \"50%\" thing");
		View noResults = search.getView().findViewById(R.id.resultTextView);
		// URLEncoder would write the query as no+%2250%25%22+thing; the server has no match for
		// it, so the no-results text must appear.
		Shop.waitUntil(() -> noResults.getVisibility() == View.VISIBLE);
	}

	@Test
	// A locale whose decimal separator is a comma; the prices keep their dot.
	@Config(qualifiers = "de-rDE")
	public void productPageShowsTheProductItsDiscountAndRelatedProductsAndShares() throws Exception {
		HomeActivity home = Shop.launch();
		// The expected product is the server's first search match for its name.
		JSONObject rose = new JSONArray(Shop.get(ConstantURLs.SEARCH + "rose+eau&&start=0")).getJSONObject(0);
		ProductDetailsFragment page = Shop.openProduct(home, "Rose Eau");
		View view = page.getView();
		assertEquals(rose.getString("product_name"), Shop.text(view, R.id.productNameText));
		// The description comes as HTML and the page shows it rendered, so the expected text goes
		// through the same Html.fromHtml conversion.
		assertEquals(android.text.Html.fromHtml(rose.getString("product_description")).toString(),
				Shop.text(view, R.id.productDescriptionText));
		// OMR 32.00 less 20% gives OMR 25.60; USD 83.20 is 32.00 × 2.6, the rate the other USD
		// prices here follow too.
		assertEquals("OMR 32.00", Shop.text(view, R.id.omrRateText));
		assertEquals("USD 83.20", Shop.text(view, R.id.usdRateText));
		assertEquals(View.VISIBLE, view.findViewById(R.id.discountpriceLayout).getVisibility());
		assertEquals("20%", Shop.text(view, R.id.discountValueTV));
		assertEquals("OMR 25.60", Shop.text(view, R.id.discountomrRateText));

		JSONArray related = new JSONArray(Shop.get(ConstantURLs.RELATED_PRODUCTS + rose.getString("product_id")));
		LinearLayout relatedLayout = (LinearLayout) view.findViewById(R.id.innerLinearLayout);
		// Related products arrive after the page, one child view each in the inner layout.
		Shop.waitUntil(() -> relatedLayout.getChildCount() == related.length());
		assertEquals(View.VISIBLE, view.findViewById(R.id.relatedProductLayout).getVisibility());

		view.findViewById(R.id.shareButton).performClick();
		// The share button starts a chooser; Intent.createChooser puts the share intent inside it
		// under EXTRA_INTENT, and that intent carries the product's web link as its text.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.store.example/products/rose-eau-de-parfum-50ml", share.getStringExtra(Intent.EXTRA_TEXT));

		// Tapping a related product replaces this page with one for that product.
		relatedLayout.getChildAt(0).performClick();
		Shop.waitUntil(() -> Shop.shown(home) != page);
		assertEquals(related.getJSONObject(0).getString("product_name"),
				Shop.text(Shop.shown(home).getView(), R.id.productNameText));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void discountShowsOnlyAtThresholdOneAndOutOfStockCannotBeAdded() throws Exception {
		HomeActivity home = Shop.launch();
		View beer = Shop.openProduct(home, "Premium Lager").getView();
		// Its discount needs three of it, so the page shows the regular price only.
		assertEquals(View.INVISIBLE, beer.findViewById(R.id.discountpriceLayout).getVisibility());
		assertEquals(View.INVISIBLE, beer.findViewById(R.id.stroke1).getVisibility());
		assertTrue(beer.findViewById(R.id.addToCartButton).isEnabled());

		// An out-of-stock product has its add button disabled and relabelled, and no discount
		// value shown.
		View watch = Shop.openProduct(home, "Classic Steel Chronograph").getView();
		Button addToCart = (Button) watch.findViewById(R.id.addToCartButton);
		assertEquals(home.getString(R.string.out_of_stock), addToCart.getText().toString());
		assertFalse(addToCart.isEnabled());
		assertEquals(View.INVISIBLE, watch.findViewById(R.id.discountValueLayout).getVisibility());

		SearchFragment search = Shop.search(home, "Rose Eau");
		GridView grid = (GridView) search.getView().findViewById(R.id.productExpandableGV);
		Shop.waitUntil(() -> grid.getChildCount() > 0);
		View row = grid.getChildAt(0);
		// A discounted row shows only the discounted prices; USD 66.56 is OMR 25.60 × 2.6.
		assertEquals(View.VISIBLE, row.findViewById(R.id.discountLayout).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.rateLayout).getVisibility());
		assertEquals("USD 66.56", Shop.text(row, R.id.discountusdRateText));
	}

	@Test
	public void addToCartFromARowAndFromTheProductPage() throws Exception {
		HomeActivity home = Shop.launch();
		SearchFragment search = Shop.search(home, "Premium Lager");
		GridView grid = (GridView) search.getView().findViewById(R.id.productExpandableGV);
		Shop.waitUntil(() -> grid.getChildCount() > 0);
		JSONObject beer = new JSONArray(Shop.get(ConstantURLs.SEARCH + "premium+lager&&start=0")).getJSONObject(0);
		int beerId = beer.getInt("product_id");

		// Each tap on a row's button adds one and announces it; two taps leave quantity 2 in the
		// cart table.
		grid.getChildAt(0).findViewById(R.id.addToCartButton).performClick();
		assertEquals(beer.getString("product_name") + " added to cart", ShadowToast.getTextOfLatestToast());
		grid.getChildAt(0).findViewById(R.id.addToCartButton).performClick();
		MDFDBHelper db = new MDFDBHelper(home);
		assertEquals(2, db.getQuantityOfProductFromCart(beerId));

		ProductDetailsFragment page = Shop.openProduct(home, "Rose Eau");
		// Adding from the product page also opens the cart, with this product at quantity 1.
		page.getView().findViewById(R.id.addToCartButton).performClick();
		Shop.waitUntil(() -> Shop.shown(home) instanceof CartFragment);
		// The product id is read from the page's own arguments, under the key it was opened with.
		assertTrue(db.checkIfProductsIsSavedInCartDB(page.getArguments().getInt("productId")));
		assertEquals(1, db.getQuantityOfProductFromCart(page.getArguments().getInt("productId")));
	}
}
