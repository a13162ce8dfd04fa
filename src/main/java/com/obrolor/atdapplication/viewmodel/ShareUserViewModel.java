/*
 * Holds the selected User as LiveData for screens that share this ViewModel, and passes insert,
 * delete and update calls to a ShareUserRepository taken from the BasicApp application object. The
 * selection is set either directly on the main thread or by name, where the user is loaded on the
 * disk executor and posted back to the main thread. The nested factory builds the ViewModel with
 * that repository.
 */
package com.obrolor.atdapplication.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.User;
import com.obrolor.atdapplication.datarepository.ShareUserRepository;
import com.obrolor.atdapplication.util.AppExecutors;

public class ShareUserViewModel extends ViewModel {
    /**
     * Null until select or setSelectedUser publishes a user.
     */
    private final MutableLiveData<User> selected = new MutableLiveData<>();

    private final ShareUserRepository repository;

    public ShareUserViewModel(ShareUserRepository repository) {
        this.repository = repository;
    }

    public void select(User item) {
        selected.setValue(item);
    }

    public LiveData<User> getSelected() {
        return selected;
    }

    public void insert(User user) {
        repository.insertUser(user);
    }

    public void delete(User user) {
        repository.deleteUser(user);
    }

    public void update(User user) {
        repository.updateUser(user);
    }

    /**
     * setValue must run on the main thread, so the lookup by name runs on diskIO and its result,
     * whatever loadUser returns, is posted back through mainThread.
     */
    public void setSelectedUser(final String userName) {
        AppExecutors.getInstance().diskIO().execute(() -> {
            final User user = repository.loadUser(userName);
            AppExecutors.getInstance().mainThread().execute(() -> {
                selected.setValue(user);
            });
        });
    }

    public static class ShareUserViewModelFactory implements ViewModelProvider.Factory {
        private final ShareUserRepository mRepository;

        public ShareUserViewModelFactory(@NonNull Application application) {
            mRepository = ((BasicApp) application).getShareUserRepository();
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection unchecked
            return (T) new ShareUserViewModel(mRepository);
        }
    }
}
