/*
 * A ListView that hands every row tap to the tree adapter's handleItemClick, passing the tag that
 * AbstractTreeViewAdapter.getView stores on each row, which is the node id. setAdapter keeps the
 * adapter as its tree type so the tap listener can reach it.
 */
package com.dalnorex.sunjincnsfa.dept.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * TreeViewList.java
 * <p/>
 * 트리 어댑터를 보여주는 ListView. 줄을 누르면 어댑터의 handleItemClick(view, 노드 id) 를 호출한다.
 */
public class TreeViewList extends ListView {

    /**
     * Null until setAdapter is called, so rows tapped before then have no adapter to receive the
     * click.
     */
    private AbstractTreeViewAdapter<?> treeAdapter;

    public TreeViewList(Context context) {
        super(context);
        init();
    }

    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TreeViewList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the row's tag rather than position; handleItemClick only expands or
                // collapses nodes that have children.
                treeAdapter.handleItemClick(view, view.getTag());
            }
        });
    }

    /**
     * @param adapter must be an AbstractTreeViewAdapter
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter type fails this cast with a ClassCastException.
        treeAdapter = (AbstractTreeViewAdapter<?>) adapter;
        super.setAdapter(adapter);
    }
}
