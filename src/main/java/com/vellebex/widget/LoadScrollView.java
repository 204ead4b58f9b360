/*
 * Calls the listener when a downward scroll reaches the end of the content. The caller's loading
 * flag blocks repeat calls until setLoading(false).
 */
package com.vellebex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that asks for more data when it is scrolled to the bottom and is not already
 * loading.
 */
public class LoadScrollView extends ScrollView {
    private OnLoadDataListener mListener;
    /**
     * The caller sets this to true while a load runs, so further scrolls at the bottom do not ask
     * again.
     */
    private boolean mLoading;

    public interface OnLoadDataListener {
        void onLoadData();
    }

    public LoadScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadDataListener(OnLoadDataListener listener) {
        mListener = listener;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View content = getChildAt(0);
        // Only downward moves count (t > oldt). The bottom is reached when the offset plus the
        // view height covers the child: 1200 + 800 >= 2000.
        if (content != null && t > oldt && t + getHeight() >= content.getHeight() && !mLoading && mListener != null) {
            mListener.onLoadData();
        }
    }
}
