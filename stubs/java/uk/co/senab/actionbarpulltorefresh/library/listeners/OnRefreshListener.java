// Stand-in for ActionBar-PullToRefresh's OnRefreshListener, written for this project.
// Called by PullToRefreshLayout with the child view that was pulled down.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
