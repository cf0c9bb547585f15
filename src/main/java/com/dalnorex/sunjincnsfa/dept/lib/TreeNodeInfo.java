package com.dalnorex.sunjincnsfa.dept.lib;

/**
 * TreeNodeInfo.java
 * <p/>
 * 트리 노드 한 개의 상태 정보 (어댑터가 한 줄을 그릴 때 사용)
 */
public class TreeNodeInfo<T> {
    private final T id;
    private final int level;
    private final boolean withChildren;
    private final boolean expanded;

    /**
     * @param level depth in the tree, 0 for a top node
     */
    public TreeNodeInfo(T id, int level, boolean withChildren, boolean expanded) {
        this.id = id;
        this.level = level;
        this.withChildren = withChildren;
        this.expanded = expanded;
    }

    public T getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public boolean isWithChildren() {
        return withChildren;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
