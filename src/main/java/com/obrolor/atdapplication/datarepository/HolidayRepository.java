/*
 * Singleton over the holiday DAO with its own AppExecutors instance, created in the constructor
 * rather than taken from AppExecutors.getInstance. Reads return LiveData. Replacing the whole list
 * runs on that executor's disk-IO thread, while insert runs on the calling thread.
 */
package com.obrolor.atdapplication.datarepository;

import androidx.lifecycle.LiveData;

import com.obrolor.atdapplication.data.AppDatabase;
import com.obrolor.atdapplication.data.model.Holiday;
import com.obrolor.atdapplication.util.AppExecutors;

import java.util.List;

public class HolidayRepository {

    private static HolidayRepository sInstance;
    private final AppDatabase mDatabase;
    private final AppExecutors executor;

    public HolidayRepository(final AppDatabase database) {
        mDatabase = database;
        executor = new AppExecutors();
    }

    public static HolidayRepository getInstance(final AppDatabase database) {
        if (sInstance == null) {
            synchronized (HolidayRepository.class) {
                if (sInstance == null) {
                    sInstance = new HolidayRepository(database);
                }
            }
        }
        return sInstance;
    }

    public LiveData<List<Holiday>> getHolidays() {
        return mDatabase.holidayDao().getHolidays();
    }

    /**
     * Hands the whole list to the DAO in one task, so the replacement is one DAO call and happens
     * after this method returns.
     */
    public void updateWholeHolidayList(final List<Holiday> newHolidays) {

        this.executor.diskIO().execute(() -> {
            mDatabase.holidayDao().updateWholeHolidayList(newHolidays);
        });
    }

    /**
     * Synchronous, unlike updateWholeHolidayList, so the caller must already be off any thread
     * where blocking database work is not allowed.
     */
    public void insert(Holiday holiday) {
        mDatabase.holidayDao().insertHoliday(holiday);
    }
}
