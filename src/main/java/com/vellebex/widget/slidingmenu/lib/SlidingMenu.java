/*
 * Stacks two Layer frames: mBehind holds the menu of the current mode and mAbove holds the
 * content. slideTo animates mPercentOpen toward 0 or 1, and each step goes through setPercentOpen,
 * which translates both layers and shows the menu layer only while the fraction is above 0. While
 * drawing, the layers read mPercentOpen and the content's translation for their canvas
 * transformers and the fade. mAbove also reads the fraction to swallow touches while the menu is
 * open. showMenuView must run again whenever the mode, a menu or the offset changes, and the
 * setters do this.
 */
package com.vellebex.widget.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单: holds the screen's content above a menu. In RIGHT mode, showSecondaryMenu() slides the
 * content left to uncover the secondary menu at the right edge; showContent() slides it back. A
 * tap on the uncovered part of the content also closes the menu. The menu does not open by
 * swiping (touch mode TOUCHMODE_NONE).
 */
public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_NONE = 2;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    /**
     * Slide length in milliseconds, the unit ValueAnimator.setDuration takes.
     */
    private static final int DURATION = 250;

    private final Layer mBehind;
    private final Layer mAbove;
    /**
     * mMenu belongs to LEFT mode and mSecondaryMenu to RIGHT mode; only one of them is placed in
     * mBehind at a time.
     */
    private View mMenu, mSecondaryMenu;
    private int mMode = LEFT;
    private boolean mSlidingEnabled = true;
    private int mBehindOffset;
    private float mBehindScrollScale;
    private boolean mFadeEnabled;
    private float mFadeDegree;
    /** 0 closed to 1 open. */
    private float mPercentOpen;
    /**
     * The slide in progress, kept so that a new slide can cancel it.
     */
    private ValueAnimator mAnimator;
    private OnOpenedListener mOpenedListener;
    private OnClosedListener mClosedListener;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    /**
     * Changes how a layer is drawn while the menu moves.
     */
    public interface CanvasTransformer {
        /**
         * @param percentOpen 0 closed to 1 open
         * @param offset      how far the content is moved, negative to the left
         */
        void transformCanvas(Canvas canvas, float percentOpen, int offset);
    }

    /** A layer that draws through its transformer, and the behind one under a fade. */
    private class Layer extends FrameLayout {
        /**
         * Set through setBehindCanvasTransformer or setAboveCanvasTransformer; null draws the
         * children unchanged.
         */
        CanvasTransformer transformer;
        final boolean behind;

        Layer(Context context, boolean behind) {
            super(context);
            this.behind = behind;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // The save and restore limit the transformer to the children, so the fade below covers
            // the layer untransformed.
            canvas.save();
            if (transformer != null) {
                transformer.transformCanvas(canvas, mPercentOpen, (int) mAbove.getTranslationX());
            }
            super.dispatchDraw(canvas);
            canvas.restore();
            if (behind && mFadeEnabled) {
                // The fade is darkest as the menu starts opening and gone when it is fully open:
                // with mFadeDegree 0.5 the alpha is 127 at 0, 63 at half open and 0 at 1.
                // mFadeDegree is expected to be within 0 to 1 so the alpha stays within 0 to 255.
                canvas.drawColor(Color.argb((int) (255 * mFadeDegree * (1 - mPercentOpen)), 0, 0, 0));
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // While the menu is open the content takes no touches; a tap on it closes the menu.
            return !behind && mPercentOpen > 0;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Because onInterceptTouchEvent takes the whole gesture, the down event lands here too
            // and must return true for the up event to follow.
            if (!behind && mPercentOpen > 0) {
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) showContent();
                return true;
            }
            return super.onTouchEvent(ev);
        }
    }

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new Layer(context, true);
        mAbove = new Layer(context, false);
        // The menu is hidden while closed, so it never shows through the content.
        mBehind.setVisibility(INVISIBLE);
        // mBehind is added first so that it is drawn under mAbove.
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The screen's content, drawn above the menu. */
    public void setContent(View content) {
        // Any earlier content is dropped, so the layer holds a single view.
        mAbove.removeAllViews();
        mAbove.addView(content);
    }

    /** The menu of LEFT mode. */
    public void setMenu(View menu) {
        mMenu = menu;
        showMenuView();
    }

    public void setSecondaryMenu(int layoutRes) {
        // Inflating against mBehind without attaching gives the view FrameLayout parameters;
        // showMenuView then adds it with its own.
        mSecondaryMenu = LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, false);
        showMenuView();
    }

    public View getSecondaryMenu() {
        return mSecondaryMenu;
    }

    /**
     * @param mode LEFT or RIGHT: the side the menu opens on
     */
    public void setMode(int mode) {
        mMode = mode;
        showMenuView();
    }

    /** Puts the menu of the current mode behind the content, on its side. */
    private void showMenuView() {
        // A mode whose menu is not set leaves mBehind empty.
        View menu = mMode == RIGHT ? mSecondaryMenu : mMenu;
        mBehind.removeAllViews();
        if (menu == null) {
            return;
        }
        // A view can have only one parent, and addView rejects a view that still has one, so the
        // menu is detached first.
        if (menu.getParent() != null) {
            ((ViewGroup) menu.getParent()).removeView(menu);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The margin on the content's side keeps mBehindOffset pixels free: on a 1080-pixel view
        // with offset 200 in RIGHT mode, the menu covers x 200 to 1080, the part the content
        // uncovers.
        lp.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
        lp.rightMargin = mMode == RIGHT ? 0 : mBehindOffset;
        mBehind.addView(menu, lp);
    }

    public void setSlidingEnabled(boolean enabled) {
        // Only showSecondaryMenu checks this flag; showContent always slides closed.
        mSlidingEnabled = enabled;
    }

    /**
     * Only TOUCHMODE_NONE is offered: the menu opens by call, never by swiping the content.
     */
    public void setTouchModeAbove(int mode) {
    }

    /**
     * @param offset how much of the content stays in view when the menu is open, in pixels
     */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        showMenuView();
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /**
     * @param scale how far the menu moves with the content, from 0 (stays) to 1 (moves along)
     */
    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
    }

    public void setBehindCanvasTransformer(CanvasTransformer transformer) {
        mBehind.transformer = transformer;
    }

    public void setAboveCanvasTransformer(CanvasTransformer transformer) {
        mAbove.transformer = transformer;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    public boolean isMenuShowing() {
        // True from the first step of opening until closing has fully finished, so also while a
        // slide is under way.
        return mPercentOpen > 0;
    }

    /** Opens the menu of the current mode. */
    public void showSecondaryMenu() {
        if (mSlidingEnabled) {
            slideTo(1);
        }
    }

    public void showContent() {
        slideTo(0);
    }

    private void slideTo(float target) {
        // A running slide is cancelled so that two animators never set the fraction at once. The
        // new slide starts from the current fraction, so reversing mid-way continues smoothly.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mPercentOpen, target);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(a -> setPercentOpen((Float) a.getAnimatedValue()));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel too, so this flag stops an
            // interrupted slide from reporting opened or closed.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCanceled) return;
                // A slide from 0 to 0 still runs its full length and then calls onClosed.
                if (target > 0 && mOpenedListener != null) mOpenedListener.onOpened();
                if (target == 0 && mClosedListener != null) mClosedListener.onClosed();
            }
        });
        mAnimator.start();
    }

    private void setPercentOpen(float percent) {
        mPercentOpen = percent;
        // The menu width is how far the content moves when the menu is fully open.
        int menuWidth = getWidth() - mBehindOffset;
        int side = mMode == RIGHT ? -1 : 1;
        // Example in RIGHT mode, with width 1080, offset 200 and the menu half open: the content
        // moves to -440. With a scroll scale of 0.5 the menu sits 220 to the right, and it reaches
        // 0 when fully open.
        mAbove.setTranslationX(side * menuWidth * percent);
        mBehind.setTranslationX(-side * menuWidth * (1 - percent) * mBehindScrollScale);
        // Visibility follows the fraction, so the menu is drawn and touchable only while it is
        // open or sliding.
        mBehind.setVisibility(percent > 0 ? VISIBLE : INVISIBLE);
        // Both layers redraw because their transformers and the fade read the new fraction.
        mAbove.invalidate();
        mBehind.invalidate();
    }
}
