/*
 * Holder that carries a manager's id together with the manager's name.
 */
package com.obrolor.atdapplication.data.model;

public class ManagerIdAndName {

    public long id;

    public String name;
}
