/*
 * Shows the administrator's home screen: a set of cards and buttons, each of which swaps this
 * screen for another list or tool screen, plus a label that shows the employee limit. The
 * logged-in user comes from an activity-scoped view model and decides whether the
 * account-management and holiday cards are visible. Purchase state from an activity-scoped billing
 * view model is observed, and it only ever raises the stored employee limit. While the screen is
 * resumed, a menu provider hides two toolbar actions and routes the up button to back navigation.
 */
package com.obrolor.atdapplication;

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
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.base.BaseEditFragment;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.billing.BillingViewModel;
import com.obrolor.atdapplication.billing.MakePurchaseFragment;
import com.obrolor.atdapplication.employee.EmployeeListFragment;
import com.obrolor.atdapplication.exportreports.ExportDirListFragment;
import com.obrolor.atdapplication.holiday.HolidayListFragment;
import com.obrolor.atdapplication.project.ProjectListFragment;
import com.obrolor.atdapplication.records.CheckEditStatus;
import com.obrolor.atdapplication.records.CheckHoursFragment;
import com.obrolor.atdapplication.records.GenerateRecords;
import com.obrolor.atdapplication.ui.login.LoggedInUserView;
import com.obrolor.atdapplication.usermanage.UserListFragment;
import com.obrolor.atdapplication.viewmodel.LoggedUserViewModel;

public class AdminMainFragment extends BaseEditFragment {

    public static String TAG = "AdminMainFragment";

    /**
     * Read without null checks in onResume and onCreateView, so getSelected must already hold a
     * user when this fragment is created.
     */
    private LoggedInUserView loggedInUserView;
    private BillingViewModel billingViewModel;
    private TextView textViewEmployees;
    /**
     * Starts at 3 and is only ever raised by the billing observers. It is kept on the fragment
     * instance, so the value survives the view being rebuilt after returning from the back stack.
     */
    private int employeeCount = 3;

