/*
 * Declares access to release_5_employees: an insert that replaces a row with the same id, an
 * update by key, LiveData of the first row, and a row count run on the calling thread.
 */
package com.obrolor.atdapplication.billing.billingrepo.localdb;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface Rel5EmployeesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Rel5Employees func);

    @Update
    void update(Rel5Employees func);

    @Query("SELECT * FROM release_5_employees LIMIT 1")
    LiveData<Rel5Employees> getRel5Employees();

    @Query("SELECT Count(*) FROM release_5_employees")
    int getCount();

}
