/*
 * Connects the Play Billing client to a local database, which UI code reads as LiveData while this
 * class fills it from Play. startDataSourceConnections must be called first: it builds the client
 * and connects. A successful setup starts two queries. The product-details query is cached in
 * memory and written to the database. The purchases query yields purchases that are filtered by
 * state and signature, acknowledged, and then turned into per-product entitlement rows. Purchases
 * reported through onPurchasesUpdated take the same path. launchBillingFlow needs the in-memory
 * product details, so it does nothing until the product query has returned.
 */
package com.obrolor.atdapplication.billing.billingrepo;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obrolor.atdapplication.billing.billingrepo.localdb.AugmentedSkuDetails;
import com.obrolor.atdapplication.billing.billingrepo.localdb.LocalBillingDb;
import com.obrolor.atdapplication.billing.billingrepo.localdb.Rel10Employees;
import com.obrolor.atdapplication.billing.billingrepo.localdb.Rel20Employees;
import com.obrolor.atdapplication.billing.billingrepo.localdb.Rel5Employees;
import com.obrolor.atdapplication.billing.billingrepo.localdb.RelNoLimitEmployees;
import com.obrolor.atdapplication.billing.billingrepo.localdb.RemoveAdsFunction;
import com.obrolor.atdapplication.util.AppExecutors;

import java.util.ArrayList;
import java.util.List;

