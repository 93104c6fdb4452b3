package com.altario.p2g.gui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.util.TintUtils;

import java.util.List;

/**
 * Checkbox list of Facet entries. Each check change is written back to its Facet, and the most
 * recently checked box is tracked for single selection.
 */
public class FacetAdapter extends ArrayAdapter<Facet> implements CompoundButton.OnCheckedChangeListener {

    private LayoutInflater inflater;
    private List<Facet> facets;
    private boolean allowMultiple;

    private CheckBox selectedBox;
    private Facet selectedFacet;

    public FacetAdapter(Context context,
                        int resource,
                        List<Facet> objects,
                        boolean allowmultipleSelect) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        facets = objects;
        allowMultiple = allowmultipleSelect;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            holder = new ViewHolder();

            rowView = inflater.inflate(R.layout.common_generic_refine_row, parent, false);
            holder.checkBox = (CheckBox) rowView.findViewById(R.id.checkBox);
            // The layout must supply a left compound drawable (index 0). It is tinted with the
            // state list so the check mark color follows the checked state.
            Drawable checkboxDrawable = holder.checkBox.getCompoundDrawables()[0];
            ColorStateList colorStateList = getContext().getResources().getColorStateList(R.color.checkmark_statelist);
            checkboxDrawable = TintUtils.tintWithStateList(checkboxDrawable, colorStateList, PorterDuff.Mode.SRC_IN);
            holder.checkBox.setCompoundDrawablesWithIntrinsicBounds(checkboxDrawable, null, null, null);
            // The holder is stored under the R.id.checkBox key, leaving the row's plain tag
            // untouched.
            rowView.setTag(R.id.checkBox, holder);
        } else {
            holder = (ViewHolder) rowView.getTag(R.id.checkBox);
        }

        Facet facet = facets.get(position);
        holder.checkBox.setText(facet.getName());
        holder.checkBox.setTag(facet);
        // The listener is detached during setChecked. So binding a recycled box whose state
        // differs from facet.isSelected() does not fire onCheckedChanged.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(facet.isSelected());
        // A facet that is already selected (e.g. restored filters) becomes the single selection,
        // so checking another facet clears it.
        if (facet.isSelected()) {
            selectedBox = holder.checkBox;
            selectedFacet = facet;
        }
        holder.checkBox.setOnCheckedChangeListener(this);
        return rowView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Facet facet = (Facet) buttonView.getTag();
        facet.setSelected(isChecked);

        // Empty facet: only clear the previous selection in single-select mode
        if (facet.getCount() == 0) {
            if (!allowMultiple && selectedBox != null)
                clearSelection();
        }
        // Enable single-select of non-empty set
        else if (selectedBox != null) {
            clearSelection();
        }

        if (isChecked) {
            // Only a checked box becomes selectedBox. Unchecking leaves the previous reference in
            // place.
            selectedBox = (CheckBox) buttonView;
            selectedFacet = facet;
        }

        notifyDataSetChanged();
    }

    /**
     * Clear out the current single selection
     */
    private void clearSelection() {
        // The selected Facet is marked unselected directly, and its box is unchecked only if it
        // still shows that Facet.
        CheckBox box = selectedBox;
        Facet previous = selectedFacet;
        selectedBox = null;
        selectedFacet = null;
        previous.setSelected(false);
        if (box.getTag() == previous)
            box.setChecked(false);
    }

    /**
     * View Holder for the list items.
     */
    private class ViewHolder {
        protected CheckBox checkBox;
    }

}
