/*
 * Serializes a Purchase as its original JSON and its signature joined by "|", and rebuilds it by
 * splitting on that separator; a JSONException yields null.
 */
package com.obrolor.atdapplication.billing.billingrepo;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

public class PurchaseTypeConverter {
    public String toString(Purchase purchase) {
        return purchase.getOriginalJson() + "|" + purchase.getSignature();
    }

    public Purchase toPurchase(String str) {
        String[] parts = str.split("\\|");
        try {
            return new Purchase(parts[0], parts[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
