/*
 * Shows one employee's day records for a date range, optionally limited to one project, and marks
 * days worked on holidays. onCreate parses the arguments into the range, employee, project and a
 * daily hour target. onViewCreated then queries the day records on the disk executor and observes
 * the shared holiday list. Each of these two results calls updateListView, which merges whatever
 * both have delivered so far into the adapter. Tapping a row opens that single day in
 * DayRecordListFragment, and the add button opens PeriodRecordAddFragment; both are pushed on the
 * back stack in the same container.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.AppDatabase;
import com.obrolor.atdapplication.data.model.DayRecord;
import com.obrolor.atdapplication.data.model.Holiday;
import com.obrolor.atdapplication.util.AppExecutors;
import com.obrolor.atdapplication.util.RecordUtil;
import com.obrolor.atdapplication.viewmodel.HolidayListViewModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Edit periodical report/s
 */
public class PeriodRecordListFragment extends BaseEditFragment {
    /**
     * Static, so every instance shares the database reference that onCreate sets.
     */
    private static AppDatabase database;
    /**
     * Method reference handed to the adapter; a tapped row calls back into onClick with its
     * DayRecord.
     */
    private final PeriodRecordsItemCallback mClickCallback = this::onClick;
    private long employeeId;
    private float dailyHours;
    private String projectName;
    private String employeeName;
    private long dateEndInMilli;
    private long dateStartInMilli;
    /**
     * Records loaded from the database. The list is cleared and refilled on the main thread each
     * time a query returns, and its entries are flagged in place when they fall on a holiday.
     */
    private final List<DayRecord> dayRecordList = new ArrayList<>();
    private HolidayListViewModel modelHoliday;
    /**
     * Result of RecordUtil.getWorkedDayHolidays for the latest holiday list; replaced on every
     * holiday emission, and updateListView only copies it.
     */
    private List<DayRecord> workedDayHolidays = new ArrayList<>();
    private PeriodRecordRecyclerViewAdapter mAdapter;
    private TextView textViewEmpResults;


    /**
     * -1 and empty strings mark values not yet read from the arguments; onViewCreated runs the
     * record query only when both range bounds are positive.
     */
    public PeriodRecordListFragment() {
        employeeId = -1;
        dailyHours = -1;
        projectName = "";
        employeeName = "";
        dateStartInMilli = -1;
        dateEndInMilli = -1;
    }

