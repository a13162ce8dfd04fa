/*
 * Receives the Holiday a user tapped in the holiday list.
 */
package com.obrolor.atdapplication.holiday;

import com.obrolor.atdapplication.data.model.Holiday;

public interface HolidayClickCallback {
    void onClick(Holiday holiday);
}
