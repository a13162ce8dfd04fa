/*
 * Exposes the manager ids and names from a UserRepository as LiveData, fetched once when the
 * ViewModel is built. The nested factory takes the repository from the BasicApp application and
 * passes it to the constructor.
 */
package com.obrolor.atdapplication.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.ManagerIdAndName;
import com.obrolor.atdapplication.datarepository.UserRepository;

import java.util.List;

public class UserManagerListViewModel extends ViewModel {
    private final LiveData<List<ManagerIdAndName>> list;

    public UserManagerListViewModel(UserRepository repository) {
        // The LiveData is obtained once here, so every call to getManagerList returns the same
        // instance across configuration changes.
        list = repository.getManagers();
    }
    public LiveData<List<ManagerIdAndName>> getManagerList() {
        return list;
    }

    /**
     * Factory for UserManagerListViewModel.
     */
    public static class ManagerViewModelFactory implements ViewModelProvider.Factory {
        private final UserRepository mRepository;

        public ManagerViewModelFactory(@NonNull Application application) {
            mRepository = ((BasicApp) application).getUserRepository();
        }

        /**
         * Returns a UserManagerListViewModel whatever class is requested.
         */
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection unchecked
            return (T) new UserManagerListViewModel(mRepository);
        }
    }
}
