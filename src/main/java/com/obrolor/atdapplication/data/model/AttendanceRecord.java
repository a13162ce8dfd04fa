/*
 * Room entity for the attendanceRecords table. Each row holds an employee's time in and time out,
 * integer status and reason codes, a project name and a punch method code, and it is tied to an
 * employee through employeeId. Room and callers reach the fields through the getters and setters.
 * The constructor takes every column except id.
 */
package com.obrolor.atdapplication.data.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity(tableName = "attendanceRecords")
public class AttendanceRecord {

    @PrimaryKey(autoGenerate = true)
    private long id;
    /**
     * Start of the stay. DayRecord takes the earliest of these as minTimeIn.
     */
    private Date timeIn;
    /**
     * End of the stay. DayRecord treats a null value here as an employee who is still checked in.
     */
    private Date timeOut;
    private int status;
    private int presentReason;
    private int breakReason;
    /**
     * Links the record to an Employee row by its employeeId.
     */
    private long employeeId;
    private String projectName;
    private int pinchMethod;

    /**
     * Sets every column except id, which stays zero until Room generates it on insert.
     */
    public AttendanceRecord(Date timeIn, Date timeOut,
                            int status,
                            int presentReason,
                            int breakReason,
                            long employeeId, String projectName, int pinchMethod) {

        this.timeIn = timeIn;
        this.timeOut = timeOut;
        this.status = status;
        this.presentReason = presentReason;
        this.breakReason = breakReason;
        this.employeeId = employeeId;
        this.projectName = projectName;
        this.pinchMethod = pinchMethod;
    }

    public long getId() {
        return id;
    }

    public Date getTimeIn() {
        return timeIn;
    }

    public Date getTimeOut() {
        return timeOut;
    }

    public int getStatus() {
        return status;
    }

    public int getPresentReason() {
        return presentReason;
    }

    public int getBreakReason() {
        return breakReason;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public String getProjectName() {
        return projectName;
    }

    public int getPinchMethod() {
        return pinchMethod;
    }

    /**
     * Lets a caller pass the generated key back onto the object, for example before a delete or
     * update.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setTimeIn(Date time) {
        this.timeIn = time;
    }

    public void setTimeOut(Date time) {
        this.timeOut = time;
    }

    public void setEmployeeId(long id) {
        this.employeeId = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPresentReason(int presentReason) {
        this.presentReason = presentReason;
    }

    public void setBreakReason(int reason) {
        this.breakReason = reason;
    }

    public void setProjectName(String name) {
        this.projectName = name;
    }

    public void setPinchMethod(int p) {
        this.pinchMethod = p;
    }
}
