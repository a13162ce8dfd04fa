package com.obrolor.atdapplication.data.dao;

import androidx.lifecycle.LiveData;

import com.obrolor.atdapplication.data.model.ProjectEmployeeCrossRef;
import com.obrolor.atdapplication.data.model.ProjectWithEmployees;

import java.util.List;

public interface ProjectEmployeeDao {
    LiveData<List<ProjectWithEmployees>> getProjectsWithEmployees();

    List<String> getProjectNameListByEmployeeId(long employeeId);

    /**
     * Saves the project and replaces its team with employeeList, in one transaction.
     */
    void insertOrUpdateProjectWithEmployees(boolean isNewProject, ProjectWithEmployees projectWithEmployees);

    /**
     * Deletes the project together with its team links.
     */
    void deleteProjectWithEmployees(ProjectWithEmployees projectWithEmployees);

    /**
     * Counts the other projects with this name; 0 means the name is free.
     */
    int isNameUnique(String name, long projectId);

    void delete(ProjectEmployeeCrossRef projectEmployeeCrossRef);
}
