/*
 * Builds one rewards-points row: the total of all point amounts, an expiration line for the first
 * point entry, and the reward image. The holder in the row's tag lets recycled rows skip the child
 * lookup. Row clicks go to the delegate with the reward.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.PointValue;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListSection;
import com.altario.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.p2g.gui.delegates.ShoppingListItemView;
import com.altario.util.DateFormatUtils;
import com.altario.util.DisplayUtils;
import com.squareup.picasso.Picasso;

public class ShoppingListPointsView implements ShoppingListItemView{
    private Context context;
    private Reward reward;
    private ShoppingListItemDelegate delegate;

    public ShoppingListPointsView(Context ctx, ShoppingListItemDelegate delegate, Reward reward) {

        this.context = ctx;
        this.reward = reward;
        this.delegate = delegate;
    }

    @Override
    public View getView(LayoutInflater layoutInflater, int position, View convertView, ViewGroup parent, ShoppingListSection section) {

        final ViewHolder holder;

        if(convertView == null) {
            holder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.p2g_shopping_list_points_row, parent, false);

            holder.image = (ImageView) convertView.findViewById(R.id.reward_points_row_image);
            holder.amount = (TextView) convertView.findViewById(R.id.reward_points_row_amount);
            holder.expiration = (TextView) convertView.findViewById(R.id.reward_points_row_expiration);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Adds up every entry's amount. For example, entries of 100 and 50 give 150, which is then
        // formatted into the total label.
        double sum = 0;

        for(int i = 0 ; i < this.reward.getPoints().size() ; i++) {
            sum += ((PointValue) this.reward.getPoints().get(i)).getAmount();
        }

        holder.amount.setText(String.format(this.context.getString(R.string.productCell_rewardsPoints_totalText), DisplayUtils.formatNumber(sum)));

        // Uses only the first point entry, its amount and its date as MM/dd/yy. The points list
        // must hold at least one entry, or get(0) throws.
        holder.expiration.setText(String.format(this.context.getString(R.string.productCell_rewardsPoints_expirationText), DisplayUtils.formatNumber(((PointValue) this.reward.getPoints().get(0)).getAmount().doubleValue()), DateFormatUtils.formatDateInTimeZone(((PointValue) this.reward.getPoints().get(0)).getExpirationDate(), "MM/dd/yy", null)));

        // A load with the reward's URL is issued on every bind, and the placeholder shows until it
        // finishes and also on error.
        Picasso.with(context).load(this.reward.getImageUrl()).placeholder(R.drawable.branded_image_coming_soon).error(R.drawable.branded_image_coming_soon).into(holder.image);

        convertView.setBackgroundResource(R.drawable.generic_rewards_row_background);
        // A new listener on every bind keeps a recycled row pointing at this view's reward.
        convertView.setOnClickListener(new OnItemClickListener());

        return convertView;
    }

    /**
     * This holder does not extend ShoppingListViewHolder and carries no check button.
     */
    private class ViewHolder {
        private ImageView image;
        private TextView amount;
        private TextView expiration;
    }

    private class OnItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            delegate.onItemClicked(reward);
        }
    }
}
