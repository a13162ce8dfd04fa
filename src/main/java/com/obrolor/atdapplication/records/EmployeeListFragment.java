/*
 * Lets the user pick an employee from a list and returns the choice to the previous screen. On
 * creation it reads the logged-in user from an activity-scoped model. It then builds an
 * activity-scoped list model for that user's id and type, plus a shared model that carries the
 * selection. Once the view exists it adds a menu provider and observes the employee list, feeding
 * each non-null update to the adapter. Tapping a row stores the employee in the shared model and
 * pops the back stack, so the fragment below can read the choice from that model.
 */
package com.obrolor.atdapplication.records;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.BaseEditFragment;
import com.obrolor.atdapplication.data.model.EmployeeWithManagerName;
import com.obrolor.atdapplication.employee.ListEmployeeAdapter;
import com.obrolor.atdapplication.employee.ListEmployeeItemCallback;
import com.obrolor.atdapplication.ui.login.LoggedInUserView;
import com.obrolor.atdapplication.viewmodel.EmployeeListViewModel;
import com.obrolor.atdapplication.viewmodel.LoggedUserViewModel;
import com.obrolor.atdapplication.viewmodel.ShareEmployeeViewModel;

public class EmployeeListFragment extends BaseEditFragment {
    private EmployeeListViewModel model;
    private ShareEmployeeViewModel modelShare;
    private ListEmployeeAdapter mAdapter;

    public EmployeeListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so the logged-in user set by another screen is found here.
        // getSelected must already return a user, since its id and type are read without a check.
        LoggedUserViewModel userModel = new ViewModelProvider(requireActivity()).get(LoggedUserViewModel.class);
        LoggedInUserView user = userModel.getSelected();
        model = new ViewModelProvider(requireActivity(),
                new EmployeeListViewModel.EmployeeViewModelFactory(requireActivity().getApplication(), user.getUserId(), user.getUserType()))
                .get(EmployeeListViewModel.class);

        // Also activity-scoped, which is what lets the fragment shown after popping see the
        // employee selected here.
        modelShare = new ViewModelProvider(requireActivity(),
                new ShareEmployeeViewModel.ShareEmployeeViewModelFactory(requireActivity().getApplication()))
                .get(ShareEmployeeViewModel.class);
    }

    /**
     * Hides the save, add-new and holiday-loading actions, each only if the current menu contains
     * it.
     */
    private void createMenu(Menu menu) {
        MenuItem mItemSave = menu.findItem(R.id.action_save);
        if (mItemSave != null)
            mItemSave.setVisible(false);
        MenuItem mItemAddNew = menu.findItem(R.id.action_add_new);
        if (mItemAddNew != null)
            mItemAddNew.setVisible(false);
        MenuItem mItemLoadHoliday = menu.findItem(R.id.action_load_holidays_cz);
        if (mItemLoadHoliday != null)
            mItemLoadHoliday.setVisible(false);
    }

    /**
     * Handles only the toolbar's home arrow, as a back press. Returning false lets other providers
     * handle the remaining items.
     */
    private boolean menuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            if (getActivity() != null)
                getActivity().onBackPressed();
            return true;
        }
        return false;
    }

    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                createMenu(menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return menuItemSelected(menuItem);
            }
        };
        // Tied to the view's lifecycle and shown only while resumed, so the provider is removed
        // with the view. getViewLifecycleOwner throws before a view exists, which is why this runs
        // from onViewCreated.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }


    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Set on every resume so the title is restored whenever this fragment comes back into
            // view.
            activity.setTitle(getString(R.string.employees));
        }
    }

    /**
     * Created with the fragment, but modelShare is read only when a row is tapped, after onCreate
     * has set it.
     */
    private final ListEmployeeItemCallback mClickCallback = new ListEmployeeItemCallback() {
        @Override
        public void onClick(EmployeeWithManagerName employee) {
            modelShare.select(employee);
            gotoPreviousFragment();
        }
    };


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.employee_list, container, false);
        hideKeyboard(view);
        RecyclerView mRecyclerView = view.findViewById(R.id.recycler_view_employees);
        Button buttonAddNew = view.findViewById(R.id.button_add_new_emp);
        // Adding employees is not offered from this list.
        buttonAddNew.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(true);
        Context ctx = view.getContext();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        mAdapter = new ListEmployeeAdapter(mClickCallback);
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }


    private void gotoPreviousFragment() {
        FragmentManager fm = getParentFragmentManager();
        // With an empty back stack nothing is popped and this fragment stays shown, even though
        // the selection is already stored.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMenu();
        if (model != null) {
            // Observing with the view lifecycle owner stops updates once the view is destroyed.
            // The observer from an earlier view is removed before a recreated view adds its own.
            model.getEmployeeList().observe(getViewLifecycleOwner(), employeeList -> {
                if (employeeList != null && mAdapter != null) {
                    mAdapter.setList(employeeList);
                }
            });
        }
    }
}
