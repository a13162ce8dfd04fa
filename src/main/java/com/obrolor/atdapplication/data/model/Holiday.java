/*
 * Room entity for a named holiday period whose start and end are kept as text, exposed through
 * getters and setters.
 */
package com.obrolor.atdapplication.data.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room table "holidays". from and to hold month and day only, as "MM-dd".
 */
@Entity(tableName = "holidays")
public class Holiday {

    /**
     * On insert, an id of 0 counts as unset and the table assigns the next one.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String name;
    private String from;
    private String to;

    public Holiday(String name, String from, String to) {
        this.name = name;
        this.from = from;
        this.to = to;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
