/*
 * Singleton over the attendance record DAO. Every method except deleteRecord forwards to the DAO
 * on the calling thread and returns its result directly. deleteRecord is queued on the shared
 * disk-IO executor and returns before the row is removed. Check-in, check-out, day summary and
 * leave-range registration are each a single DAO call, so any logic behind them lives in the DAO.
 */
package com.obrolor.atdapplication.datarepository;

import com.obrolor.atdapplication.data.AppDatabase;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.data.model.DayRecord;
import com.obrolor.atdapplication.util.AppExecutors;

import java.util.Date;
import java.util.List;

public class AttendanceRecordRepository {

    private static AttendanceRecordRepository sInstance;
    private final AppDatabase mDatabase;

    /**
     * Public, so instances can also be created apart from getInstance.
     */
    public AttendanceRecordRepository(final AppDatabase database){
        mDatabase = database;
    }

    /**
     * Double-checked locking. Only the first call's database is used, and later arguments are
     * ignored.
     */
    public static AttendanceRecordRepository getInstance(final AppDatabase database){
        if(sInstance == null){
            synchronized (AttendanceRecordRepository.class){
                if(sInstance == null){
                    sInstance = new AttendanceRecordRepository(database);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the record list the DAO produces for this check-in.
     */
    public List<AttendanceRecord> checkInRecord(long employeeId, String projectName, int punchMethod){
        return mDatabase.attendanceRecordDao().checkInRecord(employeeId, projectName, punchMethod);
    }

    public List<AttendanceRecord> addCheckOutTime(long employeeId, Date timeOut, int breakReason, int punchMethod){
        return mDatabase.attendanceRecordDao().addCheckOutTime(employeeId, timeOut, breakReason, punchMethod);
    }

    /**
     * Returns the DAO's DayRecord, whose getBreakMinutes works from its times and worked duration.
     */
    public DayRecord getDayRecordNow(long employeeId){
        return mDatabase.attendanceRecordDao().getDayRecordNow(employeeId);
    }

    public List<AttendanceRecord> getExistRecords(long employeeId, Date dateFrom, Date dateTo,
                                                  boolean includeSat, boolean includeSun){
        return mDatabase.attendanceRecordDao().getExistRecords(employeeId, dateFrom, dateTo, includeSat, includeSun);
    }

    /**
     * Passes the date range, the reason codes and the weekend and holiday-overwrite flags
     * unchanged to a single DAO call.
     */
    public List<AttendanceRecord> registerLeaveRecords(Date dateFrom, Date dateTo,
                                                       int presentReason, int breakReason,
                                                       long employeeId, String projectName,
                                                       int punchMethod,
                                                       boolean includeSat, boolean includeSun, boolean overwriteHoliday){

        return mDatabase.attendanceRecordDao().registerLeaveRecords(dateFrom,dateTo,presentReason,breakReason,employeeId,projectName,punchMethod, includeSat, includeSun, overwriteHoliday);
    }

    // CRUD
    public void deleteRecord(final AttendanceRecord record) {
        // Runs asynchronously, so a read issued right after this call may still see the record.
        AppExecutors.getInstance().diskIO().execute(() -> {
            mDatabase.attendanceRecordDao().deleteRecord(record);
        });
    }
}
