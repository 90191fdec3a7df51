/*
 * Gives each ListView row a button menu that is simply shown or hidden beside the row's content,
 * with no drag animation. setAdapter wraps the caller's adapter in MenuAdapter, and MenuAdapter's
 * getView places each content view in a MenuRow that also holds the buttons built by the
 * SwipeMenuCreator. onTouchEvent decides on finger lift whether the gesture was a horizontal
 * swipe. showMenu keeps the single open position in openPosition and refreshes the attached rows.
 * The creator must be set before rows are first built, because every MenuRow asks it for its menu.
 */
package com.privevo.scheduler.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows each carry a menu made by the SwipeMenuCreator. Swiping a row to the left
 * shows its menu at the row's right end and swiping it to the right hides it. A tap on a menu item
 * goes to the OnMenuItemClickListener, and the menu closes when that returns false; a tap on the
 * row itself goes to the OnItemClickListener as in any ListView.
 */
public class SwipeMenuListView extends ListView {

    /**
     * position is the row's adapter position and index is the item's place in its menu. Returning
     * false closes the menu.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Both calls come back to back on finger lift, around the show or hide, with the position
     * where the gesture started.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    /**
     * Position whose menu is visible, or INVALID_POSITION when none is; at most one menu is open
     * at a time.
     */
    private int openPosition = INVALID_POSITION;
    /**
     * Row under the finger at ACTION_DOWN. If the touch landed outside any row, this is
     * INVALID_POSITION and the lift is not treated as a swipe.
     */
    private int downPosition = INVALID_POSITION;
    private float downX, downY;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A new adapter may move rows, so any open menu is dropped before wrapping.
        openPosition = INVALID_POSITION;
        super.setAdapter(new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION) {
            float dx = ev.getX() - downX;
            // A swipe needs horizontal travel beyond the touch slop and larger than the vertical
            // travel. With a slop of 16 px, dx = -60 and dy = 10 opens the row's menu, while dx =
            // 40 and dy = 50 is left to the list as a scroll or tap.
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                // A swipe is no tap: the list is told the gesture was cancelled.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(ev);
                if (swipeListener != null) {
                    swipeListener.onSwipeStart(downPosition);
                }
                // Leftward travel opens this row's menu. Rightward travel closes every menu,
                // whichever row was open.
                showMenu(dx < 0 ? downPosition : INVALID_POSITION);
                if (swipeListener != null) {
                    swipeListener.onSwipeEnd(downPosition);
                }
                // Consumed so that the list does not also take the lift as an item click.
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Shows the menu of the row at position, and hides every other; INVALID_POSITION hides all.
     */
    private void showMenu(int position) {
        openPosition = position;
        // Only attached rows are updated here; rows scrolled into view later pick up the state in
        // bind.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow) {
                ((MenuRow) child).updateMenu();
            }
        }
    }

    private class MenuRow extends LinearLayout {
        final LinearLayout menuView;
        View content;
        int position;

        /**
         * Each row builds its own SwipeMenu, so the creator runs once per MenuRow, not once per
         * position.
         */
        MenuRow(Context context) {
            super(context);
            final SwipeMenu menu = new SwipeMenu();
            menuCreator.create(menu);
            menuView = new LinearLayout(context);
            for (int i = 0; i < menu.items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.items.get(i);
                ImageView itemView = new ImageView(context);
                itemView.setBackground(item.background);
                itemView.setImageResource(item.icon);
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                // The listener reads position when clicked, not when built, so a recycled row
                // reports the position it is bound to now.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener != null
                                && !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                            showMenu(INVALID_POSITION);
                        }
                    }
                });
                // Each button gets its item's pixel width and fills the row's height.
                menuView.addView(itemView, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            // The menu is added first, but bind inserts the content at index 0 with weight 1. The
            // content therefore fills the width and the menu sits at the right end.
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        void bind(int position, View view) {
            this.position = position;
            // The wrapped adapter may hand back its recycled view unchanged, in which case that
            // view stays in place; only a different view is swapped in.
            if (view != content) {
                removeView(content);
                content = view;
                addView(view, 0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            // Runs on every bind, so a recycled row that showed a menu for another position hides
            // it.
            updateMenu();
        }

        void updateMenu() {
            menuView.setVisibility(position == openPosition ? VISIBLE : GONE);
        }
    }

    /**
     * Hands the rows of the given adapter on, each wrapped in a MenuRow.
     */
    private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        /**
         * Observers go straight to the wrapped adapter, so notifyDataSetChanged on it reaches the
         * list even though the list holds this wrapper.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every view this adapter returns is a MenuRow, so a recycled convertView can be cast.
            // View types come from the wrapped adapter, so the row's content fits the type asked
            // for.
            MenuRow row = (MenuRow) convertView;
            if (row == null) {
                row = new MenuRow(getContext());
            }
            // row.content is passed back as the wrapped adapter's convertView, letting that
            // adapter reuse its own row view.
            row.bind(position, adapter.getView(position, row.content, parent));
            return row;
        }
    }
}
