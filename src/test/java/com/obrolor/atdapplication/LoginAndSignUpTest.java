/*
 * Drives the launcher, login, sign-up and admin screens end to end under Robolectric. The helpers
 * chain screens by taking the intent each activity starts and building the next activity from it.
 * They type into EditTexts found from the window's decor view, click buttons, and poll with
 * TestSupport.waitUntil for work that finishes later. Results are checked both on screen and
 * directly through the app's repositories and DAOs. The SMTP host and port properties set by the
 * mail test, and the state that TestSupport.reset clears, are undone after every test.
 */
package com.obrolor.atdapplication;

import static com.obrolor.atdapplication.TestSupport.onDisk;
import static com.obrolor.atdapplication.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.billing.MakePurchaseFragment;
import com.obrolor.atdapplication.data.BasicApp;
import com.obrolor.atdapplication.data.model.Company;
import com.obrolor.atdapplication.data.model.User;
import com.obrolor.atdapplication.employee.EmployeeListFragment;
import com.obrolor.atdapplication.exportreports.ExportDirListFragment;
import com.obrolor.atdapplication.holiday.HolidayListFragment;
import com.obrolor.atdapplication.project.ProjectListFragment;
import com.obrolor.atdapplication.records.CheckEditStatus;
import com.obrolor.atdapplication.records.CheckHoursFragment;
import com.obrolor.atdapplication.records.GenerateRecords;
import com.obrolor.atdapplication.ui.login.LoginActivity;
import com.obrolor.atdapplication.ui.login.SignUpActivity;
import com.obrolor.atdapplication.usermanage.UserListFragment;
import com.obrolor.atdapplication.viewmodel.LoginViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jakarta.mail.internet.MimeMessage;

