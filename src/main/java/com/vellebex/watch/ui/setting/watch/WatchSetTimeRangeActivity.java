/*
 * One screen for two watch settings chosen by the "type" extra. Each has a morning range, an
 * afternoon range, a weekday mask and an on/off switch; only the care time also shows and sends a
 * frequency. onCreate builds the two range dialogs, shows defaults, and sends the matching GET
 * request, whose answer setViewContent fills in. save sends the matching SET request. Its success
 * closes the screen with the answer's boolean tag as the result.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.TimeRangeSetting;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.TimeRangeDialog;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Time ranges of the watch: "type" 0 is the class-time protection, 1 the care time with its
 * frequency. A morning and an afternoon range, the weekdays and a switch are read from the server
 * and saved; the result carries the new switch state as "bool".
 */
public class WatchSetTimeRangeActivity extends BaseActivity {

    /**
     * Weekday boxes in mask order: char i of the repeat expression belongs to box i.
     */
    private static final int[] WEEK_CHK_IDS = {R.id.watch_set_rang_chk0, R.id.watch_set_rang_chk1,
            R.id.watch_set_rang_chk2, R.id.watch_set_rang_chk3, R.id.watch_set_rang_chk4,
            R.id.watch_set_rang_chk5, R.id.watch_set_rang_chk6};

    @ViewInject(R.id.watch_set_rang_chk_disable)
    private CheckBox mSwitchChk;
    @ViewInject(R.id.watch_set_rang_tv_beforenoon)
    private TextView mBeforenoonTv;
    @ViewInject(R.id.watch_set_rang_tv_afternoon)
    private TextView mAfternoonTv;
    @ViewInject(R.id.watch_set_rang_layout_gap)
    private View mGapLayout;
    @ViewInject(R.id.watch_set_rang_ev_gap)
    private EditText mGapEv;

    private CheckBox[] mWeekChks = new CheckBox[7];
    private TimeRangeDialog mAMTimeRangeDialog;
    private TimeRangeDialog mPMTimeRangeDialog;
    /**
     * 0 picks the class-time requests, and any other value picks the care-time ones.
     */
    private int type;
    /**
     * The last frequency from the server, or from the defaults. save falls back to it when the
     * field is left empty.
     */
    private int currentFrequency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (currentHolder == null) {
            finish();
            return;
        }
        type = getIntent().getIntExtra("type", 0);
        setContentViewWithRightText(R.layout.act_watch_set_time_range,
                type == 0 ? R.string.disbale_when_in_class : R.string.time_range_care_title, R.string.save, v -> save(), true);
        String[] weekDays = getResources().getStringArray(R.array.week_days);
        for (int i = 0; i < 7; i++) {
            mWeekChks[i] = findViewById(WEEK_CHK_IDS[i]);
            mWeekChks[i].setText(weekDays[i]);
        }
        // The frequency row is hidden for class time, and save reads it only for the care time.
        mGapLayout.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        // Morning choices run in half-hour steps from 00:00 to 12:00 and afternoon ones from 12:00
        // to 24:00, so the two ranges meet at noon.
        mAMTimeRangeDialog = new TimeRangeDialog(this, R.string.special_time_choose,
                new String[]{"00:00", "00:30", "01:00", "01:30", "02:00", "02:30", "03:00", "03:30", "04:00", "04:30",
                        "05:00", "05:30", "06:00", "06:30", "07:00", "07:30", "08:00", "08:30", "09:00", "09:30",
                        "10:00", "10:30", "11:00", "11:30", "12:00"});
        mPMTimeRangeDialog = new TimeRangeDialog(this, R.string.special_time_choose,
                new String[]{"12:00", "12:30", "13:00", "13:30", "14:00", "14:30", "15:00", "15:30", "16:00", "16:30",
                        "17:00", "17:30", "18:00", "18:30", "19:00", "19:30", "20:00", "20:30", "21:00", "21:30",
                        "22:00", "22:30", "23:00", "23:30", "24:00"});

