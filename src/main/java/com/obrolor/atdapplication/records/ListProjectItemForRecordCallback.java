/*
 * Receives the project name of the row tapped in ListProjectForRecordAdapter.
 */
package com.obrolor.atdapplication.records;

public interface ListProjectItemForRecordCallback {
    void onClick(String strName);
}
