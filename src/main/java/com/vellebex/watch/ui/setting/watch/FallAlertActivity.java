/*
 * Reads the holder's fall alert setting when the screen opens and writes it back on save. onCreate
 * sends FALL_ALERT_GET for the current holder and account. onApiResult fills the switch and level
 * from FallAlertBean, and a successful FALL_ALERT_UPDATE closes the screen. Any failure shows the
 * message and keeps the screen open.
 */
package com.vellebex.watch.ui.setting.watch;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.FallAlertBean;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;

import org.xutils.view.annotation.ViewInject;

/**
 * 跌倒报警: the fall alert switch and its sensitivity level (1 low to 3 high), read from the
 * server and saved with the title bar's save text.
 */
public class FallAlertActivity extends BaseActivity {

    /**
     * Radio ids in level order, so index i stands for level i + 1.
     */
    private static final int[] LEVEL_IDS = {R.id.fall_alert_level_1, R.id.fall_alert_level_2, R.id.fall_alert_level_3};

    @ViewInject(R.id.fall_alert_chk_status)
    private CheckBox chkStatus;
    @ViewInject(R.id.fall_alert_rg_level)
    private RadioGroup rgLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests need the holder id, so without a holder the screen closes at once.
        if (currentHolder == null) {
            finish();
            return;
        }
        setContentViewWithRightText(R.layout.act_fall_alert, R.string.title_fall_alert, R.string.save, v -> save(), true);
        SWHttpApi.holderFallAlertGet(this, currentHolder.getHolderId(), currentAccount.getId());
        ProgressHUD.showProgress(this, R.string.getting_infomation);
    }

    private void save() {
        // Level 1 is sent when no button is checked, for example when saving before the GET answer
        // arrives.
        int level = 1;
        for (int i = 0; i < LEVEL_IDS.length; i++) {
            if (rgLevel.getCheckedRadioButtonId() == LEVEL_IDS[i]) {
                // For example, the third id checked gives level 3.
                level = i + 1;
            }
        }
        SWHttpApi.holderFallAlertSet(this, currentHolder.getHolderId(), currentAccount.getId(), level, chkStatus.isChecked());
        ProgressHUD.showProgress(this, R.string.sos_seting);
    }

    @Override
    public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> data, Object tag) {
        if (!success) {
            ProgressHUD.dismissProgress(this, false, message);
            return;
        }
        if (api == ApiEnum.FALL_ALERT_GET) {
            ProgressHUD.dismissProgress(this);
            FallAlertBean bean = (FallAlertBean) data.getObject();
            if (bean != null) {
                chkStatus.setChecked(bean.isStatus());
                // A level outside 1..3 leaves the radio group unchanged instead of indexing past
                // LEVEL_IDS.
                if (bean.getLevel() >= 1 && bean.getLevel() <= LEVEL_IDS.length) {
                    rgLevel.check(LEVEL_IDS[bean.getLevel() - 1]);
                }
            }
        } else if (api == ApiEnum.FALL_ALERT_UPDATE) {
            // Only a successful save closes the screen, and it sets no result data.
            ProgressHUD.dismissProgress(this, true, R.string.sucess);
            finish();
        }
    }
}
