/*
 * Landing screen for adding a device. The add button opens the code scanner, but only once camera
 * permission has been granted. When the caller passes canGoBack false, the screen polls the
 * server's holder list every ten seconds while resumed, and it jumps to the main screen as soon as
 * that list is non-empty; the back button then exits to login instead of closing. isRusume gates
 * both the polling loop and result handling, and onPause and onDestroy remove the pending callback
 * so polling stops when the screen is not in front.
 */
package com.vellebex.watch.ui.friend;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellebex.utils.PermissionUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AddCapsuleActivity extends BaseActivity implements Runnable {

    public static String EXTRA_CAN_GO_BACK = "canGoBack";

    private boolean canGoBack;
    private boolean isRusume;

    @ViewInject(R.id.ActCapsule_AddBtn)
    private View mAddBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true, so the screen behaves normally unless a caller explicitly passes
        // false.
        canGoBack = getIntent().getBooleanExtra(EXTRA_CAN_GO_BACK, true);
        setContentView(R.layout.act_add_capsule, R.string.add_monitor, canGoBack);

        initPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRusume = true;
        if (!canGoBack) {
            run();
        }
    }

    @Event(R.id.ActCapsule_AddBtn)
    private void onClick(View v) {
        if (!PermissionUtil.isGranted(this, Manifest.permission.CAMERA)) {
            ToastUtil.show(this, getResources().getString(R.string.start_canera_error));
            return;
        }
        if (v.getId() == R.id.ActCapsule_AddBtn) {
            Intent intent = new Intent();
            intent.setClass(this, CodeScanActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (canGoBack) {
            super.onBackPressed();
        } else {
            App.getInstance().exitToLogin();
        }
    }

    @Override
    public void run() {
        // When there is no current account, run returns before reposting itself, so polling stops
        // until the next onResume.
        if (currentAccount == null) {
            return;
        }
        if (!isRusume) {
            return;
        }
        SWHttpApi.getHolderList(this, currentAccount.getId());
        // Posting this Runnable again through the button's handler keeps the loop going at 10000
        // ms intervals until onPause removes it.
        mAddBtn.postDelayed(this, 10000);
    }

    @Override
    public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> returnBean, Object data) {
        if (!success || !isRusume) {
            return;
        }
        // The result is cast to a holder list, so only the holder list request is expected to
        // report back here.
        List<HolderInfo> list = (List<HolderInfo>) returnBean.getObject();
        if (list != null && list.size() > 0) {
            App.getInstance().startMain(this, true);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        mAddBtn.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        isRusume = false;
        mAddBtn.removeCallbacks(this);
        super.onPause();
    }
}
