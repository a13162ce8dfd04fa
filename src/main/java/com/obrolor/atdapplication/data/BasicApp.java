/*
 * Android application class that serves as a service locator: screens reach storage through its
 * getters instead of building repositories themselves. Every repository getter except the billing
 * one passes the result of getDatabase() to that repository's getInstance factory; getDatabase()
 * asks AppDatabase.getInstance with this application as context. The billing repository is built
 * instead from the separate LocalBillingDb and the application. The class keeps no fields, so each
 * call goes back through these factories, and callers share whatever instance those factories
 * return.
 */
package com.obrolor.atdapplication.data;

import androidx.multidex.MultiDexApplication;

import com.obrolor.atdapplication.billing.billingrepo.BillingRepository;
import com.obrolor.atdapplication.billing.billingrepo.localdb.LocalBillingDb;
import com.obrolor.atdapplication.datarepository.AttendanceRecordRepository;
import com.obrolor.atdapplication.datarepository.CompanyRepository;
import com.obrolor.atdapplication.datarepository.EmployeeRepository;
import com.obrolor.atdapplication.datarepository.HolidayRepository;
import com.obrolor.atdapplication.datarepository.LoginRepository;
import com.obrolor.atdapplication.datarepository.ProjectWithEmployeesRepository;
import com.obrolor.atdapplication.datarepository.RecordListEmployeeDayRepository;
import com.obrolor.atdapplication.datarepository.ShareEmployeeRepository;
import com.obrolor.atdapplication.datarepository.ShareHolidayRepository;
import com.obrolor.atdapplication.datarepository.ShareProjectWithEmployeesRepository;
import com.obrolor.atdapplication.datarepository.ShareRecordRepository;
import com.obrolor.atdapplication.datarepository.ShareUserRepository;
import com.obrolor.atdapplication.datarepository.UserRepository;

public class BasicApp extends MultiDexApplication {
    /**
     * Passing the application rather than an activity gives the database a context that lives as
     * long as the process.
     */
    public AppDatabase getDatabase() {
        return AppDatabase.getInstance(this);
    }

    /**
     * Like the other repository getters apart from the billing pair, this wraps getDatabase(), so
     * changing how the database is obtained there changes every one of them.
     */
    public LoginRepository getLoginRepository() {
        return LoginRepository.getInstance(getDatabase());
    }

    public EmployeeRepository getEmployeeRepository() {
        return EmployeeRepository.getInstance(getDatabase());
    }

    public ShareEmployeeRepository getShareEmployeeRepository() {
        return ShareEmployeeRepository.getInstance(getDatabase());
    }

    public ShareHolidayRepository getShareHolidayRepository() {
        return ShareHolidayRepository.getInstance(getDatabase());
    }

    public HolidayRepository getHolidayRepository() {
        return HolidayRepository.getInstance(getDatabase());
    }

    public UserRepository getUserRepository()  {
        return UserRepository.getInstance(getDatabase());
    }

    public ShareUserRepository getShareUserRepository() {
        return ShareUserRepository.getInstance(getDatabase());
    }

    public ShareProjectWithEmployeesRepository getShareProjectWithEmployeesRepository() {
        return ShareProjectWithEmployeesRepository.getInstance(getDatabase());
    }

    public ProjectWithEmployeesRepository getProjectWithEmployeesRepository() {
        return ProjectWithEmployeesRepository.getInstance(getDatabase());
    }

    public AttendanceRecordRepository getAttendanceRecordRepository()  {
        return AttendanceRecordRepository.getInstance(getDatabase());
    }

    public RecordListEmployeeDayRepository getRecordListEmployeeDayRepository() {
        return RecordListEmployeeDayRepository.getInstance(getDatabase());
    }

    public CompanyRepository getCompanyRepository() {
        return CompanyRepository.getInstance(getDatabase());
    }

    /**
     * Billing data lives in a database of its own, apart from the attendance data in AppDatabase.
     */
    public LocalBillingDb getLocalBillingDatabase() {
        return LocalBillingDb.getInstance(this);
    }

    /**
     * Unlike the other factories, this one also receives the application itself, next to the
     * billing database from getLocalBillingDatabase().
     */
    public BillingRepository getBillingRepository() {
        return BillingRepository.getInstance(getLocalBillingDatabase(), this);
    }

    public ShareRecordRepository getShareRecordRepository() {
        return ShareRecordRepository.getInstance(getDatabase());
    }
}
