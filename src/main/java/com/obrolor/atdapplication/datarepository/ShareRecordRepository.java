/*
 * Passes attendance record writes to the attendance DAO. Inserts and updates run on the caller's
 * thread and return the DAO's int result, while deletes are queued on a disk executor owned by
 * this instance.
 */
package com.obrolor.atdapplication.datarepository;

import com.obrolor.atdapplication.data.AppDatabase;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.util.AppExecutors;

public class ShareRecordRepository {

    private final AppDatabase mDatabase;
    private final AppExecutors executor;

    public ShareRecordRepository(final AppDatabase database) {
        mDatabase = database;
        // This executor is created here rather than taken from AppExecutors.getInstance(), and it
        // is the one that carries this repository's deletes.
        executor = new AppExecutors();
    }

    // Singleton class design pattern
    private static ShareRecordRepository sInstance;

    public static ShareRecordRepository getInstance(final AppDatabase database) {
        if (sInstance == null) {
            synchronized (ShareRecordRepository.class) {
                if (sInstance == null) {
                    sInstance = new ShareRecordRepository(database);
                }
            }
        }
        return sInstance;
    }

    // runs on the calling thread
    public int insertOrUpdateRecord(final boolean isNewRecord, final AttendanceRecord record) {
        return mDatabase.attendanceRecordDao().insertOrUpdateRecord(isNewRecord, record);
    }

    public void deleteRecord(final AttendanceRecord record) {
        // A null record is dropped without touching the executor or the database.
        if (record != null) {
            executor.diskIO().execute(() -> mDatabase.attendanceRecordDao().deleteRecord(record));
        }

    }
}
