/*
 * Shows and changes the forbid-video-call setting of the current holder. onCreate requests the
 * holder's parameters, and onApiResult copies isForbidVideoCall into the checkbox. Each checkbox
 * change sends setHolderParam with parameter 8 and the new state, and its reply comes back through
 * the same onApiResult.
 */
package com.vellebex.watch.ui.setting;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderSetting;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;

import org.xutils.view.annotation.ViewInject;

/**
 * 禁止视频通话设置
 */
public class ForbidVideoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener
{

    @ViewInject(R.id.shutdown_chk_onoff)
    private CheckBox checkBox;
    @ViewInject(R.id.tv_explained)
    private TextView tv_explained;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // currentHolder and currentAccount come from BaseActivity. Without a holder there is
        // nothing to configure, so the screen closes before any layout is set.
        if (currentHolder == null)
        {
            finish();
            return;
        }
        setContentView(R.layout.forbidvideoactivity_setvideo, R.string.forbid_video_title, true);
        checkBox.setOnCheckedChangeListener(this);
        SWHttpApi.getHolderParams(this, currentAccount.getId(), currentHolder.getHolderId());
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
        SWHttpApi.setHolderParam(this, currentAccount.getId(), currentHolder.getHolderId(), 8, isChecked, null);
    }

    @Override
    public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> rb, Object requestTag)
    {
        if (success)
        {
            // The progress dialog is closed for both the load and the set replies. Only
            // GET_DEVICE_PARAMS carries a HolderSetting to apply.
            ProgressHUD.dismissProgress(this);
            if (api == ApiEnum.GET_DEVICE_PARAMS)
            {
                HolderSetting setting = (HolderSetting) rb.getObject();
                // The listener is already attached, so if this changes the box's state,
                // onCheckedChanged fires and sends a set request with the loaded value.
                checkBox.setChecked(setting.isForbidVideoCall());
            }
        }
        else
        {
            if (rb != null)
            {
                // A server error unchecks the box. A reply with no body (rb null) leaves the box
                // as it was.
                checkBox.setChecked(false);
                ProgressHUD.dismissProgress(this, false, rb.getMessage());

            }
            else
            {
                ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
            }
        }
    }
}
