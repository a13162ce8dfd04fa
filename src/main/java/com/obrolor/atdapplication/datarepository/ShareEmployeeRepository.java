package com.obrolor.atdapplication.datarepository;

import com.obrolor.atdapplication.data.AppDatabase;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.util.AppExecutors;

/**
 * Singleton that writes Employee rows. Insert, update and delete are each queued on the shared
 * disk-IO executor and return at once. The pin uniqueness check runs on the calling thread.
 */
public class ShareEmployeeRepository {

    private static ShareEmployeeRepository sInstance;
    private final AppDatabase mDatabase;

    /**
     * Public, so instances can also be made outside getInstance.
     */
    public ShareEmployeeRepository(final AppDatabase database){
        mDatabase = database;
    }
    /**
     * Only the first call's database is used.
     */
    public static ShareEmployeeRepository getInstance(final AppDatabase database) {

        if(sInstance == null){
            synchronized (ShareEmployeeRepository.class){
                if(sInstance == null){
                    sInstance = new ShareEmployeeRepository(database);
                }
            }
        }

        return sInstance;
    }

    // C
    public void insertEmployee(final Employee employee) {
        // Asynchronous, so the generated employeeId is not set on the passed object when this
        // returns.
        AppExecutors.getInstance().diskIO().execute(()->mDatabase.employeeDao().insert(employee));
    }

    /**
     * True only when the DAO's count for this pin and employee id is 0. For example, a count of 1
     * gives false.
     */
    public boolean isPinUnique(String pin, long employeeId){
        return (mDatabase.employeeDao().isPinUnique(pin, employeeId).intValue() == 0);
    }

    // U
    public void updateEmployee(final Employee employee) {
        // Room matches the row by employeeId, so the employee must already carry its key.
        AppExecutors.getInstance().diskIO().execute(()->mDatabase.employeeDao().update(employee));
    }

    // D
    public void deleteEmployee(final Employee employee) {
        // Also matched by employeeId and run later on the executor thread.
        AppExecutors.getInstance().diskIO().execute(()->mDatabase.employeeDao().delete(employee));
    }
}
