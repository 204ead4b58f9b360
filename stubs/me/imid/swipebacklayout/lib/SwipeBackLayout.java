// Stand-in for the swipebacklayout library's SwipeBackLayout: holds the activity's content and
// closes the activity on a swipe from the left edge.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A swipe that starts at the enabled left edge drags the content along and, once past a third of
 * the width, finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;

    /** Share of the width a swipe must pass for the activity to close. */
    private static final float FINISH_FRACTION = 0.3f;
    /** Width of the edge a swipe must start in, in dp. */
    private static final int EDGE_SIZE_DP = 20;

    private final int mEdgeSize;
    private final int mTouchSlop;
    private boolean mEnabled = true;
    private int mEdgeFlags = EDGE_LEFT;
    private Activity mActivity;
    private View mContent;
    private float mDownX;
    private boolean mTracking;
    private boolean mDragging;

    public SwipeBackLayout(Context context) {
        super(context);
        mEdgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableGesture(boolean enable) {
        mEnabled = enable;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlags = edgeFlags;
    }

    /**
     * Moves the window's content into this layout.
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mContent = decor.getChildAt(0);
        decor.removeView(mContent);
        addView(mContent);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return mTracking || mDragging;
    }

    private void track(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mTracking = mEnabled && mContent != null && (mEdgeFlags & EDGE_LEFT) != 0 && mDownX <= mEdgeSize;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mTracking) break;
                float dx = Math.max(0, event.getX() - mDownX);
                if (dx > mTouchSlop) mDragging = true;
                if (mDragging) mContent.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging && event.getActionMasked() == MotionEvent.ACTION_UP
                        && event.getX() - mDownX > getWidth() * FINISH_FRACTION) {
                    mActivity.finish();
                } else if (mContent != null) {
                    mContent.setTranslationX(0);
                }
                mTracking = false;
                mDragging = false;
                break;
        }
    }
}
