/*
 * Binds report folders to rows that show each folder's name and last-modified date. It forwards
 * row taps, long presses and action-button presses to an ExportDirClickCallback. The adapter keeps
 * its own list: setList diffs a new list against it and dispatches fine-grained updates, and
 * removeAt drops one row after the caller has deleted the folder.
 */
package com.obrolor.atdapplication.exportreports;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExportDirRecyclerViewAdapter extends RecyclerView.Adapter<ExportDirRecyclerViewAdapter.ViewHolder> {

	/**
	 * Starts as an empty list that setList refills by copying, so the caller's list stays
	 * separate.
	 */
	private List<File> mList = new ArrayList<>();
	private final ExportDirClickCallback mClickCallback;

	public ExportDirRecyclerViewAdapter(ExportDirClickCallback clickCallback) {
		super();
		mClickCallback = clickCallback;
	}
	public void setList(final List<File> newList) {
		if (mList == null) {
			mList = newList;
			notifyItemRangeInserted( 0, newList.size() );
		} else {
			// The diff is computed while mList still holds the old rows, and only afterwards is
			// mList replaced, so the callbacks compare old with new. Items match only when they
			// are the same File object. A folder that was listed again is a new object, so it
			// counts as removed and reinserted rather than changed.
			DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
				@Override
				public int getOldListSize() {
					return mList == null ? 0 : mList.size();
				}

				@Override
				public int getNewListSize() {
					return newList.size();
				}

				@Override
				public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
					return mList.get(oldItemPosition) == newList.get(newItemPosition);
				}

				@Override
				public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
					File newFile = newList.get(newItemPosition);
					File oldFile = mList.get(oldItemPosition);
					return newFile.getName().equals(oldFile.getName())
							&& newFile.lastModified() == oldFile.lastModified();
				}
			});
			// Refilled in place before dispatching, so the rebinds triggered by the updates read
			// the new rows.
			mList.clear();
			mList.addAll(newList);
			result.dispatchUpdatesTo(this);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_folder_list_content, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		// The date is read from disk on every bind and shown as a medium date with a short time in
		// the device's locale.
		File f = new File( mList.get(position).getPath());
		long lastModified = f.lastModified();
		Date lastModDate = new Date(lastModified);
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
		String dateString = df.format(lastModDate);

		holder.mTextViewFileName.setText(f.getName());
		holder.mTextViewCreatedDate.setText(dateString);

		holder.bind(mList.get(position), mClickCallback);
	}

	@Override
	public int getItemCount() {
		return mList == null ? 0 : mList.size();
	}

	public void removeAt(int position) {
		mList.remove(position);
		notifyItemRemoved(position);
		// Besides the removal animation, rebinds the rows from the removed position on, since they
		// have moved up by one.
		notifyItemRangeChanged(position, mList.size());
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView mTextViewFileName;
		final TextView mTextViewCreatedDate;
		final LinearLayout linearLayoutFileItem;
		final ImageButton imageButtonAction;
		final ImageView imageViewIcon;

		ViewHolder(View view) {
			super(view);
			mTextViewFileName = view.findViewById(R.id.textViewFileName);
			mTextViewCreatedDate = view.findViewById(R.id.textViewCreatedDate);
			linearLayoutFileItem = view.findViewById(R.id.linearLayoutFileItem);
			imageButtonAction = view.findViewById(R.id.imageButtonAction);
			imageViewIcon = view.findViewById(R.id.imageViewIcon);
		}
		public void bind(final File file, final ExportDirClickCallback listener) {
			linearLayoutFileItem.setOnClickListener(v -> listener.onClick(file));
			// The position is read when the row is pressed, not when it is bound, so it reflects
			// earlier removals. It is NO_POSITION while the row is being removed. The action
			// button opens the same popup as a long press.
			linearLayoutFileItem.setOnLongClickListener(v -> listener.onLongClick(getBindingAdapterPosition(), file));
			imageButtonAction.setOnClickListener(v -> listener.onLongClick(getBindingAdapterPosition(), file));
		}
	}
}
