/*
 * Drives the admin home as a user would, through clicks and typed text, to add, edit and delete
 * projects with their teams, and holidays with their dates. Each test gets a fresh admin activity
 * from setUp and leaves cleanup to TestSupport.reset. The private helpers each end with a
 * waitUntil call, so every step is followed by a wait before the next one starts. Results are
 * checked two ways: on screen, through the rows of the recycler views; and for projects also in
 * storage, through the project-with-employees repository read per employee. Holidays are checked
 * only on screen.
 */
package com.obrolor.atdapplication;

import static com.obrolor.atdapplication.TestSupport.onDisk;
import static com.obrolor.atdapplication.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/**
 * Projects and holidays, each managed from the admin home's cards as an admin would.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectsAndHolidaysTest {

    /**
     * The application object, whose repositories and database are used to put employees in and to
     * read project links back.
     */
    private final BasicApp app = (BasicApp) RuntimeEnvironment.getApplication();
    /**
     * Kept so that tests can recreate the activity; admin must then be reassigned, because
     * recreate yields a new activity instance.
     */
    private ActivityController<AdminMainActivity> controller;
    private AdminMainActivity admin;

    @Before
    public void setUp() throws Exception {
        controller = TestSupport.adminController(new User(Constant.USER_TYPE_ADMIN, "boss", "", "secret1", "Bea Boss"));
        admin = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private void click(int id) {
        admin.findViewById(id).performClick();
        // The condition already holds, so this call matters only for what waitUntil does before it
        // first checks.
        waitUntil(() -> true);
    }

    private void type(int id, String text) {
        ((EditText) admin.findViewById(id)).setText(text);
        waitUntil(() -> true);
    }

    /** Waits until the list shows the given texts (of textViewName) in this order. */
    private RecyclerView showing(int listId, String... names) {
        // Returns false while the list is missing, holds another number of rows, or any row shows
        // another name at that position. With no names given, it waits for an empty list.
        waitUntil(() -> {
            RecyclerView list = admin.findViewById(listId);
            if (list == null || list.getChildCount() != names.length) return false;
            for (int i = 0; i < names.length; i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.textViewName);
                if (!names[i].equals(name.getText().toString())) return false;
            }
            return true;
        });
        return admin.findViewById(listId);
    }

    private void tapRow(int listId, int position) {
        RecyclerView list = admin.findViewById(listId);
        // getChildAt indexes the child views currently laid out, so the position counts from the
        // first row on screen.
        list.getChildAt(position).performClick();
        waitUntil(() -> true);
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
    }

    private Employee employee(String fullName, String pin) throws Exception {
        // The same PIN string is passed twice. It is then used with getEmployeeByNo to read back
        // the stored row, whose employee id projectsOf needs.
        app.getShareEmployeeRepository().insertEmployee(new Employee(fullName, pin, "", 8, 1, 30, 6, "", pin, 1L));
        return onDisk(() -> app.getDatabase().employeeDao().getEmployeeByNo(pin));
    }

    private List<String> projectsOf(Employee employee) throws Exception {
        // Names of the projects linked to this employee's id: the stored side of the team edits.
        return onDisk(() -> app.getProjectWithEmployeesRepository().getProjectNameListByEmployeeId(employee.getEmployeeId()));
    }

    /** Adds a member through the employee picker, by the row it has in the picker. */
    private void pickMember(int position) {
        click(R.id.buttonAddMember);
        // The picker lists Ann then Bob, so position 0 picks Ann and position 1 picks Bob. It
        // waits for both rows before clicking.
        showing(R.id.recycler_view_employees, "Ann Able", "Bob Baker").getChildAt(position).performClick();
        // Back on the edit screen once its team list exists again.
        waitUntil(() -> admin.findViewById(R.id.recyclerViewTeamMember) != null);
    }

    private void loadTemplate(int templateId) {
        click(R.id.button_load_more);
        // The template choices live in a popup window opened by button_load_more, found through
        // the application's shadow.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(templateId).performClick();
        waitUntil(() -> true);
    }

    private int holidaysShown() {
        // Counts adapter items rather than child views, so holidays that are not laid out are
        // counted too.
        return ((RecyclerView) admin.findViewById(R.id.recycler_view_holidays)).getAdapter().getItemCount();
    }

    private String firstHolidayShown() {
        RecyclerView list = admin.findViewById(R.id.recycler_view_holidays);
        return ((TextView) list.getChildAt(0).findViewById(R.id.textViewName)).getText().toString();
    }

    @Test
    public void aProjectIsAddedWithItsTeamEditedAndDeleted() throws Exception {
        // Two employees, so the picker shows exactly the two rows that pickMember expects.
        Employee ann = employee("Ann Able", "1111");
        Employee bob = employee("Bob Baker", "2222");
        click(R.id.viewProjects);
        click(R.id.button_add_new_project);
        type(R.id.editTextName, "Bridge");
        pickMember(0);
        pickMember(1);
        showing(R.id.recyclerViewTeamMember, "Ann Able", "Bob Baker");
        // Bob is tapped off the team before the save, so only Ann is linked to Bridge.
        tapRow(R.id.recyclerViewTeamMember, 1);
        showing(R.id.recyclerViewTeamMember, "Ann Able");
        click(R.id.button_save_changes);
        showing(R.id.recycler_view_projects, "Bridge");
        assertEquals(Collections.singletonList("Bridge"), projectsOf(ann));
        assertEquals(Collections.emptyList(), projectsOf(bob));

        // a recreated edit screen shows the stored team and saves it
        tapRow(R.id.recycler_view_projects, 0);
        // Recreated while the edit screen of Bridge is open; the stored team must come back as Ann
        // alone.
        admin = controller.recreate().get();
        showing(R.id.recyclerViewTeamMember, "Ann Able");
        type(R.id.editTextName, "Pier");
        click(R.id.button_save_changes);
        showing(R.id.recycler_view_projects, "Pier");
        assertEquals(Collections.singletonList("Pier"), projectsOf(ann));

        tapRow(R.id.recycler_view_projects, 0);
        showing(R.id.recyclerViewTeamMember, "Ann Able");
        // the team's only member is tapped away and stays away when another is picked
        tapRow(R.id.recyclerViewTeamMember, 0);
        pickMember(1);
        showing(R.id.recyclerViewTeamMember, "Bob Baker");
        type(R.id.editTextName, "Tunnel");
        click(R.id.button_save_changes);
        showing(R.id.recycler_view_projects, "Tunnel");
        // The rename and team change replace the old links: Ann loses the project, and Bob gains
        // it under its new name.
        assertEquals(Collections.emptyList(), projectsOf(ann));
        assertEquals(Collections.singletonList("Tunnel"), projectsOf(bob));

        tapRow(R.id.recycler_view_projects, 0);
        click(R.id.buttonDelete);
        // Deleting after confirmation empties the project list and also drops Bob's link.
        confirm();
        showing(R.id.recycler_view_projects);
        assertEquals(Collections.emptyList(), projectsOf(bob));
    }

    @Test
    public void aRecreatedScreenKeepsTheUnsavedTeamAndDoesNotPickAgain() throws Exception {
        Employee ann = employee("Ann Able", "1111");
        Employee bob = employee("Bob Baker", "2222");
        click(R.id.viewProjects);
        click(R.id.button_add_new_project);
        type(R.id.editTextName, "Bridge");
        pickMember(0);
        pickMember(1);
        // Recreated before any save: both picked members must survive, and no pick is replayed.
        admin = controller.recreate().get();
        showing(R.id.recyclerViewTeamMember, "Ann Able", "Bob Baker");
        // the last picked member, tapped away, stays away after recreation
        tapRow(R.id.recyclerViewTeamMember, 1);
        // A second recreation after Bob is tapped away must not restore him.
        admin = controller.recreate().get();
        showing(R.id.recyclerViewTeamMember, "Ann Able");
        click(R.id.button_save_changes);
        showing(R.id.recycler_view_projects, "Bridge");
        assertEquals(Collections.singletonList("Bridge"), projectsOf(ann));
        assertEquals(Collections.emptyList(), projectsOf(bob));
    }

    @Test
    public void aNameAnotherProjectUsesIsToldAndNothingIsSaved() throws Exception {
        click(R.id.viewProjects);
        click(R.id.button_add_new_project);
        type(R.id.editTextName, "Bridge");
        click(R.id.button_save_changes);
        showing(R.id.recycler_view_projects, "Bridge");

        click(R.id.button_add_new_project);
        type(R.id.editTextName, "Bridge");
        EditText name = admin.findViewById(R.id.editTextName);
        // The name error appears while typing, before any save is tried.
        waitUntil(() -> name.getError() != null);
        click(R.id.button_save_changes);
        assertEquals(admin.getString(R.string.project_exist), name.getError().toString());
        // The refused save stores nothing: the field keeps project_exist, and the DAO's
        // isNameUnique for Bridge with id 0 still yields 1.
        assertEquals(1, (int) onDisk(() -> app.getDatabase().projectEmployeeDao().isNameUnique("Bridge", 0L)));
    }

    @Test
    public void holidaysAreAddedSortedByDateEditedAndDeleted() throws Exception {
        click(R.id.viewHoliday);
        click(R.id.button_add_new_holiday);
        type(R.id.editTextHolidayName, "Christmas");
        // Dates are typed as month-day with two digits each.
        type(R.id.editTextDateFrom, "12-24");
        type(R.id.editTextDateTo, "12-26");
        click(R.id.button_save_changes);
        showing(R.id.recycler_view_holidays, "Christmas");

        click(R.id.button_add_new_holiday);
        type(R.id.editTextHolidayName, "New Year");
        // "1-1" lacks the two-digit form, so saving shows the fomat_error dialog. The neutral
        // button closes it, and the from date is retyped as "01-01".
        type(R.id.editTextDateFrom, "1-1");
        type(R.id.editTextDateTo, "01-01");
        click(R.id.button_save_changes);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(admin.getString(R.string.fomat_error),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        type(R.id.editTextDateFrom, "01-01");
        click(R.id.button_save_changes);
        // New Year (01-01) is listed before Christmas (12-24) although it was added later, so the
        // list is ordered by date.
        showing(R.id.recycler_view_holidays, "New Year", "Christmas");

        // Row 1 is Christmas. Its name and end date are edited, and its textViewTo must then show
        // 12-24.
        tapRow(R.id.recycler_view_holidays, 1);
        type(R.id.editTextHolidayName, "Christmas Eve");
        type(R.id.editTextDateTo, "12-24");
        click(R.id.button_save_changes);
        RecyclerView list = showing(R.id.recycler_view_holidays, "New Year", "Christmas Eve");
        assertEquals("12-24", ((TextView) list.getChildAt(1).findViewById(R.id.textViewTo)).getText().toString());

        // Row 0, New Year, is deleted after confirmation, leaving only Christmas Eve.
        tapRow(R.id.recycler_view_holidays, 0);
        click(R.id.buttonDelete);
        confirm();
        showing(R.id.recycler_view_holidays, "Christmas Eve");
    }

    @Test
    public void aTemplateFillsAnEmptyListAtOnceAndReplacesAFullOneAfterTheConfirmation() {
        click(R.id.viewHoliday);
        // On an empty list the Slovak template is applied at once, with no dialog, and fills it
        // with 13 holidays.
        loadTemplate(R.id.textViewSk);
        waitUntil(() -> holidaysShown() == 13);
        assertEquals("Day of the Establishment of the Slovak Republic", firstHolidayShown());

        // On a full list the Czech template waits for confirmation. The count stays 13 until then
        // and becomes 11 afterwards, so the list is replaced rather than extended.
        loadTemplate(R.id.textViewCz);
        assertEquals(13, holidaysShown());
        confirm();
        waitUntil(() -> holidaysShown() == 11);
        assertEquals("New Year's Day, Restoration Day of the Independent Czech State", firstHolidayShown());
    }
}
