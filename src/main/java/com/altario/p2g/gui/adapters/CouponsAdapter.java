/*
 * Binds each Coupon from the list given at construction to a recycled row, caching the row's child
 * views in a ViewHolder stored as the row's tag. Each bind sets the brand, name and value as
 * rendered HTML, a coloured target label, an expiry date, a clip button styled by the coupon
 * state, and an image loaded through Picasso. Clicks on the button and on the whole row go to the
 * CouponsDelegate with the coupon and its position. The layout passed to the constructor must
 * contain every view id that getView looks up.
 */
package com.altario.p2g.gui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.p2g.gui.delegates.CouponsDelegate;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CouponsAdapter extends ArrayAdapter<Coupon> {

    private LayoutInflater inflater;
    /**
     * getView reads coupons by position from this reference, not through the superclass, so
     * changes to the list show on the next bind.
     */
    private List<Coupon> coupons;
    /**
     * Inflated for each new row, so it must hold every view id the holder looks up.
     */
    private int layoutResId;
    /**
     * Called from both click listeners with no null check, so it must be set before any row is
     * clicked.
     */
    CouponsDelegate delegate;

    public CouponsAdapter(Context context, int resource, List<Coupon> objects, CouponsDelegate oDelegate) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        coupons = objects;
        layoutResId = resource;
        delegate = oDelegate;
    }


    /**
     * A non-null convertView is reused along with the holder in its tag. Otherwise a row is
     * inflated and its views are looked up once. Every later step sets each view's state again, so
     * a recycled row shows nothing from the coupon it last showed.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View rowView;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            rowView = inflater.inflate(layoutResId, parent, false);
            viewHolder.image = (ImageView) rowView.findViewById(R.id.coupon_image);
            viewHolder.priceTag = (TextView) rowView.findViewById(R.id.coupon_row_price_tag);
            viewHolder.brandTag = (TextView) rowView.findViewById(R.id.coupon_row_brand_tag);
            viewHolder.descriptionTag = (TextView) rowView.findViewById(R.id.coupon_row_description_tag);
            viewHolder.clipButton = (Button) rowView.findViewById(R.id.coupons_clipCoupon_button);
            // Captured once per inflated row, before any bind changes the colour, so later binds
            // restore the layout's own colours and not white.
            viewHolder.clipButtonTextColors = viewHolder.clipButton.getTextColors();
            viewHolder.targetTag = (TextView) rowView.findViewById(R.id.coupon_target_tag);
            viewHolder.expDateTag = (TextView) rowView.findViewById(R.id.coupon_row_exp_date_tag);
            viewHolder.targetLabelShadow = (ImageView) rowView.findViewById(R.id.coupon_target_label_shadow);
            viewHolder.mymixxImage = (ImageView) rowView.findViewById(R.id.coupons_couponMymixxImage_imageView);

            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.position = position;

        final Coupon coupon = coupons.get(position);

        // Brand, name and value may carry HTML markup, which is rendered rather than shown
        // literally.
        viewHolder.brandTag.setText(Html.fromHtml(coupon.getBrand()));

        viewHolder.descriptionTag.setText(Html.fromHtml(coupon.getName()));

        viewHolder.priceTag.setText(Html.fromHtml(coupon.getValue()));

        // The label shows only when the target equals, ignoring case, the special or the for-you
        // string resource, and each of the two gets its own background colour. Any other target,
        // or a blank one, hides both the label and its shadow. Recycled rows are reset the same
        // way.
        if (!DataUtils.isBlank(coupon.getTarget())) {

            viewHolder.targetTag.setText(coupon.getTarget());

            if (coupon.getTarget()
                    .equalsIgnoreCase(getContext().getResources().getString(R.string.coupon_special_tag))) {
                viewHolder.targetTag.setBackgroundColor(getContext().getResources().getColor(R.color.coupons_special_text_color));
                viewHolder.targetTag.setVisibility(View.VISIBLE);
                viewHolder.targetLabelShadow.setVisibility(View.VISIBLE);
            } else if (coupon.getTarget()
                    .equalsIgnoreCase(getContext().getResources().getString(R.string.coupon_forYou_tag))) {
                viewHolder.targetTag.setBackgroundColor(getContext().getResources().getColor(R.color.coupons_for_you_text_color));
                viewHolder.targetTag.setVisibility(View.VISIBLE);
                viewHolder.targetLabelShadow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.targetTag.setVisibility(View.GONE);
                viewHolder.targetLabelShadow.setVisibility(View.GONE);
            }
        } else {
            viewHolder.targetTag.setVisibility(View.GONE);
            viewHolder.targetLabelShadow.setVisibility(View.GONE);
        }

        // Format date to MM/DD/YYYY
        String couponExpirationDate = DateFormatUtils.formatDateInTimeZone(coupon.getExpirationDate(),
                "MM/dd/yyyy", null);

        // The four-digit-year result only decides visibility. The text formats the same date again
        // with the MM/dd/yy pattern, so the year shows as two digits after the expiration label.
        if (!DataUtils.isBlank(couponExpirationDate)) {
            viewHolder.expDateTag.setVisibility(View.VISIBLE);
            viewHolder.expDateTag
                    .setText(getContext().getString(R.string.couponsScreen_expiration_text)
                            + " "
                            + DateFormatUtils.formatDateInTimeZone(coupon.getExpirationDate(),
                            "MM/dd/yy", null)
                            );
        } else {
            // INVISIBLE rather than GONE keeps the date's space, so rows with and without a date
            // keep the same layout.
            viewHolder.expDateTag.setVisibility(View.INVISIBLE);
        }

        /*
         * Show the clip or the clipped button based on the coupon status.
         */
        if (coupon.getState().equals(WSConstants.AVAILABLE_STATUS)) {
            // The available state sets the text color to white. The other branch restores the
            // text colors the button had when its row was inflated.
            viewHolder.mymixxImage.setVisibility(View.INVISIBLE);
            viewHolder.clipButton.setTextColor(getContext().getResources().getColor(R.color.white));
            viewHolder.clipButton.setText(getContext().getString(R.string.couponsScreen_couponButton_available_text));
            viewHolder.clipButton.setBackgroundResource(R.drawable.branded_action_button_selector);
        } else {
            // A coupon that is not available shows the MyMixx image only when the retailer
            // property P2G_MyMixxPosition is non-blank. When the property is blank, the image's
            // visibility is not set in this branch.
            if (!DataUtils.isBlank(ConfigurationManager.getInstance().getRetailerProperty(
                    "P2G_MyMixxPosition"))) {
                viewHolder.mymixxImage.setVisibility(View.VISIBLE);
            }
            viewHolder.clipButton.setTextColor(viewHolder.clipButtonTextColors);
            viewHolder.clipButton.setBackgroundResource(R.drawable.generic_pressed_rounded_shape);
            viewHolder.clipButton.setText(getContext().getString(R.string.couponsScreen_couponButton_taken_text));
        }

        /*
         * The target tag is hidden while the MyMixx image is shown
         */

        if (viewHolder.mymixxImage.getVisibility() == View.VISIBLE) {
            // This runs after the target block, so it overrides a label that block made visible.
            viewHolder.targetTag.setVisibility(View.GONE);
            viewHolder.targetLabelShadow.setVisibility(View.GONE);
        }

        // The placeholder is set before any load so a recycled row never shows the previous
        // coupon's image. When getImageUrl() is blank, the placeholder stays.
        Picasso.with(getContext()).cancelRequest(viewHolder.image);
        viewHolder.image.setImageResource(R.drawable.branded_image_coming_soon);

        if(!DataUtils.isBlank(coupon.getImageUrl())) {
            // The coming-soon image is also shown while the URL loads and when the load fails.
            Picasso.with(getContext())
                    .load(coupon.getImageUrl())
                    .placeholder(R.drawable.branded_image_coming_soon)
                    .error(R.drawable.branded_image_coming_soon)
                    .into(viewHolder.image);
        }


        /*
         * When clip button gets clicked.
         */
        viewHolder.clipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is replaced on each bind, so the delegate gets the coupon and
                // position from this bind along with the button itself.
                delegate.onCouponButtonClicked(coupon, position, viewHolder.clipButton);
            }
        });

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Like the button listener, this is reassigned on every bind, so a recycled row
                // reports only its current coupon.
                delegate.onCouponClicked(coupon, position);
            }
        });

        return rowView;
    }

    /**
     * View Holder for the list items.
     */
    class ViewHolder {
        protected ImageView image;
        protected Button clipButton;
        protected ColorStateList clipButtonTextColors;
        protected TextView priceTag, brandTag, descriptionTag, targetTag, expDateTag;
        protected ImageView targetLabelShadow, mymixxImage;
        protected int position;
    }

}
