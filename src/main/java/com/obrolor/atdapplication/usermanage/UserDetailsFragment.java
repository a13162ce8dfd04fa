/*
 * Edits an existing user account or creates a new one, using a ShareUserViewModel shared at
 * activity scope. On the first delivery from model.getSelected(), the fields are filled from the
 * selected user, or the form is set up empty with the manager type when the selection is null.
 * Save, back key and the Up button all compare the fields against that selection through
 * isAnyChangesNotSaved. readData then validates the password and writes the fields into mUser, and
 * saveUserData inserts or updates it before leaving the screen. isFirstTimeLoadView, isNewUser and
 * userType pass through the saved instance state so that a recreated view does not reload the
 * fields over the user's edits.
 */
package com.obrolor.atdapplication.usermanage;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.BaseEditFragment;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.model.User;
import com.obrolor.atdapplication.viewmodel.ShareUserViewModel;

/**
 * Implements View.OnKeyListener so that one onKey method handles the back key for the root view
 * and for every text field.
 */
public class UserDetailsFragment extends BaseEditFragment implements View.OnKeyListener {

    /**
     * Activity-scoped, so it is the same instance on which UserListFragment calls select() with
     * the tapped user, or with null for a new user, before opening this screen.
     */
    private ShareUserViewModel model;

    // UI elements
    private EditText editTextUserName;      // text field of user's name
    private EditText editTextPassword;      // text field of user's password
    private EditText editTextConfirmPassword; // text field of confirmation password
    private EditText editTextDisplayName;   // text field of user's displayed name
    private EditText editTextEmail;         // text field of user's email

    private TextView textViewUserType;      // text view of user's type

    private Button buttonDelete;            // button for Delete manager
    private Space space;                    // space - horizontal blank gap

    private LinearLayout linearLayoutUserType;      // linear layout of account type

    private RadioButton radioButtonAdmin;   // radio button for Admin type user account
    private RadioButton radioButtonManager; // radio button for Manager type user account

