/*
 * Purchase screen that lists in-app products. It takes BillingViewModel from the activity's
 * ViewModelProvider, so other fragments of the same activity share that instance and its
 * repository connections. Once the view exists it registers a menu provider that hides the main
 * menu's actions and treats Up as Back, binds a RecyclerView adapter to the product LiveData, and
 * sends item clicks to makePurchase.
 */
package com.obrolor.atdapplication.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.billing.adapters.SkuDetailsAdapter;
import com.obrolor.atdapplication.billing.adapters.SkuDetailsClickCallback;
import com.obrolor.atdapplication.billing.billingrepo.localdb.AugmentedSkuDetails;

public class MakePurchaseFragment extends Fragment  {
    private BillingViewModel billingViewModel;

    public MakePurchaseFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoping to requireActivity() keeps the ViewModel and its open billing connections alive
        // while this fragment is recreated, until the activity finishes; requireActivity throws if
        // the fragment is detached.
        BillingViewModel.Factory factory = new BillingViewModel.Factory(
                requireActivity().getApplication());
        billingViewModel = new ViewModelProvider(requireActivity(), factory)
                .get(BillingViewModel.class);


    }

    /**
     * Each item may be missing from the menu, hence the null checks; only visibility changes, and
     * the items stay in the menu.
     */
    private void createMenu(Menu menu) {
        // Make sure that main menu is hiding
        MenuItem menuItem = menu.findItem(R.id.action_save);
        if (menuItem != null) menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.action_load_holidays_cz);
        if (menuItem != null) menuItem.setVisible(false);
        menuItem = menu.findItem(R.id.action_add_new);
        if (menuItem != null) menuItem.setVisible(false);
    }

    /**
     * Up (android.R.id.home) is consumed even when the fragment is detached, returning true so no
     * other provider handles it; every other item returns false and is passed on.
     */
    private boolean menuItemSelected(MenuItem menuItem){
        if (menuItem.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                    getActivity().onBackPressed();
            }
            return true;
        }
        return false;
    }

    private void setupMenu() {
        // Tied to the view lifecycle at RESUMED, so the provider applies only while this fragment
        // is resumed and is dropped when the view is destroyed; this is why setupMenu runs from
        // onViewCreated rather than onCreate.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                MakePurchaseFragment.this.createMenu(menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return MakePurchaseFragment.this.menuItemSelected(menuItem);
            }
            // onPrepareMenu, it is good to call invalidateMenu() from your fragment so that
            // the system will handle the onPrepareMenu(Menu) call for you and update the
            // menu's current state based on the result of the MenuProvider's onPrepareMenu method.
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupMenu();

        RecyclerView rvProducts = view.findViewById(R.id.inapp_inventory);
        rvProducts.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Clicks go to onPurchase, which forwards the item and the current activity to the
        // ViewModel.
        SkuDetailsClickCallback skuDetailsClickCallback = this::onPurchase;
        SkuDetailsAdapter skuDetailsAdapter = new SkuDetailsAdapter(skuDetailsClickCallback);
        rvProducts.setAdapter(skuDetailsAdapter);


        // Observed with the view lifecycle owner, so updates stop when the view is destroyed, and
        // a recreated view gets a new adapter that receives the latest list.
        billingViewModel.getAugmentedSkuDetailsLiveData().observe(getViewLifecycleOwner(), skuDetailsAdapter::setSkuDetailsList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_make_purchase, container, false);
    }

    private void onPurchase(AugmentedSkuDetails augmentedSkuDetails) {
        billingViewModel.makePurchase(getActivity(), augmentedSkuDetails);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume.
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            fragmentActivity.setTitle(getString(R.string.unlock_feature));
        }
    }

}
