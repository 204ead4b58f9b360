/*
 * Shows one checkbox that mirrors a holder's shutdown-prohibition setting and sends each change of
 * its checked state to the server. onCreate requests the holder's parameters, onApiResult fills
 * the checkbox from the reply, and the checked-change listener sends the new state.
 */
package com.vellebex.watch.ui.setting.watch;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderSetting;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;

import org.xutils.view.annotation.ViewInject;

public class ShutdownActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.shutdown_chk_onoff)
    private CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a selected holder there is no id to query, so the screen closes before any
        // layout, listener or request is set up.
        if (currentHolder == null) {
            this.finish();
            return;
        }
        this.setContentView(R.layout.act_shutdown, R.string.shutdown_menue, true);

        checkBox.setOnCheckedChangeListener(this);

        SWHttpApi.getHolderParams(this, currentAccount.getId(), currentHolder.getHolderId());
    }

    /**
     * Sends the new checked state under parameter 7 with no extra reference object; the answer
     * comes back through onApiResult.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 设置关机参数
        SWHttpApi.setHolderParam(this, currentAccount.getId(), currentHolder.getHolderId(), 7, isChecked, null);
    }

    @Override
    public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> data, Object refs) {
        if (success) {
            ProgressHUD.dismissProgress(this);
            // Only the GET_DEVICE_PARAMS reply carries a HolderSetting; any other successful call
            // just closes the progress indicator.
            if (api == ApiEnum.GET_DEVICE_PARAMS) {
                HolderSetting setting = (HolderSetting) data.getObject();
                checkBox.setChecked(setting.isProhibitShutdown());
            }
        } else {
            // Prefers the server's own message from the returned bean, and falls back to a generic
            // network-error string when no bean came back.
            if (data != null) {
                ProgressHUD.dismissProgress(this, false, data.getMessage());
            } else {
                ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
            }
        }
    }
}
