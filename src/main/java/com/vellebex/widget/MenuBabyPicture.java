/*
 * Inflates the menu layout and wires both items to the one listener supplied by the caller, which
 * must tell them apart by view id. The popup is a third of the screen wide and wraps its height.
 */
package com.vellebex.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.vellebex.utils.ScreenUtils;
import com.vellebex.watchfamily.R;

/**
 * The picture list's menu: share and delete. Its width is set here, so callers can place it before
 * it is shown.
 */
public class MenuBabyPicture extends PopupWindow {
    /**
     * Kept so setDeleteMenuVisible can reach the delete item after construction.
     */
    private View mMenuView;

    public MenuBabyPicture(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        mMenuView = LayoutInflater.from(context).inflate(R.layout.menu_baby_picture, null);
        mMenuView.findViewById(R.id.menu_share).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.menu_delete).setOnClickListener(itemsOnClick);

        this.setContentView(mMenuView);
        // One third of the screen width, so 360 pixels on a 1080 pixel screen.
        this.setWidth(ScreenUtils.getScreenWidth(context) / 3);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background, so a touch outside closes it.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * @param visibility View.VISIBLE or View.GONE for the delete item
     */
    public void setDeleteMenuVisible(int visibility) {
        // Takes the raw visibility value, so View.INVISIBLE would hide the item but keep its
        // space.
        mMenuView.findViewById(R.id.menu_delete).setVisibility(visibility);
    }
}
