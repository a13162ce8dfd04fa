/*
 * RecyclerView adapter for projects that shows each name and passes the tapped item to a callback.
 * setList inserts everything when the current list is empty; otherwise DiffUtil compares old and
 * new, matching rows by projectId and treating a row as unchanged when its name is equal. The view
 * holder reads mList at click time, so a tap always resolves against the list currently held.
 */
package com.obrolor.atdapplication.project;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.data.model.ProjectWithEmployees;

import java.util.ArrayList;
import java.util.List;

/**
 * List of projects - displays the project name.
 * On click the item is passed to the callback.
 */
public class ListProjectAdapter extends RecyclerView.Adapter<ListProjectAdapter.MyViewHolder> {

    /**
     * Non-static, so the click listener can read the adapter's current mList.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        final LinearLayoutCompat mContentView;
        public TextView textViewName;

        public MyViewHolder(View v) {
            super(v);
            mContentView = v.findViewById(R.id.linearLayout);
            textViewName = v.findViewById(R.id.textViewName);
        }

        /**
         * Called on every bind, so a recycled view gets a fresh listener.
         */
        public void bind(final ListProjectItemCallback listener) {
            mContentView.setOnClickListener(view -> {
                // NO_POSITION means the item was removed or its update is pending, so the tap is
                // dropped.
                int pos = getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                listener.onClick(mList.get(pos));
            });
        }
    }

    private List<ProjectWithEmployees> mList = new ArrayList<>();
    private final ListProjectItemCallback mClickCallback;

    public ListProjectAdapter(ListProjectItemCallback clickCallback) {
        mClickCallback = clickCallback;
    }

    public void setList(final List<ProjectWithEmployees> newList) {
        // For example, an empty list followed by three projects gives notifyItemRangeInserted(0,
        // 3). A non-empty list followed by an empty one goes through the diff, which removes every
        // row.
        if (mList == null || mList.size() == 0) {
            mList = newList;
            notifyItemRangeInserted(0, newList.size());
        } else {
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return mList.size();
                }

                @Override
                public int getNewListSize() {
                    return newList.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    // Same projectId means the same row, so a rename shows as a change instead of
                    // a remove plus insert.
                    return mList.get(oldItemPosition).project.getProjectId() == newList.get(newItemPosition).project.getProjectId();
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    // Only the name is compared, matching what onBindViewHolder draws, so a change
                    // to a team alone does not redraw the row.
                    return newList.get(newItemPosition).project.getName().equals(mList.get(oldItemPosition).project.getName());
                }
            });
            // mList is swapped before dispatch so that rows rebound by the dispatched updates read
            // the new list.
            mList = newList;
            result.dispatchUpdatesTo(this);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.project_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        myViewHolder.textViewName.setText(mList.get(i).project.getName());
        myViewHolder.bind(mClickCallback);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
