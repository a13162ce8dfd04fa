/*
 * Edit screen for a single holiday: it creates a new one when the activity-scoped
 * ShareHolidayViewModel has no selection and edits the selected one otherwise. The first selection
 * delivered fills the three text fields and decides whether the screen is in new mode. The working
 * Holiday is kept in the static mHoliday, and saveData and deleteHolidayData send it to the shared
 * model. Leaving through the back key or the toolbar home item compares the fields with the
 * selection and, if they differ, asks whether to save, discard or stay.
 */
package com.obrolor.atdapplication.holiday;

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
import android.widget.Space;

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
import com.obrolor.atdapplication.data.model.Holiday;
import com.obrolor.atdapplication.viewmodel.ShareHolidayViewModel;

public class HolidayDetailsFragment  extends BaseEditFragment implements View.OnKeyListener  {

    /**
     * Static, so one working Holiday is shared by every instance of this fragment and survives
     * view and fragment recreation within the process.
     */
    private static Holiday mHoliday;
    private ShareHolidayViewModel modelShare;

    private EditText editTextName;
    private EditText editTextDateFrom;
    private EditText editTextDateTo;
    private Space space;
    private Button buttonDelete;

    /**
     * Set to false once the first selection is handled, and saved in the instance state, so that
     * later deliveries, including the one after a configuration change, do not refill the fields.
     */
    private  boolean isFirstTimeLoadView = true;
    /**
     * True when the screen opened with no selection; passed to insertOrUpdateHoliday to choose
     * between inserting and updating.
     */
    private  boolean isNew;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so this is the same instance the list fragment writes its
        // selection to before opening this screen.
        modelShare = new ViewModelProvider(requireActivity(),
                new ShareHolidayViewModel.ShareHolidayViewModelFactory(requireActivity().getApplication()))
                .get(ShareHolidayViewModel.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.holiday_details, container, false);

        editTextName = view.findViewById(R.id.editTextHolidayName);
        editTextDateFrom = view.findViewById(R.id.editTextDateFrom);
        editTextDateTo = view.findViewById(R.id.editTextDateTo);
        buttonDelete = view.findViewById(R.id.buttonDelete);
        Button buttonSaveChanges = view.findViewById(R.id.button_save_changes);
        space = view.findViewById(R.id.space);

        // The root view takes focus so that the back key reaches onKey even when no text field has
        // focus.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        view.setOnKeyListener(this);
        editTextName.setOnKeyListener(this);
        editTextDateFrom.setOnKeyListener(this);
        editTextDateTo.setOnKeyListener(this);

        // Deleting always goes through a confirmation dialog; the button is hidden for new
        // entries.
        buttonDelete.setOnClickListener(v -> {
            if (modelShare.getSelected() != null)
                popupAlertDialogDelete();
        });

