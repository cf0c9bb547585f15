/*
 * Builds a small tree from depth-first rows and their LVL values, then checks how each row is
 * parented and which rows expand and collapse show. TreeBuilder attaches each node under the last
 * node one level above it, and InMemoryTreeStateManager keeps the visible list that
 * expandDirectChildren and collapseChildren change.
 */
package com.dalnorex.sunjincnsfa.dept.lib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The org chart's tree rules: parenting from LVL, and expand/collapse. */
@RunWith(RobolectricTestRunner.class)
public class TreeTest {

    /** Rows depth-first as DeptFragment adds them (id = row index, level = LVL); the first row is at LVL 2. */
    private static InMemoryTreeStateManager<Long> tree() {
        InMemoryTreeStateManager<Long> manager = new InMemoryTreeStateManager<Long>();
        TreeBuilder<Long> builder = new TreeBuilder<Long>(manager);
        // Traced: 0 (LVL 2) is a root, 1 (3) goes under 0, 2 (4) under 1, 3 (3) under 0, 4 (2) is
        // a second root, and 5 (3) goes under 4.
        int[] levels = {2, 3, 4, 3, 2, 3};
        for (int i = 0; i < levels.length; i++) {
            builder.sequentiallyAddNextNode((long) i, levels[i]);
        }
        // Passing null collapses the whole tree from the roots, so only 0 and 4 stay visible.
        manager.collapseChildren(null);
        return manager;
    }

    @Test
    public void eachNodeIsAChildOfTheLastNodeOneLevelUp() {
        InMemoryTreeStateManager<Long> manager = tree();

        assertEquals(asList(0L, 4L), manager.getVisibleList());
        // Expanding 0 shows its children 1 and 3 but not 2, which stays under the collapsed 1.
        manager.expandDirectChildren(0L);
        assertEquals(asList(0L, 1L, 3L, 4L), manager.getVisibleList());
        manager.expandDirectChildren(1L);
        manager.expandDirectChildren(4L);
        assertEquals(asList(0L, 1L, 2L, 3L, 4L, 5L), manager.getVisibleList());
        // Levels count from the first row's LVL, so node 2's LVL of 4 becomes 4 - 2 = 2.
        assertEquals(2, manager.getNodeInfo(2L).getLevel());
        assertTrue(manager.getNodeInfo(1L).isWithChildren());
        assertFalse(manager.getNodeInfo(3L).isWithChildren());
    }

    @Test
    public void collapsingHidesAllBelowAndExpandingShowsOnlyDirectChildren() {
        InMemoryTreeStateManager<Long> manager = tree();
        manager.expandDirectChildren(0L);
        manager.expandDirectChildren(1L);

        // Collapsing 0 hides 1, 2 and 3 and clears 0's expanded flag. When 0 is expanded again, 1
        // reappears collapsed, so 2 stays hidden.
        manager.collapseChildren(0L);
        assertEquals(asList(0L, 4L), manager.getVisibleList());
        assertFalse(manager.getNodeInfo(0L).isExpanded());
        manager.expandDirectChildren(0L);
        assertEquals(asList(0L, 1L, 3L, 4L), manager.getVisibleList());
        manager.expandDirectChildren(1L);
        manager.collapseChildren(null);
        assertEquals(asList(0L, 4L), manager.getVisibleList());
    }
}
