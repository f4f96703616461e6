/*
 * Hosts the main shopping screen: a MenuDrawer on the left, a custom action bar with home, menu
 * toggle, cart and search controls, and a fragment container whose content those controls swap
 * between HomeFragment, CartFragment and SearchFragment. onCreate builds these in order: drawer,
 * action bar, view lookups, drawer content, the first HomeFragment, listeners, and finally the
 * saved user details that decide between guest and signed-in mode. That mode, held in the static
 * guestUserFlag, controls which options menu is built and how its clicks are routed. Other classes
 * can use the public progress-bar getter and the two methods that show or hide the cart and search
 * buttons.
 */
package com.elrinex.android;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.elrinex.android.async.SignOutAsyncTask;
import com.elrinex.android.fragments.CartFragment;
import com.elrinex.android.fragments.HomeFragment;
import com.elrinex.android.fragments.MenuFragment;
import com.elrinex.android.fragments.SearchFragment;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * This Activity displays the main home page of the application on an Actionbar
 * Menudrawer is provided for navigation to different elements. SearchView is
 * provided to search items. This page has all the views.
 */
public class HomeActivity extends SherlockFragmentActivity implements
		OnItemClickListener {
	private MenuDrawer mMenuDrawer;
	/**
	 * Bundle key for the drawer's saved state; the class-name prefix keeps it apart from other
	 * keys in the same Bundle.
	 */
	private static final String STATE_MENUDRAWER = HomeActivity.class.getName()
			+ ".menuDrawer";

	MenuFragment menu;
	FragmentTransaction fragmentTransaction;
	HomeFragment homeFragment;
	View viewSelected;
	View viewDeselected;

	ProgressBar progressBar;
	SearchView searchView;
	ImageButton searchViewButton;
	ImageButton toggleButton;
	ImageButton homeButton;
	ImageButton cartButton;
	RelativeLayout actionBarHomeLayout;
	/**
	 * Static, so one value is shared by every instance and outlives this activity; onCreate sets
	 * it to false when a user ID is stored.
	 */
	public static boolean guestUserFlag = true;
	MenuInflater inflater;
	Menu optionsMenu;
	/**
	 * Item ids for the menu built in onPrepareOptionsMenu; onOptionsItemSelected matches on them
	 * in signed-in mode.
	 */
	private static final int MENU_USER_MAIL = 1;
	private static final int MENU_LOGOUT = 2;
	private static final int MENU_PREVIOUS = 3;
	private static final int MENU_TERMS = 4;
	private static final int MENU_CONTACT = 5;

	/**
	 * Static handler set in onCreate: a message whose what is 0 finishes this activity, and any
	 * other value is ignored. Each onCreate replaces it, so it targets the most recently created
	 * instance.
	 */
	public static Handler h;
	String userMailID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		h = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					HomeActivity.this.finish();
					break;

				default:
					break;
				}
			}
		};

		// menu drawer creation based on device (phone or tablet) and its
		// orientation
		if (isTablet(getApplicationContext())) {
			// Large screens in landscape attach a static drawer on the left. Other cases attach it
			// behind the content.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.STATIC,
						Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
			} else {
				mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND,
						Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
			}
		} else {
			mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT,
					MenuDrawer.MENU_DRAG_WINDOW);
		}
		LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.action_bar_main, null);
		
		//Initializing Actionbar
		ActionBar aBar = getActionBar();
		if (aBar != null) {
			aBar.setDisplayShowHomeEnabled(false);
			aBar.setDisplayShowTitleEnabled(false);
			aBar.setDisplayShowCustomEnabled(true);
			aBar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.gradient_navy_blue));
			aBar.setCustomView(v, new ActionBar.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			aBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		}

		//Initializing controls
		actionBarHomeLayout = (RelativeLayout) findViewById(R.id.actionBarLayout);
		homeButton = (ImageButton) findViewById(R.id.homeBtn);
		toggleButton = (ImageButton) findViewById(R.id.toggleMenuBtn);
		cartButton = (ImageButton) findViewById(R.id.cartBtn);
		searchView = (SearchView) findViewById(R.id.searchView);
		searchViewButton = (ImageButton) findViewById(R.id.searchViewButton);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// Search starts collapsed, with only the search icon button showing until it is tapped.
		searchView.setVisibility(View.GONE);
		searchViewButton.setVisibility(View.VISIBLE);

		// The drawer gets activity_home as its content area and menu_layout as its sliding menu;
		// the MenuFragment with id f_menu is looked up after both are set.
		mMenuDrawer.setContentView(R.layout.activity_home);
		mMenuDrawer.setMenuView(R.layout.menu_layout);
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		menu = (MenuFragment) getSupportFragmentManager().findFragmentById(
				R.id.f_menu);

		final FragmentManager fragmentManager = getSupportFragmentManager();
		// A recreated activity gets its fragments back from the saved state.
		if (savedInstanceState == null) {
			homeFragment = new HomeFragment();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.fragment_container, homeFragment);
			fragmentTransaction.commit();
		}

		//Home button pressed.
		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HomeFragment newFrag = new HomeFragment();
				// popBackStack only queues a pop, so the entry count stays fixed during the loop
				// and one pop is queued per entry; with 3 entries, 3 pops run before the replace
				// below.
				for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
					fragmentManager.popBackStack();
				}

				FragmentTransaction ft = fragmentManager.beginTransaction();
				// This replace is not added to the back stack, so once the queued pops run the
				// stack is empty and Back falls to onBackPressed's default handling.
				ft.replace(R.id.fragment_container, newFrag);
				ft.commit();
			}
		});

		//MenuToggleButton Pressed
		toggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleMenuDrawer();
			}
		});

		
		//Cart Button pressed, calls CartFragment to be executed.
		cartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CartFragment newFrag = new CartFragment();

				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.replace(R.id.fragment_container, newFrag);
				// Recording the transaction under the fragment's class name lets Back undo the
				// replace and return to the previous fragment.
				ft.addToBackStack(newFrag.getClass().getName());
				ft.commit();
			}
		});

		//Serach Button pressed
		searchViewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon is swapped for the full SearchView, which is expanded so typing can
				// start at once.
				searchViewButton.setVisibility(View.GONE);
				searchView.setVisibility(View.VISIBLE);
				searchView.setIconified(false);
			}
		});

		
		//Adjusting the SearchView layout when its query text focus changes
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean queryTextFocused) {
				// Losing focus collapses search back to the icon and anchors the view left of the
				// cart button; gaining focus stretches it between the toggle and cart buttons over
				// the navy gradient. Margins here are raw pixels, not dp.
				if (!queryTextFocused) {
					RelativeLayout.LayoutParams relLayParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					relLayParams.addRule(RelativeLayout.LEFT_OF,
							cartButton.getId());
					relLayParams.setMargins(5, 5, 5, 5);
					searchView.setLayoutParams(relLayParams);

					searchView.setIconified(true);
					searchView.setVisibility(View.GONE);
					searchViewButton.setVisibility(View.VISIBLE);
					searchView.setBackgroundColor(Color.TRANSPARENT);

				} else {
					searchView.setBackgroundResource(R.drawable.gradient_navy_blue);
					RelativeLayout.LayoutParams relLayParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					relLayParams.addRule(RelativeLayout.RIGHT_OF,
							toggleButton.getId());
					relLayParams.addRule(RelativeLayout.LEFT_OF,
							cartButton.getId());
					relLayParams.setMargins(5, 5, 5, 5);
					searchView.setLayoutParams(relLayParams);
				}
			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// The query, when present, reaches SearchFragment as its arguments under the key
				// searchString; a null query leaves the Bundle empty.
				Bundle bun = new Bundle();

				if (searchView.getQuery() != null) {
					bun.putString("searchString", searchView.getQuery()
							.toString());
				}
				searchView.setIconified(true);

				SearchFragment newFrag = new SearchFragment();
				newFrag.setArguments(bun);

				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.replace(R.id.fragment_container, newFrag);
				// Added to the back stack without a name, so Back returns to the fragment shown
				// before the search.
				ft.addToBackStack(null);
				ft.commit();
				// Returning false tells SearchView the listener did not fully handle the submit,
				// so its default action also runs.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		
		//Getting the UserDetails from SharedPrefs and setting values if found or not.
		SharedPreferences userDetailsPref = getSharedPreferences(
				"UserDetails", MODE_PRIVATE);
		// Missing keys fall back to empty strings; only a non-empty User ID switches to signed-in
		// mode, and an empty one leaves the flag as it was.
		userMailID = userDetailsPref.getString("Email", "");
		String userID = userDetailsPref.getString("User ID", "");
		if (userID.length() > 0) {
			guestUserFlag = false;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Restores the drawer state that onSaveInstanceState stored under STATE_MENUDRAWER.
		mMenuDrawer.restoreState(inState.getParcelable(STATE_MENUDRAWER));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_MENUDRAWER, mMenuDrawer.saveState());
	}

	@Override
	public void onBackPressed() {
		// An open or opening drawer consumes Back by closing; a closed or closing drawer lets the
		// default handling run; in any other drawer state Back does nothing.
		final int drawerState = mMenuDrawer.getDrawerState();
		if (drawerState == MenuDrawer.STATE_OPEN
				|| drawerState == MenuDrawer.STATE_OPENING) {
			mMenuDrawer.closeMenu();
			return;
		}
		if (drawerState == MenuDrawer.STATE_CLOSED
				|| drawerState == MenuDrawer.STATE_CLOSING) {
			super.onBackPressed();
			return;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A drawer item click marks the tapped row active, then closes the drawer.
		mMenuDrawer.setActiveView(view);
		mMenuDrawer.closeMenu();
	}

	public void toggleMenuDrawer() {
		mMenuDrawer.toggleMenu();
	}

	public ProgressBar getProgressBarObject() {
		return progressBar;
	}

	/**
	 * Resets the action bar for screens that use cart and search: collapsed search icon and cart
	 * shown, bar height 40 dp, progress bar right of the toggle with a 20 px left margin and
	 * vertically centred, home button 62 by 35 dp and centred.
	 */
	public void makeCartAndSearchButtonVisible() {
		searchView.setVisibility(View.GONE);
		searchViewButton.setVisibility(View.VISIBLE);

		cartButton.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams actionBarHomeLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dpToPx(40));
		actionBarHomeLayout.setLayoutParams(actionBarHomeLayoutParams);

		RelativeLayout.LayoutParams progresslayParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progresslayParams.addRule(RelativeLayout.RIGHT_OF, toggleButton.getId());
		progresslayParams.setMargins(20, 0, 0, 0);
		progresslayParams.addRule(RelativeLayout.CENTER_VERTICAL);
		progressBar.setLayoutParams(progresslayParams);

		RelativeLayout.LayoutParams homeButtonParams = new RelativeLayout.LayoutParams(
				dpToPx(62), dpToPx(35));
		homeButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		homeButton.setLayoutParams(homeButtonParams);
	}

	public void makeCartAndSearchButtonInvisible() {
		// Same sizes and positions as makeCartAndSearchButtonVisible, except that the search icon
		// and cart button are hidden too.
		searchView.setVisibility(View.GONE);
		searchViewButton.setVisibility(View.GONE);
		cartButton.setVisibility(View.GONE);
		RelativeLayout.LayoutParams actionBarHomeLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dpToPx(40));
		actionBarHomeLayout.setLayoutParams(actionBarHomeLayoutParams);

		RelativeLayout.LayoutParams progresslayParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progresslayParams.addRule(RelativeLayout.RIGHT_OF, toggleButton.getId());
		progresslayParams.setMargins(20, 0, 0, 0);
		progresslayParams.addRule(RelativeLayout.CENTER_VERTICAL);
		progressBar.setLayoutParams(progresslayParams);

		RelativeLayout.LayoutParams homeButtonParams = new RelativeLayout.LayoutParams(
				dpToPx(62), dpToPx(35));
		homeButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		homeButton.setLayoutParams(homeButtonParams);
	}

	public static boolean isTablet(Context context) {
		// Masks screenLayout down to its size class and compares; the size constants rise from
		// small to extra-large, so large and extra-large both pass, while a normal screen (2)
		// fails against large (3).
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu and inflater are kept so they can be handed to SignOutAsyncTask on logout.
		// Guests get menu_guest; a signed-in user gets nothing here and is filled in
		// onPrepareOptionsMenu.
		optionsMenu = menu;
		inflater = getSupportMenuInflater();
		if (guestUserFlag)
			inflater.inflate(R.menu.menu_guest, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!guestUserFlag) {
			// This runs each time the menu is about to show; clearing first keeps the five items
			// from piling up, and the first item's title is the stored email.
			menu.clear();
			menu.add(0, MENU_USER_MAIL, 0, userMailID);
			menu.add(0, MENU_LOGOUT, 0, R.string.action_logout);
			menu.add(0, MENU_PREVIOUS, 0, R.string.action_prev_orders);
			menu.add(0, MENU_TERMS, 0, R.string.action_terms_of_service);
			menu.add(0, MENU_CONTACT, 0, R.string.action_contact_us);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Guest mode matches resource ids from menu_guest, signed-in mode matches the MENU_
		// constants; any id left unmatched goes to the default handling.
		if (guestUserFlag) {
			switch (item.getItemId()) {
			case R.id.action_login:
				Intent i = new Intent(HomeActivity.this.getApplicationContext(),
						LoginActivity.class);
				startActivity(i);
				return true;
			case R.id.action_terms:
				Intent terms = new Intent(
						HomeActivity.this.getApplicationContext(),
						TermsActivity.class);
				terms.putExtra("show", "terms");
				startActivity(terms);
				return true;
			case R.id.action_contact:
				Intent contact = new Intent(
						HomeActivity.this.getApplicationContext(),
						TermsActivity.class);
				contact.putExtra("show", "contact");
				startActivity(contact);
				return true;
			}
		} else {
			switch (item.getItemId()) {
			case MENU_TERMS:
				Intent terms = new Intent(
						HomeActivity.this.getApplicationContext(),
						TermsActivity.class);
				terms.putExtra("show", "terms");
				startActivity(terms);
				return true;
			case MENU_CONTACT:
				Intent contact = new Intent(
						HomeActivity.this.getApplicationContext(),
						TermsActivity.class);
				contact.putExtra("show", "contact");
				startActivity(contact);
				return true;
			case MENU_PREVIOUS:
				Intent prevOrder = new Intent(
						HomeActivity.this.getApplicationContext(),
						PreviousOrdersActivity.class);
				prevOrder.putExtra("show", "terms");
				startActivity(prevOrder);
				return true;
			case MENU_LOGOUT:
				// Sign-out runs in a background task that receives the progress bar, this
				// activity, and the kept menu and inflater.
				new SignOutAsyncTask(progressBar, HomeActivity.this,
						optionsMenu, inflater).execute();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Collapses search whenever the activity leaves the screen, so it comes back as the icon.
		searchView.setIconified(true);
	}

	@Override
	public void onDestroy() {
		// Drops references to views, fragments and menu objects before the framework tears the
		// activity down.
		mMenuDrawer = null;
		menu = null;
		inflater = null;
		optionsMenu = null;
		viewSelected = null;
		viewDeselected = null;
		fragmentTransaction = null;
		homeFragment = null;

		progressBar = null;
		searchView = null;
		toggleButton = null;
		homeButton = null;
		cartButton = null;
		actionBarHomeLayout = null;
		super.onDestroy();
	}

	public int dpToPx(int dp) {
		// Converts dp to pixels using the display density, adding 0.5 so the cast rounds to
		// nearest: at density 1.5, 40 dp gives 40 * 1.5 + 0.5 = 60.5, which becomes 60 px.
		float scaleFactor = getResources().getDisplayMetrics().density;
		return (int) (dp * scaleFactor + 0.5f);

	}

}
