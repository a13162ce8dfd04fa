/*
 * Lists employees with an icon showing whether each one's report was generated. setList fills an
 * empty adapter with a plain range insert; otherwise it lets DiffUtil compare the old and new
 * lists. The new list then becomes the data every bind reads.
 */
package com.obrolor.atdapplication.records;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;

import java.util.ArrayList;
import java.util.List;

public class GenRepoEmployeesRecyclerViewAdapter extends RecyclerView.Adapter<GenRepoEmployeesRecyclerViewAdapter.ViewHolder> {

    /**
     * Starts empty and is replaced only by lists passed to setList, which must be non-null because
     * their size is read.
     */
    private List<GenReportEmployee> mEmployeesList = new ArrayList<>();

    public void setList(final List<GenReportEmployee> list) {
        // An empty current list takes the fast path, so the first list arrives as one insertion.
        // An empty new list against a non-empty old one goes through the diff and removes every
        // row.
        if (mEmployeesList.size() == 0) {
            mEmployeesList = list;
            notifyItemRangeInserted(0, list.size());
        } else {
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return mEmployeesList.size();
                }

                @Override
                public int getNewListSize() {
                    return list.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    // Rows match only by object identity, so a freshly built GenReportEmployee
                    // with the same name still counts as a new row.
                    return mEmployeesList.get(oldItemPosition) == list.get(newItemPosition);
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    // A matched row is redrawn only when the name or the generated flag differs.
                    // Names must be non-null for the equals call.
                    GenReportEmployee newGenReportEmployee = list.get(newItemPosition);
                    GenReportEmployee oldGenReportEmployee = mEmployeesList.get(oldItemPosition);
                    return newGenReportEmployee.getName().equals(oldGenReportEmployee.getName()) &&
                            newGenReportEmployee.isGenSuccess() == oldGenReportEmployee.isGenSuccess();
                }
            });
            // Replaced after the diff, which reads the old list, and before dispatch, so rebinding
            // reads the new list.
            mEmployeesList = list;
            result.dispatchUpdatesTo(this);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.genreports_employees_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String employeeName = mEmployeesList.get(position).getName();
        boolean isGenSucces = mEmployeesList.get(position).isGenSuccess();
        holder.employeeName.setText(employeeName);
        // Both branches set an image, so a recycled row never keeps the icon of its previous
        // employee.
        if (isGenSucces){
            holder.genSuccessImageView.setImageResource(R.drawable.ic_generated);
        } else {
            holder.genSuccessImageView.setImageResource(R.drawable.ic_not_generated);
        }
    }


    @Override
    public int getItemCount() {
        return mEmployeesList.size();
    }

    /**
     * Static because onBindViewHolder sets everything the row shows and the holder needs nothing
     * from the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView employeeName;
        private final ImageView genSuccessImageView;

        public ViewHolder(View view) {
            super(view);
            employeeName = view.findViewById(R.id.textViewEmployeeName);
            genSuccessImageView = view.findViewById(R.id.imageViewReportSuccess);
        }
    }
}
