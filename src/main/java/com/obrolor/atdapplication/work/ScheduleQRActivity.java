/*
 * Lets a user scan an employee's QR code with the front camera and then register attendance
 * records for that employee over a date range, with a time in, a time out, a reason (business
 * trip, home office or vacation), an optional project and optional weekend days. Once the camera
 * permission is granted, createCameraSource builds the detector pipeline and onResume starts it;
 * decoded barcodes reach onObjectDetected through the static listener of BarcodeGraphicTracker.
 * onObjectDetected parses the code, looks the employee up on the disk executor, fills default
 * times and dates, and enables Register only when the code's hash matches. The Register handler
 * validates the fields and then calls addRecordsToDB, going first through a holiday-overlap dialog
 * when the range meets holidays. Results come back to the main thread and are shown in bottom
 * popups. State shared across these steps lives in employeeId, presentReason and resultDetected,
 * plus the static Constant.saveDetectFrame flag.
 */
package com.obrolor.atdapplication.work;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.base.Utils;
import com.obrolor.atdapplication.camera.CameraSource;
import com.obrolor.atdapplication.camera.CameraSourcePreview;
import com.obrolor.atdapplication.camera.GraphicOverlay;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the tracker's detector listener so that onObjectDetected receives decoded barcodes.
 * The registration is made in onCreate and removed in onDestroy.
 */
