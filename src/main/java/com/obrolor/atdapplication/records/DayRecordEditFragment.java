/*
 * Lets the user create or edit one day's attendance record for an employee. onCreate reads the
 * employee id and the day from the arguments and gets two activity-scoped view models. The first
 * value the shared record model delivers fills the form; a null value starts a new record with
 * default reasons. Times are chosen in TimePickerFragment dialogs that write "HH:mm" text back
 * into the views, radio groups set the reason codes, and the project label follows the name posted
 * to the selection model. Saving runs isAnyChangesNotSaved, then readData, which checks the input
 * and builds or updates mRecord, then saveRecord on the disk executor; the back key and Up both go
 * through the same unsaved-changes check.
 */
package com.obrolor.atdapplication.records;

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
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.util.AppExecutors;
import com.obrolor.atdapplication.viewmodel.SelProjectForEditRecordModel;
import com.obrolor.atdapplication.viewmodel.ShareRecordViewModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnKeyListener so that a back key press while this form has focus is handled in onKey,
 * which can ask about unsaved changes before leaving.
 */
public class DayRecordEditFragment extends Fragment implements View.OnKeyListener {
    private TextView textViewTimeIn, textViewTimeOut, textViewDate;
    private TextView textViewBreakReason, textViewPresentReason, textViewProject;
    private Button buttonDelete;
    private LinearLayout linearLayoutPresentReason, linearLayoutBreakReason;
    private RadioGroup radioGroupBreak, radioGroupPresent;
    /**
     * Codes from Constant for the chosen break and presence reason. The radio group listeners set
     * them, and new records get defaults in onViewCreated. isAnyChangesNotSaved compares them with
     * the record and readData writes them into it. They are kept across recreation through the
     * saved instance state.
     */
    private int breakReason, presentReason;
    /**
     * Stays -1 unless the arguments or the saved state supply an id. It is passed to the project
     * list and stored in records built by readData.
     */
    private long employeeId = -1;
    /**
     * Set when the first delivered record is null. saveRecord passes it to insertOrUpdateRecord so
     * the model can choose between insert and update, and it keeps the delete button hidden.
     */
    private boolean isNewRecord;
    /**
     * Lets the record observer fill the form just once. It is also saved in the instance state:
     * after recreation the restored false stops the observer from overwriting the values brought
     * back by onViewStateRestored.
     */
    private boolean isFirstTimeLoadView = true;
    /**
     * Activity-scoped, so the record selected on an earlier screen of the same activity is the
     * value observed here.
     */
    private ShareRecordViewModel model;
    /**
     * Holds the project name shown in textViewProject; goBackToPreviousFragment resets it to null.
     */
    private SelProjectForEditRecordModel modelSel;
    /**
     * The day being edited. readData takes its date part and sets the hours and minutes of both
     * times on it.
     */
    private Date dateSel;
    /**
     * The record that will be saved or deleted. It is null for a new record until readData builds
     * one, and otherwise it is the latest non-null value from the record observer.
     */
    private AttendanceRecord mRecord;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory is needed because this view model is built with the Application.
        model = new ViewModelProvider(requireActivity(),
                new ShareRecordViewModel.ShareRecordViewModelFactory(requireActivity().getApplication())
        ).get(ShareRecordViewModel.class);
        modelSel = new ViewModelProvider(requireActivity()).get(SelProjectForEditRecordModel.class);
        // Arguments carry "selectedEmployeeId" and "dateSel". Without arguments the employee id
        // stays -1 and dateSel stays null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            employeeId = bundle.getLong("selectedEmployeeId");
            String dateString = bundle.getString("dateSel");
            if (dateString != null) {
                try {
                    // The string must be in the default-locale date format, the same format
                    // onViewCreated uses to display it. If parsing fails, the trace is printed and
                    // dateSel stays null.
                    dateSel = DateFormat.getDateInstance().parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.record_day_edit, container, false);
        textViewTimeIn = view.findViewById(R.id.textViewTimeIn);
        textViewTimeOut = view.findViewById(R.id.textViewTimeOut);
        textViewDate = view.findViewById(R.id.textViewDate);
        textViewBreakReason = view.findViewById(R.id.textViewBreakReason);
        textViewPresentReason = view.findViewById(R.id.textViewPresentReason);
        buttonDelete = view.findViewById(R.id.buttonDelete);

        linearLayoutBreakReason = view.findViewById(R.id.linearLayoutBreakReason);
        // Both reason choice panels start hidden. Tapping a reason label or making a choice in its
        // group flips them.
        linearLayoutBreakReason.setVisibility(View.GONE);
        linearLayoutPresentReason = view.findViewById(R.id.linearLayoutPresentReason);
        linearLayoutPresentReason.setVisibility(View.GONE);
        textViewProject = view.findViewById(R.id.textViewProject);
        radioGroupBreak = view.findViewById(R.id.radioGroupBreakType);
        radioGroupPresent = view.findViewById(R.id.radioGroupPresentType);
        // Making the root focusable in touch mode and giving it focus lets it receive key events,
        // so onKey sees the back key without the user touching a field.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(this);
        // The focusable children get the same listener, so the back key still goes through onKey
        // after focus moves onto one of them.
        textViewTimeIn.setOnKeyListener(this);
        textViewTimeOut.setOnKeyListener(this);
        textViewProject.setOnKeyListener(this);
        textViewBreakReason.setOnKeyListener(this);
        textViewPresentReason.setOnKeyListener(this);
        radioGroupBreak.setOnKeyListener(this);
        radioGroupPresent.setOnKeyListener(this);

        textViewTimeIn.setOnClickListener(v -> {
            String timeIn = textViewTimeIn.getText().toString();
            int hourIn, minuteIn;
            // Start the picker at the shown time, or at the current time if none is usable
            if (timeIn.length() == 0) {
                Calendar c2 = Calendar.getInstance();
                hourIn = c2.get(Calendar.HOUR_OF_DAY);
                minuteIn = c2.get(Calendar.MINUTE);
            } else {
                // Example: "8:05" splits into ["8", "05"] and parses to hour 8 and minute 5. A
                // text without exactly one colon falls back to the current time.
                String[] timeInHM = timeIn.split(":");
                if (timeInHM.length == 2) {
                    try {
                        hourIn = Integer.parseInt(timeInHM[0]);
                        minuteIn = Integer.parseInt(timeInHM[1]);
                    } catch (NumberFormatException ex) {
                        Calendar c2 = Calendar.getInstance();
                        hourIn = c2.get(Calendar.HOUR_OF_DAY);
                        minuteIn = c2.get(Calendar.MINUTE);
                    }
                } else {
                    Calendar c2 = Calendar.getInstance();
                    hourIn = c2.get(Calendar.HOUR_OF_DAY);
                    minuteIn = c2.get(Calendar.MINUTE);
                }
            }
            // The picker gets the id of the text view that opened it and writes the chosen time
            // back to that view in onTimeSet.
            DialogFragment newFragment = DayRecordEditFragment.newInstance(textViewTimeIn.getId(),
                    hourIn,
                    minuteIn);
            // Shown through the parent fragment manager with the tag "timePicker". The time-out
            // handler below uses the same pattern.
            newFragment.show(getParentFragmentManager(), "timePicker");

        });
        textViewTimeOut.setOnClickListener(v -> {
            String timeOut = textViewTimeOut.getText().toString();
            int hourOut, minuteOut;
            // Start the picker at the shown time, or at the current time if none is usable
            if (timeOut.length() == 0) {
                Calendar c2 = Calendar.getInstance();
                hourOut = c2.get(Calendar.HOUR_OF_DAY);
                minuteOut = c2.get(Calendar.MINUTE);
            } else {
                String[] timeOutHM = timeOut.split(":");
                if (timeOutHM.length == 2) {
                    try {
                        hourOut = Integer.parseInt(timeOutHM[0]);
                        minuteOut = Integer.parseInt(timeOutHM[1]);
                    } catch (NumberFormatException ex) {
                        Calendar c2 = Calendar.getInstance();
                        hourOut = c2.get(Calendar.HOUR_OF_DAY);
                        minuteOut = c2.get(Calendar.MINUTE);
                    }
                } else {
                    Calendar c2 = Calendar.getInstance();
                    hourOut = c2.get(Calendar.HOUR_OF_DAY);
                    minuteOut = c2.get(Calendar.MINUTE);
                }
            }
            DialogFragment newFragment = DayRecordEditFragment.newInstance(textViewTimeOut.getId(),
                    hourOut,
                    minuteOut);
            newFragment.show(getParentFragmentManager(), "timePicker");

        });

        // Maps the checked radio button to a break code and its label. An id that matches no
        // branch, such as -1 after a cleared check, leaves both as they were but still flips the
        // panel.
        radioGroupBreak.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioButtonDoctor) {
                breakReason = Constant.BREAK_REASON_DOCTOR;
                textViewBreakReason.setText(getString(R.string.doctor));
            } else if (checkedId == R.id.radioButtonDayLeave) {
                breakReason = Constant.BREAK_REASON_DAY_LEAVE;
                textViewBreakReason.setText(getString(R.string.day_leave));
            } else if (checkedId == R.id.radioButtonLunchBreak) {
                breakReason = Constant.BREAK_REASON_LUNCH;
                textViewBreakReason.setText(getString(R.string.lunch_break));
            } else if (checkedId == R.id.radioButtonSmokeBreak) {
                breakReason = Constant.BREAK_REASON_SMOKE;
                textViewBreakReason.setText(getString(R.string.smoking_break));
            }
            // Flips the panel's visibility, so a choice made from the open panel hides it again.
            // The check() calls in onViewCreated also reach this listener.
            toggleBreakReasonLayout();
        });
        // Same mapping for the presence reason. Each branch must assign the same code that the
        // matching case in onViewCreated checks, or a loaded record would select a different
        // button.
        radioGroupPresent.setOnCheckedChangeListener((group, checkedId) -> {

            if (checkedId == R.id.radioButtonBusiness) {
                presentReason = Constant.PRESENCE_REASON_BUSINESS;
                textViewPresentReason.setText(getString(R.string.business_trip));
            } else if (checkedId == R.id.radioButtonHomeOffice) {
                presentReason = Constant.PRESENCE_REASON_HOME_OFFICE;
                textViewPresentReason.setText(getString(R.string.home_office));
            } else if (checkedId == R.id.radioButtonVacation) {
                presentReason = Constant.PRESENCE_REASON_VACATION;
                textViewPresentReason.setText(getString(R.string.vacation));
            } else if (checkedId == R.id.radioButtonAtOffice) {
                presentReason = Constant.PRESENCE_REASON_AT_OFFICE;
                textViewPresentReason.setText(getString(R.string.at_office));
            } else if (checkedId == R.id.radioButtonSickLeave) {
                presentReason = Constant.PRESENCE_REASON_SICK;
                textViewPresentReason.setText(getString(R.string.sick_leave));
            } else if (checkedId == R.id.radioButtonHoliday) {
                presentReason = Constant.PRESENCE_REASON_HOLIDAY;
                textViewPresentReason.setText(getString(R.string.holiday));
            } else if (checkedId == R.id.radioButtonDowntime) {
                presentReason = Constant.PRESENCE_REASON_DOWNTIME;
                textViewPresentReason.setText(getString(R.string.downtime));
            } else if (checkedId == R.id.radioButtonNonpaidLeave) {
                presentReason = Constant.PRESENCE_REASON_NON_PAID;
                textViewPresentReason.setText(getString(R.string.non_paid_leave));
            } else if (checkedId == R.id.radioButtonPaidLeave) {
                presentReason = Constant.PRESENCE_REASON_PAID;
                textViewPresentReason.setText(getString(R.string.paid_leave));
            } else if (checkedId == R.id.radioButtonNonexcuseAbsence) {
                presentReason = Constant.PRESENCE_REASON_NON_EXCUSED_ABSENCE;
                textViewPresentReason.setText(getString(R.string.non_excused_absence));
            } else if (checkedId == R.id.radioButtonDoctorLv) {
                presentReason = Constant.PRESENCE_REASON_DOCTOR;
                textViewPresentReason.setText(getString(R.string.doctor));
            } else if (checkedId == R.id.radioButtonParentalLeave) {
                presentReason = Constant.PRESENCE_REASON_PARENTAL;
                textViewPresentReason.setText(getString(R.string.parental_leave));
            } else if (checkedId == R.id.radioButtonIllnessEmployer) {
                presentReason = Constant.PRESENCE_REASON_ILL_EMPLOYER;
                textViewPresentReason.setText(getString(R.string.illness_employer));
            } else if (checkedId == R.id.radioButtonIllnessEmployee) {
                presentReason = Constant.PRESENCE_REASON_ILL_EMPLOYEE;
                textViewPresentReason.setText(getString(R.string.illness_by_employee));
            } else if (checkedId == R.id.radioButtonIllnessWorkAccident) {
                presentReason = Constant.PRESENCE_REASON_ILL_ACCIDENT;
                textViewPresentReason.setText(getString(R.string.illness_by_work));
            } else if (checkedId == R.id.radioButtonIllnessOccupation) {
                presentReason = Constant.PRESENCE_REASON_ILL_OCCUPATION;
                textViewPresentReason.setText(getString(R.string.illness_by_occupation));
            } else if (checkedId == R.id.radioButtonQuarantine) {
                presentReason = Constant.PRESENCE_REASON_QUARANTINE;
                textViewPresentReason.setText(getString(R.string.quarantine));
            } else if (checkedId == R.id.radioButtonNursing) {
                presentReason = Constant.PRESENCE_REASON_NURSING;
                textViewPresentReason.setText(getString(R.string.nursing));
            } else if (checkedId == R.id.radioButtonLongNursing) {
                presentReason = Constant.PRESENCE_REASON_LONG_NURSING;
                textViewPresentReason.setText(getString(R.string.long_term_nursing));
            } else if (checkedId == R.id.radioButtonNursingSolitary) {
                presentReason = Constant.PRESENCE_REASON_NURSING_SOLI;
                textViewPresentReason.setText(getString(R.string.nursing_solitary));
            } else if (checkedId == R.id.radioButtonNursingCloseSchool) {
                presentReason = Constant.PRESENCE_REASON_NURSING_CLOSED_SCHOOL;
                textViewPresentReason.setText(getString(R.string.nursing_school_facilities));
            } else if (checkedId == R.id.radioButtonMaternity) {
                presentReason = Constant.PRESENCE_REASON_MATERNITY;
                textViewPresentReason.setText(getString(R.string.maternity_leave));
            } else if (checkedId == R.id.radioButtonparentAllow) {
                presentReason = Constant.PRESENCE_REASON_MATERNITY_PARENT;
                textViewPresentReason.setText(getString(R.string.maternity_leave_parental));
            } else if (checkedId == R.id.radioButtonFatherParenting) {
                presentReason = Constant.PRESENCE_REASON_FATHER_PARENTING;
                textViewPresentReason.setText(getString(R.string.father_parenting_leave));
            } else if (checkedId == R.id.radioButtonPostpartume) {
                presentReason = Constant.PRESENCE_REASON_POSTPARTUM;
                textViewPresentReason.setText(getString(R.string.parental_pos_care));
            } else if (checkedId == R.id.radioButtonMilitaryTraining) {
                presentReason = Constant.PRESENCE_REASON_MILITARY;
                textViewPresentReason.setText(getString(R.string.military_training));
            }
            togglePresentReasonLayout();
        });

        Button doneButton = view.findViewById(R.id.button_save_changes);
        // Saving needs both a difference from the stored record and valid input. readData shows
        // its own error when it returns false, and the form then stays open.
        doneButton.setOnClickListener(v -> {
            if (isAnyChangesNotSaved()) {
                if (readData()) {
                    saveRecord();
                }
            } else {
                Toast.makeText(requireContext(), R.string.no_changes_save, Toast.LENGTH_LONG).show();
            }
        });
        textViewBreakReason.setOnClickListener(v -> {
            toggleBreakReasonLayout();
        });
        textViewPresentReason.setOnClickListener(v -> {
            togglePresentReasonLayout();
        });
        // Replaces this fragment in R.id.fragment_container and adds the change to the back stack.
        // This fragment's view is destroyed, but its fields survive. Coming back creates a new
        // view whose observers run again, with isFirstTimeLoadView already false.
        textViewProject.setOnClickListener(v -> {
            FragmentManager fragmentManager = getParentFragmentManager();
            Fragment fragment = new ProjectListForRecordEditFragment();
            Bundle args = new Bundle();
            // Uses the same key under which this fragment reads the employee id from its own
            // arguments.
            args.putLong("selectedEmployeeId", employeeId);
            fragment.setArguments(args);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        });
        // Deletion happens only after the user confirms in popupAlertDialogDelete. The button is
        // hidden for new records.
        buttonDelete.setOnClickListener(v -> {
            if (model.getSelected() != null) {
                popupAlertDialogDelete();
            }
        });
        return view;
    }

    /**
     * Plain visibility flip between VISIBLE and GONE. togglePresentReasonLayout below does the
     * same for the presence panel.
     */
    private void toggleBreakReasonLayout() {
        if (linearLayoutBreakReason.getVisibility() == View.VISIBLE) {
            linearLayoutBreakReason.setVisibility(View.GONE);
        } else {
            linearLayoutBreakReason.setVisibility(View.VISIBLE);
        }
    }

    private void togglePresentReasonLayout() {
        if (linearLayoutPresentReason.getVisibility() == View.VISIBLE) {
            linearLayoutPresentReason.setVisibility(View.GONE);
        } else {
            linearLayoutPresentReason.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu provider is registered against the view lifecycle, so each new view of this
        // fragment registers its own provider.
        setupMenu();
        // The observer runs once per delivery. The first delivery fills the form; later ones only
        // keep mRecord current, so edits in progress are not overwritten.
        model.getSelected().observe(getViewLifecycleOwner(), record -> {
            DateFormat defaultDateFormat = DateFormat.getDateInstance();
            // Formats dateSel with the same default date format onCreate used to parse it.
            textViewDate.setText(defaultDateFormat.format(dateSel));


            // Fill the form only once; later updates just refresh the record reference
            if (isFirstTimeLoadView) {
                isFirstTimeLoadView = false;

                // A null selection means a new record. Delete is hidden and the reasons default to
                // day leave and business trip, with labels and codes set together so
                // isAnyChangesNotSaved and readData agree.
                if (record == null) {
                    isNewRecord = true;
                    buttonDelete.setVisibility(View.GONE);
                    textViewBreakReason.setText(getString(R.string.day_leave));
                    breakReason = Constant.BREAK_REASON_DAY_LEAVE;
                    textViewPresentReason.setText(getString(R.string.business_trip));
                    presentReason = Constant.PRESENCE_REASON_BUSINESS;
                    mRecord = null;
                } else {
                    isNewRecord = false;
                    mRecord = record;
                    // "HH:mm" with Locale.US gives two ASCII digits per field, for example 08:30.
                    // That is the form readData accepts and the picker writes, and the form
                    // isAnyChangesNotSaved compares.
                    SimpleDateFormat formatterHHmm = new SimpleDateFormat("HH:mm", Locale.US);
                    Date timeIn = record.getTimeIn();
                    Date timeOut = record.getTimeOut();
                    textViewTimeIn.setText(formatterHHmm.format(timeIn));

                    // An open record without a time out shows an empty field. readData rejects an
                    // empty time, so a time out must be entered before saving.
                    if (timeOut != null) {
                        textViewTimeOut.setText(formatterHHmm.format(timeOut));
                    } else {
                        textViewTimeOut.setText("");
                    }

                    // check() fires the radio group listener when the checked id changes, and that
                    // listener is what sets presentReason. The cases here must match the
                    // codes assigned in that listener.
                    switch (record.getPresentReason()) {
                        case Constant.PRESENCE_REASON_AT_OFFICE:
                            radioGroupPresent.check(R.id.radioButtonAtOffice);
                            textViewPresentReason.setText(getString(R.string.at_office));
                            break;
                        case Constant.PRESENCE_REASON_BUSINESS:
                            radioGroupPresent.check(R.id.radioButtonBusiness);
                            textViewPresentReason.setText(getString(R.string.business_trip));
                            break;
                        case Constant.PRESENCE_REASON_SICK:
                            radioGroupPresent.check(R.id.radioButtonSickLeave);
                            textViewPresentReason.setText(getString(R.string.sick_leave));
                            break;
                        case Constant.PRESENCE_REASON_HOME_OFFICE:
                            radioGroupPresent.check(R.id.radioButtonHomeOffice);
                            textViewPresentReason.setText(getString(R.string.home_office));
                            break;
                        case Constant.PRESENCE_REASON_VACATION:
                            radioGroupPresent.check(R.id.radioButtonVacation);
                            textViewPresentReason.setText(getString(R.string.vacation));
                            break;
                        case Constant.PRESENCE_REASON_HOLIDAY:
                            radioGroupPresent.check(R.id.radioButtonHoliday);
                            textViewPresentReason.setText(getString(R.string.holiday));
                            break;
                        case Constant.PRESENCE_REASON_DOWNTIME:
                            radioGroupPresent.check(R.id.radioButtonDowntime);
                            textViewPresentReason.setText(getString(R.string.downtime));
                            break;
                        case Constant.PRESENCE_REASON_NON_PAID:
                            radioGroupPresent.check(R.id.radioButtonNonpaidLeave);
                            textViewPresentReason.setText(getString(R.string.non_paid_leave));
                            break;
                        case Constant.PRESENCE_REASON_PAID:
                            radioGroupPresent.check(R.id.radioButtonPaidLeave);
                            textViewPresentReason.setText(getString(R.string.paid_leave));
                            break;
                        case Constant.PRESENCE_REASON_NON_EXCUSED_ABSENCE:
                            radioGroupPresent.check(R.id.radioButtonNonexcuseAbsence);
                            textViewPresentReason.setText(getString(R.string.non_excused_absence));
                            break;
                        case Constant.PRESENCE_REASON_DOCTOR:
                            radioGroupPresent.check(R.id.radioButtonDoctorLv);
                            textViewPresentReason.setText(getString(R.string.doctor));
                            break;
                        case Constant.PRESENCE_REASON_PARENTAL:
                            radioGroupPresent.check(R.id.radioButtonParentalLeave);
                            textViewPresentReason.setText(getString(R.string.parental_leave));
                            break;
                        case Constant.PRESENCE_REASON_ILL_EMPLOYER:
                            radioGroupPresent.check(R.id.radioButtonIllnessEmployer);
                            textViewPresentReason.setText(getString(R.string.illness_employer));
                            break;
                        case Constant.PRESENCE_REASON_ILL_EMPLOYEE:
                            radioGroupPresent.check(R.id.radioButtonIllnessEmployee);
                            textViewPresentReason.setText(getString(R.string.illness_by_employee));
                            break;
                        case Constant.PRESENCE_REASON_ILL_ACCIDENT:
                            radioGroupPresent.check(R.id.radioButtonIllnessWorkAccident);
                            textViewPresentReason.setText(getString(R.string.illness_by_work));
                            break;
                        case Constant.PRESENCE_REASON_ILL_OCCUPATION:
                            radioGroupPresent.check(R.id.radioButtonIllnessOccupation);
                            textViewPresentReason.setText(getString(R.string.illness_by_occupation));
                            break;
                        case Constant.PRESENCE_REASON_QUARANTINE:
                            radioGroupPresent.check(R.id.radioButtonQuarantine);
                            textViewPresentReason.setText(getString(R.string.quarantine));
                            break;
                        case Constant.PRESENCE_REASON_NURSING:
                            radioGroupPresent.check(R.id.radioButtonNursing);
                            textViewPresentReason.setText(getString(R.string.nursing));
                            break;
                        case Constant.PRESENCE_REASON_LONG_NURSING:
                            radioGroupPresent.check(R.id.radioButtonLongNursing);
                            textViewPresentReason.setText(getString(R.string.long_term_nursing));
                            break;
                        case Constant.PRESENCE_REASON_NURSING_SOLI:
                            radioGroupPresent.check(R.id.radioButtonNursingSolitary);
                            textViewPresentReason.setText(getString(R.string.nursing_solitary));
                            break;
                        case Constant.PRESENCE_REASON_NURSING_CLOSED_SCHOOL:
                            radioGroupPresent.check(R.id.radioButtonNursingCloseSchool);
                            textViewPresentReason.setText(getString(R.string.nursing_school_facilities));
                            break;
                        case Constant.PRESENCE_REASON_MATERNITY:
                            radioGroupPresent.check(R.id.radioButtonMaternity);
                            textViewPresentReason.setText(getString(R.string.maternity_leave));
                            break;
                        case Constant.PRESENCE_REASON_MATERNITY_PARENT:
                            radioGroupPresent.check(R.id.radioButtonparentAllow);
                            textViewPresentReason.setText(getString(R.string.maternity_leave_parental));
                            break;
                        case Constant.PRESENCE_REASON_FATHER_PARENTING:
                            radioGroupPresent.check(R.id.radioButtonFatherParenting);
                            textViewPresentReason.setText(getString(R.string.father_parenting_leave));
                            break;
                        case Constant.PRESENCE_REASON_POSTPARTUM:
                            radioGroupPresent.check(R.id.radioButtonPostpartume);
                            textViewPresentReason.setText(getString(R.string.parental_pos_care));
                            break;
                        case Constant.PRESENCE_REASON_MILITARY:
                            radioGroupPresent.check(R.id.radioButtonMilitaryTraining);
                            textViewPresentReason.setText(getString(R.string.military_training));
                            break;
                    }
                    // A code that matches no case leaves the radio group unchanged and breakReason
                    // at its previous value.
                    switch (record.getBreakReason()) {
                        case Constant.BREAK_REASON_DAY_LEAVE:
                            radioGroupBreak.check(R.id.radioButtonDayLeave);
                            textViewBreakReason.setText(getString(R.string.day_leave));
                            break;
                        case Constant.BREAK_REASON_LUNCH:
                            radioGroupBreak.check(R.id.radioButtonLunchBreak);
                            textViewBreakReason.setText(getString(R.string.lunch_break));
                            break;
                        case Constant.BREAK_REASON_SMOKE:
                            radioGroupBreak.check(R.id.radioButtonSmokeBreak);
                            textViewBreakReason.setText(getString(R.string.smoking_break));
                            break;
                        case Constant.BREAK_REASON_DOCTOR:
                            radioGroupBreak.check(R.id.radioButtonDoctor);
                            textViewBreakReason.setText(getString(R.string.doctor));
                            break;
                    }
                    // The project name from the record. A later non-null value from the selection
                    // model replaces it.
                    textViewProject.setText(record.getProjectName());

                }
            } else {
                // Later deliveries only refresh mRecord, so save and delete use the current
                // instance without touching the form. A new view (after the project list or a
                // rotation) gets its texts back from the saved view state, but delete must be
                // hidden again for a new record.
                if (isNewRecord) buttonDelete.setVisibility(View.GONE);
                // A null delivery after the first one is ignored, so an existing mRecord is kept
                // for save and delete.
                if (record != null)
                    mRecord = record;
            }
        });

        // Shows the project picked in the project list
        modelSel.getSelected().observe(getViewLifecycleOwner(), s -> {
            // Null is skipped, so clearing the selection in goBackToPreviousFragment does not
            // blank the label.
            if (s != null) {
                textViewProject.setText(s);
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the two time texts, the two reason codes, the employee id and the two flags are
        // stored here. onViewStateRestored reads back the same keys.
        outState.putString("timeIn", textViewTimeIn.getText().toString());
        outState.putString("timeOut", textViewTimeOut.getText().toString());
        outState.putInt("breakReason", breakReason);
        outState.putInt("presentReason", presentReason);
        outState.putLong("employeeId", employeeId);
        outState.putBoolean("isNewRecord", isNewRecord);
        // Storing this flag keeps a recreated fragment from refilling the form over the restored
        // values, as described for the field.
        outState.putBoolean("isFirstTimeLoadView", isFirstTimeLoadView);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The bundle is null on first creation and also when the view is rebuilt after a
        // back-stack return. In that case the fields keep their in-memory values.
        if (savedInstanceState != null) {
            String timeInString = savedInstanceState.getString("timeIn", "");
            String timeOutString = savedInstanceState.getString("timeOut", "");
            // A missing key gives 0 for the reason codes.
            breakReason = savedInstanceState.getInt("breakReason", 0);
            presentReason = savedInstanceState.getInt("presentReason", 0);
            employeeId = savedInstanceState.getLong("employeeId");
            isNewRecord = savedInstanceState.getBoolean("isNewRecord");
            isFirstTimeLoadView = savedInstanceState.getBoolean("isFirstTimeLoadView");
            textViewTimeIn.setText(timeInString);
            textViewTimeOut.setText(timeOutString);
        }

    }


    /**
     * Hides save, add-new and holiday-loading items that the activity menu may contain. Each
     * lookup is null-checked because an item may be absent.
     */
    private void createMenu(Menu menu) {
        MenuItem mSave = menu.findItem(R.id.action_save);
        if (mSave != null)
            mSave.setVisible(false);
        MenuItem mAdd = menu.findItem(R.id.action_add_new);
        if (mAdd != null)
            mAdd.setVisible(false);
        MenuItem mLoadDaysCZ = menu.findItem(R.id.action_load_holidays_cz);
        if (mLoadDaysCZ != null)
            mLoadDaysCZ.setVisible(false);
    }

    /**
     * Up in the action bar follows the same path as the back key in onKey. Returning true consumes
     * the event; other items are left to other handlers.
     */
    private boolean menuItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isAnyChangesNotSaved()) {
                popupAlertDialogSaveChanges();
            } else {
                goBackToPreviousFragment();
            }
            return true;
        }
        return false;
    }


    private void setupMenu() {
        // Bound to the view lifecycle owner with RESUMED, so the items are hidden while this view
        // is resumed and the provider is removed along with the view.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu,
                                     @NonNull MenuInflater menuInflater) {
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
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // getActivity is checked because this callback must not throw when the fragment is not
            // attached.
            activity.setTitle(getString(R.string.edit_record));
        }
    }


    /**
     * Compares the form with the record model's current value rather than with mRecord. For a new
     * record, only the two time fields decide. For an existing one, times, reason codes and
     * project name all count. Example: stored in 08:00 with no out time, and fields "08:00" and ""
     * give no change; typing "16:30" as out time gives a change.
     */
    private boolean isAnyChangesNotSaved() {

        boolean changed;
        String timeIn = textViewTimeIn.getText().toString();
        String timeOut = textViewTimeOut.getText().toString();
        AttendanceRecord record = model.getSelected().getValue();

        // New record: any text in either time field counts as a change, whatever the reasons or
        // project show.
        if (record == null) {
            if (timeIn.length() > 0 || timeOut.length() > 0) {
                changed = true;
            } else {
                changed = false;
            }
        } else {
            SimpleDateFormat formatterHHmm = new SimpleDateFormat("HH:mm", Locale.US);


            // The stored times are formatted exactly as onViewCreated displays them, so an
            // untouched form compares equal.
            String recordTimeInString = formatterHHmm.format(record.getTimeIn());
            String recordTimeOutString;
            if (record.getTimeOut() != null) {
                recordTimeOutString = formatterHHmm.format(record.getTimeOut());
            } else {
                recordTimeOutString = "";
            }
            changed = !recordTimeInString.equals(timeIn) || !recordTimeOutString.equals(timeOut)
                    || record.getPresentReason() != presentReason
                    || record.getBreakReason() != breakReason
                    || !record.getProjectName().equals(textViewProject.getText().toString());
        }
        return changed;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts on ACTION_UP only, so one press triggers one check. The back key is always consumed
        // here; other keys return false and keep their usual handling.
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
     * The dialog can't be dismissed by outside taps, so the user must press Save, Give up or
     * Cancel. Save runs the same readData and saveRecord steps as the save button. If readData
     * fails, the dialog closes and the form stays open with the error shown.
     */
    public void popupAlertDialogSaveChanges() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        // getActivity was checked above because the builder needs a context and the fragment may
        // already be detached.
        new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.save_changes))
                .setCancelable(false)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    dialog.dismiss();
                    if (readData()) {
                        saveRecord();
                    }
                })
                .setNegativeButton(R.string.give_up, (dialog, which) -> {
                    dialog.dismiss();
                    goBackToPreviousFragment();
                })
                .setNeutralButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Not cancelable either: only the delete button calls deleteRecord; give up just closes the
     * dialog.
     */
    public void popupAlertDialogDelete() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.delete_record_title))
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    dialog.dismiss();
                    deleteRecord();
                })
                .setNegativeButton(R.string.give_up, (dialog, which) -> {
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    /**
     * Clears the project selection so the next edit screen does not start from this screen's pick,
     * then pops the back stack if it has any entry.
     */
    protected void goBackToPreviousFragment() {
        modelSel.select(null);
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Checks both time texts, combines them with dateSel into two Dates, requires out after in,
     * and then builds or updates mRecord. On a failed check it marks the field, shows a toast and
     * returns false, leaving mRecord untouched.
     */
    private boolean readData() {
        String timeIn = textViewTimeIn.getText().toString();
        String timeOut = textViewTimeOut.getText().toString();
        // One or two digits on each side of a colon, so "8:5" passes and means 08:05. An empty
        // field fails here, which makes both times required.
        if (!timeIn.matches("\\d{1,2}:\\d{1,2}")) {
            textViewTimeIn.setError(getString(R.string.error_time_format));
            Toast.makeText(requireActivity(), R.string.error_time_format, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!timeOut.matches("\\d{1,2}:\\d{1,2}")) {
            textViewTimeOut.setError(getString(R.string.error_time_format));
            Toast.makeText(requireActivity(), R.string.error_time_format, Toast.LENGTH_SHORT).show();
            return false;
        }
        String[] timeInHM = timeIn.split(":");
        int hourIn, minuteIn, hourOut, minuteOut;
        if (timeInHM.length == 2) {
            try {
                hourIn = Integer.parseInt(timeInHM[0]);
                minuteIn = Integer.parseInt(timeInHM[1]);
                // Hours from 0 to 24 and minutes from 0 to 59 are allowed; the next check admits
                // 24 only as 24:00.
                if (hourIn < 0 || hourIn > 24 || minuteIn > 59 || minuteIn < 0) {
                    textViewTimeIn.setError(getString(R.string.error_time_format));
                    Toast.makeText(requireActivity(), R.string.error_time_format, Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Example: "24:30" fails here, while "24:00" passes.
                if (hourIn == 24 && minuteIn > 0) {
                    textViewTimeIn.setError(getString(R.string.error_time_format));
                    Toast.makeText(requireActivity(), R.string.error_time_format, Toast.LENGTH_SHORT).show();
                    return false;
                }
            } catch (NumberFormatException ex) {
                return false;
            }
        } else {
            return false;
        }
        String[] timeOutHM = timeOut.split(":");

        if (timeOutHM.length == 2) {
            try {
                hourOut = Integer.parseInt(timeOutHM[0]);
                minuteOut = Integer.parseInt(timeOutHM[1]);
                if (hourOut < 0 || hourOut > 24 || minuteOut > 59 || minuteOut < 0) {
                    textViewTimeOut.setError(getString(R.string.error_time_format));
                    Toast.makeText(requireActivity(), R.string.error_time_format, Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (hourOut == 24 && minuteOut > 0) {
                    textViewTimeOut.setError(getString(R.string.error_time_format));
                    Toast.makeText(requireActivity(), R.string.error_time_format, Toast.LENGTH_SHORT).show();
                    return false;
                }
            } catch (NumberFormatException ex) {
                return false;
            }
        } else {
            return false;
        }
        // The Calendar starts from dateSel, so both times land on the selected day. Seconds and
        // milliseconds are zeroed so that equal minutes give equal Dates.
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateSel);
        cal.set(Calendar.HOUR_OF_DAY, hourIn);
        cal.set(Calendar.MINUTE, minuteIn);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date timeInDate = cal.getTime();
        // The same Calendar is reused for the time out, so it keeps the day. With the default
        // lenient Calendar, an hour of 24 rolls over to 00:00 on the next day; "24:00" as out time
        // is therefore later than any in time.
        cal.set(Calendar.HOUR_OF_DAY, hourOut);
        cal.set(Calendar.MINUTE, minuteOut);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Example: in "07:30" and out "07:30" give equal Dates, so the time-out check below fails
        // with error_time_out; "07:30" and "16:00" pass.
        Date timeOutDate = cal.getTime();
        // Time out must be later than time in on the same day
        if (!timeOutDate.after(timeInDate)) {
            textViewTimeOut.setError(getString(R.string.error_time_out));
            Toast.makeText(requireActivity(), R.string.error_time_out, Toast.LENGTH_SHORT).show();
            return false;
        }

        String projectNameString = textViewProject.getText().toString();

        // A new record is created as closed and punched manually with the form's values. An
        // existing one is changed in place through its setters.
        if (mRecord == null) {
            mRecord = new AttendanceRecord(timeInDate, timeOutDate, Constant.CHECK_IN_STATUS_CLOSE, presentReason, breakReason, employeeId, projectNameString, Constant.PUNCH_METHOD_MANUAL);
        } else {
            mRecord.setTimeIn(timeInDate);
            mRecord.setTimeOut(timeOutDate);
            mRecord.setProjectName(projectNameString);
            mRecord.setBreakReason(breakReason);
            mRecord.setPresentReason(presentReason);
        }
        return true;
    }

    private void saveRecord() {
        // The database call runs on the disk executor, and the result is handed back to the main
        // thread before any view work.
        AppExecutors.getInstance().diskIO().execute(() -> {
            int insertResult = model.insertOrUpdateRecord(isNewRecord, mRecord);
            AppExecutors.getInstance().mainThread().execute(() -> {
                // The screen may have been left meanwhile; the record is saved all the same.
                if (!isAdded()) return;
                // A result of 1 is shown as "record exists"; any other result counts as success
                // and shows the saved record in the result popup.
                if (insertResult == 1) {
                    Toast.makeText(requireActivity(), R.string.error_record_exist, Toast.LENGTH_SHORT).show();
                } else {
                    // The popup's adapter takes a list, so the single saved record is wrapped in
                    // one.
                    List<AttendanceRecord> list = new ArrayList<>();
                    list.add(mRecord);
                    popupWindowAddedResult(list);
                }
            });
        });
    }

    private void deleteRecord() {
        // deleteRecord runs on the calling thread, which is the main thread when it comes from the
        // dialog, and then leaves the screen right away.
        model.deleteRecord(mRecord);
        goBackToPreviousFragment();
    }


    private void popupWindowAddedResult(final List<AttendanceRecord> list) {
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the custom layout view to display in the floating window
        View popupView = inflater.inflate(R.layout.popwindow_update_result, null);
        // Full width and as tall as its content. It is shown after saving and leaves the screen
        // only when Close is pressed.
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Gets a reference to the popup window element
        RecyclerView recyclerViewResult = popupView.findViewById(R.id.recyclerViewResult);
        Button closePopButton = popupView.findViewById(R.id.buttonClose);
        recyclerViewResult.setHasFixedSize(true);
        // set layout of recyclerViewResult
        recyclerViewResult.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Set the adapter
        AddedRecordRecyclerViewAdapter addedRecordRecyclerViewAdapter = new AddedRecordRecyclerViewAdapter(requireContext());
        recyclerViewResult.setAdapter(addedRecordRecyclerViewAdapter);
        addedRecordRecyclerViewAdapter.setList(list);
        // A background drawable is set on the popup, and being focusable lets the popup receive
        // key input while it is shown.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        // Measure the popup content so it can be placed at the bottom of the screen
        popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int measuredH = popupView.getMeasuredHeight();
        // The y offset is the window height minus the popup's measured height, which puts the
        // popup against the bottom. Example: a 2000 px decor view and a 600 px popup give y =
        // 1400.
        int height = requireActivity().getWindow().getDecorView().getHeight() - measuredH;

        popupWindow.showAtLocation(
                requireActivity().getWindow().getDecorView(),
                Gravity.NO_GRAVITY,
                0, height);

        // Close both dismisses the popup and returns to the previous screen.
        closePopButton.setOnClickListener(v -> {
            popupWindow.dismiss();
            goBackToPreviousFragment();
        });
    }

    /**
     * Creates a TimePickerFragment whose arguments carry the target view id and the start time;
     * onCreateDialog reads the same three keys.
     */
    static DayRecordEditFragment.TimePickerFragment newInstance(int id, int hour, int minute) {
        DayRecordEditFragment.TimePickerFragment f = new DayRecordEditFragment.TimePickerFragment();

        Bundle args = new Bundle();
        args.putInt("picker_id", id);
        args.putInt("hour", hour);
        args.putInt("minute", minute);
        f.setArguments(args);
        return f;
    }

    /**
     * Shows a 24-hour TimePickerDialog and writes the chosen time into the view whose id it was
     * given. Because the values live in the arguments, a recreated dialog starts from the same
     * time and target.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {
        /**
         * The id of the target TextView, read from the arguments in onCreateDialog and used by
         * onTimeSet.
         */
        int mId;

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int hour, minute;
            Bundle args = getArguments();
            Calendar c = Calendar.getInstance();
            // With arguments present, a missing hour or minute falls back to the current time. The
            // dialog is created with true for 24-hour mode.
            if (args != null) {
                hour = args.getInt("hour", c.get(Calendar.HOUR_OF_DAY));
                minute = args.getInt("minute", c.get(Calendar.MINUTE));
                mId = args.getInt("picker_id");
            } else {
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            }
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(requireActivity(), this, hour, minute, true);

        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Write the chosen time into the view that opened the picker
            TextView textViewTime = requireActivity().findViewById(mId);
            // The target is looked up by id in the activity's views, so it must still be on
            // screen. Example: 7 and 5 give "07:05", which readData accepts.
            textViewTime.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
        }
    }
}
