/*
 * Collects a date range, daily start and end times, a presence reason, a break reason, a project
 * and weekend switches for one employee, then asks the attendance repository to create leave
 * records across that range. Date and time fields are filled through picker dialogs, and the time
 * picker is a separate dialog fragment that writes its result back into the text view whose id it
 * was given. On save, saveRecord validates the input and checks the range against the holiday list
 * observed from a shared view model. If holidays fall inside the range, the user is asked whether
 * to overwrite them before addRecordsToDB runs on a background executor. The four *Old strings are
 * the snapshot that isAnyChangesNotSaved compares against, and they are refreshed only when the
 * added-result popup is dismissed.
 */
package com.obrolor.atdapplication.records;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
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
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.data.model.Holiday;
import com.obrolor.atdapplication.datarepository.AttendanceRecordRepository;
import com.obrolor.atdapplication.util.AppExecutors;
import com.obrolor.atdapplication.util.RecordUtil;
import com.obrolor.atdapplication.viewmodel.HolidayListViewModel;
import com.obrolor.atdapplication.viewmodel.SelProjectForEditRecordModel;
import com.obrolor.atdapplication.work.ExistRecordRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the key listener so that back presses on the root view and on the focusable fields
 * all go through the same unsaved-change check as the toolbar Up button.
 */
public class PeriodRecordAddFragment extends BaseEditFragment implements View.OnKeyListener {

    /**
     * Activity-scoped, so the project list fragment that replaces this one writes its choice to
     * the same instance; the selected name is shown in textViewProject and reset to null when
     * leaving.
     */
    private SelProjectForEditRecordModel modelSel;
    private HolidayListViewModel modelHoliday;
    /**
     * Stays -1 unless the arguments or saved state supply an id; it is forwarded to the project
     * list fragment and to every repository call.
     */
    private long employeeId = -1;
    /**
     * Hold Constant reason codes set by the radio groups; addRecordsToDB reads them on the
     * background thread when its task runs, not when save is pressed.
     */
    private int breakReason, presentReason;
    private TextView textViewTimeIn, textViewTimeOut, textViewBreakReason, textViewPresentReason, textViewProject;
    private LinearLayout linearLayoutPresentReason, linearLayoutBreakReason;
    private TextView textViewDateFrom, textViewDateTo;
    private SwitchCompat switchSat, switchSun;
    /**
     * Replaced wholesale on each emission of the holiday LiveData; it starts empty, so a save
     * before the first emission finds no holiday overlap.
     */
    private List<Holiday> holidays = new ArrayList<>();
    private AttendanceRecordRepository attendanceRecordRepository;
    /**
     * All four start empty, so while every field is still empty isAnyChangesNotSaved reports no
     * changes and the save button does nothing.
     */
    private String dateFromOld = "", dateToOld = "", timeInOld = "", timeOutOld = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity rather than the fragment so the value survives this fragment
        // being replaced while the project list is open.
        modelSel = new ViewModelProvider(requireActivity()).get(SelProjectForEditRecordModel.class);

        attendanceRecordRepository = ((BasicApp) requireActivity().getApplication()).getAttendanceRecordRepository();

