/*
 * Lists the exported report files of one folder in the app's external files directory in a
 * searchable RecyclerView, and lets the user open, share, inspect or delete them. onCreate reads
 * the folder name and the logged user. onCreateView builds the adapter and then loads the folder.
 * onViewCreated registers the menu that drives search and the two sort orders. The fragment keeps
 * the full file list in mList and pushes each new order to the adapter through setList, while the
 * adapter holds the filtered view. A long click opens a popup at the bottom of the screen whose
 * buttons act on the file and update both lists.
 */
package com.obrolor.atdapplication.exportreports;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.ui.login.LoggedInUserView;
import com.obrolor.atdapplication.util.FilePair;
import com.obrolor.atdapplication.viewmodel.LoggedUserViewModel;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExportFilesListFragment extends Fragment {

    /**
     * Static, so it is shared by every instance and keeps its last value when a new instance is
     * created without arguments.
     */
    private static String folderName;
    /**
     * Full, unfiltered file list in the current sort order; share and details look files up here
     * by index, so it must stay in step with the adapter.
     */
    private final List<File> mList = new ArrayList<>();
    private SearchView searchView;
    private ExportFilesRecyclerViewAdapter mAdapter;
    private LoggedInUserView loggedInUserView;

    /**
     * Row callbacks handed to the adapter: a click opens the file in another app, while a long
     * click or the row's action button opens the popup.
     */
    private final ExportFilesClickCallback mClickCallback = new ExportFilesClickCallback() {
        @Override
        public void onClick(File file) {
            if (searchView != null) {
                searchView.clearFocus();
            }

            Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
            // The authority must match a FileProvider declared for this app as package name plus
            // .provider, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", file);
            openFileIntent.setDataAndType(uri, "application/vnd.ms-excel");
            // NO_HISTORY keeps the viewer out of the back stack; the grant flags let the chosen
            // app read and write the content URI without storage permission.
            openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent selIntent = Intent.createChooser(openFileIntent, getString(R.string.open_file));
            try {
                startActivity(selIntent);
            } catch (ActivityNotFoundException e) {
                // no application can open the file
            }
        }

        @Override
        public boolean onLongClick(int pos, File file) {
            // A row without a position (being removed, or while the list updates) is ignored.
            if (pos == RecyclerView.NO_POSITION) return false;
            popupWindow(pos, file);
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the folder name and the logged user before onCreateView runs; readAllFiles there
        // needs the folder, and the share action later needs the user's email.
        super.onCreate(savedInstanceState);

        // get the arguments
        Bundle arguments = getArguments();

        // Without arguments, folderName keeps whatever value the static field already holds.
        if (arguments != null) {
            // process the arguments
            folderName = arguments.getString("folderName", "");
        }


        // get the logged user
        loggedInUserView = new ViewModelProvider(requireActivity()).get(LoggedUserViewModel.class).getSelected();
    }

    /**
     * Clears the whole menu first, so items from the activity or other providers are dropped and
     * only menu_export_file shows while this fragment is resumed.
     */
    private void createMenu(Menu menu, MenuInflater menuInflater) {
        // remove all menu item created
        menu.clear();

        // inflate menu items
        menuInflater.inflate(R.menu.menu_export_file, menu);
        MenuItem itemSortName = menu.findItem(R.id.action_sort_name);
        // Made visible and titled in code, whatever the menu resource sets.
        if (itemSortName != null) {
            itemSortName.setVisible(true);
            itemSortName.setTitle(getString(R.string.text_sort_name));
        }

        // SearchView
        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        // Kept in a field so that a file click can drop focus from the search field.
        searchView = (SearchView) menuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));

        // Both callbacks filter only the adapter; mList and its sort order stay as they are.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                mAdapter.getFilter().filter(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mAdapter.getFilter().filter(newText);
                // Returning false lets the SearchView run its own default handling of the change
                // as well.
                return false;
            }
        });
    }

    private boolean menuItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The up arrow pops one back-stack entry when there is one, and the event counts as
        // handled either way.
        if (id == android.R.id.home) {
            FragmentManager fragmentManager = getParentFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                // yes, then pop back to previous fragment
                fragmentManager.popBackStack();
            }
            return true;
        } else if (id == R.id.action_sort_time) {
            sortFilesByTime();
            return true;
        } else if (id == R.id.action_sort_name) {
            sortFilesByName();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set the fragment title to the folder name
        if (getActivity() != null) {
            getActivity().setTitle(folderName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.report_export_main, container, false);

        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.report_item_list);
        // The adapter must exist before readAllFiles runs, because readAllFiles hands the loaded
        // list to it through setList.
        mAdapter = new ExportFilesRecyclerViewAdapter(mClickCallback);
        recyclerView.setAdapter(mAdapter);

        // read all the files
        readAllFiles();
        return view;
    }

    @SuppressLint("InflateParams")
    private void popupWindow(int position, final File file) {
        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popwindow_delete_share_file, null);

        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height);

        TextView textViewFile = popupView.findViewById(R.id.textView3);
        Button buttonDelete = popupView.findViewById(R.id.buttonDelete);
        Button buttonShare = popupView.findViewById(R.id.buttonShare);
        Button buttonDetails = popupView.findViewById(R.id.buttonDetails);
        ImageView buttonCancel = popupView.findViewById(R.id.buttonCancel);

        textViewFile.setText(file.getName());

        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(false);
        // Focusable lets the popup take key events such as Back while it is shown.
        popupWindow.setFocusable(true);
        popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // y is the decor height minus the popup height, so the popup ends at the bottom edge: with
        // a 2000 px window and a 300 px popup it is shown at y 1700.
        int popupHeight = popupView.getMeasuredHeight();
        // show the popup at the bottom of the screen
        popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, requireActivity().getWindow().getDecorView().getHeight() - popupHeight);

        buttonDelete.setOnClickListener(view -> {
            // The lists change only when the file was really deleted; if deletion fails, the popup
            // stays open.
            if (file.delete()) {
                // remove from list and images from view
                mList.remove(file);
                // position is the adapter row, which during a search differs from the file's index
                // in mList, so mList is cleaned by object and the adapter by row.
                mAdapter.removeAt(position);
                popupWindow.dismiss();
            }
        });
        buttonShare.setOnClickListener(view -> {
            // Share and details look the file up in mList again, because the row position indexes
            // only the filtered list.
            shareIntent(mList.indexOf(file));
            popupWindow.dismiss();
        });
        buttonDetails.setOnClickListener(view -> {
            fileInfo(mList.indexOf(file));
            popupWindow.dismiss();
        });
        buttonCancel.setOnClickListener(view -> popupWindow.dismiss());
    }

    public void showInfoDialog(String message) {
        // Show the file details in a dialog
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.text_file_info_title))
                .setMessage(message)
                // Set the action buttons
                .setPositiveButton(R.string.alert_dialog_close, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    private void shareIntent(int position) {
        // Addresses the share to the logged user's email, with a subject made of the report title
        // and file name, and attaches the file as a content URI the receiver may read.
        String filePath = mList.get(position).getPath();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sharingIntent.setType("application/vnd.ms-excel");
        String[] emailsTo = new String[]{loggedInUserView.getEmail()};
        sharingIntent.putExtra(Intent.EXTRA_EMAIL, emailsTo);
        File fileToShare = new File(filePath);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.gen_report) + " - " + fileToShare.getName());
        Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", fileToShare);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.button_share)));
    }

    /**
     * Reads name, modification time and size fresh from disk and shows them as three labelled
     * blocks separated by blank lines.
     */
    private void fileInfo(int position) {
        String filePath = mList.get(position).getPath();
        final File file = new File(filePath);
        String name = file.getName();
        long lastModified = file.lastModified();
        long fileSize = file.length();
        Date date = new Date(lastModified);

        // Medium date with short time in the device locale, the same format the list rows use.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        String formattedDate = df.format(date);
        String fileDetails = getResources().getString(R.string.text_file_name) + "\n" + name + "\n\n" +
                getResources().getString(R.string.text_last_modified) + "\n" + formattedDate + "\n\n" +
                getResources().getString(R.string.text_file_size) + "\n" + getFileSizeString(fileSize);
        showInfoDialog(fileDetails);
    }

    /**
     * Below 1024 it prints raw bytes, below 1048576 kilobytes, otherwise megabytes, with two
     * decimals and a dot from Locale.US: 1023 gives 1023 Bytes, 1536 gives 1.50 KB, and 3145728
     * gives 3.00 MB.
     */
    private String getFileSizeString(long fileSize) {
        String fileSizeStr;
        if (fileSize < 1024) {
            fileSizeStr = fileSize + " Bytes";
        } else if (fileSize < 1048576) {
            fileSizeStr = String.format(Locale.US, "%.2f KB", fileSize / 1024f);
        } else {
            fileSizeStr = String.format(Locale.US, "%.2f MB", fileSize / 1048576f);
        }
        return fileSizeStr;
    }

    private void readAllFiles() {
        // The folder is reports/folderName inside the app's external files directory; if it is
        // missing, the list is left as it was.
        File dir = requireContext().getExternalFilesDir(null);
        File reportsDir = new File(dir, "reports");
        final File folderDir = new File(reportsDir, folderName);
        if (!folderDir.exists()) {
            // nothing to do
            return;
        }
        File[] files = folderDir.listFiles();
        // listFiles returns null when the path is not a readable directory, which also leaves the
        // list unchanged.
        if (files != null) {
            FilePair[] pairs = new FilePair[files.length];
            for (int i = 0; i < files.length; i++) {
                pairs[i] = new FilePair(files[i]);
            }
            // sort filepairs
            Arrays.sort(pairs);

            // set filePairs in files
            for (int i = 0; i < files.length; i++) {
                files[i] = pairs[i].f;
            }

            mList.clear();
            mList.addAll(Arrays.asList(files));
            mAdapter.setList(mList);
        }
    }

    /**
     * Copies the files into an array first, because mList is cleared before it is refilled from
     * them.
     */
    private void sortFilesByName() {
        // sort files
        File[] toSort = new File[mList.size()];
        for (int i = 0; i < mList.size(); i++) {
            toSort[i] = mList.get(i);
        }
        // A list of zero or one file is left alone, and the adapter is not notified.
        if (mList.size() > 1) {
            Arrays.sort(toSort, new Comparator<File>() {
                public int compare(File object1, File object2) {

                    // Lower-casing makes the order ignore case, so a.xls sorts before B.xls,
                    // although by character code B comes first.
                    String name1 = object1.getName().toLowerCase();
                    String name2 = object2.getName().toLowerCase();
                    return name1.compareTo(name2);
                }

            });

            mList.clear();
            mList.addAll(Arrays.asList(toSort));
            // setList replaces the adapter's filtered rows with the full list, so a search in
            // progress no longer filters until the query changes.
            mAdapter.setList(mList);
        }
    }

    private void sortFilesByTime() {
        // create array of file pairs
        FilePair[] pairs = new FilePair[mList.size()];
        for (int i = 0; i < mList.size(); i++) {
            pairs[i] = new FilePair(mList.get(i));
        }

        // Same pair sort as readAllFiles, applied to the current list instead of to the folder on
        // disk.
        if (mList.size() > 1) {
            // sort filepairs
            Arrays.sort(pairs);

            mList.clear();
            for (int i = 0; i < pairs.length; i++) {
                mList.add(pairs[i].f);
            }
            mAdapter.setList(mList);
        }
    }

    /**
     * Registered against the view lifecycle at RESUMED, so the menu is added on resume and removed
     * once the fragment leaves that state or its view is destroyed.
     */
    private void setupMenu() {
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                createMenu(menu, menuInflater);
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                return menuItemSelected(menuItem);
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called here and not in onCreate, because getViewLifecycleOwner is available only once
        // the view exists.
        setupMenu();
    }
}
