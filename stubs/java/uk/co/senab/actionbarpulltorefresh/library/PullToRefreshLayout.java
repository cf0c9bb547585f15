// Stand-in for the ActionBar-PullToRefresh library's layout, written for this project.
// A FrameLayout that watches touches: a downward drag of at least 100dp, starting on a pullable
// child that is already scrolled to its top (!canScrollVertically(-1)), calls the listener's
// onRefreshStarted(child) once and marks the layout refreshing. No further pull is reported
// until setRefreshComplete() is called. There is no header or progress animation.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
    private OnRefreshListener listener;
    private boolean allChildrenPullable;
    private boolean refreshing;
    private boolean pulling;
    private View pulled;
    private float startX, startY;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setup(boolean allChildrenPullable, OnRefreshListener listener) {
        this.allChildrenPullable = allChildrenPullable;
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Taking the DOWN here keeps the gesture coming when no child consumed it.
        return track(ev) || (listener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN)
                || super.onTouchEvent(ev);
    }

    private boolean track(MotionEvent ev) {
        if (listener == null || !allChildrenPullable) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                pulled = childAt(startX, startY);
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                if (!pulling && !refreshing && pulled != null
                        && dy > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && dy > Math.abs(ev.getX() - startX) && !pulled.canScrollVertically(-1)) {
                    pulling = true;
                }
                if (pulling && !refreshing && dy >= 100 * getResources().getDisplayMetrics().density) {
                    refreshing = true;
                    listener.onRefreshStarted(pulled);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean was = pulling;
                pulling = false;
                return was;
        }
        return pulling;
    }

    private View childAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View c = getChildAt(i);
            if (c.getVisibility() == VISIBLE && x >= c.getLeft() && x < c.getRight()
                    && y >= c.getTop() && y < c.getBottom()) {
                return c;
            }
        }
        // Not laid out yet (or touch outside every child): take the first child.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
