/*
 * A PIN check-in screen. Entering a PIN and pressing Enter or Done looks the employee up on the
 * disk thread, then on the main thread shows the name, fills the project spinner with a blank
 * entry plus that employee's project names, and enables the check-in button. Pressing check-in
 * calls checkInRecord on the disk thread with the chosen project name. The returned list then
 * decides between a success toast that closes the screen, a failure toast, or a popup of the
 * returned records, each of which can be deleted. The shared employeeId field links these steps
 * and is saved and restored when the activity is recreated.
 */
package com.obrolor.atdapplication.work;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.datarepository.AttendanceRecordRepository;
import com.obrolor.atdapplication.datarepository.EmployeeRepository;
import com.obrolor.atdapplication.datarepository.ProjectWithEmployeesRepository;
import com.obrolor.atdapplication.records.RecordItemCallback;
import com.obrolor.atdapplication.util.AppExecutors;

import java.util.ArrayList;
import java.util.List;

public class CheckInPinActivity extends AppCompatActivity {
    /**
     * The three repositories are fetched from BasicApp in onCreate and shared by the lookup,
     * check-in, restore and popup code.
     */
    private AttendanceRecordRepository attendanceRecordRepository;
    private EmployeeRepository employeeRepository;
    private ProjectWithEmployeesRepository projectWithEmployeesRepository;

    private LinearLayout linearLayoutError;
    private TextView textViewError;
    private TextView textViewDetectedPerson;
    private Button checkInButton;
    private Spinner spinnerProject;
    private LinearLayout layoutSpinner;

    // -1 means no employee has been identified
    private long employeeId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById call below.
        setContentView(R.layout.checkin_pin);

        Application application = this.getApplication();
        // The cast requires the Application to be BasicApp; any other type throws
        // ClassCastException here.
        attendanceRecordRepository = ((BasicApp) application).getAttendanceRecordRepository();
        employeeRepository = ((BasicApp) application).getEmployeeRepository();
        projectWithEmployeesRepository = ((BasicApp) application).getProjectWithEmployeesRepository();

        EditText pinCodeTextView = findViewById(R.id.editTextNumberPassword);
        pinCodeTextView.requestFocus();

        // Try Again
        Button buttonTryAgain = findViewById(R.id.buttonTryAgain);
        // The listener reads the view fields only when clicked, so it can use linearLayoutError
        // and the others, which are assigned further down. It leaves the button's enabled state
        // unchanged, but with employeeId at -1 a later check-in click shows the uncertain-employee
        // error.
        buttonTryAgain.setOnClickListener(view -> {
            textViewDetectedPerson.setText("");
            pinCodeTextView.setText("");
            linearLayoutError.setVisibility(View.INVISIBLE);
            layoutSpinner.setVisibility(View.INVISIBLE);
            employeeId = -1;
        });

        // Error notification
        linearLayoutError = findViewById(R.id.linearLayoutError);
        linearLayoutError.setVisibility(View.INVISIBLE);
        textViewError = findViewById(R.id.textViewError);

        textViewDetectedPerson = findViewById(R.id.textViewDetectedPerson);

        // Check In Button
        checkInButton = findViewById(R.id.buttonCheckIn);
        // The button starts disabled and grey, and only a successful lookup or restore enables it.
        checkInButton.setEnabled(false);
        checkInButton.setBackgroundColor(getResources().getColor(R.color.colorBackgroundGrey));
        checkInButton.setTextColor(Color.GRAY);

        // Project selection
        spinnerProject = findViewById(R.id.spinnerProject);
        layoutSpinner = findViewById(R.id.linearLayoutProject);

        layoutSpinner.setVisibility(View.INVISIBLE);

