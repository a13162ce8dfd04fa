/*
 * Keeps the selected project with its employees in LiveData, and forwards saves, deletes and a
 * name uniqueness check to ShareProjectWithEmployeesRepository. Selection and storage are
 * separate: saving or deleting does not change what select last set. The factory takes the
 * repository from BasicApp so ViewModelProvider can create the view model.
 */
package com.obrolor.atdapplication.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.ProjectWithEmployees;
import com.obrolor.atdapplication.datarepository.ShareProjectWithEmployeesRepository;

/**
 * View model that stores selected project with employees from list
 */

public class ShareProjectWithEmployeesViewModel extends ViewModel {
    private final MutableLiveData<ProjectWithEmployees> selected = new MutableLiveData<>();
    private final ShareProjectWithEmployeesRepository repository;


    public ShareProjectWithEmployeesViewModel(ShareProjectWithEmployeesRepository repository) {
        this.repository = repository;
    }

    public LiveData<ProjectWithEmployees> getSelected() {
        return selected;
    }

    public void select(ProjectWithEmployees item) {
        // setValue must run on the main thread.
        selected.setValue(item);
    }

    public void insertOrUpdateProjectWithEmployees(boolean isNewProject, ProjectWithEmployees projectWithEmployees) {
        // isNewProject and the whole object go to the repository unchanged.
        repository.insertOrUpdateProjectWithEmployees(isNewProject, projectWithEmployees);
    }

    public boolean isNameUnique(String name, long currentProjectId) {
        // Returns the repository's result on the calling thread, passing currentProjectId along
        // with the name.
        return repository.isNameUnique(name,currentProjectId);
    }

    public void deleteProjectWithEmployees(ProjectWithEmployees projectWithEmployees) {
        repository.deleteProjectWithEmployees(projectWithEmployees);
    }

    /**
     * Factory for creating {@link ShareProjectWithEmployeesViewModel} with a constructor that takes
     * a {@link ShareProjectWithEmployeesRepository}.
     */
    public static class ShareProjectWithEmployeesViewModelFactory implements ViewModelProvider.Factory {
        private final ShareProjectWithEmployeesRepository mRepository;

        public ShareProjectWithEmployeesViewModelFactory(Application application) {
            // The Application must be a BasicApp, or the cast fails.
            mRepository = ((BasicApp) application).getShareProjectWithEmployeesRepository();
        }

        /**
         * Returns this class whatever modelClass names.
         */
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection unchecked
            return (T) new ShareProjectWithEmployeesViewModel(mRepository);
        }
    }
}