public class ScheduleQRActivity extends AppCompatActivity
        implements BarcodeGraphicTracker.BarcodeDetectorListener {

    /**
     * Built only once the camera permission is granted. It is null before that and after a failed
     * start, and while it is null startCameraSource does nothing.
     */
    private CameraSource mCameraSource;
    private CameraSourcePreview mPreview;
    /**
     * Static and public, so it is shared by all instances of this activity. onDestroy clears it
     * only while it still points at this instance's view.
     */
    public static GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    /**
     * Wraps the Play services barcode detector. The static getBitmap_transfer result of its class
     * decides whether a detection is accepted, and onDestroy releases it.
     */
    private CaptureBarcodeDetector captureBarcodeDetector;

    /**
     * Request code passed to the Play services error dialog in startCameraSource.
     */
    private static final int RC_HANDLE_GMS = 9001;
    /**
     * Request code of the camera permission request. onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    private TextView textViewDetectedPerson;
    private TextView textViewTimeIn;
    private TextView textViewTimeOut;
    private TextView textViewDateFrom;
    private TextView textViewDateTo;
    private Button buttonReasonBusiness;
    private Button buttonReasonHome;
    private Button buttonReasonVacation;

    private LinearLayout linearLayoutError;
    private TextView textViewError;
    private Spinner spinnerProject;
    private SwitchCompat switchSat;
    private SwitchCompat switchSun;


    /**
     * Set once a detection is accepted, so later frames and overlay taps are ignored;
     * setDefaultStatus clears it again, for instance from the Try Again button.
     */
    private boolean resultDetected = false;

    private Button buttonRegister;

    /**
     * -1 means no verified employee. It takes a real id only when a scanned code's hash matches,
     * or when one is restored after recreation. While it is -1 the Register handler only shows the
     * uncertain-employee error.
     */
    private long employeeId = -1L;

    private ProjectWithEmployeesRepository projectWithEmployeesRepository;
    private EmployeeRepository employeeRepository;
    private AttendanceRecordRepository attendanceRecordRepository;

    /**
     * Defaults in force until an employee is scanned. onObjectDetected replaces both from the
     * employee's settings and uses them to suggest the time out.
     */
    private double dailyHours = 8.0;
    private int minBreakMinutes = 30;

    /**
     * Starts empty and is replaced by each emission of the holiday LiveData, so a Register click
     * made before the first emission checks the range against no holidays.
     */
    private List<Holiday> holidays = new ArrayList<Holiday>();
    /**
     * Holds one of the three Constant.PRESENCE_REASON values chosen with the reason buttons. It is
     * read when the records are written and is saved across recreation.
     */
    private int presentReason;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Keeps the screen on while the camera waits for a code.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.schedule_qrcode);

        HolidayListViewModel viewModel = new ViewModelProvider(
                this, new HolidayListViewModel.HolidayListViewModelFactory(this.getApplication())).
                get(HolidayListViewModel.class);

        // The observer is bound to this activity's lifecycle, so it receives updates only while
        // the activity is active and is removed when it is destroyed.
        viewModel.getHolidayList().observe(this, holidayEntities -> holidays = holidayEntities );

        // The repositories come from the application object, so they are shared with the rest of
        // the app rather than owned by this screen.
        employeeRepository = ((BasicApp)getApplication()).getEmployeeRepository();
        attendanceRecordRepository = ((BasicApp)getApplication()).getAttendanceRecordRepository();
        projectWithEmployeesRepository = ((BasicApp) getApplication()).getProjectWithEmployeesRepository();

        ActionBar actionBar = getSupportActionBar();
        // The action bar can be missing for some themes, hence the null check before the up button
        // is enabled.
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        switchSat = findViewById(R.id.switchSat);
        switchSun = findViewById(R.id.switchSun);
        spinnerProject = findViewById(R.id.spinnerProject);
        mPreview = findViewById(R.id.preview);
        textViewTimeIn = findViewById(R.id.textViewTimeIn);
        textViewTimeOut = findViewById(R.id.textViewTimeOut);
        mGraphicOverlay = findViewById(R.id.graphicOverlay);

        Button buttonTryAgain = (Button) findViewById(R.id.buttonTryAgain);
        // Try Again resets only the detection gate and hides the error panel. The employee id, the
        // entered fields and the Register button keep their state.
        buttonTryAgain.setOnClickListener(v -> {
            setDefaultStatus();

        });

        linearLayoutError = (LinearLayout) findViewById(R.id.linearLayoutError);
        linearLayoutError.setVisibility(View.GONE);

        textViewError = (TextView) findViewById(R.id.textViewError);

        buttonRegister = (Button) findViewById(R.id.buttonRegister);
        // Register starts disabled and grey. It is enabled when a scanned hash matches, or when a
        // saved employee id is restored.
        buttonRegister.setEnabled(false);
        Drawable drawableRegister = ContextCompat.getDrawable(this, R.drawable.button_action_normal_grey);
        buttonRegister.setBackground(drawableRegister);
        buttonRegister.setTextColor(Color.GRAY);

        textViewDateFrom = (TextView) findViewById(R.id.textViewDateFrom);
        textViewDateTo = (TextView) findViewById(R.id.textViewDateTo);

        buttonReasonBusiness = (Button) findViewById(R.id.buttonBusinessTrip);
        buttonReasonVacation = (Button) findViewById(R.id.buttonVacation);
        buttonReasonHome = (Button) findViewById(R.id.buttonHomeOffice);

        // Business trip is the reason used when no reason button is clicked.
        presentReason = Constant.PRESENCE_REASON_BUSINESS;

        // The three reason buttons behave like a radio group. A click on the reason already
        // selected changes nothing. Otherwise the clicked button gets the select border and accent
        // text, the other two get the deselect border and gray text, and presentReason is updated.
        // The vacation and home-office listeners below follow the same pattern.
        buttonReasonBusiness.setOnClickListener(v -> {
            if (presentReason != Constant.PRESENCE_REASON_BUSINESS) {
                v.setBackground(ContextCompat.getDrawable(ScheduleQRActivity.this, R.drawable.border_button_select));

                Drawable drawableButton = ContextCompat.getDrawable(ScheduleQRActivity.this, R.drawable.border_button_deselect);

                buttonReasonBusiness.setTextColor(ContextCompat.getColor(ScheduleQRActivity.this, R.color.colorAccent));
                buttonReasonHome.setBackground(drawableButton);
                buttonReasonHome.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.reply_black_900_alpha_060));
                buttonReasonVacation.setBackground(drawableButton);
                buttonReasonVacation.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.reply_black_900_alpha_060));

                presentReason = Constant.PRESENCE_REASON_BUSINESS;
            }
        });

        // Same pattern as the business button, selecting vacation.
        buttonReasonVacation.setOnClickListener(v -> {
            if (presentReason != Constant.PRESENCE_REASON_VACATION) {
                v.setBackground(ContextCompat.getDrawable(ScheduleQRActivity.this, R.drawable.border_button_select));

                Drawable drawableButton = ContextCompat.getDrawable(ScheduleQRActivity.this, R.drawable.border_button_deselect);

                buttonReasonVacation.setTextColor(ContextCompat.getColor(ScheduleQRActivity.this, R.color.colorAccent));
                buttonReasonHome.setBackground(drawableButton);
                buttonReasonHome.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.reply_black_900_alpha_060));
                buttonReasonBusiness.setBackground(drawableButton);
                buttonReasonBusiness.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.reply_black_900_alpha_060));

                presentReason = Constant.PRESENCE_REASON_VACATION;
            }
        });

        // Same pattern as the business button, selecting home office.
        buttonReasonHome.setOnClickListener(v -> {
            if (presentReason != Constant.PRESENCE_REASON_HOME_OFFICE) {
                v.setBackground(ContextCompat.getDrawable(ScheduleQRActivity.this, R.drawable.border_button_select));

                Drawable drawableButton = ContextCompat.getDrawable(ScheduleQRActivity.this, R.drawable.border_button_deselect);

                buttonReasonHome.setTextColor(ContextCompat.getColor(ScheduleQRActivity.this, R.color.colorAccent));
                buttonReasonBusiness.setBackground(drawableButton);
                buttonReasonBusiness.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.reply_black_900_alpha_060));
                buttonReasonVacation.setBackground(drawableButton);
                buttonReasonVacation.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.reply_black_900_alpha_060));

                presentReason = Constant.PRESENCE_REASON_HOME_OFFICE;
            }
        });

        // The picker opens at the date already in the field. If the text does not parse, for
        // example when the field is empty, it opens at today.
        textViewDateFrom.setOnClickListener(view ->{
            Date d = RecordUtil.getDateFromString(textViewDateFrom.getText().toString());
            if( d == null ) d = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);

            int day = cal.get(Calendar.DATE);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);

            DatePickerDialog pickerDialog = new DatePickerDialog(this, (datePicker, year1, month1, day1) -> {

                // A date before today is rejected with a toast and the field keeps its old text.
                // Today itself is accepted.
                if(!RecordUtil.isDateBeforeToday(year1, month1, day1)){
                    // DatePicker months count from 0, so one is added. Nothing is zero-padded, and
                    // this is the same text the Register handler later passes to
                    // RecordUtil.getDateFromString.
                    String dateStr = year1 + "-" + (month1 + 1) + "-" + day1;
                    textViewDateFrom.setText(dateStr);
                }else{
                    Toast.makeText(this, R.string.date_today, Toast.LENGTH_LONG).show();
                }

            }, year, month, day);

            pickerDialog.show();
        });

        // Same picker for the end date. It does not compare against the start date; the Register
        // handler checks the order.
        textViewDateTo.setOnClickListener(view ->{
            Date d = RecordUtil.getDateFromString(textViewDateTo.getText().toString());
            if( d == null ) d = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);

            int day = cal.get(Calendar.DATE);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);

            DatePickerDialog pickerDialog = new DatePickerDialog(this, (datePicker, year1, month1, day1) -> {

                if(!RecordUtil.isDateBeforeToday(year1, month1, day1)){
                    String dateStr = year1 + "-" + (month1 + 1) + "-" + day1;
                    textViewDateTo.setText(dateStr);
                }else{
                    Toast.makeText(this, R.string.date_today, Toast.LENGTH_LONG).show();
                }
            }, year, month, day);

            pickerDialog.show();
        });

        // The picker's starting time comes from the field: "8:05" gives hour 8 and minute 5. An
        // empty field, text that does not split into exactly two parts, or non-numeric parts all
        // fall back to the current time.
        textViewTimeIn.setOnClickListener(view -> {
            String t = textViewTimeIn.getText().toString();
            int h=0;
            int m=0;

            if(t.length() == 0) {
                final Calendar c = Calendar.getInstance();
                h = c.get(Calendar.HOUR_OF_DAY);
                m = c.get(Calendar.MINUTE);

            }else{

                String[] tarr = t.split(":");

                if( tarr.length == 2) {
                    try {
                        h = Integer.parseInt(tarr[0]);
                        m = Integer.parseInt(tarr[1]);
                    } catch (NumberFormatException ex) {
                        final Calendar c = Calendar.getInstance();
                        h = c.get(Calendar.HOUR_OF_DAY);
                        m = c.get(Calendar.MINUTE);
                    }
                }else{
                    final Calendar c = Calendar.getInstance();
                    h = c.get(Calendar.HOUR_OF_DAY);
                    m = c.get(Calendar.MINUTE);
                }
            }

            // The listener writes the chosen time zero-padded, so 8 and 5 become "08:05". The
            // target id lets a fragment restored without its listener still find this field.
            TimePickerFragment fragment =  newInstance(
                    (timePicker, hour, minute) -> {
                String clockStr = String.format(Locale.US,"%02d:%02d", hour, minute);
                textViewTimeIn.setText(clockStr);
            }, h, m, R.id.textViewTimeIn);

            fragment.show(getSupportFragmentManager(), "timePicker");

        });

        // Same handling for the time out field.
        textViewTimeOut.setOnClickListener(view -> {
            String t = textViewTimeOut.getText().toString();

            int h=0;
            int m=0;

            if(t.length() == 0) {
                final Calendar c = Calendar.getInstance();
                h = c.get(Calendar.HOUR_OF_DAY);
                m = c.get(Calendar.MINUTE);

            }else{

                String[] tarr = t.split(":");

                if( tarr.length == 2) {
                    try {
                        h = Integer.parseInt(tarr[0]);
                        m = Integer.parseInt(tarr[1]);
                    } catch (NumberFormatException ex) {
                        final Calendar c = Calendar.getInstance();
                        h = c.get(Calendar.HOUR_OF_DAY);
                        m = c.get(Calendar.MINUTE);
                    }
                }else{
                    final Calendar c = Calendar.getInstance();
                    h = c.get(Calendar.HOUR_OF_DAY);
                    m = c.get(Calendar.MINUTE);
                }
            }

            TimePickerFragment fragment =  newInstance(
                    (timePicker, hour, minute) ->{
                        String clockStr = String.format(Locale.US,"%02d:%02d", hour, minute);
                        textViewTimeOut.setText(clockStr);
                    }, h, m, R.id.textViewTimeOut);

            fragment.show(getSupportFragmentManager(), "timePicker");

        });

        // Checks run in this order: a verified employee, both times in H:M form and within range,
        // time out after time in on the same day, both dates parseable, and an end date not before
        // the start date. The first check that fails shows its error and stops the click.
        buttonRegister.setOnClickListener(v -> {

            if( employeeId != -1L ){

                String timeInStr = textViewTimeIn.getText().toString();
                String timeOutStr =  textViewTimeOut.getText().toString();

                // One or two digits on each side of the colon, so "8:5" passes this check, while
                // "8" and "8:05:00" do not.
                if(!timeInStr.matches("\\d{1,2}:\\d{1,2}")){
                    textViewTimeIn.setError(getString(R.string.error_time_format));
                    Toast.makeText(ScheduleQRActivity.this,
                            R.string.error_time_format, Toast.LENGTH_SHORT).show();
                    return;
                }

                if(!timeOutStr.matches("\\d{1,2}:\\d{1,2}")){
                    textViewTimeOut.setError(getString(R.string.error_time_format));
                    Toast.makeText(ScheduleQRActivity.this,
                            R.string.error_time_format, Toast.LENGTH_SHORT).show();
                    return;
                }

                int hourIn = 0;
                int minuteIn = 0;
                String[] timeInArr = timeInStr.split(":");
                if(timeInArr.length == 2){
                    try{
                        hourIn = Integer.parseInt(timeInArr[0]);
                        minuteIn = Integer.parseInt(timeInArr[1]);

                        // Hours may be 0 to 24 and minutes 0 to 59.
                        if( hourIn < 0 || hourIn> 24 || minuteIn > 59 || minuteIn < 0) {
                            textViewTimeIn.setError(getString(R.string.error_time_format));
                            Toast.makeText(ScheduleQRActivity.this,
                                    R.string.error_time_format, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Hour 24 is accepted only as "24:00".
                        if( hourIn == 24 && minuteIn > 0 ) {
                            textViewTimeIn.setError(getString(R.string.error_time_format));
                            Toast.makeText(ScheduleQRActivity.this,
                                    R.string.error_time_format, Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }catch (NumberFormatException ex){
                        textViewTimeIn.setError(getString(R.string.error_time_format));
                        Toast.makeText(ScheduleQRActivity.this,
                                R.string.error_time_format, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else{
                    return;
                }

                int hourOut = 0;
                int minuteOut = 0;
                String[] timeOutArr = timeOutStr.split(":");
                if(timeOutArr.length == 2){
                    try{
                        hourOut = Integer.parseInt(timeOutArr[0]);
                        minuteOut = Integer.parseInt(timeOutArr[1]);

                        if( hourOut < 0 || hourOut> 24 || minuteOut > 59 || minuteOut < 0) {
                            textViewTimeOut.setError(getString(R.string.error_time_format));
                            Toast.makeText(ScheduleQRActivity.this,
                                    R.string.error_time_format, Toast.LENGTH_SHORT).show();

                            return;
                        }

                        if( hourOut == 24 && minuteOut > 0 ) {
                            textViewTimeOut.setError(getString(R.string.error_time_format));
                            Toast.makeText(ScheduleQRActivity.this,
                                    R.string.error_time_format, Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }catch (NumberFormatException ex){
                        textViewTimeOut.setError(getString(R.string.error_time_format));
                        Toast.makeText(ScheduleQRActivity.this,
                                R.string.error_time_format, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else{
                    return;
                }

                // The time out has to be after the time in on the same day
                Calendar cal = Calendar.getInstance();
                // Both times are placed on today's date so that only the time of day is compared.
                // Calendar is lenient, so hour 24 rolls over to the next midnight, which is after
                // any time in. For example, in 08:00 with out 16:30 passes, while equal times fail
                // because after is strict.
                cal.setTime(new Date());
                cal.set(Calendar.HOUR_OF_DAY, hourIn);
                cal.set(Calendar.MINUTE, minuteIn);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                Date clockIn = cal.getTime();

                cal.set(Calendar.HOUR_OF_DAY, hourOut);
                cal.set(Calendar.MINUTE, minuteOut);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                if(!cal.getTime().after(clockIn)){
                    textViewTimeOut.setError(getString(R.string.error_time_out));
                    Toast.makeText(ScheduleQRActivity.this,
                            R.string.error_time_out, Toast.LENGTH_SHORT).show();

                    return;
                }

                String dateFromStr = textViewDateFrom.getText().toString();
                String dateToStr = textViewDateTo.getText().toString();

                Date dateFrom = RecordUtil.getDateFromString(dateFromStr);
                Date dateTo  = RecordUtil.getDateFromString(dateToStr);

                // A bad start date only shows a toast; unlike the end date, its field gets no
                // inline error.
                if(dateFrom == null){
                    Toast.makeText(ScheduleQRActivity.this,
                            R.string.error_date_format, Toast.LENGTH_SHORT).show();
                    return;
                }

                if(dateTo == null){
                    textViewDateTo.setError(getString(R.string.error_date_format));
                    Toast.makeText(ScheduleQRActivity.this,
                            R.string.error_date_format, Toast.LENGTH_LONG).show();
                    return;
                }

                // before is strict, so a range that starts and ends on the same day is accepted.
                if(dateTo.before(dateFrom)){
                    textViewDateTo.setError(getString(R.string.end_date));
                    Toast.makeText(ScheduleQRActivity.this, R.string.end_date, Toast.LENGTH_LONG).show();
                    return;
                }

                // The range start becomes the start date at the time in, and the range end becomes
                // the end date at the time out. A one-day range therefore runs from the time in to
                // the time out of that day.
                cal.setTime(dateFrom);
                cal.set(Calendar.HOUR_OF_DAY, hourIn);
                cal.set(Calendar.MINUTE, minuteIn);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                dateFrom = cal.getTime();

                cal.setTime(dateTo);
                cal.set(Calendar.HOUR_OF_DAY, hourOut);
                cal.set(Calendar.MINUTE, minuteOut);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                dateTo = cal.getTime();

                // With nothing selected the project is the empty string. The first entry of the
                // project list is also empty, so choosing it gives the same result.
                String employProject = "";
                if(spinnerProject.getSelectedItem() != null){
                    employProject = spinnerProject.getSelectedItem().toString();
                }

                boolean addSat = switchSat.isChecked();
                boolean addSun = switchSun.isChecked();

                // The range, the holiday list and the weekend switches go to
                // RecordUtil.getWorkedDayHolidays. Any entry in the returned list sends the user
                // to the overlap dialog; otherwise the records are written directly without
                // overwriting holidays.
                List<?> intersectDateList = RecordUtil.getWorkedDayHolidays(dateFrom, dateTo, holidays,
                        0.0f, addSat, addSun);

                if(intersectDateList.size() > 0){
                    popupAlertDialogHolidayOverlap(employProject, dateFrom, dateTo, addSat, addSun);
                }else {
                    addRecordsToDB(employProject, dateFrom, dateTo, addSat, addSun, false);
                }

            }else{
                textViewError.setText(getString(R.string.error_uncertain_employee));
                linearLayoutError.setVisibility(View.VISIBLE);
            }
        });

        textViewDetectedPerson = (TextView) findViewById(R.id.textViewDetectedPerson);

        setDefaultStatus();

        mGraphicOverlay.setOnClickListener(view -> {
            if(Constant.saveDetectFrame && !resultDetected){
                BarcodeGraphic barcodeGraphic = mGraphicOverlay.getFirstGraphic();

                if(barcodeGraphic != null && barcodeGraphic.getBarcode() != null){

                    try {
                        if (CaptureBarcodeDetector.getBitmap_transfer() != null) {
                            resultDetected = true;
                            playReadingSound();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();

                    }

                }
            }

        });

        // Set a listener to receive callbacks when the Barcode(QR code) is detected.
        BarcodeGraphicTracker.mBarcodeDetectorListener
                = this;

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (rc == PackageManager.PERMISSION_GRANTED) {
            // Create the mCameraSource for the Barcode detector. The barcode detectors require the CAMERA permission.
            createCameraSource();
        } else {
            requestCameraPermission();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Overwrite writes with
     * holidayOverwrite true and Skip writes with false; both choices end in addRecordsToDB.
     */
    private void popupAlertDialogHolidayOverlap(String employProject, Date dateFrom, Date dateTo, boolean addSat, boolean addSun){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.popup_holiday_overlap_message))
                .setCancelable(false)
                .setPositiveButton(R.string.popup_holiday_overlap_overwrite, (dialog, i) -> {
                    dialog.dismiss();
                    addRecordsToDB(employProject, dateFrom, dateTo, addSat, addSun, true);
                })
                .setNegativeButton(R.string.popup_holiday_overlap_skip, (dialog, i) -> {
                    dialog.dismiss();
                    addRecordsToDB(employProject, dateFrom, dateTo, addSat, addSun, false);
                })
                .create()
                .show();
    }

    /**
     * Runs on the disk executor. If any record already exists for the employee in the range (with
     * the same weekend flags), nothing is written and the existing records are shown. Otherwise
     * the new records are registered. Results are posted back to the main thread for the UI.
     * employeeId and presentReason are read when the task runs, not when it is queued.
     */
    private void addRecordsToDB(String employProject, Date dateFrom, Date dateTo, boolean addSat, boolean addSun, boolean holidayOverwrite){

        AppExecutors.getInstance().diskIO().execute( () -> {

            List<AttendanceRecord> existRecordList = attendanceRecordRepository.getExistRecords(employeeId, dateFrom, dateTo, addSat, addSun);

            if(existRecordList.size() == 0){
                List<AttendanceRecord> result = attendanceRecordRepository.registerLeaveRecords(dateFrom, dateTo, presentReason, 0, employeeId,
                        employProject, Constant.PUNCH_METHOD_QR, addSat, addSun, holidayOverwrite);

                AppExecutors.getInstance().mainThread().execute( () -> {
                    // A null result shows the failure toast, an empty list shows the no-records
                    // toast, and anything else opens the added-records popup.
                    if(result != null){
                        if(!result.isEmpty()) {
                            popupWindowAddedResult(result);
                        } else {
                            Toast.makeText(ScheduleQRActivity.this, R.string.message_no_records_added, Toast.LENGTH_LONG).show();
                        }

                    }else{
                        Toast.makeText(getApplicationContext(), R.string.fail_registered, Toast.LENGTH_LONG).show();
                    }
                });

            }else {
                // The records that block the write are listed, so the user can delete them and
                // register again.
                AppExecutors.getInstance().mainThread().execute( () -> popupWindowExistResult(existRecordList));
            }

        });


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("employeeId", employeeId);
        outState.putInt("spinnerSelectPos", spinnerProject.getSelectedItemPosition());
        outState.putInt("presentReason", presentReason);

        outState.putString("timeIn", textViewTimeIn.getText().toString());
        outState.putString("timeOut", textViewTimeOut.getText().toString());
        outState.putString("dateFrom", textViewDateFrom.getText().toString());
        outState.putString("dateTo", textViewDateTo.getText().toString());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Empty strings are the fallback, so missing keys leave the fields blank and
        // onObjectDetected can then fill in its defaults.
        String timeInStr = savedInstanceState.getString("timeIn", "");
        String timeOutStr = savedInstanceState.getString("timeOut", "");
        String dateFromStr = savedInstanceState.getString("dateFrom", "");
        String dateToStr = savedInstanceState.getString("dateTo", "");

        textViewTimeIn.setText(timeInStr);
        textViewTimeOut.setText(timeOutStr);
        textViewDateFrom.setText(dateFromStr);
        textViewDateTo.setText(dateToStr);

        employeeId = savedInstanceState.getLong("employeeId");

        // Only the selected position is kept. Whether it still fits is checked after the list has
        // been reloaded.
        int spinnerSelectPos = savedInstanceState.getInt("spinnerSelectPos", 0);

        presentReason = savedInstanceState.getInt("presentReason");

        Drawable buttonSelectDrawable = ContextCompat.getDrawable(ScheduleQRActivity.this, R.drawable.border_button_select);
        Drawable buttonDeselectDrawable = ContextCompat.getDrawable(ScheduleQRActivity.this, R.drawable.border_button_deselect);

        int colorBlue = ContextCompat.getColor(ScheduleQRActivity.this, R.color.colorAccent);
        int colorGray = ContextCompat.getColor(ScheduleQRActivity.this, R.color.reply_black_900_alpha_060);

        // The reason buttons are repainted from the restored value, because their backgrounds and
        // colours are set in code. Any value other than the three reasons leaves all three
        // deselected.
        switch (presentReason){
            case Constant.PRESENCE_REASON_BUSINESS:

                buttonReasonBusiness.setBackground(buttonSelectDrawable);
                buttonReasonBusiness.setTextColor(colorBlue);

                buttonReasonHome.setBackground(buttonDeselectDrawable);
                buttonReasonHome.setTextColor(colorGray);

                buttonReasonVacation.setBackground(buttonDeselectDrawable);
                buttonReasonVacation.setTextColor(colorGray);

                break;
            case Constant.PRESENCE_REASON_VACATION:

                buttonReasonBusiness.setBackground(buttonDeselectDrawable);
                buttonReasonBusiness.setTextColor(colorGray);

                buttonReasonHome.setBackground(buttonDeselectDrawable);
                buttonReasonHome.setTextColor(colorGray);

                buttonReasonVacation.setBackground(buttonSelectDrawable);
                buttonReasonVacation.setTextColor(colorBlue);

                break;
            case Constant.PRESENCE_REASON_HOME_OFFICE:

                buttonReasonBusiness.setBackground(buttonDeselectDrawable);
                buttonReasonBusiness.setTextColor(colorGray);

                buttonReasonHome.setBackground(buttonSelectDrawable);
                buttonReasonHome.setTextColor(colorBlue);

                buttonReasonVacation.setBackground(buttonDeselectDrawable);
                buttonReasonVacation.setTextColor(colorGray);

                break;
            default:

                buttonReasonBusiness.setBackground(buttonDeselectDrawable);
                buttonReasonBusiness.setTextColor(colorGray);

                buttonReasonHome.setBackground(buttonDeselectDrawable);
                buttonReasonHome.setTextColor(colorGray);

                buttonReasonVacation.setBackground(buttonDeselectDrawable);
                buttonReasonVacation.setTextColor(colorGray);

        }

        // After recreation, the project list is reloaded for the saved employee. Register is
        // enabled from the saved id alone, which names an employee only after his hash matched.
        if(employeeId > -1L){

            // Rebuilds the project list on the disk executor with a leading empty entry, then
            // hands a copy to the main thread for the adapter.
            AppExecutors.getInstance().diskIO().execute( () -> {

                List<String> projectNameList = new ArrayList<>();
                projectNameList.add("");
                List<String> employeeProjects = projectWithEmployeesRepository.getProjectNameListByEmployeeId(employeeId);

                if(employeeProjects != null){
                    projectNameList.addAll(employeeProjects);
                }

                List<String> copyProjectNameList = new ArrayList<>(projectNameList);

                AppExecutors.getInstance().mainThread().execute( () -> {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ScheduleQRActivity.this,
                            R.layout.spinner_item_layout, R.id.text, copyProjectNameList);

                    spinnerProject.setAdapter(adapter);

                    // The saved position is restored only if it still falls inside the reloaded
                    // list; otherwise the spinner keeps its default selection.
                    if(spinnerSelectPos < copyProjectNameList.size()){
                        spinnerProject.setSelection(spinnerSelectPos);
                    }

                    buttonRegister.setEnabled(true);
                    buttonRegister.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_action_normal));
                    buttonRegister.setTextColor(Color.BLACK);
                });

            });
        }
    }

    /**
     * Requests the camera permission, also when a rationale should be shown, as after one denial.
     */
    private void requestCameraPermission() {

        // Only the camera permission is requested, and its result arrives in
        // onRequestPermissionsResult under RC_HANDLE_CAMERA_PERM.
        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // Asked also after a denial: the denial dialog has told why, and its OK button leads here.
        ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up button behaves like back. Any other item is reported as not handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    //==============================================================================================
    // Camera Source Preview
    //==============================================================================================

    /**
     * Creates the barcode detector and the camera source that feeds it.
     */
    private void createCameraSource() {

        Context context = getApplicationContext();

        // A Barcode detector is created to track Barcodes(QR code).
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();

        // The wrapper receives a MultiProcessor, which creates one tracker per detected barcode
        // from the factory. The factory is given the overlay to draw on and this activity.
        captureBarcodeDetector = new CaptureBarcodeDetector(barcodeDetector);

        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(mGraphicOverlay, this);
        captureBarcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).build());

        // A Mobile Vision detector is not operational until its native parts are on the device.
        // registerReceiver with a null receiver returns the sticky low-storage intent only while
        // storage is low, which is when the user is told.
        if (!captureBarcodeDetector.isOperational()) {
            // The detector is not operational yet; tell the user when the device storage is low.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);

            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, getString(R.string.low_storage_error), Toast.LENGTH_LONG).show();
            }
        }

        // Uses the front camera at a requested 30 frames per second with continuous picture focus.
        // The flash mode is passed as null.
        mCameraSource = new CameraSource.Builder(getApplicationContext(), captureBarcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_FRONT)
                .setRequestedFps(30.0f)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .setFlashMode(null)
                .build();
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // If the camera source does not exist yet, this call does nothing. The permission-grant
        // path therefore starts the camera itself.
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Only the preview is stopped here; onResume starts it again with the same camera source.
        if (mPreview != null) {
            mPreview.stop();
        }
    }

    /**
     * Releases the resources associated with the camera source, the associated detector, and the
     * rest of the processing pipeline.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the preview and the detector, then drops the static references. Each static is
        // cleared only while it still points at this instance, so one set by another instance
        // stays in place.
        if (mPreview != null) {
            mPreview.release();
        }

        if(captureBarcodeDetector != null){
            captureBarcodeDetector.release();
        }
        if (BarcodeGraphicTracker.mBarcodeDetectorListener == this) BarcodeGraphicTracker.mBarcodeDetectorListener = null;
        if (mGraphicOverlay == findViewById(R.id.graphicOverlay)) mGraphicOverlay = null;
    }

    /**
     * Resets the detection gate and hides the error panel. While Constant.saveDetectFrame is
     * false, both onObjectDetected and the overlay tap ignore every detection.
     */
    private void setDefaultStatus(){
        Constant.saveDetectFrame = false;
        resultDetected = false;

        linearLayoutError.setVisibility(View.GONE);
    }

    /**
     * Callback for the result from requesting permissions. Creates and starts the camera
     * when the camera permission was granted, otherwise tells the user it is missing.
     *
     * @param requestCode  The request code passed in {@link ActivityCompat#requestPermissions(android.app.Activity, String[], int)}.
     * @param permissions The requested permissions.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the superclass.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            return;
        }

        // An empty grantResults array, as from an interrupted request, is treated as a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            createCameraSource();
            startCameraSource();
        } else {
            // On denial, OK asks for the permission again and Close leaves the camera off.
            android.app.AlertDialog.Builder dlgAlert = new android.app.AlertDialog.Builder(this);
            dlgAlert.setTitle(getString(R.string.app_name));
            dlgAlert.setMessage(R.string.no_camera_permission);
            dlgAlert.setPositiveButton(R.string.ok,
                    (dialog, which) -> {
                        requestCameraPermission();
                        dialog.cancel();
                    });
            dlgAlert.setNegativeButton(R.string.close, (dialog, which) -> dialog.cancel());
            dlgAlert.show();

        }
    }

    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    @SuppressLint("MissingPermission")
    private void startCameraSource() throws SecurityException {
        // Check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());

        // Without Play services an error dialog is shown, but the start below is still attempted.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                // Starts the camera and lays its preview under the overlay on which the trackers
                // draw.
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {

                // After a failed start the source is released and cleared, so later calls to this
                // method do nothing.
                mCameraSource.release();
                mCameraSource = null;
            }
        }

    }

    @Override
    public void onObjectDetected(Barcode barcode) {
        // Detections count only while Constant.saveDetectFrame is true and no result has been
        // taken yet.
        if (Constant.saveDetectFrame && !resultDetected) {

            if (barcode != null) {

                try {
                    // A detection is accepted only when getBitmap_transfer is non-null.
                    // resultDetected is set before any parsing, so later detections are dropped
                    // until setDefaultStatus runs.
                    if (CaptureBarcodeDetector.getBitmap_transfer() != null) {
                        resultDetected = true;

                        playReadingSound();

                        // The displayed value must be a JSON object with string fields "hash" and
                        // "id". Text that is not JSON, or that lacks either key, throws
                        // JSONException and shows the not-match error.
                        String jsonStr = barcode.displayValue;

                        try {
                            JSONObject emp = new JSONObject(jsonStr);

                            String hashEmpCode = emp.getString("hash");
                            String employeeCode = emp.getString("id");

                            // The employee lookup and the project query run on the disk executor.
                            // All view changes are posted back to the main thread.
                            AppExecutors.getInstance().diskIO().execute( () -> {

                                Employee employee
                                        = employeeRepository.getEmployeeByNo(employeeCode);

                                if (employee != null) {

                                    // employeeId is set only when the hash matches, together
                                    // with enabling Register. When it does not, Register is
                                    // disabled and employeeId cleared.
                                    List<String> projectNameList = new ArrayList<>(); 
                                    projectNameList.add("");
                                    List<String> employeeProjects = projectWithEmployeesRepository.getProjectNameListByEmployeeId(employee.getEmployeeId());

                                    if(employeeProjects != null){
                                        projectNameList.addAll(employeeProjects);
                                    }

                                    // The main-thread task gets its own copy of the list for the
                                    // adapter.
                                    List<String> copyProjectNameList = new ArrayList<>(projectNameList);

                                    AppExecutors.getInstance().mainThread().execute( () -> {

                                        textViewDetectedPerson.setVisibility(View.VISIBLE);
                                        textViewDetectedPerson.setText(employee.getFullName());

                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ScheduleQRActivity.this,
                                                R.layout.spinner_item_layout, R.id.text, copyProjectNameList);

                                        spinnerProject.setAdapter(adapter);

                                        // Strategy type 2: the strategy hours are weekly hours over five days
                                        if (employee.getStrategyType() == Constant.STRATEGY_TYPE_WEEKLY) {
                                            dailyHours = employee.getStrategyHours() / 5.0f;
                                        } else {
                                            dailyHours = employee.getStrategyHours();
                                        }

                                        minBreakMinutes = employee.getMinBreakMinutes();

                                        // Splits the daily hours into whole hours and minutes,
                                        // working in hundredths. For 7.5: the whole part is 7; 750
                                        // % 100 is 50, and 50 * 60 / 100 gives 30 minutes.
                                        int workHours = (int) (dailyHours * 100.00 / 100.00);
                                        int workMinutes = (int) (( dailyHours * 100.0 % 100) * 60 / 100);

                                        // The suggested time out is the 08:00 start plus the daily
                                        // hours plus the break. For 7.5 hours with a 30-minute
                                        // break: 7 + 8 = 15 hours and 30 + 30 = 60 minutes, which
                                        // carries to 16:00. For 8.0 hours with a 30-minute break
                                        // the result is 16:30.
                                        workHours = workHours + 8;

                                        workMinutes = workMinutes + minBreakMinutes;

                                        // Every whole hour of the minutes is carried, so the
                                        // minute value stays below 60.
                                        while (workMinutes >= 60) {
                                            workMinutes = (workMinutes - 60);
                                            workHours = workHours + 1;
                                        }

                                        String timeInStr = String.format(Locale.US, "%02d:%02d", 8, 0);

                                        String timeOutStr = String.format(Locale.US, "%02d:%02d", workHours, workMinutes);

                                        // Defaults are written only when both time fields are
                                        // empty, so times that were typed or restored are kept.
                                        if(textViewTimeIn.length() == 0 && textViewTimeOut.length() == 0) {
                                            textViewTimeIn.setText(timeInStr);
                                            textViewTimeOut.setText(timeOutStr);
                                        }

                                        // The hour is set to 8, but only the day, month and year
                                        // of today are read. They are formatted the same way as
                                        // the date picker's output.
                                        Calendar calendar = Calendar.getInstance();
                                        Date todayDate = new Date();
                                        calendar.setTime(todayDate);

                                        calendar.set(Calendar.HOUR_OF_DAY, 8);
                                        calendar.set(Calendar.MINUTE, 0);
                                        calendar.set(Calendar.SECOND, 0);
                                        calendar.set(Calendar.MILLISECOND, 0);

                                        int today = calendar.get(Calendar.DATE);
                                        int thisMonth = calendar.get(Calendar.MONTH);
                                        int thisYear = calendar.get(Calendar.YEAR);

                                        String todayStr = thisYear + "-" + (thisMonth + 1) + "-" + today;
                                        // As with the times, the dates are filled only when both
                                        // date fields are empty.
                                        if(textViewDateTo.length() == 0 && textViewDateFrom.length() == 0) {
                                            textViewDateFrom.setText(todayStr);
                                            textViewDateTo.setText(todayStr);
                                        }

                                        // The QR code's hash has to appear among the hashes that
                                        // Utils derives from the employee's registration code.
                                        List<String> hashedCodeList = Utils.getHashEmployeeCodeList(employee.getRegistrationCode());

                                        if(hashedCodeList.contains(hashEmpCode)){

                                            employeeId = employee.getEmployeeId();
                                            buttonRegister.setEnabled(true);
                                            Drawable drawableButton = ContextCompat.getDrawable(ScheduleQRActivity.this, R.drawable.button_action_normal);
                                            buttonRegister.setBackground(drawableButton);
                                            buttonRegister.setTextColor(Color.BLACK);

                                        }else{
                                            // A hash mismatch undoes any earlier verification. The
                                            // id is cleared, the error is shown and Register is
                                            // disabled again.
                                            employeeId = -1L;
                                            textViewError.setText(getString(R.string.error_not_match));
                                            linearLayoutError.setVisibility(View.VISIBLE);
                                            buttonRegister.setEnabled(false);
                                            buttonRegister.setBackground(ContextCompat.getDrawable(ScheduleQRActivity.this, R.drawable.button_action_normal_grey));
                                            buttonRegister.setTextColor(Color.GRAY);
                                        }
                                    });

                                } else {
                                    // An unknown employee number only clears the id and shows the
                                    // error. A Register click then shows the uncertain-employee
                                    // message, because employeeId is -1.
                                    AppExecutors.getInstance().mainThread().execute( () -> {
                                        employeeId = -1L;
                                        textViewError.setText(getString(R.string.error_not_match));
                                        linearLayoutError.setVisibility(View.VISIBLE);
                                    });

                                }
                            });

                        }catch (JSONException ex){

                            // The parse failure may be handled off the main thread, so the error
                            // display is posted to the UI thread.
                            runOnUiThread( () -> {
                                employeeId = -1L;
                                textViewError.setText(getString(R.string.error_not_match));
                                linearLayoutError.setVisibility(View.VISIBLE);
                            });

                        }

                    }

                } catch (Exception ex) {

                    // Any other failure during acceptance is only logged, and resultDetected may
                    // already be true by then.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Each sound uses a new player, which is reset and released in its completion listener once
     * playback ends.
     */
    private void playReadingSound(){
        MediaPlayer mediaPlayer;
        mediaPlayer = MediaPlayer.create(ScheduleQRActivity.this, R.raw.code_sound_0);
        mediaPlayer.setVolume(0.5f, 0.5f);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener( mp -> {
            mp.reset();
            mp.release();
        });
    }

    /**
     * Lists the records that block a write in a bottom popup. Deleting one removes it through the
     * repository and from the list, then closes the popup.
     */
    private void popupWindowExistResult(final List<AttendanceRecord> existRecords) {
        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popwindow_collision_result, null);

        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height);

        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recyclerViewResult);

        Button buttonClose = popupView.findViewById(R.id.buttonClose);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(ScheduleQRActivity.this));

        RecordItemCallback recordItemCallback = record ->
                new android.app.AlertDialog.Builder(ScheduleQRActivity.this)
                        .setTitle(R.string.delete_record_title)
                        .setPositiveButton(R.string.delete, (dialog, which) -> {

                            // The delete runs inside the dialog's click handler, and the record is
                            // then removed from the list that was handed to the adapter.
                            attendanceRecordRepository.deleteRecord(record);
                            existRecords.remove(record);
                            popupWindow.dismiss();

                        }).setNegativeButton(R.string.give_up, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

        ExistRecordRecyclerViewAdapter adapter
                = new ExistRecordRecyclerViewAdapter(recordItemCallback, ScheduleQRActivity.this);
        recyclerView.setAdapter(adapter);
        adapter.setList(existRecords);

        // Set a background drawable for the popup
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        // Touches outside do not dismiss it
        popupWindow.setOutsideTouchable(false);
        // Make it be focusable true
        popupWindow.setFocusable(true);

        // The popup is measured before it is shown so that its height is known. The y offset,
        // window height minus popup height, puts the popup's bottom edge at the window's bottom.
        popupView.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int popViewHeight = popupView.getMeasuredHeight();
        // Show at the screen's bottom, full width
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0,
                getWindow().getDecorView().getHeight()- popViewHeight);

        // set a click listener for the popup window close button
        buttonClose.setOnClickListener(v -> popupWindow.dismiss());
    }

    /**
     * Lists the newly written records in a bottom popup laid out like the existing-records one.
     * Closing it also finishes the activity.
     */
    private void popupWindowAddedResult( final List<AttendanceRecord> addedRecords){

        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popwindow_update_result, null);

        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height);

        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recyclerViewResult);
        Button buttonClose = popupView.findViewById(R.id.buttonClose);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(ScheduleQRActivity.this));

        AddedRecordRecyclerViewAdapter adapter = new AddedRecordRecyclerViewAdapter(ScheduleQRActivity.this);
        recyclerView.setAdapter(adapter);
        adapter.setList(addedRecords);

        // Set a background drawable for the popup
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        // Touches outside do not dismiss it
        popupWindow.setOutsideTouchable(false);
        // Make it be focusable true
        popupWindow.setFocusable(true);

        popupView.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int popViewHeight = popupView.getMeasuredHeight();
        // Show at the screen's bottom, full width
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0,
                getWindow().getDecorView().getHeight()- popViewHeight);

        // set a click listener for the popup window close button
        buttonClose.setOnClickListener(v ->{
            popupWindow.dismiss();
            // After a successful registration, closing the list also leaves this screen.
            finish();

        });

    }

    // Creates a TimePickerFragment that passes the listener to the time picker dialog,
    // with the hour and minute to show and the id of the field to fill.
    static TimePickerFragment newInstance(TimePickerDialog.OnTimeSetListener listener,
                                                  int hour, int minutes, int target) {
        // The hour, minute and target id go into the arguments, which the fragment manager keeps
        // when it recreates the fragment.
        Bundle args = new Bundle();
        args.putInt("hour", hour);
        args.putInt("minute", minutes);
        args.putInt("target", target);

        // The listener is kept in a field of the fragment. The hour, minute and field id go
        // through the arguments.
        TimePickerFragment fragment = new TimePickerFragment(listener);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public, static and with a no-argument constructor, because the fragment manager recreates
     * fragments through that constructor.
     */
    public static class TimePickerFragment extends DialogFragment {
        /**
         * The listener is not part of the arguments, so a recreated fragment has none and uses the
         * fallback in onCreateDialog.
         */
        private final TimePickerDialog.OnTimeSetListener listener;

        // Used when the fragment is restored after the activity is recreated; the picked time
        // then goes to the field whose id the arguments hold.
        public TimePickerFragment() {
            this(null);
        }

        public TimePickerFragment(
                TimePickerDialog.OnTimeSetListener listener) {
            this.listener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            int hour=0;
            int minute=0;

            Calendar calendar = Calendar.getInstance();

            // Missing keys fall back to the current hour and minute, and so do missing arguments.
            if(args!=null) {
                hour = args.getInt("hour", calendar.get(Calendar.HOUR_OF_DAY));
                minute = args.getInt("minute", calendar.get(Calendar.MINUTE));
            }else {
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
            }

            // Without a listener, the chosen time is written zero-padded into the host activity's
            // view whose id is stored under "target".
            TimePickerDialog.OnTimeSetListener onTimeSet = listener != null ? listener
                    : (timePicker, hourOfDay, minuteOfHour) -> ((TextView) requireActivity()
                            .findViewById(requireArguments().getInt("target")))
                            .setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minuteOfHour));
            // The final true selects 24-hour mode, which matches the HH:mm text the fields hold.
            return  new TimePickerDialog(requireActivity(), onTimeSet, hour, minute,true);
        }
    }


}