        checkInButton.setOnClickListener(view -> {
            // The spinner's first entry is an empty string, so choosing it, or having no
            // selection, both pass "" as the project name.
            String projectName = "";
            if (spinnerProject.getSelectedItem() != null) {
                projectName = spinnerProject.getSelectedItem().toString();
            }
            if (employeeId != -1) {
                String finalProjectName = projectName;
                // The repository call runs on the disk thread, and its result is handed back to
                // the main thread before any view is touched.
                AppExecutors.getInstance().diskIO().execute(() -> {
                    // checking in record
                    List<AttendanceRecord> checkInResults = attendanceRecordRepository.checkInRecord(employeeId, finalProjectName, Constant.PUNCH_METHOD_PIN);
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        // An empty list means the check-in succeeded. A single record whose status
                        // is CHECK_IN_STATUS_OPEN gives the failure toast. Any other result, for
                        // example two returned records, opens the collision popup.
                        if (checkInResults.size() == 0) {
                            Toast.makeText(getApplicationContext(), R.string.checkedin_successfullly, Toast.LENGTH_LONG).show();
                            finish();
                        } else if (checkInResults.size() == 1 && checkInResults.get(0).getStatus() == Constant.CHECK_IN_STATUS_OPEN) {
                            Toast.makeText(getApplicationContext(), R.string.fail_checkin, Toast.LENGTH_LONG).show();
                        } else {
                            popupWindowExistResult(checkInResults);
                        }
                    });
                });
            } else {
                textViewError.setText(getString(R.string.error_uncertain_employee));
                linearLayoutError.setVisibility(View.VISIBLE);
            }
        });

        // Searching employee details from ID entered
        pinCodeTextView.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // An IME Done action may arrive with a null KeyEvent, so the null check comes before
            // the key-code test. Either a hardware Enter or Done starts a search.
            if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                // Search employee
                // - Clear search
                textViewDetectedPerson.setText("");
                linearLayoutError.setVisibility(View.INVISIBLE);
                layoutSpinner.setVisibility(View.INVISIBLE);
                employeeId = -1;

                String pinCode = pinCodeTextView.getText().toString();
                // An empty PIN starts no lookup, so the cleared state remains.
                if (pinCodeTextView.getText().length() > 0) {
                    AppExecutors.getInstance().diskIO().execute(() -> {
                        Employee employee = employeeRepository.getEmployeeByPinCode(pinCode);
                        if (employee != null) {
                            // employeeId is set before the UI is posted, so it is already in place
                            // when the button becomes clickable.
                            employeeId = employee.getEmployeeId();
                            List<String> projectNameList = new ArrayList<>();
                            // The blank first entry sits at position 0, the spinner's default
                            // selection, and means no project.
                            projectNameList.add("");
                            List<String> projects = projectWithEmployeesRepository.getProjectNameListByEmployeeId(employeeId);
                            if (projects != null) {
                                projectNameList.addAll(projects);
                            }
                            // A fresh copy of the list is handed to the main-thread task.
                            List<String> finalProjectNameList = new ArrayList<>(projectNameList);
                            AppExecutors.getInstance().mainThread().execute(()->{
                                textViewDetectedPerson.setText(employee.getFullName());
                                layoutSpinner.setVisibility(View.VISIBLE);
                                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                                        R.layout.spinner_item_layout,
                                        R.id.text,
                                        finalProjectNameList);
                                spinnerProject.setAdapter(spinnerAdapter);

                                checkInButton.setEnabled(true);
                                checkInButton.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_checkin_background));
                                checkInButton.setTextColor(Color.WHITE);
                            });
                        } else {
                            AppExecutors.getInstance().mainThread().execute(()-> {
                                textViewDetectedPerson.setText("");
                                textViewError.setText(getString(R.string.error_employee_not_found));
                                linearLayoutError.setVisibility(View.VISIBLE);
                                // A PIN with no match disables and greys the button again, undoing
                                // an earlier successful lookup.
                                checkInButton.setEnabled(false);
                                checkInButton.setBackgroundColor(getResources().getColor(R.color.colorBackgroundGrey));
                                checkInButton.setTextColor(Color.GRAY);
                            });
                        }
                    });
                }
            }
            // Returning false leaves the event unconsumed, so the system's default editor-action
            // handling still runs.
            return false;
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both values are restored in onRestoreInstanceState, which runs after onCreate has bound
        // all the views.
        savedInstanceState.putLong("employeeId", employeeId);
        savedInstanceState.putInt("spinnerSelectPos", spinnerProject.getSelectedItemPosition());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        employeeId = savedInstanceState.getLong("employeeId");
        int spinnerPosition = savedInstanceState.getInt("spinnerSelectPos", 0);
        // show project spinner, checkin button
        if (employeeId > -1) {
            layoutSpinner.setVisibility(View.VISIBLE);
            AppExecutors.getInstance().diskIO().execute(() -> {
                List<String> projectNameList = new ArrayList<>();
                projectNameList.add("");
                List<String> projects = projectWithEmployeesRepository.getProjectNameListByEmployeeId(employeeId);
                if (projects != null) {
                    projectNameList.addAll(projects);
                }
                List<String> finalProjectNameList = new ArrayList<>(projectNameList);
                AppExecutors.getInstance().mainThread().execute(()-> {
                    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                                R.layout.spinner_item_layout,
                                R.id.text,
                                finalProjectNameList);
                    spinnerProject.setAdapter(spinnerAdapter);
                    // The project list may have shrunk since it was saved. For example, if saved
                    // position 3 now faces a 2-item list, the selection is skipped and stays at 0.
                    if (spinnerPosition < finalProjectNameList.size()) {
                        spinnerProject.setSelection(spinnerPosition);
                    }
                    checkInButton.setEnabled(true);
                    checkInButton.setBackground(ContextCompat.getDrawable(getApplicationContext(),
                            R.drawable.button_checkin_background));
                    checkInButton.setTextColor(Color.WHITE);
                });
            });
        }
    }

    /**
     * Showing result of collision CheckIn
     * @param records List of ExistRecord
     */
    private void popupWindowExistResult(final List<AttendanceRecord> records) {
        // Declared final so the delete dialog's click listener can dismiss it.
        final PopupWindow popupWindow;
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popwindow_collision_result, null);

        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView recyclerExistRecords = popupView.findViewById(R.id.recyclerViewResult);
        Button buttonClose = popupView.findViewById(R.id.buttonClose);

        recyclerExistRecords.setHasFixedSize(true);
        recyclerExistRecords.setLayoutManager(new LinearLayoutManager(this));

        // Runs when a record row is chosen in the adapter. After confirmation it deletes the
        // record through the repository, removes it from the list shown in the popup and dismisses
        // the popup. Choosing give_up closes only the dialog.
        RecordItemCallback recordItemCallback = (AttendanceRecord checkInRecord) -> {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.delete_record_title)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            attendanceRecordRepository.deleteRecord(checkInRecord);
                            records.remove(checkInRecord);
                            popupWindow.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.give_up, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        };

        ExistRecordRecyclerViewAdapter existRecordRecyclerViewAdapter = new ExistRecordRecyclerViewAdapter(recordItemCallback, this);
        recyclerExistRecords.setAdapter(existRecordRecyclerViewAdapter);
        existRecordRecyclerViewAdapter.setList(records);

        // The popup takes focus, so it receives key input, and touches outside it do not dismiss
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);

        // With UNSPECIFIED specs the view reports its natural height before it is shown, since
        // WRAP_CONTENT has no size until layout.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupViewHeight = popupView.getMeasuredHeight();

        View decorView = getWindow().getDecorView();
        // The y offset puts the popup's bottom edge at the bottom of the window. For example, a
        // 1920-pixel decor view and a 600-pixel popup give y = 1320.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, decorView.getHeight() - popupViewHeight);

        buttonClose.setOnClickListener(view -> {
            // Closing dismisses the popup without changing any records.
            popupWindow.dismiss();
        });
    }
}
