package com.obrolor.atdapplication.records;

import com.obrolor.atdapplication.data.model.DayRecord;

/**
 * Callback for PeriodRecordRecyclerViewAdapter to handle a click on an item.
 */
public interface PeriodRecordsItemCallback {
    /**
     * Receives the tapped row's DayRecord, which may be a holiday row.
     */
    void onClick(DayRecord item);
}
