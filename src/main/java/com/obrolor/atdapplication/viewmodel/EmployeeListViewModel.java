/*
 * Supplies an employee list whose scope depends on the user's role, plus a total employee count,
 * both as LiveData obtained once from EmployeeRepository. The factory stores the user id, user
 * type and the repository from BasicApp, and passes them to the constructor.
 */
package com.obrolor.atdapplication.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.EmployeeWithManagerName;
import com.obrolor.atdapplication.datarepository.EmployeeRepository;

import java.util.List;

/**
 * View model that stores current list of employees
 */
public class EmployeeListViewModel extends ViewModel {
    private final LiveData<List<EmployeeWithManagerName>> employeeList;
    private final LiveData<Integer> employeeCount;

    public EmployeeListViewModel(EmployeeRepository repository, long userId, int userType) {

        // An admin gets every employee. Any other user type gets only the employees the repository
        // returns for userId as manager id.
        if (userType == Constant.USER_TYPE_ADMIN)
            employeeList = repository.getEmployeesWithManagerName();
        else
            employeeList = repository.getEmployeesWithManagerNameByMId(userId);

        // This call takes no user argument, so the count is the same whichever list userType
        // selected above.
        this.employeeCount = repository.getEmployeesCount();
    }

    public LiveData<List<EmployeeWithManagerName>> getEmployeeList() {
        return employeeList;
    }

    public LiveData<Integer> getEmployeesCount() {
        return employeeCount;
    }


    /**
     * Factory for creating {@link EmployeeListViewModel} with a constructor that takes
     * an id and type of user and a {@link EmployeeRepository}.
     */
    public static class EmployeeViewModelFactory implements ViewModelProvider.Factory {

        private final EmployeeRepository mRepository;
        private final long userId;
        private final int userType;

        /**
         * ViewModelProvider calls create only when the owner has no instance yet. A new factory
         * with a different user therefore does not replace an existing view model.
         */
        public EmployeeViewModelFactory(Application application, long userId, int userType) {
            this.mRepository = ((BasicApp) application).getEmployeeRepository();
            this.userId = userId;
            this.userType = userType;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection unchecked
            return (T) new EmployeeListViewModel(mRepository, userId, userType);
        }
    }
}
