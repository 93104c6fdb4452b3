package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.Category;
import com.altario.util.DataUtils;

import java.util.ArrayList;

/**
 * Defines the layout/behavior of how a single Category is to be displayed to the user.
 * This adapter does NOT perform or implement alphabetical filtering.
 */
public class CategoryListArrayAdapter extends ArrayAdapter<Category> {
	private int rowLayoutId;
	private ArrayList<Category> categories;
	private boolean showCounts;
	
	/**
	 * layoutId is inflated for every row and must contain category_row_category_name and
	 * category_row_category_count.
	 */
	public CategoryListArrayAdapter(Context context, int layoutId, ArrayList<Category> categories, boolean showCounts) {
		super(context, layoutId, categories);
		this.categories = categories;
		this.rowLayoutId = layoutId;
		this.showCounts = showCounts;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//Checking if an existing row view has been destroyed, if so get a new one. Existing will be reused.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(rowLayoutId, parent, false);
		}
		
        // Retrieve the item for this row.
        Category category = this.categories.get(position);
        
        if (!DataUtils.isBlank(category.getName())) {
			((TextView) convertView.findViewById(R.id.category_row_category_name)).setText(category.getName());
        } else {
			((TextView) convertView.findViewById(R.id.category_row_category_name)).setText("");
        }
        
        // getPosition() is shown as the count only when it is positive and showCounts is true. For
        // example, 12 becomes " (12)".
        if (category.getPosition() > 0 && this.showCounts) {
			((TextView) convertView.findViewById(R.id.category_row_category_count))
				.setText(" (" + Integer.toString(category.getPosition()) + ")");
        } else {
			((TextView) convertView.findViewById(R.id.category_row_category_count)).setText("");
        }

		return convertView;
	}
}
