/*
 * Holds one employee's attendance figures for a day: earliest time in, latest time in, latest time
 * out, worked duration and present reasons. It is not a Room entity. Its break time is derived
 * from the times rather than read from the breakMinutes field: the span from the first time in to
 * the last time out, or to now, less the worked duration.
 */
package com.obrolor.atdapplication.data.model;

import com.obrolor.atdapplication.base.Constant;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayRecord {

    private Date minTimeIn;
    private Date maxTimeIn;
    private Date maxTimeOut;
    private long workedDuration;
    private int breakMinutes;
    List<Integer> presentReasons;

    public DayRecord(Date minTimeIn, Date maxTimeIn, Date maxTimeOut,
                     long workedDuration, int breakMinutes, List<Integer> presentReasons) {

        this.minTimeIn = minTimeIn;
        this.maxTimeIn = maxTimeIn;
        this.maxTimeOut = maxTimeOut;
        // Milliseconds, since getBreakMinutes subtracts it directly from a span of epoch
        // milliseconds.
        this.workedDuration = workedDuration;
        this.breakMinutes = breakMinutes;
        this.presentReasons = presentReasons;
    }

    /**
     * Empty form whose fields are filled through the setters.
     */
    public DayRecord(){

    }

    public Date getMinTimeIn() {
        return this.minTimeIn;
    }

    public Date getMaxTimeIn() {
        return this.maxTimeIn;
    }

    public Date getMaxTimeOut() {
        return this.maxTimeOut;
    }

    public long getWorkDuration() {
        return workedDuration;
    }

    /**
     * Break minutes are the stay length less the worked time. For example, a first time in at
     * 08:00, a last time out at 17:00 and a worked duration of 28,800,000 ms give a stay of
     * 32,400,000 ms, which leaves 3,600,000 ms, or 60 minutes.
     */
    public int getBreakMinutes() {
        Date now = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Midnight at the start of today, in the default time zone.
        Date todayStart = c.getTime();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        // The last millisecond of today.
        Date todayClose = c.getTime();

        long now_long; // end of the stay in milliseconds: last time out, or now if still in

        if(maxTimeOut == null) {
            Date firstTimeIn = this.minTimeIn;
            // no time out yet: only a stay that began today counts
            if(!firstTimeIn.after(todayStart) || !firstTimeIn.before(todayClose)){
                return Constant.INVALID_BREAK_TIME;
            }
            // While the employee is still in, the stay runs up to the current moment, so the
            // result grows with each call.
            now_long = System.currentTimeMillis();

        } else now_long = maxTimeOut.getTime();

        long stayTime_long = now_long - this.minTimeIn.getTime();

        // Integer division truncates, so 59,999 ms of break gives 0 minutes. The difference is
        // negative if the worked duration is longer than the stay.
        return (int)((stayTime_long  - workedDuration) / (60 * 1000L));
    }

    public List<Integer> getPresentReasons() {
        return presentReasons;
    }

    public void setMinTimeIn(Date time) {
        this.minTimeIn = time;
    }

    public void setMaxTimeIn(Date time) {
        this.maxTimeIn = time;
    }

    public void setMaxTimeOut(Date time) {
        this.maxTimeOut = time;
    }

    public void setWorkedDuration(long duration) {
        this.workedDuration = duration;
    }

    public void setPresentReason(List<Integer> presentReasons) {

        this.presentReasons = presentReasons;
    }
}
