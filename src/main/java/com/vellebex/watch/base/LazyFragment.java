/*
 * Base fragment that runs lazyLoad whenever a caller marks it visible with
 * setViewVisibleHint(true), and marks it invisible on each pause.
 */
package com.vellebex.watch.base;

import androidx.fragment.app.Fragment;

/**
 * Fragment懒加载
 */
public abstract class LazyFragment extends Fragment {

    /**
     * 界面当前是否可见
     */
    public boolean   isVisible;

    @Override
    public void onPause() {
        super.onPause();
        // A paused fragment counts as hidden, so the next setViewVisibleHint(true) loads again.
        setViewVisibleHint(false);
    }
    /**
     * 设置界面可见状态，可见时调用onVisible，否则调用onInvisible
     */
    public void setViewVisibleHint(boolean isVisible) {
        this.isVisible = isVisible;
        if (this.isVisible) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * 在界面可见时被调用，执行懒加载
     */
    protected void onVisible() {

        // Runs on every visible transition, not only the first; a subclass that needs a single
        // load has to guard it itself.
        lazyLoad();

    }
    /**
     * 在界面不可见时被调用
     */
    protected void onInvisible() {
    }
    /**
     * 子类隐藏的时候，的处理
     */
    protected abstract void hideHandle();
    /**
     * 懒加载，当界面显示时，要load的数据，子类重写该方法
     */
    protected abstract void lazyLoad();

}
