// Stand-in for the ActionBar-PullToRefresh library's setup builder, written for this project.
// from(activity).allChildrenArePullable().listener(l).setup(layout) hands the options to the
// PullToRefreshLayout, which does the pull detection itself.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {
        private boolean allChildrenPullable;
        private OnRefreshListener listener;

        public SetupWizard allChildrenArePullable() {
            allChildrenPullable = true;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(allChildrenPullable, listener);
        }
    }
}
