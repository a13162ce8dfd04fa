/*
 * Comparator that orders holidays by their getFrom text, parsed with the pattern given to the
 * constructor, earliest first.
 */
package com.obrolor.atdapplication.util;

import android.annotation.SuppressLint;

import com.obrolor.atdapplication.data.model.Holiday;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class SortHoliday implements Comparator<Holiday> {

    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat formatter;

    @SuppressLint("SimpleDateFormat")
    public SortHoliday(String dateFormat) {
        formatter = new SimpleDateFormat(dateFormat, Locale.US);
    }

    @Override
    public int compare(Holiday thisHoliday, Holiday otherHoliday) {

        // If either getFrom value fails to parse, the stack trace is printed and the pair compares
        // as equal rather than stopping the sort.
        try {
            Date thisDate = formatter.parse(thisHoliday.getFrom());
            Date otherDate = formatter.parse(otherHoliday.getFrom());

            if (thisDate != null && otherDate != null) {
                return thisDate.compareTo(otherDate);
            } else {
                return 0;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }
}
