/*
 * Room relation result: one Project embedded with every Employee linked to it through
 * ProjectEmployeeCrossRef rows.
 */
package com.obrolor.atdapplication.data.model;

import androidx.room.Embedded;
import androidx.room.Junction;
import androidx.room.Relation;

import java.util.List;

public class ProjectWithEmployees {

    @Embedded
    public Project project;

    /**
     * Room matches the project's projectId to junction rows and follows their employeeId values to
     * Employee rows. A project with no links gets an empty list.
     */
    @Relation(
            parentColumn = "projectId",
            entityColumn = "employeeId",
            associateBy = @Junction(ProjectEmployeeCrossRef.class)
    )
    public List<Employee> employeeList;
}
