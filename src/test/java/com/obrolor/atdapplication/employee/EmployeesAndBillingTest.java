/*
 * Drives the admin side of the app through clicks under Robolectric: adding, editing and deleting
 * employees, field validation, the employee limit and the purchase screen, picking a manager, and
 * the QR badge. Users and employees are seeded straight through the DAOs on the disk executor, and
 * openAdmin opens AdminMainActivity for a stored user. Because saves run on the disk executor and
 * list updates arrive through LiveData on the main looper, the helpers wait with waitUntil for the
 * fragment in the container to change and for the RecyclerView to show its rows. Results are
 * checked on the screen and by reading the stored rows back, and tearDown empties the databases
 * after each test.
 */
package com.obrolor.atdapplication.employee;

import static com.obrolor.atdapplication.TestSupport.onDisk;
import static com.obrolor.atdapplication.TestSupport.openAdmin;
import static com.obrolor.atdapplication.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obrolor.atdapplication.AdminMainActivity;
import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.TestSupport;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.billing.BillingViewModel;
import com.obrolor.atdapplication.billing.MakePurchaseFragment;
import com.obrolor.atdapplication.billing.billingrepo.localdb.LocalBillingDb;
import com.obrolor.atdapplication.billing.billingrepo.localdb.Rel10Employees;
import com.obrolor.atdapplication.billing.billingrepo.localdb.Rel5Employees;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.Employee;
import com.obrolor.atdapplication.data.model.User;
import com.obrolor.atdapplication.viewmodel.EmployeeListViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.Predicate;

