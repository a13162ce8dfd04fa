package com.obrolor.atdapplication.employee;

import com.obrolor.atdapplication.data.model.EmployeeWithManagerName;

/**
 * When the user select employee we call onClick and go to employee details
 * this is basic call from EmployeeListFragment and handled inline in
 * EmployeeListFragment
 */
public interface ListEmployeeItemCallback {
    void onClick(EmployeeWithManagerName employeeWithManagerName);
}