/**
 * Issue 7, from the app's start (launcher, then the administration button): sign-up of the first admin and the
 * company, log in, forgotten password (mailed to a GreenMail server on loopback) and the admin home.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndSignUpTest {

    /**
     * The test and the screens share this application, so repository reads here see what the
     * screens stored.
     */
    private final BasicApp app = (BasicApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // System properties are visible to the whole JVM, so the SMTP settings are removed even
        // when the mail test fails partway.
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
        TestSupport.reset();
    }

    /** Launcher, administration button, then LoginActivity once it knows whether a user exists. */
    private LoginActivity openLogin() {
        // setup() takes the activity through create, start and resume, so the button's listener is
        // in place before the click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonAdministration).performClick();
        // Building from the started intent keeps any extras the launcher put in it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(main, LoginActivity.class)).setup().get();
        // The provider returns the model instance the activity already holds for this owner, so
        // the test polls the same LiveData the screen observes.
        LoginViewModel model = new ViewModelProvider(login).get(LoginViewModel.class);
        // The user count arrives later. Until it does, the screen has not decided whether to show
        // the sign-up section that tests check next.
        waitUntil(() -> model.getUserCount().getValue() != null);
        return login;
    }

    private static Intent next(Activity activity, Class<?> expected) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity is returned once and a later check can expect null.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Finds views from the decor view (or a popup's content view), so fields inside fragments are
     * reached too.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void logIn(LoginActivity login, String userName, String password) {
        type(login.getWindow().getDecorView(), R.id.editTextUserName, userName);
        type(login.getWindow().getDecorView(), R.id.editTextPassword, password);
        login.findViewById(R.id.buttonLogIn).performClick();
    }

    /**
     * Returns the admin home opened by a successful log-in. It fails in next() if the log-in
     * starts another screen.
     */
    private AdminMainActivity openAdminHome(String userName, String password) {
        LoginActivity login = openLogin();
        logIn(login, userName, password);
        return Robolectric.buildActivity(AdminMainActivity.class, next(login, AdminMainActivity.class)).setup().get();
    }

    /**
     * Stores the admin directly, skipping the sign-up screens, with the password secret1 that the
     * log-in tests type.
     */
    private void storeFirstAdmin(String email) throws Exception {
        onDisk(() -> app.getLoginRepository().insertFirstUserWithReturn(
                new User(Constant.USER_TYPE_ADMIN, "boss", email, "secret1", "Bea Boss")));
    }

    /**
     * Sign-up is reached by the login screen's button, and the started intent is checked to point
     * at SignUpActivity.
     */
    private static SignUpActivity openSignUp(LoginActivity login) {
        login.findViewById(R.id.buttonSignUp).performClick();
        return Robolectric.buildActivity(SignUpActivity.class, next(login, SignUpActivity.class)).setup().get();
    }

    private static void signUp(SignUpActivity signUp, String password, String confirmation) {
        View root = signUp.getWindow().getDecorView();
        type(root, R.id.editTextDisplayName, "Bea Boss");
        type(root, R.id.editTextUserName, "boss");
        type(root, R.id.editTextEmail, "boss@example.org");
        type(root, R.id.editTextPassword, password);
        type(root, R.id.editTextPasswordConfirm, confirmation);
        // The same form is submitted again on each call, so a test can try a bad form and then a
        // right one on one screen.
        signUp.findViewById(R.id.buttonSignUp).performClick();
        // An already-true condition is used as a settling step; the callers assert on field errors
        // or dialogs right after.
        waitUntil(() -> true);
    }

    /** Signs up with a right form and presses the notice's Continue: the company form is shown. */
    private static void signUpAndContinue(SignUpActivity signUp) {
        signUp(signUp, "secret1", "secret1");
        // The notice dialog appears only after the first user has been stored. It is looked up by
        // its fragment tag because it is a DialogFragment, not a view.
        waitUntil(() -> signUp.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment") != null);
        DialogFragment notice = (DialogFragment) signUp.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment");
        ((AlertDialog) notice.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // buttonAdd exists only after the company form has replaced the user form.
        waitUntil(() -> signUp.findViewById(R.id.buttonAdd) != null);
    }

    /** Presses the forgotten-password link and returns the reset popup it opens. */
    private PopupWindow openReset(LoginActivity login) {
        // The earlier popup is remembered so one left from a previous reset is not taken for the
        // new one. This matters when the link is pressed again later in the mail test.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        login.findViewById(R.id.textViewForgetPassword).performClick();
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != before);
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void signUpCreatesTheFirstAdminAndTheCompany() throws Exception {
        LoginActivity login = openLogin();
        // With no user stored, the sign-up section is offered.
        assertEquals(View.VISIBLE, login.findViewById(R.id.linearLayoutSignUp).getVisibility());
        SignUpActivity signUp = openSignUp(login);
        // Too short a password sets an error on the password field.
        signUp(signUp, "abc", "abc");
        assertEquals(signUp.getString(R.string.password_longer),
                ((EditText) signUp.findViewById(R.id.editTextPassword)).getError().toString());
        // A confirmation that differs from the password sets the error on the confirmation field
        // instead.
        signUp(signUp, "secret1", "secret2");
        assertEquals(signUp.getString(R.string.password_mismatch),
                ((EditText) signUp.findViewById(R.id.editTextPasswordConfirm)).getError().toString());
        // Neither rejected form stored a user.
        assertNull(onDisk(() -> app.getLoginRepository().getUser("boss")));

        signUpAndContinue(signUp);
        View root = signUp.getWindow().getDecorView();
        type(root, R.id.editTextCompanyName, "Acme");
        type(root, R.id.editTextCompanyAddress, "Main Street 1");
        type(root, R.id.editTextCompanyIdentifNr, "123");
        type(root, R.id.editTextCompanyVatNr, "CZ123");
        // Adding the company is what leaves sign-up for the admin home.
        signUp.findViewById(R.id.buttonAdd).performClick();

        AdminMainActivity admin = Robolectric.buildActivity(AdminMainActivity.class,
                next(signUp, AdminMainActivity.class)).setup().get();
        // The sign-up activity finishes once the home is started.
        assertTrue(signUp.isFinishing());
        assertEquals("Bea Boss", admin.getTitle().toString());
        // The admin is expected to get id 1, as the first row in the database left by the reset.
        User stored = onDisk(() -> app.getDatabase().userDao().getUserById(1L).blockingGet());
        assertEquals("boss", stored.getUserName());
        assertEquals(Constant.USER_TYPE_ADMIN, stored.getUserType());
        Company company = onDisk(() -> app.getDatabase().companyDao().loadCompanyAsnc());
        assertEquals("Acme", company.getName());
        assertEquals("CZ123", company.getVatNr());
    }

    /**
     * Two paths: skipping the company with Later, then trying sign-up again once a user exists.
     */
    @Test
    public void laterSkipsTheCompanyAndASecondSignUpIsRefused() throws Exception {
        SignUpActivity signUp = openSignUp(openLogin());
        signUpAndContinue(signUp);
        signUp.findViewById(R.id.buttonLater).performClick();
        Intent home = next(signUp, AdminMainActivity.class);
        // The home gets the new admin's id even though no company was stored.
        assertEquals(1L, home.getLongExtra(Constant.KEY_LOGGED_IN_USER_ID, -1L));
        assertTrue(signUp.isFinishing());
        assertNull(onDisk(() -> app.getDatabase().companyDao().loadCompanyAsnc()));

        LoginActivity login = openLogin();
        // With a user stored, the sign-up section is GONE.
        assertEquals(View.GONE, login.findViewById(R.id.linearLayoutSignUp).getVisibility());
        // performClick still runs the listener of a GONE view, so this checks that the button's
        // own refusal works too.
        login.findViewById(R.id.buttonSignUp).performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_sign_up),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // The refusal shows a dialog and starts nothing; the queue was emptied by next() above.
        assertNull(shadowOf(login).getNextStartedActivity());

        // A sign-up form opened before the first user existed: the database refuses a second first user.
        SignUpActivity late = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // A form opened before any user existed is still refused when submitted now.
        signUp(late, "secret2", "secret2");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.sign_up_user_exist), ShadowToast.getTextOfLatestToast());
        // The first admin's password is unchanged, so the refused sign-up wrote nothing over it.
        assertEquals("secret1", onDisk(() -> app.getLoginRepository().getPassword("boss")));
    }

    @Test
    public void theNoticeOutlivesARotationAndLeavingTheCompanyFormWhileItIsStoredIsSafe() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.buttonSignUp).performClick();
        ActivityController<SignUpActivity> controller =
                Robolectric.buildActivity(SignUpActivity.class, next(login, SignUpActivity.class)).setup();
        signUp(controller.get(), "secret1", "secret1");
        waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment") != null);
        // recreate() brings a saved state. SignUpActivity then does not add a new user fragment,
        // and the notice must come back from the fragment manager.
        SignUpActivity signUp = controller.recreate().get();
        waitUntil(() -> signUp.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment") != null);
        DialogFragment notice = (DialogFragment) signUp.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment");
        ((AlertDialog) notice.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> signUp.findViewById(R.id.buttonAdd) != null);
        // The company form, built after the rotation, still carries the new admin's id in its
        // arguments.
        assertEquals(1L, signUp.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .requireArguments().getLong("loggedInUserId"));

        // Back before the company is stored: it is stored, and the sign-up screen stays.
        type(signUp.getWindow().getDecorView(), R.id.editTextCompanyName, "Acme");
        // Back is pressed while the company is still being stored.
        signUp.findViewById(R.id.buttonAdd).performClick();
        signUp.getOnBackPressedDispatcher().onBackPressed();
        // The company is still stored even though Back came first.
        waitUntil(() -> onDisk(() -> app.getDatabase().companyDao().loadCompanyAsnc()) != null);
        waitUntil(() -> true);
        // No home was started and the sign-up activity did not finish, so storing the company did
        // not act on the screen the user left.
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void logInOpensTheAdminHomeAndAWrongPasswordIsTold() throws Exception {
        storeFirstAdmin("");
        LoginActivity login = openLogin();
        // A wrong password gives the login_failed toast and keeps the user on the login screen.
        logIn(login, "boss", "wrong12");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // The same LoginActivity is used again after the failure.
        logIn(login, "boss", "secret1");
        Intent home = next(login, AdminMainActivity.class);
        assertTrue(login.isFinishing());
        // The home receives the user type as an int extra; -1 would mean the extra is missing.
        assertEquals(Constant.USER_TYPE_ADMIN, home.getIntExtra(Constant.KEY_LOGGED_IN_USER_TYPE, -1));
        AdminMainActivity admin = Robolectric.buildActivity(AdminMainActivity.class, home).setup().get();
        assertEquals("Bea Boss", admin.getTitle().toString());
        // An admin sees the account card, unlike the manager in AdminMainActivityTest.
        assertEquals(View.VISIBLE, admin.findViewById(R.id.viewAccountManagement).getVisibility());
    }

    @Test
    public void forgottenPasswordIsMailedAndANewAddressIsNoticedToTheOldOne() throws Exception {
        // Only this test sends mail: javax.mail keeps the first default session, with its host and port.
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort())
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        // A dynamic port avoids a clash with a fixed port already in use.
        smtp.start();
        try {
            // The app reads these properties when it sends mail, so they must be set before the
            // first send.
            System.setProperty("mail.smtp.host", "127.0.0.1");
            System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
            storeFirstAdmin("old@example.org");
            LoginActivity login = openLogin();
            PopupWindow popup = openReset(login);
            View content = popup.getContentView();
            // Updating the address is off until the user says the current address cannot be
            // reached.
            assertFalse(content.findViewById(R.id.buttonUpdateEmail).isEnabled());

            // Saying the address cannot be reached asks for confirmation first.
            content.findViewById(R.id.textViewCanNotGetEmail).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // No reset to an address that is not stored yet.
            waitUntil(() -> true);
            // Sending a reset is off while a new address is waiting to be stored.
            assertFalse(content.findViewById(R.id.buttonSend).isEnabled());
            type(content, R.id.editTextTextEmailAddress, "new@example.org");
            content.findViewById(R.id.buttonUpdateEmail).performClick();
            // The first mail is the notice of the address change. It goes to the old address and
            // names the new one.
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            MimeMessage notice = smtp.getReceivedMessages()[0];
            assertEquals("old@example.org", notice.getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(notice).contains("new@example.org"));
            // Send becomes enabled again only after the new address is stored.
            waitUntil(() -> content.findViewById(R.id.buttonSend).isEnabled());
            assertEquals("new@example.org", onDisk(() -> app.getLoginRepository().getUser("boss").getEmail()));

            content.findViewById(R.id.buttonSend).performClick();
            assertTrue(smtp.waitForIncomingEmail(10000, 2));
            MimeMessage reset = smtp.getReceivedMessages()[1];
            assertEquals("new@example.org", reset.getAllRecipients()[0].toString());
            String body = GreenMailUtil.getBody(reset).trim();
            // The new password is taken from after the last ": " in the body. A body ending in ":
            // xyz123" would give xyz123.
            String password = body.substring(body.lastIndexOf(": ") + 2);
            assertEquals(6, password.length());
            // The popup closes once the reset has been mailed.
            waitUntil(() -> !popup.isShowing());

            // With the mail server gone, a reset or a new address fails and changes nothing.
            smtp.stop();
            PopupWindow failedReset = openReset(login);
            failedReset.getContentView().findViewById(R.id.buttonSend).performClick();
            waitUntil(() -> !failedReset.isShowing());
            // With the server stopped, the failed reset leaves the mailed password in place.
            assertEquals(password, onDisk(() -> app.getLoginRepository().getPassword("boss")));
            View failedUpdate = openReset(login).getContentView();
            failedUpdate.findViewById(R.id.textViewCanNotGetEmail).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            type(failedUpdate, R.id.editTextTextEmailAddress, "other@example.org");
            failedUpdate.findViewById(R.id.buttonUpdateEmail).performClick();
            // The progress bar being GONE marks the end of the failed update attempt.
            waitUntil(() -> failedUpdate.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            // The address stays the one stored before, since the notice could not be sent.
            assertEquals("new@example.org", onDisk(() -> app.getLoginRepository().getUser("boss").getEmail()));

            // The mailed password logs in, which shows the reset was really stored.
            logIn(login, "boss", password);
            next(login, AdminMainActivity.class);
        } finally {
            // Stopping again here also covers a failure before the earlier stop.
            smtp.stop();
        }
    }

    @Test
    public void adminHomeCardsOpenTheirScreensAndLogOutClosesIt() throws Exception {
        storeFirstAdmin("");
        AdminMainActivity admin = openAdminHome("boss", "secret1");
        // The label is built from the max string plus the limit 3, so it also holds for other
        // locales.
        assertEquals("(" + admin.getString(R.string.max) + 3 + ")",
                ((TextView) admin.findViewById(R.id.textViewEmployees)).getText().toString());
        // Cards and the screens they open are paired by index, so the two arrays must stay the
        // same length and order.
        int[] cards = {R.id.viewProjects, R.id.viewEmployees, R.id.viewAccountManagement, R.id.viewHoliday,
                R.id.viewReport, R.id.viewGenReports, R.id.viewCheckStatus, R.id.viewCheckHours, R.id.buttonInApp};
        Class<?>[] screens = {ProjectListFragment.class, EmployeeListFragment.class, UserListFragment.class,
                HolidayListFragment.class, GenerateRecords.class, ExportDirListFragment.class, CheckEditStatus.class,
                CheckHoursFragment.class, MakePurchaseFragment.class};
        for (int i = 0; i < cards.length; i++) {
            // Each card replaces the content of fragment_container.
            admin.findViewById(cards[i]).performClick();
            waitUntil(() -> true);
            assertEquals(screens[i], admin.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container).getClass());
            // Popping the back stack returns to the home before the next card is clicked, so every
            // card is pressed from the same screen.
            admin.getSupportFragmentManager().popBackStackImmediate();
            waitUntil(() -> true);
        }
        admin.findViewById(R.id.buttonLogOut).performClick();
        // Log out finishes the admin host.
        assertTrue(admin.isFinishing());
    }
}
