/*
 * Changes a product's quantity in the shopping list from a product row, and keeps the row's add,
 * quantity and plus buttons in step with it. Adding goes through addToShoppingList, which either
 * reuses a matching list entry or hands a new item to ShoppingListManager. Increases and decreases
 * update the count and the row at once but defer the save. Each deferred save is wrapped in a
 * TimerTask, stored in pendingTask and scheduled on a new Timer after the previous Timer has been
 * passed to DataUtils.cancelTimer. pendingTask, timer and logMessage are shared state exposed
 * through getters.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.view.animation.Animation;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.logging.Logger;
import com.altario.logging.LoggerAnalyticsInterface;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.gui.delegates.ProductDetailsDelegate;
import com.altario.s2g.gui.misc.ResizeButtonAnimation;
import com.altario.util.DataUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is responsible for handling product quantities
 *
 */
public class ProductQuantityHandler {

    /**
     * Reaching this count dims and disables the plus button, and going below it enables the button
     * again.
     */
    private static int MAX_QUANTITY = 999;
    /**
     * Delay in milliseconds before a queued save runs.
     */
    private static int TIMER_DELAY_MS = 500;
    private static int RESIZE_DURATION_MS = 500;
    /**
     * Drawable alpha on the 0 to 255 scale: 128 draws the disabled plus icon at about half
     * opacity, and 255 draws it fully opaque.
     */
    private static int DISABLED_ALPHA = 128;
    private static int FULL_ALPHA = 255;
    /**
     * The save waiting on timer. It is set by increaseQuantity and decreaseQuantity, and set back
     * to null by the task after it saves, or by decreaseQuantity when the count drops from 1.
     */
    TimerTask pendingTask;
    private Timer timer;
    private Context context;
    /**
     * When set, this listener replaces the per-row ButtonAnimationListener on every later resize
     * animation.
     */
    private Animation.AnimationListener animationListener;
    private String logMessage = "";

    public ProductQuantityHandler(Context context) {
        this.context = context;
    }

    public void onAddClicked(ProductItem item, long rowPosition, ProductListViewHolder viewHolder) {
        addToShoppingList(item, rowPosition, viewHolder);
    }

    public void onAddSelected(ProductItem item, long rowPosition, ProductListViewHolder viewHolder) {
        addToShoppingList(item, rowPosition, viewHolder);
    }

    /**
     * If the user has an email, the row shows the new count at once and the add button animates to
     * width 0. Without one, the item goes to addProduct with its amount unchanged and the row is
     * left as it is. In both cases addProduct receives an Object array holding the item first and
     * the row position second.
     */
    private void addToShoppingList(ProductItem item, long rowPosition, ProductListViewHolder viewHolder) {
        logItemAdded(item);

        if (SignInManager.getInstance().hasUserEmail()) {
            ProductItem sourceProduct = ShoppingListManager.getInstance().getSourceProduct(item);
            if (sourceProduct != null) {
                item.setServerItemId(sourceProduct.getServerItemId());
                item.setLocalId(sourceProduct.getLocalId());
                // A source entry at sync status 1 restarts the count at 1 and moves to sync
                // status 2. Any other sync status is kept, and the count increments, e.g. 3
                // becomes 4.
                if (sourceProduct.getSyncStatus() != 1) {
                    item.setSyncStatus(sourceProduct.getSyncStatus());
                    item.setAmount(sourceProduct.getAmount() + 1);
                } else {
                    item.setAmount(1);
                    item.setSyncStatus(2);
                }
                ShoppingListManager.getInstance().saveProductItem(item);
            } else {
                // A new entry always starts at a count of 1.
                item.setAmount(1);
                final Object[] arg = new Object[2];
                arg[0] = item;
                arg[1] = rowPosition;
                ShoppingListManager.getInstance().addProduct(arg);
            }
            viewHolder.quantityButton.setText(Integer.toString(item.getAmount()));
            animateButtonWidth(viewHolder, 0);
        } else {
            final Object[] arg = new Object[2];
            arg[0] = item;
            arg[1] = rowPosition;
            ShoppingListManager.getInstance().addProduct(arg);
        }

        ShoppingListManager.getInstance().setNeedsRefresh(true);
    }


