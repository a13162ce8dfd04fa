/*
 * Runs a PIN-based check-out screen. Pressing Enter or Done in the PIN field looks up the employee
 * on the disk executor and stores their id in employeeId. It then enables both check-out buttons
 * and shows today's worked time on the main thread. Either check-out button records a check-out
 * with the chosen break reason. An empty result finishes the activity (the schedule button opens
 * SchedulePinActivity first), null shows a failure toast, and a non-empty list opens a popup of
 * colliding records that can be deleted. employeeId and breakReason are the state these listeners
 * share, and they are saved and restored across recreation.
 */
package com.obrolor.atdapplication.work;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.data.model.DayRecord;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.datarepository.AttendanceRecordRepository;
import com.obrolor.atdapplication.datarepository.EmployeeRepository;
import com.obrolor.atdapplication.records.RecordItemCallback;
import com.obrolor.atdapplication.util.AppExecutors;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CheckOutPinActivity extends AppCompatActivity {
    private TextView textViewError;
    private TextView textViewDetectedPerson;
    private LinearLayout linearLayoutError;
    private TextView textViewWorkedTime;
    private Button checkOutScheduleButton;
    private Button buttonCheckOut;
    /**
     * Holds -1 whenever no employee is identified; both check-out listeners test for it before
     * touching the repository. Try again and a failed PIN lookup reset it to -1.
     */
    private long employeeId = -1;
    private TextView textWorkedHours;
    /**
     * Holds the selected value from Constant.BREAK_REASON. While it matches no entry there, no
     * break button is shown as selected and the deselect loop in the click handler clears nothing.
     */
    private int breakReason = 0;
    private EmployeeRepository employeeRepository;
    private AttendanceRecordRepository attendanceRecordRepository;
    /**
     * Index i of this array pairs with Constant.BREAK_REASON[i] in the click handler and in
     * onRestoreInstanceState. So both arrays must list reasons in the same order, and
     * Constant.BREAK_REASON must be no longer than this one.
     */
    private static final int[] BUTTON_BREAK_REASON = {R.id.buttonDayLeave, R.id.buttonLunchBreak, R.id.buttonSmokeBreak, R.id.buttonDoctor};
    Button[] buttonsBreakReason = new Button[BUTTON_BREAK_REASON.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkout_pin);

        attendanceRecordRepository = ((BasicApp) getApplication()).getAttendanceRecordRepository();
        employeeRepository = ((BasicApp) getApplication()).getEmployeeRepository();

        final EditText editTextPassword = findViewById(R.id.editTextNumberPassword);
        editTextPassword.requestFocus();

        checkOutScheduleButton = findViewById(R.id.buttonSchedule);
        checkOutScheduleButton.setEnabled(false);

        // Clears the name, the PIN and the error, and sets employeeId back to -1 so a check-out
        // press shows the uncertain-employee error. The lambda reads the view fields only when
        // clicked, so assigning them further down in onCreate is in time.
        findViewById(R.id.buttonTryAgain).setOnClickListener(v -> {
            textViewDetectedPerson.setText("");
            editTextPassword.setText("");
            linearLayoutError.setVisibility(View.INVISIBLE);
            employeeId = -1;
        });

        linearLayoutError = findViewById(R.id.linearLayoutError);
        linearLayoutError.setVisibility(View.INVISIBLE);

        textViewError = findViewById(R.id.textViewError);
        textViewDetectedPerson = findViewById(R.id.textViewDetectedPerson);
        textViewWorkedTime = findViewById(R.id.textViewWorkedTime);
        textWorkedHours = findViewById(R.id.textWorkedTime);

        buttonCheckOut = findViewById(R.id.buttonCheckOut);
        // Both check-out buttons start disabled, and this one also looks grey, until a PIN
        // resolves to an employee.
        buttonCheckOut.setEnabled(false);
        buttonCheckOut.setBackgroundColor(getResources().getColor(R.color.colorBackgroundGrey));
        buttonCheckOut.setTextColor(Color.GRAY);
        for (int i = 0; i < BUTTON_BREAK_REASON.length; i++) {
            buttonsBreakReason[i] = findViewById(BUTTON_BREAK_REASON[i]);
            // Copies the loop index into an effectively final local so each click lambda keeps its
            // own button position.
            final int j = i;
            buttonsBreakReason[i].setOnClickListener(view -> {
                // Clicking the reason that is already selected does nothing, so a selected reason
                // can be switched but never cleared.
                if (breakReason != Constant.BREAK_REASON[j]) {
                    Drawable buttonSelectDrawable = ContextCompat.getDrawable(this, R.drawable.border_button_select);
                    view.setBackground(buttonSelectDrawable);
                    Drawable buttonDrawable = ContextCompat.getDrawable(this, R.drawable.border_button_deselect);
                    buttonsBreakReason[j].setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                    // Finds the previously selected button by matching the old breakReason against
                    // Constant.BREAK_REASON and restores its unselected look. The loop stops at
                    // the first match.
                    for (int k = 0; k < Constant.BREAK_REASON.length; k++) {
                        if (breakReason == Constant.BREAK_REASON[k]) {
                            buttonsBreakReason[k].setBackground(buttonDrawable);
                            buttonsBreakReason[k].setTextColor(ContextCompat.getColor(this, R.color.reply_black_900_alpha_060));
                            break;
                        }
                    }
                    // Assigned only after the old button is repainted, because the loop above
                    // needs the previous value to find that button.
                    breakReason = Constant.BREAK_REASON[j];
                }
            });
        }

        buttonCheckOut.setOnClickListener(v -> {
            if (employeeId != -1) {
                // addCheckOutTime runs on the disk executor. Its result is handed to the main
                // thread because toasts, finish() and the popup must run on the UI thread.
                AppExecutors.getInstance().diskIO().execute(() -> {
                    Date date = new Date();
                    // The check-out time is taken when the background task runs. employeeId and
                    // breakReason are read at that moment too, not when the button was pressed.
                    List<AttendanceRecord> collisionResult = attendanceRecordRepository.addCheckOutTime(employeeId, date, breakReason, Constant.PUNCH_METHOD_PIN);
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        // null means the repository failed and an empty list means the check-out
                        // was stored. A non-empty list holds conflicting records; they are shown
                        // in a popup and the activity stays open so the user can retry.
                        if (collisionResult == null) {
                            Toast.makeText(getApplicationContext(), R.string.fail_checkout, Toast.LENGTH_LONG).show();
                        } else {
                            if (collisionResult.size() == 0) {
                                Toast.makeText(getApplicationContext(), R.string.checkedout_successfully, Toast.LENGTH_LONG).show();
                                finish();
                            }
                            else {
                                popupWindowExistResult(collisionResult);
                            }
                        }
                    });
                });
            }
            else {
                textViewError.setText(getString(R.string.error_uncertain_employee));
                linearLayoutError.setVisibility(View.VISIBLE);
            }
        });
        // Same flow as the plain check-out button. The difference is that on success it opens
        // SchedulePinActivity before finishing.
        checkOutScheduleButton.setOnClickListener(v -> {
            if (employeeId != -1) {
                AppExecutors.getInstance().diskIO().execute(() -> {
                    Date date = new Date();
                    List<AttendanceRecord> collisionResult = attendanceRecordRepository.addCheckOutTime(employeeId, date, breakReason, Constant.PUNCH_METHOD_PIN);
                    AppExecutors.getInstance().mainThread().execute(() -> {
                        if (collisionResult == null) {
                            Toast.makeText(getApplicationContext(), R.string.fail_checkout, Toast.LENGTH_LONG).show();
                        } else {
                            if (collisionResult.size() == 0) {
                                Toast.makeText(getApplicationContext(), R.string.checkedout_successfully, Toast.LENGTH_LONG).show();
                                startActivity(new Intent(this, SchedulePinActivity.class));
                                finish();
                            }
                            else {
                                popupWindowExistResult(collisionResult);
                            }
                        }
                    });
                });
            }
            else {
                textViewError.setText(getString(R.string.error_uncertain_employee));
                linearLayoutError.setVisibility(View.VISIBLE);
            }
        });

        // Reacts to either a hardware Enter key event or the keyboard's Done action. Enter can
        // report both its down and up events, so the lookup may run twice; both runs set the same
        // state.
        editTextPassword.setOnEditorActionListener((v, actionId, event) -> {
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                    || (actionId == EditorInfo.IME_ACTION_DONE)) {
                linearLayoutError.setVisibility(View.INVISIBLE);
                final String pinCode = editTextPassword.getText().toString();
                // An empty PIN only hides the error and starts no lookup.
                if (editTextPassword.getText().length() > 0) {
                    AppExecutors.getInstance().diskIO().execute(() -> {
                        Employee employee = employeeRepository.getEmployeeByPinCode(pinCode);
                        if (employee != null) {
                            // employeeId is written on the disk thread before the UI update is
                            // posted. A check-out pressed in between can therefore already use the
                            // new id while the buttons are still disabled.
                            employeeId = employee.getEmployeeId();
                            DayRecord dayRecord = attendanceRecordRepository.getDayRecordNow(employeeId);
                            AppExecutors.getInstance().mainThread().execute(() -> {
                                textViewDetectedPerson.setText(employee.getFullName());
                                buttonCheckOut.setEnabled(true);
                                checkOutScheduleButton.setEnabled(true);
                                buttonCheckOut.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_checkout_background));
                                buttonCheckOut.setTextColor(Color.WHITE);
                                // "???" stays as the worked-time text when the repository has no
                                // day record for the employee.
                                String timeText = "???";
                                if (dayRecord != null) {
                                    long workTimeInMilliSec = dayRecord.getWorkDuration();
                                    long hours = TimeUnit.MILLISECONDS.toHours(workTimeInMilliSec);
                                    // The minutes are what remains after whole hours. For example,
                                    // 9,000,000 ms gives 2 hours and 150 total minutes, so 150 −
                                    // 2×60 = 30, and the label reads 2, the hour unit, a space,
                                    // 30, then the minute unit.
                                    long mins = TimeUnit.MILLISECONDS.toMinutes(workTimeInMilliSec) - TimeUnit.MILLISECONDS.toHours(workTimeInMilliSec) * 60;
                                    timeText = hours + getString(R.string.text_hour) + " " + mins
                                            + getString(R.string.text_min);
                                }
                                textViewWorkedTime.setText(timeText);
                                textWorkedHours.setVisibility(View.VISIBLE);
                            });
                        } else {
                            AppExecutors.getInstance().mainThread().execute(() -> {
                                // Clearing the id on a failed lookup keeps an earlier matched
                                // employee from being checked out under a wrong PIN.
                                employeeId = -1;
                                textViewDetectedPerson.setText("");
                                textViewError.setText(getString(R.string.error_employee_not_found));
                                linearLayoutError.setVisibility(View.VISIBLE);
                                buttonCheckOut.setEnabled(false);
                                checkOutScheduleButton.setEnabled(false);
                                buttonCheckOut.setBackgroundColor(getResources().getColor(R.color.colorBackgroundGrey));
                                buttonCheckOut.setTextColor(Color.GRAY);
                            });

                        }
                    });
                }
            }
            // Returning false leaves the editor's default action handling in place after this
            // listener runs.
            return false;
        });
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the same keys that onRestoreInstanceState reads, so the identified employee
        // and the chosen reason survive recreation.
        savedInstanceState.putLong("employeeId", employeeId);
        savedInstanceState.putInt("breakReason", breakReason);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        employeeId = savedInstanceState.getLong("employeeId");
        breakReason = savedInstanceState.getInt("breakReason");
        Drawable buttonSelectDrawable = ContextCompat.getDrawable(this, R.drawable.border_button_select);
        Drawable buttonDrawable = ContextCompat.getDrawable(this, R.drawable.border_button_deselect);
        // Repaints every break button, because the recreated views start with their layout
        // defaults. Only the button whose reason equals the restored breakReason is highlighted.
        for (int i = 0; i < Constant.BREAK_REASON.length; i++) {
            if (breakReason == Constant.BREAK_REASON[i]) {
                buttonsBreakReason[i].setBackground(buttonSelectDrawable);
                buttonsBreakReason[i].setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            else {
                buttonsBreakReason[i].setBackground(buttonDrawable);
                buttonsBreakReason[i].setTextColor(ContextCompat.getColor(this, R.color.reply_black_900_alpha_060));
            }
        }

        // A restored id of -1 leaves the buttons disabled. Otherwise the worked time is fetched
        // again and the buttons are re-enabled the same way a successful PIN lookup does.
        if (employeeId > -1) {
            //Enable the check out and schedule buttons and show the worked time
            AppExecutors.getInstance().diskIO().execute(() -> {
                DayRecord dayRecord = attendanceRecordRepository.getDayRecordNow(employeeId);
                AppExecutors.getInstance().mainThread().execute(() -> {
                    buttonCheckOut.setEnabled(true);
                    checkOutScheduleButton.setEnabled(true);
                    buttonCheckOut.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_checkout_background));
                    buttonCheckOut.setTextColor(Color.WHITE);
                    String timeText = "???";
                    if (dayRecord != null) {
                        long workTimeInMilliSec = dayRecord.getWorkDuration();
                        long hours = TimeUnit.MILLISECONDS.toHours(workTimeInMilliSec);
                        // Uses the same arithmetic as the PIN lookup: total minutes minus whole
                        // hours times 60.
                        long mins = TimeUnit.MILLISECONDS.toMinutes(workTimeInMilliSec) - TimeUnit.MILLISECONDS.toHours(workTimeInMilliSec) * 60;
                        timeText = hours + getString(R.string.text_hour) + " " + mins
                                + getString(R.string.text_min);
                    }
                    textViewWorkedTime.setText(timeText);
                    textWorkedHours.setVisibility(View.VISIBLE);
                });
            });
        }
    }

    /**
     * Shows the colliding records in a bottom popup. Tapping a record asks for confirmation and
     * deletes it; Close simply dismisses the popup.
     */
    private void popupWindowExistResult(final List<AttendanceRecord> collisionResult) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popwindow_collision_result, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

        RecyclerView recyclerViewResult = popupView.findViewById(R.id.recyclerViewResult);
        final Button buttonClose = popupView.findViewById(R.id.buttonClose);

        recyclerViewResult.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewResult.setLayoutManager(layoutManager);
        RecordItemCallback recordItemCallback = new RecordItemCallback() {
            @Override
            public void onClick(AttendanceRecord attendanceRecord) {
                new AlertDialog.Builder(CheckOutPinActivity.this)
                        .setTitle(R.string.delete_record_title)
                        .setPositiveButton(R.string.delete, (dialog, which) -> {
                            // After deleting, the record is also removed from the shown list and
                            // the popup is dismissed. The check-out itself is not retried, so the
                            // user presses a check-out button again.
                            attendanceRecordRepository.deleteRecord(attendanceRecord);
                            collisionResult.remove(attendanceRecord);
                            popupWindow.dismiss();
                        })
                        .setNegativeButton(R.string.give_up, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        };
        // The adapter receives the callback above, so a tap on any row leads to the delete dialog.
        ExistRecordRecyclerViewAdapter adapter = new ExistRecordRecyclerViewAdapter(recordItemCallback, this);
        recyclerViewResult.setAdapter(adapter);
        adapter.setList(collisionResult);

        //display the popup window
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // Touches outside do not dismiss the popup. Making it focusable lets its Close button and
        // the list receive input.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        // Measuring with unspecified specs gives the popup's natural height before it is shown,
        // which is needed to place it.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupViewHeight = popupView.getMeasuredHeight();
        int windowHeight = getWindow().getDecorView().getHeight();
        // Positions the popup's top at window height minus popup height so its bottom sits at the
        // window's bottom. For example, 1920 − 600 gives a y offset of 1320.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, windowHeight - popupViewHeight);

        //close the popup window on button click
        buttonClose.setOnClickListener(v -> popupWindow.dismiss());
    }
}
