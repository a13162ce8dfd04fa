package com.obrolor.atdapplication.usermanage;

import com.obrolor.atdapplication.data.model.User;

/**
 * Implemented by the host to react to a tap on a row in the user list.
 */
public interface ListUserItemCallback
{
    /**
     * Called when the user clicks on a user item.
     */
    void onClick(User user);
}
