/*
 * Holds the selected project for a record as just its name string, in LiveData set by select and
 * observed through getSelected.
 */
package com.obrolor.atdapplication.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * View model that stores selected project for current record
 */
public class SelProjectForEditRecordModel extends ViewModel {
    private final MutableLiveData<String> projectName = new MutableLiveData<>();

    public void select(String item) {
        projectName.setValue(item);
    }

    public LiveData<String> getSelected() {
        return projectName;
    }
}
