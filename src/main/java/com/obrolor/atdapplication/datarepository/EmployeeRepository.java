/*
 * Singleton over the employee DAO. Its list and count methods return Room LiveData, which re-emits
 * after table changes. The lookups by employee number and by pin code run on the calling thread
 * and return a single Employee.
 */
package com.obrolor.atdapplication.datarepository;

import androidx.lifecycle.LiveData;

import com.obrolor.atdapplication.data.AppDatabase;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.EmployeeWithManagerName;

import java.util.List;

public class EmployeeRepository {

    private static EmployeeRepository sInstance;
    private final AppDatabase mDatabase;

    /**
     * Public, so instances can also be made outside getInstance.
     */
    public EmployeeRepository(final AppDatabase database) {
        mDatabase = database;
    }

    /**
     * Only the first call's database is used; later arguments are ignored.
     */
    public static EmployeeRepository getInstance(final AppDatabase database) {
        if(sInstance == null) {
            synchronized (EmployeeRepository.class) {
                if(sInstance == null) {
                    sInstance = new EmployeeRepository(database);
                }
            }
        }
        return sInstance;
    }

    public LiveData<List<Employee>> getEmployees(){
        return this.mDatabase.employeeDao().loadEmployeesSync();
    }

    /**
     * Emits the current row count and again after each change to the table.
     */
    public LiveData<Integer> getEmployeesCount(){
        return this.mDatabase.employeeDao().getRowCount();
    }

    public LiveData<List<EmployeeWithManagerName>> getEmployeesWithManagerName() {
        return this.mDatabase.employeeDao().getEmployeeWithManagerName();
    }

    /**
     * Same as getEmployeesWithManagerName, limited by the DAO to the given manager id.
     */
    public LiveData<List<EmployeeWithManagerName>> getEmployeesWithManagerNameByMId(long managerId) {
        return this.mDatabase.employeeDao().getEmployeesWithManagerNameByMId(managerId);
    }

    public Employee getEmployeeByNo(final String no){
        return mDatabase.employeeDao().getEmployeeByNo(no);
    }

    /**
     * A synchronous lookup by pin code, used with the uniqueness check in ShareEmployeeRepository.
     */
    public Employee getEmployeeByPinCode(String pin){
        return mDatabase.employeeDao().getEmployeeByPinCode(pin);
    }

}
