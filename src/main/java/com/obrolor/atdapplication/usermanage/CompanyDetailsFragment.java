/*
 * Shows one company's name, address, identification number and VAT number in four text fields, and
 * saves them back through a view model. The fields are filled from the view model's selected
 * company, and each non-null company it emits is kept as the baseline for detecting unsaved edits.
 * The back key and the toolbar home item both compare the field text with that baseline. If they
 * differ, a dialog offers save, discard or cancel; otherwise the fragment pops the back stack.
 * Saving updates or creates the Company, passes it to the view model and then pops the back stack.
 */
package com.obrolor.atdapplication.usermanage;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.BaseEditFragment;
import com.obrolor.atdapplication.data.model.Company;
import com.obrolor.atdapplication.viewmodel.CompanyViewModel;

/**
 * User interface to view and edit the company profile.
 */
public class CompanyDetailsFragment extends BaseEditFragment implements View.OnKeyListener
{
    private EditText editTextCompanyName;
    private EditText editTextCompanyAddress;
    private EditText editTextCompanyIdentifNr;
    private EditText editTextCompanyVatNr;
    /**
     * Last non-null company from the LiveData, or the one created by saveData; null until either
     * happens, and then isAnyChangesNotSaved treats all-empty fields as unchanged.
     */
    private Company mCompany;
    private CompanyViewModel model;
    /**
     * Only the first LiveData emission writes into the fields, so later emissions, such as the one
     * caused by saveData's setCompany, never overwrite text the user is typing. The flag goes
     * through the saved state so a recreated view keeps its restored field text.
     */
    private boolean isFirstTimeLoadView = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, not the fragment, so this fragment and any other fragment of the
        // same activity get the same view model instance and the same selected company. The
        // factory supplies the Application.
        model = new ViewModelProvider(requireActivity(),
                new CompanyViewModel.CompanyViewModelFactory(requireActivity().getApplication()))
                .get(CompanyViewModel.class);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.user_company, container, false);
        editTextCompanyName = v.findViewById(R.id.editTextCompanyName);
        editTextCompanyAddress = v.findViewById(R.id.editTextCompanyAddress);
        editTextCompanyIdentifNr = v.findViewById(R.id.editTextCompanyIdentifNr);
        editTextCompanyVatNr = v.findViewById(R.id.editTextCompanyVatNr);

        Button btnSaveChanges = v.findViewById(R.id.button_save_changes);
        // Any exception from saveData is printed and swallowed; the back-stack pop at the end of
        // saveData then does not run, so the screen stays open.
        btnSaveChanges.setOnClickListener(v1 -> {
            try {
                saveData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // The root view has to be focusable and focused to receive the back-key events handled in
        // onKey. A focused field receives them instead, so the fields get the same listener.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(this);
        editTextCompanyName.setOnKeyListener(this);
        editTextCompanyAddress.setOnKeyListener(this);
        editTextCompanyIdentifNr.setOnKeyListener(this);
        editTextCompanyVatNr.setOnKeyListener(this);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Menu content setting
        setupMenu();

        if (model != null) {
            // Create the observer for Company Selected
            final Observer<Company> companyObserver = companyNew -> {
                // LiveData delivers only once the view owner is STARTED, which comes after
                // onViewStateRestored, so a restored false flag is already in place before the
                // first delivery. A recreated view then only refreshes mCompany.
                if (isFirstTimeLoadView) {
                    isFirstTimeLoadView = false;
                    if (companyNew != null) {
                        updateUI(companyNew);
                        mCompany = companyNew;
                    }

                } else {
                    if (companyNew != null) {
                        mCompany = companyNew;
                    }
                }
            };

            // Observe the LiveData with the view lifecycle owner of this fragment.
            model.getCompanySelected().observe(getViewLifecycleOwner(), companyObserver);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The key must match the one read in onViewStateRestored.
        outState.putBoolean("isFirstTimeLoadView", isFirstTimeLoadView);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // If the key is missing, getBoolean yields false, so the fields would not be filled
            // from the LiveData.
            isFirstTimeLoadView = savedInstanceState.getBoolean("isFirstTimeLoadView");
        }
    }

    /**
     * Hides the save, load-holidays and add-new items on this screen. findItem returns null when
     * an item is not in the menu, hence each check.
     */
    private void createMenu(Menu menu) {
        MenuItem menuSave = menu.findItem(R.id.action_save);
        if(menuSave != null) {
            menuSave.setVisible(false);
        }
        MenuItem menuLoadHolidays = menu.findItem(R.id.action_load_holidays_cz);
        if(menuLoadHolidays != null) {
            menuLoadHolidays.setVisible(false);
        }
        MenuItem menuAddNew = menu.findItem(R.id.action_add_new);
        if(menuAddNew != null) {
            menuAddNew.setVisible(false);
        }
    }

    private boolean menuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            //Home button is pressed
            if (isAnyChangesNotSaved()) {
                try {
                    popupAlertDialogSaveChanges();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                goBackToUserListFragment();
            }
            // Returning true consumes the home click so it is not handled a second time elsewhere.
            return true;
        }
        return false;
    }

    private void setupMenu() {
        // Tied to the view lifecycle and RESUMED, the provider is active only while the view is
        // resumed and is removed with the view, so recreating the view does not stack providers.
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
        FragmentActivity activity = getActivity();
        if(activity != null) {
            // Set on every resume so the title is correct again after returning to this fragment.
            activity.setTitle(getString(R.string.company_profile));
        }
    }

    private void updateUI(Company company) {
        if (company != null) {
            editTextCompanyName.setText(company.getName());
            editTextCompanyAddress.setText(company.getAddress());
            editTextCompanyIdentifNr.setText(company.getIdentifNr());
            editTextCompanyVatNr.setText(company.getVatNr());
        } else {
            editTextCompanyName.setText("");
            editTextCompanyAddress.setText("");
            editTextCompanyIdentifNr.setText("");
            editTextCompanyVatNr.setText("");
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Handle the back key to ask about unsaved changes before leaving.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_UP)) {
            // Only ACTION_UP is acted on, so one press opens at most one dialog instead of one for
            // down and one for up. Returning true stops the default back handling from also
            // leaving the screen.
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

    private void saveData() {
        String name = editTextCompanyName.getText().toString();
        String address = editTextCompanyAddress.getText().toString();
        String identifNr = editTextCompanyIdentifNr.getText().toString();
        String vatNr = editTextCompanyVatNr.getText().toString();

        // With no observed company a new one is built; otherwise the observed object itself is
        // mutated. The object is then republished as the selected company and passed to
        // insertCompany.
        if (mCompany == null) {
            mCompany = new Company(name, address, identifNr, vatNr);
        } else {
            mCompany.setName(name);
            mCompany.setAddress(address);
            mCompany.setIdentifNr(identifNr);
            mCompany.setVatNr(vatNr);
        }
        model.setCompany(mCompany);
        model.insertCompany(mCompany);

        //Navigate back to the previous fragment
        FragmentManager fm = getParentFragmentManager();
        // With no back-stack entries nothing is popped and the fragment stays shown.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    private void gotoPreviousFragment() {
        //Navigate back to the previous fragment
        FragmentManager fm = getParentFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    /**
     * Example: with no company and all fields empty, it returns false and the screen closes
     * directly; typing "A" into the name makes it return true and the dialog appears. If a getter
     * returns null, that field counts as changed even when its text is empty.
     */
    private boolean isAnyChangesNotSaved() {
        String name = editTextCompanyName.getText().toString();
        String address = editTextCompanyAddress.getText().toString();
        String identifNr = editTextCompanyIdentifNr.getText().toString();
        String vatNr = editTextCompanyVatNr.getText().toString();

        if (mCompany == null) {
            return !name.equals("") || !address.equals("") || !identifNr.equals("") || !vatNr.equals("");
        } else {
            return !name.equals(mCompany.getName()) || !address.equals(mCompany.getAddress()) || !identifNr.equals(mCompany.getIdentifNr()) || !vatNr.equals(mCompany.getVatNr());
        }
    }

    /**
     * Popup a dialog to ask if saving data is required.
     */
    public void popupAlertDialogSaveChanges() {
        // getActivity is null when the fragment is detached; then no dialog is shown and nothing
        // happens.
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }
        // The dialog cannot be cancelled by tapping outside, so one of the three buttons must
        // close it. Save runs saveData, which pops the back stack. Give up pops without saving.
        // Cancel only dismisses, keeping the edits on screen.
        new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.save_changes))
                .setCancelable(false)
                .setPositiveButton(R.string.save, (dialog, whichButton) -> {
                    dialog.dismiss();
                    saveData();
                })
                .setNegativeButton(R.string.give_up, (dialog, whichButton) -> {
                        dialog.dismiss();
                        // Discard changes and finish
                        gotoPreviousFragment();
                })
                .setNeutralButton(R.string.cancel, (dialog, whichButton) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Pops the top back-stack entry in the same way as the end of saveData; it does nothing when
     * the back stack is empty.
     */
    protected void goBackToUserListFragment() {
        //Navigate back to the previous fragment
        FragmentManager fm = getParentFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }
}
