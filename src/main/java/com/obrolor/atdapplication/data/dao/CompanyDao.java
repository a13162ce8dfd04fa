/*
 * Declares saving a Company and reading one back, either as observable LiveData or by a direct
 * call.
 */
package com.obrolor.atdapplication.data.dao;

import androidx.lifecycle.LiveData;

import com.obrolor.atdapplication.data.model.Company;

public interface CompanyDao {
    void insert(Company company);

    LiveData<Company> loadCompany();

    Company loadCompanyAsnc();
}
