package com.obrolor.atdapplication.work;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.camera.CameraSource;
import com.obrolor.atdapplication.camera.CameraSourcePreview;
import com.obrolor.atdapplication.camera.GraphicOverlay;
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

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that reads an employee QR code and shows the employee's worked hours.
 */
public class CheckHoursQRActivity extends AppCompatActivity implements BarcodeGraphicTracker.BarcodeDetectorListener {
    private static final String TAG = CheckHoursQRActivity.class.getSimpleName();

    // intent request code to handle updating play services if needed.
    private static final int RC_HANDLE_GMS = 9001;
    // permission request codes need to be < 256
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    /**
     * Static, so the instance is shared across activity instances; onCreate assigns it on each
     * creation.
     */
    private static AppDatabase database;
    private EmployeeRepository employeeRepository;
    private AttendanceRecordRepository attendanceRecordRepository;
    private boolean resultDetected = false;
    /**
     * -1 means no employee has been matched yet.
     */
    private long employeeId = -1;

    private LinearLayout linearLayoutError;
    private TextView textViewError;
    private TextView textViewDetectedPerson;
    private TextView todayHours;
    private TextView todayCheckIn;
    private TextView todayCheckOut;
    private TextView thisWeekHours;
    private TextView thisMonthHours;

    // mPreview is the view containing the camera source.
    private CameraSourcePreview mPreview;

    //Graphic Overlay is a view overlay that renders the detected barcodes on the preview.
    public static GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    // mCameraSource is the camera sources to detect and preview feed.
    private CameraSource mCameraSource;
    // A Barcode detector is created to track barcodes from the camera sources.
    private CaptureBarcodeDetector captureBarcodeDetector;

    /**
     * Empty until the LiveData delivers, so totals computed before then include no holiday hours.
     */
    private List<Holiday> holidays = new ArrayList<>();
    private int startMonth = 0;
    private int startYear = 0;
    private int endDay = 0;
    private int endMonth = 0;
    private int endYear = 0;

    /**
     * Initializes the activity.
     *
     * @param icicle
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // keep screen on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.check_hours_qrcode);

        employeeRepository = ((BasicApp) getApplication()).getEmployeeRepository();
        attendanceRecordRepository = ((BasicApp) getApplication()).getAttendanceRecordRepository();

        HolidayListViewModel viewModel = new ViewModelProvider(this,
                new HolidayListViewModel.HolidayListViewModelFactory(this.getApplication())).get(HolidayListViewModel.class);
        viewModel.getHolidayList().observe(this, new Observer<List<Holiday>>() {
            @Override
            public void onChanged(@Nullable List<Holiday> holidayList) {
                // A null update keeps the previous holiday list.
                if (holidayList != null) {
                    holidays = holidayList;
                }
            }
        });

        // range covers the whole current month
        Calendar calendar = Calendar.getInstance();
        int monthStart = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        startMonth = monthStart;
        startYear = year;
        // The month range is the full current month, for example day 1 through 29 for a leap-year
        // February.
        endDay = calendar.getActualMaximum(Calendar.DATE);
        endMonth = monthStart;
        endYear = year;

        database = AppDatabase.getInstance(getApplicationContext());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        mPreview = findViewById(R.id.preview);
        mGraphicOverlay = findViewById(R.id.graphicOverlay);

        Button btn = (Button) findViewById(R.id.buttonTryAgain);
        btn.setOnClickListener(v -> {
            setDefaultStatus();
        });

        linearLayoutError = findViewById(R.id.linearLayoutError);
        linearLayoutError.setVisibility(View.INVISIBLE);

        textViewError = (TextView) findViewById(R.id.textViewError);
        textViewDetectedPerson = (TextView) findViewById(R.id.textViewDetectedPerson);
        todayHours = (TextView) findViewById(R.id.textViewTodayHours);
        todayCheckIn = (TextView) findViewById(R.id.textViewTodayCheckIn);
        todayCheckOut = (TextView) findViewById(R.id.textViewTodayCheckOut);
        thisWeekHours = (TextView) findViewById(R.id.textViewWeekHours);
        thisMonthHours = (TextView) findViewById(R.id.textViewMonthHours);

        setDefaultStatus();

        mGraphicOverlay.setOnClickListener(v -> {
            // Tapping the overlay accepts the first tracked barcode only for the sound and the
            // detected flag; no employee lookup happens here.
            if (Constant.saveDetectFrame && !resultDetected) {
                BarcodeGraphic graphic = mGraphicOverlay.getFirstGraphic();
                if (graphic != null && graphic.getBarcode() != null) {
                    try {
                        Bitmap bitmap = CaptureBarcodeDetector.getBitmap_transfer();
                        if (bitmap != null) {
                            resultDetected = true;
                            playReadingSound();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Static listener, so barcode callbacks reach whichever activity instance set it last.
        BarcodeGraphicTracker.mBarcodeDetectorListener = this;

        // Check for the camera permission before accessing the camera.
        // If the permission is not granted yet, request permission.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        } else {
            requestCameraPermission();
        }
    }

    /**
     * Requests the camera permission, also when a rationale should be shown, as after one denial.
     */
    private void requestCameraPermission() {
        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        // Asked also after a denial: the denial dialog has told why, and its OK button leads here.
        ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
    }

