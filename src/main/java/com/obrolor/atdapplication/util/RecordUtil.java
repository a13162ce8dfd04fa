/*
 * Helpers for attendance records: calendar checks on dates, parsing of year-month-day text, string
 * resources for break and presence reason codes, and holiday day records. getWorkedDayHolidays
 * uses the other helpers. It walks each day of a range and uses getDayNumber to skip Saturdays and
 * Sundays unless they are included. It then calls isHoliday with every holiday's from/to text in
 * that day's year. getDateFromString yields midnight dates, which match the 00:00:00 start that
 * isHoliday builds. Each of the three reason lookups throws IllegalStateException for a code it
 * does not list.
 */
package com.obrolor.atdapplication.util;

import android.annotation.SuppressLint;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.model.DayRecord;
import com.obrolor.atdapplication.data.model.Holiday;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecordUtil {

    /**
     * Returns Calendar.DAY_OF_WEEK for the date in the default time zone, so 1 is Calendar.SUNDAY
     * and 7 is Calendar.SATURDAY.
     */
    public static int getDayNumber(Date date) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Tests whether calDate falls in the holiday range within recordYear, from the start of the
     * sDateFrom day to 23:59:59 of the sDateTo day, with both ends included. sDateFrom and sDateTo
     * carry no year: each is appended to recordYear and a dash, so each must read as month-day
     * text in MM-dd form. A range whose start falls after its end in that year matches no date.
     * Text that fails to parse makes the method return false.
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean isHoliday(Date calDate, String sDateFrom, String sDateTo, int recordYear) {
        try {
            Date dateFrom = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US).parse(recordYear + "-" + sDateFrom + " 00:00:00");
            Date dateTo = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US).parse(recordYear + "-" + sDateTo + " 23:59:59");

            // The equals checks cover instants exactly on a bound, because after and before are
            // strict.
            return calDate.equals(dateFrom) || calDate.equals(dateTo) ||
                    (calDate.after(dateFrom) && calDate.before(dateTo));
        } catch (ParseException ignored) {
            return false;
        }
    }

    /**
     * Parses year-month-day text into a Date at local midnight. The result is null unless there
     * are exactly three dash-separated tokens and each token is an integer. A null dateStr throws
     * NullPointerException. Calendar is lenient by default, so out-of-range parts roll over: a day
     * of 32 moves into the following month.
     */
    public static Date getDateFromString(String dateStr) {

        String[] tokens = dateStr.split("-");

        if (tokens.length != 3) {
            return null;
        }

        int year;       // Y
        int month;      // M
        int day;        // D

        try {
            year = Integer.parseInt(tokens[0]);
            // Calendar months are zero-based, so a month token of 03 becomes index 2.
            month = Integer.parseInt(tokens[1]) - 1;
            day = Integer.parseInt(tokens[2]);
        } catch (NumberFormatException e) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        // calendar.set(year, month, day) keeps the current time of day, so hour, minute, second
        // and millisecond are cleared to land exactly on midnight. This lets isHoliday match the
        // start of a range with equals.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Maps each of the four break reason codes to its string resource. The doctor code shares
     * R.string.doctor with the presence reason lookup. Any other code throws
     * IllegalStateException, so a new break code needs a case here.
     */
    public static int getBreakReasonResId(int breakReason) {

        int stringId;
        switch (breakReason) {
            case Constant.BREAK_REASON_DAY_LEAVE: {
                stringId = R.string.day_leave;
                break;
            }
            case Constant.BREAK_REASON_LUNCH: {
                stringId = R.string.lunch_break;
                break;
            }
            case Constant.BREAK_REASON_SMOKE: {
                stringId = R.string.smoking_break;
                break;
            }
            case Constant.BREAK_REASON_DOCTOR: {
                stringId = R.string.doctor;
                break;
            }
            default:
                throw new IllegalStateException("Unexpected value: " + breakReason);
        }

        return stringId;
    }

    /**
     * Returns the full-label resource for a presence reason code. It lists the same 26 codes as
     * getPresentReasonShortResId. A code added to one method but not the other throws
     * IllegalStateException when looked up in the other.
     */
    public static int getPresentReasonResId(int presentReason) {

        int stringId;
        switch (presentReason) {
            case Constant.PRESENCE_REASON_AT_OFFICE:
                stringId = R.string.at_office;
                break;
            case Constant.PRESENCE_REASON_BUSINESS:
                stringId = R.string.business_trip;
                break;
            case Constant.PRESENCE_REASON_SICK:
                stringId = R.string.sick_leave;
                break;
            case Constant.PRESENCE_REASON_HOME_OFFICE:
                stringId = R.string.home_office;
                break;
            case Constant.PRESENCE_REASON_VACATION:
                stringId = R.string.vacation;
                break;
            case Constant.PRESENCE_REASON_HOLIDAY:
                stringId = R.string.holiday;
                break;
            case Constant.PRESENCE_REASON_DOWNTIME:
                stringId = R.string.downtime;
                break;
            case Constant.PRESENCE_REASON_NON_PAID:
                stringId = R.string.non_paid_leave;
                break;
            case Constant.PRESENCE_REASON_PAID:
                stringId = R.string.paid_leave;
                break;
            case Constant.PRESENCE_REASON_NON_EXCUSED_ABSENCE:
                stringId = R.string.non_excused_absence;
                break;
            case Constant.PRESENCE_REASON_DOCTOR:
                stringId = R.string.doctor;
                break;
            case Constant.PRESENCE_REASON_PARENTAL:
                stringId = R.string.parental_leave;
                break;
            case Constant.PRESENCE_REASON_ILL_EMPLOYER:
                stringId = R.string.illness_employer;
                break;
            case Constant.PRESENCE_REASON_ILL_EMPLOYEE:
                stringId = R.string.illness_by_employee;
                break;
            case Constant.PRESENCE_REASON_ILL_ACCIDENT:
                stringId = R.string.illness_by_work;
                break;
            case Constant.PRESENCE_REASON_ILL_OCCUPATION:
                stringId = R.string.illness_by_occupation;
                break;
            case Constant.PRESENCE_REASON_QUARANTINE:
                stringId = R.string.quarantine;
                break;
            case Constant.PRESENCE_REASON_NURSING:
                stringId = R.string.nursing;
                break;
            case Constant.PRESENCE_REASON_LONG_NURSING:
                stringId = R.string.long_term_nursing;
                break;
            case Constant.PRESENCE_REASON_NURSING_SOLI:
                stringId = R.string.nursing_solitary;
                break;
            case Constant.PRESENCE_REASON_NURSING_CLOSED_SCHOOL:
                stringId = R.string.nursing_school_facilities;
                break;
            case Constant.PRESENCE_REASON_MATERNITY:
                stringId = R.string.maternity_leave;
                break;
            case Constant.PRESENCE_REASON_MATERNITY_PARENT:
                stringId = R.string.maternity_leave_parental;
                break;
            case Constant.PRESENCE_REASON_FATHER_PARENTING:
                stringId = R.string.father_parenting_leave;
                break;
            case Constant.PRESENCE_REASON_POSTPARTUM:
                stringId = R.string.parental_pos_care;
                break;
            case Constant.PRESENCE_REASON_MILITARY:
                stringId = R.string.military_training;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + presentReason);
        }

        return stringId;
    }

    /**
     * Short-label counterpart of getPresentReasonResId, using the resources whose names end in
     * _sort. A code not listed here throws IllegalStateException.
     */
    public static int getPresentReasonShortResId(int presentReason) {

        int stringId;
        switch (presentReason) {
            case Constant.PRESENCE_REASON_AT_OFFICE: {
                stringId = R.string.at_office_sort;
                break;
            }
            case Constant.PRESENCE_REASON_BUSINESS: {
                stringId = R.string.business_trip_sort;
                break;
            }
            case Constant.PRESENCE_REASON_SICK: {
                stringId = R.string.illness_sort;
                break;
            }
            case Constant.PRESENCE_REASON_HOME_OFFICE: {
                stringId = R.string.home_office_sort;
                break;
            }
            case Constant.PRESENCE_REASON_VACATION: {
                stringId = R.string.vacation_sort;
                break;
            }
            case Constant.PRESENCE_REASON_HOLIDAY: {
                stringId = R.string.holiday_sort;
                break;
            }
            case Constant.PRESENCE_REASON_DOWNTIME: {
                stringId = R.string.downtime_sort;
                break;
            }
            case Constant.PRESENCE_REASON_NON_PAID: {
                stringId = R.string.non_paid_leave_sort;
                break;
            }
            case Constant.PRESENCE_REASON_PAID: {
                stringId = R.string.paid_leave_sort;
                break;
            }
            case Constant.PRESENCE_REASON_NON_EXCUSED_ABSENCE: {
                stringId = R.string.non_excused_absence_sort;
                break;
            }
            case Constant.PRESENCE_REASON_DOCTOR: {
                stringId = R.string.doctor_sort;
                break;
            }
            case Constant.PRESENCE_REASON_PARENTAL: {
                stringId = R.string.parental_leave_sort;
                break;
            }
            case Constant.PRESENCE_REASON_ILL_EMPLOYER: {
                stringId = R.string.illness_employer_sort;
                break;
            }
            case Constant.PRESENCE_REASON_ILL_EMPLOYEE: {
                stringId = R.string.illness_by_employee_sort;
                break;
            }
            case Constant.PRESENCE_REASON_ILL_ACCIDENT: {
                stringId = R.string.illness_by_work_sort;
                break;
            }
            case Constant.PRESENCE_REASON_ILL_OCCUPATION: {
                stringId = R.string.illness_by_occupation_sort;
                break;
            }
            case Constant.PRESENCE_REASON_QUARANTINE: {
                stringId = R.string.quarantine_sort;
                break;
            }
            case Constant.PRESENCE_REASON_NURSING: {
                stringId = R.string.nursing_sort;
                break;
            }
            case Constant.PRESENCE_REASON_LONG_NURSING: {
                stringId = R.string.long_term_nursing_sort;
                break;
            }
            case Constant.PRESENCE_REASON_NURSING_SOLI: {
                stringId = R.string.nursing_solitary_sort;
                break;
            }
            case Constant.PRESENCE_REASON_NURSING_CLOSED_SCHOOL: {
                stringId = R.string.nursing_school_facilities_sort;
                break;
            }
            case Constant.PRESENCE_REASON_MATERNITY: {
                stringId = R.string.maternity_leave_sort;
                break;
            }
            case Constant.PRESENCE_REASON_MATERNITY_PARENT: {
                stringId = R.string.maternity_leave_parental_sort;
                break;
            }
            case Constant.PRESENCE_REASON_FATHER_PARENTING: {
                stringId = R.string.father_parenting_leave_sort;
                break;
            }
            case Constant.PRESENCE_REASON_POSTPARTUM: {
                stringId = R.string.parental_pos_care_sort;
                break;
            }
            case Constant.PRESENCE_REASON_MILITARY: {
                stringId = R.string.military_training_sort;
                break;
            }
            default: {
                throw new IllegalStateException("Unexpected value: " + presentReason);
            }
        }

        return stringId;
    }

    /**
     * Builds one holiday DayRecord for each matching holiday entry on each day from dateFrom to
     * dateTo, both included. Saturdays and Sundays are skipped unless includeSat or includeSun
     * lets them through. A null holidaysList, or a dateFrom after dateTo, gives an empty list. A
     * day covered by two overlapping holiday entries produces two records. Each record carries the
     * planned hours in milliseconds and a reason list that holds only PRESENCE_REASON_HOLIDAY.
     */
    public static List<DayRecord> getWorkedDayHolidays(Date dateFrom, Date dateTo, List<Holiday> holidaysList,
                                                       float hourPlan, boolean includeSat, boolean includeSun) {
        List<DayRecord> holidays = new ArrayList<>();

        if (holidaysList == null) {
            return holidays;
        }

        Calendar calendar = Calendar.getInstance();

        // The same list object is passed to every record built in this call.
        List<Integer> reason = new ArrayList<>();
        reason.add(Constant.PRESENCE_REASON_HOLIDAY);

        // tempDate keeps dateFrom's time of day at every step, because adding a day to the
        // calendar keeps the time. isHoliday then compares that instant against the holiday
        // bounds.
        Date tempDate = dateFrom;
        while (!tempDate.after(dateTo)) {

            int dayOfWeek = getDayNumber(tempDate);

            calendar.setTime(tempDate);
            // This takes the year of the day being checked, so a range that spans a year end tests
            // each holiday against the right year.
            int recordYear = calendar.get(Calendar.YEAR);

            boolean isWeekend = ((dayOfWeek == Calendar.SUNDAY) || (dayOfWeek == Calendar.SATURDAY));
            // A weekend day counts as a working day when its include flag is set.
            if (((dayOfWeek == Calendar.SUNDAY) && includeSun) || ((dayOfWeek == Calendar.SATURDAY) && includeSat)) {
                isWeekend = false;
            }

            if (!isWeekend) {

                for (Holiday holiday : holidaysList) {
                    if (isHoliday(tempDate, holiday.getFrom(), holiday.getTo(), recordYear)) {

                        // Converts hours to milliseconds: an hourPlan of 8 gives 60000 * 8 * 60 =
                        // 28,800,000, and 7.5 gives 27,000,000. The product is computed in float
                        // before the cast to long.
                        long timeInMillis = (long) (60000.0F * hourPlan * 60.0F);

                        DayRecord dayRecord = new DayRecord(
                                tempDate,
                                tempDate,
                                tempDate,
                                timeInMillis,
                                0,
                                reason);

                        holidays.add(dayRecord);
                    }
                }
            }

            // The calendar still holds tempDate from the setTime call above, so adding one day
            // here makes the next pass start exactly one day later.
            calendar.add(Calendar.DATE, 1);
            tempDate = calendar.getTime();
        }

        return holidays;
    }

    // Check if the given year, month and day lie before today's date
    public static boolean isDateBeforeToday(int year, int month, int day) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        int todayYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so callers must pass month the same way, with 0 for
        // January. A date equal to today returns false.
        int todayMonth = calendar.get(Calendar.MONTH);
        int todayDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (year < todayYear) {
            return true;
        } else if (year == todayYear) {
            if (month < todayMonth) {
                return true;
            } else if (month == todayMonth) {
                return day < todayDay;
            }
        }

        return false;
    }
}
