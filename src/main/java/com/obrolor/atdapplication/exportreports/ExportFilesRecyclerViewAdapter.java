/*
 * Shows files as rows with their name and modification time, and filters them by name. mList holds
 * the full set given by setList, and mListFiltered holds the rows currently shown. The filter
 * rebuilds mListFiltered from mList, setList diffs the shown rows against the new list, and
 * removeAt drops a shown row from both lists. Row clicks go to the ExportFilesClickCallback passed
 * to the constructor.
 */
package com.obrolor.atdapplication.exportreports;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExportFilesRecyclerViewAdapter extends RecyclerView.Adapter<ExportFilesRecyclerViewAdapter.ViewHolder> implements Filterable {
    private final ExportFilesClickCallback mClickCallback;
    /**
     * Full list; the filter always searches this one.
     */
    private List<File> mList = new ArrayList<>();
    /**
     * Rows on screen; every position the adapter reports, binds or removes indexes this list. An
     * empty query makes it the same object as mList.
     */
    private List<File> mListFiltered = new ArrayList<>();


    /**
     * ViewHolder class for the RecyclerView items
     *
     */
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

        /**
         * Listeners are reset on every bind, and the position is read when the click happens, so
         * it follows moves made after binding. The long click and the action button report the
         * same event.
         */
        public void bind(final File file, final ExportFilesClickCallback listener) {
            linearLayoutFileItem.setOnClickListener(view -> listener.onClick(file));
            linearLayoutFileItem.setOnLongClickListener(view -> listener.onLongClick(getBindingAdapterPosition(), file));
            imageButtonAction.setOnClickListener(view -> listener.onLongClick(getBindingAdapterPosition(), file));
        }
    }

    public ExportFilesRecyclerViewAdapter(ExportFilesClickCallback clickCallback) {
        mClickCallback = clickCallback;
    }

    public void setList(final List<File> newList) {
        if (mList == null) {
            mList = newList;
            mListFiltered = newList;
            notifyItemRangeInserted(0, newList.size());
        } else {    // sync mList with newList values by using DiffUtil
            // The diff runs from the shown (filtered) items, which mListFiltered still holds, to
            // the new full list. Clearing first would compare against the new list.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return mListFiltered == null ? 0 : mListFiltered.size();
                }

                @Override
                public int getNewListSize() {
                    return newList.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    // Compares by identity and not by equals, so items match only when they are
                    // the same File object; a list freshly read from disk counts as all new rows.
                    return mListFiltered.get(oldItemPosition) == newList.get(newItemPosition);
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    // A matched item is redrawn only when its name or modification time differs.
                    return newList.get(newItemPosition).getName().equals(mListFiltered.get(oldItemPosition).getName()) &&
                            newList.get(newItemPosition).lastModified() == mListFiltered.get(oldItemPosition).lastModified();
                }
            });
            mList.clear();
            // Both lists are filled by copying, so later changes to the caller's list do not reach
            // the adapter.
            mList.addAll(newList);
            mListFiltered.clear();
            mListFiltered.addAll(newList);
            result.dispatchUpdatesTo(this);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_item_list_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Reads the modification time from disk on every bind.
        File file = new File(mListFiltered.get(position).getPath());
        long lastModified = file.lastModified();
        Date date = new Date(lastModified);

        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        String formattedDate = df.format(date);

        holder.mTextViewFileName.setText(file.getName());
        holder.mTextViewCreatedDate.setText(formattedDate);
        holder.bind(mListFiltered.get(position), mClickCallback);
    }

    @Override
    public int getItemCount() {
        return mListFiltered == null ? 0 : mListFiltered.size();
    }

    public void removeAt(int position) {
        // The index is only valid in the filtered list. After an empty search both names hold the
        // same list, so the second remove finds nothing left to remove.
        mList.remove(mListFiltered.remove(position));
        notifyItemRemoved(position);
        // Rebinds the rows from position onward, so they pick up their shifted positions.
        notifyItemRangeChanged(position, mListFiltered.size());
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();

                // A null or empty query returns mList itself, not a copy.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = mList.size();
                    filterResults.values = mList;
                } else {
                    List<File> resultsModel = new ArrayList<>();
                    String searchStr = charSequence.toString().toLowerCase();
                    for (File file : mList) {
                        if (file.getName().toLowerCase().contains(searchStr)) {
                            resultsModel.add(file);
                        }
                    }
                    filterResults.count = resultsModel.size();
                    filterResults.values = resultsModel;
                }

                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread; the whole list is redrawn, because no diff is computed
                // here.
                mListFiltered = ((List<File>) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }
}
