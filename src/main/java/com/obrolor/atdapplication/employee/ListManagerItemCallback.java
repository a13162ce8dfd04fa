package com.obrolor.atdapplication.employee;

import com.obrolor.atdapplication.data.model.ManagerIdAndName;

/**
 * When the user selects a manager we call onClick,
 * handled inline in ManagerSelListFragment
 */
public interface ListManagerItemCallback {
    void onClick(ManagerIdAndName managerIdAndName);
}
