/*
 * Holds the attendance logic that sits on top of the record queries: the query and write methods
 * are left abstract for a subclass, and the concrete methods turn dates into day windows and
 * combine those queries. A day window runs from 00:00:00.000 to 23:59:59.999 in the default time
 * zone. The methods that work with dates each build their own Calendar, and the class holds no
 * fields. getDayRecords and getDayRecordNow read records per day and total the worked time minus
 * breaks, and checkInRecord and addCheckOutTime open and close a punch record.
 * registerLeaveRecords and getExistRecords walk a range of days through dateInterval, and
 * insertOrUpdateRecord guards manual edits with isTimeInOutValid.
 */
package com.obrolor.atdapplication.data.dao;

import androidx.lifecycle.LiveData;

import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.data.model.DayRecord;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.Holiday;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class AttendanceRecordDao {

    /**
     * Scans every day from dateFrom to dateTo and returns one DayRecord for each day that has
     * records, for one employee and optionally one project. Days without records add nothing, so
     * the list can be shorter than the number of days. For each day it sums the closed records,
     * subtracts the employee's minimum break when it is due, and takes the first check-in and last
     * check-out from the order the records come in.
     */
    public List<DayRecord> getDayRecords(Date dateFrom, Date dateTo, long employeeId, String projectName, boolean isManager) {
        List<DayRecord> dayRecords = new ArrayList<>();

        Calendar c = Calendar.getInstance();

        // collect every day of the interval
        List<Date> dates = new ArrayList<>();
        c.setTime(dateTo);
        c.set(Calendar.HOUR_OF_DAY,0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date dayTo = c.getTime();
        c.setTime(dateFrom);
        // now is read once, so every day of the scan is compared against the same instant.
        Date now = new Date();
        // Steps in whole days from dateFrom's clock time while still before the start of dateTo's
        // day. dateTo is added after the loop, so its day comes once whatever the clock times,
        // and dateFrom later than dateTo still yields the single day of dateTo.
        while (c.getTime().before(dayTo)) {
            dates.add(c.getTime());
            c.add(Calendar.DATE,1);
        }
        // include dateTo
        dates.add(dateTo);

        for(Date date : dates) {
            // Each listed date, whatever its clock time, is widened to its full day so the queries
            // below cover the whole day.
            c.setTime(date);
            c.set(Calendar.HOUR_OF_DAY,0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            Date minDate = c.getTime();
            c.set(Calendar.HOUR_OF_DAY,23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
            Date maxDate = c.getTime();
            // today is skipped unless isManager is set
            if(now.equals(minDate) || now.equals(maxDate) || (now.after(minDate) && now.before(maxDate)) ) {
                if(!isManager) continue;
            }

            // get records of existing dates
            List<AttendanceRecord> records;
            // projectName must not be null; an empty string queries the employee's records across
            // all projects, and any other value limits them to that project.
            if(projectName.length() > 0) {
                records = getRecordsAtDateByEmployeeProject(minDate, maxDate, employeeId, projectName);
            } else {
                records = getRecordsAtDateByEmployee(minDate, maxDate, employeeId);
            }
            DayRecord dayRecord = new DayRecord();
            // An empty day leaves the DayRecord created above unused, so it is never added to the
            // result.
            if(records == null || records.size() == 0) {
            } else {
                // more reasons can be put next to each other
                List<Integer> reasons = new ArrayList<>();
                // day have records, calculate them
                long workedDurationMS = 0L;
                for (AttendanceRecord record : records) {
                    // reasons
                    int reason = record.getPresentReason();
                    // Each presence reason is kept once, in the order it is first seen, even when
                    // several records share it.
                    if(!reasons.contains(reason)) reasons.add(reason);
                    // A record that is still open, with no time out, adds its reason but no worked
                    // time.
                    if(record.getTimeOut() == null) {
                        continue;
                    }
                    // worked duration in MS
                    long duration = record.getTimeOut().getTime() - record.getTimeIn().getTime();
                    workedDurationMS += duration;
                }
                // minimum break
                Employee employee = loadEmployee(employeeId);
                int in_minuteToSubtract = 0;
                // The break applies only once the day's total reaches minBreakPeriod hours. For
                // example, with minBreakPeriod 6 and minBreakMinutes 30, a day with 7 h worked
                // loses 30 minutes, while a day with 5 h worked loses none. A missing employee
                // means no break.
                if (employee != null && workedDurationMS >= employee.getMinBreakPeriod() * 60L * 60L * 1000L && employee.getMinBreakMinutes() > 0) {
                    in_minuteToSubtract = employee.getMinBreakMinutes();
                }

                // add values to day record
                dayRecord.setPresentReason(reasons);
                // These are the earliest check-in and latest check-out only if the query returns
                // records in time order; if the last record is still open, the max time out is
                // null.
                dayRecord.setMinTimeIn(records.get(0).getTimeIn());
                dayRecord.setMaxTimeOut(records.get(records.size()-1).getTimeOut());
                // Minutes become milliseconds here, so 30 minutes takes 1,800,000 ms off the sum.
                dayRecord.setWorkedDuration(workedDurationMS - in_minuteToSubtract * 60000L);
                dayRecords.add(dayRecord);
            }
        }

        return dayRecords;
    }

    /**
     * Builds today's DayRecord for one employee across all projects, or returns null when today
     * has no records. Unlike getDayRecords, it counts an open record up to the current instant,
     * and it also measures lunch breaks, subtracting whichever is larger, the lunch time or the
     * minimum break.
     */
    public DayRecord getDayRecordNow(long employeeId) {
        Date now = new Date();

        Calendar c = Calendar.getInstance();

        c.setTime(now);
        c.set(Calendar.HOUR_OF_DAY,0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date minDate = c.getTime();
        c.set(Calendar.HOUR_OF_DAY,23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        Date maxDate = c.getTime();

        // get records of existing dates
        List<AttendanceRecord> records = getRecordsAtDateByEmployee(minDate, maxDate, employeeId);

        DayRecord dayRecord = new DayRecord();
        if(records == null || records.size() == 0) {
            return null;
        } else {
            // day have records, calculate them
            long workedDurationMS = 0;
            for (AttendanceRecord record : records) {
                if(record.getTimeOut() != null) {
                    // worked duration in MS
                    long duration = record.getTimeOut().getTime() - record.getTimeIn().getTime();
                    workedDurationMS += duration;
                } else {
                    // An open record counts as worked up to now, so the result grows while the
                    // employee stays checked in.
                    workedDurationMS += now.getTime() - record.getTimeIn().getTime();
                }
            }
            // minimum break in minuts
            int minimumBreak = 0;
            Employee employee = loadEmployee(employeeId);
            if (employee != null && workedDurationMS >= employee.getMinBreakPeriod() * 60L * 60L * 1000L && employee.getMinBreakMinutes() > 0) {
                minimumBreak = employee.getMinBreakMinutes();
            }
            // The two constants are passed as status and breakReason.
            int hasLaunchBreak = isLunchBreak(employeeId, minDate, maxDate, Constant.CHECK_IN_STATUS_CLOSE, Constant.BREAK_REASON_LUNCH);
            long launchBreakMs = 0;
            // A record's lunch gap runs from its time out to the next record's time in. The loop
            // stops one record short of the end because the last record has no next one.
            if (hasLaunchBreak > 0) {
                for (int i = 0; i < records.size()-1; i ++) {
                    if (records.get(i).getBreakReason() == Constant.BREAK_REASON_LUNCH) {
                        Date timeOut = records.get(i).getTimeOut();
                        Date timeIn = records.get(i + 1).getTimeIn();
                        // A pair is skipped when either time is missing, so a lunch break that is
                        // still open adds nothing.
                        if (timeOut != null && timeIn != null) {
                            launchBreakMs += (timeIn.getTime() - timeOut.getTime());
                        }
                    }
                }
            }
            // launch break and minimum break only maximum break is minus
            int break_minutes = (int) (launchBreakMs/60000);
            break_minutes = Math.max(break_minutes, minimumBreak);

            // add values to day record
            dayRecord.setMinTimeIn(records.get(0).getTimeIn());
            // Both max values come from the last record, so an open last record yields its time in
            // with a null time out.
            dayRecord.setMaxTimeIn(records.get(records.size()-1).getTimeIn());
            dayRecord.setMaxTimeOut(records.get(records.size()-1).getTimeOut());
            dayRecord.setWorkedDuration(workedDurationMS - break_minutes*60000L);
            return dayRecord;
        }
    }

    /**
     * Called with a single instant, and both punch methods below call size() on the result, so it
     * must be a list rather than null; a non-empty result makes them write nothing.
     */
    abstract List<AttendanceRecord> recordsScheduledAt(long employeeId, Date date);

    /**
     * if nothing is scheduled at that time, close the open check-in of that day
     * with the check-out time
     * @return records scheduled at that time, or null if no open check-in exists
     */
    public List<AttendanceRecord> addCheckOutTime(long employeeId, Date date, int breakReason, int punchMethod) {
        List<AttendanceRecord> checkoutRecords = recordsScheduledAt(employeeId, date);
        if (checkoutRecords.size() == 0) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            Date minDate = c.getTime();
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
            Date maxDate = c.getTime();
            AttendanceRecord checkInTimeRecord = isOpenCheckInRecordsExist(employeeId, minDate, maxDate, Constant.CHECK_IN_STATUS_OPEN);
            if (checkInTimeRecord == null) {
                return null;
            }
            checkInTimeRecord.setTimeOut(date);
            // The punch method is changed only to PIN; any other method leaves the one stored at
            // check-in.
            if (punchMethod == Constant.PUNCH_METHOD_PIN) {
                checkInTimeRecord.setPinchMethod(Constant.PUNCH_METHOD_PIN);
            }
            checkInTimeRecord.setBreakReason(breakReason);
            checkInTimeRecord.setStatus(Constant.CHECK_IN_STATUS_CLOSE);
            updateRecord(checkInTimeRecord);
        }
        return checkoutRecords;
    }

    /**
     * insert check in, if checked in at the same date return that record
     * @return If exists record where employee is checked we also return it
     */
    public List<AttendanceRecord> checkInRecord(long employeeId, String projectName, int pinchMethod) {
        List<AttendanceRecord> checkinRecords = new ArrayList<>();
        // get today's date
        Date now = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date minDate = c.getTime();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        Date maxDate = c.getTime();
        AttendanceRecord checkInTime = isRecordsOpen(employeeId, minDate, maxDate, Constant.CHECK_IN_STATUS_OPEN);
        if (checkInTime != null) {
            // if have return it
            checkinRecords.add(checkInTime);
        } else {
            // search if exists records to the same time
            List<AttendanceRecord> records = recordsScheduledAt(employeeId, now);

            if (records.size() == 0) {
                // create new one
                AttendanceRecord newRecord = new AttendanceRecord(now, null, Constant.CHECK_IN_STATUS_OPEN, Constant.PRESENCE_REASON_AT_OFFICE, 0
                        , employeeId, projectName, pinchMethod);
                insert(newRecord);
            }
            return records;
        }
        return checkinRecords;
    }

    /**
     * Collects the records recordsExist finds in a daily window on each day of the range, and
     * skips Saturdays and Sundays unless the matching flag is set. For example, Mon 09:00 to Wed
     * 17:30 queries three windows, 09:00 to 17:30 on each day.
     */
    public List<AttendanceRecord> getExistRecords(long employeeId, Date dateFrom, Date dateTo, boolean isSaturdayWorker, boolean isSundayWorker) {
        List<AttendanceRecord> existingRecords = new ArrayList<>();
        List<Date> dates = dateInterval(dateFrom, dateTo);
        Calendar c = Calendar.getInstance();
        // copy hours from start and end date
        c.setTime(dateFrom);
        int hourOfDayFrom = c.get(Calendar.HOUR_OF_DAY);
        int minuteFrom = c.get(Calendar.MINUTE);
        c.setTime(dateTo);
        int hourOfDayTo = c.get(Calendar.HOUR_OF_DAY);
        int minuteTo = c.get(Calendar.MINUTE);

        // set hour and minute to all records
        for (Date date : dates) {
            c.setTime(date);
            c.set(Calendar.HOUR_OF_DAY, hourOfDayFrom);
            c.set(Calendar.MINUTE, minuteFrom);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            Date fromDate = c.getTime();
            c.set(Calendar.HOUR_OF_DAY, hourOfDayTo);
            c.set(Calendar.MINUTE, minuteTo);
            Date toDate = c.getTime();
            // The weekday is read after c moves to toDate, which stays on the same calendar day as
            // fromDate.
            int weekDay = c.get(Calendar.DAY_OF_WEEK);
            if (weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY) {
                if((isSaturdayWorker && weekDay == Calendar.SATURDAY) || (isSundayWorker && (weekDay == Calendar.SUNDAY))) {

                } else {
                    continue;
                }
            }
            List<AttendanceRecord> records = recordsExist(employeeId, fromDate, toDate);
            if(records == null || records.size() == 0) {

            } else {
                existingRecords.addAll(records);
            }
        }
        return existingRecords;
    }

    public abstract void insert(AttendanceRecord record);

    abstract List<AttendanceRecord> recordsExist(long employeeId, Date dateFrom, Date dateTo);

    public abstract List<Holiday> getHolidaysAsync();

    public abstract LiveData<List<AttendanceRecord>> getRecordsAtDateByEmployeeSync(Date dateFrom, Date dateTo, long employeeId);

    public abstract List<AttendanceRecord> getRecordsAtDateByEmployeeProject(Date dateFrom, Date dateTo, long employeeId, String projectName);

    public abstract List<AttendanceRecord> getRecordsAtDateByEmployee(Date dateFrom, Date dateTo, long employeeId);

    public abstract void updateRecord(AttendanceRecord record);

    public abstract void deleteRecord(AttendanceRecord record);

    abstract Employee loadEmployee(long employeeId);

    abstract AttendanceRecord isOpenCheckInRecordsExist(long employeeId, Date dateFrom, Date dateTo, int status);

    abstract AttendanceRecord isRecordsOpen(long employeeId, Date dateFrom, Date dateTo, int status);

    abstract Integer isTimeInOutValid(long employeeId, Date timeIn, Date timeOut);

    abstract Integer isTimeInOutValid(long employeeId, Date timeIn, Date timeOut, long recordId);

    abstract Integer isLunchBreak(long employeeId, Date dateFrom, Date dateTo, int status, int breakReason);



    /**
     * Returns 1 and writes nothing when isTimeInOutValid reports a positive count for the record's
     * times; otherwise it inserts or updates and returns 0. Updates use the overload that also
     * takes the record's id.
     */
    public int insertOrUpdateRecord(boolean addNewRecord, AttendanceRecord attendanceRecord) {
        if(addNewRecord) {
            // check time intervals of already created records
            if(isTimeInOutValid(attendanceRecord.getEmployeeId(), attendanceRecord.getTimeIn(), attendanceRecord.getTimeOut()) > 0) {
                // record is not valid in time interval
                return 1;
            }
            insert(attendanceRecord);
        } else {
            // check time intervals of already created records
            if(isTimeInOutValid(attendanceRecord.getEmployeeId(), attendanceRecord.getTimeIn(), attendanceRecord.getTimeOut(), attendanceRecord.getId()) > 0) {
                // record is not valid in time interval
                return 1;
            }
            // update old record
            updateRecord(attendanceRecord);
        }
        return 0;
    }

    /**
     * Writes one closed record for each day of the range, running from dateFrom's hour and minute
     * to dateTo's, and returns the inserted records in day order. A day is skipped when it falls
     * in a holiday, unless overWriteHoliday is set. It is also skipped when it is a Saturday or
     * Sunday whose flag is off.
     */
    public List<AttendanceRecord> registerLeaveRecords(Date dateFrom, Date dateTo, int presentReason, int breakReason, long employeeId, String projectName, int pinchMethod, boolean includeSat, boolean includeSun, boolean overWriteHoliday) {
        List<AttendanceRecord> leaveRequests = new ArrayList<>();
        List<Date> leaveDates = dateInterval(dateFrom, dateTo);
        Calendar c = Calendar.getInstance();

        // copy hours from start and end date
        c.setTime(dateFrom);
        int hourOfDayFrom = c.get(Calendar.HOUR_OF_DAY);
        int minuteFrom = c.get(Calendar.MINUTE);
        c.setTime(dateTo);
        int hourOfDayTo = c.get(Calendar.HOUR_OF_DAY);
        int minuteTo = c.get(Calendar.MINUTE);

        // load holidays
        List<Holiday> holidays = getHolidaysAsync();

        // set hour and minute to all records
        for (Date date : leaveDates) {
            boolean isHoliday = false;
            if (!overWriteHoliday) {
                for (Holiday holiday : holidays) {
                    // Holiday bounds hold only month and day, split on '-', with the month
                    // 1-based. The year is the leave date's.
                    c.setTime(date);
                    String[] from = holiday.getFrom().split("-");
                    c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(from[1]));
                    c.set(Calendar.MONTH, Integer.parseInt(from[0]) - 1);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    Date minHolidayDate = c.getTime();
                    String[] to = holiday.getTo().split("-");
                    c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(to[1]));
                    c.set(Calendar.MONTH, Integer.parseInt(to[0]) - 1);
                    c.set(Calendar.HOUR_OF_DAY, 23);
                    c.set(Calendar.MINUTE, 59);
                    c.set(Calendar.SECOND, 59);
                    c.set(Calendar.MILLISECOND, 999);
                    Date maxHolidayDate = c.getTime();
                    // The leave date still carries dateFrom's clock time, and the window runs to
                    // 23:59:59.999 on the last holiday day. So a holiday given as 12-24 to 12-26
                    // skips a leave day on 25 December at any hour.
                    if (date.equals(minHolidayDate) || date.equals(maxHolidayDate) || (date.after(minHolidayDate) && date.before(maxHolidayDate))) {
                        isHoliday = true;
                    }
                    if(isHoliday) break;
                }
            }
            if(isHoliday) continue;

            // The holiday loop may have left c on a holiday bound, so c is reset to the leave date
            // before the record times are built.
            c.setTime(date);
            c.set(Calendar.HOUR_OF_DAY, hourOfDayFrom);
            c.set(Calendar.MINUTE, minuteFrom);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            Date fromDate = c.getTime();
            c.set(Calendar.HOUR_OF_DAY, hourOfDayTo);
            c.set(Calendar.MINUTE, minuteTo);
            Date toDate = c.getTime();
            int weekDay = c.get(Calendar.DAY_OF_WEEK);
            if (weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY) {
                if((includeSat && weekDay == Calendar.SATURDAY) || (includeSun && (weekDay == Calendar.SUNDAY))) {

                } else {
                    // don't include saturday and sunday
                    continue;
                }
            }
            // Leave records are stored already closed with both times set, unlike the open record
            // that checkInRecord creates.
            AttendanceRecord record = new AttendanceRecord(fromDate, toDate, Constant.CHECK_IN_STATUS_CLOSE, presentReason, breakReason
                    , employeeId, projectName, pinchMethod);
            insert(record);
            leaveRequests.add(record);
        }
        return leaveRequests;
    }

    // every day from dateFrom to dateTo, keeping the time of dateFrom
    private List<Date> dateInterval(Date dateFrom, Date dateTo) {
        List<Date> dates = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTime(dateFrom);
        // The bound is inclusive but compares full instants. From Mon 09:00 to Wed 08:00 yields
        // Mon and Tue only, and a dateFrom after dateTo yields an empty list.
        while (!c.getTime().after(dateTo)) {
            dates.add(c.getTime());
            c.add(Calendar.DATE,1);
        }
        return dates;
    }
}
