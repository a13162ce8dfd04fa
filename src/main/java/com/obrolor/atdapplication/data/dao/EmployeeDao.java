package com.obrolor.atdapplication.data.dao;

import androidx.lifecycle.LiveData;

import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.EmployeeWithManagerName;

import java.util.List;

public interface EmployeeDao {
    /**
     * Despite the Sync suffix, this returns LiveData rather than a list read on the calling
     * thread.
     */
    LiveData<List<Employee>> loadEmployeesSync();

    List<Employee> getAllEmployees();

    LiveData<List<EmployeeWithManagerName>> getEmployeeWithManagerName();

    /**
     * Get employee list by manager id
     *
     * @param managedByMId Id of manager
     * @return List of employees managed by that manager
     */
    List<Employee> getAllEmployeesByMId(long managedByMId);

    /**
     * Get employee list with manager name by manager id
     *
     * @param managedByMId Id of manager
     * @return List of employees with name of manager
     */
    LiveData<List<EmployeeWithManagerName>> getEmployeesWithManagerNameByMId(long managedByMId);

    void insert(Employee employee);

    void update(Employee employee);

    void delete(Employee employee);

    Employee getEmployeeByNo(String employeeNo);

    Employee getEmployeeByPinCode(String pinCode);

    Integer isPinUnique(String pinCode, long employeeId);

    /**
     * Delivered through LiveData, so observers get the count when it changes.
     */
    LiveData<Integer> getRowCount();
}