public class BillingRepository implements PurchasesUpdatedListener, BillingClientStateListener,
        PurchasesResponseListener {

    private static final String LOG_TAG = "BillingRepository";

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile BillingRepository sInstance;

    private final LocalBillingDb localCacheBillingClient;
    private final AppExecutors executor;
    private final Application application;

    /**
     * Null until startDataSourceConnections runs; every method that touches it assumes that call
     * has already happened.
     */
    private BillingClient playStoreBillingClient;
    /**
     * Delay before the next reconnect attempt. It is static, so all instances share it, and it
     * doubles on each disconnect: 1000, 2000, 4000 ms and so on.
     */
    private static long reconnectMilliseconds = 1000L;
    /**
     * Holds the last product-details result and is replaced wholesale on each query callback.
     * launchBillingFlow searches it because BillingFlowParams needs ProductDetails objects.
     */
    private final List<ProductDetails> mProductDetailsList = new ArrayList<>();

    /**
     * Each getter returns the DAO's LiveData directly, so observers see the database writes this
     * class makes without calling back into it.
     */
    public LiveData<List<AugmentedSkuDetails>> getAugmentedSkuList() {
        return localCacheBillingClient.skuDetailsDao().getInappSkuDetails();
    }
    public LiveData<Rel5Employees> getRel5EmployeesLiveData() {
        return localCacheBillingClient.rel5EmployeesDao().getRel5Employees();
    }
    public LiveData<Rel10Employees> getRel10EmployeesLiveData() {
        return localCacheBillingClient.rel10EmployeesDao().getRel10Employees();
    }
    public LiveData<Rel20Employees> getRel20EmployeesLiveData() {
        return localCacheBillingClient.rel20EmployeesDao().getRel20Employees();
    }
    public LiveData<RelNoLimitEmployees> getRelNoLimitEmployeesLiveData() {
        return localCacheBillingClient.relNoLimitEmployeesDao().getRelNoLimitEmployees();
    }
    public LiveData<RemoveAdsFunction> getRemoveAdsFunctionLiveData() {
        return localCacheBillingClient.removeAdsFunctionDao().getRemoveAdsFunction();
    }

    /**
     * The unsynchronized check skips the lock once an instance exists. The second check inside the
     * lock stops two threads that both saw null from each constructing one. Arguments passed on
     * later calls are ignored.
     */
    public static BillingRepository getInstance(final LocalBillingDb db, Application application) {
        if(sInstance == null) {
            synchronized (BillingRepository.class) {
                if(sInstance == null) {
                    sInstance = new BillingRepository(db, application);
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds no billing client and opens no connection; startDataSourceConnections must run before
     * any query or purchase.
     */
    public BillingRepository(final LocalBillingDb db, Application application) {
        localCacheBillingClient = db;
        this.application = application;
        executor = new AppExecutors();
    }

    public void startDataSourceConnections() {
        instantiateAndConnectToPlayBillingService();
    }

    public void endDataSourceConnections() {
        playStoreBillingClient.endConnection();
    }

    private void instantiateAndConnectToPlayBillingService() {
        // The repository itself is registered as the purchases listener, so every purchase result
        // reaches onPurchasesUpdated.
        playStoreBillingClient = BillingClient
                .newBuilder(application.getApplicationContext())
                .enablePendingPurchases() /*without this you get Crash*/
                .setListener(this)
                .build();
        connectToPlayBillingService();
    }

    private void connectToPlayBillingService() {
        // Skips startConnection when the client is already ready, so repeated triggers from the
        // backoff handler or a SERVICE_DISCONNECTED response do not start a second connection.
        if (!playStoreBillingClient.isReady()) {
            playStoreBillingClient.startConnection(this);
        }
    }

    /**
     * Этот метод является частью BillingClientStateListener. Он отвечает на
     * результат {@link #connectToPlayBillingService()}. Нам нужно иметь возможность узнать результаты
     * покупки и узнать текущее запасы в Google Play в дополнение к
     * в нашей локальной БД.
     *
     * @param billingResult the state of the {@link BillingClient}
     */
    @Override public void onBillingSetupFinished(BillingResult billingResult) {
        // On a non-OK setup result nothing is queried and no retry is scheduled here; only
        // onBillingServiceDisconnected retries.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Запрос разовых продуктов.
            querySkuDetailsAsync();
            // Запрос покупок.
            queryPurchases();
        }
    }

    /**
     * Это часть BillingClientStateListener. Если причиной onBillingServiceDisconnected является
     * потеря подключения, мы попытаемся восстановить соединение. Будет отправлено экспоненциального времени
     * для повторной связи с {@link #connectToPlayBillingService()} и во время
     * между мешающими настоящему соединению.
     */
    @Override public void onBillingServiceDisconnected() {
        // new Handler() binds to the calling thread's Looper. The reconnect runs after the current
        // delay, and the delay is then doubled for the next disconnect.
        new Handler().postDelayed(this::connectToPlayBillingService, reconnectMilliseconds);
        reconnectMilliseconds = reconnectMilliseconds*2;
    }

    private void querySkuDetailsAsync() {

        // These five product ids must match the ids in the adapter's icon switch and in
        // disburseNonConsumableEntitlement, or products lose their icon or their entitlement.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("attendance_upto_5_employee")
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("attendance_upto_10_employees")
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("attendance_upto_20_employees")
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("attendance_nolimit_employees")
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("attendance_dismiss_ad")
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        playStoreBillingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            // Обработка получения списка
            mProductDetailsList.clear();
            mProductDetailsList.addAll(productDetailsList);

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Database writes move off the callback thread onto the disk executor, and each
                // product is upserted on its own.
                executor.diskIO().execute(() -> {
                    if(!productDetailsList.isEmpty()) {
                        for (ProductDetails productDetails : productDetailsList) {
                            localCacheBillingClient.skuDetailsDao().insertOrUpdate(productDetails);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only purchases in the PURCHASED state that also carry a valid signature are kept; all others
     * are dropped here.
     */
    private void processPurchases(final List<Purchase> purchasesList) {
        List<Purchase> validPurchases = new ArrayList<>();
        for(Purchase purchase : purchasesList) {
            // проверить правильность подписи на уровне приложения.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && isSignatureValid(purchase)) {
                validPurchases.add(purchase);
            }
        }
        // Acknowledgement is dispatched on the disk executor; its results come back later through
        // the acknowledge callbacks.
        executor.diskIO().execute(() -> {
            // Подтвердить действительные покупки
            acknowledgeNonConsumablePurchasesAsync(validPurchases);
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                // An OK response with a null list is ignored.
                if(list!=null)
                    processPurchases(list);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // Item уже принадлежит пользователю, поэтому мы попытаемся его найти
                queryPurchases();
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                // Попытка установить соединение с сервисом
                connectToPlayBillingService();
                break;
            default:
                Log.i(LOG_TAG, billingResult.getDebugMessage());
        }
    }

    /**
     * Проверьте действительность покупки.
     */
    private Boolean isSignatureValid(Purchase purchase) {
        // Verifies the purchase's original JSON against its signature using the public key
        // constant held in Security.
        return Security.verifyPurchase(Security.BASE_64_ENCODED_PUBLIC_KEY, purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * Entitlement is granted only inside the OK callback, so the database is written only after
     * Play accepts the acknowledgement.
     */
    private void acknowledgeNonConsumablePurchasesAsync(List<Purchase> nonConsumables) {
        for(Purchase purchase : nonConsumables) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            playStoreBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Подтверждение признано Google, значит, мы признаём
                    disburseNonConsumableEntitlement(purchase);
                }
            });
        }
    }

    /**
     * Each known product id is checked on its own, so a purchase holding several products grants
     * each of them. Every grant inserts an entitlement row and marks the matching product row,
     * both on the disk executor.
     */
    private void disburseNonConsumableEntitlement(Purchase purchase) {

        if(purchase.getProducts().contains("attendance_upto_5_employee")) {
            executor.diskIO().execute(() -> {
                Rel5Employees relfive = new Rel5Employees();
                localCacheBillingClient.rel5EmployeesDao().insert(relfive);
                localCacheBillingClient.skuDetailsDao().insertOrUpdate("attendance_upto_5_employee", relfive.isEntitled());
            });
        }
        if(purchase.getProducts().contains("attendance_upto_10_employees")) {
            executor.diskIO().execute(() -> {
                Rel10Employees relten = new Rel10Employees();
                localCacheBillingClient.rel10EmployeesDao().insert(relten);
                localCacheBillingClient.skuDetailsDao().insertOrUpdate("attendance_upto_10_employees", relten.isEntitled());
            });
        }
        if(purchase.getProducts().contains("attendance_upto_20_employees")) {
            executor.diskIO().execute(() -> {
                Rel20Employees reltwenty = new Rel20Employees();
                localCacheBillingClient.rel20EmployeesDao().insert(reltwenty);
                localCacheBillingClient.skuDetailsDao().insertOrUpdate("attendance_upto_20_employees", reltwenty.isEntitled());
            });
        }
        if(purchase.getProducts().contains("attendance_nolimit_employees")) {
            executor.diskIO().execute(() -> {
                RelNoLimitEmployees relnolimit = new RelNoLimitEmployees();
                localCacheBillingClient.relNoLimitEmployeesDao().insert(relnolimit);
                localCacheBillingClient.skuDetailsDao().insertOrUpdate("attendance_nolimit_employees", relnolimit.isEntitled());
            });
        }
        if(purchase.getProducts().contains("attendance_dismiss_ad")) {
            executor.diskIO().execute(() -> {
                RemoveAdsFunction removeadsfunction = new RemoveAdsFunction();
                localCacheBillingClient.removeAdsFunctionDao().insert(removeadsfunction);
                // Unlike the other branches, the product row is marked with a literal TRUE rather
                // than the new row's isEntitled().
                localCacheBillingClient.skuDetailsDao().insertOrUpdate("attendance_dismiss_ad", Boolean.TRUE);
            });
        }
    }

    /**
     * Linear search by product id; returns null when the id is absent, for example before the
     * first product query completes.
     */
    private ProductDetails findProductDetails(List<ProductDetails> productDetailsList, String sku) {
        for (ProductDetails pd : productDetailsList) {
            if(pd.getProductId().equals(sku)) {
                return pd;
            }
        }
        return null;
    }

    public void launchBillingFlow(Activity activity, AugmentedSkuDetails augmentedSkuDetails) {
        ProductDetails productDetailsLocal = findProductDetails(mProductDetailsList, augmentedSkuDetails.sku);
        // An unknown product is skipped: no flow is launched and no callback fires.
        if (productDetailsLocal != null) {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetailsLocal)
                            .build()
            );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            // The purchase outcome is not returned here; it arrives later through
            // onPurchasesUpdated.
            playStoreBillingClient.launchBillingFlow(activity, billingFlowParams);
        }
    }

    /**
     * Обрабатывает ответ на запрос покупок.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        // Passes the list to processPurchases without checking billingResult.
        processPurchases(list);
    }

    private void queryPurchases() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        // The lambda ignores billingResult and processes whatever list comes back.
        playStoreBillingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, list) -> {
            processPurchases(list);
        });
    }
}
