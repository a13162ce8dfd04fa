/*
 * ViewModel between the billing UI and BillingRepository. The constructor opens the repository's
 * data-source connections and keeps its LiveData streams for each employee tier, for ad removal
 * and for product details; onCleared closes those connections, so they last as long as the
 * ViewModel. Purchases go through makePurchase to the repository's billing flow. The constructor
 * is private, so instances can only be created by the nested Factory.
 */
package com.obrolor.atdapplication.billing;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.billing.billingrepo.BillingRepository;
import com.obrolor.atdapplication.billing.billingrepo.localdb.AugmentedSkuDetails;
import com.obrolor.atdapplication.billing.billingrepo.localdb.Rel10Employees;
import com.obrolor.atdapplication.billing.billingrepo.localdb.Rel20Employees;
import com.obrolor.atdapplication.billing.billingrepo.localdb.Rel5Employees;
import com.obrolor.atdapplication.billing.billingrepo.localdb.RelNoLimitEmployees;
import com.obrolor.atdapplication.billing.billingrepo.localdb.RemoveAdsFunction;
import com.obrolor.atdapplication.data.BasicApp;

import java.util.List;

/**
 * Single ViewModel for Billing Client
 * + Provide UI with data to render sku details list and subscription status
 * + Control purchase flow
 */
public class BillingViewModel extends AndroidViewModel {

    // Billing repository
    private final BillingRepository billingRepository;
    /**
     * These are fetched once in the constructor and never reassigned, so every observer shares the
     * repository's same LiveData instances.
     */
    private final LiveData<Rel5Employees> rel5EmployeesLiveData;
    private final LiveData<Rel10Employees> rel10EmployeesLiveData;
    private final LiveData<Rel20Employees> rel20EmployeesLiveData;
    private final LiveData<RelNoLimitEmployees> relNoLimitEmployeesLiveData;
    private final LiveData<RemoveAdsFunction> removeAdsFunctionLiveData;

    /**
     * Product details list that MakePurchaseFragment observes to fill its adapter.
     */
    private final LiveData<List<AugmentedSkuDetails>> augmentedSkuDetailsLiveData;


    private BillingViewModel(Application application, final BillingRepository repository) {
        super(application);
        // The repository comes from BasicApp and is shared across the application; the next step
        // opens its connections once per ViewModel, and endDataSourceConnections in onCleared
        // balances it.
        this.billingRepository = repository;

        // start BillingClient and DB owner/service
        billingRepository.startDataSourceConnections();

        rel5EmployeesLiveData = billingRepository.getRel5EmployeesLiveData();
        rel10EmployeesLiveData = billingRepository.getRel10EmployeesLiveData();
        rel20EmployeesLiveData = billingRepository.getRel20EmployeesLiveData();
        relNoLimitEmployeesLiveData = billingRepository.getRelNoLimitEmployeesLiveData();
        removeAdsFunctionLiveData = billingRepository.getRemoveAdsFunctionLiveData();

        augmentedSkuDetailsLiveData = billingRepository.getAugmentedSkuList();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // stop BillingClient and DB owner/service
        billingRepository.endDataSourceConnections();
    }

    public LiveData<List<AugmentedSkuDetails>> getAugmentedSkuDetailsLiveData() {
        return augmentedSkuDetailsLiveData;
    }

    public LiveData<Rel5Employees> getRel5EmployeesLiveData() {
        return rel5EmployeesLiveData;
    }

    public LiveData<Rel10Employees> getRel10EmployeesLiveData() {
        return rel10EmployeesLiveData;
    }

    public LiveData<Rel20Employees> getRel20EmployeesLiveData() {
        return rel20EmployeesLiveData;
    }

    public LiveData<RelNoLimitEmployees> getRelNoLimitEmployeesLiveData() {
        return relNoLimitEmployeesLiveData;
    }

    public LiveData<RemoveAdsFunction> getRemoveAdsFunctionLiveData() {
        return removeAdsFunctionLiveData;
    }

    /**
     * Package-private, so only code in this package, such as MakePurchaseFragment, can start a
     * purchase; the activity is passed straight to the repository's billing flow.
     */
    void makePurchase(Activity activity, AugmentedSkuDetails augmentedSkuDetails) {
        billingRepository.launchBillingFlow(activity, augmentedSkuDetails);
    }


    /**
     * Factory for creating [BillingViewModel] with a constructor that takes a [BillingRepository].
     */
    public static class Factory implements ViewModelProvider.Factory {
        private final Application mApplication;
        private final BillingRepository mRepository;

        /**
         * The cast requires the Application to be a BasicApp, otherwise ClassCastException is
         * thrown; the repository is read once here and reused for every ViewModel this factory
         * creates.
         */
        public Factory(Application application) {
            mApplication = application;
            mRepository = ((BasicApp) application).getBillingRepository();
        }

        /**
         * Ignores modelClass and always builds a BillingViewModel, so the unchecked cast is
         * correct only when BillingViewModel is the class requested.
         */
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new BillingViewModel(mApplication, mRepository);
        }
    }

}
