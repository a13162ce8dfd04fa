/*
 * Singleton that exposes one employee's attendance records between two dates as LiveData, by
 * forwarding to the attendance record DAO.
 */
package com.obrolor.atdapplication.datarepository;

import androidx.lifecycle.LiveData;

import com.obrolor.atdapplication.data.AppDatabase;
import com.obrolor.atdapplication.data.model.AttendanceRecord;

import java.util.Date;
import java.util.List;

public class RecordListEmployeeDayRepository {

    private static RecordListEmployeeDayRepository sInstance;
    private final AppDatabase mDatabase;

    public RecordListEmployeeDayRepository(final AppDatabase database){
        mDatabase = database;
    }

    /**
     * Only the first call's database is used; later arguments are ignored.
     */
    public static RecordListEmployeeDayRepository getInstance(final AppDatabase database){
        if(sInstance == null){
            synchronized (RecordListEmployeeDayRepository.class){
                if(sInstance == null){
                    sInstance =  new RecordListEmployeeDayRepository(database);
                }
            }
        }
        return sInstance;
    }

    /**
     * The caller supplies both bounds, for example midnight and the last millisecond of a day. The
     * DAO applies the range and returns LiveData that updates as records change.
     */
    public LiveData<List<AttendanceRecord>> getRecordsAtDateByEmployee(Date dayBegin, Date dayEnd, long employeeId){

        return mDatabase.attendanceRecordDao().getRecordsAtDateByEmployeeSync(dayBegin, dayEnd, employeeId);
    }
}
