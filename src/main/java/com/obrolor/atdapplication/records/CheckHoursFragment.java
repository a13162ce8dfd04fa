/*
 * Shows how long the employee picked in an activity-shared view model has worked today, in the
 * current Monday-to-Sunday week and in the current calendar month. When the shared selection
 * changes, getAllWorkedHours runs on the disk executor. It reads today's record, then calls the
 * week and month methods on that same background thread, and each one posts its own text to the
 * main thread. The week and month totals add the stored day records, today's duration, and one
 * day's target hours for each holiday that covers a day. Holidays come from a list that an
 * observer keeps replacing, and the month bounds are fixed once in onCreate.
 */
package com.obrolor.atdapplication.records;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.AppDatabase;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.DayRecord;
import com.obrolor.atdapplication.data.model.Holiday;
import com.obrolor.atdapplication.datarepository.AttendanceRecordRepository;
import com.obrolor.atdapplication.util.AppExecutors;
import com.obrolor.atdapplication.viewmodel.HolidayListViewModel;
import com.obrolor.atdapplication.viewmodel.ShareEmployeeViewModel;
import com.obrolor.atdapplication.util.RecordUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CheckHoursFragment extends Fragment {

    /**
     * -1 stands for no employee selected. It is reset to -1 when the shared selection becomes
     * null, and the queries on the background thread read it when they run.
     */
    private long selectedEmployeeId = -1;
    private AttendanceRecordRepository attendanceRecordRepository;

    private ShareEmployeeViewModel modelShareEmployee;
    private TextView selectEmployee;

    private TextView todayHours;
    private TextView todayCheckIn;
    private TextView todayCheckOut;

    private TextView thisWeekHours;
    private TextView thisMonthHours;

    /**
     * Static, so every instance of this fragment shares it. It is set in onCreate and used
     * directly by the week and month queries.
     */
    private static AppDatabase database;
    /**
     * Starts empty, so the holiday loops add nothing until the observer delivers its first list.
     * The observer swaps in a whole new list rather than editing this one.
     */
    private List<Holiday> holidays = new ArrayList<>();

    /**
     * Bounds for the month total, set once in onCreate to the current month. endDay is that
     * month's last day, for example 30 for a thirty-day month.
     */
    private int startMonth = 0, startYear = 0;
    private int endDay = 0, endMonth = 0, endYear = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so the employee chosen in EmployeeListFragment is visible here
        // when the user comes back.
        modelShareEmployee = new ViewModelProvider(requireActivity(),
                new ShareEmployeeViewModel.ShareEmployeeViewModelFactory(requireActivity().getApplication()))
                .get(ShareEmployeeViewModel.class);
        BasicApp basicApp = (BasicApp) requireActivity().getApplication();
        attendanceRecordRepository = basicApp.getAttendanceRecordRepository();

        HolidayListViewModel holidayListViewModel = new ViewModelProvider(this,
                new HolidayListViewModel.HolidayListViewModelFactory(requireActivity().getApplication()))
                .get(HolidayListViewModel.class);
        // Observed with the fragment itself as owner rather than its view, so the list keeps
        // updating while the view is recreated. A null list leaves the previous one in place.
        holidayListViewModel.getHolidayList().observe(this, holidayList -> {
            if (holidayList != null) {
                holidays = holidayList;
            }
        });

        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);

        startMonth = currentMonth;
        startYear = currentYear;

        // getActualMaximum reads the month of this calendar, which is now, so endDay is the real
        // length of the current month.
        endDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        endMonth = currentMonth;
        endYear = currentYear;

        database = AppDatabase.getInstance(getActivity());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupMenu();

        // A new view's observer receives the current selection again, so returning from the
        // employee list recomputes all three totals.
        modelShareEmployee.getSelected().observe(getViewLifecycleOwner(), item -> {
            if (item != null) {

                selectEmployee.setText(item.employee.getFullName());
                // The id must be stored before getAllWorkedHours runs, because its background task
                // reads this field instead of taking the id as a parameter.
                selectedEmployeeId = item.employee.getEmployeeId();
                getAllWorkedHours(item.employee.getStrategyType(), item.employee.getStrategyHours());
            } else {
                selectEmployee.setText("");
                selectedEmployeeId = -1;
            }
        });
    }

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admin_check_hours, container, false);
        selectEmployee = view.findViewById(R.id.textViewSelectEmployee);
        // Replacing the container and adding to the back stack lets Back return here. The choice
        // then arrives through the shared view model.
        selectEmployee.setOnClickListener(view1 -> {
            FragmentManager fragmentManager = getParentFragmentManager();
            Fragment fragmentEmployeeList = new EmployeeListFragment();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragment_container, fragmentEmployeeList);
            ft.addToBackStack(null);
            ft.commit();
        });

        todayHours = view.findViewById(R.id.textViewTodayHours);
        todayCheckIn = view.findViewById(R.id.textViewTodayCheckIn);
        todayCheckOut = view.findViewById(R.id.textViewTodayCheckOut);

        thisWeekHours = view.findViewById(R.id.textViewWeekHours);
        thisMonthHours = view.findViewById(R.id.textViewMonthHours);

        return view;
    }


    /**
     * Both parameters only feed the per-day holiday target used by the week and month totals.
     */
    void getAllWorkedHours(final int strategyType, final int strategyHours) {
        AppExecutors.getInstance().diskIO().execute(() -> {
            // Placeholders shown when no record exists for today. Check-out also keeps "-" when
            // either time is missing or check-out is not after check-in.
            String checkIn = "???";
            String checkOut = "-";
            String todayHourString = "???";
            long todayHourMilli = 0;

            // Read inside the disk-executor task, using whatever employee id the field holds when
            // the task runs.
            DayRecord dayRecord = attendanceRecordRepository.getDayRecordNow(selectedEmployeeId);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

            if (dayRecord != null) {

                todayHourMilli = dayRecord.getWorkDuration();

                long hours = TimeUnit.MILLISECONDS.toHours(todayHourMilli);
                // Minutes left over after whole hours. For example, 9,000,000 ms is 2 hours and
                // 150 minutes, so 150 - 120 = 30 and the text becomes 02:30.
                long minutes = (TimeUnit.MILLISECONDS.toMinutes(todayHourMilli) - TimeUnit.MILLISECONDS.toHours(todayHourMilli) * 60);

                todayHourString = String.format(Locale.US, "%02d:%02d", hours, minutes);

                Date timeIn = dayRecord.getMinTimeIn();
                Date timeOut = dayRecord.getMaxTimeOut();

                if (timeIn != null) {
                    checkIn = timeFormat.format(timeIn);

                    if (timeOut != null) {
                        // A check-out that is equal to or earlier than check-in is not shown.
                        if (timeIn.before(timeOut)) {
                            checkOut = timeFormat.format(timeOut);
                        }
                    }
                }
            }

            // These run synchronously on this background thread and post their own text, so the
            // three areas of the screen update in separate main-thread tasks.
            getWeekWorkedHours(todayHourMilli, strategyType, strategyHours);
            getMonthWorkedHours(todayHourMilli, strategyType, strategyHours);

            String finalCheckIn = checkIn;
            String finalCheckOut = checkOut;
            String finalTodayHourString = todayHourString;

            // Views may only be touched on the main thread, so the effectively final copies are
            // handed over here.
            AppExecutors.getInstance().mainThread().execute(() -> {
                todayCheckIn.setText(finalCheckIn);
                todayCheckOut.setText(finalCheckOut);
                todayHours.setText(finalTodayHourString);
            });
        });
    }

    /**
     * Called only from the background task in getAllWorkedHours, because it queries the database
     * directly.
     */
    void getMonthWorkedHours(long todayMilli, int strategyType, int strategyHours) {
        Calendar cal = Calendar.getInstance();
        // Only year, month and day are set, so both from and to keep the current time of day.
        cal.set(startYear, startMonth, 1);
        Date from = cal.getTime();

        cal.set(endYear, endMonth, endDay);
        Date to = cal.getTime();

        // Stored day records for this employee between from and to. Today's duration is added
        // separately below.
        List<DayRecord> dayRecords = database.attendanceRecordDao().getDayRecords(from, to, selectedEmployeeId, "", false);

        Calendar cal2 = Calendar.getInstance();
        cal2.set(Calendar.MONTH, endMonth);
        cal2.set(Calendar.YEAR, endYear);
        cal2.set(Calendar.DAY_OF_MONTH, 1);

        int daysOfMonth = cal2.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Each day is probed at noon, so the comparison with holiday ranges does not depend on the
        // current time of day.
        cal2.set(Calendar.HOUR_OF_DAY, 12);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);

        // daily hours, scaled by 100
        double loadWorkedHours = strategyHours * 100.0;

        // Weekly hours are spread over five days using float division. For example, a weekly total
        // of 40 gives 8 hours a day, stored as 800.
        if (strategyType == Constant.STRATEGY_TYPE_WEEKLY) loadWorkedHours = strategyHours / 5f * 100.0;
        long workDuration = 0;

        for (int i = 1; i <= daysOfMonth; i++) {
            cal2.set(Calendar.DAY_OF_MONTH, i);
            Date myDate = cal2.getTime();

            for (Holiday holiday : holidays) {
                String fromDate = holiday.getFrom();
                String toDate = holiday.getTo();
                try {
                    // The holiday's from and to strings are appended after the year and a hyphen,
                    // so they are read as month and day within the month's own year. A
                    // ParseException skips only that holiday.
                    Date dateFrom = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US).parse(endYear + "-" + fromDate + " 00:00:00");
                    Date dateTo = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US).parse(endYear + "-" + toDate + " 23:59:59");

                    if (myDate.equals(dateFrom) || myDate.equals(dateTo)
                            || (myDate.after(dateFrom) && myDate.before(dateTo))) {
                        // Each holiday covering the day adds one day's target. For example, 800
                        // becomes 8 h, which is 28,800,000 ms.
                        workDuration = workDuration + (long) (((loadWorkedHours / 100.0) * 60 * 60 * 1000));
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        for (int i = 0; i < dayRecords.size(); i++) {
            workDuration = workDuration + dayRecords.get(i).getWorkDuration();
        }
        // Today's duration, passed in from getAllWorkedHours, is added on top of the stored
        // records.
        workDuration = workDuration + todayMilli;

        long hours = TimeUnit.MILLISECONDS.toHours(workDuration);
        long minutes = (TimeUnit.MILLISECONDS.toMinutes(workDuration) - TimeUnit.MILLISECONDS.toHours(workDuration) * 60);

        // %02d only pads short values, so totals of 100 hours or more show every digit, as in
        // 160:05.
        String hourString = String.format(Locale.US, "%02d:%02d", hours, minutes);

        AppExecutors.getInstance().mainThread().execute(() -> {
            thisMonthHours.setText(hourString);

        });
    }

    /**
     * Same sum as the month total, but over the current Monday-to-Sunday week, with holidays
     * matched through RecordUtil.isHoliday.
     */
    void getWeekWorkedHours(long todayMilli, int strategyType, int strategyHours) {
        Calendar calFrom = Calendar.getInstance();
        calFrom.setTime(new Date());
        // The week is set to start on Monday, so a Sunday belongs to the week that began the
        // Monday before, whatever the locale.
        calFrom.setFirstDayOfWeek(Calendar.MONDAY);
        // Moves to the Monday of the current week and keeps the current time of day. On a Sunday
        // this goes back six days because the week starts on Monday.
        calFrom.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        Date from = calFrom.getTime();

        // Sunday of the same week, at the same time of day.
        calFrom.add(Calendar.DAY_OF_MONTH, 6);
        Date to = calFrom.getTime();

        List<DayRecord> dayRecords = database.attendanceRecordDao().getDayRecords(from, to, selectedEmployeeId, "", false);

        // daily hours, scaled by 100
        double loadWorkedHours = strategyHours * 100.0;
        if (strategyType == Constant.STRATEGY_TYPE_WEEKLY) loadWorkedHours = strategyHours / 5f * 100.0;
        long workDuration = 0;

        for (int i = 0; i < 7; i++) {
            // The week's seven dates from Monday; each checked day keeps the current time of day.
            calFrom.setTime(from);
            calFrom.add(Calendar.DAY_OF_MONTH, i);
            Date myDate = calFrom.getTime();

            for (Holiday holiday : holidays) {
                // In the year of the week's date, so a week across New Year finds the holidays of
                // both years.
                if (RecordUtil.isHoliday(myDate, holiday.getFrom(), holiday.getTo(), calFrom.get(Calendar.YEAR))) {
                    // Same per-day credit as the month total. With a daily strategy of 8 hours,
                    // each matching holiday day adds 28,800,000 ms.
                    workDuration = workDuration + (long) (((loadWorkedHours / 100.0) * 60 * 60 * 1000));
                }
            }

        }

        for (int i = 0; i < dayRecords.size(); i++) {
            workDuration = workDuration + dayRecords.get(i).getWorkDuration();
        }
        workDuration = workDuration + todayMilli;

        long hours = TimeUnit.MILLISECONDS.toHours(workDuration);
        long minutes = (TimeUnit.MILLISECONDS.toMinutes(workDuration) - TimeUnit.MILLISECONDS.toHours(workDuration) * 60);

        String hourString = String.format(Locale.US, "%02d:%02d", hours, minutes);

        AppExecutors.getInstance().mainThread().execute(() -> {
            thisWeekHours.setText(hourString);
        });
    }

    private boolean menuItemSelected(@NonNull MenuItem item) {
        // Handles only the toolbar home button, passing it to the activity's back handling.
        // Returning false lets other items reach other providers.
        if (item.getItemId() == android.R.id.home) {

            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        }
        return false;
    }

    /**
     * Hides items that other screens contribute. findItem returns null when the menu lacks an
     * item, which is why each one is checked.
     */
    private void createMenu(@NonNull Menu menu) {
        MenuItem itemSave = menu.findItem(R.id.action_save);
        if (itemSave != null) {
            itemSave.setVisible(false);
        }
        MenuItem itemAdd = menu.findItem(R.id.action_add_new);
        if (itemAdd != null) {
            itemAdd.setVisible(false);
        }

        MenuItem itemLoadData = menu.findItem(R.id.action_load_holidays_cz);
        if (itemLoadData != null) {
            itemLoadData.setVisible(false);
        }
    }

    private void setupMenu() {
        // Bound to the view lifecycle at RESUMED, so the provider becomes active on resume and is
        // removed when the view is destroyed. This avoids a duplicate provider after the view is
        // recreated.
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

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Set on every resume, so the title comes back after returning from another screen.
            activity.setTitle(getString(R.string.text_check_hours));
        }
    }
}
