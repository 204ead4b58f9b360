/*
 * Generic base that fixes the setup order, so subclasses only supply the three hooks.
 */
package com.vellebex.view.activity;

import android.os.Bundle;

import com.vellebex.watch.base.BaseSlidingActivity;

/**
 * Sliding-menu screen driven by a presenter: onCreate makes the presenter, then lets the screen
 * bind its controls and initialise.
 */
public abstract class BaseActivity<P> extends BaseSlidingActivity {

    protected P presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the two hooks so both can use it; super.onCreate runs
        // first so the window exists.
        presenter = onGetPresenter();
        onBindCtrlInstance();
        onInit();
    }

    protected abstract P onGetPresenter();

    protected abstract void onBindCtrlInstance();

    protected abstract void onInit();
}
