/*
 * Declares access to remove_ad_function: an insert replacing any row with the same id, an update
 * by key, and a LiveData read of the first row.
 */
package com.obrolor.atdapplication.billing.billingrepo.localdb;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface RemoveAdsFunctionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RemoveAdsFunction func);

    @Update
    void update(RemoveAdsFunction func);

    @Query("SELECT * FROM remove_ad_function LIMIT 1")
    LiveData<RemoveAdsFunction> getRemoveAdsFunction();

}
