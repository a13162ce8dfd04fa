/*
 * Maps release_no_limit_employees, whose only stored column is the integer key id, defaulting to
 * 1. The ignored entitled flag starts true and is never persisted.
 */
package com.obrolor.atdapplication.billing.billingrepo.localdb;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "release_no_limit_employees")
public class RelNoLimitEmployees {

    @PrimaryKey
    @ColumnInfo(name = "id")
    int id = 1;

    @Ignore
    private Boolean entitled = true;

    public Boolean isEntitled() {
        return entitled;
    }

}
