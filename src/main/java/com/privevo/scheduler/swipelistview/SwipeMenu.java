package com.privevo.scheduler.swipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a SwipeMenuCreator puts in one row's menu, in the order they are shown.
 */
public class SwipeMenu {

    /**
     * The list order is the index that the menu click listener receives.
     */
    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
