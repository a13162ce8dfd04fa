/*
 * Declares access to release_no_limit_employees: a replacing insert, a key-matched update,
 * LiveData of the first row and a blocking count. RelNoLimitEmployeesDao_Impl supplies the bodies.
 */
package com.obrolor.atdapplication.billing.billingrepo.localdb;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface RelNoLimitEmployeesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RelNoLimitEmployees func);

    @Update
    void update(RelNoLimitEmployees func);

    @Query("SELECT * FROM release_no_limit_employees LIMIT 1")
    LiveData<RelNoLimitEmployees> getRelNoLimitEmployees();

    @Query("SELECT Count(*) FROM release_no_limit_employees")
    int getCount();
}
