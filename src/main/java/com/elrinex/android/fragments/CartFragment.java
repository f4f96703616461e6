/*
 * Shows the cart stored in the local database as a list with totals, and offers continue shopping
 * and checkout. onCreateView collects the list, header, summary, discount and message views. It
 * passes them both to a CartAdapter and, with the cart cursor, to SetDataToView.setDatatoTheList,
 * which fills them. Continue shopping pops the back stack and shows HomeFragment. Checkout pushes
 * SCUserInformationFragment. onDestroyView drops the adapter and the product list.
 */
package com.elrinex.android.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.android.HomeActivity;
import com.elrinex.android.R;
import com.elrinex.android.adapters.CartAdapter;
import com.elrinex.android.helpers.MDFDBHelper;
import com.elrinex.android.helpers.SetDataToView;
import com.elrinex.android.models.ProductItemData;

import java.util.ArrayList;
import java.util.List;

public class CartFragment extends Fragment {

    /**
     * Built in onCreateView from the cart's views and released in onDestroyView.
     */
    private CartAdapter productAdapter;
    private List<ProductItemData> products;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        // Clears views left in the container by the previous fragment.
        container.removeAllViews();

        if (view != null) {
            ListView productCartList = (ListView) view.findViewById(R.id.cartListView);
            TextView totalAmountOMRText = (TextView) view.findViewById(R.id.omrRateText);
            TextView totalAmountUSDText = (TextView) view.findViewById(R.id.usdRateText);
            MDFDBHelper dbHelper = new MDFDBHelper(getActivity().getApplicationContext());
            Button checkOutButton = (Button) view.findViewById(R.id.checkoutButton);
            LinearLayout productListHeader = (LinearLayout) view.findViewById(R.id.productNameLayout);
            LinearLayout summaryLayout = (LinearLayout) view.findViewById(R.id.summaryLayout);
            LinearLayout cartMessageLayout = (LinearLayout) view.findViewById(R.id.cartMessageLayout);
            Button continueShoppingInCartButton = (Button) view.findViewById(R.id.continueShoppingButton);
            LinearLayout discountSummaryLayout = (LinearLayout) view.findViewById(R.id.discountLayout);
            TextView totalAmountOMRDiscountText = (TextView) view.findViewById(R.id.omrDiscountRateText);
            TextView totalAmountUSDDiscountText = (TextView) view.findViewById(R.id.usdDiscountRateText);

            //Hide the cart and search buttons because we are in the cart
            ((HomeActivity) getActivity()).makeCartAndSearchButtonInvisible();

            // A new list on each view creation, so rows from an earlier view are not shown twice.
            products = new ArrayList<ProductItemData>();

            productAdapter = new CartAdapter(getActivity(), productCartList, cartMessageLayout, summaryLayout, productListHeader, totalAmountOMRText, totalAmountUSDText, discountSummaryLayout, totalAmountOMRDiscountText, totalAmountUSDDiscountText, continueShoppingInCartButton, checkOutButton);
            Cursor cursor = dbHelper.getProductsFromCartDB();
            // The cursor and helper are handed over to setDatatoTheList; this method neither
            // closes them nor reads the cursor itself.
            SetDataToView.setDatatoTheList(cursor, products, productAdapter, productCartList, dbHelper, cartMessageLayout, summaryLayout, productListHeader, totalAmountOMRText, totalAmountUSDText, discountSummaryLayout, totalAmountOMRDiscountText, totalAmountUSDDiscountText, continueShoppingInCartButton, checkOutButton);

            //on the click of continue shopping this code is activated and we move to the home screen
            continueShoppingInCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeFragment homeFragment = new HomeFragment();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // Pops the top back-stack entry, then swaps in HomeFragment without adding to
                    // the back stack, so Back does not return to the cart.
                    fragmentManager.popBackStack();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.replace(R.id.fragment_container, homeFragment);
                    ft.commit();
                }
            });

            // on the click of check out this code is activated we go to the firs sc page , i.e., user info
            checkOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SCUserInformationFragment scUserInformationFragment = new SCUserInformationFragment();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.replace(R.id.fragment_container, scUserInformationFragment);
                    // The entry is named with the class name, which lets it be popped by name
                    // later.
                    ft.addToBackStack(scUserInformationFragment.getClass().getName());
                    ft.commit();
                }
            });
        }
        return view;
    }


    @Override
    public void onDestroyView() {
        // The fragment instance can stay on the back stack after its view is gone, so these
        // references are dropped here.
        this.productAdapter = null;
        this.products = null;
        super.onDestroyView();
    }
}
