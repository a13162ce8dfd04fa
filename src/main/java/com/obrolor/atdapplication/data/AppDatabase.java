/*
 * Declares the Room database over seven entity tables, with one abstract getter per DAO. It keeps
 * a single lazily built instance that every caller shares through getInstance.
 */
package com.obrolor.atdapplication.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.obrolor.atdapplication.base.DateConverter;
import com.obrolor.atdapplication.data.dao.AttendanceRecordDao;
import com.obrolor.atdapplication.data.dao.CompanyDao;
import com.obrolor.atdapplication.data.dao.EmployeeDao;
import com.obrolor.atdapplication.data.dao.HolidayDao;
import com.obrolor.atdapplication.data.dao.ProjectEmployeeDao;
import com.obrolor.atdapplication.data.dao.UserDao;
import com.obrolor.atdapplication.data.model.AttendanceRecord;
import com.obrolor.atdapplication.data.model.Company;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.Holiday;
import com.obrolor.atdapplication.data.model.Project;
import com.obrolor.atdapplication.data.model.ProjectEmployeeCrossRef;
import com.obrolor.atdapplication.data.model.User;

/**
 * The app's Room database, one per process. Its implementation is the hand-kept AppDatabase_Impl,
 * which Room finds by name.
 */
@Database(entities = {AttendanceRecord.class, Employee.class, User.class, Company.class, Holiday.class,
        Project.class, ProjectEmployeeCrossRef.class}, version = 1, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class AppDatabase extends RoomDatabase {

    // File name of the SQLite database; another name would open a separate, empty database.
    public static final String DATABASE_NAME = "attendance-db";

    // volatile, so a thread that skips the lock still sees a fully built instance.
    private static volatile AppDatabase sInstance;

    public abstract AttendanceRecordDao attendanceRecordDao();

    public abstract CompanyDao companyDao();

    public abstract EmployeeDao employeeDao();

    public abstract HolidayDao holidayDao();

    public abstract ProjectEmployeeDao projectEmployeeDao();

    public abstract UserDao userDao();

    // Double-checked: the unlocked test keeps later calls free of the lock, and the second test
    // inside the lock stops two threads that both saw null from building two databases.
    public static AppDatabase getInstance(final Context context) {
        if (sInstance == null) {
            synchronized (AppDatabase.class) {
                if (sInstance == null) {
                    // Uses the application context so the shared instance does not keep alive
                    // whatever context the caller passed, such as an activity. build() does not
                    // open the file; Room opens it on first use.
                    sInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME).build();
                }
            }
        }
        return sInstance;
    }
}
