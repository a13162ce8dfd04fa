/*
 * Robolectric tests that drive the admin screens by clicks and typed text, then check both what
 * the screens show and what storage holds. Each test logs in as the admin "boss" through openAdmin
 * and reaches the user list by clicking the account management card. Before acting on a screen,
 * the tests wait with waitUntil for the fragment in fragment_container to change or for a row
 * count to be reached. Stored values are read through onDisk from the app's user repository and
 * DAOs. The cases covered are adding, editing and deleting users, the limits on the first user,
 * and saving company details.
 */
package com.obrolor.atdapplication.usermanage;

import static com.obrolor.atdapplication.TestSupport.onDisk;
import static com.obrolor.atdapplication.TestSupport.openAdmin;
import static com.obrolor.atdapplication.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.AdminMainActivity;
import com.obrolor.atdapplication.AdminMainFragment;
import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.TestSupport;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.Company;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Users (managers and admins) and the company details, reached from the admin home's account management card.
 */
@RunWith(RobolectricTestRunner.class)
public class UsersAndCompanyTest {

    /**
     * Cast to BasicApp so the tests can reach its repositories and Room DAOs for the stored-value
     * assertions.
     */
    private final BasicApp app = (BasicApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Runs after every test; each test opens the user list expecting exactly one row, so each
        // relies on no users being left from an earlier test.
        TestSupport.reset();
    }

    private AdminMainActivity openAsAdmin() throws Exception {
        // "boss", shown as "Bea Boss", is the one row that openUsers(admin, 1) counts, and it is
        // the first user that theFirstUserCanBeNeitherDeletedNorRetyped opens.
        return openAdmin(new User(Constant.USER_TYPE_ADMIN, "boss", "", "secret1", "Bea Boss"));
    }

