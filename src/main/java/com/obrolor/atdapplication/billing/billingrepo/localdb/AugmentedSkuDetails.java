package com.obrolor.atdapplication.billing.billingrepo.localdb;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A store product as the purchase screen shows it, together with whether the user owns it.
 */
@Entity(tableName = "augmented_sku_details")
public class AugmentedSkuDetails {

    @PrimaryKey
    @NonNull
    public String sku = "";

    /**
     * The store title, which ends with the app name in brackets.
     */
    public String title;

    public String price;

    public String description;

    public boolean isEntitled;

}
