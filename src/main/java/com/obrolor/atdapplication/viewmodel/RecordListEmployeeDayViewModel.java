/*
 * Loads one employee's attendance records between two dates as a LiveData, queried once in the
 * constructor. The factory holds the repository from BasicApp together with the date range and
 * employee id, and hands them to the constructor. The query is therefore fixed for the view
 * model's lifetime.
 */
package com.obrolor.atdapplication.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.datarepository.RecordListEmployeeDayRepository;

import java.util.Date;
import java.util.List;

/**
 * View model that stores list of attendance records of an employee within a date range
 */
public class RecordListEmployeeDayViewModel extends ViewModel {
    private final LiveData<List<AttendanceRecord>> reportList;

    public RecordListEmployeeDayViewModel(RecordListEmployeeDayRepository repository, Date dayBegin, Date dayEnd, long employeeId) {
        // The range and employee are fixed here. Showing another day or employee needs a new view
        // model, not just a new factory for the same owner.
        reportList = repository.getRecordsAtDateByEmployee(dayBegin, dayEnd, employeeId);
    }

    public LiveData<List<AttendanceRecord>> getAttendanceRecordList() {
        return reportList;
    }

    /**
     * Factory for creating {@link RecordListEmployeeDayViewModel} with a constructor that takes
     * a {@link RecordListEmployeeDayRepository} and date range and employeeId.
     */
    public static class RecordListEmployeeDayViewModelFactory implements ViewModelProvider.Factory {
        private final Date dayBegin, dayEnd;
        private final long employeeId;
        private final RecordListEmployeeDayRepository mRepository;

        /**
         * ViewModelProvider calls create only when the owner has no instance yet. These dates and
         * this id are ignored if an instance already exists.
         */
        public RecordListEmployeeDayViewModelFactory(Application application, Date dayBegin, Date dayEnd, long employeeId) {
            this.mRepository = ((BasicApp) application).getRecordListEmployeeDayRepository();
            this.dayBegin = dayBegin;
            this.dayEnd = dayEnd;
            this.employeeId = employeeId;

        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection unchecked
            return (T) new RecordListEmployeeDayViewModel(mRepository, dayBegin, dayEnd, employeeId);
        }
    }
}
