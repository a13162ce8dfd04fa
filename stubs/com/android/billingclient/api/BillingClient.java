// Stand-in for Google Play's billing service (Play Billing Library, com.android.billingclient.api).
// No Play store is reached: the products come from catalogue.properties beside this class, no
// purchase ever comes back, and a purchase flow answers that billing is unavailable.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    /**
     * Each product id has the keys ID.title, ID.price and ID.description.
     */
    private static final String CATALOGUE = "catalogue.properties";

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    /**
     * Answers come later on the main thread, as the real service delivers them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener purchasesUpdatedListener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            purchasesUpdatedListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(purchasesUpdatedListener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(
                new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    private BillingResult connectionResult() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult result = connectionResult();
        List<ProductDetails> productDetailsList = new ArrayList<>();
        if (ready) {
            try (InputStream in = BillingClient.class.getResourceAsStream(CATALOGUE)) {
                if (in == null) {
                    throw new IOException(CATALOGUE + " is not on the class path");
                }
                Properties catalogue = new Properties();
                catalogue.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (QueryProductDetailsParams.Product product : params.productList) {
                    String title = catalogue.getProperty(product.productId + ".title");
                    // An id the catalogue does not offer is left out of the answer.
                    if (title != null) {
                        productDetailsList.add(new ProductDetails(product.productId, title,
                                catalogue.getProperty(product.productId + ".description"),
                                catalogue.getProperty(product.productId + ".price")));
                    }
                }
            } catch (IOException e) {
                result = new BillingResult(BillingResponseCode.ERROR, e.getMessage());
            }
        }
        final BillingResult answer = result;
        mainHandler.post(() -> listener.onProductDetailsResponse(answer, productDetailsList));
    }

    /**
     * Nothing is ever bought here, so the list of purchases is always empty.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result = connectionResult();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, new ArrayList<>()));
    }

    /**
     * No purchase token was ever handed out here, so none is owned.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = ready ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token")
                : connectionResult();
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    /**
     * Answers that billing is unavailable, both as the result and to the purchases listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = ready ? new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available on this device")
                : connectionResult();
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
        return result;
    }
}
