/*
 * Callback that receives the attendance record a user clicked in a list.
 */
package com.obrolor.atdapplication.records;

import com.obrolor.atdapplication.data.model.AttendanceRecord;

public interface RecordItemCallback {
    void onClick(AttendanceRecord record);
}
