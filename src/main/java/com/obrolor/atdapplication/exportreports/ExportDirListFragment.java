/*
 * Lists the report folders in the "reports" subfolder of the app's external files directory and
 * lets the user open, delete, share or inspect each one. onCreateView builds the adapter around
 * mClickCallback and fills it from readAllFiles. A tap opens the folder's file list in the same
 * container, while a long press or the row's action button opens a popup at the bottom of the
 * screen. The fragment keeps its own copy of the folders in mList, which share and details index
 * by adapter position, so each removal must update both this list and the adapter's.
 */
package com.obrolor.atdapplication.exportreports;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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

/**
 * A fragment representing a list of Items.
 */
public class ExportDirListFragment extends Fragment {
	/**
	 * Created in onCreateView; readAllFiles and the delete handler need it to exist already.
	 */
	private ExportDirRecyclerViewAdapter mAdapter;
	/**
	 * Holds the same folders in the same order as the adapter shows them, so adapter positions
	 * index into it.
	 */
	private final List<File> mList = new ArrayList<>();
	private LoggedInUserView loggedInUserView;

	public ExportDirListFragment() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The view model is scoped to the activity, so fragments of that activity share it. The
		// user's email from it addresses the share intent.
		loggedInUserView = new ViewModelProvider(requireActivity()).get(LoggedUserViewModel.class).getSelected();
	}

	private void createMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.action_save);
		if (menuItem != null) menuItem.setVisible(false);

		MenuItem menuItemLoadHolidays = menu.findItem(R.id.action_load_holidays_cz);
		if (menuItemLoadHolidays != null) menuItemLoadHolidays.setVisible(false);

		MenuItem menuItemAddNew = menu.findItem(R.id.action_add_new);
		if (menuItemAddNew != null) menuItemAddNew.setVisible(false);
	}

	private boolean menuItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		if (id == android.R.id.home) {
			// Home pops the back stack when it has an entry. With an empty back stack the item is
			// still consumed and nothing happens.
			FragmentManager fm = getParentFragmentManager();
			if (fm.getBackStackEntryCount() > 0)  fm.popBackStack();
			return true; }
		return false;
	}

	private void setupMenu() {
		requireActivity().addMenuProvider(new MenuProvider() {
			@Override
			public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
				createMenu(menu);
			}

			@Override
			public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
				return menuItemSelected(menuItem);
			}
		}, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
	}

	@Override
	public void onResume() {
		super.onResume();
		if ( getActivity() != null ) {
			getActivity().setTitle(getString( R.string.gen_reports ));
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupMenu();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.report_export_main, container,false);
		RecyclerView recyclerView = view.findViewById(R.id.report_item_list);
		mAdapter = new ExportDirRecyclerViewAdapter(mClickCallback);
		recyclerView.setAdapter(mAdapter);

		readAllFiles();
		return view;
	}

	private void popupWindow(final int pos, final File file){
		// Builds a full-width popup that names the long-pressed folder and offers delete, share,
		// details and cancel buttons. pos is the adapter position at the moment of the long press,
		// and it later indexes both mList and the adapter.
		LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams") View popUpView = inflater.inflate(R.layout.popwindow_delete_share_file, null);

		final PopupWindow popupWindow = new PopupWindow(popUpView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		TextView textViewFileName = popUpView.findViewById(R.id.textView3);
		Button buttonDelete = popUpView.findViewById(R.id.buttonDelete);
		Button buttonShare = popUpView.findViewById(R.id.buttonShare);
		Button buttonDetails = popUpView.findViewById(R.id.buttonDetails);
		ImageView buttonCancel = popUpView.findViewById(R.id.buttonCancel);

		textViewFileName.setText(file.getName());

		popupWindow.setBackgroundDrawable(new ColorDrawable());
		// Outside touches do not dismiss the popup. Being focusable, it takes key input, so back
		// closes it.
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		// The view is measured before it is shown so its height is known. y = decor height minus
		// popup height puts the popup's bottom on the window's bottom edge; for example, 2000 −
		// 400 = 1600.
		popUpView.measure( WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT );
		int popupHeight = popUpView.getMeasuredHeight();
		popupWindow.showAtLocation(requireActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0,  requireActivity().getWindow().getDecorView().getHeight() - popupHeight);

		buttonDelete.setOnClickListener(v -> {
			popupWindow.dismiss();
			// Deleting asks for confirmation first. On success the row is removed at pos from both
			// lists. On failure a toast shows and the list stays as it is, even if some of the
			// folder's files were already deleted.
			new AlertDialog.Builder(getActivity())
					.setTitle(getString( R.string.delete_folder_title ))
					.setMessage(getString( R.string.delete_folder_msg ))
					.setPositiveButton(R.string.delete, (dialog, whichButton) -> {
						boolean done = deleteDir(file);
						if (done){
							// keep the fragment's list in step with the adapter's
							mList.remove(pos);
							mAdapter.removeAt(pos);
						} else {
							Toast.makeText(requireContext(), getString(R.string.fail_del_folder), Toast.LENGTH_LONG).show();
						}
						dialog.dismiss();
					})
					.setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.dismiss())
					.create()
					.show();
		});

		buttonShare.setOnClickListener(v -> {
			shareIntent(pos);
			popupWindow.dismiss();
		});

		buttonDetails.setOnClickListener(v -> {
			fileInfo(pos);
			popupWindow.dismiss();
		});

		buttonCancel.setOnClickListener(v -> popupWindow.dismiss());
	}

	/**
	 * Deletes depth first, so every child is removed, recursively, before the folder itself,
	 * because a non-empty directory cannot be deleted. The first child that fails stops the walk
	 * and returns false, leaving the rest in place. A directory that cannot be listed goes
	 * straight to its own delete.
	 */
	private boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null){
				for (String child : children) {
					boolean success = deleteDir(new File(dir, child));
					if (!success) {
						return false;
					}
				}
			}
		}
		return dir.delete();
	}

	private void shareIntent(int pos) {
		String folderPath = mList.get(pos).getPath();

		// Sends each file directly inside the folder through a chooser, as content URIs from the
		// app's FileProvider. The provider's authority is the package name plus ".provider", and
		// the share is addressed to the logged-in user's email. An empty or unreadable folder
		// shows a toast and opens no chooser.
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("application/vnd.ms-excel");
		intent.putExtra(Intent.EXTRA_EMAIL,  new String[] {loggedInUserView.getEmail()});
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.gen_report));

		File[] files = new File(folderPath).listFiles();

		ArrayList<Uri> shareFileUris = new ArrayList<>();
		if (files != null && files.length >= 1) {
			for (File f : files) {
				Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", f);
				shareFileUris.add(uri);
			}
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareFileUris);
			startActivity(Intent.createChooser(intent, getString(R.string.button_share)));
		} else {
			Toast.makeText(requireContext(), getString(R.string.empty_folder), Toast.LENGTH_LONG).show();
		}
	}

	private void fileInfo(int pos) {
		String fullFileName = mList.get(pos).getPath();

		File file = new File(fullFileName);
		String fileName = file.getName();
		long lastModified = file.lastModified();
		// A folder's own length says nothing of its reports: their lengths are added up.
		long fileSize = 0;
		// Only direct children count. Files of 1000 and 2048 bytes give 3048, shown as 2.98 KB; a
		// nested folder adds only its own length.
		File[] files = file.listFiles();
		if (files != null) for (File f : files) fileSize += f.length();
		Date lastModDate = new Date(lastModified);
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
		String dateString = df.format(lastModDate);

		String text = getResources().getString(R.string.text_file_name)+"\n" + fileName +
				"\n\n"+getResources().getString(R.string.text_last_modified)+"\n" + dateString +
				"\n\n"+getResources().getString(R.string.text_file_size)+"\n" + getFileSizeString(fileSize);
		showInfoDialog(text);
	}

	public void showInfoDialog(String text) {
		new AlertDialog.Builder(getActivity())
				.setTitle(getResources().getString(R.string.text_file_info_title))
				.setMessage(text)
				.setPositiveButton(R.string.alert_dialog_close, (dialog, whichButton) -> dialog.dismiss())
				.create()
				.show();
	}

	/**
	 * Uses binary units and two decimals, with a dot from Locale.US: 500 gives "500 Bytes", 1536
	 * gives "1.50 KB" and 3145728 gives "3.00 MB".
	 */
	private String getFileSizeString(long length) {
		if (length < 1024) return length + " Bytes";
		if (length < 1024*1024) return String.format(Locale.US, "%.2f KB", length / 1024f);
		return String.format(Locale.US, "%.2f MB", length / (1024f*1024f));
	}

	private void readAllFiles() {
		// If the "reports" folder cannot be listed, the current list and the adapter are left
		// unchanged.
		File pathDownloads = requireContext().getExternalFilesDir(null);

		File pathReportDownload = new File(pathDownloads, "reports");
		File[] tempFiles = pathReportDownload.listFiles();
		if ( tempFiles != null ) {
			FilePair[] pairs = new FilePair[tempFiles.length];
			for (int i = 0; i < tempFiles.length; i++) {
				pairs[i] = new FilePair(tempFiles[i]);
			}
			// Sorted by FilePair's own ordering first, then, when there are two or more entries,
			// by name ignoring case. The name order decides what is shown. Object sorting is
			// stable, so equal lower-case names keep their FilePair order.
			Arrays.sort(pairs);
			for (int i = 0; i < tempFiles.length; i++) {
				tempFiles[i] = pairs[i].f;
			}
			if ( tempFiles.length > 1) {
				// sort files by name
				Arrays.sort( tempFiles, new Comparator<File>() {
					@Override
					public int compare(File object1, File object2) {
						return object1.getName().toLowerCase().compareTo(object2.getName().toLowerCase());
					}
				});
			}
			// mList is final, so it is cleared and refilled rather than replaced; the adapter
			// copies it into its own list and diffs the change.
			if (mList.size() > 0) mList.clear();
			mList.addAll(Arrays.asList(tempFiles));
			mAdapter.setList(mList);
		}
	}

	/**
	 * Row callbacks from the adapter. A tap replaces this screen in fragment_container with that
	 * folder's file list, passing only the folder name under "folderName". The change goes on the
	 * back stack, so home or back returns here.
	 */
	private final ExportDirClickCallback mClickCallback = new ExportDirClickCallback() {
		@Override
		public void onClick(final File file) {
			FragmentManager fragmentManager = getParentFragmentManager();
			ExportFilesListFragment exportFilesListFragment = new ExportFilesListFragment();
			Bundle args = new Bundle();
			args.putString("folderName", file.getName());
			exportFilesListFragment.setArguments(args);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.fragment_container, exportFilesListFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}

		@Override
		public boolean onLongClick(final int pos, final File file) {
			// A row without a position (being removed, or while the list updates) is ignored.
			if (pos == RecyclerView.NO_POSITION) return false;
			popupWindow(pos, file);
			return true;
		}
	};
}
