/*
 * Keeps the selected attendance record in LiveData and forwards record saves and deletes to
 * ShareRecordRepository, returning the repository's int result from a save. Selecting and saving
 * are independent, so callers must update the selection themselves if needed. The factory takes
 * the repository from BasicApp.
 */
package com.obrolor.atdapplication.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.datarepository.ShareRecordRepository;

/**
 * View model that stores selected attendance record from list
 */

public class ShareRecordViewModel extends ViewModel {
    private final MutableLiveData<AttendanceRecord> selected = new MutableLiveData<>();
    private final ShareRecordRepository repository;


    public ShareRecordViewModel(ShareRecordRepository repository) {
        this.repository = repository;
    }

    public LiveData<AttendanceRecord> getSelected() {
        return selected;
    }

    public void select(AttendanceRecord item) {
        // Main-thread only, since it uses setValue.
        selected.setValue(item);
    }

    public int insertOrUpdateRecord(boolean isNewRecord, AttendanceRecord record) {
        // Runs on the calling thread and returns the repository's int unchanged.
        return repository.insertOrUpdateRecord(isNewRecord, record);
    }


    public void deleteRecord(AttendanceRecord record) {
        // Deletes through the repository without clearing the selection.
        repository.deleteRecord(record);
    }

    /**
     * Factory for creating {@link ShareRecordViewModel} with a constructor that takes
     * a {@link ShareRecordRepository}.
     */
    public static class ShareRecordViewModelFactory implements ViewModelProvider.Factory {
        private final ShareRecordRepository mRepository;

        public ShareRecordViewModelFactory(Application application) {
            // The Application must be a BasicApp.
            mRepository = ((BasicApp) application).getShareRecordRepository();
        }

        /**
         * Ignores modelClass and always builds a ShareRecordViewModel.
         */
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection unchecked
            return (T) new ShareRecordViewModel(mRepository);
        }
    }
}
