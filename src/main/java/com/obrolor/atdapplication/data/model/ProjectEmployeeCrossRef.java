/*
 * Room junction entity with one row for each employee-project link, used by ProjectWithEmployees.
 */
package com.obrolor.atdapplication.data.model;

import androidx.room.Entity;

/**
 * The composite key means a given employee and project pair can be stored at most once.
 */
@Entity(primaryKeys = {"employeeId", "projectId"})
public class ProjectEmployeeCrossRef {

    public long employeeId;
    public long projectId;

    public ProjectEmployeeCrossRef(long employeeId, long projectId) {
        this.employeeId = employeeId;
        this.projectId = projectId;
    }
}
