/*
 * Runs a front-camera QR scan for employee check-out. The camera source feeds a barcode detector,
 * and its trackers report each barcode back through onObjectDetected. That method parses a JSON
 * payload, looks up the employee off the main thread and, if the hash matches, stores employeeId
 * and enables the two check-out buttons. Either button then records the check-out time with the
 * chosen break reason on the disk executor and, back on the main thread, finishes, opens the
 * schedule screen, or shows conflicting records in a popup. employeeId, breakReason and
 * resultDetected are the shared state, and employeeId is -1 whenever no verified employee is
 * selected. The camera permission must be granted before createCameraSource builds the pipeline,
 * and startCameraSource runs on every resume.
 */
package com.obrolor.atdapplication.work;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.obrolor.atdapplication.data.model.DayRecord;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.datarepository.AttendanceRecordRepository;
import com.obrolor.atdapplication.datarepository.EmployeeRepository;
import com.obrolor.atdapplication.records.RecordItemCallback;
import com.obrolor.atdapplication.util.AppExecutors;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the qr code scanner.
 */
public class CheckOutQRActivity extends AppCompatActivity implements BarcodeGraphicTracker.BarcodeDetectorListener {

    private static final String TAG = "CheckOutQRActivity";

    // Intent request code to handle updating play services if needed.
    private static final int RC_HANDLE_GMS = 9001;

    // Permission request codes need to be < 256
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    /**
     * Latches once a scan has been accepted, so later detector callbacks and overlay taps are
     * ignored; only setDefaultStatus, run by the Try Again button and onCreate, clears it.
     */
    private boolean resultDetected = false;


    // View ids of the break reason buttons
    private static final int[] BUTTON_BREAK_REASON = new int[] {
            R.id.buttonDayLeave, R.id.buttonLunchBreak, R.id.buttonSmokeBreak
            , R.id.buttonDoctor
    };

    /**
     * Null until createCameraSource runs, which needs the camera permission, and set back to null
     * if starting the preview fails; startCameraSource skips the preview while it is null.
     */
    private CameraSource mCameraSource;
    private CameraSourcePreview mPreview;
    /**
     * Static, so onDestroy clears it only when it still refers to this activity's own overlay
     * view.
     */
    public static GraphicOverlay<BarcodeGraphic> mGraphicOverlay;

    private TextView textViewWorkedTime;
    private TextView textWorkedHours;

    private TextView textViewDetectedPerson;
    private LinearLayout linearLayoutDisplayName;
    private LinearLayout linearLayoutError;
    private TextView textViewError;
    private Button buttonCheckOut;
    private Button checkOutScheduleButton;

    /**
     * Indexed in parallel with both BUTTON_BREAK_REASON and Constant.BREAK_REASON: button i
     * selects the value Constant.BREAK_REASON[i].
     */
    Button[] buttonsBreakReason = new Button[BUTTON_BREAK_REASON.length];

    /**
     * Id of the verified employee, or -1 when none; both check-out handlers refuse to record while
     * it is -1 and show the uncertain-employee error instead.
     */
    private long employeeId = -1;

    private AttendanceRecordRepository attendanceRecordRepository;
    private EmployeeRepository employeeRepository;

    /**
     * Holds a value from Constant.BREAK_REASON, not a button index; it starts at 0 and is passed
     * unchanged to addCheckOutTime, so checking out without tapping a reason button sends 0.
     */
    private int breakReason = 0;

    /**
     * Kept as a field so onDestroy can release the detector wrapper that createCameraSource built.
     */
    private CaptureBarcodeDetector captureBarcodeDetector; // for release

