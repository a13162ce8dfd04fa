/*
 * Plain Room entity for one company's name, address, identifNr and vatNr, read and written through
 * getters and setters.
 */
package com.obrolor.atdapplication.data.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room table "company". The id is not generated: every new Company keeps id 0, so saving it
 * replaces the one company row.
 */
@Entity(tableName = "company")
public class Company {

    /**
     * Without autoGenerate, Room stores whatever id holds, so the row key is decided by the
     * caller.
     */
    @PrimaryKey
    private long id;
    private String name;
    private String address;
    private String identifNr;
    private String vatNr;

    /**
     * The constructor does not set id, so it stays at the Java default.
     */
    public Company(String name, String address, String identifNr, String vatNr) {
        this.name = name;
        this.address = address;
        this.identifNr = identifNr;
        this.vatNr = vatNr;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getIdentifNr() {
        return identifNr;
    }

    public String getVatNr() {
        return vatNr;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIdentifNr(String identifNr) {
        this.identifNr = identifNr;
    }

    public void setVatNr(String vatNr) {
        this.vatNr = vatNr;
    }
}
