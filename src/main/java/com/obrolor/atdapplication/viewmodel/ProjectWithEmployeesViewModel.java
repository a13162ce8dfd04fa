/*
 * Exposes the list of projects, each with its employees, as a LiveData taken once from
 * ProjectWithEmployeesRepository. The view model only reads, and the nested factory supplies the
 * repository from BasicApp.
 */
package com.obrolor.atdapplication.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.ProjectWithEmployees;
import com.obrolor.atdapplication.datarepository.ProjectWithEmployeesRepository;

import java.util.List;

/**
 * View model that stores current list of projects with lists of employees
 */
public class ProjectWithEmployeesViewModel extends ViewModel {
    private final LiveData<List<ProjectWithEmployees>> projectWithEmployeesList;

    public ProjectWithEmployeesViewModel(ProjectWithEmployeesRepository repository) {
        // The repository is not stored, since this list is the only thing the view model reads
        // from it.
        this.projectWithEmployeesList = repository.getProjectWithEmployeesList();
    }

    public LiveData<List<ProjectWithEmployees>> getProjectWithEmployeesList() {
        return projectWithEmployeesList;
    }

    /**
     * Factory for creating {@link ProjectWithEmployeesViewModel} with a constructor that takes
     * a {@link ProjectWithEmployeesRepository}.
     */
    public static class ProjectWithEmployeesViewModelFactory implements ViewModelProvider.Factory {

        private final ProjectWithEmployeesRepository mRepository;

        public ProjectWithEmployeesViewModelFactory(Application application) {
            // The Application must be a BasicApp, or this cast throws ClassCastException.
            this.mRepository = ((BasicApp) application).getProjectWithEmployeesRepository();
        }

        /**
         * Returns this view model whatever modelClass asks for. The unchecked cast holds only when
         * the requested class is ProjectWithEmployeesViewModel.
         */
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection unchecked
            return (T) new ProjectWithEmployeesViewModel(mRepository);
        }
    }
}
