/*
 * Keeps the selected Holiday in LiveData and passes holiday saves and deletes to
 * ShareHolidayRepository. The isNew flag goes to the repository as given. The factory gets the
 * repository from BasicApp.
 */
package com.obrolor.atdapplication.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.Holiday;
import com.obrolor.atdapplication.datarepository.ShareHolidayRepository;

/**
 * View model that stores selected holiday
 */

public class ShareHolidayViewModel extends ViewModel {
    private final MutableLiveData<Holiday> selected = new MutableLiveData<>();
    private final ShareHolidayRepository repository;

    public ShareHolidayViewModel(ShareHolidayRepository repository) {
        this.repository = repository;
    }

    public LiveData<Holiday> getSelected() {
        return selected;
    }

    public void select(Holiday item) {
        // setValue requires the main thread.
        selected.setValue(item);
    }

    public void insertOrUpdateHoliday(boolean isNew, Holiday holiday) {
        // Nothing is checked here: isNew and the holiday reach the repository unchanged, and the
        // selection is not updated to match.
        repository.insertOrUpdateHoliday(isNew, holiday);
    }

    public void deleteHoliday(Holiday holiday) {
        repository.deleteHoliday(holiday);
    }

    /**
     * Factory that ignores modelClass and returns a new ShareHolidayViewModel built with the
     * repository taken from the BasicApp application.
     */
    public static class ShareHolidayViewModelFactory implements ViewModelProvider.Factory {
        private final ShareHolidayRepository mRepository;

        public ShareHolidayViewModelFactory(Application application) {
            mRepository = ((BasicApp) application).getShareHolidayRepository();
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection unchecked
            return (T) new ShareHolidayViewModel(mRepository);
        }
    }
}