    /**
     * The user being edited. Null means no user exists yet, and readData then builds one from the
     * fields. Because the field is static, it belongs to the class rather than to one fragment
     * instance, and a new instance sees the previous value until the observer assigns it.
     */
    private static User mUser;              // object user
    /**
     * Chooses between model.insert and model.update in saveUserData, and hides the delete button
     * when true.
     */
    private boolean isNewUser;              // flag: is this new user or existing one?
    /**
     * Only the first emission of the selected user fills the UI. The flag is kept in the saved
     * state, so a recreated view does not overwrite what the user typed.
     */
    private boolean isFirstTimeLoadView = true; // flag: was the view first time loaded?
    /**
     * Written by the radio buttons, compared by isAnyChangesNotSaved and stored into mUser by
     * readData, so the type label, the change check and the saved value all agree.
     */
    private int userType;                   // existing or selected user type (0 = admin, 1 = manager)


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public UserDetailsFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShareUserViewModel.ShareUserViewModelFactory factory =
                new ShareUserViewModel.ShareUserViewModelFactory(requireActivity().getApplication());
        // Passing requireActivity() as the owner makes this the activity's shared instance, not
        // one private to this fragment.
        model = new ViewModelProvider(requireActivity(), factory).get(ShareUserViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        /* Inflate the layout for this fragment */
        View view = inflater.inflate(R.layout.user_details, container, false);

        editTextUserName = view.findViewById(R.id.editTextUserName);
        editTextPassword = view.findViewById(R.id.editTextPassword);
        editTextConfirmPassword = view.findViewById((R.id.editTextPasswordConfirm));
        editTextDisplayName = view.findViewById(R.id.editTextDisplayName);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        textViewUserType = view.findViewById(R.id.textViewUserType);

        buttonDelete = view.findViewById(R.id.buttonDelete);
        Button buttonSave = view.findViewById(R.id.button_save_changes);

        space = view.findViewById(R.id.space);
        linearLayoutUserType = view.findViewById(R.id.linearLayoutUserType);
        // The type radio buttons stay hidden until the type label is tapped.
        linearLayoutUserType.setVisibility(View.GONE);
        radioButtonAdmin = view.findViewById(R.id.radioButtonAdmin);
        radioButtonManager = view.findViewById(R.id.radioButtonManager);

        // set focus on view to be able to perform key events that happens in it
        view.setFocusableInTouchMode(true);
        // The root view must be focusable and focused to receive key events when no text field has
        // focus.
        view.requestFocus();

        // set listeners to intercept pressing of 'BACK' key
        view.setOnKeyListener(this);
        // A focused EditText receives the key event itself, so each field needs the listener as
        // well as the root view.
        editTextUserName.setOnKeyListener(this);
        editTextPassword.setOnKeyListener(this);
        editTextConfirmPassword.setOnKeyListener(this);
        editTextDisplayName.setOnKeyListener(this);
        editTextEmail.setOnKeyListener(this);

        // controlling of radio buttons to select user types
        radioButtonAdmin.setOnClickListener(v -> {
            // A click normally leaves this button checked, which selects admin. The else branch
            // only covers the case where it ends up unchecked.
            boolean checked = ((RadioButton) v).isChecked();
            if (checked) {
                userType = Constant.USER_TYPE_ADMIN;
                textViewUserType.setText(getString(R.string.user_admin));
            } else {
                userType = Constant.USER_TYPE_MANAGER;
                textViewUserType.setText(getString(R.string.user_manager));
            }
        });

        radioButtonManager.setOnClickListener(v -> {
            boolean checked = ((RadioButton) v).isChecked();
            if (checked) {
                userType = Constant.USER_TYPE_MANAGER;
                textViewUserType.setText(getString(R.string.user_manager));
            } else {
                userType = Constant.USER_TYPE_ADMIN;
                textViewUserType.setText(getString(R.string.user_admin));
            }
        });

        // controlling of expanding (hiding) of user type radio buttons
        textViewUserType.setOnClickListener(v -> {
            // the user with id 1 cannot change its type
            if ((mUser != null) && (mUser.getId() == Constant.FIRST_ADMIN_USER_ID)) {
                // The first admin account cannot change type. Instead of showing the radio
                // buttons, a warning dialog is shown. The dialog needs an activity, so the method
                // does nothing if the fragment is detached.
                FragmentActivity activity = getActivity();
                if (activity == null) return;

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.warning_no_user_type_change))
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setNeutralButton(R.string.close,
                                (dialog, which) -> dialog.dismiss()
                        );
                alertDialog.create().show();
            } else {
                // For any other user, each tap on the label toggles the radio buttons between
                // shown and hidden.
                if (linearLayoutUserType.getVisibility() == View.VISIBLE) {
                    linearLayoutUserType.setVisibility(View.GONE);
                } else {
                    linearLayoutUserType.setVisibility(View.VISIBLE);
                }
            }
        });

        buttonDelete.setOnClickListener(v -> {
            // For a new user mUser is null (the button is also hidden), so a click does nothing.
            if (mUser != null) {
                // the user with id 1 cannot be deleted
                if (mUser.getId() == Constant.FIRST_ADMIN_USER_ID) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) return;

                    // Same guard as for changing the type: the first admin account gets a warning
                    // dialog and is never passed to popupAlertDialogDelete.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.warning_no_delete_user))
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setNeutralButton(R.string.close,
                                    (dialog, which) -> dialog.dismiss()
                            );
                    alertDialog.create().show();
                } else {
                    popupAlertDialogDelete();
                }
            }
        });

        buttonSave.setOnClickListener(v -> {
            // Saving happens only when the fields differ from the selection. readData returns
            // false when validation fails, and then saveUserData is skipped and the field error
            // stays on screen. An exception only prints its stack trace.
            if (isAnyChangesNotSaved()) {
                try {
                    if (readData()) saveUserData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(requireContext(), R.string.no_changes_save, Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupMenu();

        // set the appropriate user UI according to a existing user or by creating a new one
        model.getSelected().observe(getViewLifecycleOwner(), user -> {
            // Later emissions, for example after a database write, must not replace the fields the
            // user is editing.
            if (isFirstTimeLoadView) {
                isFirstTimeLoadView = false;

                if (user != null) {
                    // The type is copied from the user after updateUI. This lets the change check
                    // compare against the stored type from the start.
                    isNewUser = false;
                    updateUI(user);
                    userType = user.getUserType();
                    mUser = user;
                } else {
                    // For a new user there is nothing to delete, so the delete button and its
                    // spacer are hidden. The type defaults to manager in the label, the field and
                    // the radio buttons alike.
                    isNewUser = true;
                    buttonDelete.setVisibility(View.GONE);
                    space.setVisibility(View.GONE);
                    textViewUserType.setText(getString(R.string.user_manager));
                    userType = Constant.USER_TYPE_MANAGER;
                    mUser = null;
                    radioButtonAdmin.setChecked(false);
                    radioButtonManager.setChecked(true);
                }
            } else {
                // After the first load, only the reference is refreshed. A null emission keeps the
                // current mUser, so a user built by readData is not lost.
                if (user != null) mUser = user;
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys are read back in onViewStateRestored with the same names.
        outState.putBoolean("isFirstTimeLoadView", isFirstTimeLoadView);
        outState.putBoolean("isNewUser", isNewUser);
        outState.putInt("userType", userType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onViewCreated but before the LiveData observer gets its first value, which
        // arrives once the view is started. A restored false for isFirstTimeLoadView therefore
        // stops the fields from being reloaded.
        if (savedInstanceState != null) {
            isFirstTimeLoadView = savedInstanceState.getBoolean("isFirstTimeLoadView");
            isNewUser = savedInstanceState.getBoolean("isNewUser");
            userType = savedInstanceState.getInt("userType");
            // The label is set again from the restored type, so it shows the type that a later
            // save will write.
            if (userType == Constant.USER_TYPE_ADMIN) {
                textViewUserType.setText(getString(R.string.user_admin));
            } else {
                textViewUserType.setText(getString(R.string.user_manager));
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Menu section
    //----------------------------------------------------------------------------------------------

    private void createMenu(Menu menu) {
        // Hides the actions of the shared options menu that this screen does not offer.
        MenuItem menuSave = menu.findItem(R.id.action_save);
        if (menuSave != null) menuSave.setVisible(false);

        MenuItem menuLoadHolidays = menu.findItem(R.id.action_load_holidays_cz);
        if (menuLoadHolidays != null) menuLoadHolidays.setVisible(false);

        MenuItem menuAddNewCompany = menu.findItem(R.id.action_add_new);
        if (menuAddNewCompany != null) menuAddNewCompany.setVisible(false);
    }

    private boolean menuItemSelected(MenuItem item) {
        // The Up button goes through the same unsaved-changes check as the back key in onKey.
        if (item.getItemId() == android.R.id.home) {
            if (isAnyChangesNotSaved()) {
                try {
                    popupAlertDialogSaveChanges();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                goBackToUserListFragment();
            }
            return true;
        }
        return false;
    }

    /**
     * Menu setup to be able to dynamically manage and control the displaying menu UI
     */
    private void setupMenu() {
        // Registered with the view lifecycle owner and RESUMED, so the provider is active only
        // while this fragment is resumed and is removed with its view.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                createMenu(menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                return menuItemSelected(item);
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // The title is set each time the fragment resumes, because other screens in the same
        // activity change it.
        activity.setTitle(getString(R.string.manager_details));
    }

    //----------------------------------------------------------------------------------------------
    // Saving and Restoring data
    //----------------------------------------------------------------------------------------------

    /**
     * Reading the contents of the passed view to the object
     */
    private boolean readData() {
        String userName = editTextUserName.getText().toString();
        String password = editTextPassword.getText().toString();
        String confirmPassword = editTextConfirmPassword.getText().toString();
        String displayName = editTextDisplayName.getText().toString();
        String email = editTextEmail.getText().toString();

        // The empty case is checked first so it gets its own message. A 5-character password such
        // as "abc12" passes this check and fails the next one.
        if (password.length() == 0) {
            editTextPassword.requestFocus();
            editTextPassword.setError(getString(R.string.password_not_empty),
                    ContextCompat.getDrawable(requireActivity(), R.drawable.ic_edit_field_error));
            return false;
        }
        if (password.length() < 6) {
            editTextPassword.requestFocus();
            editTextPassword.setError(getString(R.string.password_longer),
                    ContextCompat.getDrawable(requireActivity(), R.drawable.ic_edit_field_error));
            return false;
        }

        // Compared only after the length checks, so the error moves to the confirmation field only
        // once the password itself is valid.
        if (!password.equals(confirmPassword)) {
            editTextConfirmPassword.requestFocus();
            editTextConfirmPassword.setError(getString(R.string.password_doesnot_match),
                    ContextCompat.getDrawable(requireActivity(), R.drawable.ic_edit_field_error));
            return false;
        }

        // A new User is built from the fields and the current userType. An existing mUser is
        // changed in place with the same values.
        if (mUser == null) {
            mUser = new User(userType, userName, email, password, displayName);
        } else {
            mUser.setUserName(userName);
            mUser.setPassword(password);
            mUser.setDisplayName(displayName);
            mUser.setEmail(email);
            mUser.setUserType(userType);
        }

        return true;
    }

    /**
     *
     * @return true if any changes occur.
     */
    private boolean isAnyChangesNotSaved() {
        String userName = editTextUserName.getText().toString();
        String password = editTextPassword.getText().toString();
        String confirmPassword = editTextConfirmPassword.getText().toString();
        String displayName = editTextDisplayName.getText().toString();
        String email = editTextEmail.getText().toString();

        // Compares against the view model's selection, not mUser, so a User built by an earlier
        // failed save does not count as the baseline.
        User selectedUser = model.getSelected().getValue();
        if (selectedUser == null) {
            // With no selection, any non-empty field counts as a change. For example, typing only
            // a display name makes the form dirty.
            return ((userName.length() > 0) || (password.length() > 0) || (confirmPassword.length() > 0)
                    || (displayName.length() > 0) || (email.length() > 0));
        } else {
            // The confirmation field is compared against the stored password too, so editing only
            // that field still counts as an unsaved change.
            return ((!selectedUser.getUserName().equals(userName))
                    || (!selectedUser.getPassword().equals(password))
                    || (!selectedUser.getPassword().equals(confirmPassword))
                    || (!selectedUser.getDisplayName().equals(displayName))
                    || (!selectedUser.getEmail().equals(email))
                    || (selectedUser.getUserType() != userType));
        }
    }

    private void updateUI(User user) {
        if (user != null) {
            editTextUserName.setText(user.getUserName());
            editTextDisplayName.setText(user.getDisplayName());
            // Both password fields get the stored password, so an untouched form passes readData
            // and also compares equal in isAnyChangesNotSaved.
            editTextPassword.setText(user.getPassword());
            editTextConfirmPassword.setText(user.getPassword());
            editTextEmail.setText(user.getEmail());
            if (user.getUserType() == Constant.USER_TYPE_ADMIN) {
                textViewUserType.setText(getString(R.string.user_admin));
                radioButtonAdmin.setChecked(true);
                radioButtonManager.setChecked(false);
            } else {
                textViewUserType.setText(getString(R.string.user_manager));
                radioButtonAdmin.setChecked(false);
                radioButtonManager.setChecked(true);
            }
        }
    }

    /**
     *  Listener for KEY_UP event of 'BACK' button for exiting the Details edit Fragment.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // A back press sends both a down and an up event. Acting only on ACTION_UP handles it
        // once, and returning true consumes it so the activity's default back handling does not
        // also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            if (isAnyChangesNotSaved()) {
                try {
                    popupAlertDialogSaveChanges();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                goBackToUserListFragment();
            }
            return true;
        }
        return false;
    }

    //----------------------------------------------------------------------------------------------

    private void saveUserData() {
        FragmentManager fm;

        // After an insert, the whole back stack is cleared, leaving whatever the container holds
        // beneath the first entry. After an update, only one entry is popped.
        if (isNewUser) {
            model.insert(mUser);
            fm = getParentFragmentManager();
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
            if (fm.getBackStackEntryCount() > 0) {
                // clear the whole back stack
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } else {
            model.update(mUser);
            gotoPreviousFragment();
        }
    }

    private void deleteUserData() {
        // Deletes through the shared view model, then returns to the previous screen.
        model.delete(mUser);
        gotoPreviousFragment();
    }

    private void gotoPreviousFragment() {
        FragmentManager fm = getParentFragmentManager();
        // With an empty back stack nothing is popped and this screen stays shown.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    //----------------------------------------------------------------------------------------------
    // Dialogs section
    //----------------------------------------------------------------------------------------------

    /**
     * Pop-up modal alert dialog to inform user over changes that may not be saved.
     * User can select between 'save', 'give up', 'cancel'
     */
    public void popupAlertDialogSaveChanges() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.save_changes))
                .setCancelable(false)
                .setPositiveButton(R.string.save,
                        (dialog, which) -> {
                            dialog.dismiss();
                            // The dialog closes first. If validation fails, the user remains here
                            // with the error shown on the field.
                            if (readData()) saveUserData();
                        }
                )
                .setNegativeButton(R.string.give_up,
                        (dialog, which) -> {
                            dialog.dismiss();
                            // Discards the edits without writing anything to the model.
                            goBackToUserListFragment();
                        }
                )
                .setNeutralButton(R.string.cancel,
                        (dialog, which) -> dialog.dismiss()
                );
        alertDialog.create().show();
    }

    /**
     * Pop-up modal alert dialog to confirm deletion of the user.
     * User can select between 'delete', 'give up'
     */
    public void popupAlertDialogDelete() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.title_delete_user))
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.delete,
                        (dialog, which) -> {
                            dialog.dismiss();
                            deleteUserData();
                        }
                )
                .setNegativeButton(R.string.give_up,
                        (dialog, which) -> dialog.dismiss()
                );
        alertDialog.create().show();
    }

    /**
     * Returns to the previous fragment, or opens the user list if the back stack is empty.
     */
    protected void goBackToUserListFragment() {
        FragmentManager fm = getParentFragmentManager();
        // With an empty back stack, the user list is opened by replacing this fragment. That entry
        // goes on the back stack.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container, new UserListFragment());
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
