package com.altario.p2g.gui.misc;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.altario.p2g.gui.delegates.LayoutMeasureDelegate;

/**
 * Layout of two children: the content (first child) and a panel (second child) that slides over
 * it from the bottom. The panel is dragged by its drag view and rests in one of two places:
 * expanded, where only the drag view shows at the bottom and the content has all the room above
 * it (the max height), or collapsed, where the panel covers the whole layout. The slide offset
 * handed to the listener runs from 0 (collapsed) to 1 (expanded). The panel starts expanded.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Told while the panel moves and when it comes to rest.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    /**
     * Part of the layout's height that the content keeps when the panel is collapsed.
     */
    private static final float MIN_HEIGHT_RATIO = 0.25f;

    private final ViewDragHelper dragHelper;
    private PanelSlideListener panelSlideListener;
    private LayoutMeasureDelegate delegate;
    private View dragView;
    private float slideOffset = 1f;
    private boolean expanded = true;
    private float downX;
    private float downY;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.panelSlideListener = listener;
    }

    /**
     * The view inside the panel that the user drags it by; without one the whole panel drags.
     */
    public void setDragView(View dragView) {
        this.dragView = dragView;
    }

    /**
     * Told the min height once the layout has been measured.
     */
    public void setDelegate(LayoutMeasureDelegate delegate) {
        this.delegate = delegate;
    }

    public int getLayoutWidth() {
        return getWidth();
    }

    /**
     * Height of the content when the panel is collapsed.
     */
    public int getMinHeight() {
        return (int) (getMeasuredHeight() * MIN_HEIGHT_RATIO);
    }

    /**
     * Height of the content when the panel is expanded: all but the drag view.
     */
    public int getMaxHeight() {
        return getMeasuredHeight() - getDragViewHeight();
    }

    public void expandPanel() {
        slideTo(1f);
    }

    public void collapsePanel() {
        slideTo(0f);
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getDragViewHeight() {
        return dragView != null ? dragView.getMeasuredHeight() : 0;
    }

    private int getSlideRange() {
        return getMaxHeight();
    }

    private int topForOffset(float offset) {
        return (int) (getSlideRange() * offset);
    }

    private void slideTo(float offset) {
        View panel = getPanel();
        if (panel == null) {
            return;
        }
        if (getHeight() == 0) {
            // Not laid out yet: the panel is placed there by the next layout.
            slideOffset = offset;
            settle();
            return;
        }
        if (dragHelper.smoothSlideViewTo(panel, panel.getLeft(), topForOffset(offset))) {
            startSettling();
        }
    }

    /**
     * Tells the listener where the panel came to rest.
     */
    private void settle() {
        View panel = getPanel();
        if (panelSlideListener == null || panel == null) {
            expanded = slideOffset >= 1f;
            return;
        }
        if (slideOffset >= 1f && !expanded) {
            expanded = true;
            panelSlideListener.onPanelExpanded(panel);
        } else if (slideOffset <= 0f && expanded) {
            expanded = false;
            panelSlideListener.onPanelCollapsed(panel);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        View panel = getPanel();
        if (panel != null) {
            panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (getChildCount() > 0) {
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMaxHeight(), MeasureSpec.EXACTLY));
        }

        if (delegate != null && height > 0) {
            final LayoutMeasureDelegate measured = delegate;
            delegate = null;
            post(new Runnable() {
                @Override
                public void run() {
                    measured.resetPanelHeight(getMinHeight());
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            int top = topForOffset(slideOffset);
            panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        rememberDown(ev);
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        rememberDown(ev);
        dragHelper.processTouchEvent(ev);
        return dragHelper.getCapturedView() != null || isDragViewUnder(downX, downY);
    }

    private void rememberDown(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
    }

    /**
     * Whether the point (in this layout's coordinates) lies on the drag view, or on the panel when
     * there is no drag view.
     */
    private boolean isDragViewUnder(float x, float y) {
        View target = dragView != null ? dragView : getPanel();
        if (target == null) {
            return false;
        }
        int left = 0;
        int top = 0;
        View view = target;
        while (view != null && view != this) {
            left += view.getLeft() - view.getScrollX();
            top += view.getTop() - view.getScrollY();
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view == this && x >= left && x < left + target.getWidth() && y >= top && y < top + target.getHeight();
    }

    /**
     * Moves the panel on towards its resting place frame by frame.
     */
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(SlidingUpPanelLayout.this, this);
            }
        }
    };

    private void startSettling() {
        removeCallbacks(settleStep);
        ViewCompat.postOnAnimation(this, settleStep);
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getPanel() && isDragViewUnder(downX, downY);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.max(0, Math.min(top, getSlideRange()));
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getSlideRange();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            slideOffset = getSlideRange() > 0 ? (float) top / getSlideRange() : 1f;
            if (panelSlideListener != null) {
                panelSlideListener.onPanelSlide(changedView, slideOffset);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean expand = yvel > 0 || (yvel == 0 && slideOffset > 0.5f);
            if (dragHelper.settleCapturedViewAt(releasedChild.getLeft(), topForOffset(expand ? 1f : 0f))) {
                startSettling();
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                settle();
            }
        }
    }
}
