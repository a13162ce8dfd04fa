/*
 * A QR-code check-in screen. createCameraSource feeds front-camera frames into a
 * CaptureBarcodeDetector, whose MultiProcessor gets trackers from BarcodeTrackerFactory, and this
 * activity registers itself as the static BarcodeGraphicTracker listener so detections arrive in
 * onObjectDetected. There the QR text is parsed as JSON, the employee is looked up on the disk
 * executor, and the hash is compared on the main thread to decide whether employeeId is set and
 * the Check In button enabled. The button calls checkInRecord and then finishes, warns, or opens a
 * popup of existing records that can be deleted. employeeId and the spinner position survive
 * recreation through the saved-state bundle.
 */
package com.obrolor.atdapplication.work;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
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
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.datarepository.AttendanceRecordRepository;
import com.obrolor.atdapplication.datarepository.EmployeeRepository;
import com.obrolor.atdapplication.datarepository.ProjectWithEmployeesRepository;
import com.obrolor.atdapplication.records.RecordItemCallback;
import com.obrolor.atdapplication.util.AppExecutors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CheckInQRActivity extends AppCompatActivity
        implements BarcodeGraphicTracker.BarcodeDetectorListener {

    private static final String TAG = "CheckInQRActivity";
    /**
     * Request code matched in onRequestPermissionsResult; results for any other code are ignored
     * there.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    /**
     * Request code handed to the Play services error dialog; no result for it is handled in this
     * class.
     */
    private static final int RC_HANDLE_GMS = 9001;

    private CameraSource mCameraSource;
    private CameraSourcePreview mPreview;
    /**
     * Static, so it outlives this instance; onDestroy clears it only while it still refers to this
     * activity's own overlay view, so a newer instance's overlay is left alone.
     */
    public static GraphicOverlay<BarcodeGraphic> mGraphicOverlay;
    private CaptureBarcodeDetector captureBarcodeDetector;
    private LinearLayout linearLayoutError;
    private LinearLayout layoutSpinner;
    private Spinner spinnerProject;
    private Button checkInButton;
    private AttendanceRecordRepository attendanceRecordRepository;
    private EmployeeRepository employeeRepository;
    private ProjectWithEmployeesRepository projectWithEmployeesRepository;
    private TextView textViewDetectedPerson;
    private TextView textViewError;
    /**
     * Latch set by the first accepted scan (or overlay tap); it blocks every later detection until
     * setDefaultStatus clears it via Try Again.
     */
    private boolean resultDetected = false;
    /**
     * -1 means no verified employee; it is set to a real id only after the scanned hash matches,
     * and the Check In handler refuses to write while it is -1.
     */
    private long employeeId = -1;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Keeps the display on while the user holds a code up to the camera.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.checkin_qrcode);
        attendanceRecordRepository = ((BasicApp)getApplication()).getAttendanceRecordRepository();
        employeeRepository = ((BasicApp)getApplication()).getEmployeeRepository();
        projectWithEmployeesRepository = ((BasicApp)getApplication()).getProjectWithEmployeesRepository();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        mPreview = findViewById(R.id.preview);
        mGraphicOverlay = findViewById(R.id.graphicOverlay);
        Button button = findViewById(R.id.buttonTryAgain);
        button.setOnClickListener(view -> setDefaultStatus());
        linearLayoutError = findViewById(R.id.linearLayoutError);
        // INVISIBLE rather than GONE, so the panel keeps its space and the layout does not jump
        // when an error appears.
        linearLayoutError.setVisibility(View.INVISIBLE);
        textViewError = findViewById(R.id.textViewError);
        checkInButton = findViewById(R.id.buttonCheckIn);
        // Disabled and greyed until a scan passes the hash check; the same grey styling is
        // reapplied on every failure path in onObjectDetected.
        checkInButton.setEnabled(false);
        checkInButton.setBackgroundColor(getResources().getColor(R.color.colorBackgroundGrey));
        checkInButton.setTextColor(Color.GRAY);
        spinnerProject = findViewById(R.id.spinnerProject);
        layoutSpinner = findViewById(R.id.linearLayoutProject);
        // Hidden until a scanned employee is found, since the list is filled from that employee's
        // projects.
        layoutSpinner.setVisibility(View.INVISIBLE);
        checkInButton.setOnClickListener(view -> {
            // Stays empty when nothing is selected; the spinner's first entry is also "", so
            // choosing no project and choosing nothing both pass an empty project name.
            String projectName = "";
            if(spinnerProject.getSelectedItem() != null){
                projectName = spinnerProject.getSelectedItem().toString();
            }
            if(employeeId != -1) {
                String finalProjectName = projectName;
                AppExecutors.getInstance().diskIO().execute(() -> {
                    // The result is read as the records that already exist. Empty means the
                    // check-in went through, so the screen closes. Exactly one record with open
                    // status means the employee is already checked in, so only a toast is shown.
                    // Any other result, e.g. two records, goes to the popup, where the user can
                    // delete them.
                    List<AttendanceRecord> existRecords = attendanceRecordRepository.checkInRecord(employeeId, finalProjectName, Constant.PUNCH_METHOD_QR);
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        if (existRecords.size() == 0) {
                            Toast.makeText(getApplicationContext(), R.string.checkedin_successfullly, Toast.LENGTH_LONG).show();
                            finish();
                        } else if(existRecords.size() == 1 && existRecords.get(0).getStatus() == Constant.CHECK_IN_STATUS_OPEN) {
                            Toast.makeText(getApplicationContext(), R.string.fail_checkin, Toast.LENGTH_LONG).show();
                        } else {
                            popupWindowExistResult(existRecords);
                        }
                    });
                });
            }else{
                // Pressing Check In without a verified scan only shows an error; nothing is
                // written.
                textViewError.setText(getString(R.string.error_uncertain_employee));
                linearLayoutError.setVisibility(View.VISIBLE);
            }
        });
        textViewDetectedPerson = findViewById(R.id.textViewDetectedPerson);
        // Clears Constant.saveDetectFrame and the latch. Both the overlay tap handler and
        // onObjectDetected act only while saveDetectFrame is true and resultDetected is false.
        setDefaultStatus();
        // A tap on the overlay latches resultDetected and plays the sound when a barcode graphic
        // is shown and a captured bitmap exists. It does not parse the code or change employeeId.
        mGraphicOverlay.setOnClickListener(view -> {
            if(Constant.saveDetectFrame && !resultDetected) {
                BarcodeGraphic graphic = mGraphicOverlay.getFirstGraphic();
                if(graphic != null && graphic.getBarcode() != null){
                    try {
                        if(CaptureBarcodeDetector.getBitmap_transfer() != null) {
                            resultDetected = true;
                            playReadingSound();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Registered before the camera starts so that the first detection reaches this instance;
        // onDestroy unregisters it.
        BarcodeGraphicTracker.mBarcodeDetectorListener = CheckInQRActivity.this;
        // With permission already granted, the source is built now and onResume starts it.
        // Otherwise onRequestPermissionsResult builds and starts it, because onResume will have
        // run while mCameraSource was still null.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        } else {
            requestCameraPermission();
        }
    }

    private void requestCameraPermission() {
        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        // Asks every time, also when a rationale is due after a denial: the denial dialog gives
        // the rationale and its OK comes back here.
        ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // employeeId is saved even when it is -1; restore then skips rebuilding the spinner.
        savedInstanceState.putLong("employeeId", employeeId);
        savedInstanceState.putInt("spinnerSelectPos", spinnerProject.getSelectedItemPosition());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A saved non-negative id was set only after a hash match, so restoring it re-enables
        // Check In without scanning again.
        employeeId = savedInstanceState.getLong("employeeId");
        int selPos = savedInstanceState.getInt("spinnerSelectPos", 0);
        if(employeeId > -1) {
            layoutSpinner.setVisibility(View.VISIBLE);
            AppExecutors.getInstance().diskIO().execute(() -> {
                List<String> projects = new ArrayList<>();
                // Leading blank entry, the same list shape onObjectDetected builds, so a saved
                // spinner position points at the same kind of entry.
                projects.add("");
                List<String> employeeProjects = projectWithEmployeesRepository.getProjectNameListByEmployeeId(employeeId);
                if(employeeProjects != null){
                    projects.addAll(employeeProjects);
                }
                List<String> projectsFinal = new ArrayList<>(projects);
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(CheckInQRActivity.this, R.layout.spinner_item_layout, R.id.text, projectsFinal);
                        spinnerProject.setAdapter(adapter);
                        // The project list may have shrunk since it was saved. For example, saved
                        // position 3 with a new list ["", "A"] of size 2 skips setSelection,
                        // leaving the blank entry selected.
                        if(selPos < projectsFinal.size()) {
                            spinnerProject.setSelection(selPos);
                        }
                        checkInButton.setEnabled(true);
                        checkInButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_checkin_background));
                        checkInButton.setTextColor(Color.WHITE);
                    }
                });
            });
        }
    }

    @SuppressLint("InlinedApi")
    private void createCameraSource() {
        Context context = getApplicationContext();
        // The plain detector is wrapped, and the camera feeds the wrapper. Both scan paths also
        // require the static CaptureBarcodeDetector.getBitmap_transfer() to be non-null.
        BarcodeDetector beforeDetector = new BarcodeDetector.Builder(context).build();
        this.captureBarcodeDetector = new CaptureBarcodeDetector(beforeDetector);
        BarcodeTrackerFactory barcodeDetectorFactory = new BarcodeTrackerFactory(mGraphicOverlay, this);
        // MultiProcessor asks the factory for a tracker for each barcode it sees; the factory gets
        // the overlay and this activity.
        this.captureBarcodeDetector.setProcessor(new MultiProcessor.Builder<>(barcodeDetectorFactory).build());
        // registerReceiver with a null receiver just returns the sticky low-storage broadcast if
        // one exists, so a non-null result means storage is low. Only a toast follows, and the
        // camera source is still built.
        if (!captureBarcodeDetector.isOperational()) {
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;
            if (hasLowStorage) {
                Toast.makeText(this, getString(R.string.low_storage_error), Toast.LENGTH_LONG).show();
            }
        }
        // facing 1 selects the front camera
        CameraSource.Builder builder = new CameraSource.Builder(getApplicationContext(), captureBarcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_FRONT)
                .setRequestedFps(30.0f);
        // Continuous-picture focus keeps a code held at varying distance sharp; the flash mode is
        // left null.
        builder = builder.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        builder = builder.setFlashMode(null);
        mCameraSource = builder.build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the preview on every resume. It does nothing while mCameraSource is null, i.e.
        // before permission is granted or after a failed start.
        startCameraSource();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPreview != null) {
            // Stops without releasing, so the same source can be restarted in onResume; releasing
            // happens in onDestroy.
            mPreview.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPreview != null) {
            mPreview.release();
        }
        if(captureBarcodeDetector != null) {
            captureBarcodeDetector.release();
        }
        // Clearing the static only when it is still this instance drops the reference to a
        // destroyed activity without undoing a newer instance's registration.
        if (BarcodeGraphicTracker.mBarcodeDetectorListener == this) BarcodeGraphicTracker.mBarcodeDetectorListener = null;
        if (mGraphicOverlay == findViewById(R.id.graphicOverlay)) mGraphicOverlay = null;
    }

    private void setDefaultStatus(){
        // Re-arms scanning only. employeeId and the button state are left as the last scan set
        // them.
        Constant.saveDetectFrame = false;
        resultDetected = false;
        linearLayoutError.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            return;
        }

        // grantResults can be empty when the request is interrupted, and that case is treated as a
        // denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
            startCameraSource();
        } else {
            // Close only dismisses the dialog; no camera source is built, so the preview stays
            // empty.
            DialogInterface.OnClickListener listener = (dialog, id) -> {
                dialog.cancel();
            };
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(R.string.no_camera_permission)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK asks again, so the dialog and the request repeat until the user
                            // grants permission or chooses Close.
                            requestCameraPermission();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(R.string.close, listener)
                    .show();
        }
    }

    @SuppressLint("MissingPermission")
    private void startCameraSource() throws SecurityException {
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // The error dialog is shown, but execution goes on to attempt the start anyway.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                // After a failed start the source is released and nulled, so later resumes skip
                // it; only createCameraSource builds a new one.
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    @Override
    public void onObjectDetected(Barcode barcode) {
        if(Constant.saveDetectFrame && !resultDetected && barcode != null) {
            try {
                if(CaptureBarcodeDetector.getBitmap_transfer() != null) {
                    // The latch is set before parsing, so once any code is accepted, whether
                    // valid, malformed or unknown, further detections are ignored until Try Again.
                    resultDetected = true;
                    playReadingSound();
                    String qrcode_string = barcode.displayValue;
                    try {
                        // The expected payload is a JSON object with string fields "hash" and
                        // "id". Non-JSON text or a missing field throws JSONException and shows
                        // the not-match error.
                        final JSONObject jsonObject = new JSONObject(qrcode_string);
                        String hash = jsonObject.getString("hash");
                        String employeeNo = jsonObject.getString("id");
                        AppExecutors.getInstance().diskIO().execute(() -> {
                            // "id" in the QR is the employee number, while getEmployeeId returns
                            // the id used for projects and check-in records.
                            Employee employee = employeeRepository.getEmployeeByNo(employeeNo);
                            if(employee != null) {
                                long scannedEmployeeId = employee.getEmployeeId();
                                List<String> projects = new ArrayList<>();
                                projects.add("");
                                List<String> employeeProjects = projectWithEmployeesRepository.getProjectNameListByEmployeeId(scannedEmployeeId);
                                if(employeeProjects != null){
                                    projects.addAll(employeeProjects);
                                }
                                List<String> projectsFinal = new ArrayList<>(projects);
                                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The name and project list are shown even when the hash
                                        // fails, so the user sees whom the code named.
                                        textViewDetectedPerson.setVisibility(View.VISIBLE);
                                        textViewDetectedPerson.setText(employee.getFullName());
                                        ArrayAdapter<String> adapter = new ArrayAdapter<>(CheckInQRActivity.this, R.layout.spinner_item_layout, R.id.text, projectsFinal);
                                        layoutSpinner.setVisibility(View.VISIBLE);
                                        spinnerProject.setAdapter(adapter);
                                        // The scanned hash must be among the codes Utils derives
                                        // from the employee's registration code. Only then is
                                        // employeeId set and Check In enabled.
                                        if (Utils.getHashEmployeeCodeList(employee.getRegistrationCode()).contains(hash)) {
                                            employeeId = scannedEmployeeId;
                                            checkInButton.setEnabled(true);
                                            checkInButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_checkin_background));
                                            checkInButton.setTextColor(Color.WHITE);
                                        } else {
                                            employeeId = -1;
                                            textViewError.setText(getString(R.string.error_not_match));
                                            linearLayoutError.setVisibility(View.VISIBLE);
                                            checkInButton.setEnabled(false);
                                            checkInButton.setBackgroundColor(getResources().getColor(R.color.colorBackgroundGrey));
                                            checkInButton.setTextColor(Color.GRAY);
                                        }
                                    }
                                });
                            }else{
                                // An unknown employee number gets the same not-match error as a
                                // hash mismatch.
                                AppExecutors.getInstance().mainThread().execute(() -> {
                                    employeeId = -1;
                                    textViewError.setText(getString(R.string.error_not_match));
                                    linearLayoutError.setVisibility(View.VISIBLE);
                                    checkInButton.setEnabled(false);
                                    checkInButton.setBackgroundColor(getResources().getColor(R.color.colorBackgroundGrey));
                                    checkInButton.setTextColor(Color.GRAY);
                                });
                            }
                        });
                    } catch (JSONException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                employeeId = -1;
                                textViewError.setText(getString(R.string.error_not_match));
                                linearLayoutError.setVisibility(View.VISIBLE);
                                checkInButton.setEnabled(false);
                                checkInButton.setBackgroundColor(getResources().getColor(R.color.colorBackgroundGrey));
                                checkInButton.setTextColor(Color.GRAY);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Other failures are only printed. resultDetected may already be true here, so
                // scanning stays latched until Try Again.
                e.printStackTrace();
            }
        }
    }

    private void playReadingSound() {
        // A new player is created for each sound; each one frees itself when playback completes.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.code_sound_0);
        mp.setVolume(0.5f, 0.5f);
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Resetting and releasing on completion frees the native player, since no
                // reference to it is kept.
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        });
    }

    /**
     * Shows the records returned by checkInRecord in a full-width popup pinned to the bottom of
     * the window, where each record can be deleted after a confirmation.
     */
    private void popupWindowExistResult(List<AttendanceRecord> existRecords) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popWindowView = inflater.inflate(R.layout.popwindow_collision_result, null);
        final PopupWindow popupWindow = new PopupWindow(popWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView recyclerView = popWindowView.findViewById(R.id.recyclerViewResult);
        Button buttonClose = popWindowView.findViewById(R.id.buttonClose);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecordItemCallback itemCallback =  record -> {
            new AlertDialog.Builder(CheckInQRActivity.this)
                    .setTitle(R.string.delete_record_title)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // This runs in the dialog's click handler, so the delete is called on
                            // the main thread. The popup is then dismissed rather than refreshed,
                            // and the user presses Check In again.
                            attendanceRecordRepository.deleteRecord(record);
                            existRecords.remove(record);
                            popupWindow.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.give_up, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        };
        ExistRecordRecyclerViewAdapter adapter = new ExistRecordRecyclerViewAdapter(itemCallback, this);
        recyclerView.setAdapter(adapter);
        adapter.setList(existRecords);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(false);
        // Focusable so the popup takes key input; outside touches are disabled, so only Close or a
        // delete dismisses it.
        popupWindow.setFocusable(true);
        // Measured with UNSPECIFIED specs to get its natural height before it is shown, since a
        // WRAP_CONTENT popup has not been laid out yet.
        popWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popWindowHeight = popWindowView.getMeasuredHeight();
        // Putting the top edge at the window height minus the popup height places the popup at the
        // bottom. For example, a 1920 px decor view and a 600 px popup give y = 1320.
        int pos = getWindow().getDecorView().getHeight() - popWindowHeight;
        View rootView = getWindow().getDecorView();
        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, pos);
        // Close only hides the list; no check-in is retried.
        buttonClose.setOnClickListener(view -> popupWindow.dismiss());
    }
}
