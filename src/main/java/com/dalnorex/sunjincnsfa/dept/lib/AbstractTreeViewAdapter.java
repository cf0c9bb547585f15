package com.dalnorex.sunjincnsfa.dept.lib;

import android.app.Activity;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalnorex.sunjincnsfa.R;

/**
 * AbstractTreeViewAdapter.java
 * <p/>
 * 트리 리스트 어댑터. 보이는 노드만 한 줄씩 보여주며, 각 줄은 tree_list_item_wrapper 의
 * fl_dept_treeview_frame 안에 하위 클래스가 만든 view 를 넣고, 노드 id 를 줄의 tag 로 가진다.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

    /**
     * Indentation per level, in dp.
     */
    private static final int INDENT_DP = 20;

    private final Activity activity;
    private final TreeStateManager<T> treeStateManager;
    private final int numberOfLevels;
    private final int indentWidth;
    /**
     * Id of the last leaf passed to setDeptSelecte.
     */
    private Object selectedId = null;

    public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager, int numberOfLevels) {
        this.activity = activity;
        this.treeStateManager = treeStateManager;
        this.numberOfLevels = numberOfLevels;
        this.indentWidth = (int) (INDENT_DP * activity.getResources().getDisplayMetrics().density + 0.5f);
        // redraw the list whenever the tree changes
        treeStateManager.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public AbstractTreeViewAdapter(Fragment fragment, TreeStateManager<T> treeStateManager, int numberOfLevels) {
        this(fragment.getActivity(), treeStateManager, numberOfLevels);
    }

    public Activity getActivity() {
        return activity;
    }

    public TreeStateManager<T> getManager() {
        return treeStateManager;
    }

    /**
     * Node id shown at the given row.
     */
    public T getTreeId(int position) {
        return treeStateManager.getVisibleList().get(position);
    }

    @Override
    public int getCount() {
        return treeStateManager.getVisibleCount();
    }

    @Override
    public Object getItem(int position) {
        return getTreeId(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Creates the content view of a row for the node.
     */
    public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

    /**
     * Fills a reused content view with the node.
     */
    public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeInfo<T> nodeInfo = treeStateManager.getNodeInfo(getTreeId(position));
        LinearLayout layout;
        FrameLayout frameLayout;
        if (convertView == null) {
            layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.tree_list_item_wrapper, parent, false);
            frameLayout = (FrameLayout) layout.findViewById(R.id.fl_dept_treeview_frame);
            View childView = getNewChildView(nodeInfo);
            frameLayout.addView(childView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            layout = (LinearLayout) convertView;
            frameLayout = (FrameLayout) layout.findViewById(R.id.fl_dept_treeview_frame);
            updateView(frameLayout.getChildAt(0), nodeInfo);
        }
        layout.setTag(nodeInfo.getId());
        layout.setSelected(nodeInfo.getId().equals(selectedId));
        // nodes deeper than numberOfLevels keep the deepest indentation
        int indentLevel = Math.min(nodeInfo.getLevel(), numberOfLevels - 1);
        layout.setPadding(indentWidth * Math.max(indentLevel, 0), layout.getPaddingTop(),
                layout.getPaddingRight(), layout.getPaddingBottom());
        return layout;
    }

    /**
     * Row tap: a node with children is expanded or collapsed.
     *
     * @param view the tapped row
     * @param id   the node id (the row's tag)
     */
    @SuppressWarnings("unchecked")
    public void handleItemClick(View view, Object id) {
        T treeId = (T) id;
        TreeNodeInfo<T> info = treeStateManager.getNodeInfo(treeId);
        if (info.isWithChildren()) {
            if (info.isExpanded()) {
                treeStateManager.collapseChildren(treeId);
            } else {
                treeStateManager.expandDirectChildren(treeId);
            }
        }
    }

    /**
     * Leaf tap: marks the row as the selected one.
     *
     * @param view the tapped row
     * @param id   the node id (the row's tag)
     */
    public void setDeptSelecte(View view, Object id) {
        selectedId = id;
        notifyDataSetChanged();
    }
}