    /**
     * Restores the detected employee id from a previous state.
     *
     * @param inState
     */
    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Bundle.getLong returns 0 if the key is absent, not the -1 default.
        employeeId = inState.getLong("employeeId");
    }

    /**
     * Saves the detected employee id.
     *
     * @param out
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putLong("employeeId", employeeId);
    }

    /**
     * Handles the action bar up button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Creates the barcode detector and the front camera source.
     */
    private void createCameraSource() {

        Context context = getApplicationContext();

        // A Barcode detector is created to track barcodes.  An associated multi-processor instance
        // is set to receive the barcode detection results, track the barcodes, and maintain
        // graphics for each barcode on screen.  The factory is used by the multi-processor to
        // create a separate tracker instance for each barcode.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();
        captureBarcodeDetector = new CaptureBarcodeDetector(barcodeDetector);
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(mGraphicOverlay, this);
        captureBarcodeDetector.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).build());
        if (!captureBarcodeDetector.isOperational()) {
            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver only returns the sticky low-storage broadcast, if one is
            // active. A non-null result means storage is low.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, getString(R.string.low_storage_error), Toast.LENGTH_LONG).show();
            }
        }

        // Uses the front-facing camera, and the flash mode is left unset.
        mCameraSource = new CameraSource
                .Builder(getApplicationContext(), captureBarcodeDetector)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)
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
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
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
        if (mPreview != null) {
            mPreview.release();
        }
        if (captureBarcodeDetector != null) {
            captureBarcodeDetector.release();
        }
        if (BarcodeGraphicTracker.mBarcodeDetectorListener == this) BarcodeGraphicTracker.mBarcodeDetectorListener = null;
    }

    private void setDefaultStatus() {
        // This also turns Constant.saveDetectFrame off, so detection stays off until that flag is
        // set true again.
        Constant.saveDetectFrame = false;
        resultDetected = false;

        // Hides the error panel so the next result starts from a clean screen.
        linearLayoutError.setVisibility(View.INVISIBLE);
    }

    /**
     * Callback for the result from requesting permissions. Starts the camera when the camera
     * permission was granted, otherwise offers to ask again.
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            return;
        }

        // An empty grantResults, as when the request is interrupted, is treated as a denial and
        // shows the dialog.
        if (grantResults.length != 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();

            // The source is started here because onResume ran before it existed.
            startCameraSource();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    requestCameraPermission();
                    dialog.cancel();
                })
                .setNegativeButton(R.string.close, (dialog, id) -> dialog.cancel())
                .show();
    }

    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        // The Play services error dialog is shown, but starting the camera is still attempted
        // afterwards.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            if (dlg != null) {
                dlg.show();
            }
        }
        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                // After a start failure the source is dropped, so later calls to this method do
                // nothing until a new source is created.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    @Override
    public void onObjectDetected(final Barcode barcode) {
        // A scan is handled only while Constant.saveDetectFrame is true and no result has been
        // taken yet. The first accepted barcode sets resultDetected, so later detections are
        // ignored until Try Again resets it.
        if (Constant.saveDetectFrame && !resultDetected) {
            if (barcode != null) {
                try {
                    Bitmap bitmap = CaptureBarcodeDetector.getBitmap_transfer();
                    if (bitmap != null) {
                        resultDetected = true;

                        playReadingSound();

                        // The QR payload must be a JSON object with an "id" string. Otherwise the
                        // error panel is shown and resultDetected stays true, so further scans
                        // stay ignored until Try Again.
                        String jsonString = barcode.displayValue;
                        String no;
                        try {
                            JSONObject jObject = new JSONObject(jsonString);
                            no = jObject.getString("id");
                        } catch (JSONException e) {
                            // Views are touched only through runOnUiThread or the main-thread
                            // executor, never directly from this callback.
                            runOnUiThread(() -> {
                                String display = getString(R.string.error_not_match);
                                textViewError.setText(display);
                                linearLayoutError.setVisibility(View.VISIBLE);
                            });
                            return;
                        }

                        // The employee lookup runs on the disk executor. employeeId is written
                        // there before getAllWorkedHours is posted, and that later work reads it.
                        AppExecutors.getInstance().diskIO().execute(() -> {
                            Employee employee = employeeRepository.getEmployeeByNo(no);
                            if (employee != null) {
                                employeeId = employee.getEmployeeId();

                                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        textViewDetectedPerson.setVisibility(View.VISIBLE);
                                        textViewDetectedPerson.setText(employee.getFullName());

                                        int strategyType = employee.getStrategyType();
                                        int strategyHours = employee.getStrategyHours();
                                        // Called on the main thread; getAllWorkedHours moves its
                                        // own work back onto the disk executor.
                                        getAllWorkedHours(strategyType, strategyHours);
                                    }
                                });
                            } else {
                                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        textViewError.setText(getString(R.string.error_not_match));
                                        linearLayoutError.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void playReadingSound() {
        // play sound
        final MediaPlayer mp = MediaPlayer.create(this, R.raw.code_sound_0);
        mp.setVolume(0.5f, 0.5f);
        mp.start();
        // The player is released only when playback completes.
        mp.setOnCompletionListener(mediaPlayer -> {
            mediaPlayer.reset();
            mediaPlayer.release();
        });
    }

    void getAllWorkedHours(int strategyType, int strategyHours) {
        AppExecutors.getInstance().diskIO().execute(() -> {
            long todayTime = 0L;
            // "???" stays on screen for today's hours and check-in when no day record exists.
            String todayTimeString = "???";
            String checkInTimeS = "???";
            String checkOutTimeS = "-";

            DayRecord mDayRecord = attendanceRecordRepository.getDayRecordNow(employeeId);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            if (mDayRecord != null) {
                todayTime = mDayRecord.getWorkDuration();
                long hours = TimeUnit.MILLISECONDS.toHours(todayTime);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(todayTime) - TimeUnit.MILLISECONDS.toHours(todayTime) * 60;
                todayTimeString = String.format(Locale.US, "%02d:%02d", hours, minutes);

                // check in/out time
                if (mDayRecord.getMinTimeIn() != null) {
                    Date checkInTime = mDayRecord.getMinTimeIn();
                    checkInTimeS = simpleDateFormat.format(checkInTime);
                    if (mDayRecord.getMaxTimeOut() != null) {
                        Date checkOutTime = mDayRecord.getMaxTimeOut();
                        // Check-out is shown only when it is strictly after check-in; otherwise
                        // "-" remains.
                        if (checkInTime.before(checkOutTime)) {
                            checkOutTimeS = simpleDateFormat.format(checkOutTime);
                        }
                    }
                }
            }
            // Week and month totals run on this same disk thread, and each posts its own text
            // update.
            getWeekWorkedHours(todayTime, strategyType, strategyHours);
            getMonthWorkedHours(todayTime, strategyType, strategyHours);

            String finalCheckInTimeS = checkInTimeS;
            String finalCheckOutTimeS = checkOutTimeS;
            String finalTodayTimeString = todayTimeString;
            AppExecutors.getInstance().mainThread().execute(() -> {
                todayCheckIn.setText(finalCheckInTimeS);
                todayCheckOut.setText(finalCheckOutTimeS);
                todayHours.setText(finalTodayTimeString);
            });
        });
    }

    void getMonthWorkedHours(long todayTime, int strategyType, int strategyHours) {
        Calendar startCal = Calendar.getInstance();
        startCal.set(startYear, startMonth, 1);
        Date startDate = startCal.getTime();

        // DATE TO
        Calendar endCal = Calendar.getInstance();
        endCal.set(endYear, endMonth, endDay);
        Date endDate = endCal.getTime();

        List<DayRecord> dayRecordsMonth = database.attendanceRecordDao().getDayRecords(
                startDate,
                endDate,
                employeeId,
                "",
                false);

        long countMilli = 0;

        Calendar mCalendar = Calendar.getInstance();
        // Day 1 is set before asking for the month length so the calendar cannot roll over.
        // Without it, today being the 31st with endMonth April would carry into May 1 and return
        // May's length.
        mCalendar.set(Calendar.MONTH, endMonth);
        mCalendar.set(Calendar.YEAR, endYear);
        mCalendar.set(Calendar.DATE, 1);

        int maxDays = mCalendar.getActualMaximum(Calendar.DATE);
        // Each checked day is pinned to noon, so it lies strictly between a holiday's 00:00:00
        // start and 23:59:59 end and matches through the after/before test.
        mCalendar.set(Calendar.HOUR_OF_DAY, 12);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);

        double strategyHoursDouble;
        // For strategyType 2, strategyHours is split over five days using float division. For
        // example, 40 gives 8.0 and 38 gives 7.6 per holiday day. Any other type uses
        // strategyHours unchanged.
        if (strategyType == Constant.STRATEGY_TYPE_WEEKLY) {
            strategyHoursDouble = strategyHours / 5f;
        } else {
            strategyHoursDouble = strategyHours;
        }
        // The multiply by 100 here and the divide by 100 when adding cancel out. For example, 8.0
        // hours gives 8 * 60 * 60000 = 28,800,000 ms per holiday day.
        strategyHoursDouble *= 100;
        // every holiday covering a day of the month counts as a worked day
        for (int i = 1; i <= maxDays; i++) {
            mCalendar.set(Calendar.DATE, i);
            Date currentDate = mCalendar.getTime();

            for (Holiday holiday : holidays) {
                String start = holiday.getFrom();
                String end = holiday.getTo();
                try {
                    // Holiday from/to values are prefixed with endYear and a dash, so they must
                    // supply the "MM-dd" part. A holiday that fails to parse is skipped. Every
                    // holiday covering the day adds one day of strategy hours, so overlapping
                    // holidays add it more than once.
                    Date dateStart = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(endYear + "-" + start + " 00:00:00");
                    Date dateEnd = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(endYear + "-" + end + " 23:59:59");

                    if (!(currentDate.equals(dateStart) || currentDate.equals(dateEnd) ||
                            (currentDate.after(dateStart) && currentDate.before(dateEnd)))) {
                        continue;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    continue;
                }

                // The compound += narrows the double result back to long by truncation. For
                // example, 7.6 hours adds 27,360,000 ms.
                countMilli += ((strategyHoursDouble / 100) * 60 * 60000);
            }
        }

        for (int j = 0; j < dayRecordsMonth.size(); j++) {
            countMilli += dayRecordsMonth.get(j).getWorkDuration();
        }

        // Today's duration is added on top of the records returned for the range.
        countMilli += todayTime;
        // The minutes value is the remainder after whole hours. For example, 9,000,000 ms gives 2
        // h and 150 - 120 = 30 min, shown as "02:30". Totals of 100 hours or more print with more
        // than two hour digits, because %02d only sets a minimum width.
        long hours = TimeUnit.MILLISECONDS.toHours(countMilli);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(countMilli) - TimeUnit.MILLISECONDS.toHours(countMilli) * 60;

        String monthTimeString = String.format(Locale.US, "%02d:%02d", hours, minutes);
        AppExecutors.getInstance().mainThread().execute(() -> thisMonthHours.setText(monthTimeString));
    }

    void getWeekWorkedHours(long todayTime, int strategyType, int strategyHours) {
        Calendar weekCalendar = Calendar.getInstance();
        weekCalendar.setTime(new Date());
        // The week runs from a Monday through the following six days. The week is set to start on
        // Monday, so a Sunday belongs to the week that began the Monday before, whatever the locale.
        weekCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        weekCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        Date weekStart = weekCalendar.getTime();
        weekCalendar.add(Calendar.DAY_OF_MONTH, 6);
        Date weekEnd = weekCalendar.getTime();

        List<DayRecord> dayRecordsWeek = database.attendanceRecordDao().getDayRecords(
                weekStart,
                weekEnd,
                employeeId,
                "",
                false);

        long countMilli = 0;

        double strategyHoursDouble;
        if (strategyType == Constant.STRATEGY_TYPE_WEEKLY) {
            strategyHoursDouble = strategyHours / 5f;
        } else {
            strategyHoursDouble = strategyHours;
        }
        strategyHoursDouble *= 100;
        // every holiday covering one of the week's seven dates counts as a worked day
        for (int i = 0; i < 7; i++) {
            weekCalendar.setTime(weekStart);
            weekCalendar.add(Calendar.DATE, i);
            Date currentDate = weekCalendar.getTime();

            for (Holiday holiday : holidays) {
                // In the year of the week's date, so a week across New Year finds the holidays of
                // both years.
                if (!RecordUtil.isHoliday(currentDate, holiday.getFrom(), holiday.getTo(), weekCalendar.get(Calendar.YEAR))) {
                    continue;
                }

                // Uses the same per-holiday-day amount and truncation as the month total.
                countMilli += ((strategyHoursDouble / 100) * 60 * 60000);
            }
        }

        for (int j = 0; j < dayRecordsWeek.size(); j++) {
            countMilli += dayRecordsWeek.get(j).getWorkDuration();
        }

        countMilli += todayTime;
        long hours = TimeUnit.MILLISECONDS.toHours(countMilli);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(countMilli) - TimeUnit.MILLISECONDS.toHours(countMilli) * 60;

        String weekTimeString = String.format(Locale.US, "%02d:%02d", hours, minutes);
        AppExecutors.getInstance().mainThread().execute(() -> thisWeekHours.setText(weekTimeString));
    }
}
