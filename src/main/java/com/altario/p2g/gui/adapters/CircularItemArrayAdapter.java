/*
 * Adds inline ad rows and circular-specific labels to the base product list adapter. Any element
 * that is a LinearLayout counts as an ad row of view type 1: its own view object is returned as
 * the row and it is never bound, while every other element is cast to CircularItem and bound
 * through the base class. Ad settings from InlineAdsManager are read once in the constructor and
 * used by toDataPosition, so click listeners report positions counted as if there were no ads.
 * Whether a circular is present in SpecialsListManager decides the row layout and whether the
 * brand and validity labels appear.
 */
package com.altario.p2g.gui.adapters;

import android.app.Activity;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.p2g.business.InlineAdsManager;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.gui.delegates.ProductRowDelegate;
import com.altario.p2g.gui.misc.ProductListViewHolder;
import com.altario.util.TintUtils;

import java.util.List;

public class CircularItemArrayAdapter<T> extends BaseProductListArrayAdapter<T> {

    /**
     * The ad settings are read once in the constructor; later changes in InlineAdsManager are not
     * seen by this adapter.
     */
    private int adStartIndex;
    private int adInterval;
    private boolean adsEnabled;
    /**
     * Set from SpecialsListManager in the constructor, and set to true again whenever
     * createRowView inflates the circular-pages layout.
     */
    private boolean hasSpecials = false;

    public CircularItemArrayAdapter(Activity context, List<T> listItems, ProductRowDelegate rowDelegate) {
        super(context, listItems, rowDelegate);

        hasSpecials = SpecialsListManager.getInstance().getCircular() != null;

        adStartIndex = InlineAdsManager.getInstance().getStartPosition();
        adInterval = InlineAdsManager.getInstance().getRepeatInterval();

        adsEnabled = InlineAdsManager.getInstance().isEnabled();
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep recycled product rows apart from ad views, so the list never offers an ad
        // view for a product row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // An element is an ad exactly when it is a LinearLayout; every other element is a product.
        return items.get(position) instanceof LinearLayout ? 1 : 0;
    }

    @Override
    protected boolean needsNewView(View convertView, int position) {
        // Ad rows always go through createRowView, so a recycled view is never reused for an ad
        // and the ad's own view object is returned.
        return convertView == null || getItemViewType(position) == 1;
    }

    @Override
    protected View createRowView(ViewGroup parent, int rowPosition) {
        View convertView = null;
        if(getItemViewType(rowPosition) == 1) {
            // The list element is itself the view shown for this row.
            convertView = (View)items.get(rowPosition);
        }
        else {
            // With a circular present, rows use the circular-pages layout; otherwise the plain
            // product row layout.
            if(SpecialsListManager.getInstance().getCircular() != null) {

                convertView = layoutInflater.inflate(R.layout.p2g_circular_pages_product_row, parent, false);

                hasSpecials = true;
            }
            else {
                convertView = layoutInflater.inflate(R.layout.p2g_product_row, parent, false);
            }

            // The tint is applied only to freshly created rows; recycled rows keep the tint they
            // were given then.
            if (TintUtils.hasTint(getContext().getResources(), R.color.branded_action_button_text)) {
                ImageButton minusButton = (ImageButton) convertView.findViewById(R.id.productRow_minus_button);
                ImageButton plusButton = (ImageButton) convertView.findViewById(R.id.productRow_plus_button);
                int color = getContext().getResources().getColor(R.color.branded_action_button_text);
                DrawableCompat.setTint(minusButton.getDrawable(), color);
                DrawableCompat.setTint(plusButton.getDrawable(), color);
            }
        }
        return convertView;
    }

    @Override
    protected View bindRow(ProductListViewHolder holder, View convertView, int rowPosition) {
        View convertReturnView = convertView;
        // Ad rows skip binding, because their elements are not ProductItems.
        if(getItemViewType(rowPosition) != 1) {
            convertReturnView = super.bindRow(holder, convertView, rowPosition);
        }
        return convertReturnView;
    }

    @Override
    protected void bindDetails(ProductListViewHolder holder, ProductItem productItem) {
        // Without a circular, the brand label is always hidden and sizeText carries the start
        // date.
        if (!hasSpecials) {
            holder.brandText.setVisibility(View.GONE);
        }
        // An active item shows the badge and stock label; otherwise both are made INVISIBLE, not
        // GONE, so they still take up space.
        if (SpecialsListManager.getInstance().isItemActive((CircularItem) productItem)) {
            holder.badgeImage.setVisibility(View.VISIBLE);
            holder.stockText.setVisibility(View.VISIBLE);
            if (!hasSpecials) {
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.sizeText.setText(getContext().getString(R.string.circular_pageView_raw_preview_item_date, ((CircularItem) productItem).getInternationalStartDateText()));
            }
        } else {
            holder.badgeImage.setVisibility(View.INVISIBLE);
            holder.stockText.setVisibility(View.INVISIBLE);
            if (!hasSpecials) {
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.sizeText.setText(getContext().getString(R.string.circular_pageView_raw_price_validation, ((CircularItem) productItem).getInternationalStartDateText(), ((CircularItem) productItem).getDescription()));
            }
        }

        // Availability decides between the red price text and the gray expired-offer message.
        if (SpecialsListManager.getInstance().isItemAvailable((CircularItem) productItem)) {
            holder.priceText.setText(((CircularItem)productItem).getPriceText());
            holder.priceText.setTextColor(getContext().getResources().getColor(R.color.red));
        } else {
            holder.priceText.setText(R.string.retailerConfig_expiredOfferMessage);
            holder.priceText.setTextColor(getContext().getResources().getColor(R.color.light_gray));
            if (!hasSpecials) {
                holder.sizeText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void setPriceValidityVisibility(ProductListViewHolder holder, int visibility) {
        // With a circular present, sizeText keeps whatever state bindDetails left it in.
        if (!hasSpecials) {
            holder.sizeText.setVisibility(visibility);
        }
    }

    @Override
    protected int toDataPosition(int position) {
        // With start 0 and interval 3 the ads stand at 0, 4 and 8, so position 5 maps to 5 - 5/4 -
        // 1 = 3. Mapping applies only when ads are on, the position lies past the start, and the
        // element at the start is an ad. The position test is evaluated before
        // getItemViewType(adStartIndex), which guarantees the list is long enough for that lookup.
        return toAdjustedPosition(position);
    }

    // Skips the inline ad rows when mapping a view position to a data position
    private int toAdjustedPosition(int position) {
        // SpecialsActivity.addInlineAds puts the ads at the start and then after every adInterval
        // items: with a start of 2 and an interval of 5 they stand at 2, 8 and 14, positions below
        // 2 stay the same, 7 maps to 6 and 9 to 7. A list without an ad at the start (the circular
        // page lists) keeps its positions.
        return (adsEnabled && position >= adStartIndex+1 && getItemViewType(adStartIndex) == 1) ? (position - (position - adStartIndex) / (adInterval + 1) - 1) : position;
    }
}
