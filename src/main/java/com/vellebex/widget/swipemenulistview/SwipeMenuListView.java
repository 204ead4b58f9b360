/*
 * Wraps the caller's adapter in MenuAdapter so that each row is a SwipeMenuLayout with its own
 * menu. Touch handling records the row under the down event, claims the gesture once a move goes
 * sideways past the slop, drives the row's offset from the finger, and on release snaps the row
 * open or closed. At most one row is open at a time, held in mOpenRow, and a down on another row
 * closes it. Button taps come back through onMenuItemClick.
 */
package com.vellebex.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * 侧滑菜单列表: a ListView whose rows reveal the buttons of their swipe menu when swiped left.
 * A swipe past half the menu leaves it open; a tap on a button goes to the menu item click
 * listener, and the menu closes unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {
    /**
     * The distance in pixels a finger must travel before a move counts as a swipe.
     */
    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private float mDownX, mDownY;
    private boolean mSwiping;
    /**
     * The row under the current gesture's down event, or null when there is no row there or the
     * view there is not a wrapper.
     */
    private SwipeMenuLayout mTouchRow;
    private SwipeMenuLayout mOpenRow;
    /**
     * The row's offset at down, so dragging an open row continues from open: from 300, moving 100
     * to the right gives 200.
     */
    private int mStartOffset;

    public interface OnMenuItemClickListener {
        /**
         * @param position the row's position in the adapter
         * @param isRight  true for a button of the right-hand menu
         * @return true to keep the menu open
         */
        boolean onMenuItemClick(int position, boolean isRight, SwipeMenu menu, SwipeMenuItem item);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // super.getAdapter therefore returns the wrapper; getWrappedAdapter gives back the
        // caller's adapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    void onMenuItemClick(SwipeMenuLayout row, SwipeMenuItem item) {
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.getPosition(), true, row.getMenu(), item);
        if (!keepOpen) {
            close(row);
        }
    }

    private void close(SwipeMenuLayout row) {
        row.setOffset(0);
        if (mOpenRow == row) {
            mOpenRow = null;
        }
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        // Off any row the index is negative and getChildAt gives null; a header or any other view
        // that is not a wrapper also leaves mTouchRow null.
        View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
        mTouchRow = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
        mStartOffset = mTouchRow == null ? 0 : mTouchRow.getOffset();
        // A down anywhere but on the open row closes it. onDown can run from both
        // onInterceptTouchEvent and onTouchEvent for the same down, and the second run leaves the
        // same state.
        if (mOpenRow != null && mOpenRow != mTouchRow) {
            close(mOpenRow);
        }
    }

    /** A move mostly sideways, past the slop, on a row with a menu starts a swipe. */
    private boolean startsSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        // A swipe in either direction starts one; a swipe to the right on a closed row is held at
        // 0 by setOffset. Rows whose menu has no width never swipe.
        return !mSwiping && mTouchRow != null && mTouchRow.getMenuWidth() > 0
                && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    /** Ends the list's own handling of the gesture, so no click or long click follows. */
    private void cancelListTouch(MotionEvent ev) {
        // A copy is sent so the caller's event keeps its action, and the copy is recycled
        // afterwards.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            // Returning true takes the gesture from the child under the finger, and the following
            // moves arrive at onTouchEvent.
            mSwiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // This case is reached when no child took the down event, so the list received the
                // events itself.
                if (startsSwipe(ev)) {
                    mSwiping = true;
                    cancelListTouch(ev);
                }
                if (mSwiping) {
                    // Stops parents, such as a pager, from taking the sideways gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // super is skipped while swiping so the list does not scroll.
                    mTouchRow.setOffset(mStartOffset + (int) (mDownX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    cancelListTouch(ev);
                    // Past half the menu the row snaps open: with a width of 300, an offset of 151
                    // opens it and 150 closes it.
                    if (mTouchRow.getOffset() > mTouchRow.getMenuWidth() / 2) {
                        mTouchRow.setOffset(mTouchRow.getMenuWidth());
                        mOpenRow = mTouchRow;
                    } else {
                        close(mTouchRow);
                    }
                    return true;
                }
                if (mTouchRow != null && mTouchRow == mOpenRow) {
                    // A tap on an open row closes its menu instead of clicking the row.
                    cancelListTouch(ev);
                    close(mTouchRow);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Wraps each row of the caller's adapter in a {@link SwipeMenuLayout} with the menu the
     * creator makes for the row's view type.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a recycled wrapper is reused, and the caller's adapter gets the content it
            // holds as its own convertView.
            SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            View content = mAdapter.getView(position, row == null ? null : row.getContentView(), parent);
            // A new content view, or nothing to recycle, needs a new wrapper and menu, so the
            // creator runs only then. ListView recycles by view type, which is delegated below, so
            // a reused wrapper's menu matches the row's type.
            if (row == null || row.getContentView() != content) {
                SwipeMenu menu = new SwipeMenu(mAdapter.getItemViewType(position));
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new SwipeMenuLayout(content, menu, SwipeMenuListView.this);
            }
            // Closing resets a recycled row that was open, and clears mOpenRow when it was that
            // row.
            close(row);
            // The position is updated on every bind so that a button click reports the row's
            // current position.
            row.setPosition(position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go on the caller's adapter, so its data change notices reach the list
            // directly.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