        // 默认值, 直到服务器返回
        setViewContent(new TimeRangeSetting());
        // Each type reads from its own endpoint, and both answers go through the same case in
        // onApiResult.
        if (type == 0) {
            SWHttpApi.getHodlerDisableInClass(this, currentAccount.getId(), currentHolder.getHolderId());
        } else {
            SWHttpApi.getHodlerCareTimeRange(this, currentAccount.getId(), currentHolder.getHolderId());
        }
        ProgressHUD.showProgress(this, R.string.getting_infomation);
    }

    @Event(value = {R.id.watch_set_rang_layout_before, R.id.watch_set_rang_layout_after})
    private void onClick(View v) {
        if (v.getId() == R.id.watch_set_rang_layout_before) {
            // The dialog gets the current text and writes back "start-end", for example
            // "08:00-11:30", the same form save sends.
            mAMTimeRangeDialog.show(mBeforenoonTv.getText().toString(),
                    (startPos, startTime, endPos, endTime) -> mBeforenoonTv.setText(startTime + "-" + endTime));
        } else {
            mPMTimeRangeDialog.show(mAfternoonTv.getText().toString(),
                    (startPos, startTime, endPos, endTime) -> mAfternoonTv.setText(startTime + "-" + endTime));
        }
    }

    private void setViewContent(TimeRangeSetting setting) {
        mSwitchChk.setChecked(setting.getStatus());
        mBeforenoonTv.setText(setting.getAmSec());
        mAfternoonTv.setText(setting.getPmSec());
        // Same mask rule as in save: only '1' checks a box, and a null or short mask leaves the
        // remaining boxes off.
        String loops = setting.getRepeatExpression();
        for (int i = 0; i < 7; i++) {
            mWeekChks[i].setChecked(loops != null && i < loops.length() && loops.charAt(i) == '1');
        }
        currentFrequency = setting.getFrequency();
        // Kept so save can fall back to it when the field is emptied.
        mGapEv.setText(String.valueOf(currentFrequency));
    }

    /**
     * 保存时间段; the weekday mask has one char per box, '1' for a checked day.
     */
    private void save() {
        StringBuilder loops = new StringBuilder();
        for (CheckBox chk : mWeekChks) {
            loops.append(chk.isChecked() ? '1' : '0');
        }
        // The ranges are sent exactly as shown, in the "start-end" form the dialogs write.
        String am = mBeforenoonTv.getText().toString();
        String pm = mAfternoonTv.getText().toString();
        if (type == 0) {
            SWHttpApi.setHolderDisbaleInClass(this, currentAccount.getId(), currentHolder.getHolderId(),
                    am, pm, loops.toString(), mSwitchChk.isChecked());
        } else {
            String gap = mGapEv.getText().toString();
            // An empty field keeps the last known frequency; a field reading "30" sends 30.
            int frequency = gap.isEmpty() ? currentFrequency : Integer.parseInt(gap);
            SWHttpApi.setHolderCareTimeRange(this, currentAccount.getId(), currentHolder.getHolderId(),
                    am, pm, loops.toString(), frequency, mSwitchChk.isChecked());
        }
        ProgressHUD.showProgress(this, R.string.sos_seting);
    }

    @Override
    public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> data, Object tag) {
        if (!success) {
            ProgressHUD.dismissProgress(this, false, message);
            return;
        }
        switch (api) {
            case GET_DISABLE_IN_CLASS:
            case GET_CARE_TIME_RANGE:
                ProgressHUD.dismissProgress(this);
                // A null object keeps the defaults shown since onCreate.
                if (data.getObject() != null) {
                    setViewContent((TimeRangeSetting) data.getObject());
                }
                break;
            case SET_DISABLE_IN_CLASS:
            case SET_CARE_TIME_RANGE:
                ProgressHUD.dismissProgress(this, true, R.string.sucess);
                Intent result = new Intent();
                // The SET answer's tag is read as a boolean and passed back, so the caller gets
                // the new switch state.
                result.putExtra(WatchSettingActivity.EXTRA_BOOLEAN, (boolean) tag);
                setResult(RESULT_OK, result);
                finish();
                break;
            default:
                break;
        }
    }
}
