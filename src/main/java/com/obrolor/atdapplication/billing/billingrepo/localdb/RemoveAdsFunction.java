/*
 * Maps the remove_ad_function table, whose only column is the integer key id, defaulting to 1.
 */
package com.obrolor.atdapplication.billing.billingrepo.localdb;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "remove_ad_function")
public class RemoveAdsFunction {

    @PrimaryKey
    @ColumnInfo(name = "id")
    int id = 1;


}
