/*
 * Builds one coupon row showing the coupon's name, category, expiration date and image, and
 * forwards row clicks to the delegate with the coupon. A recycled row is reused through the holder
 * kept in its tag. Every shown field is rebound on each call, so no earlier coupon's content
 * remains.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.ShoppingListSection;
import com.altario.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.p2g.gui.delegates.ShoppingListItemView;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.squareup.picasso.Picasso;

/**
 * Representation of {@link ShoppingListItemView} that builds the view for a {@link Coupon} on the list.
 */
public class ShoppingListCouponView implements ShoppingListItemView {

    ShoppingListItemDelegate delegate;
    /**
     * The coupon this view binds. It is captured by the click listener created in getView.
     */
    Coupon coupon;
    private Context context;

    public ShoppingListCouponView(Context ctx, ShoppingListItemDelegate delegate, Coupon coupon) {
        this.delegate = delegate;
        this.coupon = coupon;
        this.context = ctx;
    }

    @Override
    public View getView(LayoutInflater layoutInflater, int position, View convertView, ViewGroup parent, ShoppingListSection section) {

        final ViewHolder holder;

        if(convertView == null) {

            holder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.p2g_shopping_list_coupon_row, parent, false);


            holder.image = (ImageView) convertView.findViewById(R.id.couponRow_couponImage);
            holder.amount = (TextView) convertView.findViewById(R.id.couponRow_couponAmount);
            holder.description = (TextView) convertView.findViewById(R.id.couponRow_couponDescription);
            holder.expiration = (TextView) convertView.findViewById(R.id.couponRow_couponExpiration);
            holder.checkButton = (ToggleButton) convertView.findViewById(R.id.couponRow_checkOnOff);
            // Hidden only when the row is inflated. This class never shows it again, so it stays
            // hidden when the row is reused.
            holder.checkButton.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The amount field shows the coupon's name, and the description field shows its category.
        holder.amount.setText(coupon.getName());

        holder.description.setText(coupon.getCategory());

        // The label and the date are joined by a single space. The date is formatted as two-digit
        // month, day and year separated by slashes.
        holder.expiration.setText(context.getString(R.string.couponsScreen_expiration_text) + ' ' + DateFormatUtils.formatDateInTimeZone(coupon.getExpirationDate(), "MM/dd/yy",null));

        // Any pending load for this view is cancelled and the placeholder set before a new load,
        // so a recycled row neither keeps the old image nor gets it back from a late request. A
        // blank URL stops at the placeholder.
        Picasso.with(context).cancelRequest(holder.image);
        holder.image.setImageResource(R.drawable.branded_image_coming_soon);

        if (!DataUtils.isBlank(coupon.getImageUrl())) {
            Picasso.with(context).load(coupon.getImageUrl()).placeholder(R.drawable.branded_image_coming_soon).error(R.drawable.branded_image_coming_soon).into(holder.image);
        }

        // Replaced on every bind so a recycled row reports this view's coupon.
        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                delegate.onItemClicked(coupon);
            }
        });




        return convertView;
    }

    private class ViewHolder extends ShoppingListViewHolder{
        ImageView image;
        TextView amount;
        TextView description;
        TextView expiration;

    }

}
