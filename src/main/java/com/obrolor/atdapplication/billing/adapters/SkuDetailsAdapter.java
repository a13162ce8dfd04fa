/*
 * Feeds a RecyclerView with one row per AugmentedSkuDetails entry, showing the title, price,
 * description, a product icon and an owned marker. The list arrives through setSkuDetailsList,
 * which swaps the reference and forces a full rebind. getItemCount, onBindViewHolder and the click
 * handler all read that same field. Each holder fills its views in bind and switches the row's
 * look and clickability on isEntitled. A tap is forwarded to the callback given at construction,
 * along with the item at the row's current adapter position.
 */
package com.obrolor.atdapplication.billing.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obrolor.atdapplication.R;
import com.obrolor.atdapplication.billing.billingrepo.localdb.AugmentedSkuDetails;

import java.util.List;
import java.util.Objects;

public class SkuDetailsAdapter extends RecyclerView.Adapter<SkuDetailsAdapter.SkuDetailsViewHolder> {

    static final String TAG = "SkuDetailsAdapter";

    @Nullable
    private final SkuDetailsClickCallback mClickCallback;

    @Nullable
    private List<? extends AugmentedSkuDetails> skuDetailsList;

    public SkuDetailsAdapter(@Nullable SkuDetailsClickCallback clickCallback) {
        mClickCallback = clickCallback;
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public SkuDetailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inventory_item, parent, false);
        return new SkuDetailsViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list, which is the state before the first setSkuDetailsList call, counts as zero
        // rows, so nothing is bound until data arrives.
        return skuDetailsList == null ? 0 : skuDetailsList.size();
    }

    @Override
    public void onBindViewHolder(SkuDetailsViewHolder holder, int position) {
        // requireNonNull turns a null from getItem into an immediate NullPointerException instead
        // of passing null on into bind.
        holder.bind(Objects.requireNonNull(getItem(position)), mClickCallback);
    }

    @Nullable
    private AugmentedSkuDetails getItem(int position) {
        // An empty list yields null rather than letting get throw an index error.
        if (skuDetailsList.isEmpty())
            return null;
        return skuDetailsList.get(position);
    }

    public void setSkuDetailsList(@Nullable List<AugmentedSkuDetails> skuDetailsList) {
        // Compares references, not contents: handing in the same list object again does nothing,
        // while a new list with equal entries still triggers notifyDataSetChanged, which rebinds
        // every visible row.
        if(skuDetailsList != this.skuDetailsList){
            this.skuDetailsList = skuDetailsList;
            notifyDataSetChanged();
        }
    }

    /**
     * Non-static inner class, so the click listener can call the adapter's getItem.
     */
    class SkuDetailsViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        final View itemView;
        @NonNull
        final TextView mTextViewSkuTitle;
        @NonNull
        final TextView mTextViewSkuPrice;
        @NonNull
        final TextView mTextViewSkuDesc;
        @NonNull
        final ImageView mImageView;
        @NonNull
        final ImageView mImageViewOwned;

        SkuDetailsViewHolder(View itemView) {
            super(itemView);
            mTextViewSkuTitle = itemView.findViewById(R.id.sku_title);
            mTextViewSkuPrice = itemView.findViewById(R.id.sku_price);
            mTextViewSkuDesc = itemView.findViewById(R.id.sku_description);
            mImageView = itemView.findViewById(R.id.sku_image);
            mImageViewOwned = itemView.findViewById(R.id.imageViewOwned);
            this.itemView = itemView;
        }

        public void bind(AugmentedSkuDetails skusDetails, final @Nullable SkuDetailsClickCallback listener) {
            // Заголовок продукта без названия приложения в скобках
            String skuTitle;
            // Keeps everything before the first "(" of the store title; for a title "Up to 5
            // employees (App)" this gives "Up to 5 employees " with its trailing space kept.
            skuTitle = skusDetails.title.substring(0, skusDetails.title.indexOf("("));

            mTextViewSkuTitle.setText(skuTitle);
            mTextViewSkuPrice.setText(skusDetails.price);

            // A row stays clickable only while the product is not owned; owned rows are disabled.
            if(!skusDetails.isEntitled){
                itemView.setEnabled(true);
            } else {
                itemView.setEnabled(false);
            }
            // Passes !isEntitled, so the flag named enabled in onDisabled means "may still be
            // purchased".
            onDisabled(!skusDetails.isEntitled, itemView.getResources());


            mTextViewSkuDesc.setText(skusDetails.description);
            // Maps each known product id to its icon; an unknown id sets no image, so the view
            // keeps whatever it last showed.
            switch (skusDetails.sku) {
                case "attendance_upto_5_employee":
                    mImageView.setImageResource(R.drawable.ic_inapp_employees_5);
                    break;
                case "attendance_upto_10_employees":
                    mImageView.setImageResource(R.drawable.ic_inapp_employees_10);
                    break;
                case "attendance_upto_20_employees":
                    mImageView.setImageResource(R.drawable.ic_inapp_employees_20);
                    break;
                case "attendance_nolimit_employees":
                    mImageView.setImageResource(R.drawable.ic_inapp_employees_no_limit);
                    break;
                case "attendance_dismiss_ad":
                    mImageView.setImageResource(R.drawable.ic_button_remove_ads);
                    break;
                default:
                    break;
            }
            // INVISIBLE rather than GONE keeps the marker's space, so owned and unowned rows share
            // one layout.
            if(skusDetails.isEntitled){
                mImageViewOwned.setVisibility(View.VISIBLE);
            } else {
                mImageViewOwned.setVisibility(View.INVISIBLE);
            }
            // The item is looked up at click time through getAdapterPosition instead of capturing
            // skusDetails, so the callback gets the row's current data after the list changes.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(getItem(getAdapterPosition()));
                }
            });
        }

        /**
         * Chooses the background: the purchasable colour when the flag is true, the owned colour
         * otherwise.
         */
        private void onDisabled(Boolean enabled, Resources res) {

            if(enabled){
                itemView.setBackgroundColor(res.getColor(R.color.colorProductMayPurchase));
            } else {
                itemView.setBackgroundColor(res.getColor(R.color.colorProductOwn));
            }
        }
    }
}
