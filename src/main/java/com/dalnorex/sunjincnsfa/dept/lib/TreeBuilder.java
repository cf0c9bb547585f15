package com.dalnorex.sunjincnsfa.dept.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * TreeBuilder.java
 * <p/>
 * 깊이 우선 순서로 들어오는 노드(id, level)로 트리를 만든다.
 * 노드는 바로 앞에 추가된 한 단계 위 노드의 자식이 된다. 첫 노드의 level 이 최상위이며
 * 그 이하의 level 을 가진 노드는 최상위 노드가 된다.
 */
public class TreeBuilder<T> {

    private final TreeStateManager<T> manager;

    /**
     * Path from the top to the last added node: ids and their levels.
     */
    private final List<T> pathIds = new ArrayList<T>();
    private final List<Integer> pathLevels = new ArrayList<Integer>();
    private boolean hasTopLevel = false;
    private int topLevel;

    public TreeBuilder(TreeStateManager<T> manager) {
        this.manager = manager;
    }

    public void sequentiallyAddNextNode(T id, int level) {
        if (!hasTopLevel) {
            topLevel = level;
            hasTopLevel = true;
        }
        if (level < topLevel) {
            level = topLevel;
        }
        // climb back to the nearest node above this level
        while (!pathLevels.isEmpty() && pathLevels.get(pathLevels.size() - 1) >= level) {
            pathLevels.remove(pathLevels.size() - 1);
            pathIds.remove(pathIds.size() - 1);
        }
        T parent = pathIds.isEmpty() ? null : pathIds.get(pathIds.size() - 1);
        manager.addLastChild(parent, id);
        pathIds.add(id);
        pathLevels.add(level);
    }
}
