/*
 * Writes, watches and counts the release_20_employees rows; getCount blocks the calling thread,
 * while getRel20Employees gives a LiveData that refreshes on every change.
 */
package com.obrolor.atdapplication.billing.billingrepo.localdb;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface Rel20EmployeesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Rel20Employees func);

    @Update
    void update(Rel20Employees func);

    @Query("SELECT * FROM release_20_employees LIMIT 1")
    LiveData<Rel20Employees> getRel20Employees();

    @Query("SELECT Count(*) FROM release_20_employees")
    int getCount();

}
