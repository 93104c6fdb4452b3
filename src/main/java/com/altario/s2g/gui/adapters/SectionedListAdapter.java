/*
 * Joins several ArrayAdapters into one list, with a header row before each section. Sections keep
 * their insertion order in a LinkedHashMap, and the headers ArrayAdapter holds the section names
 * in the order they were added. Each section takes its count plus one positions. getItem,
 * getItemViewType and getView each walk the sections and subtract those sizes to find the header
 * or the item in the right adapter.
 */
package com.altario.s2g.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.altario.AcmeCircular.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	
	private final ArrayAdapter<String> headers;
	/**
	 * Kept in insertion order. getView matches the nth section here with the nth header, so both
	 * collections must be changed together.
	 */
	private final Map<String, ArrayAdapter> sections = new LinkedHashMap<String, ArrayAdapter>();

	/**
	 * This field is static, so every instance shares it. It holds the last scroll state reported
	 * to any of them.
	 */
	public static int scrollState = 0;
	public SectionedListAdapter(Context context) {
		// Headers are bound by ArrayAdapter's default TextView binding with the
		// common_list_section_header layout.
		headers = new ArrayAdapter<String>(context, R.layout.common_list_section_header);
	}

	public void addSection(String section, final ArrayAdapter adapter) {
		this.headers.add(section);
		this.sections.put(section, adapter);
	}

	public void removeSection(final String section) {
		this.sections.remove(section);
		this.headers.remove(section);
	}
	
	public void clearSections(){
		this.sections.clear();
		this.headers.clear();
	}

	/**
	 * With section A holding 2 items and B holding 3, position 0 is A's header and positions 1 and
	 * 2 are A's items. Position 4 becomes 1 after A's size of 3 is subtracted, so it is B's item
	 * 0. A position past the end returns null.
	 */
	public Object getItem(int position) {
		for (String section : this.sections.keySet()) {
			ArrayAdapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);

			position -= size;
		}
		return null;
	}

	public int getCount() {
		int total = 0;
		for (ArrayAdapter adapter : this.sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is kept for headers, and each section gets its own block of types after it.
		int total = 1;
		for (ArrayAdapter adapter : this.sections.values()){
			total += adapter.getViewTypeCount();
		}

		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// If A has 1 view type and B has 2, A's items get type 1 and B's get types 2 and 3. A
		// position past the end gets -1.
		int type = 1;
		for (String section : this.sections.keySet()) {
			ArrayAdapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0) {
				return 0;
			}
			if (position < size) {
				return type + adapter.getItemViewType(position - 1);
			}

			position -= size;
			type += adapter.getViewTypeCount();
		}

		return -1;
	}

	public boolean isEnabled(int position) {
		// Header rows return type 0 and so cannot be clicked.
		return (getItemViewType(position) != 0);
	}

	@Override
	public boolean isEmpty() {
		// This is true only when there are no sections. Sections with no items still give a
		// non-empty list of header rows.
		return sections.isEmpty();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		int sectionnum = 0;
		for (String section : this.sections.keySet()) {
			ArrayAdapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0) {
				return headers.getView(sectionnum, convertView, parent);
			}

			if (position < size) {
				return adapter.getView(position - 1, convertView, parent);
			}

			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}

		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		SectionedListAdapter.scrollState = scrollState;
		// When scrolling stops, all visible rows are redrawn.
		if (SectionedListAdapter.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			view.invalidateViews();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

}
