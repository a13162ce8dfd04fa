/*
 * Shows one employee for editing, or a blank form for a new one, and writes the result through an
 * activity-scoped ShareEmployeeViewModel. A null selected employee in that view model starts a new
 * record, with the logged-in user as manager and a fresh UUID registration code. A non-null one
 * fills the form. A text watcher checks PIN uniqueness on the disk executor while the user types,
 * and readData validates the form and copies it into mEmployee before saveEmployeeData inserts or
 * updates and leaves. The back key, the home button and the dialogs all compare the form with the
 * stored employee first, and the list is reached by popping the back stack or, if it is empty, by
 * replacing the container.
 */
package com.obrolor.atdapplication.employee;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.BaseEditFragment;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.EmployeeWithManagerName;
import com.obrolor.atdapplication.ui.login.LoggedInUserView;
import com.obrolor.atdapplication.util.AppExecutors;
import com.obrolor.atdapplication.viewmodel.LoggedUserViewModel;
import com.obrolor.atdapplication.viewmodel.SelManagerIdNameViewModel;
import com.obrolor.atdapplication.viewmodel.ShareEmployeeViewModel;

import java.util.UUID;

/**
 * The fragment is its own key listener, so back presses on the root view and on every edit field
 * go through onKey and the unsaved-changes check.
 */
public class EmployeeDetailsFragment extends BaseEditFragment implements View.OnKeyListener {

    private EditText editTextFullName;
    private EditText editTextEmployeeNo;
    private EditText editTextEmail;
    private EditText editTextStrategyHours;
    private EditText editTextBreakMin;
    private EditText editTextMinBreakPeriod;
    private EditText editTextPin;

    private Button buttonDelete;
    private LinearLayout linearLayoutStrategyType;
    private Space space;
    private RadioButton radioButtonDaily;
    private RadioButton radioButtonWeekly;
    private TextView textViewStrategyType;

    private TextView textViewSelectCode;
    private TextView textViewSelectManager;

    /**
     * Employee being edited; null for a new employee until readData builds one. For an existing
     * employee it is the same object the shared view model delivered, so readData's setters change
     * that object in place.
     */
    private EmployeeWithManagerName mEmployee;

    private ShareEmployeeViewModel model;

    private SelManagerIdNameViewModel modelSelManager;

    /**
     * True until the first emission of the selected employee has filled the form. It is kept in
     * the saved state so that after recreation the observer does not overwrite text the views
     * restored themselves.
     */
    private boolean isFirstTimeLoadView = true;

    /**
     * Chooses insert or update in saveEmployeeData and which id goes with the PIN check.
     */
    private boolean isNewEmployee;

    /**
     * Current Constant.STRATEGY_TYPE_* value shown by textViewStrategyType; set by the radio
     * buttons, by updateUI or by the new-employee defaults.
     */
    private int strategyType;

    /**
     * Manager id stored with the employee; it stays -1L only until the first observer run sets it
     * from the employee or from the logged-in user.
     */
    private long selectManagerId = -1L;

    private LoggedInUserView loggedInUserView;

    /**
     * Result of the latest PIN check. It is written from the disk executor thread and read by
     * readData on the main thread, and an empty PIN counts as unique.
     */
    private boolean isPinUnique;

    public EmployeeDetailsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so the selected employee is shared with the fragments that set
        // it; the factory supplies the Application this view model is built with.
        model = new ViewModelProvider(requireActivity(),
                new ShareEmployeeViewModel.ShareEmployeeViewModelFactory(requireActivity().getApplication()))
                .get(ShareEmployeeViewModel.class);

        // Read once here; the logged-in user gives the default manager id and name for a new
        // employee.
        loggedInUserView = new ViewModelProvider(requireActivity()).get(LoggedUserViewModel.class).getSelected();

        modelSelManager = new ViewModelProvider(requireActivity()).get(SelManagerIdNameViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.employee_details, container, false);

