/*
 * Exposes the repository's users as LiveData and passes insert and delete requests to the same
 * UserRepository. The nested factory takes that repository from the BasicApp application object
 * and hands it to the constructor.
 */
package com.obrolor.atdapplication.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.User;
import com.obrolor.atdapplication.datarepository.UserRepository;

import java.util.List;

public class UserViewModel extends ViewModel {
    private final UserRepository repository;
    private final LiveData<List<User>> userList;

    public UserViewModel(UserRepository repository) {
        this.repository = repository;
        // Fetched once at construction, so all observers share this LiveData instance.
        userList = repository.getUsers();
    }

    public LiveData<List<User>> getUserList() {
        return userList;
    }

    public void insert(User user) {
        repository.insertUser(user);
    }

    public void delete(User user) {
        repository.deleteUser(user);
    }

    /**
     * Factory for UserViewModel.
     */
    public static class ManagerViewModelFactory implements ViewModelProvider.Factory {
        private final UserRepository mRepository;

        public ManagerViewModelFactory(@NonNull Application application) {
            // Requires the application to be a BasicApp; any other Application type fails this
            // cast.
            mRepository = ((BasicApp) application).getUserRepository();
        }

        /**
         * Ignores modelClass and always builds a UserViewModel, so it only fits requests for that
         * class.
         */
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection unchecked
            return (T) new UserViewModel(mRepository);
        }
    }
}