    /**
     * When syncedWithList is true, the list lookup is skipped and the item keeps its own ids.
     */
    public void increaseQuantity(final ProductItem item, ProductListViewHolder viewHolder, boolean syncedWithList, String logEvent) {
        item.setAmount((item.getAmount() + 1));
        viewHolder.quantityButton.setText(Integer.toString(item.getAmount()));

        // Copies the list entry's server item id, local id and sync status so the deferred save targets that entry.
        if (!syncedWithList) {
            ProductItem sourceProduct = ShoppingListManager.getInstance().getSourceProduct(item);
            if (sourceProduct != null) {
                item.setLocalId(sourceProduct.getLocalId());
                item.setServerItemId(sourceProduct.getServerItemId());
                item.setSyncStatus(sourceProduct.getSyncStatus());
            }
        }
        ShoppingListManager.getInstance().setNeedsRefresh(true);

        // The check is an equality test. For example, a tap at 998 makes 999, which dims the plus
        // icon to 128 and disables it.
        if (item.getAmount() == MAX_QUANTITY) {
            viewHolder.plusButton.getDrawable().setAlpha(DISABLED_ALPHA);
            viewHolder.plusButton.setEnabled(false);
        }

        // The task captures item, so it saves whatever amount the item holds when the timer fires.
        // It runs on the Timer's background thread. Setting pendingTask to null afterwards marks
        // that no save is waiting.
        pendingTask = new TimerTask() {
            @Override
            public void run() {
                ShoppingListManager.getInstance().saveProductItem(item);
                pendingTask = null;
            }
        };
        logMessage = "Quantity " + item.getAmount() + " of " + item.getName() + " waits to be saved";
        scheduleTask(pendingTask);
        // An analytics event with category "Quantity" is sent only when logEvent is not blank.
        logEvent(logEvent, "Quantity");
    }

    /**
     * Three cases, chosen by the current amount: 1 takes the removal path, more than 1 decrements
     * and defers a save, and 0 or less does nothing.
     */
    public void decreaseQuantity(final ProductItem item, String currentDepartment, boolean removeIfZero, ProductDetailsDelegate delegate, ProductListViewHolder viewHolder, String logEvent) {
        if (item.getAmount() == 1) {
            ShoppingListManager.getInstance().setNeedsRefresh(true);
            // With removeIfZero, the item leaves the manager's item collection and the delegate is
            // told the details were dismissed. Otherwise the row stays: its ids are copied from
            // the list entry, the amount becomes 0, and the add button animates back to its
            // standard width. Both paths then call removeItem with the department.
            if (removeIfZero) {
                // Stops a queued save from running after the item is removed; onPause runs a
                // non-null pendingTask, so it is dropped too.
                DataUtils.cancelTimer(timer);
                pendingTask = null;
                ShoppingListManager.getInstance().getItems().remove(item);
                delegate.onDetailsDismissed();
            } else {
                // Stops a queued save from running after the item is removed; onPause runs a
                // non-null pendingTask, so it is dropped too.
                DataUtils.cancelTimer(timer);
                pendingTask = null;
                ProductItem sourceProduct = ShoppingListManager.getInstance().getSourceProduct(item);
                if (sourceProduct != null) {
                    item.setServerItemId(sourceProduct.getServerItemId());
                    item.setLocalId(sourceProduct.getLocalId());
                    item.setSyncStatus(sourceProduct.getSyncStatus());
                }
                item.setAmount(0);
                animateButtonWidth(viewHolder, context.getResources().getDimensionPixelSize(R.dimen.productRow_add_to_list_btn_width));
            }
            ShoppingListManager.getInstance().removeItem(item, currentDepartment);
            logEvent(logEvent, "Delete");
        } else if (item.getAmount() > 1) {
            item.setAmount((item.getAmount() - 1));
            // For example, 999 goes to 998, which restores full alpha and enables the plus button.
            if (item.getAmount() < MAX_QUANTITY) {
                viewHolder.plusButton.getDrawable().setAlpha(FULL_ALPHA);
                viewHolder.plusButton.setEnabled(true);
            }
            ProductItem sourceProduct = ShoppingListManager.getInstance().getSourceProduct(item);
            if (sourceProduct != null) {
                item.setServerItemId(sourceProduct.getServerItemId());
                item.setLocalId(sourceProduct.getLocalId());
                item.setSyncStatus(sourceProduct.getSyncStatus());
            }
            ShoppingListManager.getInstance().setNeedsRefresh(true);
            viewHolder.quantityButton.setText(Integer.toString(item.getAmount()));

            pendingTask = new TimerTask() {
                @Override
                public void run() {
                    ShoppingListManager.getInstance().saveProductItem(item);
                    pendingTask = null;
                }
            };
            logMessage = "Quantity " + item.getAmount() + " of " + item.getName() + " waits to be saved";
            scheduleTask(pendingTask);
            logEvent(logEvent, "Quantity");
        }
    }

