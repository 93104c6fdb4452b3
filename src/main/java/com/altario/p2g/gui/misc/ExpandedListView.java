/*
 * An ExpandableListView that keeps its groups expanded. After every global layout pass it expands
 * any collapsed group. Its group click listener leaves clicks to the list's default handling.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;

public class ExpandedListView extends ExpandableListView {
	public ExpandedListView(final Context context) {
		super(context);
		setupListeners();
	}

	public ExpandedListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setupListeners();
	}

	public ExpandedListView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		setupListeners();
	}

	private void setupListeners() {
		this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				expandAllGroups();
			}
		});
		this.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {
				// Returning false lets the default handling act on the click, which can collapse a
				// group; the next global layout expands it again.
				return false;
			}


		});
	}

	final void expandAllGroups() {
		// Only groups not already expanded are expanded, so repeated layout passes leave open
		// groups alone.
		for (int i = 0; i < this.getExpandableListAdapter().getGroupCount(); i++) {
			if (!this.isGroupExpanded(i)) {
				this.expandGroup(i);
			}
		}
	}
}
