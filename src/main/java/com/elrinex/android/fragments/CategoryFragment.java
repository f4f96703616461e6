/*
 * Lists the products of a category or sub category in a grid, showing cached rows from the local
 * database first and then paging more from the network. loadTheListMethod uses the sub category
 * name when it is non-empty, otherwise the category name. With setDataFlag true it fills the grid
 * from a database cursor. In either case it starts GetCategoryListAsync when the network is
 * available. The scroll listener calls it again with setDataFlag false when the last grid item
 * comes into view. The static resultCount is compared with the grid's item count to decide whether
 * more items remain.
 */
package com.elrinex.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.android.HomeActivity;
import com.elrinex.android.R;
import com.elrinex.android.adapters.ProductAdapter;
import com.elrinex.android.async.GetCategoryListAsync;
import com.elrinex.android.helpers.CheckNetworkConnection;
import com.elrinex.android.helpers.MDFDBHelper;
import com.elrinex.android.helpers.SetDataToView;
import com.elrinex.android.models.ProductItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * Category Fragment: To display the list of products in a category
 *
 */
public class CategoryFragment extends Fragment {

    private MDFDBHelper dbHelper;
    private Context context;
    private List<ProductItemData> products;
    private ProductAdapter productAdapter;
    private GridView categoryProductGrid;
    private TextView categoryNameTV;
    private TextView noResultsTV;
    private ProgressBar progressBar;
    private boolean flagLoading = false;
    /**
     * Static, so it is shared by every CategoryFragment. More pages load only while the grid count
     * is below it: with 20 items shown and 45 here another page loads, and at 45 loading stops.
     */
    public static int resultCount = 0;
    /**
     * Kept so onScroll can tell whether the previous network load has finished.
     */
    private AsyncTask<String, Void, String> asyncTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        // Clears views left in the container by the previous fragment.
        container.removeAllViews();
        context = getActivity().getApplicationContext();
        // Both arguments must be present, since subCategoryName is dereferenced in
        // loadTheListMethod. An empty sub category means a top-level category.
        final String categoryName = this.getArguments().getString("Category");
        final String subCategoryName = this.getArguments().getString("Sub Category");
        if (view != null) {
            categoryProductGrid = (GridView) view.findViewById(R.id.productExpandableGV);
            categoryNameTV = (TextView) view.findViewById(R.id.categoryNameText);
            noResultsTV = (TextView) view.findViewById(R.id.noResultsTV);
            dbHelper = new MDFDBHelper(getActivity().getApplicationContext());
            products = new ArrayList<ProductItemData>();
            productAdapter = new ProductAdapter(getActivity());
            final HomeActivity callingActivity = (HomeActivity) getActivity();
            // The activity's shared progress bar is handed to each async task.
            progressBar = callingActivity.getProgressBarObject();
            callingActivity.makeCartAndSearchButtonVisible();
            // true: the first load shows database rows before the network page arrives.
            loadTheListMethod(categoryName, subCategoryName, true);

            /*
             * On reaching the end of the grid, the async task is run again
             * to load the next part of the list while more results remain
             */
            categoryProductGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Fires when the last visible position reaches the adapter's end: first 8 plus
                    // 6 visible equals 14 total. A count of 0 is excluded so an empty grid does
                    // not trigger paging.
                    if (((firstVisibleItem + visibleItemCount) == totalItemCount) && totalItemCount != 0) {
                        // Loads the next page only when results remain and the previous task has
                        // finished, so one page is not fetched twice. asyncTask is null when no
                        // network load has started, as offline.
                        if (categoryProductGrid.getCount() < resultCount && flagLoading == false && (asyncTask == null || asyncTask.getStatus() == AsyncTask.Status.FINISHED)) {
                            loadTheListMethod(categoryName, subCategoryName, false);
                        }
                    }
                }
            });
        }

        return view;

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*
     * Function to load the list
     * To load the list, we will take the category name and sub category name to get the data from the db as well as to get from the internet
     */
    public void loadTheListMethod(String categoryName, String subCategoryName, boolean setDataFlag) {
        // A non-empty sub category is used as the query key, and the heading becomes "Category >>
        // Sub Category".
        if (subCategoryName.length() > 0) {
            // Only the first call from onCreateView reads the database; scroll calls only add
            // network pages.
            if (setDataFlag) {
                Cursor cursor = dbHelper.getProductsFromDB(subCategoryName);
                SetDataToView.setDatatoTheGrid(cursor, products, productAdapter, categoryProductGrid);
            }
            // Offline, a toast is shown and asyncTask keeps its previous value.
            if (CheckNetworkConnection.isNetworkAvailable(getActivity().getApplicationContext())) {
                asyncTask = new GetCategoryListAsync(getActivity(), categoryProductGrid, productAdapter, products, progressBar, setDataFlag, noResultsTV).execute(subCategoryName);
            } else {
                Toast.makeText(
                        context,
                        getActivity().getResources().getString(
                                R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
            categoryNameTV.setText(categoryName + " >> " + subCategoryName);
        } else {
            if (setDataFlag) {
                Cursor cursor = dbHelper.getProductsFromDB(categoryName);
                SetDataToView.setDatatoTheGrid(cursor, products, productAdapter, categoryProductGrid);
            }
            if (CheckNetworkConnection.isNetworkAvailable(getActivity().getApplicationContext())) {
                asyncTask = new GetCategoryListAsync(getActivity(), categoryProductGrid, productAdapter, products, progressBar, setDataFlag, noResultsTV).execute(categoryName);
            } else {
                Toast.makeText(
                        context,
                        getActivity().getResources().getString(
                                R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
            // With no sub category, the category name serves as both query key and heading.
            categoryNameTV.setText(categoryName);
        }
    }

    /*
     * Cleaning the variables created
     */
    @Override
    public void onDestroyView() {
        // Drops the view-bound references once the grid is gone.
        this.productAdapter = null;
        this.products = null;
        this.categoryNameTV = null;
        this.noResultsTV = null;
        this.categoryProductGrid = null;
        this.progressBar = null;
        this.dbHelper = null;
        this.asyncTask = null;
        super.onDestroyView();
    }

}