        buttonSaveChanges.setOnClickListener(v -> {
            // Tapping save with nothing changed does nothing and the screen stays open.
            if(isAnyChangesNotSaved()) {
                try {
                    saveData();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupMenu();

        // LiveData delivers only once the view lifecycle is started, which is after
        // onViewStateRestored, so a restored isFirstTimeLoadView is already in place when this
        // runs.
        modelShare.getSelected().observe(getViewLifecycleOwner(), holiday->{
            if(isFirstTimeLoadView) {
                isFirstTimeLoadView = false;
                if (holiday != null) {
                    isNew = false;
                    HolidayDetailsFragment.mHoliday = holiday;
                    editTextName.setText(holiday.getName());

                    editTextDateFrom.setText(holiday.getFrom());
                    editTextDateTo.setText(holiday.getTo());


                } else {
                    isNew = true;
                    buttonDelete.setVisibility(View.GONE);
                    space.setVisibility(View.GONE);
                    // A blank working object for new mode; its dates stay null until saveData sets
                    // them.
                    HolidayDetailsFragment.mHoliday = new Holiday("",null,null);
                }
            } else {
                // Later deliveries only refresh the working object and leave the text fields
                // alone, so what the user typed is kept.
                if (holiday != null) {
                    HolidayDetailsFragment.mHoliday = holiday;
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean("isFirstTimeLoadView", isFirstTimeLoadView);
        outState.putBoolean("isNew", isNew);
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            isFirstTimeLoadView = savedInstanceState.getBoolean("isFirstTimeLoadView");
            isNew = savedInstanceState.getBoolean("isNew");
        }
    }

    /**
     * Hides the save, add-new and load-template items, when the menu contains them, while this
     * screen is shown.
     */
    private void createMenu(@NonNull Menu menu) {
        final MenuItem menuItemSave = menu.findItem(R.id.action_save);
        if (menuItemSave != null) {
            menuItemSave.setVisible(false);
        }
        final MenuItem menuItemAddNew = menu.findItem(R.id.action_add_new);
        if (menuItemAddNew != null) {
            menuItemAddNew.setVisible(false);
        }
        final MenuItem actionLoadHolidaysCz = menu.findItem(R.id.action_load_holidays_cz);
        if(actionLoadHolidaysCz != null) {
            actionLoadHolidaysCz.setVisible(false); }
    }

    /**
     * The toolbar home item acts like the back key in onKey: it prompts when there are unsaved
     * edits and leaves otherwise. Returning true marks the item as handled.
     */
    private boolean menuItemSelected(@NonNull MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            if(isAnyChangesNotSaved()) {
                try {
                    popupAlertDialogSaveChanges();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else
                goBackToHolidayListFragment();
            return true;
        }
        return false;
    }

    private void setupMenu() {

        // Registered against the view lifecycle and active only from RESUMED, so the provider is
        // removed when this view is destroyed and does not pile up across visits.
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
        if (activity != null) {
            activity.setTitle(getString(R.string.holidays));
        }
    }

    /**
     * Compares the field texts with the current selection. With no selection, any non-empty field
     * counts as a change; for example, typing only a name in new mode returns true. With a
     * selection, each field is compared exactly with the stored text, so added spaces count as a
     * change even though saveData strips them from the dates.
     */
    private boolean isAnyChangesNotSaved() {
        String dateTo = editTextDateTo.getText().toString();
        String dateFrom = editTextDateFrom.getText().toString();
        String name = editTextName.getText().toString();
        Holiday holiday = modelShare.getSelected().getValue();

        if(holiday == null) {
            return name.length() > 0
                    || dateFrom.length() > 0
                    || dateTo.length() > 0;
        } else {
            return !holiday.getName().equals(name)
                    || !holiday.getFrom().equals(dateFrom)
                    || !holiday.getTo().equals(dateTo);
        }
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back key released: ask about unsaved changes or leave
        if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                (event.getAction() == KeyEvent.ACTION_UP)) {
            if(isAnyChangesNotSaved()) {
                try {
                    popupAlertDialogSaveChanges();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else
                goBackToHolidayListFragment();
            // Returning true consumes the key release so that it is not handled further.
            return true;
        }
        return false;
    }

    private void saveData() {
        // Whitespace is removed before checking, so " 12 - 24 " is checked and stored as "12-24".
        String dateFrom = editTextDateFrom.getText().toString().replaceAll("\\s", "");
        String dateTo = editTextDateTo.getText().toString().replaceAll("\\s", "");

        // On a format error mHoliday is left as it is, the store is not updated and the screen
        // stays open.
        if(checkDateFormatError(dateFrom) || checkDateFormatError(dateTo)) {
            popupAlertDialogError(getString(R.string.fomat_error));
        }
        else {
            mHoliday.setName(editTextName.getText().toString());
            mHoliday.setFrom(dateFrom);
            mHoliday.setTo(dateTo);
            // The name is stored exactly as typed; only the dates are stripped.
            modelShare.insertOrUpdateHoliday(isNew, mHoliday);
            gotoPreviousFragment();
        }
    }

    /**
     * Returns true for a bad date. Only five characters with a dash at index 2 and a digit from 0
     * to 9 at every other index pass: "05-01" passes, "5-01" fails on length, "05/01" fails on the
     * dash, and "a5-01" fails because Character.getNumericValue gives 10 for 'a'.
     */
    private boolean checkDateFormatError(String s) {
        int digit;
        if (s.length()!=5)
            return true;
        else {
            if (s.charAt(2)!='-')
                return true;
            else {
                for(int i =0; i<s.length(); i++) {
                    if(i == 2)
                        continue;
                    digit = Character.getNumericValue(s.charAt(i));
                    if(digit < 0 || digit > 9)
                        return  true;
                }
            }
        }
        return false;
    }

    private void deleteHolidayData() {
        modelShare.deleteHoliday(mHoliday);
        gotoPreviousFragment();
    }

    /**
     * Pops only when the back stack is not empty; otherwise it does nothing and the screen stays,
     * unlike goBackToHolidayListFragment.
     */
    private void gotoPreviousFragment() {
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }

    @SuppressWarnings("SameParameterValue")
    public void popupAlertDialogError(String message) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(R.string.ok,
                        (dialog, which) ->
                                dialog.dismiss())
                .create().show();
    }

    /**
     * Not cancelable, so the user must pick save, discard or cancel. Save runs saveData, which
     * shows an error and stays on this screen when a date is badly formed.
     */
    public void popupAlertDialogSaveChanges() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.save_changes))
                .setCancelable(false)
                .setPositiveButton(R.string.save,
                        (dialog, which) -> {
                            dialog.dismiss();
                            saveData();
                        })
                .setNegativeButton(R.string.give_up,
                        (dialog, which) -> {
                            dialog.dismiss();
                            gotoPreviousFragment();
                        })
                .setNeutralButton(R.string.cancel,
                        (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    /**
     * Deletes only on the positive button; mHoliday is passed to the model and the screen is then
     * popped.
     */
    public void popupAlertDialogDelete() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.delete_holiday))
                .setCancelable(false)
                .setPositiveButton(R.string.delete,
                        (dialog, which) -> {
                            dialog.dismiss();
                            deleteHolidayData();
                        })
                .setNegativeButton(R.string.give_up,
                        (dialog, which) ->
                                dialog.dismiss())
                .create().show();
    }

    /**
     * With an empty back stack there is nothing to return to, so a fresh list screen is put into
     * fragment_container instead.
     */
    protected void goBackToHolidayListFragment() {
        FragmentManager fragmentManager = getParentFragmentManager();

        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, new HolidayListFragment());
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
