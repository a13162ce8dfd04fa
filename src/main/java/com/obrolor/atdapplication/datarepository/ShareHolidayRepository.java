package com.obrolor.atdapplication.datarepository;

import com.obrolor.atdapplication.data.AppDatabase;
import com.obrolor.atdapplication.data.model.Holiday;
import com.obrolor.atdapplication.util.AppExecutors;

/**
 * Singleton that writes Holiday rows. It uses its own AppExecutors instance, and both methods
 * queue one DAO call on its disk-IO executor and return before the call runs.
 */
public class ShareHolidayRepository {

    private static ShareHolidayRepository sInstance;
    private final AppDatabase mDatabase;
    private final AppExecutors executor;

    public ShareHolidayRepository(final AppDatabase database) {
        mDatabase = database;
        executor = new AppExecutors();
    }

    /**
     * Only the first call's database is used.
     */
    public static ShareHolidayRepository getInstance(final AppDatabase database) {
        if (sInstance == null) {
            synchronized (ShareHolidayRepository.class) {
                if (sInstance == null) {
                    sInstance = new ShareHolidayRepository(database);
                }
            }
        }

        return sInstance;
    }

    /**
     * Passes isNew and the holiday together to the DAO's insertOrUpdateHoliday; this method does
     * not branch on the flag itself.
     */
    public void insertOrUpdateHoliday(final boolean isNew, final Holiday holiday) {
        executor.diskIO().execute(() -> {
            mDatabase.holidayDao().insertOrUpdateHoliday(isNew, holiday);
        });
    }

    /**
     * Runs asynchronously, so LiveData readers such as HolidayRepository.getHolidays see the
     * removal only after the task commits.
     */
    public void deleteHoliday(final Holiday holiday) {
        executor.diskIO().execute(() -> {
            mDatabase.holidayDao().deleteHoliday(holiday);
        });
    }
}
