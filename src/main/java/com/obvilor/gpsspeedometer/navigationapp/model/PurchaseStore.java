/*
 * Records a purchase's product id and token under separate keys in the private "purchases"
 * preferences file. isPurchased looks only at whether a product id was saved; the token is stored
 * but not read here.
 */
package com.obvilor.gpsspeedometer.navigationapp.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the user bought, kept in SharedPreferences once the billing library reports a purchase.
 */
public class PurchaseStore {
    private static final String PRODUCT_ID = "productId";
    private static final String PURCHASE_TOKEN = "purchaseToken";
    private final SharedPreferences prefs;

    public PurchaseStore(Context context) {
        prefs = context.getSharedPreferences("purchases", Context.MODE_PRIVATE);
    }

    public void saveProductId(String productId) {
        prefs.edit().putString(PRODUCT_ID, productId).apply();
    }

    public void saveTransactionDetails(String purchaseToken) {
        prefs.edit().putString(PURCHASE_TOKEN, purchaseToken).apply();
    }

    public boolean isPurchased() {
        // The null default makes a missing key read as not purchased.
        return prefs.getString(PRODUCT_ID, null) != null;
    }
}
