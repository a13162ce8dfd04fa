/*
 * Lets an employee type a PIN to see today's check-in, check-out and worked time, plus this week's
 * and this month's totals. The PIN is looked up on the disk executor; a match stores employeeId
 * and starts getAllWorkedHours, which reads today's DayRecord and then runs the week and month
 * sums on the same background thread, each posting its text to the main thread. Holiday days add
 * the employee's daily strategy hours to those totals, using a holiday list kept current by a
 * LiveData observer. employeeId is the state every query depends on and is -1 when no one is
 * matched.
 */
package com.obrolor.atdapplication.work;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.AppDatabase;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.DayRecord;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.Holiday;
import com.obrolor.atdapplication.datarepository.AttendanceRecordRepository;
import com.obrolor.atdapplication.datarepository.EmployeeRepository;
import com.obrolor.atdapplication.util.AppExecutors;
import com.obrolor.atdapplication.viewmodel.HolidayListViewModel;
import com.obrolor.atdapplication.util.RecordUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CheckHoursPinActivity extends AppCompatActivity {

    /**
     * -1 means no employee is matched; the hour queries start only after a PIN lookup sets a real
     * id.
     */
    private long employeeId = -1;
    /**
     * Carried through instance state alongside employeeId.
     */
    private int presentReason;

    private AttendanceRecordRepository attendanceRecordRepository;
    private EmployeeRepository employeeRepository;
    /**
     * Static, and assigned from AppDatabase.getInstance on each onCreate; the week and month sums
     * query it directly.
     */
    private static AppDatabase database;
    private LinearLayout linearLayoutError;
    private TextView textViewError;

    private TextView todayCheckIn, todayCheckOut, todayHours, thisWeekHours, thisMonthHours;

    /**
     * Empty until the holiday LiveData delivers, so sums computed before that count no holidays.
     */
    private List<Holiday> holidays = new ArrayList<>();

    /**
     * The month window runs from the first day of the current month to its last day and is set
     * once in onCreate.
     */
    private int startMonth = 0;
    private int startYear = 0;
    private int endDay = 0;
    private int endMonth = 0;
    private int endYear = 0;

    private TextView textViewDetectedPerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_hours_pin);
        employeeRepository = ((BasicApp) getApplication()).getEmployeeRepository();
        attendanceRecordRepository = ((BasicApp) getApplication()).getAttendanceRecordRepository();
        HolidayListViewModel holidayListViewModel = new ViewModelProvider(this,
                new HolidayListViewModel.HolidayListViewModelFactory(getApplication())).get(HolidayListViewModel.class);
        // A null emission leaves the previous list in place.
        holidayListViewModel.getHolidayList().observe(this, holidays -> {
            if (holidays != null) {
                this.holidays = holidays;
            }
        });
        Calendar calendar = Calendar.getInstance();
        startMonth = calendar.get(Calendar.MONTH);
        startYear = calendar.get(Calendar.YEAR);
        // getActualMaximum gives the length of the current month, e.g. 29 in a leap-year February.
        endDay = calendar.getActualMaximum(Calendar.DATE);
        endMonth = startMonth;
        endYear = startYear;
        database = AppDatabase.getInstance(getApplicationContext());
        EditText editTextPassword = findViewById(R.id.editTextNumberPassword);
        editTextPassword.requestFocus();
        todayHours = findViewById(R.id.textViewTodayHours);
        todayCheckIn = findViewById(R.id.textViewTodayCheckIn);
        todayCheckOut = findViewById(R.id.textViewTodayCheckOut);
        thisWeekHours = findViewById(R.id.textViewWeekHours);
        thisMonthHours = findViewById(R.id.textViewMonthHours);

        Button buttonTryAgain = findViewById(R.id.buttonTryAgain);
        // Clears the name, the PIN and the error, and resets employeeId to -1 so the screen
        // returns to its no-match state; the hour texts keep their last values.
        buttonTryAgain.setOnClickListener(v -> {
            textViewDetectedPerson.setText("");
            editTextPassword.setText("");
            linearLayoutError.setVisibility(View.INVISIBLE);
            employeeId = -1;
        });
        linearLayoutError = findViewById(R.id.linearLayoutError);
        linearLayoutError.setVisibility(View.INVISIBLE);
        textViewError = findViewById(R.id.textViewError);
        textViewDetectedPerson = findViewById(R.id.textViewDetectedPerson);
        editTextPassword.setOnEditorActionListener((v, actionId, event) -> {
            // Reacts either to a hardware Enter key event or to the soft keyboard's Done action;
            // an empty PIN does nothing.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                linearLayoutError.setVisibility(View.INVISIBLE);
                final String pinCode = editTextPassword.getText().toString();
                if (editTextPassword.getText().length() > 0) {
                    AppExecutors.getInstance().diskIO().execute(() -> {
                        // The lookup hits the database, so it runs on diskIO; UI updates go back
                        // through mainThread.
                        Employee employee = employeeRepository.getEmployeeByPinCode(pinCode);
                        if (employee != null) {
                            // Set on the background thread before getAllWorkedHours is posted, so
                            // the later queries see the matched id.
                            employeeId = employee.getEmployeeId();
                            AppExecutors.getInstance().mainThread().execute(() -> {
                                textViewDetectedPerson.setText(employee.getFullName());
                                getAllWorkedHours(employee.getStrategyType(), employee.getStrategyHours());
                            });
                        } else {
                            AppExecutors.getInstance().mainThread().execute(() -> {
                                textViewError.setText(getString(R.string.error_employee_not_found));
                                linearLayoutError.setVisibility(View.VISIBLE);
                            });
                        }
                    });
                }
            }
            // Returning false leaves the event unconsumed, so the editor's default handling still
            // runs.
            return false;
        });
    }

    /**
     * Everything runs on diskIO. Today's record is read first because its duration is passed as
     * todayTime to the week and month sums, which run in that order on the same thread before
     * today's three texts are posted.
     */
    void getAllWorkedHours(int strategyType, int strategyHours) {
        AppExecutors.getInstance().diskIO().execute(() -> {
            String workHours;
            String timeIn;
            String timeOut;
            long todayTime = 0;
            DayRecord dayRecord = attendanceRecordRepository.getDayRecordNow(employeeId);
            if (dayRecord != null) {
                todayTime = dayRecord.getWorkDuration();
                long hours = TimeUnit.MILLISECONDS.toHours(todayTime);
                // Minutes left after whole hours: 5,400,000 ms is 1 hour and 90 minutes in total,
                // so 30 minutes and the text 01:30.
                long minutes = TimeUnit.MILLISECONDS.toMinutes(todayTime) - (TimeUnit.MILLISECONDS.toHours(todayTime) * 60);
                workHours = String.format(Locale.US, "%02d:%02d", hours, minutes);
                SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.US);
                if (dayRecord.getMinTimeIn() != null) {
                    Date minTimeIn = dayRecord.getMinTimeIn();
                    timeIn = timeFormatter.format(minTimeIn);
                    if (dayRecord.getMaxTimeOut() != null) {
                        Date maxTimeOut = dayRecord.getMaxTimeOut();
                        // Check-out shows only when the latest time-out comes after the earliest
                        // time-in; otherwise, or when there is no time-out, it is a dash.
                        if (minTimeIn.before(maxTimeOut)) {
                            timeOut = timeFormatter.format(maxTimeOut);
                        } else {
                            timeOut = "-";
                        }
                    } else {
                        timeOut = "-";
                    }
                } else {
                    // No time-in recorded: check-in shows ??? while the record's duration is still
                    // shown.
                    timeIn = "???";
                    timeOut = "-";
                }
            } else {
                // No record today: all three texts show placeholders and todayTime stays 0 for the
                // totals.
                timeIn = "???";
                timeOut = "-";
                workHours = "???";
            }
            getWeekWorkedHours(todayTime, strategyType, strategyHours);
            getMonthWorkedHours(todayTime, strategyType, strategyHours);
            String finalTimeIn = timeIn;
            String finalTimeOut = timeOut;
            String finalWorkHours = workHours;
            AppExecutors.getInstance().mainThread().execute(() -> {
                todayCheckIn.setText(finalTimeIn);
                todayCheckOut.setText(finalTimeOut);
                todayHours.setText(finalWorkHours);
            });
        });
    }

    /**
     * Gets the total number of hours worked this month.
     *
     * @param todayTime The time worked today, in milliseconds.
     */
    void getMonthWorkedHours(long todayTime, int strategyType, int strategyHours) {
        Calendar calendar = Calendar.getInstance();
        // set(year, month, day) keeps the current time of day, so both bounds carry the present
        // clock time.
        calendar.set(startYear, startMonth, 1);
        Date fromDate = calendar.getTime();
        calendar.set(endYear, endMonth, endDay);
        Date toDate = calendar.getTime();
        // Stored day records in the month window are summed below, and todayTime is added on top
        // of them.
        List<DayRecord> dayRecords = database.attendanceRecordDao().getDayRecords(fromDate, toDate, employeeId, "", false);
        Calendar current = Calendar.getInstance();
        current.set(Calendar.MONTH, endMonth);
        current.set(Calendar.YEAR, endYear);
        current.set(Calendar.DATE, 1);
        int maxMonthDays = current.getActualMaximum(Calendar.DATE);
        // Fixed at noon so each month day is compared with holiday bounds at the same clock time,
        // unlike the week loop.
        current.set(Calendar.HOUR_OF_DAY, 12);
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.SECOND, 0);
        current.set(Calendar.MILLISECOND, 0);
        long totalHoursMillis = 0;
        double strategyHoursDouble;
        // strategy type 2 gives weekly hours, spread over five working days
        if (strategyType == Constant.STRATEGY_TYPE_WEEKLY) {
            strategyHoursDouble = strategyHours / 5.0f;
        } else {
            strategyHoursDouble = strategyHours;
        }
        // Worked example: a weekly strategy of 40 gives 40 / 5.0 = 8.0, scaled to 800 here and
        // divided back by 100 below, so each holiday day adds 8 × 3,600,000 = 28,800,000 ms. A
        // daily strategy of 8 gives the same.
        strategyHoursDouble = strategyHoursDouble * 100;
        for (int i = 1; i <= maxMonthDays; i++) {
            current.set(Calendar.DATE, i);
            Date date = current.getTime();
            for (Holiday holiday : holidays) {
                String fromHoliday = holiday.getFrom();
                String toHoliday = holiday.getTo();
                try {
                    // The holiday from and to strings are prefixed with endYear and a dash and
                    // parsed as yyyy-MM-dd, so they are expected as month-day values.
                    Date fromHolidayDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US).parse(endYear + "-" + fromHoliday + " 00:00:00");
                    Date toHolidayDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US).parse(endYear + "-" + toHoliday + " 23:59:59");
                    if (date.equals(fromHolidayDate) || date.equals(toHolidayDate) || (date.after(fromHolidayDate) && date.before(toHolidayDate))) {
                        // Each holiday whose range covers the day adds one day of strategy hours,
                        // so overlapping holidays on the same day add more than once.
                        totalHoursMillis = (long) (totalHoursMillis + (60.0 * 60 * 1000 * (strategyHoursDouble / 100.0)));
                    }
                } catch (ParseException e) {
                    // An unparsable holiday is printed and skipped, and the other holidays still
                    // count.
                    e.printStackTrace();
                }
            }
        }
        for (int i = 0; i < dayRecords.size(); i++) {
            totalHoursMillis += dayRecords.get(i).getWorkDuration();
        }
        totalHoursMillis += todayTime;
        // Formatted as hours:minutes with at least two digits each; totals over 99 hours print
        // more hour digits.
        long hours = TimeUnit.MILLISECONDS.toHours(totalHoursMillis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(totalHoursMillis) - (TimeUnit.MILLISECONDS.toHours(totalHoursMillis) * 60);
        String monthlyWorkHours = String.format(Locale.US, "%02d:%02d", hours, minutes);
        // The TextView is touched only on the main thread, since this method runs on diskIO.
        AppExecutors.getInstance().mainThread().execute(() -> thisMonthHours.setText(monthlyWorkHours));
    }

    /**
     * Gets the total number of hours worked this week.
     *
     * @param todayTime The time worked today, in milliseconds.
     */
    void getWeekWorkedHours(long todayTime, int strategyType, int strategyHours) {
        Date from, to;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Moves to Monday within the calendar's current week. The week is set to start on Monday,
        // so a Sunday belongs to the week that began the Monday before, whatever the locale.
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Monday keeps the current clock time, and to is six days later, the Sunday, at that same
        // time.
        from = cal.getTime();
        cal.add(Calendar.DAY_OF_MONTH, 6);
        to = cal.getTime();
        // Same query shape as the month sum, limited to Monday through Sunday of this week.
        List<DayRecord> dayRecords = database.attendanceRecordDao().getDayRecords(from, to, employeeId, "", false);
        long totalHoursMillis = 0;
        double strategyHoursDouble;
        // strategy type 2 gives weekly hours, spread over five working days
        if (strategyType == Constant.STRATEGY_TYPE_WEEKLY) {
            strategyHoursDouble = strategyHours / 5.0f;
        } else {
            strategyHoursDouble = strategyHours;
        }
        strategyHoursDouble = strategyHoursDouble * 100;
        for (int i = 0; i < 7; i++) {
            // The week's seven dates from Monday. Unlike the month loop, the time of day is not
            // reset here, so each day keeps the current clock time when compared with holiday
            // bounds.
            cal.setTime(from);
            cal.add(Calendar.DATE, i);
            Date date = cal.getTime();
            for (Holiday holiday : holidays) {
                // Holidays are placed in the year of the week's date, so a week across New Year
                // finds the holidays of both years.
                if (RecordUtil.isHoliday(date, holiday.getFrom(), holiday.getTo(), cal.get(Calendar.YEAR))) {
                    // Each matching holiday adds one day of strategy hours, e.g. 28,800,000 ms for
                    // a weekly strategy of 40.
                    totalHoursMillis = (long) (totalHoursMillis + 60 * 60 * 1000 * (strategyHoursDouble / 100.0f));
                }
            }
        }
        for (int i = 0; i < dayRecords.size(); i++) {
            totalHoursMillis = totalHoursMillis + dayRecords.get(i).getWorkDuration();
        }
        totalHoursMillis += todayTime;
        long hours = TimeUnit.MILLISECONDS.toHours(totalHoursMillis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(totalHoursMillis) - (TimeUnit.MILLISECONDS.toHours(totalHoursMillis) * 60);
        String weeklyWorkedHours = String.format(Locale.US, "%02d:%02d", hours, minutes);
        AppExecutors.getInstance().mainThread().execute(() -> thisWeekHours.setText(weeklyWorkedHours));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // employeeId survives recreation here, with presentReason carried alongside it.
        outState.putLong("employeeId", this.employeeId);
        outState.putInt("presentReason", this.presentReason);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the matched id; the hour texts are not recalculated here.
        this.employeeId = savedInstanceState.getLong("employeeId");
        this.presentReason = savedInstanceState.getInt("presentReason");
    }
}
