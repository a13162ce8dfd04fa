/*
 * Shows one row per project name and reports the tapped name to the callback given at
 * construction. setList fills an empty adapter with a range insert. Otherwise it diffs the old and
 * new lists by string equality before swapping them in.
 */
package com.obrolor.atdapplication.records;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;

import java.util.ArrayList;
import java.util.List;

/**
 * displays list of project names for a record
 */

public class ListProjectForRecordAdapter extends RecyclerView.Adapter<ListProjectForRecordAdapter.MyViewHolder> {
    /**
     * Current names. Binding and click handlers index this list, and setList replaces the
     * reference.
     */
    private List<String> mList = new ArrayList<>();
    private final ListProjectItemForRecordCallback mClickCallback;

    public ListProjectForRecordAdapter(ListProjectItemForRecordCallback clickCallback) {
        this.mClickCallback = clickCallback;
    }

    public void setList(final List<String> list) {
        // A null or empty current list takes the insert path. The new list itself must be
        // non-null, since its size is read.
        if (mList == null || mList.size() == 0) {
            this.mList = list;
            notifyItemRangeInserted(0, list.size());
        } else {
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return mList.size();
                }
                @Override
                public int getNewListSize() {
                    return list.size();
                }
                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    // Items and contents use the same equality test, so a renamed project is seen
                    // as one row removed and another inserted. For example, going from ["A", "B"]
                    // to ["A", "C"] keeps A, removes B and inserts C. Equal names count as the
                    // same item.
                    return mList.get(oldItemPosition).equals(list.get(newItemPosition));
                }
                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    return list.get(newItemPosition).equals(mList.get(oldItemPosition));
                }
            });
            // Swapped only after the diff has read the old list, and before dispatch so that
            // rebinding sees the new names.
            mList = list;
            result.dispatchUpdatesTo(this);
        }
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.project_item, viewGroup, false);
        return new MyViewHolder(v);
    }
    /**
     * Inner rather than static so the click handler can read the adapter's current mList.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * The click listener is attached to this layout inside the row, not to the row root.
         */
        final LinearLayoutCompat mContentView;
        public TextView textView;
        public MyViewHolder(View v) {
            super(v);
            mContentView = v.findViewById(R.id.linearLayout);
            textView = v.findViewById(R.id.textViewName);
        }
        public void bind(final ListProjectItemForRecordCallback listener) {
            // The position is read at click time, so the name passed matches the row currently
            // shown. A row that is leaving the list has no position, and its tap is ignored.
            mContentView.setOnClickListener(v -> {
                int pos = getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                listener.onClick(mList.get(pos));
            });
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.textView.setText(mList.get(position));
        // Called on every bind, replacing the listener left on a reused row.
        holder.bind(mClickCallback);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}
