package com.dalnorex.sunjincnsfa.dept.lib;

import android.database.DataSetObserver;

import java.util.List;

/**
 * TreeStateManager.java
 * <p/>
 * 트리 구조와 각 노드의 펼침 상태를 관리한다. 상태가 바뀌면 등록된 observer(어댑터)에게 알린다.
 */
public interface TreeStateManager<T> {

    /**
     * Adds newChild as the last child of parent; a null parent makes it a top node.
     */
    void addLastChild(T parent, T newChild);

    /**
     * Returns the current state of the node.
     */
    TreeNodeInfo<T> getNodeInfo(T id);

    /**
     * Shows the direct children of the node; their own children stay as they were (collapsed).
     */
    void expandDirectChildren(T id);

    /**
     * Hides everything below the node and collapses all its descendants. Null collapses every
     * node, leaving only the top level visible.
     */
    void collapseChildren(T id);

    /**
     * Ids of the visible nodes (top nodes and the children of expanded nodes) in display order.
     */
    List<T> getVisibleList();

    int getVisibleCount();

    void registerDataSetObserver(DataSetObserver observer);
}
