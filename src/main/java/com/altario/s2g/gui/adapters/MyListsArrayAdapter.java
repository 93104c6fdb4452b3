/*
 * Shows each MyList as one row with its list name, and reuses recycled rows through a ViewHolder
 * kept in the row's tag.
 */
package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altario.AcmeCircular.R;
import com.altario.CircularData.s2g.data.MyList;

import java.util.ArrayList;

public class MyListsArrayAdapter extends ArrayAdapter<MyList> {

	public class ViewHolder {
		protected TextView nameView;
	}

	private ArrayList<MyList> lists;

	/**
	 * The resource id goes only to the superclass. getView always inflates s2g_my_lists_row, and
	 * lists is the list given to the superclass.
	 */
	public MyListsArrayAdapter(Context context, int textViewResourceId, ArrayList<MyList> objects) {
		super(context, textViewResourceId, objects);
		
		lists = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.s2g_my_lists_row, parent, false);
			holder.nameView = (TextView) convertView.findViewById(R.id.my_list_row_name);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the name is written, so any other view in the row layout keeps its inflated
		// content.
		holder.nameView.setText(lists.get(position).getListName());

		return convertView;
	}

}
