/*
 * Singleton over the company DAO. It writes asynchronously on the shared disk-IO executor and
 * reads company data through LiveData.
 */
package com.obrolor.atdapplication.datarepository;

import androidx.lifecycle.LiveData;

import com.obrolor.atdapplication.data.AppDatabase;
import com.obrolor.atdapplication.data.model.Company;
import com.obrolor.atdapplication.util.AppExecutors;

public class CompanyRepository {

    private final AppDatabase mDatabase;
    /**
     * Volatile, so the double-checked read in getInstance sees the fully built instance.
     */
    private static volatile CompanyRepository instance;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private CompanyRepository(final AppDatabase database) {
        mDatabase = database;
    }

    public static CompanyRepository getInstance(final AppDatabase database){

        if(instance == null){
            synchronized (CompanyRepository.class){
                if(instance == null){
                    instance = new CompanyRepository(database);
                }
            }
        }
        return instance;
    }

    public void insertCompanyData(final Company company){
        // Returns at once; observers of getCompanyData see the new row once Room commits it.
        AppExecutors.getInstance().diskIO().execute(() -> {
            mDatabase.companyDao().insert(company);
        });
    }

    public LiveData<Company> getCompanyData(){
        return this.mDatabase.companyDao().loadCompany();
    }
}
