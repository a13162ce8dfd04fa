package com.obrolor.atdapplication;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.obrolor.atdapplication.billing.billingrepo.BillingRepository;
import com.obrolor.atdapplication.billing.billingrepo.localdb.LocalBillingDb;
import com.obrolor.atdapplication.data.AppDatabase;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.datarepository.*;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.model.User;
import com.obrolor.atdapplication.util.AppExecutors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the Robolectric tests share: the app's databases and repositories are process-wide singletons, so
 * {@link #reset()} (call it in an @After) closes the databases and forgets them, and each test starts on empty
 * ones (FileProvider's roots, in each test's own folders, are forgotten too). Room refuses the main (test)
 * thread: {@link #onDisk} runs work on the app's disk executor, after what the app queued there.
 * {@link #waitUntil} runs the main looper until a condition holds. {@link #openAdmin} opens the admin home for a
 * user as LoginActivity does.
 */
public final class TestSupport {

    private static final Class<?>[] SINGLETONS = {AppDatabase.class, LocalBillingDb.class, BillingRepository.class,
            AttendanceRecordRepository.class, CompanyRepository.class, EmployeeRepository.class,
            HolidayRepository.class, LoginRepository.class, ProjectWithEmployeesRepository.class,
            RecordListEmployeeDayRepository.class, ShareEmployeeRepository.class, ShareHolidayRepository.class,
            ShareProjectWithEmployeesRepository.class, ShareRecordRepository.class, ShareUserRepository.class,
            UserRepository.class};

    private TestSupport() {
    }

    public static void reset() throws Exception {
        onDisk(() -> {
            AppDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
            LocalBillingDb.getInstance(RuntimeEnvironment.getApplication()).close();
            return null;
        });
        for (Class<?> c : SINGLETONS) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static <T> T onDisk(Callable<T> work) {
        FutureTask<T> task = new FutureTask<>(work);
        AppExecutors.getInstance().diskIO().execute(task);
        try {
            return task.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static AdminMainActivity openAdmin(User user) throws Exception {
        return adminController(user).get();
    }

    /** Stores the user (through the app's repository) and opens AdminMainActivity with LoginActivity's extras. */
    public static ActivityController<AdminMainActivity> adminController(User user) throws Exception {
        BasicApp app = (BasicApp) RuntimeEnvironment.getApplication();
        onDisk(() -> {
            app.getDatabase().userDao().insert(user);
            return null;
        });
        User stored = onDisk(() -> app.getShareUserRepository().loadUser(user.getUserName()));
        Intent intent = new Intent(app, AdminMainActivity.class)
                .putExtra(Constant.KEY_LOGGED_IN_USER_NAME, stored.getUserName())
                .putExtra(Constant.KEY_LOGGED_IN_DISPLAY_NAME, stored.getDisplayName())
                .putExtra(Constant.KEY_LOGGED_IN_USER_TYPE, stored.getUserType())
                .putExtra(Constant.KEY_LOGGED_IN_USER_ID, stored.getId())
                .putExtra(Constant.KEY_LOGGED_IN_USER_EMAIL, stored.getEmail());
        ActivityController<AdminMainActivity> controller = Robolectric.buildActivity(AdminMainActivity.class, intent).setup();
        waitUntil(() -> true);
        return controller;
    }
}
