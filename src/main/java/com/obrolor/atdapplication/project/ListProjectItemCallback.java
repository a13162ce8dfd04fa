package com.obrolor.atdapplication.project;

import com.obrolor.atdapplication.data.model.ProjectWithEmployees;

/**
 * Receives the project whose row was tapped in the project list.
 */
public interface ListProjectItemCallback {
    void onClick(ProjectWithEmployees item);
}
