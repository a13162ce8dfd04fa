/*
 * Keeps a selected employee, with manager name, in LiveData, and forwards employee writes and a
 * PIN uniqueness check to ShareEmployeeRepository. Selection and storage are separate: select
 * changes only the LiveData, while insert, update and delete pass Employee objects to the
 * repository and leave the selection as it is. The factory supplies the repository from BasicApp.
 */
package com.obrolor.atdapplication.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.EmployeeWithManagerName;
import com.obrolor.atdapplication.datarepository.ShareEmployeeRepository;

/**
 * View model that stores selected employee from main menu or list of employees
 */

public class ShareEmployeeViewModel extends ViewModel {
    private final ShareEmployeeRepository repository;
    private final MutableLiveData<EmployeeWithManagerName> selected = new MutableLiveData<>();


    public ShareEmployeeViewModel(ShareEmployeeRepository repository) {
        this.repository = repository;
    }

    public void select(EmployeeWithManagerName item) {
        // Main-thread only, since it uses setValue.
        selected.setValue(item);
    }

    public LiveData<EmployeeWithManagerName> getSelected() {
        return selected;
    }

    public void insert(Employee e) {
        repository.insertEmployee(e);
    }

    /**
     * Runs on the calling thread and returns the repository's answer unchanged, passing employeeId
     * along with the pin.
     */
    public boolean isPinUnique(String pin, long employeeId) {
        return repository.isPinUnique(pin, employeeId);
    }

    public void delete(Employee e) {
        repository.deleteEmployee(e);
    }

    public void update(Employee e) {
        repository.updateEmployee(e);
    }


    /**
     * Factory for creating {@link ShareEmployeeViewModel} with a constructor that takes
     * a {@link ShareEmployeeRepository}.
     */
    public static class ShareEmployeeViewModelFactory implements ViewModelProvider.Factory {
        private final ShareEmployeeRepository mRepository;

        public ShareEmployeeViewModelFactory(Application application) {
            // The Application must be a BasicApp.
            mRepository = ((BasicApp) application).getShareEmployeeRepository();
        }

        /**
         * Always builds a ShareEmployeeViewModel regardless of modelClass.
         */
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection unchecked
            return (T) new ShareEmployeeViewModel(mRepository);
        }
    }
}
