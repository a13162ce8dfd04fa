/*
 * Lets the user choose an employee, optionally a project, and either a whole month or a custom
 * from–to period, then opens PeriodRecordListFragment with those choices as arguments. Employee
 * and project are picked on separate list fragments and come back through activity-scoped view
 * models that this fragment observes. The range lives in start and end day, month and year fields
 * with zero-based months. Month mode keeps the range spanning the selected month, and period mode
 * lets date pickers set each end. The fields are saved and restored across re-creation, and the
 * mode toggle redraws buttons and labels from them.
 */
package com.obrolor.atdapplication.records;

import android.app.DatePickerDialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuHost;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.viewmodel.ShareEmployeeViewModel;
import com.obrolor.atdapplication.viewmodel.ShareProjectWithEmployeesViewModel;

import java.text.DateFormat;
import java.util.Calendar;

public class CheckEditStatus extends Fragment {
    /**
     * Both view models come from the activity's store, so one instance is shared between the list
     * fragments that write a selection and this fragment that reads it.
     */
    private ShareEmployeeViewModel modelShareEmployee;
    private ShareProjectWithEmployeesViewModel modelShareProject;
    /**
     * -1 means no employee is chosen; while it holds, the check button refuses to open the record
     * list.
     */
    private long selectedEmployeeId = -1;
    /**
     * Copied from the chosen employee and passed on as arguments; both are -1 when no employee is
     * chosen.
     */
    private int strategyHours = -1, strategyType = -1;
    private TextView selectEmployee;
    private TextView selectProject;
    private TextView textViewDateFrom;
    private TextView textViewDateTo;
    /**
     * Empty when no project is chosen, which the label shows as all projects.
     */
    private String selectedProjectName = "";
    private TextView selectMonth;
    /**
     * Months are zero-based as in Calendar (0 is January), and text shown to the user adds 1.
     * start* and end* bound the range passed on, while selectedYear and selectedMonth hold the
     * month picked in month mode.
     */
    private int startDay = 0, startMonth = 0, startYear = 0, endDay = 0, endMonth = 0, endYear = 0,
            selectedYear, selectedMonth;
    private Button buttonMonth, buttonPeriod;
    private LinearLayout linearLayoutMonth, linearLayoutPeriod;
    /**
     * True for month mode, false for period mode; decides which row and button highlight the view
     * shows.
     */
    private boolean isMonthSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modelShareEmployee = new ViewModelProvider(
                requireActivity(),
                new ShareEmployeeViewModel.ShareEmployeeViewModelFactory(requireActivity().getApplication())
        ).get(ShareEmployeeViewModel.class);

        modelShareProject = new ViewModelProvider(
                requireActivity(),
                new ShareProjectWithEmployeesViewModel.ShareProjectWithEmployeesViewModelFactory(requireActivity().getApplication())
        ).get(ShareProjectWithEmployeesViewModel.class);

        // Defaults to month mode on the current month, from the 1st to the month's last day. For
        // example, a 30-day month gives endDay 30.
        Calendar calendar = Calendar.getInstance();
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedYear = calendar.get(Calendar.YEAR);
        startDay = 1;
        startMonth = selectedMonth;
        startYear = selectedYear;
        endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        endMonth = selectedMonth;
        endYear = selectedYear;
        isMonthSelected = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called here rather than earlier because setupMenu ties the provider to
        // getViewLifecycleOwner, which exists only once the view has been created.
        setupMenu();
        // For employee selection from EmployeeListFragment
        modelShareEmployee.getSelected().observe(getViewLifecycleOwner(), emp -> {
            // A null selection clears the employee back to the -1 markers, so the check button
            // blocks again.
            if (emp != null) {
                // The labels were assigned in onCreateView, which runs before onViewCreated, so
                // they exist when the observer first fires.
                selectEmployee.setText(emp.employee.getFullName());
                selectedEmployeeId = emp.employee.getEmployeeId();
                strategyHours = emp.employee.getStrategyHours();
                strategyType = emp.employee.getStrategyType();
            } else {
                selectEmployee.setText("");
                selectedEmployeeId = -1;
                strategyHours = -1;
                strategyType = -1;
            }
        });

