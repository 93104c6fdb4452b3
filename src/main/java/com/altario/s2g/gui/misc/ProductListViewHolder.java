package com.altario.s2g.gui.misc;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.Product;
import com.altario.s2g.activities.S2GSlideMainActivity;
import com.altario.s2g.business.CartManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holder of an online shop product row. It registers itself with its screen, which refreshes it
 * when the screen comes back and releases it when the screen leaves; a released holder's row is
 * not reused, so the list builds a fresh one from the current data.
 */
public class ProductListViewHolder {

    public ImageView imageView;
    public TextView nameText;
    public TextView sizeText;
    public TextView priceText;
    public TextView itemPriceText;
    public Button addToCartButton;
    public ImageButton plusButton;
    public ImageButton minusButton;
    public Button quantityButton;
    public RelativeLayout addUpdateProgress;
    public Button sizesButton;
    public ImageView saleTagView;
    public ProgressBar spinner;
    public int position;
    public boolean detached;
    /**
     * Delays the quantity update of the row's product, so that quick taps send one update.
     */
    public Timer updateTimer = new Timer();

    private final S2GSlideMainActivity activity;
    private final boolean showStockStatus;
    private Product product;

    public ProductListViewHolder(S2GSlideMainActivity activity, boolean showStockStatus) {
        this.activity = activity;
        this.showStockStatus = showStockStatus;
        activity.productHolders.add(this);
    }

    public void bind(Product product) {
        this.product = product;
    }

    /**
     * Puts the product into the cart in the chosen size: the item is removed under its "self"
     * link and added again in the new size, CartManager restoring the old name and id if that
     * fails.
     */
    public void changeSize(Product product, String selectedSize, String productId) {
        CartManager.getInstance().setPreviousValueA(product.getSize());
        CartManager.getInstance().setPreviousValueB(product.getProductId());
        CartManager.getInstance().setEditingItem(true);
        product.setSize(selectedSize);
        product.setProductId(productId);
        sizesButton.setText(product.getSize());
        CartManager.getInstance().deleteItem(new Object[]{product.getOptions().get("self"), product});
    }

    public void release() {
        detached = true;
        // The timer ends after a waiting update (500 ms) has been sent; cancelling it at once
        // would drop that update and leave its pending request counted.
        final Timer timer = updateTimer;
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                }
            }, 1000);
        } catch (IllegalStateException alreadyCancelled) {
            // Its thread has already ended.
        }
    }

    /**
     * Binds the cart's own copy of the product, when the cart holds it.
     */
    public void refreshData() {
        if (product == null || CartManager.getInstance().getCart() == null) {
            return;
        }
        for (List<Product> products : CartManager.getInstance().getCart().getProductsByCategory().values()) {
            for (Product cartProduct : products) {
                if (cartProduct.getProductId() != null && cartProduct.getProductId().equals(product.getProductId())) {
                    product = cartProduct;
                    return;
                }
            }
        }
    }

    /**
     * Quantity and progress as the list draws them: the spinner stands in for the price while a
     * change waits (stock status rows only), the progress overlay while an add or a size change
     * waits.
     */
    public void refreshViews() {
        if (product == null) {
            return;
        }
        quantityButton.setText(Integer.toString(product.getRequestedQuantity()));
        if (showStockStatus && product.getRestricted()) {
            spinner.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.INVISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
            priceText.setVisibility(View.VISIBLE);
        }
        addUpdateProgress.setVisibility(product.getDiscounted() || product.getHidden() ? View.VISIBLE : View.GONE);
    }

    /**
     * Plus is disabled and washed out at the maximum quantity.
     */
    public void refreshState() {
        if (product == null) {
            return;
        }
        boolean belowMax = product.getRequestedQuantity() < activity.getResources().getInteger(R.integer.max_quantity);
        plusButton.setEnabled(belowMax);
        plusButton.getBackground().setAlpha(activity.getResources().getInteger(belowMax ? R.integer.max_alpha : R.integer.wash_alpha));
    }
}
