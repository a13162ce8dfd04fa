/*
 * Logs in as a manager through the real LoginActivity and checks the admin host it opens. The
 * admin and the manager are written straight into the repositories first. logIn then types the
 * credentials, clicks, waits for the intent the login screen starts, and builds AdminMainActivity
 * from that intent so it receives the same extras. The asserts read the title, the visibility of
 * the admin cards and the employee limit label.
 */
package com.obrolor.atdapplication;

import static com.obrolor.atdapplication.TestSupport.onDisk;
import static com.obrolor.atdapplication.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.User;
import com.obrolor.atdapplication.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The admin host: a manager logs in and lands on AdminMainFragment without the admin-only cards, under the
 * unpaid employee limit (the admin's own login is in LoginAndSignUpTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AdminMainActivityTest {

    /**
     * The Robolectric application cast to BasicApp gives the same repositories the screens use, so
     * data stored here is what the login screen finds.
     */
    private final BasicApp app = (BasicApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Runs after each test so the next one does not inherit this test's stored users.
        TestSupport.reset();
    }

    private AdminMainActivity logIn(String userName, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextUserName)).setText(userName);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogIn).performClick();
        Intent[] next = new Intent[1];
        // The started activity shows up only after the login work finishes, so this polls. The
        // lambda stores the intent in a one-element array because a captured local must stay
        // effectively final.
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        // Checks the target class before building it, so a wrong destination fails here instead of
        // as a confusing error later.
        assertEquals(AdminMainActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(AdminMainActivity.class, next[0]).setup().get();
    }

    @Test
    public void aManagerDoesNotSeeAccountsAndHolidays() throws Exception {
        // An admin is stored first; the manager alone cannot log in without it.
        onDisk(() -> app.getLoginRepository().insertFirstUserWithReturn(
                new User(Constant.USER_TYPE_ADMIN, "boss", "", "secret1", "Bea Boss")));
        app.getShareUserRepository().insertUser(
                new User(Constant.USER_TYPE_MANAGER, "lead", "", "secret2", "Lee Lead"));
        AdminMainActivity admin = logIn("lead", "secret2");
        assertNotNull(admin.getSupportFragmentManager().findFragmentByTag(AdminMainFragment.TAG));
        assertEquals("Lee Lead", admin.getTitle().toString());
        // Unlike the admin, a manager gets these two cards INVISIBLE, so they still take up their
        // space in the layout.
        assertEquals(View.INVISIBLE, admin.findViewById(R.id.viewAccountManagement).getVisibility());
        assertEquals(View.INVISIBLE, admin.findViewById(R.id.viewHoliday).getVisibility());
        // The same limit label that the admin sees.
        assertEquals("(max. 3)", ((TextView) admin.findViewById(R.id.textViewEmployees)).getText().toString());
    }
}
