/*
 * Edits the do-not-disturb and alarm-sound settings kept in AppSetting. onCreate restores the
 * switches, the visibility of the time row and the time texts, and each click writes the new state
 * back at once. The do-not-disturb period is stored as two hour labels joined by "-". It is chosen
 * in a TimeRangeDialog that reports back through onTimeRangeChoose, which saves the range and
 * rewrites both texts.
 */
package com.vellebex.watch.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.database.AppSetting;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.TimeRangeDialog;

import java.util.Arrays;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 告警提醒设置界面
 */
public class AlarmRemindSetActivity extends BaseActivity implements TimeRangeDialog.OnTimeRangeChooseListener {


    //勿扰
    @ViewInject(R.id.ck_open_switch)
    private CheckBox ck_open_switch;
    @ViewInject(R.id.ll_dtime)
    private LinearLayout ll_dtime;  //时间
    @ViewInject(R.id.iv_line)
    private ImageView iv_line;
    @ViewInject(R.id.tv_dtime)
    private TextView tv_dtime;
    @ViewInject(R.id.tv_mdrtime)
    private TextView tv_mdrtime;
    @ViewInject(R.id.rl_mdr)
    private RelativeLayout rl_mdr;

    //告警声音
    @ViewInject(R.id.ck_voice_switch)
    private CheckBox ck_voice_switch;
    @ViewInject(R.id.rl_sos)
    private RelativeLayout rl_sos;


    private TimeRangeDialog mTimeRangeDialog;

    /**
     * The 24 hour labels offered by the dialog; each label's index equals its hour, and
     * onTimeRangeChoose compares these indexes.
     */
    private String[] countries = {"00:00", "01:00", "02:00", "03:00", "04:00",
            "05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
            "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00",
            "19:00", "20:00", "21:00", "22:00", "23:00"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_alarmremindset, R.string.set_sos_reminding, true);

        mTimeRangeDialog = new TimeRangeDialog(this, R.string.set_disturb_dtime, countries);

        // The switch, the visibility of the time row and the time texts are restored from the
        // stored settings.
        String[] range = AppSetting.getAppDisturbTime().split("-");
        // The stored value must contain "-", or reading range[1] goes out of bounds; a label not
        // in the list gives index -1. Calling onTimeRangeChoose also writes the same value back to
        // AppSetting.
        onTimeRangeChoose(Arrays.asList(countries).indexOf(range[0]), range[0], Arrays.asList(countries).indexOf(range[1]), range[1]);
        if (AppSetting.isAppDisturb()) {
            ck_open_switch.setChecked(true);
            ll_dtime.setVisibility(View.VISIBLE);
            iv_line.setVisibility(View.VISIBLE);
        } else {
            ck_open_switch.setChecked(false);
            ll_dtime.setVisibility(View.GONE);
            iv_line.setVisibility(View.GONE);
        }
        if (AppSetting.isAppMuted()) {
            ck_voice_switch.setChecked(true);
        } else {
            ck_voice_switch.setChecked(false);
        }

    }

    @Event(value = {R.id.ck_open_switch, R.id.ck_voice_switch, R.id.ll_dtime, R.id.rl_mdr, R.id.rl_sos})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ck_open_switch://勿扰开关
            case R.id.rl_mdr:
                // A tap on the row flips the checkbox by hand, while a tap on the checkbox has
                // already flipped it, so both paths reach the same state check.
                if (v.getId() == R.id.rl_mdr) {
                    ck_open_switch.setChecked(!ck_open_switch.isChecked());
                }
                if (ck_open_switch.isChecked()) {
                    AppSetting.setAppDisturb(true);
                    iv_line.setVisibility(View.VISIBLE);
                    ll_dtime.setVisibility(View.VISIBLE);
                } else {
                    AppSetting.setAppDisturb(false);
                    iv_line.setVisibility(View.GONE);
                    ll_dtime.setVisibility(View.GONE);
                }
                break;
            case R.id.ck_voice_switch://声音
            case R.id.rl_sos:
                if (v.getId() == R.id.rl_sos) {
                    ck_voice_switch.setChecked(!ck_voice_switch.isChecked());
                }
                // The checked state is stored unchanged as the muted flag.
                AppSetting.setAppMuted(ck_voice_switch.isChecked());
                break;
            case R.id.ll_dtime: //勿扰时间
                // The dialog opens at the stored range and reports the choice back to this
                // activity.
                mTimeRangeDialog.show(AppSetting.getAppDisturbTime(), this);
                break;
        }
    }

    @Override
    public void onTimeRangeChoose(int startRange, String startRangeStr, int endRange, String endRangeStr) {
        AppSetting.setAppDisturbTime(startRangeStr + "-" + endRangeStr);
        // Example: 08:00-12:00 gives 8 < 12 and uses the _today texts; 22:00-07:00 gives 22 > 7
        // and uses the other texts. Equal start and end hours also take the second branch.
        if (startRange < endRange) {
            String str1 = String.format(getString(R.string.set_disturb_time_today), startRangeStr, endRangeStr);
            String str2 = String.format(getString(R.string.set_disturb_time1_today), startRangeStr, endRangeStr);
            tv_mdrtime.setText(str1);
            tv_dtime.setText(str2);
        } else {
            String str1 = String.format(getString(R.string.set_disturb_time), startRangeStr, endRangeStr);
            String str2 = String.format(getString(R.string.set_disturb_time1), startRangeStr, endRangeStr);
            tv_mdrtime.setText(str1);
            tv_dtime.setText(str2);
        }
    }
}