        editTextFullName = root.findViewById(R.id.editTextFullName);
        editTextEmployeeNo = root.findViewById(R.id.editTextEmployeeNo);
        editTextEmail = root.findViewById(R.id.editTextEmail);
        editTextStrategyHours = root.findViewById(R.id.editTextStrategyHours);
        editTextBreakMin = root.findViewById(R.id.editTextBreakMin);
        editTextMinBreakPeriod = root.findViewById(R.id.editTextMinBreakPeriod);
        editTextPin = root.findViewById(R.id.editTextPin);

        textViewStrategyType = root.findViewById(R.id.textViewStrategyType);
        textViewSelectCode = root.findViewById(R.id.textViewSelectDevice);
        textViewSelectManager = root.findViewById(R.id.textViewSelectManager);

        buttonDelete = root.findViewById(R.id.buttonDelete);
        Button buttonSave = root.findViewById(R.id.button_save_changes);
        space = root.findViewById(R.id.space);
        linearLayoutStrategyType = root.findViewById(R.id.linearLayoutStrategyType);
        // The daily/weekly choice starts collapsed, and tapping textViewStrategyType toggles it.
        linearLayoutStrategyType.setVisibility(View.GONE);

        radioButtonDaily = root.findViewById(R.id.radioButtonDaily);
        radioButtonWeekly = root.findViewById(R.id.radioButtonWeekly);

        ImageView imageViewQRCode = root.findViewById(R.id.imageViewQRCode);
        TextView textViewResetCode = root.findViewById(R.id.textViewResetCode);

        // needed to receive key events on the root view
        root.setFocusableInTouchMode(true);
        root.requestFocus();

        root.setOnKeyListener(this);

        // The same listener goes on every edit field, because a focused EditText receives the key
        // event instead of the root.
        editTextFullName.setOnKeyListener(this);
        editTextEmployeeNo.setOnKeyListener(this);
        editTextEmail.setOnKeyListener(this);
        editTextStrategyHours.setOnKeyListener(this);
        editTextBreakMin.setOnKeyListener(this);
        editTextMinBreakPeriod.setOnKeyListener(this);
        editTextPin.setOnKeyListener(this);

