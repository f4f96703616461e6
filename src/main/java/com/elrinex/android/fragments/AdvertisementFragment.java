/*
 * Shows one advertisement image, chosen by the "count" argument from the local database, and on a
 * tap sends the user to a web view, to an in-app search, or nowhere. onCreateView reads the image
 * URL, type and target URL from the cursor. It closes the cursor and helper before setting the
 * click listener, so the listener holds only the two copied strings. externalOrInternalAdv picks
 * the route. loadAdvInWebView and loadUrlWithinTheApp each replace R.id.fragment_container and add
 * that step to the back stack.
 */
package com.elrinex.android.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrinex.android.R;
import com.elrinex.android.helpers.ImageLoader;
import com.elrinex.android.helpers.MDFDBHelper;

/**
 * Advertisement Fragment: To display one advertisement
 *
 */
public class AdvertisementFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment has no place in a layout, so no view is built.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_advertisement, container, false);

        //id in the advImagePager from where we can get the appropriate advertisement to display
        int id = getArguments().getInt("count", 0);

        if (view != null) {
            ImageView advertisementIV = (ImageView) view.findViewById(R.id.advImageView);
            MDFDBHelper mdfDbHelper = new MDFDBHelper(getActivity().getApplicationContext());
            Cursor cursor = mdfDbHelper.getAdvertisementFromDB(id);
            // Assumes the query returned a row; reading columns from an empty cursor would throw.
            cursor.moveToFirst();

            //loads the advertisement image using imageLoader
            ImageLoader imageLoader = new ImageLoader(getActivity().getApplicationContext());
            imageLoader.DisplayImage(cursor.getString(cursor.getColumnIndex(MDFDBHelper.ADVERTISEMENT_IMAGE_URL)), advertisementIV);

            // Type and target URL are copied into final strings here because the cursor cannot be
            // read after it is closed two lines below.
            final String type = cursor.getString(cursor.getColumnIndex(MDFDBHelper.ADVERTISEMENT_TYPE));
            final String url = cursor.getString(cursor.getColumnIndex(MDFDBHelper.ADVERTISEMENT_URL));
            cursor.close();
            mdfDbHelper.close();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    externalOrInternalAdv(type, url);
                }
            });
        }
        return view;
    }

    /*
     * Function to check whether the advertisement is external or internal
     */
    public void externalOrInternalAdv(String type, String url) {
        // "none" only logs, and "external" always opens the web view whatever the URL looks like.
        // For other types the prefix decides: "search?key=shoes" is handled in the app, while
        // "promo.html" falls through to the web view.
        if (type.equals("none")) {
            Log.i("Advertisement Type", "None");
        } else if (type.equals("external")) {
            loadAdvInWebView(url);
        } else if (url.startsWith("http") || url.startsWith("products") || url.startsWith("search")) {
            // A url starting with "http" also lands here; loadUrlWithinTheApp opens it in a WebView.
            loadUrlWithinTheApp(url);
        } else {
            loadAdvInWebView(url);
        }
    }

    /*
     * Function to load an advertisement in a WebView
     */
    public void loadAdvInWebView(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        AdvertisementLoaderFragment advertisementLoaderFragment = new AdvertisementLoaderFragment();
        advertisementLoaderFragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_container, advertisementLoaderFragment);
        // A null back-stack name still lets Back return to the advertisement screen.
        ft.addToBackStack(null);
        ft.commit();
    }

    /*
     * Function to load an advertisement within the app
     */
    public void loadUrlWithinTheApp(String url) {
        if (url.startsWith("search")) {
            // Keeps the text after the last '=': "search?key=red" gives "red". With no '='
            // lastIndexOf is -1, so the whole url becomes the search string.
            String searchString = url.substring(url.lastIndexOf("=") + 1);
            Bundle bundle = new Bundle();
            bundle.putString("searchString", searchString);
            SearchFragment searchFragment = new SearchFragment();
            searchFragment.setArguments(bundle);
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragment_container, searchFragment);
            ft.addToBackStack(null);
            ft.commit();
        } else if (url.startsWith("products")) {
            // Product links are only logged; no screen is opened.
            Log.i("Advertisement", "Product");
        } else if (url.startsWith("http")) {
            // Same web view route as external advertisements.
            loadAdvInWebView(url);
        }
    }
}
