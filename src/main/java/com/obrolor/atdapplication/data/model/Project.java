/*
 * Room entity holding only a project's generated id and its name.
 */
package com.obrolor.atdapplication.data.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room table "projects". Its team is kept in ProjectEmployeeCrossRef.
 */
@Entity(tableName = "projects")
public class Project {

    /**
     * An id of 0 counts as unset on insert, so new projects get the next free id.
     */
    @PrimaryKey(autoGenerate = true)
    private long projectId;
    private String name;

    public Project(String name) {
        this.name = name;
    }

    public long getProjectId() {
        return projectId;
    }

    public String getName() {
        return name;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
