/*
 * Declares the purchase database: six tables, one DAO accessor each, and one process-wide instance
 * built lazily by getInstance.
 */
package com.obrolor.atdapplication.billing.billingrepo.localdb;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The local cache of store products and of the entitlements granted by purchases. It is kept
 * apart from the app's own database.
 */
@Database(entities = {AugmentedSkuDetails.class, Rel5Employees.class, Rel10Employees.class,
        Rel20Employees.class, RelNoLimitEmployees.class, RemoveAdsFunction.class},
        version = 1, exportSchema = false)
public abstract class LocalBillingDb extends RoomDatabase {

    private static final String DATABASE_NAME = "purchase_db";

    // volatile so that a thread reading it outside the lock sees a fully built instance.
    private static volatile LocalBillingDb sInstance;

    public abstract AugmentedSkuDetailsDao skuDetailsDao();

    public abstract Rel5EmployeesDao rel5EmployeesDao();

    public abstract Rel10EmployeesDao rel10EmployeesDao();

    public abstract Rel20EmployeesDao rel20EmployeesDao();

    public abstract RelNoLimitEmployeesDao relNoLimitEmployeesDao();

    public abstract RemoveAdsFunctionDao removeAdsFunctionDao();

    // Double-checked locking: the lock is taken only while sInstance is still null, and the second
    // check stops two threads from each building a database.
    public static LocalBillingDb getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LocalBillingDb.class) {
                if (sInstance == null) {
                    // The application context is used so the singleton never holds on to an
                    // Activity.
                    sInstance = Room.databaseBuilder(context.getApplicationContext(),
                            LocalBillingDb.class, DATABASE_NAME).build();
                }
            }
        }
        return sInstance;
    }

}
