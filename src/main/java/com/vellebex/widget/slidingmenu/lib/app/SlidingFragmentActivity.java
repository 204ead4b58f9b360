/*
 * Installs a SlidingMenu as the activity's real content view the first time getSlidingMenu runs.
 * After that, every setContentView goes into its content layer and setBehindContentView into its
 * LEFT-mode menu. Back closes an open menu before anything else.
 */
package com.vellebex.widget.slidingmenu.lib.app;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.vellebex.widget.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose content sits in a {@link SlidingMenu}, above its menu.
 */
public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu mSlidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(this);
            // super is called so that the overridden setContentView, which itself calls this
            // method, is not entered.
            super.setContentView(mSlidingMenu);
        }
        return mSlidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
    }

    public void setBehindContentView(int layoutResID) {
        getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, null));
    }

    public void showSecondaryMenu() {
        getSlidingMenu().showSecondaryMenu();
    }

    public void showContent() {
        getSlidingMenu().showContent();
    }

    /**
     * Back closes an open menu first.
     */
    @Override
    public void onBackPressed() {
        // Checking the field rather than calling getSlidingMenu avoids creating a menu just to
        // handle back.
        if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
        } else {
            super.onBackPressed();
        }
    }
}
