/*
 * Comparator that orders day records by getMinTimeIn, earliest first. A null time on either record
 * throws NullPointerException during sorting.
 */
package com.obrolor.atdapplication.util;

import com.obrolor.atdapplication.data.model.DayRecord;

import java.util.Comparator;
import java.util.Date;

public class SortDayRecord implements Comparator<DayRecord> {

    @Override
    public int compare(DayRecord thisDayRecord, DayRecord otherDayRecord) {

        Date thisDate = thisDayRecord.getMinTimeIn();
        Date otherDate = otherDayRecord.getMinTimeIn();

        return thisDate.compareTo(otherDate);
    }
}
