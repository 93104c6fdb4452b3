/*
 * Builds one ingredient row for a circular item: name, quantity, checked state with a wash-out
 * overlay, and an optional note. A recycled row is reused through the holder in its tag.
 * Check-button clicks go to the delegate with the holder, section and item, and row clicks go with
 * the item alone. Every field, including the note's visibility, is set on each bind so no earlier
 * item's state remains.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.ShoppingListSection;
import com.altario.p2g.gui.delegates.ShoppingListItemDelegate;
import com.altario.p2g.gui.delegates.ShoppingListItemView;
import com.altario.util.DataUtils;

/**
 * Representation of {@link ShoppingListItemView} that builds the view for a {@link CircularItem} representing an ingredient on the list.
 */
public class ShoppingListIngredientView implements ShoppingListItemView {

    ShoppingListItemDelegate delegate;
    /**
     * The ingredient this view binds. It is captured by both click listeners.
     */
    CircularItem item;
    private Context context;

    public ShoppingListIngredientView(Context ctx, ShoppingListItemDelegate delegate, CircularItem item) {
        this.delegate = delegate;
        this.item = item;
        this.context = ctx;
    }

    @Override
    public View getView(LayoutInflater layoutInflater, int position, View convertView, ViewGroup parent, final ShoppingListSection section) {

        final ViewHolder holder;

        // Inflates and looks up children only when nothing is recycled. A recycled row must carry
        // this class's holder as its tag, or the cast below fails.
        if(convertView == null) {

            holder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.p2g_shopping_list_ingredient_row, parent, false);


            holder.name = (TextView) convertView.findViewById(R.id.ingredientRow_name);
            holder.notesLink = (TextView) convertView.findViewById(R.id.ingredientRow_notesLink);
            holder.checkButton = (ToggleButton) convertView.findViewById(R.id.ingredientRow_checkOnOff);
            holder.washOut = convertView.findViewById(R.id.ingredientRow_washOut);
            holder.quantity = (TextView) convertView.findViewById(R.id.ingredientRow_ingredient_qty);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.name.setText(item.getName());

        // Uses the same quantity label format as product rows, filled with the item's amount.
        holder.quantity.setText(String.format(context.getResources().getString(R.string.shopping_list_qty_label), item.getAmount()));

        // Checked means the item is not visible, and the wash-out overlay shows in the same case.
        // For example, isVisible false gives a checked button and a visible overlay.
        holder.checkButton.setChecked(!item.isVisible());

        holder.checkButton.setBackgroundResource(R.drawable.brandable_checkmark_selector);
        if (item.isVisible()) {
            holder.washOut.setVisibility(View.GONE);
        } else {
            holder.washOut.setVisibility(View.VISIBLE);
        }

        // Both listeners are replaced on every bind so a recycled row acts on the current item.
        holder.checkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                delegate.onItemCheckToggled(holder, section, item);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                delegate.onItemClicked(item);
            }
        });
        // The note appears only for a non-blank comment. The label and comments are joined by a
        // space and parsed as HTML, so markup in the comments is rendered. The else branch hides
        // the view so a recycled row drops an old note.
        if (!DataUtils.isBlank(item.getComments())) {
            holder.notesLink.setVisibility(View.VISIBLE);
            holder.notesLink.setText(Html.fromHtml(context.getResources().getString(R.string.shoppingList_viewNoteLink_text) + ' ' + item.getComments()));
        } else {
            holder.notesLink.setVisibility(View.GONE);
        }
        convertView.setBackgroundResource(R.drawable.generic_list_selector_background);
        return convertView;
    }
    class ViewHolder extends ShoppingListViewHolder{
        public TextView name;

        public View washOut;
        public TextView notesLink;
        public TextView quantity;

        /**
         * Private constructor, so only the enclosing view creates holders.
         */
        private ViewHolder() {}
    }

}
