/*
 * Receives the product the user tapped in the product list adapter.
 */
package com.obrolor.atdapplication.billing.adapters;

import com.obrolor.atdapplication.billing.billingrepo.localdb.AugmentedSkuDetails;

public interface SkuDetailsClickCallback {
    void onClick(AugmentedSkuDetails skuDetails);
}
