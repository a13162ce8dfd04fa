/*
 * Holds a company for the UI as two LiveData values: one read once from CompanyRepository, and a
 * separate selected copy seeded from that repository value at construction. setCompany changes
 * only the selected copy, while insertCompany writes straight to the repository. The nested
 * factory takes the repository from the BasicApp application so ViewModelProvider can build the
 * view model.
 */
package com.obrolor.atdapplication.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.Company;
import com.obrolor.atdapplication.datarepository.CompanyRepository;

/**
 * View model that stores company
 */
public class CompanyViewModel extends ViewModel {

    private final CompanyRepository repository;
    private final LiveData<Company> companyLiveData;
    private final MutableLiveData<Company> companySelected = new MutableLiveData<>();

    public CompanyViewModel(CompanyRepository repository) {
        this.repository = repository;
        this.companyLiveData = repository.getCompanyData();
        // Copies whatever value the repository's LiveData holds at this moment, which is null if
        // it has none yet. Later repository changes do not reach companySelected.
        companySelected.setValue(repository.getCompanyData().getValue());

    }

    public LiveData<Company> getCompany() {
        return companyLiveData;
    }

    public MutableLiveData<Company> getCompanySelected() {
        return companySelected;
    }

    public void setCompany(final Company company) {
        // setValue must run on the main thread. This leaves the repository untouched.
        companySelected.setValue(company);
    }

    public void insertCompany(final Company company) {
        repository.insertCompanyData(company);
    }

    /**
     * Factory for creating {@link CompanyViewModel} with a constructor that takes
     * a {@link CompanyRepository}.
     */
    public static class CompanyViewModelFactory implements ViewModelProvider.Factory {

        private final CompanyRepository mRepository;

        @SuppressWarnings("unused")
        public CompanyViewModelFactory(Application application) {
            // The Application must be a BasicApp, or this cast throws ClassCastException.
            this.mRepository = ((BasicApp) application).getCompanyRepository();

        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection unchecked
            return (T) new CompanyViewModel(mRepository);
        }
    }
}