    /**
     * The fragment in fragment_container is how the tests tell which screen is showing, for
     * example UserListFragment against UserDetailsFragment.
     */
    private Fragment shown(AdminMainActivity admin) {
        return admin.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Sets the text directly, without key events or editor actions, and works only for views that
     * are EditTexts.
     */
    private void type(AdminMainActivity admin, int id, String text) {
        ((EditText) admin.findViewById(id)).setText(text);
    }

    private String text(AdminMainActivity admin, int id) {
        return ((TextView) admin.findViewById(id)).getText().toString();
    }

    /** Clicks the account management card and waits until the user list shows its rows. */
    private RecyclerView openUsers(AdminMainActivity admin, int rows) {
        // The card leads to UserListFragment; the test waits for it before looking up
        // recycler_view_managers, which lives in that fragment's layout.
        admin.findViewById(R.id.viewAccountManagement).performClick();
        waitUntil(() -> shown(admin) instanceof UserListFragment);
        RecyclerView list = admin.findViewById(R.id.recycler_view_managers);
        // The row count must match exactly: 1 with only boss, then 2 and 3 as users are added, so
        // a wrong count keeps this wait going.
        waitUntil(() -> list.getChildCount() == rows);
        return list;
    }

    /** Opens the user whose row shows this display name. */
    private void openUser(AdminMainActivity admin, RecyclerView list, String displayName) {
        // Only rows that are currently children of the list are searched, and every row whose name
        // matches is clicked; if none match, no click happens and the wait for UserDetailsFragment
        // is never met.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (displayName.equals(((TextView) row.findViewById(R.id.textViewName)).getText().toString())) {
                row.performClick();
            }
        }
        waitUntil(() -> shown(admin) instanceof UserDetailsFragment);
    }

    private void fillUser(AdminMainActivity admin, String userName, String password, String displayName) {
        type(admin, R.id.editTextUserName, userName);
        type(admin, R.id.editTextPassword, password);
        type(admin, R.id.editTextPasswordConfirm, password);
        type(admin, R.id.editTextDisplayName, displayName);
        type(admin, R.id.editTextEmail, userName + "@example.org");
    }

    /**
     * Returns null for a user name that is not stored, which is how the delete is proven.
     */
    private User stored(String userName) {
        return onDisk(() -> app.getShareUserRepository().loadUser(userName));
    }

    @Test
    public void anAdminAddsAManagerAndAnAdminEditsAndDeletesAManagerWhoseEmployeesLoseHim() throws Exception {
        AdminMainActivity admin = openAsAdmin();
        // Only boss exists yet, so one row.
        openUsers(admin, 1);
        admin.findViewById(R.id.button_add_new_manager).performClick();
        waitUntil(() -> shown(admin) instanceof UserDetailsFragment);
        fillUser(admin, "lead", "secret2", "Lee Lead");
        admin.findViewById(R.id.button_save_changes).performClick();
        // Saving a new user returns to the admin home rather than the user list, so each add opens
        // the list again from the card.
        waitUntil(() -> shown(admin) instanceof AdminMainFragment);

        openUsers(admin, 2);
        admin.findViewById(R.id.button_add_new_manager).performClick();
        waitUntil(() -> shown(admin) instanceof UserDetailsFragment);
        fillUser(admin, "chief", "secret3", "Cy Chief");
        // Tapping the type label makes the admin radio button reachable; without it "chief" would
        // be stored as a manager, like "lead".
        admin.findViewById(R.id.textViewUserType).performClick();
        admin.findViewById(R.id.radioButtonAdmin).performClick();
        admin.findViewById(R.id.button_save_changes).performClick();
        waitUntil(() -> shown(admin) instanceof AdminMainFragment);

        User lead = stored("lead");
        assertEquals(Constant.USER_TYPE_MANAGER, lead.getUserType());
        assertEquals("secret2", lead.getPassword());
        assertEquals("Lee Lead", lead.getDisplayName());
        assertEquals("lead@example.org", lead.getEmail());
        assertEquals(Constant.USER_TYPE_ADMIN, stored("chief").getUserType());

        // Three rows now: boss, lead and chief.
        openUser(admin, openUsers(admin, 3), "Lee Lead");
        type(admin, R.id.editTextDisplayName, "Lee Leader");
        admin.findViewById(R.id.button_save_changes).performClick();
        // Saving an edit returns to the user list, unlike saving a new user.
        waitUntil(() -> shown(admin) instanceof UserListFragment);
        // The display name is polled from storage, not checked once, because the list can show
        // before the save is stored.
        waitUntil(() -> "Lee Leader".equals(stored("lead").getDisplayName()));

        // The employee is written straight through the DAO, with lead's stored id as the last
        // constructor argument, the one getManagerId reads back below; deleting lead then has an
        // employee to reassign.
        onDisk(() -> {
            app.getDatabase().employeeDao().insert(new Employee("Ann Smith", "E7", "", 8, 1, 0, 0, "code", "",
                    lead.getId()));
            return null;
        });
        RecyclerView list = admin.findViewById(R.id.recycler_view_managers);
        waitUntil(() -> list.getChildCount() == 3);
        // The list was re-shown after the edit, so the row now carries the new display name.
        openUser(admin, list, "Lee Leader");
        // Delete asks for confirmation first; the positive button of the latest dialog confirms
        // it.
        admin.findViewById(R.id.buttonDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shown(admin) instanceof UserListFragment
                && ((RecyclerView) admin.findViewById(R.id.recycler_view_managers)).getChildCount() == 2);
        // Lead is gone from storage, and the list dropped from three rows to two.
        assertNull(stored("lead"));
        // The one employee now carries manager id 1 instead of lead's id.
        assertEquals(1L, (long) onDisk(() -> app.getDatabase().employeeDao().getAllEmployees().get(0).getManagerId()));
    }

    @Test
    public void theFirstUserCanBeNeitherDeletedNorRetyped() throws Exception {
        AdminMainActivity admin = openAsAdmin();
        openUser(admin, openUsers(admin, 1), "Bea Boss");

        // For the first user, tapping the type label shows a dialog and keeps the type choices in
        // linearLayoutUserType hidden.
        admin.findViewById(R.id.textViewUserType).performClick();
        waitUntil(() -> true);
        assertEquals(View.GONE, admin.findViewById(R.id.linearLayoutUserType).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Delete on the first user shows a warning with warning_no_delete_user instead of a
        // confirmation, and its only action used here is the neutral button.
        admin.findViewById(R.id.buttonDelete).performClick();
        waitUntil(() -> true);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.warning_no_delete_user),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitUntil(() -> true);
        // After both attempts, boss is still stored and still an admin.
        assertEquals(Constant.USER_TYPE_ADMIN, stored("boss").getUserType());
    }

    @Test
    public void theCompanyDetailsAreSavedAndShownAgain() throws Exception {
        AdminMainActivity admin = openAsAdmin();
        openUsers(admin, 1);
        // The company name on the user list opens the company details screen.
        admin.findViewById(R.id.textViewCompany).performClick();
        waitUntil(() -> shown(admin) instanceof CompanyDetailsFragment);
        type(admin, R.id.editTextCompanyName, "Acme");
        type(admin, R.id.editTextCompanyAddress, "1 Main Street");
        type(admin, R.id.editTextCompanyIdentifNr, "12345678");
        type(admin, R.id.editTextCompanyVatNr, "CZ12345678");
        admin.findViewById(R.id.button_save_changes).performClick();
        // Saving returns to the user list, and the test waits there until the company label shows
        // the new name.
        waitUntil(() -> shown(admin) instanceof UserListFragment && "Acme".equals(text(admin, R.id.textViewCompany)));

        // The company is read back from the DAO to check the fields that the list does not show.
        Company company = onDisk(() -> app.getDatabase().companyDao().loadCompanyAsnc());
        assertEquals("1 Main Street", company.getAddress());
        assertEquals("12345678", company.getIdentifNr());
        assertEquals("CZ12345678", company.getVatNr());

        // Opening the details again fills the fields from what was saved.
        admin.findViewById(R.id.textViewCompany).performClick();
        waitUntil(() -> shown(admin) instanceof CompanyDetailsFragment);
        assertEquals("Acme", text(admin, R.id.editTextCompanyName));
        assertEquals("CZ12345678", text(admin, R.id.editTextCompanyVatNr));

        // Back from a field being edited asks about the change and keeps the screen.
        admin.findViewById(R.id.editTextCompanyName).requestFocus();
        type(admin, R.id.editTextCompanyName, "Acme Ltd");
        // Down and up are sent through the activity's key dispatch as a real back press would be,
        // so the screen's own back handling runs.
        admin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        admin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> true);
        // Because a field was edited, back keeps CompanyDetailsFragment and shows a dialog about
        // the change.
        assertTrue(shown(admin) instanceof CompanyDetailsFragment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
