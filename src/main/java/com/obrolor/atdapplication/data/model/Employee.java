/*
 * Room entity for the employees table, holding an employee's identity, contact details, integer
 * settings and a link to a manager through managerId. It implements Serializable, so a whole
 * instance can be written by Java serialization. Elsewhere the employee number and pin code serve
 * as lookup keys (getEmployeeByNo and getEmployeeByPinCode in EmployeeRepository), and
 * ShareEmployeeRepository.isPinUnique counts matches for a pin together with an employee id before
 * a pin is accepted. The pin is kept here as given, with no encoding.
 */
package com.obrolor.atdapplication.data.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "employees")
public class Employee implements Serializable {

    @PrimaryKey(autoGenerate = true)
    private long employeeId;
    private String fullName;
    /**
     * Lookup key for EmployeeRepository.getEmployeeByNo.
     */
    private String employeeNo;
    private String email;
    private int strategyHours;
    private int strategyType;
    private int minBreakMinutes;
    private int minBreakPeriod;
    private String registrationCode;
    /**
     * Lookup key for EmployeeRepository.getEmployeeByPinCode.
     */
    private String pinCode;
    /**
     * Id of this employee's manager, joined to a name in the EmployeeWithManagerName query.
     */
    private long managerId;

    /**
     * Sets every column except employeeId, which Room generates on insert.
     */
    public Employee(String fullName, String employeeNo, String email, int strategyHours,
                    int strategyType, int minBreakMinutes, int minBreakPeriod, String registrationCode, String pinCode, long managerId) {
        this.fullName = fullName;
        this.employeeNo = employeeNo;
        this.email = email;
        this.strategyHours = strategyHours;
        this.strategyType = strategyType;
        this.minBreakMinutes = minBreakMinutes;
        this.minBreakPeriod = minBreakPeriod;
        this.registrationCode = registrationCode;
        this.pinCode = pinCode;
        this.managerId = managerId;
    }

    public long getEmployeeId(){
        return this.employeeId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmployeeNo() {
        return employeeNo;
    }

    public String getEmail() {
        return email;
    }

    public int getStrategyHours() {
        return strategyHours;
    }

    public int getStrategyType() {
        return strategyType;
    }

    public int getMinBreakMinutes() {
        return minBreakMinutes;
    }

    public int getMinBreakPeriod() {
        return minBreakPeriod;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    public String getPinCode() {
        return pinCode;
    }

    public long getManagerId() {
        return managerId;
    }

    public void setEmployeeId(long id) {
        this.employeeId = id;
    }

    public void setFullName(String name) {
        this.fullName = name;
    }

    public void setEmployeeNo(String employeeNo) {
        this.employeeNo = employeeNo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStrategyHours(int hours) {
        this.strategyHours = hours;
    }
    public void setStrategyType(int type) {
        this.strategyType = type;
    }

    public void setRegistrationCode(String registrationCode) {
        this.registrationCode = registrationCode;
    }

    public void setMinBreakMinutes(int minutes) {
        this.minBreakMinutes = minutes;
    }

    public void setMinBreakPeriod(int period) {
        this.minBreakPeriod = period;
    }

    public void setPinCode(String code) {
        this.pinCode = code;
    }

    public void setManagerId(long id) {
        this.managerId = id;
    }
}