    public AdminMainFragment() {}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so this reads the same view model instance that other fragments
        // of the activity use.
        loggedInUserView = new ViewModelProvider(requireActivity()).get(
                LoggedUserViewModel.class).getSelected();
        // The factory hands the Application to the view model. The activity scope keeps the
        // billing state alive while this fragment is replaced.
        BillingViewModel.Factory factory =
                new BillingViewModel.Factory(requireActivity().getApplication());
        billingViewModel = new ViewModelProvider(requireActivity(), factory).get(
                BillingViewModel.class);
    }


    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            // Runs on every resume, including the return from a screen opened by goToNextFragment,
            // so the title shows the user's name again.
            fragmentActivity.setTitle(loggedInUserView.getDisplayName());
        }
    }


    /**
     * findItem returns null when the current menu lacks an item, hence the checks before each item
     * is hidden.
     */
    private void createMenu(@NonNull Menu menu) {
        MenuItem addItem = menu.findItem(R.id.action_add_new);
        if (addItem != null) {
            addItem.setVisible(false);
        }
        MenuItem holidayItem = menu.findItem(R.id.action_load_holidays_cz);
        if (holidayItem != null) {
            holidayItem.setVisible(false);
        }
    }


    private boolean menuItemSelected(@NonNull MenuItem item) {
        // Only the up arrow is consumed. Returning false lets the activity or other providers
        // handle any other item.
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        } else {
            return false;
        }
    }


    private void setupMenu() {
        // Bound to the view lifecycle at RESUMED, so the provider is added on resume and removed
        // when this fragment pauses or its view is destroyed. A replaced screen therefore never
        // sees these menu changes.
        requireActivity().addMenuProvider(new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu,
                                     @NonNull MenuInflater menuInflater) {
                createMenu(menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return menuItemSelected(menuItem);
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here because getViewLifecycleOwner is only valid once the view exists.
        setupMenu();
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.admin_main, container, false);

        hideKeyboard(rootView);
        textViewEmployees = rootView.findViewById(R.id.textViewEmployees);
        // Draws the limit known before any billing data arrives. With the default 3 the label
        // reads "(" + max string + "3)".
        showEmployeesCount(employeeCount);

        CardView viewProjects = (CardView)rootView.findViewById(R.id.viewProjects);
        viewProjects.setOnClickListener((buttonView) ->
                goToNextFragment(new ProjectListFragment()));

        CardView viewEmployees = (CardView)rootView.findViewById(R.id.viewEmployees);
        viewEmployees.setOnClickListener((buttonView) ->
                goToNextFragment(new EmployeeListFragment()));

        CardView viewAccountManagement = (CardView)rootView.findViewById(R.id.viewAccountManagement);
        viewAccountManagement.setOnClickListener((buttonView) ->
                goToNextFragment(new UserListFragment()));

        CardView viewHoliday = (CardView)rootView.findViewById(R.id.viewHoliday);
        viewHoliday.setOnClickListener((buttonView) ->
                goToNextFragment(new HolidayListFragment()));

        CardView viewReport = (CardView)rootView.findViewById(R.id.viewReport);
        viewReport.setOnClickListener((buttonView) ->
                goToNextFragment(new GenerateRecords()));

        CardView viewGenReports = (CardView)rootView.findViewById(R.id.viewGenReports);
        viewGenReports.setOnClickListener((buttonView) ->
                goToNextFragment(new ExportDirListFragment()));

        CardView viewCheckStatus = (CardView)rootView.findViewById(R.id.viewCheckStatus);
        viewCheckStatus.setOnClickListener((buttonView) ->
                goToNextFragment(new CheckEditStatus()));

        CardView viewCheckHours = (CardView)rootView.findViewById(R.id.viewCheckHours);
        viewCheckHours.setOnClickListener((buttonView) ->
                goToNextFragment(new CheckHoursFragment()));

        Button buttonInApp = (Button)rootView.findViewById(R.id.buttonInApp);
        buttonInApp.setOnClickListener((buttonView) ->
                goToNextFragment(new MakePurchaseFragment()));

        Button buttonLogOut = (Button)rootView.findViewById(R.id.buttonLogOut);
        // Finishing the activity ends the whole admin session, not just this screen.
        buttonLogOut.setOnClickListener((buttonView) -> requireActivity().finish());

        // INVISIBLE keeps the hidden cards' space in the layout. An invisible view receives no
        // clicks, so the listeners set above do not fire for non-admins.
        if (loggedInUserView.getUserType() != Constant.USER_TYPE_ADMIN) {
            viewAccountManagement.setVisibility(View.INVISIBLE);
            viewHoliday.setVisibility(View.INVISIBLE);
        } else {
            viewAccountManagement.setVisibility(View.VISIBLE);
            viewHoliday.setVisibility(View.VISIBLE);
        }

        // Each observer raises employeeCount to its tier only when that tier is higher, so the
        // arrival order does not matter. For example, if the 20 tier arrives first and then the 5
        // tier, the count stays 20. A null value leaves the count unchanged but still redraws the
        // label.
        billingViewModel.getRel5EmployeesLiveData().observe(getViewLifecycleOwner(),
                localRel5Employees -> {
                    if (localRel5Employees != null) {
                        if (employeeCount < 5) {
                            employeeCount = 5;
                        }
                    }
                    showEmployeesCount(employeeCount);
                });
        billingViewModel.getRel10EmployeesLiveData().observe(getViewLifecycleOwner(),
                localRel10Employees -> {
                    if (localRel10Employees != null) {
                        if (employeeCount < 10) {
                            employeeCount = 10;
                        }
                    }
                    showEmployeesCount(employeeCount);
                });
        billingViewModel.getRel20EmployeesLiveData().observe(getViewLifecycleOwner(),
                localRel20Employees -> {
                    if (localRel20Employees != null) {
                        if (employeeCount < 20) {
                            employeeCount = 20;
                        }
                    }
                    showEmployeesCount(employeeCount);
                });
        billingViewModel.getRelNoLimitEmployeesLiveData().observe(getViewLifecycleOwner(),
                localRelNoLimitEmployees -> {
                    if (localRelNoLimitEmployees != null) {
                        // 999999 is at least 100, so showEmployeesCount blanks the label for this
                        // tier.
                        if (employeeCount < 999999) {
                            employeeCount = 999999;
                        }
                    }
                    showEmployeesCount(employeeCount);
                });

        return rootView;
    }


    /**
     * replace destroys this fragment's view but keeps it on the back stack, so Back restores it.
     * At that point onCreateView runs again and re-registers every listener and observer.
     */
    private void goToNextFragment(@NonNull Fragment nextFragment) {
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.fragment_container, nextFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    private void showEmployeesCount(int employeeCount) {
        String employees;
        // Limits of 100 or more show no text at all. A limit of 10 shows "(" + max string + "10)".
        if (employeeCount >= 100) {
            employees = "";
        } else {
            employees = "(" + getString(R.string.max) + employeeCount + ")";
        }
        textViewEmployees.setText(employees);
    }
}
