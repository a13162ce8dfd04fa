/*
 * Shows the logged-in user's employees in a scrolling list and limits how many can be added, based
 * on purchases. onCreate takes activity-scoped view models, building the list model from the
 * logged-in user's id and type. onCreateView wires the adapter and the add button, and observes
 * four billing LiveData streams that raise mEmployeeMax. onViewCreated registers the menu and
 * observes the employee list and its count. A row tap or the add button stores the chosen employee
 * in the shared model, or null for a new one, then replaces this fragment with
 * EmployeeDetailsFragment on the back stack.
 */
package com.obrolor.atdapplication.employee;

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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.obrolor.atdapplication.billing.BillingViewModel;
import com.obrolor.atdapplication.billing.MakePurchaseFragment;
import com.obrolor.atdapplication.ui.login.LoggedInUserView;
import com.obrolor.atdapplication.viewmodel.EmployeeListViewModel;
import com.obrolor.atdapplication.viewmodel.LoggedUserViewModel;
import com.obrolor.atdapplication.viewmodel.SelManagerIdNameViewModel;
import com.obrolor.atdapplication.viewmodel.ShareEmployeeViewModel;

/**
 *  This fragment display list of employees.
 */
public class EmployeeListFragment extends BaseEditFragment {

    /**
     * Built with the logged-in user's id and type; supplies both the rows and the employee count
     * used by the add button.
     */
    private EmployeeListViewModel model;
    /**
     * Scoped to the activity, so the selection written here is still held after this fragment is
     * replaced by the details screen.
     */
    private ShareEmployeeViewModel modelShare;
    /**
     * Activity-scoped selected manager; goToEmployeeDetails sets it to null before each visit to
     * the details screen.
     */
    private SelManagerIdNameViewModel modelSelManager;
    private BillingViewModel billingViewModel;
    private ListEmployeeAdapter mAdapter;
    /**
     * Only the billing observers change this, and each one only raises it, to 5, 10, 20 or 999999,
     * so the limit never drops while the view lives.
     */
    private int mEmployeeMax = 3; // you can add up to 3 employees by default (for free)
    /**
     * Starting equal to the limit means 3 < 3 is false, so the add button shows the limit dialog
     * until the count LiveData delivers the real number.
     */
    private int totalEmployeeCount = mEmployeeMax; //we will start with the default - it will not cause any harm, it is used when you click on the button

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the logged-in user to be selected already, because the factory below reads its
        // id and type.
        LoggedUserViewModel loggedUserModel = new ViewModelProvider(requireActivity()).get(LoggedUserViewModel.class);
        LoggedInUserView userView = loggedUserModel.getSelected();
        // The factory passes the user id and type to the view model; the provider reuses an
        // existing instance scoped to the activity.
        model = new ViewModelProvider(requireActivity(),
                new EmployeeListViewModel.EmployeeViewModelFactory(
                        requireActivity().getApplication(), userView.getUserId(), userView.getUserType())).get(EmployeeListViewModel.class);
        modelShare = new ViewModelProvider(requireActivity(),
                new ShareEmployeeViewModel.ShareEmployeeViewModelFactory(
                        requireActivity().getApplication())).get(ShareEmployeeViewModel.class);
        modelSelManager = new ViewModelProvider(requireActivity()).get(SelManagerIdNameViewModel.class);
        billingViewModel = new ViewModelProvider(requireActivity(),
                new BillingViewModel.Factory(requireActivity().getApplication())).get(BillingViewModel.class);
    }

    /**
     * Hides the save, holiday-loading and add-new actions, each only if the current menu has it;
     * adding is done through the on-screen button.
     */
    private void createMenu(Menu menu){
        MenuItem item = menu.findItem(R.id.action_save);
        if (item != null){
            item.setVisible(false);
        }
        item = menu.findItem(R.id.action_load_holidays_cz);
        if (item != null){
            item.setVisible(false);
        }
        item = menu.findItem(R.id.action_add_new);
        if (item != null){
            item.setVisible(false);
        }
    }

    /**
     * Handles only the Up (home) action, turning it into a back press; returning false for other
     * items leaves them to other menu providers.
     */
    private boolean menuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the title on every resume, so it returns when the user comes back from the details
        // or purchase screen.
        FragmentActivity fa = getActivity();
        if (fa != null) {
            fa.setTitle(getString(R.string.employees));
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.employee_list, container, false);

        hideKeyboard(view);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_employees);
        Button btnAddNewEmployee = view.findViewById(R.id.button_add_new_emp);

        // Tells RecyclerView that adapter changes do not alter its own size, which avoids a full
        // relayout on each update.
        recyclerView.setHasFixedSize(true);
        Context context = view.getContext();

        btnAddNewEmployee.setOnClickListener(view1 -> {
            // Example: with 3 employees and no purchase, 3 < 3 fails and the dialog opens; after
            // the 5-employee purchase, 3 < 5 passes and a new employee can be added.
            if (totalEmployeeCount < mEmployeeMax) {
                // Null clears any employee left selected by an earlier row tap before opening the
                // details screen.
                modelShare.select(null);
                goToEmployeeDetails();
            } else {
                new AlertDialog.Builder(requireActivity())
                        .setTitle(R.string.title_no_user_right)
                        .setMessage(R.string.message_no_user_right)
                        .setPositiveButton(R.string.close, (dialog, id) -> {
                            dialog.dismiss();
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNegativeButton(R.string.unlock_feature, (dialog, id) -> {
                            dialog.dismiss();
                            Fragment fragment = new MakePurchaseFragment();
                            FragmentManager manager = getParentFragmentManager();
                            FragmentTransaction ft = manager.beginTransaction();
                            ft.replace(R.id.fragment_container, fragment);
                            ft.addToBackStack(null);
                            ft.commit();
                        })
                        .show();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter = new ListEmployeeAdapter(mClickCallback));
        // Each observer raises the limit only if it is lower, so the order of arrival does not
        // matter; if the no-limit value arrives first, the later 5, 10 and 20 checks all fail.
        billingViewModel.getRel5EmployeesLiveData().observe(getViewLifecycleOwner(), rel5Employees -> {
            if (rel5Employees != null && mEmployeeMax < 5) {
                mEmployeeMax = 5;
            }
        });
        billingViewModel.getRel10EmployeesLiveData().observe(getViewLifecycleOwner(), rel5Employees -> {
            if (rel5Employees != null && mEmployeeMax < 10) {
                mEmployeeMax = 10;
            }
        });
        billingViewModel.getRel20EmployeesLiveData().observe(getViewLifecycleOwner(), rel5Employees -> {
            if (rel5Employees != null && mEmployeeMax < 20) {
                mEmployeeMax = 20;
            }
        });
        billingViewModel.getRelNoLimitEmployeesLiveData().observe(getViewLifecycleOwner(), rel5Employees -> {
            // 999999 lies far above any realistic count, so the add check passes in practice.
            if (rel5Employees != null && mEmployeeMax < 999999) {
                mEmployeeMax = 999999;
            }
        });


        return view;
    }

    /**
     * Callers must set modelShare first; this resets the selected manager, passes isFirstEmployee
     * as false and replaces the container with the details screen on the back stack.
     */
    private void goToEmployeeDetails() {
        FragmentManager manager = getParentFragmentManager();
        //we continue with the employee details fragment
        Fragment fragment = new EmployeeDetailsFragment();
        modelSelManager.select(null); //reset manager
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFirstEmployee", false);
        fragment.setArguments(bundle);

        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Row-tap path: the adapter hands over the clicked item, which becomes the shared selection
     * before navigating.
     */
    private final ListEmployeeItemCallback mClickCallback = employeeWithManagerName -> {
        modelShare.select(employeeWithManagerName);
        goToEmployeeDetails();
    };

    /**
     * Observers use the view lifecycle owner, so they stop when the view is destroyed and attach
     * again on the next onCreateView/onViewCreated pass.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //menu
        setupMenu();
        //model
        if (model != null) {
            model.getEmployeeList().observe(getViewLifecycleOwner(), users -> {
                // mAdapter is created in onCreateView, which runs before this callback, so the
                // check guards only against an unexpected order.
                if (users != null && mAdapter != null) {
                    mAdapter.setList(users);
                }
            });

            model.getEmployeesCount().observe(getViewLifecycleOwner(), numberOfEmployees -> {
                if (numberOfEmployees != null) {
                    // Keeps the add-button check in step with the stored data; until this fires
                    // the check uses the start value set on the field.
                    totalEmployeeCount = numberOfEmployees.intValue();
                }
            });
        }

    }

    /**
     * The provider is tied to the view lifecycle at RESUMED, so it is added while this fragment is
     * resumed and removed with its view.
     */
    private void setupMenu() {
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                createMenu(menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return menuItemSelected(menuItem);
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }
}
