package com.altario.p2g.gui.misc;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Helper class for swiping viewpagers with multiple horizontally scrolling children
 */
public class MultiTouchViewPager extends ViewPager {

	/**
	 * Mirrors the last disallow request, because ViewGroup does not expose that flag.
	 */
	private boolean interceptDisallowed;

	public MultiTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		interceptDisallowed = false;
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		//keep track of current interceptDisallowed state
		interceptDisallowed = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}


	/**
	 * A child that disallows interception keeps single-finger events. Once a second pointer is
	 * down the pager may take over, and the child's request is put back afterwards.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result;
		//with 2 or more fingers the pager may intercept even if a child disallowed it
		if (ev.getPointerCount() > 1 && interceptDisallowed) {
			//allow intercepting for this event
			requestDisallowInterceptTouchEvent(false);
			//dispatch with the ViewPager implementation
			result = super.dispatchTouchEvent(ev);
			//restore the disallowed state
			requestDisallowInterceptTouchEvent(true);
		} else {
			result = super.dispatchTouchEvent(ev);
		}

		return result;
	}

}
