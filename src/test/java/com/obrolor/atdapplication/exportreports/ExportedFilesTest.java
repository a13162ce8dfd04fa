/*
 * Robolectric tests of the admin's exported-reports screen. setUp writes four small files under
 * the app's external "reports" folder: one in 202302 and three in 202303, each with a chosen
 * modification time. It then opens the screen and waits for the two month folders. Every check
 * reads the RecyclerView through rows(), which gives the bound names in adapter order and null for
 * positions with no view holder. showing(n) therefore holds only once all n rows are bound. Open
 * and share actions are checked through chosen(), which unwraps the chooser intent the activity
 * started. TestSupport.reset runs after each test.
 */
package com.obrolor.atdapplication.exportreports;

import static com.obrolor.atdapplication.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.AdminMainActivity;
import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.TestSupport;
import com.obrolor.atdapplication.base.Constant;
import com.obrolor.atdapplication.data.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Exported reports from the admin home's card viewGenReports: the month folders, then one folder's files.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportedFilesTest {

    private final File reports = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "reports");
    private AdminMainActivity admin;

    @Before
    public void setUp() throws Exception {
        // Cid is newest, Ann is 1,000,000 ms older and Bob 3,000,000 ms older, so newest-first
        // gives Cid, Ann, Bob. By name they sort as Ann, Bob, Cid, so a change of sort always
        // changes the list.
        long now = System.currentTimeMillis();
        write("202302/Report_Ann-202302.xls", now);
        write("202303/Report_Bob-202303.xls", now - 3000000);
        write("202303/Report_Ann-202303.xls", now - 1000000);
        write("202303/Report_Cid-202303.xls", now);
        admin = TestSupport.openAdmin(new User(Constant.USER_TYPE_ADMIN, "boss", "boss@example.org", "secret1", "Bea Boss"));
        admin.findViewById(R.id.viewGenReports).performClick();
        // Two rows are the month folders 202302 and 202303; the test methods assume both are
        // already bound.
        waitUntil(() -> showing(2));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void monthFoldersAreListedSharedDetailedAndDeleted() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gen_reports), admin.getTitle().toString());
        assertEquals(Arrays.asList("202302", "202303"), rows());

        // Row 1 is 202303. Sharing a folder sends all three of its files in one
        // ACTION_SEND_MULTIPLE, addressed to the logged-in admin's email.
        row(1).findViewById(R.id.imageButtonAction).performClick();
        popupButton(R.id.buttonShare);
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, streams.size());
        assertTrue(streams.contains(Uri.parse("content://com.obrolor.atdapplication.provider/reports/202303/Report_Cid-202303.xls")));
        assertEquals("boss@example.org", share.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        row(1).findViewById(R.id.imageButtonAction).performClick();
        popupButton(R.id.buttonDetails);
        String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(details, details.contains("202303"));

        // A long click on the row layout opens the same popup as the action button. Deleting a
        // folder needs the confirmation dialog's positive button, and the whole 202303 directory
        // goes.
        row(1).findViewById(R.id.linearLayoutFileItem).performLongClick();
        popupButton(R.id.buttonDelete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> showing(1));
        assertFalse(new File(reports, "202303").exists());
        assertEquals(Arrays.asList("202302"), rows());
    }

    @Test
    public void filesAreListedNewestFirstOpenedSharedDetailedAndDeleted() {
        openMarch();
        assertEquals("202303", admin.getTitle().toString());
        assertEquals(Arrays.asList("Report_Cid-202303.xls", "Report_Ann-202303.xls", "Report_Bob-202303.xls"), rows());

        // In newest-first order row 1 is Ann, so the view intent must carry Ann's URI, not Cid's
        // or Bob's.
        row(1).findViewById(R.id.linearLayoutFileItem).performClick();
        Intent open = chosen();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.ms-excel", open.getType());
        assertEquals(Uri.parse("content://com.obrolor.atdapplication.provider/reports/202303/Report_Ann-202303.xls"), open.getData());

        row(2).findViewById(R.id.imageButtonAction).performClick();
        popupButton(R.id.buttonShare);
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("content://com.obrolor.atdapplication.provider/reports/202303/Report_Bob-202303.xls"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        row(2).findViewById(R.id.imageButtonAction).performClick();
        popupButton(R.id.buttonDetails);
        String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // "5 Bytes" comes from write(), which puts the five characters of "sheet" in each file.
        assertTrue(details, details.contains("Report_Bob-202303.xls") && details.contains("5 Bytes"));

        // Unlike the folder delete, no dialog is clicked here; the test waits straight away for
        // the list to shrink from three rows to two.
        row(0).findViewById(R.id.linearLayoutFileItem).performLongClick();
        popupButton(R.id.buttonDelete);
        waitUntil(() -> showing(2));
        assertFalse(new File(reports, "202303/Report_Cid-202303.xls").exists());
        assertEquals(Arrays.asList("Report_Ann-202303.xls", "Report_Bob-202303.xls"), rows());
    }

    @Test
    public void menuSearchesAndSortsAndADeleteAfterAClearedSearchRemovesOneRow() {
        openMarch();
        // Builds the options menu through onCreatePanelMenu so the search view and sort items can
        // be reached and passed to onMenuItemSelected.
        Menu menu = new MenuBuilder(admin);
        admin.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();

        admin.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_sort_name));
        // The test waits for the first row to change before checking the whole order, since the
        // re-sorted list is not checked as soon as the item is selected.
        waitUntil(() -> rows().get(0).startsWith("Report_Ann"));
        assertEquals(Arrays.asList("Report_Ann-202303.xls", "Report_Bob-202303.xls", "Report_Cid-202303.xls"), rows());
        admin.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_sort_time));
        waitUntil(() -> rows().get(0).startsWith("Report_Cid"));
        assertEquals(Arrays.asList("Report_Cid-202303.xls", "Report_Ann-202303.xls", "Report_Bob-202303.xls"), rows());

        // The lower-case query still matches "Report_Bob". Passing false only changes the text and
        // does not submit it.
        search.setQuery("bob", false);
        waitUntil(() -> rows().equals(Arrays.asList("Report_Bob-202303.xls")));
        // After the search is cleared, row 1 must be Ann again (Cid, Ann, Bob), and deleting it
        // must leave exactly two rows.
        search.setQuery("", false);
        waitUntil(() -> showing(3));
        row(1).findViewById(R.id.imageButtonAction).performClick();
        popupButton(R.id.buttonDelete);
        waitUntil(() -> !new File(reports, "202303/Report_Ann-202303.xls").exists());
        assertEquals(Arrays.asList("Report_Cid-202303.xls", "Report_Bob-202303.xls"), rows());

        // a sort while a search shows one row lists every file, sorted
        search.setQuery("bob", false);
        waitUntil(() -> rows().equals(Arrays.asList("Report_Bob-202303.xls")));
        // Sorting by name while the filter shows Bob alone must bring back every file: Bob, then
        // Cid.
        admin.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_sort_name));
        waitUntil(() -> showing(2));
        assertEquals(Arrays.asList("Report_Bob-202303.xls", "Report_Cid-202303.xls"), rows());
    }

    @Test
    public void aFolderListReturnedToFromTheBackStackShowsEachFileOnce() {
        openMarch();
        // Replacing the list with an empty fragment on the back stack destroys the list view;
        // popping the stack rebuilds it. The adapter must then hold the three files once, not six.
        admin.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new Fragment()).addToBackStack(null).commit();
        waitUntil(() -> list() == null);
        admin.getSupportFragmentManager().popBackStack();
        waitUntil(() -> list() != null);
        assertEquals(3, list().getAdapter().getItemCount());
    }

    /**
     * Creates the month folder if needed and writes five characters. Setting the time fails setup
     * if the file system refuses it, since the newest-first assertions depend on it.
     */
    private void write(String path, long modified) throws Exception {
        File file = new File(reports, path);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("sheet");
        }
        assertTrue(file.setLastModified(modified));
    }

    private void openMarch() {
        row(1).findViewById(R.id.linearLayoutFileItem).performClick();
        waitUntil(() -> showing(3));
    }

    private RecyclerView list() {
        return admin.findViewById(R.id.report_item_list);
    }

    /**
     * Throws if the position has no bound holder, so callers first wait for showing(n).
     */
    private View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean showing(int count) {
        List<String> names = rows();
        // A null name marks a position whose view holder is not yet bound.
        return names.size() == count && !names.contains(null);
    }

    /** The names the list shows, in its order. */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        RecyclerView list = list();
        if (list == null || list.getAdapter() == null) {
            return names;
        }
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            names.add(holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.textViewFileName)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks a button in whichever popup window was shown most recently, so it must follow the
     * click that opened that popup.
     */
    private void popupButton(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** The intent inside the chooser the screen started last. */
    private Intent chosen() {
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda keep the intent. getNextStartedActivity takes each
        // started intent once, so successive calls see successive activities.
        waitUntil(() -> (started[0] = shadowOf(admin).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        return started[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
