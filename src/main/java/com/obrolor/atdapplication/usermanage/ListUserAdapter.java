/*
 * Feeds a RecyclerView with user rows, showing each user's display name and an initials badge, and
 * reports row clicks to the ListUserItemCallback given at construction. setList announces the
 * first non-empty fill as a range insert. Later fills are diffed against the previous list with
 * DiffUtil, and only the resulting changes are dispatched. Clicks look up the user in the current
 * list by the holder's adapter position at click time.
 */
package com.obrolor.atdapplication.usermanage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.data.model.User;
import com.obrolor.atdapplication.util.ColorDiagram;

import java.util.ArrayList;
import java.util.List;

/**
 * An Adapter for the list of users.
 */
public class ListUserAdapter
        extends RecyclerView.Adapter<ListUserAdapter.MyViewHolder>
{
    private final ListUserItemCallback mClickCallback;
    /**
     * Starts empty rather than null; setList replaces it with the caller's list reference.
     */
    private List<User> mList = new ArrayList<>();

    public ListUserAdapter(ListUserItemCallback clickCallback)
    {
        mClickCallback = clickCallback;
    }

    public void setList(final List<User> newList)
    {
        // With nothing shown yet there is nothing to diff, so the whole new list is reported as
        // inserted from position 0.
        if (mList == null || mList.size() == 0)
        {
            mList = newList;
            notifyItemRangeInserted(0, newList.size());
        }
        else
        {
            // mList still holds the old list during calculateDiff. It is swapped for the new list
            // only afterwards and before dispatchUpdatesTo, so the adapter reports the new size
            // while the updates are applied.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback()
            {
                @Override
                public int getOldListSize()
                {
                    return mList.size();
                }

                @Override
                public int getNewListSize()
                {
                    return newList.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition,
                                               int newItemPosition)
                {
                    // Because of identity, a reloaded list of equal but distinct objects diffs as
                    // full replacement: old [a, b] with new [a2, b2] gives two removals and two
                    // insertions.
                    User oldUser = mList.get(oldItemPosition);
                    User newUser = newList.get(newItemPosition);
                    // Items are compared by object identity.
                    return oldUser == newUser;
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition,
                                                  int newItemPosition)
                {
                    User newUser = newList.get(newItemPosition);
                    User oldUser = mList.get(oldItemPosition);
                    // Consulted only for pairs that areItemsTheSame accepted.
                    return newUser.getDisplayName().equals(oldUser.getDisplayName())
                            && newUser.getUserName().equals(oldUser.getUserName())
                            && newUser.getEmail().equals(oldUser.getEmail())
                            && newUser.getUserType() == oldUser.getUserType();
                }
            });
            mList = newList;
            result.dispatchUpdatesTo(this);
        }
    }

    @Override
    public MyViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        //set the texts to the TextView from User data
        String name = mList.get(position).getDisplayName();
        // Whitespace runs are collapsed before splitting, so "  john   ray smith " becomes
        // ["john", "ray", "smith"] and yields "jr", shown as "JR". A one-word name gives one
        // letter. An empty name splits to [""] and gives no initials.
        name = name.replaceAll("\\s+"," ").trim();
        String[] names = name.split(" ");
        StringBuilder initials = new StringBuilder();
        if(names.length > 0 && names[0].length() > 0) {
            initials.append(names[0], 0, 1);
        }
        if(names.length > 1 && names[1].length() > 0) {
            initials.append(names[1], 0, 1);
        }
        holder.textViewName.setText(mList.get(position).getDisplayName());
        holder.textViewPrefix.setText(initials.toString().toUpperCase());
        // The badge background is picked by ColorDiagram from the initials as built, before
        // upper-casing.
        holder.textViewPrefix.setBackgroundResource(ColorDiagram.getDrawableRes(initials));
        holder.bind(mClickCallback);
    }

    /**
     * {@inheritDoc}
     * */
    @Override
    public int getItemCount()
    {
        if(mList == null) {
            return 0;
        }
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        final LinearLayoutCompat mContentView;
        public TextView textViewName;
        public TextView textViewPrefix;

        public MyViewHolder(View view)
        {
            super(view);
            mContentView = view.findViewById(R.id.linearLayout);
            textViewName = view.findViewById(R.id.textViewName);
            textViewPrefix = view.findViewById(R.id.textViewPrefix);
        }

        public void bind(final ListUserItemCallback listener)
        {
            mContentView.setOnClickListener(v -> {
                // The position is read at click time, so it follows moves made after binding.
                // NO_POSITION appears while the item is being removed or laid out, and such clicks
                // are ignored.
                int position = getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                listener.onClick(mList.get(position));
            });
        }
    }
}
