package com.obrolor.atdapplication.usermanage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.BaseEditFragment;
import com.obrolor.atdapplication.data.model.User;
import com.obrolor.atdapplication.viewmodel.CompanyViewModel;
import com.obrolor.atdapplication.viewmodel.ShareUserViewModel;
import com.obrolor.atdapplication.viewmodel.UserViewModel;

public class UserListFragment extends BaseEditFragment {

    private UserViewModel model;
    private ShareUserViewModel modelShare;
    private CompanyViewModel modelCompany;

    private TextView textViewCompany;

    // declare adapter
    private ListUserAdapter mAdapter;

    public UserListFragment() {}

    // click callback implementation for list items
    private final ListUserItemCallback mClickCallback = new ListUserItemCallback() {
        @Override
        public void onClick(User user) {
            // store reference to selected item in shared view model to be used by next fragment
            modelShare.select(user);

            // go to the details of the selected user
            UserDetailsFragment fragment = new UserDetailsFragment();
            goToFragment(fragment);
        }
    };

    /**
     * Called to do initial creation of the fragment and retrieve attached View Model.
     * Part of fragment's life-cycle.
     *
     * @param savedInstanceState Bundle containing the last instance data given to
     *                           onSaveInstanceState(Bundle) or null if newly created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize VM to get/live data from DB
        UserViewModel.ManagerViewModelFactory factoryModel =
                new UserViewModel.ManagerViewModelFactory(requireActivity().getApplication());
        model = new ViewModelProvider(requireActivity(), factoryModel).get(UserViewModel.class);

        // initialize shared VM among fragments to share one user entity
        ShareUserViewModel.ShareUserViewModelFactory factoryUserShare =
                new ShareUserViewModel.ShareUserViewModelFactory(requireActivity().getApplication());
        modelShare = new ViewModelProvider(requireActivity(), factoryUserShare).get(ShareUserViewModel.class);

        // initialize shared VM among fragments to share one company entity
        CompanyViewModel.CompanyViewModelFactory factoryCompany =
                new CompanyViewModel.CompanyViewModelFactory(requireActivity().getApplication());
        modelCompany = new ViewModelProvider(requireActivity(), factoryCompany).get(CompanyViewModel.class);
    }

    /**
     * Hides the menu items not used by this fragment.
     */
    private void createMenu(Menu menu) {
        // 'Save' menu item is hidden for this fragment
        MenuItem mMenuSave = menu.findItem(R.id.action_save);
        if (mMenuSave != null) mMenuSave.setVisible(false);

        MenuItem mMenuLoadHolidays = menu.findItem(R.id.action_load_holidays_cz);
        if (mMenuLoadHolidays != null) mMenuLoadHolidays.setVisible(false);

        // 'Add new' menu item is hidden for this fragment
        MenuItem mMenuAddNewCompany = menu.findItem(R.id.action_add_new);
        if (mMenuAddNewCompany != null) mMenuAddNewCompany.setVisible(false);
    }

    /**
     * Called when menu option is selected by interaction with the menu item from Action bar.
     */
    private boolean menuItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        }
        return false;
    }

    /**
     * Menu setup to be able to dynamically manage and control the displaying menu UI
     */
    private void setupMenu() {
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                createMenu(menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                return menuItemSelected(item);
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity == null) return;
        activity.setTitle(getString(R.string.account_management));
    }

    /**
     * Create, setup the RecyclerView for a list of users and return the inflated view of the fragment.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Inflate the layout for this fragment */
        View view = inflater.inflate(R.layout.user_list, container, false);
        hideKeyboard(view);

        textViewCompany = view.findViewById(R.id.textViewCompany);
        Button buttonAddNewUser = view.findViewById(R.id.button_add_new_manager);
        RecyclerView mRecyclerView = view.findViewById(R.id.recycler_view_managers);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ListUserAdapter(mClickCallback);
        mRecyclerView.setAdapter(mAdapter);

        textViewCompany.setOnClickListener(v -> {
            Fragment fragment = new CompanyDetailsFragment();
            modelCompany.setCompany(modelCompany.getCompany().getValue());
            goToFragment(fragment);
        });

        buttonAddNewUser.setOnClickListener(v -> {
            modelShare.select(null); // new user will be created
            Fragment fragment = new UserDetailsFragment();
            goToFragment(fragment);
        });

        return view;
    }

    private void goToFragment(Fragment fragment) {
        FragmentManager fm = getParentFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Called immediately after onCreateView() has returned, and fragment's
     * view hierarchy has been created. It can be used to further initialization once it is known
     * that the view hierarchy has been completely created. Part of fragment's life-cycle.
     *
     * @param view               The View returned by onCreateView(LayoutInflater, ViewGroup, Bundle).
     * @param savedInstanceState Bundle containing the last instance data given to
     *                           onSaveInstanceState(Bundle) or null if newly created.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupMenu();

        // update the cached copy of the users in the adapter
        if (model != null) {
            model.getUserList().observe(getViewLifecycleOwner(), list -> {
                if ((list != null) && (mAdapter != null)) {
                    mAdapter.setList(list);
                }
            });
        }

        // update the Company of the list of Managers
        if (modelCompany != null) {
            modelCompany.getCompany().observe(getViewLifecycleOwner(), company -> {
                if (company != null) {
                    textViewCompany.setText(company.getName());
                }
            });
        }
    }
}
