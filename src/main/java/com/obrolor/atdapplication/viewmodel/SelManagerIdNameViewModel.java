/*
 * Holds the currently picked manager, as an id and name pair, in LiveData. select replaces it, and
 * getSelected exposes it read-only.
 */
package com.obrolor.atdapplication.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obrolor.atdapplication.data.model.ManagerIdAndName;

/**
 * View model that stores current selected manager
 */
@SuppressWarnings("unused")
public class SelManagerIdNameViewModel extends ViewModel {
    private final MutableLiveData<ManagerIdAndName> selected = new MutableLiveData<>();

    public void select(ManagerIdAndName item) {
        // Main-thread only, since it uses setValue.
        selected.setValue(item);
    }

    public LiveData<ManagerIdAndName> getSelected() {
        return selected;
    }
}
