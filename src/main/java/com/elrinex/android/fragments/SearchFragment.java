/*
 * Shows product search results in a grid and loads more pages as the user scrolls. The
 * "searchString" argument is displayed, then lowercased and URL-encoded for SearchAsyncTask, which
 * receives the grid, adapter, product list, results label and the activity's progress bar. The
 * first task is started with true and later ones with false. The scroll listener starts another
 * task only when the last item is visible, the grid holds fewer items than resultCount and the
 * previous task has finished, so only one search runs at a time. onDestroyView cancels a running
 * task and releases the views and data.
 */
package com.elrinex.android.fragments;

import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.android.HomeActivity;
import com.elrinex.android.R;
import com.elrinex.android.adapters.ProductAdapter;
import com.elrinex.android.async.SearchAsyncTask;
import com.elrinex.android.helpers.CheckNetworkConnection;
import com.elrinex.android.models.ProductItemData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * SearchFragment class extends Fragment and provides an interface to search products.
 */
public class SearchFragment extends Fragment {

	/**
	 * This is static and only read in this class. While it is not above the grid's item count,
	 * scrolling requests no further page.
	 */
	public static int resultCount = 0;
	String searchString;
	GridView productGrid;
	List<ProductItemData> products;
	ProductAdapter productAdapter;
	ProgressBar progressBar;
	boolean flagLoading=false;
	/**
	 * Holds the most recent search task; its status decides whether the next page may load.
	 */
	AsyncTask<String, Void, String> asyncTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_search, container,
				false);
		
		container.removeAllViews();
		searchString = getArguments().getString("searchString");

		if (view != null) {
			final TextView searchTV = (TextView) view
					.findViewById(R.id.searchTextView);
			final TextView resultsTextView = (TextView) view
					.findViewById(R.id.resultTextView);
			productGrid = (GridView) view
					.findViewById(R.id.productExpandableGV);

			final HomeActivity callingActivity=(HomeActivity)getActivity();
			callingActivity.makeCartAndSearchButtonInvisible();
			
			progressBar=callingActivity.getProgressBarObject();

			// For example, "Red+Shoes" is shown as "Red Shoes" and sent as "red+shoes".
			searchTV.setText("You searched for " + "\"" + searchString.replace("+", " ") + "\"");
			

			try{
				// Encoded for the URL; '+' already stood for a space there, and spaces become '+'.
				searchString = URLEncoder.encode(searchString.toLowerCase(Locale.ENGLISH).replace("+", " "), "UTF-8");
			}catch(UnsupportedEncodingException e){
				// UTF-8 is a charset every Java platform must support, but if this catch ran,
				// searchString would keep its raw, unencoded value.
				e.printStackTrace();
			}
			// Every task started in this fragment receives this same list and adapter.
			products = new ArrayList<ProductItemData>();
			productAdapter = new ProductAdapter(
					getActivity());
			
			if(CheckNetworkConnection.isNetworkAvailable(getActivity().getApplicationContext())){
			asyncTask=new SearchAsyncTask(getActivity(), productGrid,
					productAdapter, products, resultsTextView, progressBar,true)
					.execute(searchString);
			}else{
				if(getActivity().getApplicationContext()!=null)
					Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT)
					.show();
			}
			
			productGrid.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Load the next page once the end of the grid is reached
					if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount!=0) {
						if (productGrid.getCount() < resultCount) {
							if (!flagLoading){
							// A task that is still running blocks a new one, so rapid scroll
							// events do not start overlapping searches.
							if(asyncTask.getStatus()==Status.FINISHED){
								if(CheckNetworkConnection.isNetworkAvailable(getActivity().getApplicationContext())){
									asyncTask=new SearchAsyncTask(getActivity(), productGrid,
										productAdapter, products, resultsTextView, progressBar,false)
										.execute(searchString);
								}else{
									Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT)
									.show();
								}
							}
							}
								
						}
					}
				}
			});

		}

		return view;

	}
	
	@Override
    public void onDestroyView() {
        searchString=null;
        products=null;
        productAdapter=null;
        productGrid=null;
        // A search still loading is cancelled, so it does not fill the views left behind; its
        // spinner is hidden here, since a cancelled task's onPostExecute does not run.
        if(asyncTask!=null && asyncTask.cancel(true))
        	progressBar.setVisibility(View.GONE);
        progressBar=null;
        asyncTask=null;
        super.onDestroyView();
    }

}