/**
 * Employees (list, add, edit, delete), the employee limit and the purchase screen, the manager pick and the QR
 * badge, each reached from the admin home as a person reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class EmployeesAndBillingTest {

    /**
     * Each test runs on a new instance, so this is the application Robolectric created for that
     * test.
     */
    private final BasicApp app = (BasicApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Closes and forgets the app and billing databases, so the next test starts with no users,
        // employees or entitlement rows.
        TestSupport.reset();
    }

    private AdminMainActivity openAsAdmin() throws Exception {
        // On the emptied tables this admin is the first user stored; the tests expect the
        // employees an admin adds to carry manager id 1.
        return openAdmin(new User(Constant.USER_TYPE_ADMIN, "boss", "", "secret1", "Bea Boss"));
    }

    private List<Employee> storedEmployees() {
        // Reads on the disk executor because Room refuses the main thread; callers that use get(0)
        // expect exactly one employee.
        return onDisk(() -> app.getDatabase().employeeDao().getAllEmployees());
    }

    private void storeEmployee(String name, String number, String pin, long managerId) throws Exception {
        onDisk(() -> {
            // Bypasses the repository and the screens, and sets the registration code to "code-"
            // plus the number so that it is not empty.
            app.getDatabase().employeeDao().insert(new Employee(name, number, "", 8, 1, 30, 6, "code-" + number,
                    pin, managerId));
            return null;
        });
    }

    /** Clicks the employees card and waits until the list has its rows and the count has arrived. */
    private RecyclerView openEmployees(AdminMainActivity admin, int rows) {
        // The waits run in order: the list fragment must be in the container, the count LiveData
        // must hold a value, and only then are the rows awaited.
        admin.findViewById(R.id.viewEmployees).performClick();
        waitUntil(() -> shown(admin) instanceof EmployeeListFragment);
        // ViewModelProvider on the activity returns the activity-scoped EmployeeListViewModel.
        EmployeeListViewModel model = new ViewModelProvider(admin).get(EmployeeListViewModel.class);
        waitUntil(() -> model.getEmployeesCount().getValue() != null);
        RecyclerView list = admin.findViewById(R.id.recycler_view_employees);
        // The child count is checked as well, because getChildAt only finds rows that have been
        // laid out, not merely counted by the adapter.
        waitUntil(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    private Fragment shown(AdminMainActivity admin) {
        // Whatever fragment sits in fragment_container at this moment; the waits compare its type.
        return admin.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void type(AdminMainActivity admin, int id, String text) {
        ((EditText) admin.findViewById(id)).setText(text);
    }

    private String rowName(RecyclerView list, int row) {
        // The row is a laid-out child index, not an adapter position, so it holds only while all
        // rows are on screen.
        return ((TextView) list.getChildAt(row).findViewById(R.id.textViewName)).getText().toString();
    }

    @Test
    public void anAdminAddsEditsAndDeletesAnEmployee() throws Exception {
        AdminMainActivity admin = openAsAdmin();
        openEmployees(admin, 0);
        admin.findViewById(R.id.button_add_new_emp).performClick();
        waitUntil(() -> shown(admin) instanceof EmployeeDetailsFragment);
        type(admin, R.id.editTextFullName, "Ann Smith");
        type(admin, R.id.editTextEmployeeNo, "E7");
        type(admin, R.id.editTextEmail, "ann@example.org");
        type(admin, R.id.editTextStrategyHours, "40");
        type(admin, R.id.editTextBreakMin, "30");
        type(admin, R.id.editTextMinBreakPeriod, "6");
        type(admin, R.id.editTextPin, "1234");
        // Opens the strategy type choice; choosing weekly is stored as strategy type 2.
        admin.findViewById(R.id.textViewStrategyType).performClick();
        admin.findViewById(R.id.radioButtonWeekly).performClick();
        // A condition that is already true makes waitUntil idle the main looper once and return,
        // letting the click's pending work run before the save.
        waitUntil(() -> true);
        admin.findViewById(R.id.button_save_changes).performClick();

        // A save pops back to the list, which then shows one row.
        RecyclerView list = openEmployeesAgain(admin, 1);
        Employee ann = storedEmployees().get(0);
        assertEquals("Ann Smith", rowName(list, 0));
        assertEquals("E7", ann.getEmployeeNo());
        assertEquals("ann@example.org", ann.getEmail());
        assertEquals(40, ann.getStrategyHours());
        assertEquals(2, ann.getStrategyType());
        assertEquals(30, ann.getMinBreakMinutes());
        assertEquals(6, ann.getMinBreakPeriod());
        assertEquals("1234", ann.getPinCode());
        // No code was typed, so the save generates a 36-character registration code.
        assertEquals(36, ann.getRegistrationCode().length());
        // The new employee is assigned to the logged-in admin, id 1.
        assertEquals(1L, ann.getManagerId());

        list.getChildAt(0).performClick();
        waitUntil(() -> shown(admin) instanceof EmployeeDetailsFragment);
        assertEquals("Ann Smith", ((EditText) admin.findViewById(R.id.editTextFullName)).getText().toString());
        type(admin, R.id.editTextFullName, "Ann Jones");
        admin.findViewById(R.id.button_save_changes).performClick();
        list = openEmployeesAgain(admin, 1);
        // Looks the list up again on each check, since the row's text can change after the list
        // has returned.
        waitUntil(() -> "Ann Jones".equals(rowName(admin.findViewById(R.id.recycler_view_employees), 0)));
        assertEquals("Ann Jones", storedEmployees().get(0).getFullName());

        list.getChildAt(0).performClick();
        waitUntil(() -> shown(admin) instanceof EmployeeDetailsFragment);
        admin.findViewById(R.id.buttonDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        openEmployeesAgain(admin, 0);
        assertTrue(storedEmployees().isEmpty());
    }

    @Test
    public void aMissingNameOrNumberOrAPinInUseIsToldAndNothingIsSaved() throws Exception {
        storeEmployee("Ann Smith", "E7", "1234", 1L);
        AdminMainActivity admin = openAsAdmin();
        openEmployees(admin, 1);
        admin.findViewById(R.id.button_add_new_emp).performClick();
        waitUntil(() -> shown(admin) instanceof EmployeeDetailsFragment);
        EditText pin = admin.findViewById(R.id.editTextPin);
        pin.setText("1234");
        // The PIN is checked against stored employees as it is typed, and the error appears
        // without a save.
        waitUntil(() -> pin.getError() != null);
        // The save is attempted with the name and number still empty.
        admin.findViewById(R.id.button_save_changes).performClick();
        waitUntil(() -> true);

        assertEquals(app.getString(R.string.pin_existing), pin.getError().toString());
        assertEquals(app.getString(R.string.full_name_empty),
                ((EditText) admin.findViewById(R.id.editTextFullName)).getError().toString());
        assertEquals(app.getString(R.string.employee_no_empty),
                ((EditText) admin.findViewById(R.id.editTextEmployeeNo)).getError().toString());
        // A refused save keeps the details on screen, and the count stays at the one seeded
        // employee.
        assertTrue(shown(admin) instanceof EmployeeDetailsFragment);
        assertEquals(1, storedEmployees().size());
    }

    @Test
    public void aManagerSeesOnlyHisOwnEmployees() throws Exception {
        onDisk(() -> {
            // The admin stored first gets id 1, so the manager opened next gets id 2, which
            // matches Bob's manager id.
            app.getDatabase().userDao().insert(new User(Constant.USER_TYPE_ADMIN, "boss", "", "secret1", "Bea Boss"));
            return null;
        });
        storeEmployee("Ann Smith", "E7", "", 1L);
        storeEmployee("Bob Brown", "E8", "", 2L);
        AdminMainActivity lead = openAdmin(new User(Constant.USER_TYPE_MANAGER, "lead", "", "secret2", "Lee Lead"));
        RecyclerView list = openEmployees(lead, 1);
        // The manager's list holds only the employee whose manager id equals the manager's own id.
        assertEquals("Bob Brown", rowName(list, 0));
    }

    @Test
    public void beyondTheFreeThreeTheLimitDialogOpensThePurchaseScreenWhichTheStandInDeclines() throws Exception {
        storeEmployee("Ann Smith", "E1", "", 1L);
        storeEmployee("Bob Brown", "E2", "", 1L);
        storeEmployee("Cid Clay", "E3", "", 1L);
        AdminMainActivity admin = openAsAdmin();
        // Three stored employees is the free limit, so the next add is refused.
        openEmployees(admin, 3);
        admin.findViewById(R.id.button_add_new_emp).performClick();
        waitUntil(() -> true);
        // The refused add leaves the list in the container and only opens a dialog.
        assertTrue(shown(admin) instanceof EmployeeListFragment);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.title_no_user_right),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // In this dialog the negative button leads to the purchase screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        waitUntil(() -> shown(admin) instanceof MakePurchaseFragment);
        RecyclerView products = admin.findViewById(R.id.inapp_inventory);
        // Five products in the inventory; at least one row must be laid out before the rows are
        // searched.
        waitUntil(() -> products.getAdapter().getItemCount() == 5 && products.getChildCount() > 0);
        View row = null;
        for (int i = 0; i < products.getChildCount(); i++) {
            View r = products.getChildAt(i);
            // The title is matched exactly, trailing space included.
            if ("Up to 5 employees ".equals(((TextView) r.findViewById(R.id.sku_title)).getText().toString())) {
                row = r;
            }
        }
        assertEquals("$1.99", ((TextView) row.findViewById(R.id.sku_price)).getText().toString());
        assertEquals("Manage up to 5 employees.",
                ((TextView) row.findViewById(R.id.sku_description)).getText().toString());
        row.performClick();
        // The purchase does not go through in this run; the test waits for BillingRepository to
        // log "not available".
        waitUntil(() -> ShadowLog.getLogsForTag("BillingRepository").stream()
                .anyMatch(log -> log.msg.contains("not available")));
        // With no completed purchase, no Rel5Employees row is stored.
        assertEquals(0, (int) onDisk(() -> LocalBillingDb.getInstance(app).rel5EmployeesDao().getCount()));
    }

    @Test
    public void onlyTheMatchingEntitlementRowLiftsTheLimit() throws Exception {
        for (int i = 1; i <= 5; i++) {
            storeEmployee("Employee " + i, "E" + i, "", 1L);
        }
        onDisk(() -> {
            // A Rel5Employees row is present, yet with five employees stored the next add is still
            // refused.
            LocalBillingDb.getInstance(app).rel5EmployeesDao().insert(new Rel5Employees());
            return null;
        });
        AdminMainActivity admin = openAsAdmin();
        BillingViewModel billing = new ViewModelProvider(admin).get(BillingViewModel.class);
        // Waits for the entitlement LiveData to hold a value, so that the limit check sees the row
        // rather than an empty value.
        waitUntil(() -> billing.getRel5EmployeesLiveData().getValue() != null);
        openEmployees(admin, 5);
        admin.findViewById(R.id.button_add_new_emp).performClick();
        waitUntil(() -> true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog is dismissed so the next click reaches the button and does not stack a second
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();

        onDisk(() -> {
            LocalBillingDb.getInstance(app).rel10EmployeesDao().insert(new Rel10Employees());
            return null;
        });
        // Once the Rel10Employees row has reached the LiveData, the same click opens the details
        // instead of the dialog.
        waitUntil(() -> billing.getRel10EmployeesLiveData().getValue() != null);
        admin.findViewById(R.id.button_add_new_emp).performClick();
        waitUntil(() -> shown(admin) instanceof EmployeeDetailsFragment);
    }

    /** Stores an admin and a manager user and the employee Ann Smith, then opens the admin side. */
    private AdminMainActivity openAdminWithTwoUsersAndAnn() throws Exception {
        onDisk(() -> {
            // In insertion order the admin gets id 1 and the manager id 2; the root admin who
            // opens the screen is stored after them.
            app.getDatabase().userDao().insert(new User(Constant.USER_TYPE_ADMIN, "boss", "", "secret1", "Bea Boss"));
            app.getDatabase().userDao().insert(new User(Constant.USER_TYPE_MANAGER, "lead", "", "secret2", "Lee Lead"));
            return null;
        });
        storeEmployee("Ann Smith", "E7", "", 1L);
        // Ann's manager is id 1, and the screen is opened by a third user, so the pick starts from
        // a manager other than the one being chosen.
        AdminMainActivity admin = openAdmin(new User(Constant.USER_TYPE_ADMIN, "root", "", "secret3", "Rob Root"));
        return admin;
    }

    @Test
    public void aManagerIsPickedForAnEmployeeAndNoManagerIsStoredAsOne() throws Exception {
        AdminMainActivity admin = openAdminWithTwoUsersAndAnn();
        // The manager's id is read from the store rather than assumed, and is compared after the
        // save.
        long leadId = onDisk(() -> app.getShareUserRepository().loadUser("lead")).getId();

        pickManager(admin, openEmployees(admin, 1), R.id.recycler_view_users);
        assertEquals("Lee Lead", ((TextView) admin.findViewById(R.id.textViewSelectManager)).getText().toString());
        admin.findViewById(R.id.button_save_changes).performClick();
        openEmployeesAgain(admin, 1);
        // Saves run on the disk executor, so the stored row is polled until it changes.
        waitForStored(employee -> employee.getManagerId() == leadId);

        // The list is reopened with the same first row, but this time the 'no manager' line is
        // chosen.
        pickManager(admin, admin.findViewById(R.id.recycler_view_employees), R.id.textViewNoManager);
        assertEquals(app.getString(R.string.no_manager),
                ((TextView) admin.findViewById(R.id.textViewSelectManager)).getText().toString());
        admin.findViewById(R.id.button_save_changes).performClick();
        openEmployeesAgain(admin, 1);
        // Choosing no manager stores manager id 1, not zero or null.
        waitForStored(employee -> employee.getManagerId() == 1L);
    }

    @Test
    public void aTapOnARowWhileItsListUpdatesIsIgnored() throws Exception {
        AdminMainActivity admin = openAdminWithTwoUsersAndAnn();
        RecyclerView employees = openEmployees(admin, 1);
        // After notifyDataSetChanged the rows have no valid adapter position until the next
        // layout, and a click then must be ignored.
        employees.getAdapter().notifyDataSetChanged();
        employees.getChildAt(0).performClick();
        assertTrue(shown(admin) instanceof EmployeeListFragment);

        // A view holder for position 0 is found only after the list has laid out again, and from
        // then on clicks work.
        waitUntil(() -> employees.findViewHolderForAdapterPosition(0) != null);
        employees.getChildAt(0).performClick();
        waitUntil(() -> shown(admin) instanceof EmployeeDetailsFragment);
        admin.findViewById(R.id.textViewSelectManager).performClick();
        waitUntil(() -> shown(admin) instanceof ManagerSelListFragment);
        RecyclerView managers = admin.findViewById(R.id.recycler_view_users);
        // The manager list holds one row, the manager user; the admin users are not listed.
        waitUntil(() -> managers.getChildCount() == 1);
        // The same rule applies to the manager list: a click during the update leaves the picker
        // in place.
        managers.getAdapter().notifyDataSetChanged();
        managers.getChildAt(0).performClick();
        assertTrue(shown(admin) instanceof ManagerSelListFragment);
    }

    /** Opens the first employee, then the manager list, and taps its first manager or the 'no manager' line. */
    private void pickManager(AdminMainActivity admin, RecyclerView employees, int choice) {
        employees.getChildAt(0).performClick();
        waitUntil(() -> shown(admin) instanceof EmployeeDetailsFragment);
        admin.findViewById(R.id.textViewSelectManager).performClick();
        waitUntil(() -> shown(admin) instanceof ManagerSelListFragment);
        // The choice is a view id: the users list means tapping its first row, which must be the
        // manager Lee Lead; any other id is clicked directly.
        if (choice == R.id.recycler_view_users) {
            RecyclerView managers = admin.findViewById(R.id.recycler_view_users);
            waitUntil(() -> managers.getChildCount() == 1);
            assertEquals("Lee Lead", rowName(managers, 0));
            managers.getChildAt(0).performClick();
        } else {
            admin.findViewById(choice).performClick();
        }
        // Either choice returns to the details, where the picked name is shown.
        waitUntil(() -> shown(admin) instanceof EmployeeDetailsFragment);
    }

    @Test
    public void theBadgeEncodesTheNumberAndANewRegistrationCodeWhichSavingKeeps() throws Exception {
        storeEmployee("Ann Smith", "E7", "", 1L);
        AdminMainActivity admin = openAsAdmin();
        openEmployees(admin, 1).getChildAt(0).performClick();
        waitUntil(() -> shown(admin) instanceof EmployeeDetailsFragment);
        admin.findViewById(R.id.textViewResetCode).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        String code = ((TextView) admin.findViewById(R.id.textViewSelectDevice)).getText().toString();
        assertEquals(36, code.length());

        admin.findViewById(R.id.imageViewQRCode).performClick();
        waitUntil(() -> shown(admin) instanceof ShowEmployeeIDQRCodeFragment);
        // The badge is read from the QR fragment's own view, since the details also have a view
        // with this id.
        ImageView badge = shown(admin).requireView().findViewById(R.id.imageViewQRCode);
        Bitmap bitmap = ((BitmapDrawable) badge.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills the array row by row in ARGB, which RGBLuminanceSource reads as it
        // stands.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The decoded text is JSON that holds the employee number as the id and the new
        // registration code as the device.
        assertEquals("{\"id\": \"E7\", \"device\": \"" + code + "\"}", text);

        // Popping the back stack returns to the same details with the reset code still unsaved.
        admin.getSupportFragmentManager().popBackStack();
        waitUntil(() -> shown(admin) instanceof EmployeeDetailsFragment);
        admin.findViewById(R.id.button_save_changes).performClick();
        openEmployeesAgain(admin, 1);
        // The code shown before saving is the one that ends up stored.
        waitForStored(employee -> code.equals(employee.getRegistrationCode()));
    }

    /** Waits until the one stored employee meets the condition (saves run on the disk executor). */
    private void waitForStored(Predicate<Employee> condition) {
        // The employee is read again on each poll, so the first row must exist by the time the
        // condition is checked.
        waitUntil(() -> condition.test(storedEmployees().get(0)));
    }

    /** After a save or delete the details pop back to the list; waits for it and its rows. */
    private RecyclerView openEmployeesAgain(AdminMainActivity admin, int rows) {
        // Waits for the pop back to the list, then for the given number of laid-out rows.
        waitUntil(() -> shown(admin) instanceof EmployeeListFragment);
        RecyclerView list = admin.findViewById(R.id.recycler_view_employees);
        waitUntil(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }
}
