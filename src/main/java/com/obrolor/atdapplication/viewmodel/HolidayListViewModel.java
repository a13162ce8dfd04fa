/*
 * Exposes the holiday list as a LiveData fetched once from HolidayRepository, and sends a
 * whole-list replacement back to that repository. The factory takes the repository from BasicApp.
 */
package com.obrolor.atdapplication.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.Holiday;
import com.obrolor.atdapplication.datarepository.HolidayRepository;

import java.util.List;

/**
 * View model that stores current list of holidays
 */
public class HolidayListViewModel extends ViewModel {
    private final HolidayRepository repository;
    private final LiveData<List<Holiday>> holidayList;


    public HolidayListViewModel(HolidayRepository repository) {
        this.repository = repository;

        // This is queried once here and never again, so observers see later changes only through
        // this same LiveData.
        this.holidayList = repository.getHolidays();
    }

    public LiveData<List<Holiday>> getHolidayList() {
        return holidayList;
    }

    /**
     * newHolidays goes to the repository in a single call, with no null or empty check here.
     */
    public void updateWholeHolidayList(final List<Holiday> newHolidays) {
        repository.updateWholeHolidayList(newHolidays);
    }

    /**
     * Factory for creating {@link HolidayListViewModel} with a constructor that takes
     * a {@link HolidayRepository}.
     */
    public static class HolidayListViewModelFactory implements ViewModelProvider.Factory {

        private final HolidayRepository mRepository;

        public HolidayListViewModelFactory(Application application) {
            // The Application must be a BasicApp for this cast to succeed.
            this.mRepository = ((BasicApp) application).getHolidayRepository();
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection unchecked
            return (T) new HolidayListViewModel(mRepository);
        }
    }
}
