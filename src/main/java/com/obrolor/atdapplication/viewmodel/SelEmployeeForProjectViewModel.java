/*
 * Holds the employee currently picked for a project as LiveData. select replaces it, and
 * getSelected exposes it read-only.
 */
package com.obrolor.atdapplication.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obrolor.atdapplication.data.model.EmployeeWithManagerName;

/**
 * View model that stores current selected employee
 */
@SuppressWarnings("unused")
public class SelEmployeeForProjectViewModel extends ViewModel {
    private final MutableLiveData<EmployeeWithManagerName> selected = new MutableLiveData<>();

    public void select(EmployeeWithManagerName item) {
        // Must run on the main thread, as setValue requires.
        selected.setValue(item);
    }

    public LiveData<EmployeeWithManagerName> getSelected() {
        return selected;
    }
}
