package com.obrolor.atdapplication.project;

import com.obrolor.atdapplication.data.model.Employee;

/**
 * Receives the team member whose row was tapped in the project details.
 */
public interface ListTeamItemCallback {
    void onClick(Employee item);
}
