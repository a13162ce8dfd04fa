/*
 * A row in release_10_employees marks that tier as owned; a new object always has id 1 and reports
 * entitled true.
 */
package com.obrolor.atdapplication.billing.billingrepo.localdb;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "release_10_employees")
public class Rel10Employees {

    @PrimaryKey
    @ColumnInfo(name = "id")
    int id = 1;

    @Ignore
    private Boolean entitled = true;

    public Boolean isEntitled() {
        return entitled;
    }

}
