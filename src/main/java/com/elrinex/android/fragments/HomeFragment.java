/*
 * Builds the home screen: an advertisement pager and a grid of top products. Each is filled first
 * from the local database and then refreshed by an async task when the network is available. A
 * shared-preference flag records whether this is the first home screen load. The value read before
 * it is overwritten is passed as firstTime to both tasks. The hosting activity must be a
 * HomeActivity.
 */
package com.elrinex.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.android.HomeActivity;
import com.elrinex.android.R;
import com.elrinex.android.adapters.ProductAdapter;
import com.elrinex.android.async.GetAdvertisementsAsync;
import com.elrinex.android.async.GetTopSellersAsync;
import com.elrinex.android.custom.ExpandableHeightGridView;
import com.elrinex.android.helpers.CheckNetworkConnection;
import com.elrinex.android.helpers.MDFDBHelper;
import com.elrinex.android.helpers.SetDataToView;
import com.elrinex.android.models.ProductItemData;

import java.util.ArrayList;
import java.util.List;

/*
* HomeFragment : This fragment deals with the details displayed on the home screen
 *
*/
public class HomeFragment extends Fragment {

    private ProductAdapter productAdapter;
    private List<ProductItemData> products;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        if (view != null) {

            //getting all the views to display home related stuff
            ExpandableHeightGridView productGrid = (ExpandableHeightGridView) view.findViewById(R.id.productExpandableGV);
            productGrid.setExpanded(true);
            TextView bannerText = (TextView) view.findViewById(R.id.bannerTV);

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Defaults to true and is set to false straight after, so only the first creation ever
            // passes firstTime true to the tasks.
            boolean firstTime = sharedPrefs.getBoolean("Initial Home Screen Loading", true);
            SharedPreferences.Editor edit = sharedPrefs.edit();
            edit.putBoolean("Initial Home Screen Loading", false);
            // commit writes synchronously, so the flag is stored before the tasks start.
            edit.commit();

            MDFDBHelper dbHelper = new MDFDBHelper(getActivity().getApplicationContext());
            Cursor cursor;
            products = new ArrayList<ProductItemData>();
            productAdapter = new ProductAdapter(getActivity());
            ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);

            // Setting data to the advertisements from db if previous advs are available
            int advertisementCount = dbHelper.getAdvertisementCount();
            // The pager is filled from the database only when cached advertisements exist; at zero
            // it waits for GetAdvertisementsAsync.
            if (advertisementCount > 0)
                SetDataToView.setDataToViewPager(advertisementCount, this, view, viewPager, getActivity());

            //checking whether the network is available or not
            Context context = getActivity().getApplicationContext();
            // The network is checked separately for each task. Only this first check shows the
            // offline toast.
            if (CheckNetworkConnection.isNetworkAvailable(getActivity().getApplicationContext())) {
                GetAdvertisementsAsync advertisementsAsync = new GetAdvertisementsAsync(this, view, viewPager, getActivity(), firstTime);
                advertisementsAsync.execute();
            } else {
                if (context != null)
                    Toast.makeText(context, getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }

            final HomeActivity callingActivity = (HomeActivity) getActivity();
            ProgressBar progressBar = callingActivity.getProgressBarObject();
            callingActivity.makeCartAndSearchButtonVisible();

            //Load the expandable grid with the products
            cursor = dbHelper.getTopProductsFromDB();
            // Cached top products appear at once; GetTopSellersAsync receives the same list and
            // adapter when the network is up.
            SetDataToView.setDatatoTheExpandableGrid(cursor, products, productAdapter, productGrid);
            if (CheckNetworkConnection.isNetworkAvailable(getActivity().getApplicationContext())) {
                GetTopSellersAsync topSellersAsync = new GetTopSellersAsync(getActivity(), productGrid, productAdapter, products, progressBar, bannerText, firstTime);
                topSellersAsync.execute();
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view on the back stack, so these are released here.
        this.productAdapter = null;
        this.products = null;
        super.onDestroyView();
    }
}
