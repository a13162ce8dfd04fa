/*
 * Holds an employee name and a flag telling whether that employee's report was generated, both
 * fixed at construction.
 */
package com.obrolor.atdapplication.records;

public class GenReportEmployee {
    private final String name;
    private final boolean genSuccess;

    public GenReportEmployee(String name, boolean genSuccess) {
        this.name = name;
        this.genSuccess = genSuccess;
    }

    public String getName() {
        return name;
    }

    public boolean isGenSuccess() {
        return genSuccess;
    }
}