    /**
     * Returns true only when the list holds an entry whose sync status is not 1 and whose amount
     * is not 0, and the user has an email. In that case the item takes the entry's amount and the
     * add button collapses to 0 without animation. If the entry's amount is 0, the button still
     * collapses, the row shows "0" and the server id is copied, but the item's amount stays as it
     * was and the method returns false. In every other case the add button gets its standard width
     * back and any running animation on it is cleared.
     */
    public boolean syncQuantityFromList(final ProductItem item, ProductListViewHolder viewHolder) {
        final ProductItem sourceProduct = ShoppingListManager.getInstance().getSourceProduct(item);
        if (sourceProduct != null && sourceProduct.getSyncStatus() != 1 && SignInManager.getInstance().hasUserEmail()) {
            viewHolder.quantityButton.setText(Integer.toString(sourceProduct.getAmount()));
            viewHolder.setAddButtonWidth(0);
            item.setServerItemId(sourceProduct.getServerItemId());
            if (sourceProduct.getAmount() != 0) {
                item.setAmount(sourceProduct.getAmount());
                viewHolder.quantityButton.setText(Integer.toString(item.getAmount()));
                return true;
            }
        } else {
            viewHolder.setAddButtonWidth(context.getResources().getDimensionPixelSize(R.dimen.productRow_add_to_list_btn_width));
            viewHolder.addButton.clearAnimation();
        }
        return false;
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    public TimerTask getPendingTask() {
        return pendingTask;
    }

    /**
     * Describes the latest save put on the timer, for the log.
     */
    public String getLogMessage() {
        return logMessage;
    }

    public Timer getTimer() {
        return timer;
    }

    /**
     * A null task only cancels the current timer and schedules nothing.
     */
    private void scheduleTask(TimerTask task) {
        DataUtils.cancelTimer(timer);

        if (task != null) {
            timer = new Timer();
            timer.schedule(task, TIMER_DELAY_MS);
        }
    }

    /**
     * action becomes the event category and LogEvent the event action. A blank LogEvent sends
     * nothing. Both values are copied into final locals so the anonymous tracker callback can read
     * them.
     */
    private void logEvent(String LogEvent, String action) {
        if (!DataUtils.isBlank(LogEvent)) {
            final String logEvent = LogEvent;
            final String logAction = action;
            Logger.getInstance().logAnalytics(new LoggerAnalyticsInterface() {
                @Override
                public void apply(Tracker tracker) {
                    HitBuilders.EventBuilder builder =
                            new HitBuilders.EventBuilder() // Event Tracker
                                    .setCategory(logAction)
                                    .setAction(logEvent);
                    // Build and send an Event.
                    tracker.send(builder.build());
                }
            });
        }
    }

    /**
     * Each call builds a new 500 ms ResizeButtonAnimation on the add button. The listener from
     * setAnimationListener is used when one is set; otherwise a ButtonAnimationListener for this
     * row is used.
     */
    private void animateButtonWidth(ProductListViewHolder viewHolder, int width) {
        ResizeButtonAnimation animation = new ResizeButtonAnimation(viewHolder.addButton, width);
        animation.setDuration(RESIZE_DURATION_MS);
        if (animationListener == null) {
            animation.setAnimationListener(new ButtonAnimationListener(viewHolder));
        } else {
            animation.setAnimationListener(animationListener);
        }
        viewHolder.addButton.startAnimation(animation);
    }

    /**
     * The info log is skipped for FeaturedProduct, but the event map is always sent. CategoryId
     * carries getCategoryId(), the same value as KeyLotameCategoryId. ListId is empty when no key
     * is stored.
     */
    private void logItemAdded(ProductItem productItem) {
        // The final copy lets the anonymous HashMap initializer below read the item.
        final ProductItem item = productItem;

        StringBuffer buffer = new StringBuffer();
        buffer.append("<Name>" + item.getName() + "</Name>");
        buffer.append("<ItemId>" + item.getProductId() + "</ItemId>");
        buffer.append("<CategoryId>" + item.getCategoryId() + "</CategoryId>");
        buffer.append("<Source>" + item.getSource() + "</Source>");
        buffer.append("<ListId>" + DataUtils.getAppPreferences().getString("ShoppingListApiKey", "") + "</ListId>");
        if (!FeaturedProduct.class.isInstance(productItem)) {
            Logger.getInstance().logInfo(LoggerEventId.ADD_TO_LIST, buffer.toString());
        }

        // Double-brace initialization creates an anonymous HashMap subclass whose initializer
        // block puts the three keys.
        Logger.getInstance().logEventMap(new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_ADD_TO_LIST);
            put("KeyLotameCategoryId", Long.toString(item.getCategoryId()));
            put("KeyLotameBrandId", item.getBrand());
        }});
    }

    /**
     * Disables the row's quantity, minus and plus buttons while the add button resizes, and
     * enables them when the animation ends, so they take no taps during the resize.
     */
    private class ButtonAnimationListener implements Animation.AnimationListener {
        private ProductListViewHolder viewHolder;

        private ButtonAnimationListener(ProductListViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            viewHolder.setButtonsEnabled(false);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            viewHolder.setButtonsEnabled(true);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
