/*
 * Query result holder that pairs an Employee with its manager's name.
 */
package com.obrolor.atdapplication.data.model;

public class EmployeeWithManagerName {

    public Employee employee;

    public String managerName;
}
