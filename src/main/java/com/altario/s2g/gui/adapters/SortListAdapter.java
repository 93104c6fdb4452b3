/*
 * Lists the sort options as checkboxes whose checked state comes from the current sort held by the
 * product manager singleton, not from the list itself. Binding a row compares its label with that
 * shared sort. Tapping a row stores its link as the new sort and redraws every row, so the check
 * moves to the tapped label.
 */
package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.SortLink;
import com.altario.s2g.business.ProductManager;
import com.altario.util.TintUtils;

import java.util.List;

public class SortListAdapter extends ArrayAdapter<SortLink>
{

    List<SortLink> sortLinks;
    
    private int layoutResource;

    public SortListAdapter(Context context, int layoutResource, List<SortLink> sortLinks)
    {
        super(context, layoutResource, sortLinks);
        this.sortLinks = sortLinks;
        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        final SortListAdapter.ViewHolder holder;

        // The holder and the tint are set up only when a row is first inflated; recycled rows get
        // the holder back through the view tag.
        if (rowView == null)
        {
            holder = new SortListAdapter.ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(layoutResource, parent, false);

            holder.checkBox = (CheckBox) rowView.findViewById(R.id.checkBox);
            // Tints the checkbox's left compound drawable with a color state list, so the mark's
            // color follows its checked state.
            Drawable drawable = TintUtils.tintWithStateList(holder.checkBox.getCompoundDrawables()[0], getContext().getResources().getColorStateList(R.color.checkmark_statelist),
                    PorterDuff.Mode.SRC_IN);

            holder.checkBox.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            rowView.setTag(holder);
        }
        else
        {
            holder = (SortListAdapter.ViewHolder) rowView.getTag();
        }

        holder.checkBox.setText(sortLinks.get(position).getLabel());

        // Matching is by label, so links with equal labels are checked together; with no current
        // sort, every row is unchecked.
        if (ProductManager.getInstance().getCurrentSort() != null && ProductManager.getInstance().getCurrentSort().getLabel().equals(sortLinks.get(position).getLabel()))
        {
            holder.checkBox.setChecked(true);
        }
        else
        {
            holder.checkBox.setChecked(false);
        }

        // The listener is replaced on each bind so that it captures the position this row now
        // shows.
        rowView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ProductManager.getInstance().setCurrentSort(sortLinks.get(position));
                notifyDataSetChanged();
            }
        });

        return rowView;
    }

    public class ViewHolder
    {
        protected CheckBox checkBox;

    }

}
