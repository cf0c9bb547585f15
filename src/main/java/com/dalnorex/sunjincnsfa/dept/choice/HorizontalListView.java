/*
 * Places one child per adapter item in a single row, each child as tall as this view, and scrolls
 * the whole row sideways with scrollTo instead of moving the children. A data change only sets
 * mDataChanged and requests layout; onLayout then rebuilds the children, places them left to right
 * and recomputes mMaxScrollX, which clampScrollX uses for drags and for re-clamping. Every touch
 * reaches the GestureDetector, which turns drags into scrolls and taps into item clicks.
 */
package com.dalnorex.sunjincnsfa.dept.choice;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * HorizontalListView.java
 * <p/>
 * 어댑터의 view 를 왼쪽에서 오른쪽으로 늘어놓고 손가락 드래그로 가로 스크롤되는 리스트.
 * 항목을 누르면 OnItemClickListener 에 (this, 항목 view, position, id) 로 알린다.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Set by setAdapter and by the observer; while true, the next onLayout discards the current
     * children and asks the adapter for all of them again.
     */
    private boolean mDataChanged = false;
    /**
     * Largest horizontal scroll offset: total width of the items minus the view's width.
     */
    private int mMaxScrollX = 0;
    /**
     * Receives every touch through onTouchEvent and drives both scrolling and item clicks.
     */
    private GestureDetector mGesture;

    /**
     * Registered only on the current adapter, so changes to an adapter that has been replaced are
     * not seen.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event is what lets the detector keep receiving the
                // move and up events that produce onScroll and onSingleTapUp.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Stops a scrolling parent from taking over the gesture once a horizontal drag has
                // started.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the previous x minus the current x, so dragging the finger 30 px
                // left gives +30 and the row moves right by 30, clamped to 0..mMaxScrollX.
                scrollTo(clampScrollX(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the tap from view coordinates to content coordinates, because children
                // are laid out unscrolled and scrolled as a group: a tap at x 50 with scrollX 200
                // hits content x 250.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // Child index i serves as the adapter position, which holds because
                        // onLayout creates exactly one child per item, in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Old children are dropped and the scroll is reset, so a new adapter always starts at its
        // first item.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With no adapter, the existing children are neither rebuilt nor repositioned.
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            // rebuild the children, handing the old ones back to the adapter for reuse
            List<View> oldViews = new ArrayList<View>();
            for (int i = 0; i < getChildCount(); i++) {
                oldViews.add(getChildAt(i));
            }
            removeAllViewsInLayout();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // An old child is offered back to the adapter at the same index; once the new
                // count exceeds the old one, the adapter is passed null and must create a view.
                View child = mAdapter.getView(i, i < oldViews.size() ? oldViews.get(i) : null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Children without params wrap their width and fill the height.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout is used because this runs inside onLayout; a plain addView would
                // request another layout pass.
                addViewInLayout(child, -1, params, true);
            }
            mDataChanged = false;
        }

        int width = right - left;
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getLayoutParams().width;
            int widthSpec;
            // Width rules: a fixed width is used exactly, MATCH_PARENT takes this view's full
            // width, and WRAP_CONTENT lets the child measure itself without limit.
            if (childWidth >= 0) {
                widthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            } else if (childWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            } else {
                widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        // Example: three 150 px items in a 300 px view give x 450 and a limit of 150; items
        // narrower than the view in total give 0, so no scrolling.
        mMaxScrollX = Math.max(0, x - width);
        // Re-clamps the current offset, so when items shrink or disappear the row cannot stay
        // scrolled past its new end.
        scrollTo(clampScrollX(getScrollX()), 0);
    }

    private int clampScrollX(int scrollX) {
        // Keeps an offset within 0..mMaxScrollX: with a limit of 150, -20 becomes 0 and 400
        // becomes 150.
        return Math.max(0, Math.min(scrollX, mMaxScrollX));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // all touches drive the scroll and the item taps
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }
}
