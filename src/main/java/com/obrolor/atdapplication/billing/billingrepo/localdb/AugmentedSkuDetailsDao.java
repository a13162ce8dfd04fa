package com.obrolor.atdapplication.billing.billingrepo.localdb;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

@Dao
public abstract class AugmentedSkuDetailsDao {

    /**
     * A row written by a purchase before the store's details arrived has no title yet; it is
     * left out until the details fill it in.
     */
    @Query("SELECT * FROM augmented_sku_details WHERE title IS NOT NULL")
    public abstract LiveData<List<AugmentedSkuDetails>> getInappSkuDetails();

    @Query("SELECT * FROM augmented_sku_details WHERE sku = :sku")
    abstract AugmentedSkuDetails getById(String sku);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insert(AugmentedSkuDetails augmentedSkuDetails);

    @Query("UPDATE augmented_sku_details SET isEntitled = :entitled WHERE sku = :sku")
    abstract void update(String sku, boolean entitled);

    /**
     * Stores the store's details of a product and keeps the owned flag the row already has.
     */
    @Transaction
    public void insertOrUpdate(ProductDetails productDetails) {
        AugmentedSkuDetails stored = getById(productDetails.getProductId());
        AugmentedSkuDetails augmentedSkuDetails = new AugmentedSkuDetails();
        augmentedSkuDetails.sku = productDetails.getProductId();
        augmentedSkuDetails.title = productDetails.getTitle();
        augmentedSkuDetails.price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        augmentedSkuDetails.description = productDetails.getDescription();
        augmentedSkuDetails.isEntitled = stored != null && stored.isEntitled;
        insert(augmentedSkuDetails);
    }

    /**
     * Sets the owned flag of a product, creating its row when the details have not arrived yet.
     */
    @Transaction
    public void insertOrUpdate(String sku, Boolean entitled) {
        if (getById(sku) == null) {
            AugmentedSkuDetails augmentedSkuDetails = new AugmentedSkuDetails();
            augmentedSkuDetails.sku = sku;
            augmentedSkuDetails.isEntitled = entitled;
            insert(augmentedSkuDetails);
        } else {
            update(sku, entitled);
        }
    }

}