        // The factory passes the Application into the holiday view model, and activity scope lets
        // other screens share the same loaded list.
        HolidayListViewModel.HolidayListViewModelFactory factory = new HolidayListViewModel.HolidayListViewModelFactory(requireActivity().getApplication());
        modelHoliday = new ViewModelProvider(requireActivity(), factory).get(HolidayListViewModel.class);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getLong returns 0 when the key is absent, so a bundle without the key gives
            // 0, while a missing bundle leaves -1.
            employeeId = bundle.getLong("selectedEmployeeId");
        }

        // default reasons
        this.presentReason = Constant.PRESENCE_REASON_BUSINESS;
        this.breakReason = Constant.BREAK_REASON_DAY_LEAVE;
    }


    /**
     * Inflates the form, wires pickers, radio groups, reason toggles, project navigation and save,
     * and returns the root view; reason lists start collapsed.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.record_period_add, container, false);
        textViewTimeIn = v.findViewById(R.id.textViewTimeIn);
        textViewTimeOut = v.findViewById(R.id.textViewTimeOut);
        textViewBreakReason = v.findViewById(R.id.textViewBreakReason);
        textViewPresentReason = v.findViewById(R.id.textViewPresentReason);

        linearLayoutBreakReason = v.findViewById(R.id.linearLayoutBreakReason);
        // The reason lists are hidden until the user taps the reason label; picking a radio button
        // collapses the list again through the toggle.
        linearLayoutBreakReason.setVisibility(View.GONE);
        linearLayoutPresentReason = v.findViewById(R.id.linearLayoutPresentReason);
        linearLayoutPresentReason.setVisibility(View.GONE);
        textViewProject = v.findViewById(R.id.textViewProject);

        RadioGroup radioGroupBreakType = v.findViewById(R.id.radioGroupBreakType);
        RadioGroup radioGroupPresentType = v.findViewById(R.id.radioGroupPresentType);
        textViewDateFrom = v.findViewById(R.id.textViewDateFrom);
        textViewDateTo = v.findViewById(R.id.textViewDateTo);
        switchSat = v.findViewById(R.id.switchSat);
        switchSun = v.findViewById(R.id.switchSun);

        // The root view must be focusable in touch mode and hold focus, or it would not receive
        // key events and the back key would bypass onKey.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(this);

        textViewTimeIn.setOnKeyListener(this);
        textViewTimeOut.setOnKeyListener(this);
        textViewProject.setOnKeyListener(this);
        textViewBreakReason.setOnKeyListener(this);
        textViewPresentReason.setOnKeyListener(this);
        radioGroupBreakType.setOnKeyListener(this);
        radioGroupPresentType.setOnKeyListener(this);

        // Opens a date picker preset to the date already in the field, or to today when RecordUtil
        // cannot parse the text, for example when it is empty.
        textViewDateFrom.setOnClickListener(v13 -> {
            Date dateFromRecord = RecordUtil.getDateFromString(textViewDateFrom.getText().toString());
            if (dateFromRecord == null) {
                dateFromRecord = new Date();
            }
            Calendar c = Calendar.getInstance();
            c.setTime(dateFromRecord);
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            int mMonth = c.get(Calendar.MONTH);
            int mYear = c.get(Calendar.YEAR);

            DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(),
                    (view, year, monthOfYear, dayOfMonth) -> {
                        // DatePickerDialog months are zero-based, hence the +1; month index 2 and
                        // day 5 give a string ending in "-3-5", with no zero padding.
                        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        textViewDateFrom.setText(date);
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        });

        textViewDateTo.setOnClickListener(v14 -> {
            Date dateToRecord = RecordUtil.getDateFromString(textViewDateTo.getText().toString());
            if (dateToRecord == null) {
                dateToRecord = new Date();
            }
            Calendar c = Calendar.getInstance();
            c.setTime(dateToRecord);
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            int mMonth = c.get(Calendar.MONTH);
            int mYear = c.get(Calendar.YEAR);

            DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(),
                    (view, year, monthOfYear, dayOfMonth) -> {
                        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        textViewDateTo.setText(date);
                    }, mYear, mMonth, mDay);
            datePickerDialog.show();
        });
        // Parses the current "H:M" text to preset the picker; an empty field, a text without
        // exactly two parts, or non-numeric parts fall back to the current time. For example
        // "8:05" presets hour 8 and minute 5.
        textViewTimeIn.setOnClickListener(v15 -> {
            int hour, minute;
            String timeIn = textViewTimeIn.getText().toString();
            if (timeIn.length() == 0) {
                Calendar c = Calendar.getInstance();
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            } else {
                String[] timeInParts = timeIn.split(":");
                if (timeInParts.length == 2) {
                    try {
                        hour = Integer.parseInt(timeInParts[0]);
                        minute = Integer.parseInt(timeInParts[1]);
                    } catch (NumberFormatException e) {
                        Calendar c = Calendar.getInstance();
                        hour = c.get(Calendar.HOUR_OF_DAY);
                        minute = c.get(Calendar.MINUTE);
                    }
                } else {
                    Calendar c = Calendar.getInstance();
                    hour = c.get(Calendar.HOUR_OF_DAY);
                    minute = c.get(Calendar.MINUTE);
                }
            }
            // The view id travels in the arguments so the dialog can find this text view again in
            // onTimeSet, even after being recreated.
            TimePickerFragment newFragment = newInstance(textViewTimeIn.getId(),
                    hour,
                    minute);
            newFragment.show(getParentFragmentManager(), "timePicker");
        });

        // Same presetting rules as the start time, applied to the end-time field and written back
        // to it by the picker.
        textViewTimeOut.setOnClickListener(v112 -> {
            int hour, minute;
            String timeOut = textViewTimeOut.getText().toString();
            if (timeOut.length() == 0) {
                Calendar c = Calendar.getInstance();
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            } else {
                String[] timeOutParts = timeOut.split(":");
                if (timeOutParts.length == 2) {
                    try {
                        hour = Integer.parseInt(timeOutParts[0]);
                        minute = Integer.parseInt(timeOutParts[1]);
                    } catch (NumberFormatException e) {
                        Calendar c = Calendar.getInstance();
                        hour = c.get(Calendar.HOUR_OF_DAY);
                        minute = c.get(Calendar.MINUTE);
                    }
                } else {
                    Calendar c = Calendar.getInstance();
                    hour = c.get(Calendar.HOUR_OF_DAY);
                    minute = c.get(Calendar.MINUTE);
                }
            }
            TimePickerFragment newFragment = newInstance(textViewTimeOut.getId(),
                    hour,
                    minute);
            newFragment.show(getParentFragmentManager(), "timePicker");
        });

        // Shows the labels for the default reasons; if resolving or loading the string throws
        // IllegalStateException, the label is left blank instead of failing the view creation.
        try {
            int resId = RecordUtil.getBreakReasonResId(breakReason);
            textViewBreakReason.setText(getString(resId));
        } catch (IllegalStateException e) {
            textViewBreakReason.setText("");
        }

        try {
            int resId = RecordUtil.getPresentReasonResId(presentReason);
            textViewPresentReason.setText(getString(resId));
        } catch (IllegalStateException e) {
            textViewPresentReason.setText("");
        }

        // Maps the checked button to a break code; an id not listed keeps the previous code. The
        // label is then refreshed, and because the list is open while a button is picked, the
        // toggle closes it.
        radioGroupBreakType.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.radioButtonDoctor) {
                breakReason = Constant.BREAK_REASON_DOCTOR;
            } else if (i == R.id.radioButtonDayLeave) {
                breakReason = Constant.BREAK_REASON_DAY_LEAVE;
            } else if (i == R.id.radioButtonLunchBreak) {
                breakReason = Constant.BREAK_REASON_LUNCH;
            } else if (i == R.id.radioButtonSmokeBreak) {
                breakReason = Constant.BREAK_REASON_SMOKE;
            }
            try {
                int resId = RecordUtil.getBreakReasonResId(breakReason);
                textViewBreakReason.setText(getString(resId));
            } catch (IllegalStateException e) {
                textViewBreakReason.setText("");
            }
            toggleBreakReasonLayout();
        });

        // Maps each presence radio button to its Constant code, keeping the previous code for an
        // unlisted id, then refreshes the label and collapses the list the same way as for breaks.
        radioGroupPresentType.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.radioButtonBusiness) {
                presentReason = Constant.PRESENCE_REASON_BUSINESS;
            } else if (i == R.id.radioButtonHomeOffice) {
                presentReason = Constant.PRESENCE_REASON_HOME_OFFICE;
            } else if (i == R.id.radioButtonVacation) {
                presentReason = Constant.PRESENCE_REASON_VACATION;
            } else if (i == R.id.radioButtonAtOffice) {
                presentReason = Constant.PRESENCE_REASON_AT_OFFICE;
            } else if (i == R.id.radioButtonSickLeave) {
                presentReason = Constant.PRESENCE_REASON_SICK;
            } else if (i == R.id.radioButtonHoliday) {
                presentReason = Constant.PRESENCE_REASON_HOLIDAY;
            } else if (i == R.id.radioButtonDowntime) {
                presentReason = Constant.PRESENCE_REASON_DOWNTIME;
            } else if (i == R.id.radioButtonNonpaidLeave) {
                presentReason = Constant.PRESENCE_REASON_NON_PAID;
            } else if (i == R.id.radioButtonPaidLeave) {
                presentReason = Constant.PRESENCE_REASON_PAID;
            } else if (i == R.id.radioButtonNonexcuseAbsence) {
                presentReason = Constant.PRESENCE_REASON_NON_EXCUSED_ABSENCE;
            } else if (i == R.id.radioButtonDoctorLv) {
                presentReason = Constant.PRESENCE_REASON_DOCTOR;
            } else if (i == R.id.radioButtonParentalLeave) {
                presentReason = Constant.PRESENCE_REASON_PARENTAL;
            } else if (i == R.id.radioButtonIllnessEmployer) {
                presentReason = Constant.PRESENCE_REASON_ILL_EMPLOYER;
            } else if (i == R.id.radioButtonIllnessEmployee) {
                presentReason = Constant.PRESENCE_REASON_ILL_EMPLOYEE;
            } else if (i == R.id.radioButtonIllnessWorkAccident) {
                presentReason = Constant.PRESENCE_REASON_ILL_ACCIDENT;
            } else if (i == R.id.radioButtonIllnessOccupation) {
                presentReason = Constant.PRESENCE_REASON_ILL_OCCUPATION;
            } else if (i == R.id.radioButtonQuarantine) {
                presentReason = Constant.PRESENCE_REASON_QUARANTINE;
            } else if (i == R.id.radioButtonNursing) {
                presentReason = Constant.PRESENCE_REASON_NURSING;
            } else if (i == R.id.radioButtonLongNursing) {
                presentReason = Constant.PRESENCE_REASON_LONG_NURSING;
            } else if (i == R.id.radioButtonNursingSolitary) {
                presentReason = Constant.PRESENCE_REASON_NURSING_SOLI;
            } else if (i == R.id.radioButtonNursingCloseSchool) {
                presentReason = Constant.PRESENCE_REASON_NURSING_CLOSED_SCHOOL;
            } else if (i == R.id.radioButtonMaternity) {
                presentReason = Constant.PRESENCE_REASON_MATERNITY;
            } else if (i == R.id.radioButtonparentAllow) {
                presentReason = Constant.PRESENCE_REASON_MATERNITY_PARENT;
            } else if (i == R.id.radioButtonFatherParenting) {
                presentReason = Constant.PRESENCE_REASON_FATHER_PARENTING;
            } else if (i == R.id.radioButtonPostpartume) {
                presentReason = Constant.PRESENCE_REASON_POSTPARTUM;
            } else if (i == R.id.radioButtonMilitaryTraining) {
                presentReason = Constant.PRESENCE_REASON_MILITARY;
            }

            try {
                int resId = RecordUtil.getPresentReasonResId(presentReason);
                textViewPresentReason.setText(getString(resId));
            } catch (IllegalStateException e) {
                textViewPresentReason.setText("");
            }
            togglePresentReasonLayout();
        });

        Button buttonSaveChanges = v.findViewById(R.id.button_save_changes);
        // Saves only when one of the four date and time fields differs from the snapshot; a change
        // to the reasons, project or weekend switches alone does not trigger a save.
        buttonSaveChanges.setOnClickListener(v16 -> {
            if (isAnyChangesNotSaved()) {
                saveRecord();
            }
        });

        textViewBreakReason.setOnClickListener(v1 -> toggleBreakReasonLayout());
        textViewPresentReason.setOnClickListener(v1 -> togglePresentReasonLayout());

        // Replaces this fragment in fragment_container with the project list and adds it to the
        // back stack; on return the view is rebuilt and the chosen name arrives through modelSel.
        textViewProject.setOnClickListener(v12 -> {
            FragmentManager fragmentManager = getParentFragmentManager();
            Fragment fragment = new ProjectListForRecordEditFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("selectedEmployeeId", employeeId);
            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        });
        return v;
    }

    /**
     * Flips the break reason list between VISIBLE and GONE, so each call reverses the previous
     * one.
     */
    private void toggleBreakReasonLayout() {
        if (linearLayoutBreakReason.getVisibility() == View.VISIBLE) {
            linearLayoutBreakReason.setVisibility(View.GONE);
        } else {
            linearLayoutBreakReason.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips the presence reason list between VISIBLE and GONE, used both by the label tap and
     * after a radio choice.
     */
    private void togglePresentReasonLayout() {
        if (linearLayoutPresentReason.getVisibility() == View.VISIBLE) {
            linearLayoutPresentReason.setVisibility(View.GONE);
        } else {
            linearLayoutPresentReason.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Observers are bound to the view lifecycle, so they stop when the view is destroyed and
     * reattach when it is recreated after returning from the project list.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMenu();

        modelSel.getSelected().observe(getViewLifecycleOwner(), projectName -> {
            // A null selection, as set by goBackToPreviousFragment, leaves the current text
            // unchanged.
            if (projectName != null) {
                textViewProject.setText(projectName);
            }
        });
        modelHoliday.getHolidayList().observe(getViewLifecycleOwner(), holidayList -> holidays = holidayList);
    }

    /**
     * Saves the field texts, reason codes and employee id; the reason labels are not saved and are
     * rebuilt from defaults in onCreateView.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("timeIn", textViewTimeIn.getText().toString());
        outState.putString("timeOut", textViewTimeOut.getText().toString());
        outState.putString("dateFrom", textViewDateFrom.getText().toString());
        outState.putString("dateTo", textViewDateTo.getText().toString());
        outState.putInt("breakReason", breakReason);
        outState.putInt("presentReason", presentReason);
        outState.putLong("employeeId", employeeId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the saved field texts and codes after the view exists; missing reason keys become 0
     * and a missing employee id becomes 0 through getLong.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            String textTimeIn = savedInstanceState.getString("timeIn", "");
            String textTimeOut = savedInstanceState.getString("timeOut", "");
            String textDateFrom = savedInstanceState.getString("dateFrom", "");
            String textDateTo = savedInstanceState.getString("dateTo", "");
            breakReason = savedInstanceState.getInt("breakReason", 0);
            presentReason = savedInstanceState.getInt("presentReason", 0);
            employeeId = savedInstanceState.getLong("employeeId");

            textViewTimeIn.setText(textTimeIn);
            textViewTimeOut.setText(textTimeOut);
            textViewDateFrom.setText(textDateFrom);
            textViewDateTo.setText(textDateTo);
        }
    }

    /**
     * Hides the save, add-new and holiday-loading items if the host menu contains them; findItem
     * returns null when an item is absent, hence the checks.
     */
    private void createMenu(@NonNull Menu menu) {
        MenuItem itemSave = menu.findItem(R.id.action_save);
        if (itemSave != null) {
            itemSave.setVisible(false);
        }
        MenuItem itemAddNew = menu.findItem(R.id.action_add_new);
        if (itemAddNew != null) {
            itemAddNew.setVisible(false);
        }
        MenuItem itemHolidays = menu.findItem(R.id.action_load_holidays_cz);
        if (itemHolidays != null) {
            itemHolidays.setVisible(false);
        }
    }

    /**
     * Treats the toolbar Up button like the back key; returning false for other items lets the
     * remaining menu providers or the activity handle them.
     */
    private boolean menuItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            if (isAnyChangesNotSaved()) {
                popupAlertDialogSaveChanges();
            } else {
                goBackToPreviousFragment();
            }
            return true;
        }
        return false;
    }

    /**
     * The provider is tied to the view lifecycle owner and the RESUMED state, so it only acts
     * while this screen is resumed and is removed when its view is destroyed.
     */
    private void setupMenu() {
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
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            fragmentActivity.setTitle(getString(R.string.edit_record));
        }
    }

    /**
     * Returns true as soon as any of the four field texts differs from its snapshot value; the
     * comparison is plain string equality, so "8:5" and "08:05" count as different.
     */
    private boolean isAnyChangesNotSaved() {
        String dateFromNew = textViewDateFrom.getText().toString();
        String dateToNew = textViewDateTo.getText().toString();
        String timeInNew = textViewTimeIn.getText().toString();
        String timeOutNew = textViewTimeOut.getText().toString();
        return !(dateFromOld.equals(dateFromNew)
                && dateToOld.equals(dateToNew)
                && timeInOld.equals(timeInNew)
                && timeOutOld.equals(timeOutNew));
    }

    /**
     * Both key down and key up arrive here, so acting only on ACTION_UP handles each back press
     * once; returning true consumes it so the default back handling does not also run.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            if (isAnyChangesNotSaved()) {
                popupAlertDialogSaveChanges();
            } else {
                goBackToPreviousFragment();
            }
            return true;
        }
        return false;
    }

    /**
     * Offers save, discard and cancel; the dialog is not cancelable, so the user must pick one.
     * Save calls saveRecord, which stays on screen if validation fails.
     */
    public void popupAlertDialogSaveChanges() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(fragmentActivity)
                .setTitle(getString(R.string.save_changes))
                .setCancelable(false)
                .setPositiveButton(
                        R.string.save,
                        (dialog, whichButton) -> {
                            dialog.dismiss();
                            saveRecord();
                        })
                .setNegativeButton(
                        R.string.give_up,
                        (dialog, whichButton) -> {
                            dialog.dismiss();
                            goBackToPreviousFragment();
                        })
                .setNeutralButton(
                        R.string.cancel,
                        (dialog, whichButton) -> dialog.dismiss())
                .create();
        alertDialog.show();
    }

    /**
     * Clears the shared project selection so the next form does not show a stale project, and pops
     * only when there is a back-stack entry to return to.
     */
    protected void goBackToPreviousFragment() {
        modelSel.select(null);
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Validates in order: both time formats, both time ranges, end after start, both dates
     * parseable, and end date not before start date. Each failure marks the field and shows a
     * toast, then returns. Only then does it build the full start and finish instants and check
     * holidays.
     */
    private void saveRecord() {
        String timeStart = textViewTimeIn.getText().toString();
        String timeFinish = textViewTimeOut.getText().toString();
        int startHour, startMinute, endHour, endMinute;

        // Accepts one or two digits on each side, so "7:5" and "07:05" both pass here; numeric
        // ranges are checked after parsing.
        if (!timeStart.matches("\\d{1,2}:\\d{1,2}")) {
            textViewTimeIn.setError(getString(R.string.error_time_format));
            Toast.makeText(requireActivity(), R.string.error_time_format, Toast.LENGTH_SHORT).show();
            return;
        } else if (!timeFinish.matches("\\d{1,2}:\\d{1,2}")) {
            textViewTimeOut.setError(getString(R.string.error_time_format));
            Toast.makeText(requireActivity(), R.string.error_time_format, Toast.LENGTH_SHORT).show();
            return;
        }

        String[] timeInArr = timeStart.split(":");
        if (timeInArr.length == 2) {
            try {
                startHour = Integer.parseInt(timeInArr[0]);
                startMinute = Integer.parseInt(timeInArr[1]);
                // Hours may be 0 to 24 and minutes 0 to 59; the next check allows hour 24 only as
                // "24:00", so "24:30" is rejected.
                if (startHour < 0 || startHour > 24 || startMinute > 59 || startMinute < 0) {
                    textViewTimeIn.setError(getString(R.string.error_time_format));
                    Toast.makeText(requireActivity(), R.string.error_time_format, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (startHour == 24 && startMinute > 0) {
                    textViewTimeIn.setError(getString(R.string.error_time_format));
                    Toast.makeText(requireActivity(), R.string.error_time_format, Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (NumberFormatException e) {
                textViewTimeIn.setError(getString(R.string.error_time_format));
                Toast.makeText(requireActivity(), R.string.error_time_format, Toast.LENGTH_SHORT).show();
                return;
            }

            String[] workEndArr = timeFinish.split(":");
            if (workEndArr.length == 2) {
                try {
                    endHour = Integer.parseInt(workEndArr[0]);
                    endMinute = Integer.parseInt(workEndArr[1]);
                    if (endHour < 0 || endHour > 24 || endMinute > 59 || endMinute < 0) {
                        textViewTimeOut.setError(getString(R.string.error_time_format));
                        Toast.makeText(requireActivity(), R.string.error_time_format, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (endHour == 24 && endMinute > 0) {
                        textViewTimeOut.setError(getString(R.string.error_time_format));
                        Toast.makeText(requireActivity(), R.string.error_time_format, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (NumberFormatException e) {
                    textViewTimeOut.setError(getString(R.string.error_time_format));
                    Toast.makeText(requireActivity(), R.string.error_time_format, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Both times are placed on today's date to compare them; a lenient Calendar turns
                // hour 24 into midnight of the next day, so "22:00" to "24:00" passes while
                // "09:00" to "08:30" fails.
                Calendar calendarTimeIn = Calendar.getInstance();
                Date dateNow = new Date();
                calendarTimeIn.setTime(dateNow);
                calendarTimeIn.set(Calendar.HOUR_OF_DAY, startHour);
                calendarTimeIn.set(Calendar.MINUTE, startMinute);
                calendarTimeIn.set(Calendar.SECOND, 0);
                calendarTimeIn.set(Calendar.MILLISECOND, 0);
                Date workStart = calendarTimeIn.getTime();
                calendarTimeIn.set(Calendar.HOUR_OF_DAY, endHour);
                calendarTimeIn.set(Calendar.MINUTE, endMinute);
                calendarTimeIn.set(Calendar.SECOND, 0);
                calendarTimeIn.set(Calendar.MILLISECOND, 0);
                Date workEnd = calendarTimeIn.getTime();

                // An end equal to the start is rejected too, because after is strict.
                if (!workEnd.after(workStart)) {
                    textViewTimeOut.setError(getString(R.string.error_time_out));
                    Toast.makeText(requireActivity(), R.string.error_time_out, Toast.LENGTH_SHORT).show();
                    return;
                }

                final String projectName = textViewProject.getText().toString();
                String dateFrom = textViewDateFrom.getText().toString();
                String dateTo = textViewDateTo.getText().toString();
                // RecordUtil returns null for text it cannot parse, including an empty field,
                // which the two checks below report as a date format error.
                Date dateFromDate = RecordUtil.getDateFromString(dateFrom);
                Date dateToDate = RecordUtil.getDateFromString(dateTo);

                if (dateFromDate == null) {
                    textViewDateFrom.setError(getString(R.string.error_date_format));
                    Toast.makeText(requireContext(), R.string.error_date_format, Toast.LENGTH_LONG).show();
                    return;
                }
                if (dateToDate == null) {
                    textViewDateTo.setError(getString(R.string.error_date_format));
                    Toast.makeText(requireContext(), R.string.error_date_format, Toast.LENGTH_LONG).show();
                    return;
                }
                // A one-day range with equal dates is allowed; only an end date before the start
                // date is rejected.
                if (dateToDate.before(dateFromDate)) {
                    textViewDateTo.setError(getString(R.string.end_date));
                    Toast.makeText(requireContext(), R.string.end_date, Toast.LENGTH_LONG).show();
                    return;
                }

                // The same calendar is reused to join the first day with the start time and the
                // last day with the end time. A range from day 1 to day 3 with 08:00 to 16:30
                // gives day 1 08:00 and day 3 16:30.
                calendarTimeIn.setTime(dateFromDate);
                calendarTimeIn.set(Calendar.HOUR_OF_DAY, startHour);
                calendarTimeIn.set(Calendar.MINUTE, startMinute);
                calendarTimeIn.set(Calendar.SECOND, 0);
                calendarTimeIn.set(Calendar.MILLISECOND, 0);
                final Date startDate = calendarTimeIn.getTime();
                calendarTimeIn.setTime(dateToDate);
                calendarTimeIn.set(Calendar.HOUR_OF_DAY, endHour);
                calendarTimeIn.set(Calendar.MINUTE, endMinute);
                calendarTimeIn.set(Calendar.SECOND, 0);
                calendarTimeIn.set(Calendar.MILLISECOND, 0);
                final Date finishDate = calendarTimeIn.getTime();

                // The weekend switches tell the repository and the holiday check whether Saturdays
                // and Sundays in the range count as worked days.
                boolean isCheckedSat = switchSat.isChecked();
                boolean isCheckedSun = switchSun.isChecked();

                // Any holiday that RecordUtil finds among the worked days in the range leads to
                // the overwrite-or-skip dialog; with none, records are added directly without
                // overwriting.
                if (RecordUtil.getWorkedDayHolidays(startDate, finishDate, holidays, 0.0F, isCheckedSat, isCheckedSun)
                        .size() > 0) {
                    popupAlertDialogHolidayOverlap(projectName, startDate, finishDate, isCheckedSat, isCheckedSun);
                } else {
                    addRecordsToDB(projectName, startDate, finishDate, isCheckedSat, isCheckedSun, false);
                }
            }
        }
    }

    /**
     * Both buttons add records and differ only in the isOverwriteHoliday flag passed on; the
     * dialog is not cancelable, so one of the two must be chosen.
     */
    private void popupAlertDialogHolidayOverlap(
            final String projectName,
            final Date startDate,
            final Date finishDate,
            final boolean isCheckedSat,
            final boolean isCheckedSun
    ) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(fragmentActivity)
                .setMessage(getString(R.string.popup_holiday_overlap_message))
                .setCancelable(false)
                .setPositiveButton(
                        R.string.popup_holiday_overlap_overwrite,
                        (dialog, which) -> {
                            dialog.dismiss();
                            addRecordsToDB(projectName, startDate, finishDate, isCheckedSat, isCheckedSun, true);
                        })
                .setNegativeButton(
                        R.string.popup_holiday_overlap_skip,
                        (dialog, which) -> {
                            dialog.dismiss();
                            addRecordsToDB(projectName, startDate, finishDate, isCheckedSat, isCheckedSun, false);
                        })
                .create();
        alertDialog.show();
    }

    /**
     * Runs the repository work on the disk executor and returns to the main thread for UI, unless
     * the screen has been left meanwhile. If any
     * record already exists in the range, nothing is written and the existing records are listed.
     * Otherwise, a null result means the add failed, and an empty list means nothing was added.
     * The reason codes are read when the task runs.
     */
    private void addRecordsToDB(
            String projectName,
            Date startDate,
            Date finishDate,
            boolean isWorkedSaturday,
            boolean isWorkedSunday,
            boolean isOverwriteHoliday) {

        AppExecutors.getInstance().diskIO().execute(() -> {
            List<AttendanceRecord> existRecords = attendanceRecordRepository
                    .getExistRecords(employeeId, startDate, finishDate, isWorkedSaturday, isWorkedSunday);

            // Records are registered only when the existence check for the same range, employee
            // and weekend flags returns an empty list.
            if (existRecords.size() == 0) {
                List<AttendanceRecord> addedRecordList = attendanceRecordRepository
                        .registerLeaveRecords(startDate, finishDate,
                                presentReason,
                                breakReason,
                                employeeId,
                                projectName,
                                Constant.PUNCH_METHOD_MANUAL,
                                isWorkedSaturday,
                                isWorkedSunday,
                                isOverwriteHoliday);
                AppExecutors.getInstance().mainThread().execute(() -> {
                    if (!isAdded()) return;
                    if (addedRecordList != null) {
                        if (!addedRecordList.isEmpty()) {
                            popupWindowAddedResult(addedRecordList);
                        } else {
                            Toast.makeText(requireContext(), R.string.message_no_records_added, Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        Toast.makeText(requireContext(), R.string.fail_registered, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                AppExecutors.getInstance().mainThread().execute(() -> {
                    if (isAdded()) popupWindowExistResult(existRecords);
                });
            }
        });
    }

    /**
     * Lists the records that collide with the requested range. Each row's delete action asks for
     * confirmation, then deletes the record through the repository, removes it from the list and
     * dismisses the popup, so the user must save again to add the range.
     */
    private void popupWindowExistResult(final List<AttendanceRecord> list) {
        LayoutInflater layoutInflater =
                (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popwindow_collision_result, null);
        final PopupWindow popupWindow = new PopupWindow(popupView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        RecyclerView resultList = popupView.findViewById(R.id.recyclerViewResult);
        Button button = popupView.findViewById(R.id.buttonClose);
        resultList.setHasFixedSize(true);
        resultList.setLayoutManager(new LinearLayoutManager(requireActivity()));

        RecordItemCallback removeItem = record -> new android.app.AlertDialog.Builder(requireContext())
                .setTitle(R.string.delete_record_title)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    attendanceRecordRepository.deleteRecord(record);
                    list.remove(record);
                    popupWindow.dismiss();
                })
                .setNegativeButton(R.string.give_up, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

        ExistRecordRecyclerViewAdapter adapter = new ExistRecordRecyclerViewAdapter(removeItem, requireContext());
        resultList.setAdapter(adapter);
        adapter.setList(list);

        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        // The measured height is used to place the popup at the bottom of the window: its top is
        // the decor view height minus this height.
        popupView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        int height = popupView.getMeasuredHeight();
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY,
                0, requireActivity().getWindow().getDecorView().getHeight() - height);
        button.setOnClickListener(v -> popupWindow.dismiss());
    }

    /**
     * Lists the newly added records. Close dismisses the popup and leaves the screen, and any
     * dismissal copies the current field texts into the snapshot, so pressing save again with the
     * same values does nothing.
     */
    private void popupWindowAddedResult(final List<AttendanceRecord> list) {
        LayoutInflater layoutInflater =
                (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popwindow_update_result, null);
        final PopupWindow popupWindow = new PopupWindow(popupView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        RecyclerView resultList = popupView.findViewById(R.id.recyclerViewResult);
        Button button = popupView.findViewById(R.id.buttonClose);
        resultList.setHasFixedSize(true);
        resultList.setLayoutManager(new LinearLayoutManager(getActivity()));

        AddedRecordRecyclerViewAdapter adapter = new AddedRecordRecyclerViewAdapter(requireContext());
        resultList.setAdapter(adapter);
        adapter.setList(list);

        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        int height = popupView.getMeasuredHeight();
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY,
                0, requireActivity().getWindow().getDecorView().getHeight() - height);
        button.setOnClickListener(v -> {
            popupWindow.dismiss();
            goBackToPreviousFragment();
        });
        popupWindow.setOnDismissListener(() -> {
            dateFromOld = textViewDateFrom.getText().toString();
            dateToOld = textViewDateTo.getText().toString();
            timeInOld = textViewTimeIn.getText().toString();
            timeOutOld = textViewTimeOut.getText().toString();
        });
    }

    /**
     * Static nested class so the fragment manager can recreate it from its arguments; it shows a
     * 24-hour picker and needs newInstance to supply the target view id.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        /**
         * Id of the text view to update; it stays 0 when the dialog has no arguments.
         */
        int mId;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Arguments missing the hour or minute key fall back to the current time, the same
            // defaults as when there are no arguments at all.
            Bundle bundle = getArguments();
            int hour, minute;
            Calendar c = Calendar.getInstance();

            if (bundle != null) {
                hour = bundle.getInt("hour", c.get(Calendar.HOUR_OF_DAY));
                minute = bundle.getInt("minute", c.get(Calendar.MINUTE));
                mId = bundle.getInt("picker_id");
            } else {
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            }

            return new TimePickerDialog(requireActivity(), this, hour, minute, true);
        }

        /**
         * Finds the target in the activity's view hierarchy by id, so that view must be attached
         * to the activity window; the output is zero-padded, so hour 8 and minute 5 become
         * "08:05".
         */
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            TextView textView = (TextView) requireActivity().findViewById(mId);
            textView.setText(String.format(Locale.US, "%02d:%02d", hour, minute));
        }
    }

    /**
     * Packs the target view id and preset time into arguments, which survive recreation of the
     * dialog where constructor fields would not.
     */
    static TimePickerFragment newInstance(int id, int hour, int minute) {
        Bundle args = new Bundle();
        args.putInt("picker_id", id);
        args.putInt("hour", hour);
        args.putInt("minute", minute);
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