    /**
     * Initializes the UI and creates the detector pipeline.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//keep screen open
        setContentView(R.layout.checkout_qrcode);

        // The repositories must be set before any listener below can run, since every click and
        // detection path reads them.
        attendanceRecordRepository = ((BasicApp) getApplication()).getAttendanceRecordRepository();
        employeeRepository = ((BasicApp) getApplication()).getEmployeeRepository();

        //Back button in action bar
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }


        mPreview = (CameraSourcePreview) findViewById(R.id.preview);
        checkOutScheduleButton = (Button) findViewById(R.id.buttonSchedule);
        // The schedule button stays disabled until an employee is verified; the hash-match branch
        // and getShowWorkedTimeByEmployeeId enable it.
        checkOutScheduleButton.setEnabled(false);

        mGraphicOverlay = (GraphicOverlay<BarcodeGraphic>) findViewById(R.id.graphicOverlay);

        ((Button) findViewById(R.id.buttonTryAgain)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDefaultStatus();
            }
        });

        linearLayoutError = (LinearLayout) findViewById(R.id.linearLayoutError);
        // INVISIBLE rather than GONE keeps the error row's space in the layout, so showing it
        // later does not shift the other views.
        linearLayoutError.setVisibility(View.INVISIBLE);
        textViewError = (TextView) findViewById(R.id.textViewError);
        buttonCheckOut = (Button) findViewById(R.id.buttonCheckOut);
        linearLayoutDisplayName = (LinearLayout) findViewById(R.id.linearLayoutDisplayName);

        // The same disabled grey styling is reapplied by the mismatch branches of
        // onObjectDetected; the white checkout background is set only once an employee is
        // verified.
        buttonCheckOut.setEnabled(false);
        buttonCheckOut.setBackgroundColor(getResources().getColor(R.color.colorBackgroundGrey));
        buttonCheckOut.setTextColor(Color.GRAY);

        textViewWorkedTime = (TextView) findViewById(R.id.textViewWorkedTime);
        textWorkedHours = (TextView) findViewById(R.id.textWorkedTime);

        // Assumes BUTTON_BREAK_REASON and Constant.BREAK_REASON have the same length, because the
        // click handler indexes buttonsBreakReason with positions from Constant.BREAK_REASON.
        for (int i = 0; i< BUTTON_BREAK_REASON.length; i++) {
            buttonsBreakReason[i] = (Button) findViewById(BUTTON_BREAK_REASON[i]);
            // Copied to a final local so the anonymous listener can capture the loop index.
            final int finalI = i;

            buttonsBreakReason[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the already selected reason does nothing. Otherwise the tapped
                    // button is highlighted, the previously selected one is restored to the
                    // deselected look, and then breakReason is updated. Example: with breakReason
                    // equal to Constant.BREAK_REASON[0], tapping button 2 highlights button 2,
                    // deselects button 0 and sets breakReason to Constant.BREAK_REASON[2].
                    if (breakReason != Constant.BREAK_REASON[finalI]) { //detect change
                        Drawable drawableSelect = ContextCompat.getDrawable(CheckOutQRActivity.this, R.drawable.border_button_select);
                        view.setBackground(drawableSelect);

                        Drawable drawableDeSelect = ContextCompat.getDrawable(CheckOutQRActivity.this,
                                R.drawable.border_button_deselect);
                        buttonsBreakReason[finalI].setTextColor(
                                ContextCompat.getColor(CheckOutQRActivity.this, R.color.colorAccent));

                        for (int j = 0; j < Constant.BREAK_REASON.length; j++) {
                            // The search runs before breakReason is overwritten, because it uses
                            // the old value to find the button to deselect; if no entry equals the
                            // old value, as with the initial 0 when 0 is not in the array, nothing
                            // is deselected.
                            if (breakReason == Constant.BREAK_REASON[j]) { // find previous selected button
                                buttonsBreakReason[j].setBackground(drawableDeSelect);
                                buttonsBreakReason[j].setTextColor(
                                        ContextCompat.getColor(CheckOutQRActivity.this,
                                                R.color.reply_black_900_alpha_060));
                                break;
                            }
                        }

                        breakReason = Constant.BREAK_REASON[finalI];
                    }
                }
            });
        }

        // Same check-out flow as buttonCheckOut below, except that on success it opens
        // ScheduleQRActivity before finishing.
        checkOutScheduleButton.setOnClickListener(v -> {
            if (employeeId != -1) {
                // The repository call runs on the disk executor, and the result is handed back to
                // the main thread because Toasts, startActivity and the popup must be used from
                // the UI thread.
                AppExecutors.getInstance().diskIO().execute(() -> {
                    Date localDateTime = new Date();
                    final List<AttendanceRecord> attendanceRecordConflict =
                            attendanceRecordRepository.addCheckOutTime(employeeId, localDateTime, breakReason, Constant.PUNCH_METHOD_QR);

                    AppExecutors.getInstance().mainThread().execute(() -> {
                        // addCheckOutTime's result selects the outcome: null means the check-out
                        // failed, an empty list means it was recorded, and a non-empty list holds
                        // conflicting records that are shown for the user to resolve.
                        if (attendanceRecordConflict == null) {
                            Toast.makeText(getApplicationContext(), R.string.fail_checkout, Toast.LENGTH_LONG).show();
                        } else {
                            if (attendanceRecordConflict.size() == 0) {
                                Toast.makeText(getApplicationContext(), R.string.checkedout_successfully, Toast.LENGTH_LONG).show();
                                Intent appIntent = new Intent(this, ScheduleQRActivity.class);
                                startActivity(appIntent);
                                this.finish();
                            } else {
                                popupWindowExistResult(attendanceRecordConflict);
                            }
                        }
                    });

                });
            } else {
                textViewError.setText(getString(R.string.error_uncertain_employee));
                linearLayoutError.setVisibility(View.VISIBLE);
            }
        });


        // Records the check-out and closes this screen on success; failures and conflicts are
        // handled as in the schedule button above.
        buttonCheckOut.setOnClickListener(v -> {
            if (employeeId != -1) {
                AppExecutors.getInstance().diskIO().execute(() -> {
                    Date localDateTime = new Date();
                    final List<AttendanceRecord> attendanceRecordConflict =
                            attendanceRecordRepository.addCheckOutTime(employeeId, localDateTime, breakReason, Constant.PUNCH_METHOD_QR);

                    AppExecutors.getInstance().mainThread().execute(() -> {
                        if (attendanceRecordConflict == null) {
                            Toast.makeText(getApplicationContext(), R.string.fail_checkout, Toast.LENGTH_LONG).show();
                        } else {
                            if (attendanceRecordConflict.size() == 0) {
                                Toast.makeText(getApplicationContext(), R.string.checkedout_successfully, Toast.LENGTH_LONG).show();
                                this.finish();
                            } else { //show exist result
                                popupWindowExistResult(attendanceRecordConflict);
                            }
                        }
                    });

                });
            } else {
                textViewError.setText(getString(R.string.error_uncertain_employee));
                linearLayoutError.setVisibility(View.VISIBLE);
            }
        });

        textViewDetectedPerson = (TextView) findViewById(R.id.textViewDetectedPerson);
        // Called only after all views are found, since it hides linearLayoutError; it also clears
        // Constant.saveDetectFrame and resultDetected so scanning starts from a reset state.
        setDefaultStatus();

        // Tapping the overlay while a barcode graphic is shown marks the result as detected and
        // plays the sound, provided the capture bitmap exists. It does not parse the barcode or
        // look up the employee, so after a tap further detections are ignored until Try Again.
        mGraphicOverlay.setOnClickListener(view -> {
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

        // Registers this activity as the static receiver of tracker detections; onDestroy removes
        // it only if it is still this instance.
        BarcodeGraphicTracker.mBarcodeDetectorListener = this;

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Without the permission, the camera source is created later in
        // onRequestPermissionsResult; until then onResume finds mCameraSource null and starts
        // nothing.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        } else {
            requestCameraPermission();
        }
    }

    /**
     *  Store employeeId to bundle
     *  */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // breakReason is saved along with employeeId, so the selected reason button can be
        // restored after recreation.
        super.onSaveInstanceState(bundle);
        bundle.putLong("employeeId", employeeId);
        bundle.putInt("breakReason", breakReason);
    }

    /**
     *  Restore employeeId from bundle
     *  */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the buttons already exist and their styles can be reset from the
        // restored value.
        employeeId = savedInstanceState.getLong("employeeId");
        breakReason = savedInstanceState.getInt("breakReason");

        //Set background color for break reason button
        Drawable drawableBreakReasonSelect = ContextCompat.getDrawable(this, R.drawable.border_button_select);
        Drawable drawableBreakReasonDeselect = ContextCompat.getDrawable(this,
                R.drawable.border_button_deselect);

        // Each button gets either the selected or the deselected style, so every button whose
        // value equals breakReason is highlighted and the rest are not.
        for (int i = 0; i < Constant.BREAK_REASON.length; i++) {
            if (breakReason == Constant.BREAK_REASON[i]) {
                buttonsBreakReason[i].setBackground(drawableBreakReasonSelect);
                buttonsBreakReason[i].setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                buttonsBreakReason[i].setBackground(drawableBreakReasonDeselect);
                buttonsBreakReason[i].setTextColor(ContextCompat.getColor(this, R.color.reply_black_900_alpha_060));
            }
        }

        // A restored employee id re-enables the check-out buttons and reloads the worked time; -1
        // leaves them disabled.
        if (employeeId > -1) {
            getShowWorkedTimeByEmployeeId(employeeId);
        }
    }

    /**
     * Loads today's DayRecord on the disk executor, then on the main thread enables and styles
     * both check-out buttons and shows the worked time. The buttons are enabled even when no
     * record is found, in which case the text shown is "???".
     */
    private void getShowWorkedTimeByEmployeeId(long _employeeId) {

        AppExecutors.getInstance().diskIO().execute(() -> {
            final DayRecord dayRecord = attendanceRecordRepository.getDayRecordNow(_employeeId);


            AppExecutors.getInstance().mainThread().execute(() -> {
                buttonCheckOut.setEnabled(true);
                checkOutScheduleButton.setEnabled(true);

                Drawable drawableActionButton = ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_checkout_background);
                buttonCheckOut.setBackground(drawableActionButton);
                buttonCheckOut.setTextColor(Color.WHITE);

                String text = "???";
                if (dayRecord != null) {
                    long durationTime = dayRecord.getWorkDuration();

                    long hours = TimeUnit.MILLISECONDS.toHours(durationTime);
                    // Total whole minutes minus the minutes already counted in whole hours, giving
                    // 0 to 59. Example: 9,000,000 ms gives 2 hours and 150 - 120 = 30 minutes,
                    // shown as 2, the hour label, a space, 30 and the minute label.
                    long minute = TimeUnit.MILLISECONDS.toMinutes(durationTime) - TimeUnit.MILLISECONDS.toHours(durationTime) * 60;

                    text = hours + getString(R.string.text_hour) + " "
                            + minute + getString(R.string.text_min);
                }

                textViewWorkedTime.setText(text);
                textWorkedHours.setVisibility(View.VISIBLE);
            });

        });

    }

    /**
     * Requests the camera permission, also when a rationale should be shown after a denial.
     */
    private void requestCameraPermission() {
        // RC_HANDLE_CAMERA_PERM lets onRequestPermissionsResult ignore results for any other
        // request.
        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // The denial dialog gives the rationale, and its OK button calls this method again.
        ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
    }

    /**
     * Creates the barcode detector and the camera source.
     */
    private void createCameraSource() {
        // The application context is used for the detector and camera source, so they do not hold
        // a reference to this activity.
        Context context = getApplicationContext();

        // A barcode detector is created to track barcodes.  An associated multi-processor instance
        // is set to receive the barcode detection results, track the barcodes, and maintain
        // graphics for each barcode on screen.  The factory is used by the multi-processor to
        // create a separate tracker instance for each barcode.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();

        // The wrapper, not the raw detector, receives the processor, is handed to the camera
        // source and is released in onDestroy.
        captureBarcodeDetector = new CaptureBarcodeDetector(barcodeDetector);

        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(mGraphicOverlay, this);
        captureBarcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).build());

        if (!captureBarcodeDetector.isOperational()) {
            // Note: The first time that an app using the barcode or face API is installed on a
            // device, GMS will download a native libraries to the device in order to do detection.
            // Usually this completes before the app is run for the first time.  But if that
            // download has not yet completed, then the above call will not detect any barcodes
            // and/or faces.
            //
            // isOperational() can be used to check if the required native libraries are currently
            // available.  The detectors will automatically become operational once the library
            // downloads complete on device.

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Passing a null receiver only queries the sticky low-storage broadcast; a non-null
            // result means the condition is currently active.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, getString(R.string.low_storage_error), Toast.LENGTH_LONG).show();
            }
        }

        // Uses the front camera at a requested 30 fps with continuous picture focus and no flash
        // mode set.
        CameraSource.Builder builder = new CameraSource.Builder(getApplicationContext(), captureBarcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_FRONT)
                .setRequestedFps(30.0f)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .setFlashMode(null);

        mCameraSource = builder.build();
    }


    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate; while mCameraSource is
        // null it only performs the Play services check.
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mPreview != null) {
            // Only the preview is stopped; the camera source and detector stay built so onResume
            // can restart them, and they are released in onDestroy.
            mPreview.stop();
        }
    }

    /**
     * Releases the resources associated with the camera source, the associated detectors, and the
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

        // The static listener and overlay are cleared only when they still point at this instance
        // and its view, so a different instance that has already registered keeps its own.
        if (BarcodeGraphicTracker.mBarcodeDetectorListener == this) BarcodeGraphicTracker.mBarcodeDetectorListener = null;
        if (mGraphicOverlay == findViewById(R.id.graphicOverlay)) mGraphicOverlay = null;
    }

    /**
     * Resets the scan state. It does not clear employeeId or the shown name, so a previously
     * verified employee can still check out after Try Again.
     */
    private void setDefaultStatus(){
        Constant.saveDetectFrame = false;
        resultDetected = false;
        linearLayoutError.setVisibility(View.INVISIBLE);
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the superclass.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            return;
        }

        // An empty grantResults array, as after an interrupted request, is treated like a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Both calls are needed here because onResume has already run while the camera source
            // was null.
            createCameraSource();
            startCameraSource();
        } else {

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(R.string.no_camera_permission)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        requestCameraPermission();
                        dialog.cancel();
                    })
                    .setNegativeButton(R.string.close, (dialog, which) -> dialog.cancel())
                    .show();
        }

    }

    /**
     * Starts or restarts the camera source, if it exists.  If camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    private void startCameraSource() throws SecurityException {
        // Check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());

        // The error dialog is shown but the method carries on, so the preview is still attempted
        // when a camera source exists.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                // The overlay is passed with the source so detections are drawn over the preview.
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                // On failure the source is released and nulled, so later resumes skip starting it
                // until createCameraSource runs again.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * Called when a barcode is detected on screen.
     */
    @Override
    public void onObjectDetected(final Barcode barcode) {
        // Both conditions gate every detection: Constant.saveDetectFrame must be set and no result
        // may already be latched, so once one barcode is accepted the rest are ignored until
        // setDefaultStatus.
        if (Constant.saveDetectFrame && !resultDetected) {

            if (barcode != null) {

                try {
                    Bitmap bitmap = CaptureBarcodeDetector.getBitmap_transfer();
                    // A barcode is accepted only when the captured bitmap is available; otherwise
                    // nothing is latched and a later detection can still be taken.
                    if (bitmap != null) {
                        resultDetected = true;
                        playReadingSound();

                        // The displayed value must be a JSON object with "hash" and "id" fields; a
                        // non-JSON value or a missing field throws JSONException and shows the
                        // mismatch error.
                        String qrcodeValue = barcode.displayValue;
                        // get hash code from QR code
                        try {

                            JSONObject jObj = new JSONObject(qrcodeValue);
                            final String hash = jObj.getString("hash");
                            String employeeNumber = jObj.getString("id");

                            //check employeeNumber
                            AppExecutors.getInstance().diskIO().execute(() -> {
                                Employee employee = employeeRepository
                                        .getEmployeeByNo(employeeNumber);

                                if (employee != null) {
                                    // employeeId is set only when the hash below matches too, and
                                    // cleared when it does not.
                                    AppExecutors.getInstance().mainThread().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            String registrationCode = employee.getRegistrationCode();

                                            linearLayoutDisplayName.setVisibility(View.VISIBLE);
                                            // The name is shown whether or not the hash matches,
                                            // so a mismatch still displays who the code claims to
                                            // be.
                                            textViewDetectedPerson.setText(employee.getFullName());

                                            //check the hash against the registration code
                                            if (Utils.getHashEmployeeCodeList(registrationCode).contains(hash)) {
                                                employeeId = employee.getEmployeeId();

                                                buttonCheckOut.setEnabled(true);
                                                checkOutScheduleButton.setEnabled(true);

                                                Drawable drawableActionButton = ContextCompat.getDrawable(
                                                        CheckOutQRActivity.this, R.drawable.button_checkout_background);
                                                buttonCheckOut.setBackground(drawableActionButton);
                                                buttonCheckOut.setTextColor(Color.WHITE);

                                                // Besides loading the worked time, this call enables
                                                // and styles the buttons again once its disk read
                                                // finishes.
                                                getShowWorkedTimeByEmployeeId(employeeId);
                                            } else {
                                                employeeId = -1;
                                                textViewError.setText(getString(R.string.error_not_match));
                                                linearLayoutError.setVisibility(View.VISIBLE);

                                                buttonCheckOut.setEnabled(false);
                                                checkOutScheduleButton.setEnabled(false);

                                                buttonCheckOut.setBackgroundColor(getResources().getColor(R.color.colorBackgroundGrey));
                                                buttonCheckOut.setTextColor(Color.GRAY);
                                            }
                                        }
                                    });
                                } else {
                                    // An unknown employee number gets the same reset as a hash
                                    // mismatch, except that the name row is left unchanged.
                                    AppExecutors.getInstance().mainThread().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            employeeId = -1;
                                            textViewError.setText(getString(R.string.error_not_match));
                                            linearLayoutError.setVisibility(View.VISIBLE);

                                            buttonCheckOut.setEnabled(false);
                                            checkOutScheduleButton.setEnabled(false);

                                            buttonCheckOut.setBackgroundColor(getResources().getColor(R.color.colorBackgroundGrey));
                                            buttonCheckOut.setTextColor(Color.GRAY);
                                        }
                                    });
                                }
                            });
                        } catch (JSONException ex) {
                            // The JSON error path uses runOnUiThread rather than the executor,
                            // with the same reset to the disabled state.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    employeeId = -1;
                                    textViewError.setText(getString(R.string.error_not_match));
                                    linearLayoutError.setVisibility(View.VISIBLE);

                                    buttonCheckOut.setEnabled(false);
                                    checkOutScheduleButton.setEnabled(false);

                                    buttonCheckOut.setBackgroundColor(getResources().getColor(R.color.colorBackgroundGrey));
                                    buttonCheckOut.setTextColor(Color.GRAY);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Other failures after the gate are only printed; if one happens before
                    // resultDetected is set, later detections are still processed.
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * MediaPlayer.create prepares the player from the raw resource, and the completion listener
     * resets and releases it, so each scan's player frees itself after playing once.
     */
    private void playReadingSound() {

        MediaPlayer mp = MediaPlayer.create(this,
                R.raw.code_sound_0);
        mp.setVolume(0.5f, 0.5f);

        mp.start();
        mp.setOnCompletionListener(mp1 -> {
            mp1.reset();
            mp1.release();
        });
    }

    /**
     * Shows the conflicting records in a full-width popup at the bottom of the window. Tapping a
     * record asks for confirmation, then deletes it through the repository, removes it from the
     * list and closes the popup.
     */
    private void popupWindowExistResult(final List<AttendanceRecord> list) {

        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View popupWindowView = mLayoutInflater.inflate(R.layout.popwindow_collision_result, null);


        //Texts and data container
        final PopupWindow popupWindow = new PopupWindow(popupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView recyclerView = (RecyclerView) popupWindowView.findViewById(R.id.recyclerViewResult);
        Button buttonClose = (Button) popupWindowView.findViewById(R.id.buttonClose);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        RecordItemCallback recordItemCallback = record -> {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_record_title)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //delete record
                            attendanceRecordRepository.deleteRecord(record);

                            //remove in the list
                            list.remove(record);
                            popupWindow.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.give_up, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        };

        ExistRecordRecyclerViewAdapter adapter = new ExistRecordRecyclerViewAdapter(recordItemCallback, this);
        recyclerView.setAdapter(adapter);
        adapter.setList(list);


        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(false);

        //make popup focusable
        popupWindow.setFocusable(true);

        // Measured with unspecified specs because the popup has not been laid out yet, which gives
        // its natural height for positioning.
        popupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupHeight = popupWindowView.getMeasuredHeight();

        // The y offset puts the popup's bottom edge at the bottom of the decor view: for a 1920 px
        // decor and a 600 px popup, it is drawn at y = 1320.
        popupWindow.showAtLocation(
                getWindow().getDecorView(),
                Gravity.NO_GRAVITY,
                0,
                getWindow().getDecorView().getHeight() - popupHeight);

        buttonClose.setOnClickListener(v -> {
            popupWindow.dismiss();
        });
    }
}
