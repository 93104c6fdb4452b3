/*
 * Grid adapter that binds each MyMixxSummaryItem to a cell showing an icon, a label, a value and a
 * progress bar. The looked-up views are cached in a ViewHolder stored as the cell's tag. For items
 * with a non-zero icon id, binding fills the cell and hides the progress bar. Every cell's view id
 * is then set to its item's menu id.
 */
package com.altario.p2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.MyMixxSummaryItem;

import java.util.List;

/**
 * Grid adapter for the MyMixx summary items.
 */
public class MyMixxGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MyMixxSummaryItem> items;

    public MyMixxGridAdapter(Context context, List<MyMixxSummaryItem> objects) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = objects;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0. Cells are told apart instead by the view id that getView sets
        // from getMenuId().
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            // attachToRoot is false, so the grid adds the cell to parent itself.
            rowView = inflater.inflate(R.layout.p2g_grid_view_custom_row, parent, false);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.grid_item_image);
            viewHolder.label = (TextView) rowView.findViewById(R.id.grid_item_label);
            viewHolder.value = (TextView) rowView.findViewById(R.id.grid_item_value);
            viewHolder.progressBar = (ProgressBar) rowView.findViewById(R.id.grid_item_progressBar);
            viewHolder.container = (LinearLayout) rowView.findViewById(R.id.grid_item_container);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }


        // Only bind items that have an icon
        if(items.get(position).getIconId() != 0){
            viewHolder.icon.setImageResource(items.get(position).getIconId());
            viewHolder.label.setText(items.get(position).getLabel());
            // getSummary() must be non-null here. "Error code" hides the value; any other summary
            // shows it again.
            if(items.get(position).getSummary().equals("Error code")){
                viewHolder.value.setVisibility(View.GONE);
            }
            else{
                viewHolder.value.setVisibility(View.VISIBLE);
                viewHolder.value.setText(String.valueOf(items.get(position).getSummary()));
            }
            // The bar is only ever hidden here. A cell bound to an item whose icon id is 0 keeps
            // the bar's visibility and the icon, label and value from inflation or from an earlier
            // bind.
            viewHolder.progressBar.setVisibility(View.GONE);

        }
        // Set for every item, icon or not, and it replaces the id the layout gave the cell's root
        // view.
        rowView.setId(items.get(position).getMenuId());

        return rowView;
    }

    /**
     * View Holder for the list items.
     */
    private class ViewHolder {
        protected ImageView icon;
        protected TextView label;
        protected TextView value;
        protected ProgressBar progressBar;
        protected LinearLayout container;
    }

}