        // For project selection from ProjectListFragment
        modelShareProject.getSelected().observe(getViewLifecycleOwner(), proj -> {
            if (proj != null) {
                selectProject.setText(proj.project.getName());
                selectedProjectName = proj.project.getName();
            } else {
                selectProject.setText(getString(R.string.all_projects));
                selectedProjectName = "";
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs again each time the fragment comes back from the back stack. The fields survive in
        // the fragment instance, so the display set at the end of this method shows the last
        // choices.
        View root = inflater.inflate(R.layout.check_edit_records_overview, container, false);
        textViewDateFrom = (TextView) root.findViewById(R.id.textViewDateFrom);
        textViewDateTo = (TextView) root.findViewById(R.id.textViewDateTo);

        Button mButtonCheckStatus = (Button) root.findViewById(R.id.buttonCheckStatus);
        mButtonCheckStatus.setOnClickListener(v -> {
            // check if employee is selected
            if (selectedEmployeeId == -1) {
                // Only the employee is required; the project may stay unset.
                Toast.makeText(requireContext(), getString(R.string.sel_employee_first), Toast.LENGTH_SHORT).show();
                return;
            }

            // open status fragment here
            FragmentManager fragmentManager = getParentFragmentManager();
            Fragment entryListFragment = new PeriodRecordListFragment();
            DateFormat mDateTimeFormatter = DateFormat.getDateInstance();
            // calendar.set changes only year, month and day, so the time of day stays at now; only
            // the date part is formatted.
            Calendar calendar = Calendar.getInstance();
            calendar.set(startYear, startMonth, startDay);
            // Both ends are sent as strings in the device's default date format, not as numbers.
            String startDateStr = mDateTimeFormatter.format(calendar.getTime());
            calendar.set(endYear, endMonth, endDay);
            String endDateStr = mDateTimeFormatter.format(calendar.getTime());
            // Index 0 holds the start date and index 1 the end date.
            String[] datePeroid = {startDateStr, endDateStr};

            Bundle bundle = new Bundle();
            bundle.putStringArray("datePeroid", datePeroid);
            bundle.putLong("selectedEmployeeId", selectedEmployeeId);
            bundle.putInt("strategyHours", strategyHours);
            bundle.putInt("strategyType", strategyType);
            bundle.putString("selectedProjectName", selectedProjectName);
            // The name is read back from the label that the employee observer fills.
            bundle.putString("selectedEmployeeName", selectEmployee.getText().toString());
            entryListFragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, entryListFragment);
            // Adding to the back stack lets back navigation return to this fragment with its
            // fields kept.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        });

        selectEmployee = (TextView) root.findViewById(R.id.textViewSelectEmployee);
        // Opens the employee list in the same container; the choice made there reaches this
        // fragment through modelShareEmployee.
        selectEmployee.setOnClickListener(view -> {
            // open list of employees here
            FragmentManager fragmentManager = getParentFragmentManager();
            Fragment employeeListFragment = new EmployeeListFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, employeeListFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        });

        selectProject = (TextView) root.findViewById(R.id.textViewSelectProject);
        // Opens the project list; its choice comes back through modelShareProject.
        selectProject.setOnClickListener(view -> {
            // open project list here
            FragmentManager fragmentManager = getParentFragmentManager();

            Fragment projectListFragment = new ProjectListFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, projectListFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        });

        textViewDateFrom.setOnClickListener(v -> {
            // use calendar to retrieve year, month, day
            Calendar calender = Calendar.getInstance();
            // The picker opens on today's date, not on the stored start date.
            int year = calender.get(Calendar.YEAR);
            int month = calender.get(Calendar.MONTH);
            int day = calender.get(Calendar.DAY_OF_MONTH);

            // create a datepicker dialog and display to user
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    requireContext(),
                    (view, year1, monthOfYear, dayOfMonth) -> {
                        // change the contents of textview to what user selected. since month starts from 0, increment it by 1
                        String date = year1 + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        // Example: monthOfYear 0 and dayOfMonth 5 show as year-1-5, while
                        // startMonth stores 0.
                        textViewDateFrom.setText(date);
                        startDay = dayOfMonth;
                        startMonth = monthOfYear;
                        startYear = year1;
                    },
                    year, month, day);
            datePickerDialog.show();
        });

        textViewDateTo.setOnClickListener(v -> {
            // use calendar to retrieve year, month, day
            Calendar calender = Calendar.getInstance();
            int year = calender.get(Calendar.YEAR);
            int month = calender.get(Calendar.MONTH);
            int day = calender.get(Calendar.DAY_OF_MONTH);

            // create a datepicker dialog and display to user
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    requireContext(),
                    (view, year1, monthOfYear, dayOfMonth) -> {
                        // change the contents of textview to what user selected. since month starts from 0, increment it by 1
                        String date = year1 + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        // Same as the start picker, but it writes the end fields.
                        textViewDateTo.setText(date);
                        endDay = dayOfMonth;
                        endMonth = monthOfYear;
                        endYear = year1;
                    },
                    year, month, day);
            datePickerDialog.show();
        });

        selectMonth = (TextView) root.findViewById(R.id.textViewSelectMonth);
        selectMonth.setOnClickListener(view-> {
            // create a month selection dialog and display to user
            DatePickerDialog datePickerMonthDialog = createDialogWithoutDateField();
            datePickerMonthDialog.show();
        });

        buttonMonth = (Button) root.findViewById(R.id.buttonMonth);
        buttonPeriod = (Button) root.findViewById(R.id.buttonPeriod);
        linearLayoutMonth = (LinearLayout) root.findViewById(R.id.linearLayoutMonth);
        linearLayoutPeriod = (LinearLayout) root.findViewById(R.id.linearLayoutPeriod);

        buttonMonth.setOnClickListener(view -> {
            // The label drawn here depends only on selectedYear and selectedMonth, which
            // setWholeMonthRange leaves unchanged, so drawing first is safe.
            setMonthSelectedDisplay();
            isMonthSelected = true;
            // The range goes back to the whole month shown, as a month choice sets it.
            setWholeMonthRange();
        });

        buttonPeriod.setOnClickListener(view -> {
            // The current start and end are kept, so the From and To labels first show the month
            // range until a picker changes them.
            setPeriodSelectedDisplay();
            isMonthSelected = false;
        });

        // Sets the first look from isMonthSelected. After re-creation, onViewStateRestored runs
        // later and redraws from the restored values.
        if (isMonthSelected) {
            setMonthSelectedDisplay();
        } else {
            setPeriodSelectedDisplay();
        }

        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Employee and project are not saved here; they are read again from the shared view models
        // when the observers are registered.
        outState.putInt("startDay", startDay);
        outState.putInt("startMonth", startMonth);
        outState.putInt("startYear", startYear);
        outState.putInt("endDay", endDay);
        outState.putInt("endMonth", endMonth);
        outState.putInt("endYear", endYear);
        outState.putInt("selectedYear", selectedYear);
        outState.putInt("selectedMonth", selectedMonth);
        outState.putBoolean("isMonthSelected", isMonthSelected);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onCreateView and onViewCreated, so the bundle values replace the
        // current-month defaults set in onCreate, and the display is redrawn from them.
        if (savedInstanceState != null) {
            // A missing key falls back to 0, and isMonthSelected falls back to false.
            startDay = savedInstanceState.getInt("startDay", 0);
            startMonth = savedInstanceState.getInt("startMonth", 0);
            startYear = savedInstanceState.getInt("startYear", 0);
            endDay = savedInstanceState.getInt("endDay", 0);
            endMonth = savedInstanceState.getInt("endMonth", 0);
            endYear = savedInstanceState.getInt("endYear", 0);
            selectedYear = savedInstanceState.getInt("selectedYear", 0);
            selectedMonth = savedInstanceState.getInt("selectedMonth", 0);
            isMonthSelected = savedInstanceState.getBoolean("isMonthSelected");
            if (isMonthSelected) {
                setMonthSelectedDisplay();
            } else {
                setPeriodSelectedDisplay();
            }
        }
    }

    /**
     * Highlights the month button, shows the month row and hides the period row. The label shows
     * the year and 1-based month; for example, selectedMonth 2 gives year-3.
     */
    private void setMonthSelectedDisplay() {
        Drawable background_button_select = ContextCompat.getDrawable(requireActivity(), R.drawable.border_button_select);
        Drawable background_button_deselect = ContextCompat.getDrawable(requireActivity(), R.drawable.border_button_deselect);
        buttonMonth.setBackground(background_button_select);
        buttonMonth.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent));
        buttonPeriod.setBackground(background_button_deselect);
        buttonPeriod.setTextColor(ContextCompat.getColor(requireActivity(), R.color.reply_black_900_alpha_060));
        linearLayoutMonth.setVisibility(View.VISIBLE);
        linearLayoutPeriod.setVisibility(View.GONE);
        String date = selectedYear + "-" + (selectedMonth + 1);
        selectMonth.setText(date);
    }

    /**
     * Mirror of setMonthSelectedDisplay: highlights the period button and writes the stored start
     * and end into the From and To labels as year-month-day, with 1-based months.
     */
    private void setPeriodSelectedDisplay() {
        Drawable background_button_select = ContextCompat.getDrawable(requireActivity(), R.drawable.border_button_select);
        Drawable background_button_deselect = ContextCompat.getDrawable(requireActivity(), R.drawable.border_button_deselect);
        buttonPeriod.setBackground(background_button_select);
        buttonPeriod.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent));
        buttonMonth.setBackground(background_button_deselect);
        buttonMonth.setTextColor(ContextCompat.getColor(requireActivity(), R.color.reply_black_900_alpha_060));
        linearLayoutMonth.setVisibility(View.GONE);
        linearLayoutPeriod.setVisibility(View.VISIBLE);
        String dateFrom = startYear + "-" + (startMonth + 1) + "-" + startDay;
        textViewDateFrom.setText(dateFrom);
        String dateTo = endYear + "-" + (endMonth + 1) + "-" + endDay;
        textViewDateTo.setText(dateTo);
    }

    /**
     * Hides actions that the activity's menu may hold but that do not apply here. Each is
     * null-checked because the menu might not contain it.
     */
    private void createMenu(Menu menu) {
        // Hide save button.
        MenuItem mSave = menu.findItem(R.id.action_save);
        if (mSave != null) {
            mSave.setVisible(false);
        }
        // Hide add new button.
        MenuItem mAddNew = menu.findItem(R.id.action_add_new);
        if (mAddNew != null) {
            mAddNew.setVisible(false);
        }
        // Hide load holidays button.
        MenuItem mLoadHolidays = menu.findItem(R.id.action_load_holidays_cz);
        if (mLoadHolidays != null) {
            mLoadHolidays.setVisible(false);
        }
    }

    /**
     * Only the Up (home) item is handled, by passing it to the activity's back handling. Other
     * items return false, so the activity or other providers can handle them.
     */
    private boolean menuItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            if (getActivity() != null)
                getActivity().onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The provider is bound to the view lifecycle at RESUMED, so its changes apply only while this
     * fragment's view is resumed, and it is removed when the view is destroyed.
     */
    private void setupMenu() {
        MenuHost menuHost = requireActivity();
        menuHost.addMenuProvider(new MenuProvider() {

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

    @Override
    public void onResume() {
        super.onResume();
        // Set title
        if (getActivity() != null)
            getActivity().setTitle(getString(R.string.text_check_edit_records));
    }

    /**
     * Builds a date picker for choosing a month, opening on the current start year and month at
     * day 1; the day the user picks is ignored.
     */
    private DatePickerDialog createDialogWithoutDateField() {
        // The label is set directly, then setWholeMonthRange spans the picked month. For example,
        // month 1 in a leap year gives the 1st to the 29th.
        DatePickerDialog.OnDateSetListener onDateSetListener = (view, year, month, day) -> {
            String date = year + "-" + (month + 1);
            selectMonth.setText(date);
            selectedMonth = month;
            selectedYear = year;
            isMonthSelected = true;
            setWholeMonthRange();
        };
        DatePickerDialog dpd;
        // The styled constructor is used from Lollipop on; older releases get the default dialog
        // look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dpd = new DatePickerDialog(requireActivity(), R.style.MySpinnerDatePickerStyle, onDateSetListener,
                    startYear, startMonth, 1);
        } else {
            dpd = new DatePickerDialog(requireActivity(), onDateSetListener,
                    startYear, startMonth, 1);
        }
        return dpd;
    }

    /**
     * Sets the range from the 1st to the last day of the selected month.
     */
    private void setWholeMonthRange() {
        startDay = 1;
        startMonth = selectedMonth;
        startYear = selectedYear;
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set together with year and month so that getActualMaximum measures the selected
        // month. Keeping today's day, say the 31st, would let the lenient calendar roll into the
        // next month and return that month's length.
        calendar.set(selectedYear, selectedMonth, 1);
        endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        endMonth = selectedMonth;
        endYear = selectedYear;
    }

}
