/*
 * Writes the single tier row and watches it; replacing on conflict lets the same id be written
 * again without an error.
 */
package com.obrolor.atdapplication.billing.billingrepo.localdb;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface Rel10EmployeesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Rel10Employees func);

    @Query("SELECT * FROM release_10_employees LIMIT 1")
    LiveData<Rel10Employees> getRel10Employees();

}
