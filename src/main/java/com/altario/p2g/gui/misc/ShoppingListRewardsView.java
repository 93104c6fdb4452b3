/*
 * Builds one reward-balance row with the reward's name and an image, and forwards row clicks to
 * the delegate with the reward. Recycled rows are reused through the holder in their tag.
 */
package com.altario.p2g.gui.misc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListSection;
import com.altario.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.p2g.gui.delegates.ShoppingListItemView;
import com.squareup.picasso.Picasso;

public class ShoppingListRewardsView implements ShoppingListItemView {
    private Reward reward;
    private ShoppingListItemDelegate delegate;

    public ShoppingListRewardsView(ShoppingListItemDelegate delegate, Reward reward) {

        this.reward = reward;
        this.delegate = delegate;
    }

    @Override
    public View getView(LayoutInflater layoutInflater, int position, View convertView, ViewGroup parent, ShoppingListSection section) {

        final ViewHolder holder;

        if(convertView == null) {
            holder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.p2g_shopping_list_rewards_row, parent, false);

            holder.image = (ImageView) convertView.findViewById(R.id.reward_balances_row_image);
            holder.name = (TextView) convertView.findViewById(R.id.reward_balances_row_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.name.setText(this.reward.getName());

        // Program type 2 shows a fixed local icon, and any other type loads the reward's image
        // from its URL.
        if(this.reward.getProgramType() != 2) {

            // Set before loading because this request has no placeholder of its own, so a recycled
            // row does not show its old image in the meantime.
            holder.image.setImageResource(R.drawable.branded_image_coming_soon);
            Picasso.with(holder.image.getContext()).load(this.reward.getImageUrl()).error(R.drawable.branded_image_coming_soon).into(holder.image);

        } else{

            // Cancelling the pending load keeps a request started for a previous reward on this
            // row from replacing the local icon.
            Picasso.with(holder.image.getContext()).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.brandable_icon_main_your_points);

        }

        convertView.setBackgroundResource(R.drawable.generic_rewards_row_background);
        // Replaced on every bind so a recycled row reports this view's reward.
        convertView.setOnClickListener(new OnItemClickListener());

        return convertView;
    }

    private class ViewHolder {
        private ImageView image;
        private TextView name;

    }

    private class OnItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            delegate.onItemClicked(reward);
        }
    }
}
