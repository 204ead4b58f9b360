/*
 * Shows a fixed layout and title for the no-QR-code case and has no logic of its own.
 */
package com.vellebex.watch.ui.friend;

import android.os.Bundle;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watchfamily.R;

/**
 * 新加好友无二维码
 */
public class AddNoFindEwmActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_noewm, R.string.act_find_no_code_title, true);
    }
}
