/*
 * A vertical LinearLayout that slides between two resting scroll offsets: 0, fully scrolled up,
 * and contentHeight, the combined measured height of its first two children. onMeasure computes
 * contentHeight and reports the footer height once to a LayoutMeasureDelegate. The first onLayout
 * scrolls to contentHeight. Touch handling drags the offset within that range, and on release a
 * Scroller animates to one end, stepped by computeScroll. scrollPosition holds the target offset
 * and is updated before each animation plays.
 */
package com.altario.p2g.gui.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.altario.p2g.gui.delegates.LayoutMeasureDelegate;

/**
 * A custom LinearLayout that displays multiple items stacked vertically.
 * It can be moved up and down with touch events, and it will snap between
 * its top and bottom state.
 */
public class MovingBar extends LinearLayout {

    private int contentHeight;
    private float lastTouchY;
    private float touchDelta;
    private long touchDownTime;
    private int scrollPosition;

    private Scroller scroller;

    private boolean dragging = false;

    public boolean initialized;

    private final int snapUp = 2;
    private final int snapDown = 1;

    private LayoutMeasureDelegate measureDelegate;

    private Context context;

	public MovingBar(Context context) {
		super(context);
        this.context = context;

        initScroller();
    }

    public MovingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initScroller();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final View content = getChildAt(0);
        final View header = getChildAt(1);

        contentHeight = content.getMeasuredHeight() + header.getMeasuredHeight();

        if (measureDelegate!= null) {
            // The delegate is cleared after one call, so it gets the footer height only on the
            // first measure after setDelegate.
            measureDelegate.resetPanelHeight(getFooterHeight());
            measureDelegate = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Only the first layout jumps to contentHeight; later layouts keep the current offset.
        if (!initialized) {
            scrollTo(0, contentHeight);
            scrollPosition = contentHeight;
        }

        this.initialized = true;
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
        // Let onTouchEvent track the gesture; intercept once dragging has started
        onTouchEvent(event);
		// Intercepting only while dragging lets children receive taps until the drag threshold is
		// crossed.
		return dragging;
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Ignore touches below the scroll offset unless fully scrolled up or already dragging
        if (event.getY() > getScrollY() && getScrollY() != 0 && !dragging) {
            return false;
        }

        boolean eventConsumed = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                touchDownTime = System.currentTimeMillis();
                eventConsumed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // If not already dragging, check if the touch has
                // moved beyond threshold for dragging to start
                if (!dragging) {
                    // Dragging starts once the finger is more than 10 px from the down point.
                    // lastTouchY is reset so that the first scroll delta is measured from there.
                    if (Math.abs(lastTouchY - event.getY()) > 10) {
                        lastTouchY = event.getY();
                        dragging = true;
                    }
                }

                // If already dragging, scroll up or down
                if (dragging) {
                    touchDelta = lastTouchY - event.getY();
                    lastTouchY = event.getY();
                    // Moves of 1 px or less are skipped, and the new offset is clamped to
                    // 0..contentHeight. For example, with contentHeight 400, offset 390 and delta
                    // 25, the sum 415 is clamped to 400.
                    if (Math.abs(touchDelta) > 1) {
                        scrollPosition = (int)(scrollPosition + touchDelta);
                        if (scrollPosition > contentHeight) {
                            scrollPosition = contentHeight;
                        }
                        if (scrollPosition < 0) {
                            scrollPosition = 0;
                        }
                        scrollTo(0, scrollPosition);
                        invalidate();
                    }
                }
                eventConsumed = dragging;
                break;
            case MotionEvent.ACTION_UP:
                // A quick drag snaps in the direction it was moving
                if (System.currentTimeMillis() - touchDownTime < 300 && dragging) {
                    // A positive touchDelta means the finger last moved up, raising the offset, so
                    // the bar snaps to contentHeight.
                    if (touchDelta > 0) {
                        snapTo(snapDown);
                    } else {
                        snapTo(snapUp);
                    }
                } else {
                    // Slow releases, and releases without a drag, snap to whichever end is nearer,
                    // split at contentHeight/2.
                    snapTo(-1);
                }
                dragging = false;
                break;
            default:
                eventConsumed = dragging;
                break;
        }

        return eventConsumed;
    }

    public void setDelegate(LayoutMeasureDelegate delegate) {
        this.measureDelegate = delegate;
    }

    public int getOffset() {
        return getFooterHeight();
    }

    public int getEnd() {
        return contentHeight;
    }

    @Override
    public void computeScroll() {
        // Called while drawing. While the Scroller runs, each frame scrolls to the Scroller's
        // current position and requests another redraw.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public void animateToggle(boolean expand) {
        // Nothing happens in either direction when the bar already rests at contentHeight.
        if (isNotAtEnd()) {
            if (expand) {
                // Setting scrollPosition to 0 first makes snapTo(snapDown) animate across the
                // whole contentHeight.
                scrollPosition = 0;
                snapTo(snapDown);
            } else {
                // A zero duration finishes the Scroller at once, so the next computeScroll jumps
                // to the end without animating.
                scroller.startScroll(scroller.getCurrX(), 0, 0, contentHeight - scrollPosition, 0);
                scrollPosition = contentHeight;
                invalidate();
            }
        }
    }

    private void initScroller() {
        scroller = new Scroller(context);
    }

    private int getFooterHeight() {
        // Footer height is the sum of the measured heights of children 2 and 3, so the layout
        // needs at least four children.
        return getChildAt(2).getMeasuredHeight() + getChildAt(3).getMeasuredHeight();
    }

    private void snapTo(int direction) {
        if (direction == snapDown) {
            // Each snap starts at scrollPosition and runs for 500 ms. scrollPosition is set to the
            // end value at once, before the animation plays.
            scroller.startScroll(scroller.getCurrX(), scrollPosition, 0,
                    contentHeight - scrollPosition, 500);
            scrollPosition = contentHeight;
        } else if (direction == snapUp) {
            scroller.startScroll(scroller.getCurrX(), scrollPosition, 0,
                    -scrollPosition, 500);
            scrollPosition = 0;
        } else {
            //we're between snap points so snap to closest one
            if (scrollPosition < contentHeight/2) {
                //snap up
                scroller.startScroll(scroller.getCurrX(), scrollPosition,
                        0, -scrollPosition, 500);
                scrollPosition = 0;
            } else {
                //snap down
                scroller.startScroll(scroller.getCurrX(), scrollPosition,
                        0, contentHeight - scrollPosition, 500);
                scrollPosition = contentHeight;
            }
        }

        invalidate();
    }

    private boolean isNotAtEnd() {
        return scrollPosition != contentHeight;
    }
}