        TextWatcher afterTextChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable s) {
                String pin = s.toString();

                // An empty PIN needs no lookup and is treated as unique at once.
                if (pin.length() == 0) {
                    isPinUnique = true;
                }
                else {
                    // model.isPinUnique returns its answer directly, so the call runs on the disk
                    // executor. The error is then posted back to the main thread, where isAdded
                    // guards against the fragment having left its activity in the meantime.
                    AppExecutors.getInstance().diskIO().execute(() -> {
                        // If neither inner case matches, which happens only before the first
                        // observer run has set isNewEmployee or mEmployee, no check runs and
                        // isPinUnique keeps its value.
                        if (isNewEmployee || mEmployee == null) {
                            if (isNewEmployee) {
                                // A new employee has no stored id, so -99999L is passed in place
                                // of one.
                                isPinUnique = model.isPinUnique(pin, -99999L);

                                AppExecutors.getInstance().mainThread().execute(() -> {
                                    if (!isPinUnique && isAdded()) {
                                        editTextPin.setError(getString(R.string.pin_existing));
                                    }
                                });
                            }
                        }
                        else {
                            long selectedEmployeeId = mEmployee.employee.getEmployeeId();

                            isPinUnique = model.isPinUnique(pin, selectedEmployeeId);

                            AppExecutors.getInstance().mainThread().execute(() -> {
                                if (!isPinUnique && isAdded()) {
                                    editTextPin.setError(getString(R.string.pin_existing));
                                }
                            });

                        }

                    });
                }

            }
        };
        editTextPin.addTextChangedListener(afterTextChangedListener);

        // Each radio button sets strategyType and the label from its own checked state. The value
        // reaches the Employee only when readData runs.
        radioButtonDaily.setOnClickListener(view -> {
            if (((RadioButton) view).isChecked()) {
                strategyType = Constant.STRATEGY_TYPE_DAILY;
                textViewStrategyType.setText(getString(R.string.daily));
            }
            else {
                strategyType = Constant.STRATEGY_TYPE_WEEKLY;
                textViewStrategyType.setText(getString(R.string.weekly));
            }

        });

        radioButtonWeekly.setOnClickListener(view -> {
            if (((RadioButton) view).isChecked()) {
                strategyType = Constant.STRATEGY_TYPE_WEEKLY;
                textViewStrategyType.setText(getString(R.string.weekly));
            }
            else {
                strategyType = Constant.STRATEGY_TYPE_DAILY;
                textViewStrategyType.setText(getString(R.string.daily));
            }

        });

        textViewStrategyType.setOnClickListener(view -> {
            if (linearLayoutStrategyType.getVisibility() == View.VISIBLE) {
                linearLayoutStrategyType.setVisibility(View.GONE);
            }
            else {
                linearLayoutStrategyType.setVisibility(View.VISIBLE);
            }
        });

        imageViewQRCode.setOnClickListener(v -> {
            String registrationCode = textViewSelectCode.getText().toString();
            String employeeNo = editTextEmployeeNo.getText().toString();

            // Both the registration code and the employee number must be present; the values on
            // the form are used even if they are not yet saved.
            if (registrationCode.length() == 0) {
                Toast.makeText(requireContext(), R.string.no_employee_code, Toast.LENGTH_LONG).show();
                return;
            }

            if (employeeNo.length() == 0) {
                Toast.makeText(requireContext(), R.string.employee_no_empty, Toast.LENGTH_LONG).show();
                return;
            }

            // Example: employee number 42 and code ab12 give {"id": "42", "device": "ab12"},
            // passed to ShowEmployeeIDQRCodeFragment under the key TheID.
            String json = "{\"id\": \"" + employeeNo + "\", \"device\": \"" + registrationCode + "\"}";

            FragmentManager fm = getParentFragmentManager();
            ShowEmployeeIDQRCodeFragment qrCodeFragment = new ShowEmployeeIDQRCodeFragment();

            Bundle extra = new Bundle();
            extra.putString("TheID", json);
            qrCodeFragment.setArguments(extra);

            FragmentTransaction ft = fm.beginTransaction();
            // Replacing with a back stack entry lets back return to this form, whose fields come
            // back from the saved view state.
            ft.replace(R.id.fragment_container, qrCodeFragment);
            ft.addToBackStack(null);
            ft.commit();
        });

        textViewResetCode.setOnClickListener(v ->
                // confirm reset of the registration code
                popupAlertDialogResetCode());

        // The manager list opens in place of this form; on return, the modelSelManager observer
        // applies any selection made.
        textViewSelectManager.setOnClickListener(v -> {
            FragmentManager fm = getParentFragmentManager();
            ManagerSelListFragment managerSelListFragment = new ManagerSelListFragment();

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container, managerSelListFragment);
            ft.addToBackStack(null);
            ft.commit();
        });

        // Guards the case of a new employee, for whom the button is also hidden.
        buttonDelete.setOnClickListener(view -> {
            if( mEmployee == null ) {
                return;
            }

            popupAlertDialogDelete();
        });

        // Saving runs only when the form differs from the stored employee and readData accepts it;
        // otherwise a toast reports that there is nothing to save.
        buttonSave.setOnClickListener(view -> {
            if( isAnyChangesNotSaved() ) {
                boolean allowSaveData = readData();
                if( allowSaveData ) {
                    saveEmployeeData();
                }
            }
            else {
                Toast.makeText(requireContext(), R.string.no_changes_save, Toast.LENGTH_LONG).show();
            }
        });

        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only values that no view keeps are saved. mEmployee is not saved, and after recreation
        // the observer's second branch sets it again.
        outState.putInt("strategyType", strategyType);
        outState.putLong("selectManagerId", selectManagerId);
        outState.putBoolean("isPinUnique", isPinUnique);
        outState.putBoolean("isFirstTimeLoadView", isFirstTimeLoadView);
        outState.putBoolean("isNewEmployee", isNewEmployee);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // This runs after onViewCreated but before the view lifecycle starts and LiveData
        // delivers, so the restored isFirstTimeLoadView decides whether the observer refills the
        // form. The strategy label is set again from the restored strategyType.
        if( savedInstanceState != null ) {
            strategyType = savedInstanceState.getInt("strategyType");
            selectManagerId = savedInstanceState.getLong("selectManagerId");
            isPinUnique = savedInstanceState.getBoolean("isPinUnique");
            isFirstTimeLoadView = savedInstanceState.getBoolean("isFirstTimeLoadView");
            isNewEmployee = savedInstanceState.getBoolean("isNewEmployee");

            if( strategyType == Constant.STRATEGY_TYPE_WEEKLY ) {
                textViewStrategyType.setText(getString(R.string.weekly));
            }
            else {
                textViewStrategyType.setText(getString(R.string.daily));
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // menu provider is added to the host activity and tied to the view lifecycle
        setupMenu();

        // Only the first emission fills the form. Later ones, including the first one after
        // recreation, just refresh mEmployee and isNewEmployee, so edits in progress are not
        // overwritten.
        model.getSelected().observe(getViewLifecycleOwner(), modelEmployee -> {
            if( isFirstTimeLoadView ) {
                isFirstTimeLoadView = false;

                // update everything
                if (modelEmployee != null) {
                    isNewEmployee = false;

                    mEmployee = modelEmployee;

                    // Set before updateUI, which reads selectManagerId to choose the manager
                    // label.
                    selectManagerId = modelEmployee.employee.getManagerId();

                    updateUI(modelEmployee);
                }
                else {
                    isNewEmployee = true;

                    // A new employee has nothing to delete, so the delete button and its spacer
                    // are hidden.
                    buttonDelete.setVisibility(View.GONE);
                    space.setVisibility(View.GONE);

                    textViewStrategyType.setText(getString(R.string.daily));
                    strategyType = Constant.STRATEGY_TYPE_DAILY;

                    mEmployee = null;
                    selectManagerId = loggedInUserView.getUserId(); // initial set manager to person that register this employee

                    // The logged-in user's id is kept even when it equals FIRST_ADMIN_USER_ID;
                    // only the label changes to the no-manager text.
                    String selectedManName = loggedInUserView.getDisplayName();
                    // if logged in user is default user, then no default manager
                    if (selectManagerId == Constant.FIRST_ADMIN_USER_ID)
                        textViewSelectManager.setText(getString(R.string.no_manager));
                    else
                        textViewSelectManager.setText(selectedManName);

                    // A new employee gets a random UUID as registration code, a 36-character
                    // string of hex digits and hyphens.
                    String code = UUID.randomUUID().toString();
                    textViewSelectCode.setText(code);
                }

                // The loaded PIN, or the empty PIN of a new form, starts out as unique.
                isPinUnique = true;
            }
            else {
                if (modelEmployee != null) {
                    mEmployee = modelEmployee;
                    isNewEmployee = false;
                }
                else {
                    isNewEmployee = true;
                }
            }

        });

        // A non-null value from the activity-scoped view model replaces both the stored manager id
        // and its label; null is ignored.
        modelSelManager.getSelected().observe(getViewLifecycleOwner(), managerIdAndName -> {
            if( managerIdAndName != null ) {
                selectManagerId = managerIdAndName.id;

                textViewSelectManager.setText(managerIdAndName.name);
            }
        });
    }

    /**
     * Hides these actions while this screen is shown; each lookup is null-checked because the menu
     * may lack the item.
     */
    private void createMenu(Menu menu) {
        MenuItem mi = menu.findItem(R.id.action_save);
        if( mi != null ) {
            mi.setVisible(false);
        }

        mi = menu.findItem(R.id.action_add_new);
        if( mi != null ) {
            mi.setVisible(false);
        }

        mi = menu.findItem(R.id.action_load_holidays_cz);
        if( mi != null ) {
            mi.setVisible(false);
        }
    }

    /**
     * Handles only the home button, with the same unsaved-changes check as the back key. Returning
     * false leaves other items to other handlers.
     */
    private boolean menuItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        if ( itemId == android.R.id.home ) {
            if( isAnyChangesNotSaved() ) {
                popupAlertDialogSaveChanges();
            }
            else {
                goBackToEmployeeListFragment();
            }

            return true;
        }

        return false;
    }

    /**
     * Binding the provider to the view lifecycle at RESUMED adds it while the view is resumed and
     * removes it when the view is destroyed.
     */
    private void setupMenu(){
        // add menu items
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                createMenu(menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return menuItemSelected(menuItem);
            }

        },getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onResume() {
        super.onResume();

        // getActivity is null when the fragment is not attached, and then the title is left alone.
        FragmentActivity activity = getActivity();
        if( activity != null ) {
            activity.setTitle(getString(R.string.employee_details));
        }
    }

    /**
     * Precondition: readData returned true, so mEmployee is non-null. isNewEmployee chooses
     * between insert and update, and then the form closes.
     */
    private void saveEmployeeData() {
        if (isNewEmployee) {
            model.insert(mEmployee.employee);
        }
        else {
            model.update(mEmployee.employee);
        }

        goBackToEmployeeListFragment();
    }

    /**
     * Reached only from the delete dialog, which the delete button opens only when mEmployee is
     * set.
     */
    private void deleteEmployeeData() {
        model.delete(mEmployee.employee);

        goBackToEmployeeListFragment();
    }

    private boolean readData() {
        // Errors accumulate, so every failing required field is marked in one pass before the
        // method returns false.
        boolean error = false;

        // Uses the result of the last background check; a check that is still running is not
        // waited for.
        if (!isPinUnique) {
            editTextPin.setError(getString(R.string.pin_existing));
            error = true;
        }

        String pinCode = editTextPin.getText().toString();

        String fullName = editTextFullName.getText().toString();

        if (fullName.length() == 0) {
            editTextFullName.setError(getString(R.string.full_name_empty));
            error = true;
        }

        String employeeNo = editTextEmployeeNo.getText().toString();

        if (employeeNo.length() == 0) {
            editTextEmployeeNo.setError(getString(R.string.employee_no_empty));
            error = true;
        }

        String email = editTextEmail.getText().toString();
        String strategyHoursStr = editTextStrategyHours.getText().toString();
        String minBreakStr = editTextBreakMin.getText().toString();

        String minBreakPeriodStr = editTextMinBreakPeriod.getText().toString();
        String selectRegCode = textViewSelectCode.getText().toString();

        if (error)
            return false;

        // Empty numeric fields become 0. Text that fails to parse, for example 7.5, makes the
        // method return false without marking a field.
        int strategyHours = 0;
        int minBreak = 0;
        int minBreakPeriodCode = 0;
        try {
            if (strategyHoursStr.isEmpty())
                strategyHours = 0;
            else
                strategyHours = Integer.parseInt(strategyHoursStr);

            if (minBreakStr.isEmpty())
                minBreak = 0;
            else
                minBreak = Integer.parseInt(minBreakStr);

            if (minBreakPeriodStr.isEmpty())
                minBreakPeriodCode = 0;
            else
                minBreakPeriodCode = Integer.parseInt(minBreakPeriodStr);


        } catch (NumberFormatException ex) {
            return false;
        }

        // A new employee is built from the form here; an existing one is updated through setters
        // on the same Employee object.
        if (mEmployee == null) {
            mEmployee = new EmployeeWithManagerName();

            mEmployee.employee = new Employee(fullName, employeeNo, email, strategyHours, strategyType, minBreak, minBreakPeriodCode,
                    selectRegCode, pinCode, selectManagerId);
        }
        else {
            mEmployee.employee.setFullName(fullName);
            mEmployee.employee.setEmployeeNo(employeeNo);
            mEmployee.employee.setEmail(email);
            mEmployee.employee.setStrategyHours(strategyHours);
            mEmployee.employee.setStrategyType(strategyType);
            mEmployee.employee.setMinBreakMinutes(minBreak);
            mEmployee.employee.setMinBreakPeriod(minBreakPeriodCode);
            mEmployee.employee.setRegistrationCode(selectRegCode);
            mEmployee.employee.setPinCode(pinCode);
            mEmployee.employee.setManagerId(selectManagerId);
        }

        return true;
    }

    /**
     * Fills every field from the stored employee. Setting the PIN text also fires the text
     * watcher, which starts a PIN check with this employee's id, since mEmployee is already set.
     */
    private void updateUI(@NonNull EmployeeWithManagerName modelEmployee) {
        if (modelEmployee != null) {
            editTextFullName.setText(modelEmployee.employee.getFullName());
            editTextEmployeeNo.setText(modelEmployee.employee.getEmployeeNo());
            editTextEmail.setText(modelEmployee.employee.getEmail());
            editTextStrategyHours.setText(String.valueOf(modelEmployee.employee.getStrategyHours()));
            editTextBreakMin.setText(String.valueOf(modelEmployee.employee.getMinBreakMinutes()));
            editTextMinBreakPeriod.setText(String.valueOf(modelEmployee.employee.getMinBreakPeriod()));
            editTextPin.setText(modelEmployee.employee.getPinCode());

            // Any strategy type other than daily is shown as weekly, and the radio pair and
            // strategyType follow the same choice.
            if( modelEmployee.employee.getStrategyType() == Constant.STRATEGY_TYPE_DAILY ) {
                textViewStrategyType.setText(getString(R.string.daily));

                radioButtonDaily.setChecked(true);
                radioButtonWeekly.setChecked(false);
                strategyType = Constant.STRATEGY_TYPE_DAILY;
            }
            else {
                textViewStrategyType.setText(getString(R.string.weekly));

                radioButtonDaily.setChecked(false);
                radioButtonWeekly.setChecked(true);
                strategyType = Constant.STRATEGY_TYPE_WEEKLY;
            }

            // manager id 1 means no manager
            if( selectManagerId == Constant.FIRST_ADMIN_USER_ID ) {
                textViewSelectManager.setText(getString(R.string.no_manager));
            }
            else {
                textViewSelectManager.setText(modelEmployee.managerName);
            }

            textViewSelectCode.setText(modelEmployee.employee.getRegistrationCode());
        }
    }

    /**
     * Only the key-up of back is consumed, so the key-down and all other keys go on to their
     * default handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the event is a key-up event on the "back" button
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // remind user that unsaved changes will be lost if he goes back
            if( isAnyChangesNotSaved() ) {
                popupAlertDialogSaveChanges();
            }
            else {
                goBackToEmployeeListFragment();
            }

            return true;
        }

        return false;
    }

    /*
     * confirm if a user wants to give up when he did not save changes and pressed back button
     */
    public void popupAlertDialogSaveChanges() {
        FragmentActivity activity = getActivity();
        if( activity == null ) {
            return;
        }

        // The dialog cannot be cancelled, so only its three buttons close it. Save leaves the user
        // on the form with errors marked if readData rejects the data, give up leaves without
        // saving, and cancel only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.save_changes))
                .setCancelable(false)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    dialog.dismiss();

                    // save data
                    boolean allowSaveData = readData();
                    if (allowSaveData) {
                        saveEmployeeData();
                    }
                })

                .setNegativeButton(R.string.give_up, (dialog, which) -> {
                    dialog.dismiss();

                    // user give up to save data, does not save register data
                    goBackToEmployeeListFragment();
                })

                .setNeutralButton(R.string.cancel, (dialog, which) ->
                        // User cancelled, just hide the dialog.
                        dialog.dismiss())

                .create().show();
    }

    /*
     * confirm reset of the registration code
     */
    public void popupAlertDialogResetCode() {
        FragmentActivity activity = getActivity();
        if( activity == null ) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.reset_registration_code_confirm))
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();

                    // The new code lives only in the view until the employee is saved, and for an
                    // existing employee it counts as an unsaved change until then.
                    String code = UUID.randomUUID().toString();
                    textViewSelectCode.setText(code);
                })

                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    /*
     * confirm if a user wants to delete the employee
     */
    public void popupAlertDialogDelete() {
        FragmentActivity activity = getActivity();
        if( activity == null ) {
            return;
        }

        // Confirming deletes the employee straight away and goes back to the list.
        new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.title_delete_employee))
                .setCancelable(false)

                .setIcon(android.R.drawable.ic_dialog_alert)

                .setPositiveButton(R.string.delete, (dialog, which) -> {
                    dialog.dismiss();

                    // delete employee
                    deleteEmployeeData();
                })

                .setNegativeButton(R.string.give_up, (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    /**
     * Compares every form field with the view model's selected employee, along with strategyType
     * and selectManagerId.
     */
    private boolean isAnyChangesNotSaved() {
        String fullName = editTextFullName.getText().toString();
        String employeeNo = editTextEmployeeNo.getText().toString();
        String email = editTextEmail.getText().toString();
        String strategyHoursStr = editTextStrategyHours.getText().toString();
        String minBreakStr = editTextBreakMin.getText().toString();
        String minBreakPeriodStr = editTextMinBreakPeriod.getText().toString();
        String pinCode = editTextPin.getText().toString();
        String registrationCode = textViewSelectCode.getText().toString();
        EmployeeWithManagerName modelEmployee = model.getSelected().getValue();

        // With no selected employee, any non-empty field counts as a change.
        if (modelEmployee == null) {
            // if a new employee all data must be empty
            return fullName.length() > 0 || employeeNo.length() > 0 || email.length() > 0 || strategyHoursStr.length() > 0 ||
                    minBreakStr.length() > 0 || minBreakPeriodStr.length() > 0 || pinCode.length() > 0 || registrationCode.length() > 0;
        }

        Employee employee = modelEmployee.employee;

        // Numbers are compared as text, so a stored 8 against a field holding 08 counts as a
        // change.
        return !employee.getFullName().equals(fullName ) || !employee.getEmployeeNo().equals(employeeNo ) ||
                !employee.getEmail().equals(email ) || !String.valueOf(employee.getStrategyHours()).equals(strategyHoursStr) ||
                !String.valueOf(employee.getMinBreakMinutes()).equals(minBreakStr) || !String.valueOf(employee.getMinBreakPeriod()).equals(minBreakPeriodStr) ||
                !employee.getPinCode().equals(pinCode ) || !employee.getRegistrationCode().equals(registrationCode) ||
                employee.getStrategyType() != strategyType || employee.getManagerId() != selectManagerId;
    }

    /**
     * Pops one back stack entry when there is one. Only with an empty stack does it put a new list
     * fragment in the container.
     */
    protected void goBackToEmployeeListFragment() {
        FragmentManager fm = getParentFragmentManager();

        if( fm.getBackStackEntryCount() > 0 ) {
            fm.popBackStack();
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, new EmployeeListFragment());
        ft.addToBackStack(null);
        ft.commit();
    }
}
