/*
 * Holder that pairs one Employee with its linked Project rows.
 */
package com.obrolor.atdapplication.data.model;

import java.util.List;

public class EmployeeWithProjects {

    public Employee employee;

    public List<Project> projectList;
}
