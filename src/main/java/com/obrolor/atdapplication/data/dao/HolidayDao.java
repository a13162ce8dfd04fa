package com.obrolor.atdapplication.data.dao;

import androidx.lifecycle.LiveData;

import com.obrolor.atdapplication.data.model.Holiday;

import java.util.List;

public interface HolidayDao {
    LiveData<List<Holiday>> getHolidays();

    /**
     * Deletes every stored holiday and inserts the given list, in one transaction.
     */
    void updateWholeHolidayList(List<Holiday> holidays);

    void insertHoliday(Holiday holiday);

    /**
     * Inserts the holiday when isNew is set, otherwise updates the row with its id.
     */
    void insertOrUpdateHoliday(boolean isNew, Holiday holiday);

    void deleteHoliday(Holiday holiday);
}
