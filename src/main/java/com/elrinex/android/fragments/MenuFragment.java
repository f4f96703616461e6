/*
 * Builds the navigation drawer's expandable category menu and opens a category screen when an
 * entry is tapped. onCreateView starts GetPromotionCategoriesAsync, builds the group titles from
 * string resources, and maps the liquor, fragrances and gift titles to fixed child arrays in a
 * static map. Promotion children are put into that same map separately, through
 * loadPromotionsChild. A tap on a group other than promotions, liquor, fragrances or gift opens
 * that category directly. A child tap looks up the child's name in the array for its group. Both
 * paths end in loadCategoryFragment, which swaps the content container and closes the drawer
 * through HomeActivity.
 */
package com.elrinex.android.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.elrinex.android.HomeActivity;
import com.elrinex.android.R;
import com.elrinex.android.async.GetPromotionCategoriesAsync;
import com.elrinex.android.custom.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MenuFragment extends SherlockFragment {

	List<String> groupList;
	List<String> childList;
	/**
	 * Static, so loadPromotionsChild can write into it without an instance. It is null until
	 * createCollection runs and again after onDestroyView, so loadPromotionsChild only works
	 * between those two points.
	 */
	public static Map<String, List<String>> categoryCollection;
	ExpandableListView expListView;
	/**
	 * Indexed by child position when a promotions child is tapped; this class only reads and
	 * clears it, so it must hold the promotion names before such a tap.
	 */
	public static String promotions [];
	/**
	 * Order matters: onChildClick indexes this array by childPosition, and loadChild copies it in
	 * the same order for the adapter, so displayed row n and liquor[n] stay in step.
	 */
	String liquor [] = new String[] { 
		"Scotch Whiskey", "Single Malt", "Irish Whiskey", "Standard Whiskey",
		"Champagne", "White Wines", "Red Wines", "Sparkling Wine", "Brandy",
		"Cognac", "Rum & Arrack", "Gin", "Aperatif", "Vodka",
		"Liqueur", "Tequila", "Beer", "Others"	
	};
	String fragrances [] = new String[] { 
								"Men", "Women", "Unisex" };
	String gifts [] = new String [] {"For Him", "For Her", "For Kids", "For Family"};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.left_drawer_fragment, container, false);
		
		// Runs asynchronously, so the promotion entries reach categoryCollection after the rest of
		// the menu is built.
		new GetPromotionCategoriesAsync(getActivity()).execute();
		
		createGroupList();
		createCollection();
				
		if (view != null){
			expListView = (ExpandableListView) view.findViewById(R.id.categoryList); 
		}
  
		// The adapter gets the static map itself, so entries put into it later by
		// loadPromotionsChild land in the same map.
		final ExpandableListAdapter expListAdapter = new ExpandableListAdapter(getActivity(), groupList, categoryCollection);
		expListView.setAdapter(expListAdapter);
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				
				// Titles are lowercased before comparing, and the gift group matches on its first
				// word only, so any title starting with "Gift" counts. Returning false lets the
				// list expand or collapse as usual.
				if( !groupList.get(groupPosition).toLowerCase().equals("promotions") && 
					!groupList.get(groupPosition).toLowerCase().equals("liquor") &&
					!groupList.get(groupPosition).toLowerCase().equals("fragrances") &&
					!groupList.get(groupPosition).toLowerCase().split("\\s+")[0].equals("gift")){
						loadCategoryFragment(groupList.get(groupPosition), "");
				}
				
				return false;
			}
		});
		
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				
				String subCategory = "";
				// Example: tapping the third row under liquor gives liquor[2], "Irish Whiskey".
				// For any other group subCategory stays "".
				if(groupList.get(groupPosition).toLowerCase().equals("promotions")){
					subCategory = promotions[childPosition];
				}
				else if(groupList.get(groupPosition).toLowerCase().equals("liquor")){
					subCategory = liquor[childPosition];
				}
				else if(groupList.get(groupPosition).toLowerCase().equals("fragrances")){
					subCategory = fragrances[childPosition];
				}
				else if(groupList.get(groupPosition).toLowerCase().split("\\s+")[0].equals("gift")){
					subCategory = gifts[childPosition];
				}
				
				loadCategoryFragment(groupList.get(groupPosition), subCategory);
				return false;
			}
		});
		return view;
	}

	//these 3 methods to create groups and children datas
	private void createGroupList() {
		groupList = new ArrayList<String>();
		// The order of these adds fixes the menu order and therefore each group's groupPosition.
		groupList.add(getResources().getString(R.string.menu_promotions));
		groupList.add(getResources().getString(R.string.menu_communication));
		groupList.add(getResources().getString(R.string.menu_electronics));
		groupList.add(getResources().getString(R.string.menu_confectionary));
		groupList.add(getResources().getString(R.string.menu_cosmetics));
		groupList.add(getResources().getString(R.string.menu_crystal));
		groupList.add(getResources().getString(R.string.menu_liquor));
		groupList.add(getResources().getString(R.string.menu_fragrances));
		groupList.add(getResources().getString(R.string.menu_skincare));
		groupList.add(getResources().getString(R.string.menu_tobacco));
		groupList.add(getResources().getString(R.string.menu_watches));
		groupList.add(getResources().getString(R.string.menu_writing));
		groupList.add(getResources().getString(R.string.menu_gift));
	}
	
	private void createCollection() {
		// LinkedHashMap keeps insertion order, so groups appear in the order of groupList. The
		// promotions group gets no entry here.
		categoryCollection = new LinkedHashMap<String, List<String>>();
		
		for(String category : groupList){
		    
			if(category.equals(getResources().getString(R.string.menu_promotions))){				
				Log.i("Promotions", "Loaded from Async");
			} 
			else if(category.equals(getResources().getString(R.string.menu_liquor))){
				loadChild(liquor);
				categoryCollection.put(category, childList);
			}
			else if(category.equals(getResources().getString(R.string.menu_fragrances))){
				loadChild(fragrances);
				categoryCollection.put(category, childList);
			}
			else if(category.equals(getResources().getString(R.string.menu_gift))){
				loadChild(gifts);
				categoryCollection.put(category, childList);
			}
		}
	}
	
	private void loadChild(String[] subCategories) {
		// A new list on each call gives every map entry its own list. Reusing one list would make
		// all groups share the last children loaded.
		childList = new ArrayList<String>();
		for (String subCategoryName : subCategories)
			childList.add(subCategoryName);
	}
	
	public static void loadPromotionsChild(String[] subCategories) {
		List<String> promotionList = new ArrayList<String>();
		for (String subCategoryName : subCategories){
				promotionList.add(subCategoryName);
			}
		// Always uses the fixed key "PROMOTIONS" and replaces any list already stored under it.
		categoryCollection.put("PROMOTIONS", promotionList);
	}
	
	//load category fragment on click on menu item
	private void loadCategoryFragment(String category, String subCategory) {			
		Bundle dataBundle = new Bundle();
        dataBundle.putString("Category", category);
        dataBundle.putString("Sub Category", subCategory);
        CategoryFragment fragInfo = new CategoryFragment();
        fragInfo.setArguments(dataBundle);
        
        FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragInfo);
        // A null back stack name still records the transaction, so Back returns to the previous
        // screen.
        fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		
		// The cast requires the host activity to be a HomeActivity, or it throws
		// ClassCastException.
		HomeActivity callingActivity = (HomeActivity) getActivity();
		callingActivity.toggleMenuDrawer();
	}
		
	@Override
	public void onDestroyView() {
		groupList = null;
		childList = null;
		// The static fields are reset as well, so promotion data has to be supplied again when the
		// view is recreated.
		categoryCollection = null;
		expListView = null;
		promotions = null;
		liquor = null;
		fragrances = null;
		gifts = null;
		super.onDestroyView();
	}
}
