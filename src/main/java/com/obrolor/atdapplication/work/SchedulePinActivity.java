/*
 * Schedules attendance records with a presence reason (business trip, vacation or home office)
 * over a span of days, for an employee who identifies with a PIN. Entering the PIN looks the
 * employee up on the disk executor. Back on the main thread it fills the project spinner, enables
 * the register button and suggests times and dates. The register button checks every field, asks
 * what to do about holidays in the span when there are any, and then calls addRecordsToDB. That
 * method shows clashing existing records for deletion, or registers the new records and lists them
 * in a popup whose close button finishes the activity. The handlers share employeeId,
 * presentReason and the holiday list, and -1 in employeeId means no employee is known yet.
 */
package com.obrolor.atdapplication.work;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.Holiday;
import com.obrolor.atdapplication.datarepository.AttendanceRecordRepository;
import com.obrolor.atdapplication.datarepository.EmployeeRepository;
import com.obrolor.atdapplication.datarepository.ProjectWithEmployeesRepository;
import com.obrolor.atdapplication.records.AddedRecordRecyclerViewAdapter;
import com.obrolor.atdapplication.records.RecordItemCallback;
import com.obrolor.atdapplication.util.AppExecutors;
import com.obrolor.atdapplication.util.RecordUtil;
import com.obrolor.atdapplication.viewmodel.HolidayListViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SchedulePinActivity extends AppCompatActivity {
    /**
     * Keys for the time picker fragment's arguments: the starting hour, the starting minute, and
     * the view id of the text field that receives the picked time when the fragment has no
     * listener.
     */
    private static final String ARGS_HOUR = "hour";
    private static final String ARGS_MINUTE = "minute";
    private static final String ARGS_TARGET = "target";
    /**
     * Saved-state keys written by onSaveInstanceState and read back by onRestoreInstanceState; the
     * spinner key holds a position, not a project name.
     */
    private static final String KEY_EMPLOYEE_ID ="employeeId";
    private static final String KEY_REASON = "presentReason";
    private static final String KEY_SPINNER = "spinnerSelectPos";
    private static final String KEY_TIME_IN = "timeIn";
    private static final String KEY_TIME_OUT = "timeOut";
    private static final String KEY_DATE_FROM = "dateFrom";
    private static final String KEY_DATE_TO = "dateTo";
    /**
     * One or two digits, a colon, then one or two digits; String.matches needs the whole text to
     * match, so 8:5 passes and 123:00 or 08:00:00 do not, while the numeric ranges are checked
     * separately on register.
     */
    private static final String PATTERN_HHMM = "\\d{1,2}:\\d{1,2}";

    /**
     * The checked state of these switches goes, as the Saturday and Sunday flags, to the holiday
     * check, the lookup of existing records and the registration.
     */
    private SwitchCompat switchSat;
    private SwitchCompat switchSun;

    private AttendanceRecordRepository attendanceRecordRepository;
    private EmployeeRepository employeeRepository;
    private ProjectWithEmployeesRepository projectWithEmployeesRepository;
    /**
     * The LiveData observer in onCreate replaces this list as a whole; the constructor starts it
     * empty, so a register click before the first delivery still passes a list to the holiday
     * check.
     */
    private List<Holiday> holidays;

    /**
     * -1 means no employee is identified. A successful PIN lookup sets it, and the try-again
     * button and a failed lookup reset it. addRecordsToDB reads it on the disk thread when its
     * task runs.
     */
    private long employeeId = -1;
    /**
     * Defaults for the daily working hours and the break length; a successful PIN lookup replaces
     * them from the employee, and they only feed the suggested time-out.
     */
    private double dailyHours = 8;
    private int minBreakMinutes = 30;

    private TextView textViewTimeIn;
    private TextView textViewTimeOut;

    private TextView textViewError;
    private TextView textViewDateFrom;
    private TextView textViewDateTo;

    private Spinner spinnerProject;
    private LinearLayout linearLayoutError;
    private TextView textViewDetectedPerson;
    private Button buttonRegister;
    private Button buttonReasonBusiness;
    private Button buttonReasonVacation;
    private Button buttonReasonHome;
    /**
     * Holds one of the Constant.PRESENCE_REASON values. It starts as business trip, is changed by
     * the three reason buttons, survives recreation through the saved state and is passed to
     * registerLeaveRecords.
     */
    private int presentReason;

    /**
     * Sets up the holiday list before onCreate, so the field holds a list even before the holiday
     * LiveData delivers anything.
     */
    public SchedulePinActivity(){
        super();
        this.holidays = new ArrayList<>();
    }

    /**
     * Wires all views and handlers. No employee is looked up until a PIN is entered, so the
     * register button starts disabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_pin);

        // Each delivery swaps the whole list reference, and the register click uses whichever list
        // arrived last.
        Observer<List<Holiday>> holidayObserver = holidayList -> holidays = holidayList;
        ViewModelProvider.Factory factory =
                new HolidayListViewModel.HolidayListViewModelFactory(this.getApplication());
        HolidayListViewModel holidayListViewModel = new ViewModelProvider(this, factory)
                .get(HolidayListViewModel.class);
        holidayListViewModel.getHolidayList().observe(this, holidayObserver);

        // The three repositories come from the application object, so every screen using BasicApp
        // shares the same instances.
        employeeRepository = ((BasicApp) getApplication()).getEmployeeRepository();
        attendanceRecordRepository = ((BasicApp) getApplication()).getAttendanceRecordRepository();
        projectWithEmployeesRepository = ((BasicApp) getApplication())
                .getProjectWithEmployeesRepository();

        // The PIN field gets focus first because identifying the employee comes first; its
        // editor-action listener near the end of onCreate runs the lookup.
        EditText editTextPinCode = findViewById(R.id.editTextNumberPassword);
        editTextPinCode.requestFocus();

        textViewTimeIn = findViewById(R.id.textViewTimeIn);
        textViewTimeOut = findViewById(R.id.textViewTimeOut);

        Button buttonTryAgain =  findViewById(R.id.buttonTryAgain);
        // Clears the identification but leaves the register button enabled; a later register click
        // then stops at the employeeId check and shows the uncertain-employee error.
        buttonTryAgain.setOnClickListener(v ->{
            textViewDetectedPerson.setText("");
            editTextPinCode.setText("");
            linearLayoutError.setVisibility(View.INVISIBLE);
            employeeId = -1;
        });
        switchSat = findViewById(R.id.switchSat);
        switchSun = findViewById(R.id.switchSun);
        spinnerProject = findViewById(R.id.spinnerProject);
        linearLayoutError = findViewById(R.id.linearLayoutError);
        linearLayoutError.setVisibility(View.INVISIBLE);
        textViewError = findViewById(R.id.textViewError);
        textViewDetectedPerson = findViewById(R.id.textViewDetectedPerson);

        // Register starts disabled and grey. Only a successful PIN lookup, or a restore with a
        // known employee, turns it on. drawableNoEnable is reused by the not-found branch of the
        // lookup.
        buttonRegister = findViewById(R.id.buttonRegister);
        buttonRegister.setEnabled(false);
        Drawable drawableNoEnable = ContextCompat.getDrawable(this,
                R.drawable.button_action_normal_grey);
        buttonRegister.setBackground(drawableNoEnable);
        buttonRegister.setTextColor(Color.GRAY);

        textViewDateFrom = findViewById(R.id.textViewDateFrom);
        textViewDateTo = findViewById(R.id.textViewDateTo);

        buttonReasonBusiness= findViewById(R.id.buttonBusinessTrip);
        buttonReasonVacation = findViewById(R.id.buttonVacation);
        buttonReasonHome = findViewById(R.id.buttonHomeOffice);
        presentReason = Constant.PRESENCE_REASON_BUSINESS;//Business Trip
        // A reason button does nothing when its reason is already selected. Otherwise it takes the
        // selected border and accent color, gives the other two buttons the deselected border and
        // muted color, and stores its reason. The vacation and home-office handlers below follow
        // the same pattern.
        buttonReasonBusiness.setOnClickListener(v->{
            if(presentReason != Constant.PRESENCE_REASON_BUSINESS){
                v.setBackground(ContextCompat.getDrawable(this,
                        R.drawable.border_button_select));
                Drawable drawableDeselect = ContextCompat.getDrawable(this,
                        R.drawable.border_button_deselect);
                buttonReasonBusiness
                        .setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                buttonReasonHome.setBackground(drawableDeselect);
                buttonReasonHome
                        .setTextColor(ContextCompat.getColor(getApplicationContext(),
                                R.color.reply_black_900_alpha_060));
                buttonReasonVacation.setBackground(drawableDeselect);
                buttonReasonVacation
                        .setTextColor(ContextCompat.getColor(getApplicationContext(),
                                R.color.reply_black_900_alpha_060));
                presentReason = Constant.PRESENCE_REASON_BUSINESS;
            }
        });
        buttonReasonVacation.setOnClickListener(v->{
            if(presentReason != Constant.PRESENCE_REASON_VACATION){
                v.setBackground(ContextCompat.getDrawable(this,
                        R.drawable.border_button_select));
                Drawable drawableDeselect = ContextCompat.getDrawable(this,
                        R.drawable.border_button_deselect);
                buttonReasonVacation
                        .setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                buttonReasonHome.setBackground(drawableDeselect);
                buttonReasonHome
                        .setTextColor(ContextCompat.getColor(getApplicationContext(),
                                R.color.reply_black_900_alpha_060));
                buttonReasonBusiness.setBackground(drawableDeselect);
                buttonReasonBusiness
                        .setTextColor(ContextCompat.getColor(getApplicationContext(),
                                R.color.reply_black_900_alpha_060));
                presentReason = Constant.PRESENCE_REASON_VACATION;
            }

        });

        buttonReasonHome.setOnClickListener(v->{
            if(presentReason != Constant.PRESENCE_REASON_HOME_OFFICE){
                v.setBackground(ContextCompat.getDrawable(this,
                        R.drawable.border_button_select));
                Drawable drawableDeselect = ContextCompat.getDrawable(this,
                        R.drawable.border_button_deselect);
                buttonReasonHome.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                buttonReasonBusiness.setBackground(drawableDeselect);
                buttonReasonBusiness
                        .setTextColor(ContextCompat.getColor(getApplicationContext(),
                                R.color.reply_black_900_alpha_060));
                buttonReasonVacation.setBackground(drawableDeselect);
                buttonReasonVacation
                        .setTextColor(ContextCompat.getColor(getApplicationContext(),
                                R.color.reply_black_900_alpha_060));
                presentReason = Constant.PRESENCE_REASON_HOME_OFFICE;
            }

        });

        // Opens the picker at the date already in the field; when RecordUtil.getDateFromString
        // returns null for the text, the picker opens at today.
        textViewDateFrom.setOnClickListener(v ->{
            String dateS = textViewDateFrom.getText().toString();
            Date savedDate = RecordUtil.getDateFromString(dateS);
            if(savedDate == null)
                savedDate = new Date();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(savedDate);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            DatePickerDialog dateDialog = new DatePickerDialog(SchedulePinActivity.this,
                    (view1, year1, month1, dayOfMonth) -> {
                        // The third value is the day of the month. The month is
                        // zero-based, hence the +1. Dates before today are refused and the field
                        // keeps its old text.
                        if(!RecordUtil.isDateBeforeToday(year1, month1, dayOfMonth)){
                            // The text is an unpadded year-month-day, so the picker's month index
                            // 2 is written as 3; the PIN lookup writes the same format and the
                            // register click parses it back with RecordUtil.getDateFromString.
                            String date = year1 + "-" + (month1 + 1) + "-" + dayOfMonth;
                            textViewDateFrom.setText(date);
                        }else{
                            Toast.makeText(SchedulePinActivity.this, R.string.date_today,
                                    Toast.LENGTH_LONG).show();
                        }
                    } , year, month, day);
            dateDialog.show();
        });

        // Works like the start-date field but writes the end date; whether the end comes after the
        // start is checked only on register.
        textViewDateTo.setOnClickListener(v ->{
            String dateS = textViewDateTo.getText().toString();
            Date savedDate = RecordUtil.getDateFromString(dateS);
            if(savedDate == null)
                savedDate = new Date();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(savedDate);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            DatePickerDialog dateDialog = new DatePickerDialog(SchedulePinActivity.this,
                    (view1, year1, month1, dayOfMonth) -> {
                        if(!RecordUtil.isDateBeforeToday(year1, month1, dayOfMonth)){
                            String date = year1 + "-" + (month1 + 1) + "-" + dayOfMonth;
                            textViewDateTo.setText(date);
                        }else{
                            Toast.makeText(SchedulePinActivity.this, R.string.date_today,
                                    Toast.LENGTH_LONG).show();
                        }
                    } , year, month, day);
            dateDialog.show();
        });

        // Starts the picker at the hour and minute in the field when the text splits into exactly
        // two numbers. An empty field, a missing or extra colon, or a non-number falls back to the
        // current time. Numbers out of range, such as 30:99, are passed on unchanged.
        textViewTimeIn.setOnClickListener(v -> {
            int hour, minute;
            String timeIn = textViewTimeIn.getText().toString();
            if(timeIn.length() == 0){
                Calendar mCalendar = Calendar.getInstance();
                hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                minute = mCalendar.get(Calendar.MINUTE);
            }else{
                String[] timeData =timeIn.split(":");
                if (timeData.length == 2){
                    try{
                        hour = Integer.parseInt(timeData[0]);
                        minute = (Integer.parseInt(timeData[1]));
                    }catch (NumberFormatException e){
                        Calendar mCalendar = Calendar.getInstance();
                        hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                        minute = mCalendar.get(Calendar.MINUTE);
                    }
                }else{
                    Calendar mCalendar = Calendar.getInstance();
                    hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                    minute = mCalendar.get(Calendar.MINUTE);
                }
            }

            // Pads both numbers to two digits with Locale.US, so the text always matches
            // PATTERN_HHMM; hour 9 and minute 5 become 09:05.
            TimePickerDialog.OnTimeSetListener onTimeSetListener =
                    (view, hourOfDay, minute1) -> {
                        String time = String.format(Locale.US, "%02d:%02d",
                                        hourOfDay, minute1);
                        textViewTimeIn.setText(time);
            };

            // The listener goes into the fragment's constructor and the field id into its
            // arguments, so a fragment recreated without the listener can still find the field to
            // fill.
            TimePickerFragment newFragment =
                    newInstance(onTimeSetListener, hour, minute, R.id.textViewTimeIn);
            newFragment.show(getSupportFragmentManager(), "timePicker");

        });

        // Same as the time-in handler, but for the time-out field.
        textViewTimeOut.setOnClickListener(v ->{
            int hour, minute;
            String timeOut = textViewTimeOut.getText().toString();
            if(timeOut.length() == 0){
                Calendar mCalendar = Calendar.getInstance();
                hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                minute = mCalendar.get(Calendar.MINUTE);
            }else{
                String[] timeData =timeOut.split(":");
                if (timeData.length == 2){
                    try{
                        hour = Integer.parseInt(timeData[0]);
                        minute = (Integer.parseInt(timeData[1]));
                    }catch (NumberFormatException e){
                        Calendar mCalendar = Calendar.getInstance();
                        hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                        minute = mCalendar.get(Calendar.MINUTE);
                    }
                }else{
                    Calendar mCalendar = Calendar.getInstance();
                    hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                    minute = mCalendar.get(Calendar.MINUTE);
                }
            }

            TimePickerDialog.OnTimeSetListener onTimeSetListener =
                (view, hourOfDay, minute1) -> {
                    String time = String.format(Locale.US, "%02d:%02d",
                            hourOfDay, minute1);
                    textViewTimeOut.setText(time);
                };

            TimePickerFragment newFragment =
                    newInstance(onTimeSetListener, hour, minute, R.id.textViewTimeOut);
            newFragment.show(getSupportFragmentManager(), "timePicker");
        });

        // Checks run in a fixed order and stop at the first failure: known employee, time formats,
        // time ranges, time-out later than time-in, dates that parse, and an end date not before
        // the start date. Only then are the times merged into the dates and the holiday check run.
        buttonRegister.setOnClickListener(v -> {
            if(employeeId == -1){
                textViewError.setText(getString(R.string.error_uncertain_employee));
                linearLayoutError.setVisibility(View.VISIBLE);
                return;
            }

            int inHour = 0;
            int inMinute = 0;
            int outHour = 0;
            int outMinute = 0;

            String timeIn = textViewTimeIn.getText().toString();
            String timeOut = textViewTimeOut.getText().toString();
                //Check Time Format
                if(!timeIn.matches(PATTERN_HHMM)){
                    textViewTimeIn.setError(getString(R.string.error_time_format));
                    Toast.makeText(SchedulePinActivity.this, R.string.error_time_format,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if(!timeOut.matches(PATTERN_HHMM)){
                    textViewTimeOut.setError(getString(R.string.error_time_format));
                    Toast.makeText(SchedulePinActivity.this, R.string.error_time_format,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Hours 0 to 24 and minutes 0 to 59 are accepted, and hour 24 only as 24:00. After
                // the pattern check parseInt only sees one or two digits, but a
                // NumberFormatException would still get the same format error.
                String[] timeValues = timeIn.split(":");
                if(timeValues.length == 2){
                    try {
                        inHour = Integer.parseInt(timeValues[0]);
                        inMinute = Integer.parseInt(timeValues[1]);
                        if(inHour < 0 || inMinute < 0 || inHour > 24 || inMinute > 59){
                            textViewTimeIn.setError(getString(R.string.error_time_format));
                            Toast.makeText(SchedulePinActivity.this, R.string.error_time_format,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if(inHour == 24 && inMinute > 0){
                            textViewTimeIn.setError(getString(R.string.error_time_format));
                            Toast.makeText(SchedulePinActivity.this, R.string.error_time_format,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }catch (NumberFormatException exception){
                        textViewTimeIn.setError(getString(R.string.error_time_format));
                        Toast.makeText(SchedulePinActivity.this, R.string.error_time_format,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else {
                    // The pattern check already ensures exactly one colon, so this branch returns
                    // without a message.
                    return;
                }

                // The same parsing and range checks, applied to the time-out text.
                timeValues = timeOut.split(":");
                if(timeValues.length == 2){
                    try {
                        outHour = Integer.parseInt(timeValues[0]);
                        outMinute = Integer.parseInt(timeValues[1]);
                        if(outHour < 0 || outMinute < 0 || outHour > 24 || outMinute > 59){
                            textViewTimeOut.setError(getString(R.string.error_time_format));
                            Toast.makeText(SchedulePinActivity.this, R.string.error_time_format,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if(outHour == 24 && outMinute > 0){
                            textViewTimeOut.setError(getString(R.string.error_time_format));
                            Toast.makeText(SchedulePinActivity.this, R.string.error_time_format,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }catch (NumberFormatException exception){
                        textViewTimeOut.setError(getString(R.string.error_time_format));
                        Toast.makeText(SchedulePinActivity.this, R.string.error_time_format,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else {
                    return;
                }

                // Both times are set on today's date only to compare them. Calendar is lenient by
                // default, so a time-out of 24:00 rolls to midnight of the next day and counts as
                // later than a time-in earlier that day. Equal times fail, so 09:00 to 09:00 is
                // refused.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.set(Calendar.HOUR_OF_DAY, inHour);
                calendar.set(Calendar.MINUTE, inMinute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Date startTime = calendar.getTime();
                calendar.set(Calendar.HOUR_OF_DAY, outHour);
                calendar.set(Calendar.MINUTE, outMinute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Date finishTime = calendar.getTime();
                // Only the time of day is compared here, so a span of several days still needs
                // time-out later than time-in.
                if(!finishTime.after(startTime)){
                    textViewTimeOut.setError(getString(R.string.error_time_out));
                    Toast.makeText(SchedulePinActivity.this, R.string.error_time_out,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

            // Dates are checked only after the times have passed.
            String startDateS = textViewDateFrom.getText().toString();
            String endDateS = textViewDateTo.getText().toString();
            Date startDate = RecordUtil.getDateFromString(startDateS);
            Date endDate = RecordUtil.getDateFromString(endDateS);
            if(startDate == null){
                textViewDateFrom.setError(getString(R.string.error_date_format));
                Toast.makeText(SchedulePinActivity.this, R.string.error_date_format,
                        Toast.LENGTH_LONG).show();
                return;
            }

            if(endDate == null){
                textViewDateTo.setError(getString(R.string.error_date_format));
                Toast.makeText(SchedulePinActivity.this, R.string.error_date_format,
                        Toast.LENGTH_LONG).show();
                return;
            }

            // Equal start and end dates are allowed and give a one-day span.
            if(endDate.before(startDate)){
                textViewDateTo.setError(getString(R.string.end_date));
                Toast.makeText(SchedulePinActivity.this, R.string.end_date,
                        Toast.LENGTH_LONG).show();
                return;
            }

            // The same Calendar now puts the time-in on the start date and the time-out on the end
            // date. With 08:00 and 16:30 the span runs from 08:00 on the first day to 16:30 on the
            // last.
            calendar.setTime(startDate);
            calendar.set(Calendar.HOUR_OF_DAY, inHour);
            calendar.set(Calendar.MINUTE, inMinute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            startDate = calendar.getTime();
            calendar.setTime(endDate);
            calendar.set(Calendar.HOUR_OF_DAY, outHour);
            calendar.set(Calendar.MINUTE, outMinute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            endDate = calendar.getTime();

            // The spinner's first entry is the empty string added by the PIN lookup, so when no
            // project is chosen an empty name is passed on; a spinner with no adapter yet also
            // gives an empty name.
            String projectName;
            if(spinnerProject.getSelectedItem() != null)
                projectName = spinnerProject.getSelectedItem().toString();
            else
                projectName = "";
            boolean includeSat = switchSat.isChecked();
            boolean includeSun = switchSun.isChecked();

            // Only the size of the result matters here: any holiday found in the span, counting
            // the chosen weekend days, leads to the overwrite-or-skip question before anything is
            // stored.
            List<?> holidayInList = RecordUtil.getWorkedDayHolidays(
                    startDate, endDate,
                    holidays,
                    0.0f,
                    includeSat, includeSun);

            // With no holidays in the span, records are added directly and overwriteHoliday is
            // false.
            if(holidayInList.size() > 0){
                //show popup alert dialog
                popupAlertDialogHolidayOverlap(projectName,
                        startDate, endDate,
                        includeSat, includeSun);
            }else{
                addRecordsToDB(projectName, startDate, endDate,
                        includeSat, includeSun,
                        false);
            }
        });

        // Reacts to the keyboard's done action or to an Enter key event; event can be null for an
        // IME action, hence the null check. An empty PIN only hides the error panel.
        editTextPinCode.setOnEditorActionListener((textView, actionId, event) -> {
            if (
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    ) {
                linearLayoutError.setVisibility(View.INVISIBLE);
                String pinCode = editTextPinCode.getText().toString();
                if(editTextPinCode.getText().length() > 0){
                    // The repository calls run on the disk executor, and every view change is
                    // posted back to the main thread.
                    AppExecutors.getInstance().diskIO().execute(()->{
                        Employee employee = employeeRepository
                                .getEmployeeByPinCode(pinCode);
                        if(employee != null){
                            // employeeId is written here on the disk thread, before the UI update
                            // is posted.
                            employeeId = employee.getEmployeeId();
                            List<String> stringList;
                            // The leading empty string is the spinner's no-project entry; the
                            // employee's project names follow it when the repository returns a
                            // list.
                            List<String> data = new ArrayList<>();
                            data.add("");
                            stringList =
                                    projectWithEmployeesRepository
                                            .getProjectNameListByEmployeeId(employeeId);
                            if(stringList != null)
                                data.addAll(stringList);
                            List<String> finalData = new ArrayList<>(data);
                            AppExecutors.getInstance().mainThread().execute(()->{
                                textViewDetectedPerson.setText(employee.getFullName());

                                buttonRegister.setEnabled(true);
                                Drawable drawableEnable = ContextCompat.getDrawable(
                                        getApplicationContext(),
                                        R.drawable.button_action_normal);
                                buttonRegister.setBackground(drawableEnable);
                                buttonRegister.setTextColor(Color.BLACK);

                                ArrayAdapter<String> spinnerAdapter =
                                        new ArrayAdapter<>(this, R.layout.spinner_item_layout,
                                                R.id.text,
                                                finalData);
                                spinnerProject.setAdapter(spinnerAdapter);

                                // strategy type 2: weekly hours spread over five days
                                if(employee.getStrategyType() == Constant.STRATEGY_TYPE_WEEKLY){
                                    // Weekly strategy hours of 37.5 give 7.5 hours a day; for any
                                    // other strategy type the hours are used as a daily value.
                                    dailyHours = employee.getStrategyHours() / 5.0f;
                                }else{
                                    dailyHours = employee.getStrategyHours();
                                }

                                minBreakMinutes = employee.getMinBreakMinutes();

                                int startHour = 8;
                                int startMin = 0;
                                int finishHour;
                                int finishMin;

                                // hourInt truncates to whole hours, and minInt turns the fraction
                                // into minutes through hundredths. For 7.5 hours: 750 % 100 = 50,
                                // then 50 * 60 / 100 = 30, which gives 7 hours 30 minutes. For
                                // 7.25 hours: 25 * 60 / 100 = 15 minutes.
                                int hourInt = (int) (dailyHours * 100 / 100);
                                int minInt = (int)(dailyHours * 100 % 100 * 60 / 100);

                                // The break is added to the leftover minutes, and every whole hour
                                // of the sum is carried once it reaches 60. From 08:00 with 7.5
                                // hours and a 30-minute break: 30 + 30 = 60, so the suggested end is
                                // 16:00. With 8 hours and the same break it is 16:30.
                                if(minInt + minBreakMinutes < 60){
                                    finishHour = hourInt + startHour;
                                    finishMin = minInt + minBreakMinutes;
                                }else {
                                    finishHour = hourInt + startHour + (minInt + minBreakMinutes) / 60;
                                    finishMin = (minInt + minBreakMinutes) % 60;
                                }

                                String timeIn = String.format(Locale.US, "%02d:%02d",
                                        startHour, startMin);
                                String timeOut = String.format(Locale.US, "%02d:%02d",
                                        finishHour, finishMin);
                                // The suggested times are written only when both time fields are
                                // empty, so times already typed or restored are kept.
                                if(textViewTimeIn.length() == 0
                                            &&
                                        textViewTimeOut.length() == 0){
                                    textViewTimeIn.setText(timeIn);
                                    textViewTimeOut.setText(timeOut);
                                }

                                        //Calendar set time
                                Calendar calendar = Calendar.getInstance();
                                // Only today's date is read from this Calendar; the hour and
                                // minute set on it never reach the text.
                                calendar.setTime(new Date());
                                calendar.set(Calendar.HOUR_OF_DAY, startHour);
                                calendar.set(Calendar.MINUTE, startMin);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                                int day = calendar.get(Calendar.DAY_OF_MONTH);
                                int month = calendar.get(Calendar.MONTH);
                                int year = calendar.get(Calendar.YEAR);
                                String calendarDate = year + "-" + (month + 1) + "-" + day;
                                // The date fields get today's date only when both are empty.
                                if(textViewDateTo.length() == 0 && textViewDateFrom.length() == 0){
                                    textViewDateFrom.setText(calendarDate);
                                    textViewDateTo.setText(calendarDate);
                                }


                            });
                        }else{
                            // A PIN with no matching employee clears the identification and both
                            // time fields and greys the register button again. The date fields and
                            // the spinner keep what they had.
                            AppExecutors.getInstance().mainThread().execute(()->{
                                employeeId = -1;
                                textViewError.setText(getString(R.string.error_employee_not_found));
                                linearLayoutError.setVisibility(View.VISIBLE);
                                buttonRegister.setEnabled(false);
                                buttonRegister.setBackground(drawableNoEnable);
                                buttonRegister.setTextColor(Color.GRAY);

                                textViewTimeIn.setText("");
                                textViewTimeOut.setText("");
                            });
                        }
                    });
                }
            }

            // Returning false leaves the event unconsumed, so the framework's default handling for
            // the action still runs.
            return false;
        });
    }

    /**
     * The dialog cannot be dismissed with back or an outside touch, so the user must choose. Both
     * buttons dismiss it and call addRecordsToDB with the same span: the positive button passes
     * true for overwriteHoliday, the negative one false.
     */
    private void popupAlertDialogHolidayOverlap(final String projectName,
                                                final Date startDate, final Date finishDate,
                                                final boolean includeSat, final boolean includeSun){
        AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.popup_holiday_overlap_message))
                .setCancelable(false)
                .setPositiveButton(R.string.popup_holiday_overlap_overwrite,
                        (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            addRecordsToDB(projectName, startDate, finishDate,
                                    includeSat, includeSun,
                                    true);
                        })
                .setNegativeButton(R.string.popup_holiday_overlap_skip,
                        (dialogInterface, i) ->{
                            dialogInterface.dismiss();
                            addRecordsToDB(projectName, startDate, finishDate,
                                    includeSat, includeSun,
                                    false);
                        }).create();
        alert.show();
    }

    /**
     * If getExistRecords finds records for this employee in the span, counting the chosen weekend
     * days, nothing is registered and those records are shown instead. Otherwise the records are
     * registered and the result is reported on the main thread.
     */
    private void addRecordsToDB(final String projectName,
                                final Date startDate, final Date finishDate,
                                final boolean includeSat, final boolean includeSun,
                                final boolean overwriteHoliday){
        // employeeId and presentReason are read from the fields when this task runs, not when it
        // is queued.
        AppExecutors.getInstance().diskIO().execute(()->{
            List<AttendanceRecord> collisions = attendanceRecordRepository
                    .getExistRecords(employeeId, startDate, finishDate,
                            includeSat, includeSun);
            if(collisions.size() == 0){
                List<AttendanceRecord> addedList = attendanceRecordRepository
                        .registerLeaveRecords(startDate, finishDate, presentReason,
                                0, employeeId,
                                projectName, Constant.PUNCH_METHOD_PIN,
                                includeSat, includeSun,
                                overwriteHoliday);
                // A null result is reported as a failure, an empty list as nothing added, and a
                // non-empty list opens the result popup.
                AppExecutors.getInstance().mainThread().execute(()->{
                    if(addedList != null){
                        if(!addedList.isEmpty()){
                            popupWindowAddedResult(addedList);
                        }else{
                            Toast.makeText(SchedulePinActivity.this,
                                    R.string.message_no_records_added,
                                    Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),
                                R.string.fail_registered,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }else{
                // Showing the clashing records is the only outcome in this case; the user has to
                // press register again after deleting them.
                AppExecutors.getInstance().mainThread().execute(()-> {
                    popupWindowExistResult(collisions);
                });
            }
        });
    }

    /**
     * Saves the identified employee, the spinner position, the reason and the four text fields;
     * the spinner's contents are not saved and are rebuilt on restore.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_EMPLOYEE_ID, employeeId);
        outState.putInt(KEY_SPINNER, spinnerProject.getSelectedItemPosition());
        outState.putInt(KEY_REASON, presentReason);
        outState.putString(KEY_TIME_IN, textViewTimeIn.getText().toString());
        outState.putString(KEY_TIME_OUT, textViewTimeOut.getText().toString());
        outState.putString(KEY_DATE_FROM, textViewDateFrom.getText().toString());
        outState.putString(KEY_DATE_TO, textViewDateTo.getText().toString());

    }

    /**
     * Runs after onCreate when the activity is recreated, so it overrides the defaults set there.
     * It restores the texts, employeeId and the reason, restyles the reason buttons, and with a
     * known employee reloads the projects and enables register again.
     */
    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Always call the superclass so it can restore the view hierarchy
        String timeIn = savedInstanceState.getString(KEY_TIME_IN, "");
        String timeOut = savedInstanceState.getString(KEY_TIME_OUT, "");
        String dateFrom = savedInstanceState.getString(KEY_DATE_FROM, "");
        String dateTo = savedInstanceState.getString(KEY_DATE_TO, "");
        textViewTimeIn.setText(timeIn);
        textViewTimeOut.setText(timeOut);
        textViewDateFrom.setText(dateFrom);
        textViewDateTo.setText(dateTo);


        // onSaveInstanceState always writes this key, so a saved -1 comes back when no employee
        // was known.
        employeeId = savedInstanceState.getLong(KEY_EMPLOYEE_ID);
        int spinnerSelect = savedInstanceState.getInt(KEY_SPINNER, 0);
        presentReason = savedInstanceState.getInt(KEY_REASON);

        Drawable drawableEnable =
                ContextCompat.getDrawable(this,
                        R.drawable.border_button_select);
        Drawable drawableDeselect = ContextCompat.getDrawable(this,
                R.drawable.border_button_deselect);
        int colorEnable = ContextCompat.getColor(this,
                R.color.colorAccent);
        int colorDisable = ContextCompat.getColor(this,
                R.color.reply_black_900_alpha_060);
        // Styles the three reason buttons to match the restored reason; a value outside the three
        // constants leaves all three deselected.
        switch (presentReason) {
            case Constant.PRESENCE_REASON_BUSINESS:
                buttonReasonBusiness.setBackground(drawableEnable);
                buttonReasonBusiness.setTextColor(colorEnable);

                buttonReasonHome.setBackground(drawableDeselect);
                buttonReasonHome.setTextColor(colorDisable);

                buttonReasonVacation.setBackground(drawableDeselect);
                buttonReasonVacation.setTextColor(colorDisable);
                break;
            case Constant.PRESENCE_REASON_VACATION:
                buttonReasonBusiness.setBackground(drawableDeselect);
                buttonReasonBusiness.setTextColor(colorDisable);

                buttonReasonHome.setBackground(drawableDeselect);
                buttonReasonHome.setTextColor(colorDisable);

                buttonReasonVacation.setBackground(drawableEnable);
                buttonReasonVacation.setTextColor(colorEnable);
                break;
            case Constant.PRESENCE_REASON_HOME_OFFICE:
                buttonReasonBusiness.setBackground(drawableDeselect);
                buttonReasonBusiness.setTextColor(colorDisable);

                buttonReasonHome.setBackground(drawableEnable);
                buttonReasonHome.setTextColor(colorEnable);

                buttonReasonVacation.setBackground(drawableDeselect);
                buttonReasonVacation.setTextColor(colorDisable);
                break;
            default:
                buttonReasonBusiness.setBackground(drawableDeselect);
                buttonReasonBusiness.setTextColor(colorDisable);

                buttonReasonHome.setBackground(drawableDeselect);
                buttonReasonHome.setTextColor(colorDisable);

                buttonReasonVacation.setBackground(drawableDeselect);
                buttonReasonVacation.setTextColor(colorDisable);
        }
        // Loads the projects the same way as the PIN lookup. The saved position is applied only if
        // it fits the reloaded list, so position 3 needs at least four entries, counting the
        // leading empty one.
        if (employeeId > -1) {
            AppExecutors.getInstance().diskIO().execute(() -> {
                List<String> stringList;
                List<String> data = new ArrayList<>();
                data.add("");
                stringList =
                        projectWithEmployeesRepository
                                .getProjectNameListByEmployeeId(employeeId);
                if (stringList != null)
                    data.addAll(stringList);
                List<String> finalData = new ArrayList<>(data);

                AppExecutors.getInstance().mainThread().execute(() -> {
                    ArrayAdapter<String> spinnerAdapter =
                            new ArrayAdapter<>(this, R.layout.spinner_item_layout,
                                    R.id.text,
                                    finalData);
                    spinnerProject.setAdapter(spinnerAdapter);
                    if(spinnerSelect < finalData.size())
                        spinnerProject.setSelection(spinnerSelect);

                    buttonRegister.setEnabled(true);
                    Drawable drawableNormal = ContextCompat.getDrawable(
                            getApplicationContext(),
                            R.drawable.button_action_normal);
                    buttonRegister.setBackground(drawableNormal);
                    buttonRegister.setTextColor(Color.BLACK);
                });
            });
        }
    }


    /**
     * Lists the records that block registration. Tapping one asks for confirmation, then deletes
     * it through the repository, removes it from the list and closes the popup.
     */
    private void popupWindowExistResult(final List<AttendanceRecord> recordList){
        LayoutInflater inflater =
                (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate a custom view using layout inflater
        View view = inflater.inflate(R.layout.popwindow_collision_result,null);
        // Initialize a new instance of popup window
        PopupWindow popupWindow = new PopupWindow(
                view, // Custom view to show in popup window
                LinearLayout.LayoutParams.MATCH_PARENT, // Width of popup window
                LinearLayout.LayoutParams.WRAP_CONTENT  // Window height
        );
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewResult);
        Button buttonClose = view.findViewById(R.id.buttonClose);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        RecordItemCallback itemCallback = (record) -> {
            new android.app.AlertDialog.Builder(SchedulePinActivity.this)
                    .setTitle(R.string.delete_record_title)
                    .setPositiveButton(R.string.delete, (dialog, which) -> {
                        // The repository call runs from the dialog's click callback on the main
                        // thread, and the popup closes after one deletion.
                        attendanceRecordRepository.deleteRecord(record);
                        recordList.remove(record);
                        popupWindow.dismiss();
                    })
                    .setNegativeButton(R.string.give_up, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();


        };

        final ExistRecordRecyclerViewAdapter adapter =
                new ExistRecordRecyclerViewAdapter(itemCallback, this);
        recyclerView.setAdapter(adapter);
        // The adapter gets the same list object that the delete callback removes records from.
        adapter.setList(recordList);

        // Set a background drawable for popup window
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        // Set the popup window outside touchable or not
        popupWindow.setOutsideTouchable(false);

        // Set the popup window should be focusable or not
        popupWindow.setFocusable(true);

        view.measure(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The height is measured before showing so that y puts the popup's bottom edge at the
        // decor view's bottom; a 1920-pixel decor view and a 600-pixel popup give y = 1320.
        int popupHeight = view.getMeasuredHeight();
        // finally, display popup window at the bottom
        popupWindow.showAtLocation(
                getWindow().getDecorView(),
                Gravity.NO_GRAVITY,
                0,
                getWindow().getDecorView().getHeight() - popupHeight
        );
        buttonClose.setOnClickListener(v -> {
            // Dismiss popup window
            popupWindow.dismiss();
        });
    }

    /**
     * Lists the records just registered. Unlike the collision popup, its close button also
     * finishes the activity, which ends the scheduling flow.
     */
    private void popupWindowAddedResult(final List<AttendanceRecord> recordList){
        final PopupWindow popupWindow;
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate a custom view using layout inflater
        View view = inflater.inflate(R.layout.popwindow_update_result,null);

        // Initialize a new instance of popup window
        popupWindow = new PopupWindow(
                view, // Custom view to show in popup window
                LinearLayout.LayoutParams.MATCH_PARENT, // Width of popup window
                LinearLayout.LayoutParams.WRAP_CONTENT  // Window height
        );
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewResult);
        Button buttonClose = view.findViewById(R.id.buttonClose);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        final AddedRecordRecyclerViewAdapter adapter =
                new AddedRecordRecyclerViewAdapter(this);
        recyclerView.setAdapter(adapter);
        // The list comes straight from registerLeaveRecords and is not empty, because
        // addRecordsToDB calls this only for a non-empty result.
        adapter.setList(recordList);

        // Set a background drawable for popup window
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        // Set the popup window outside touchable or not
        popupWindow.setOutsideTouchable(false);

        // Set the popup window should be focusable or not
        popupWindow.setFocusable(true);

        view.measure(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int popupHeight = view.getMeasuredHeight();
        // finally, display popup window at the bottom
        popupWindow.showAtLocation(
                getWindow().getDecorView(),
                Gravity.NO_GRAVITY,
                0,
                getWindow().getDecorView().getHeight() - popupHeight
        );
        buttonClose.setOnClickListener(v -> {
            // Dismiss popup window
            popupWindow.dismiss();
            // Finishing after the popup closes means a successful registration leaves this screen.
            finish();
        });
    }

    /**
     * Shows a TimePickerDialog; the initial time comes from the arguments and the listener from
     * the constructor, or after a recreation from the field id in the arguments.
     */
    public static class TimePickerFragment extends DialogFragment{
        /**
         * Null when the system recreated the fragment through the no-argument constructor;
         * onCreateDialog then writes the time to the view whose id is in the arguments.
         */
        private final TimePickerDialog.OnTimeSetListener listener;

        /**
         * Used when the fragment is restored after the activity is recreated; the picked time then
         * goes to the field whose id the arguments hold.
         */
        public TimePickerFragment(){
            this(null);
        }

        public TimePickerFragment(TimePickerDialog.OnTimeSetListener listener){
            super();
            this.listener = listener;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // Missing arguments, or a missing hour or minute key, fall back to the current time.
            Bundle args = getArguments();
            int hour, min;
            Calendar calendar = Calendar.getInstance();
            if (args != null){
                hour = args.getInt(ARGS_HOUR, calendar.get(Calendar.HOUR_OF_DAY));
                min = args.getInt(ARGS_MINUTE, calendar.get(Calendar.MINUTE));
            }else {
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                min = calendar.get(Calendar.MINUTE);

            }
            // The fallback looks up the target id among the host activity's views each time a time
            // is set, and formats it the same two-digit way as the listeners in onCreate.
            TimePickerDialog.OnTimeSetListener onTimeSet = listener != null ? listener
                    : (view, hourOfDay, minute) -> ((TextView) requireActivity().findViewById(
                            requireArguments().getInt(ARGS_TARGET)))
                            .setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
            // The final true asks for a 24-hour clock, which suits the HH:MM text and the 0 to 24
            // hour check on register.
            return new TimePickerDialog(requireActivity(), onTimeSet, hour, min, true);
        }
    }

    /**
     * Puts the initial hour and minute and the id of the field to fill into the fragment
     * arguments, which onCreateDialog reads back.
     */
    static TimePickerFragment newInstance(TimePickerDialog.OnTimeSetListener listener,
                                          int hour, int minute, int target){
        Bundle args = new Bundle();
        args.putInt(ARGS_HOUR, hour);
        args.putInt(ARGS_MINUTE, minute);
        args.putInt(ARGS_TARGET, target);
        // The listener lives only in the fragment instance, not in the arguments, which is why the
        // target id is stored as well.
        TimePickerFragment fragment = new TimePickerFragment(listener);
        fragment.setArguments(args);
        return fragment;
    }

}
