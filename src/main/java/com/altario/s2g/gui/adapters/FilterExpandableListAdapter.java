/*
 * Shows a list of Facet objects as a two-level expandable list. Each facet is a group row with its
 * name and a plus or minus icon that follows its expanded state, and each of its options is a
 * checkbox child row. The chosen option for each facet is held in the map from
 * ProductManager.getInstance().getFacetOptions(), keyed by facet name, not in this adapter.
 * Binding a child reads that map to set the checkbox. Tapping a child writes its option into the
 * map and calls notifyDataSetChanged, so every visible row is bound again against the new choice.
 * When the launching intent marks category specials, binding also seeds the map from the URL's
 * last parameter.
 */
package com.altario.s2g.gui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.Facet;
import com.altario.CircularData.s2g.data.FacetOption;
import com.altario.s2g.business.ProductManager;
import com.altario.util.TintUtils;

import java.util.List;

public class FilterExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * The activity supplies the intent extras and the checkmark colours. The context is used to
     * inflate rows and to read group resources.
     */
    private Activity activity;
    private Context context;
    /**
     * The list passed to the constructor is kept as is. Group positions index into it, and child
     * positions index into that facet's getOptions().
     */
    List<Facet> facets;

    public FilterExpandableListAdapter(Context context, List<Facet> data, Activity activity) {
        this.activity = activity;
        this.context = context;
        this.facets = data;
    }

    /**
     * Rows are found only by position. This method and getGroup return null, and both id methods
     * return 0, which fits hasStableIds returning false.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Recycled rows keep their ViewHolder in the tag, so inflating and tinting happen only once
     * per row view. Text, checked state and listener are set again on every bind.
     */
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.s2g_refine_child_row, parent, false);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            //tint the check icon drawable, which is at index 0
            Drawable checkBoxLeftDrawable = holder.checkBox.getCompoundDrawables()[0];
            // A colour state list lets the icon colour change with the checkbox state without the
            // row being bound again.
            ColorStateList colorStateList = activity.getResources().getColorStateList(R.color.checkmark_statelist);
            checkBoxLeftDrawable = TintUtils.tintWithStateList(checkBoxLeftDrawable, colorStateList, PorterDuff.Mode.SRC_IN);
            holder.checkBox.setCompoundDrawablesWithIntrinsicBounds(checkBoxLeftDrawable, null, null, null);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The text must be set before the checked test below, because that test compares the
        // stored option's name with this text.
        holder.checkBox.setText(facets.get(groupPosition).getOptions().get(childPosition).getName());

        /*for category specials the url received in the extras is a category search;
         its last param (after the last '=') is the current category, which is preselected as a facet option
        */

        if(activity.getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategorySpecials")){

            // getExtras() and the ActivityContent and Url extras are used without checks, so the
            // intent must carry them in this mode.
            String url = ((String)activity.getIntent().getExtras().get("Url"));
            // For example, "...?cat=Dairy" gives "Dairy". With no '=', lastIndexOf returns -1 and
            // substring(0) keeps the whole URL.
            String term = url.substring(url.lastIndexOf("=")+1);

            // Matching ignores case. A match is stored only while no option is chosen for this
            // facet, so a later choice made by the user is kept when the row is bound again.
            if(ProductManager.getInstance().getFacetOptions().get(facets.get(groupPosition).getName()) == null
                    && facets.get(groupPosition).getOptions().get(childPosition).getValue().equalsIgnoreCase(term)){
                    ProductManager.getInstance().getFacetOptions().put(facets.get(groupPosition).getName(), facets.get(groupPosition).getOptions().get(childPosition));
            }

        }


        // The test compares names, not option objects. Both branches set the state because a
        // recycled row may still show the checked state of another option.
        if((ProductManager.getInstance().getFacetOptions().get(facets.get(groupPosition).getName())) != null && ProductManager.getInstance().getFacetOptions().get(facets.get(groupPosition).getName()).getName().equals(holder.checkBox.getText())) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // A new listener is made on each bind, so it captures this row's current positions.
        // Putting into the map replaces the facet's earlier choice. After notifyDataSetChanged,
        // that earlier row shows unchecked. Tapping the chosen option again leaves it checked.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    ProductManager.getInstance().getFacetOptions().put(facets.get(groupPosition).getName(), facets.get(groupPosition).getOptions().get(childPosition));
                    notifyDataSetChanged();

            }
        });


        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        // Each group has as many children as its facet has options. An empty option list gives a
        // group that expands to nothing.
        return facets.get(groupPosition).getOptions().size();
    }

    public Object getGroup(int groupPosition) {
        return null;
    }

    public int getGroupCount() {
        return facets.size();
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * The group row uses no holder, so the three views are looked up on every bind. The icon is
     * chosen from isExpanded each time, so a recycled row shows the state of its current group.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View groupRow = convertView;

        if (groupRow == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            groupRow = inflater.inflate(R.layout.s2g_refine_group_row, parent, false);
        }

        RelativeLayout rl = (RelativeLayout) groupRow.findViewById(R.id.refine_view_filter_group);
        rl.setBackgroundColor(context.getResources().getColor(R.color.refine_view_filter_group_row_bg));

        TextView tv = (TextView) groupRow.findViewById(R.id.refine_view_filter_group_name);
        tv.setText(facets.get(groupPosition).getName());

        ImageView imageView = (ImageView) groupRow.findViewById(R.id.refine_view_filter_group_image);
        if (isExpanded)
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.generic_generic_filter_minus));
        else
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.generic_generic_filter_plus));

        return groupRow;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Cached in the child row's tag and used only for the checkbox.
     */
    public class ViewHolder {
        protected CheckBox checkBox;
    }

}
