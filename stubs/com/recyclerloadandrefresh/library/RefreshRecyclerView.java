// Stand-in for the recyclerloadandrefresh library's RefreshRecyclerView: a RecyclerView that
// refreshes when pulled down at its top.
package com.recyclerloadandrefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Pulled down at its top, it shows the creator's header above the list; released past the
 * header's height it refreshes (onRefresh) until onStopRefresh. The header is drawn over the gap
 * the list moves away from, so the adapter and its positions stay the app's own.
 */
public class RefreshRecyclerView extends RecyclerView {
    protected static final int REFRESH_STATUS_NORMAL = 1;
    protected static final int REFRESH_STATUS_PULL_DOWN_REFRESH = 2;
    protected static final int REFRESH_STATUS_LOOSEN_REFRESHING = 3;
    protected static final int REFRESH_STATUS_REFRESHING = 4;
    /** The header follows the finger at half its speed. */
    protected static final float DRAG_RATE = 0.5f;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private RefreshViewCreator mRefreshCreator;
    private View mRefreshView;
    private OnRefreshListener mRefreshListener;
    private int mRefreshStatus = REFRESH_STATUS_NORMAL;
    private int mRefreshDrag;
    private float mLastY;
    private boolean mPulling;

    public RefreshRecyclerView(Context context) {
        super(context);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addRefreshViewCreator(RefreshViewCreator creator) {
        mRefreshCreator = creator;
        mRefreshView = creator.getRefreshView(getContext(), this);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * Ends a refresh: the creator shows the result and the header closes.
     */
    public void onStopRefresh(Object result) {
        if (mRefreshCreator != null) mRefreshCreator.onStopRefresh(result);
        mRefreshStatus = REFRESH_STATUS_NORMAL;
        mRefreshDrag = 0;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                mLastY = event.getY();
                if (pull(dy)) {
                    if (!mPulling) {
                        // The list and its rows stop following the finger while the edge view is pulled.
                        mPulling = true;
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    release();
                    invalidate();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Takes a finger move of dy pixels (down is positive) when it pulls an edge view; false leaves
     * it to the list.
     */
    protected boolean pull(float dy) {
        if (mRefreshView == null || mRefreshStatus == REFRESH_STATUS_REFRESHING) return false;
        if (mRefreshDrag == 0 && (dy <= 0 || canScrollVertically(-1))) return false;
        mRefreshDrag = Math.max(0, mRefreshDrag + (int) (dy * DRAG_RATE));
        int height = measureEdgeView(mRefreshView);
        mRefreshStatus = mRefreshDrag >= height ? REFRESH_STATUS_LOOSEN_REFRESHING : REFRESH_STATUS_PULL_DOWN_REFRESH;
        mRefreshCreator.onPull(mRefreshDrag, height, mRefreshStatus);
        return true;
    }

    /**
     * The finger is lifted after a pull: past the header's height the refresh starts.
     */
    protected void release() {
        if (mRefreshStatus == REFRESH_STATUS_LOOSEN_REFRESHING) {
            mRefreshStatus = REFRESH_STATUS_REFRESHING;
            mRefreshDrag = measureEdgeView(mRefreshView);
            mRefreshCreator.onRefreshing();
            if (mRefreshListener != null) mRefreshListener.onRefresh();
        } else if (mRefreshStatus == REFRESH_STATUS_PULL_DOWN_REFRESH) {
            mRefreshStatus = REFRESH_STATUS_NORMAL;
            mRefreshDrag = 0;
        }
    }

    /**
     * How far the list is drawn down (positive) or up (negative) to make room for an edge view.
     */
    protected int contentOffset() {
        return mRefreshDrag;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int offset = contentOffset();
        canvas.save();
        canvas.translate(0, offset);
        super.dispatchDraw(canvas);
        canvas.restore();
        if (mRefreshDrag > 0) drawEdgeView(canvas, mRefreshView, mRefreshDrag - measureEdgeView(mRefreshView));
    }

    /**
     * Lays the edge view out across this list's width and gives its height (at least 1 pixel).
     */
    protected int measureEdgeView(View view) {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());
        return Math.max(1, view.getMeasuredHeight());
    }

    protected void drawEdgeView(Canvas canvas, View view, int top) {
        canvas.save();
        canvas.translate(0, top);
        view.draw(canvas);
        canvas.restore();
    }
}