    /**
     * dayRecord
     *
     * @param dayRecord - DayRecord (times, status, etc.) sent to the next fragment (DayRecordListFragment) based on touched view to process single day
     */
    private void onClick(DayRecord dayRecord) {
        FragmentManager fmgr = getParentFragmentManager();
        Fragment fragment = new DayRecordListFragment();
        DateFormat df = DateFormat.getDateInstance();
        // Both ends of the period are the same date, so the next screen covers only the tapped
        // day; the string uses the same default date format that onCreate parses with.
        String[] periods = new String[]{df.format(dayRecord.getMinTimeIn()), df.format(dayRecord.getMinTimeIn())};
        Bundle data = new Bundle();
        // Only the employee id and the one-day period are passed on; the project filter is not.
        data.putLong("selectedEmployeeId", employeeId);
        data.putStringArray("datePeroid", periods);
        fragment.setArguments(data);
        FragmentTransaction transaction = fmgr.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // The back stack entry lets Back return to this list.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String[] periods = bundle.getStringArray("datePeroid");
            employeeId = bundle.getLong("selectedEmployeeId");
            int hrs = bundle.getInt("strategyHours");
            // strategy type 2: hours are given per week, spread over 5 working days
            if (bundle.getInt("strategyType") == Constant.STRATEGY_TYPE_WEEKLY) {
                // Example: strategyHours 40 with the weekly type gives 40 / 5f = 8.0 hours per
                // day; any other type keeps 40 as the daily target.
                dailyHours = (hrs / 5f);
            } else {
                dailyHours = hrs;
            }

            projectName = bundle.getString("selectedProjectName");
            employeeName = bundle.getString("selectedEmployeeName");
            // The range is used only when exactly two date strings are given; otherwise both
            // bounds stay -1 and no records are queried.
            if (periods != null && periods.length == 2) {
                // Parses with the default locale's date format, the one onClick writes; a string
                // in another format throws ParseException and leaves the bounds at -1.
                DateFormat fmt = DateFormat.getDateInstance();
                try {
                    Date dateStart = fmt.parse(periods[0]);
                    Date dateEnd = fmt.parse(periods[1]);
                    if (dateStart != null && dateEnd != null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(dateStart);
                        // The Calendar round trip keeps the parsed instant, so each bound is the
                        // start of its parsed day in milliseconds.
                        dateStartInMilli = cal.getTimeInMillis();
                        cal.setTime(dateEnd);
                        dateEndInMilli = cal.getTimeInMillis();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        HolidayListViewModel.HolidayListViewModelFactory factoryHoliday = new HolidayListViewModel.HolidayListViewModelFactory(requireActivity().getApplication());
        // Scoped to the activity, so the same view model instance is shared with other fragments
        // that ask the same activity for it.
        modelHoliday = new ViewModelProvider(requireActivity(), factoryHoliday).get(HolidayListViewModel.class);

        // getActivity is not null here because requireActivity has just succeeded.
        database = AppDatabase.getInstance(getActivity());
    }

    /**
     * Setup menu
     *
     * @param menu - current menu
     */
    @SuppressWarnings("RedundantIfStatement")
    private void createMenu(Menu menu) {
        // Hides the save, add and holiday-loading actions, which menuItemSelected does not handle;
        // each lookup is null-checked in case the current menu lacks the item.
        MenuItem menuSave = menu.findItem(R.id.action_save);
        if (menuSave != null) menuSave.setVisible(false);
        MenuItem menuAdd = menu.findItem(R.id.action_add_new);
        if (menuAdd != null) menuAdd.setVisible(false);
        MenuItem holidaysCz = menu.findItem(R.id.action_load_holidays_cz);
        if (holidaysCz != null) holidaysCz.setVisible(false);
    }

    private boolean menuItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // Only the toolbar Home item is consumed, by acting as Back; any other item returns false
        // so other providers can handle it.
        if (itemId == android.R.id.home) {
            FragmentActivity activity = getActivity();
            if (activity != null) activity.onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Init class to handle menu
     */
    private void setupMenu() {
        // Bound to the view lifecycle, so the provider is removed when the view is destroyed, and
        // a fresh one is added each time onViewCreated runs again.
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

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Set on every resume so the title comes back after returning from the screens this
            // fragment opens.
            activity.setTitle(getString(R.string.text_check_edit_records));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.record_period_fragment_list, container, false);
        hideKeyboard(view);
        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.list);
        Button buttonAddNew = view.findViewById(R.id.button_add_new_record);
        TextView viewEmpName = view.findViewById(R.id.textViewEmpName);
        textViewEmpResults = view.findViewById(R.id.textViewResults);
        recyclerView.setHasFixedSize(true);
        // Opens PeriodRecordAddFragment for the same employee.
        buttonAddNew.setOnClickListener(view1 -> goToAddNewRecordFragment());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        Context context = view.getContext();
        // The adapter exists before onViewCreated starts any loading, so updateListView can reach
        // mAdapter from both result callbacks.
        recyclerView.setAdapter(mAdapter = new PeriodRecordRecyclerViewAdapter(mClickCallback, context));
        // An empty project name means the list covers all projects.
        if (projectName.length() == 0)
            viewEmpName.setText(employeeName + " - " + getString(R.string.all_projects));
        else
            viewEmpName.setText(employeeName + " - " + projectName);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the parsed fields so onViewStateRestored can read them back without reparsing the
        // arguments.
        outState.putLong("employeeId", employeeId);
        outState.putFloat("dailyHours", dailyHours);
        outState.putString("projectName", projectName);
        outState.putString("employeeName", employeeName);
        outState.putLong("dateStartInMilli", dateStartInMilli);
        outState.putLong("dateEndInMilli", dateEndInMilli);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Null on first creation, in which case the values from onCreate stay.
        if (savedInstanceState != null) {
            employeeId = savedInstanceState.getLong("employeeId");
            dailyHours = savedInstanceState.getFloat("dailyHours");
            projectName = savedInstanceState.getString("projectName");
            employeeName = savedInstanceState.getString("employeeName");
            dateStartInMilli = savedInstanceState.getLong("dateStartInMilli");
            dateEndInMilli = savedInstanceState.getLong("dateEndInMilli");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMenu();
        Calendar calendar = Calendar.getInstance();
        // Both Date objects are captured by the lambdas below; the record query uses them only
        // when both bounds are positive, while the holiday observer uses them as they are.
        calendar.setTimeInMillis(dateStartInMilli);
        Date dateBegin = calendar.getTime();
        calendar.setTimeInMillis(dateEndInMilli);
        Date dateEnd = calendar.getTime();

        if (dateStartInMilli > 0 && dateEndInMilli > 0) {
            // Room queries run on the disk executor. The records are replaced and the list redrawn
            // on the main thread, where the holiday observer reads them too, unless the screen
            // has been left meanwhile.
            AppExecutors.getInstance().diskIO().execute(() -> {
                List<DayRecord> list = database.attendanceRecordDao().getDayRecords(dateBegin, dateEnd, employeeId, projectName, true);
                AppExecutors.getInstance().mainThread().execute(() -> {
                    if (!isAdded()) return;
                    // The list is replaced rather than appended to, so a repeated query does not
                    // duplicate rows.
                    dayRecordList.clear();
                    dayRecordList.addAll(list);
                    updateListView();
                });
            });
        }

        // Observed with the view lifecycle, so the observer is dropped with the view; LiveData
        // delivers its current value, if any, once the observer becomes active.
        modelHoliday.getHolidayList().observe(getViewLifecycleOwner(),
                (List<Holiday> listWorkedDays) -> {
                    // Recomputed for this fragment's range and daily hours on each emission,
                    // replacing the earlier result before the merge.
                    workedDayHolidays = RecordUtil.getWorkedDayHolidays(dateBegin, dateEnd, listWorkedDays, dailyHours,
                            false, false);
                    updateListView();
                });
    }

    /**
     * Merges records with worked-day holiday entries. A holiday entry on the same calendar day as
     * a record is dropped, and the record is flagged with the holiday reason instead, so each day
     * shows once. It runs after each of the two loads, so whichever finishes later produces the
     * complete merge.
     */
    private void updateListView() {
        Calendar calendar = Calendar.getInstance();
        // Works on a copy so removing matched days leaves workedDayHolidays intact for the next
        // call.
        List<DayRecord> holidaysList = new ArrayList<>(workedDayHolidays);
        for (DayRecord dayRecord : dayRecordList) {
            // Day key example: 2 February 2024 is day 33 of its year, giving 2024 * 1000 + 33 =
            // 2024033; day of year never exceeds 366, so keys from different years cannot collide.
            calendar.setTime(dayRecord.getMinTimeIn());
            // Days are compared by year and day of year.
            int checkedDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
            // Once every holiday entry has been matched, the remaining records have nothing to
            // compare against, so the loop stops.
            if (holidaysList.isEmpty()) break;
            Iterator<DayRecord> iterator = holidaysList.iterator();
            // Every holiday entry on the matching day is removed, not just the first.
            while (iterator.hasNext()) {
                DayRecord existing = iterator.next();
                calendar.setTime(existing.getMinTimeIn());
                int existingDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
                if (checkedDay == existingDay) {
                    iterator.remove();
                    // reason 5: attended on a holiday
                    List<Integer> workedDayReasons = dayRecord.getPresentReasons();
                    // The contains check keeps a record that is already flagged, for example by an
                    // earlier call, from getting the reason twice, because the reason list is
                    // changed in place.
                    if (!workedDayReasons.contains(Constant.PRESENCE_REASON_HOLIDAY)) workedDayReasons.add(Constant.PRESENCE_REASON_HOLIDAY);
                    dayRecord.setPresentReason(workedDayReasons);
                    dayRecordList.set(dayRecordList.indexOf(dayRecord), dayRecord);

                }
            }
        }

        // Unmatched holiday entries go in as a separate list, and the adapter merges and sorts the
        // two.
        mAdapter.setList(dayRecordList, holidaysList, dailyHours);
        // The count includes records plus unmatched holiday days, the same rows the adapter shows.
        textViewEmpResults.setText(getString(R.string.text_results) + " " + (dayRecordList.size() + holidaysList.size()));
    }

    private void goToAddNewRecordFragment() {
        FragmentManager fmgr = getParentFragmentManager();
        Fragment fragment = new PeriodRecordAddFragment();
        Bundle data = new Bundle();
        // Only the employee id is passed; the range and project are not.
        data.putLong("selectedEmployeeId", employeeId);
        fragment.setArguments(data);
        FragmentTransaction transaction = fmgr.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
