// Stand-in for the recyclerloadandrefresh library's LoadRecyclerView: a RefreshRecyclerView that
// also loads more when pulled up at its end.
package com.recyclerloadandrefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pulled up at its end, it shows the creator's footer below the list; released past the footer's
 * height it loads more (onLoad) until onStopLoad.
 */
public class LoadRecyclerView extends RefreshRecyclerView {
    protected static final int LOAD_STATUS_NORMAL = 0x101;
    protected static final int LOAD_STATUS_PULL_UP_LOAD = 0x102;
    protected static final int LOAD_STATUS_LOOSEN_LOADING = 0x103;
    protected static final int LOAD_STATUS_LOADING = 0x104;

    public interface OnLoadListener {
        void onLoad();
    }

    private LoadViewCreator mLoadCreator;
    private View mLoadView;
    private OnLoadListener mLoadListener;
    private int mLoadStatus = LOAD_STATUS_NORMAL;
    private int mLoadDrag;

    public LoadRecyclerView(Context context) {
        super(context);
    }

    public LoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addLoadViewCreator(LoadViewCreator creator) {
        mLoadCreator = creator;
        mLoadView = creator.getLoadView(getContext(), this);
    }

    public void setLoadListener(OnLoadListener listener) {
        mLoadListener = listener;
    }

    /**
     * Ends a load: the creator resets and the footer closes.
     */
    public void onStopLoad(Object result) {
        if (mLoadCreator != null) mLoadCreator.onStopLoad(result);
        mLoadStatus = LOAD_STATUS_NORMAL;
        mLoadDrag = 0;
        invalidate();
    }

    @Override
    protected boolean pull(float dy) {
        if (mLoadDrag > 0) return pullLoad(dy);
        return super.pull(dy) || pullLoad(dy);
    }

    private boolean pullLoad(float dy) {
        if (mLoadView == null || mLoadStatus == LOAD_STATUS_LOADING) return false;
        if (mLoadDrag == 0 && (dy >= 0 || canScrollVertically(1))) return false;
        mLoadDrag = Math.max(0, mLoadDrag - (int) (dy * DRAG_RATE));
        int height = measureEdgeView(mLoadView);
        mLoadStatus = mLoadDrag >= height ? LOAD_STATUS_LOOSEN_LOADING : LOAD_STATUS_PULL_UP_LOAD;
        mLoadCreator.onPull(mLoadDrag, height, mLoadStatus);
        return true;
    }

    @Override
    protected void release() {
        if (mLoadStatus == LOAD_STATUS_LOOSEN_LOADING) {
            mLoadStatus = LOAD_STATUS_LOADING;
            mLoadDrag = measureEdgeView(mLoadView);
            mLoadCreator.onLoading();
            if (mLoadListener != null) mLoadListener.onLoad();
        } else if (mLoadStatus == LOAD_STATUS_PULL_UP_LOAD) {
            mLoadStatus = LOAD_STATUS_NORMAL;
            mLoadDrag = 0;
        } else {
            super.release();
        }
    }

    @Override
    protected int contentOffset() {
        return super.contentOffset() - mLoadDrag;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mLoadDrag > 0) drawEdgeView(canvas, mLoadView, getHeight() - mLoadDrag);
    }
}
