/*
 * Lets a user view a holder's long-sitting reminder and, if they are the holder's admin, edit it:
 * an on/off switch, an interval, seven weekday checkboxes, and a morning and an afternoon time
 * range. initView fills local defaults and requests the server copy, and the SIT_LONG_HINT_GET
 * reply overwrites the views through setViewContent. saveTimeRange reads every value back from the
 * views rather than from a bean. A successful SIT_LONG_HINT_SET closes the screen. Non-admins get
 * no save button, disabled inputs and no range dialogs.
 */
package com.vellebex.watch.ui.setting.watch;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.SitLongBean;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.TimeRangeDialog;
import com.vellebex.widget.TwelveHourDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SitLongHintActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.watch_set_tv_info)
    private TextView tvInfo;
    @ViewInject(R.id.watch_set_rang_layout_chk)
    private View mDisbaleChkLayout;
    @ViewInject(R.id.watch_set_rang_tv_disable)
    private TextView tvDisable;
    @ViewInject(R.id.watch_set_rang_ev_gap)
    private EditText mGapEv;
    @ViewInject(R.id.watch_set_rang_chk_disable)
    private CheckBox mDisableChk;
    @ViewInject(R.id.watch_set_rang_layout_settings)
    private View mSettingLayout;
    @ViewInject(R.id.watch_set_rang_tv_beforenoon)
    private TextView mBeforenoonTv;
    @ViewInject(R.id.watch_set_rang_tv_afternoon)
    private TextView mAfternoonTv;
    // 工作日
    private List<CheckBox> mWeekChkList;
    private TimeRangeDialog mAMTimeRangeDialog;
    private TimeRangeDialog mPMTimeRangeDialog;
    private SitLongBean mSitLongBean;

    private SitLongBean sitLongBean;
    private long memberId;
    private long holderId;
    private int checkNumber;
    /**
     * Interval kept between calls: 60 until the server reply replaces it, and the value
     * saveTimeRange sends when the interval field is empty or can't be parsed.
     */
    private int currentFrequency = 60;
    private boolean currentStatus = false;
    private SitLongHintActivity act;
    /**
     * 自定义时间选择器.
     */
    private TwelveHourDialog mAmDialog;
    private TwelveHourDialog mPmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        if (currentHolder == null) {
            this.finish();
            return;
        }
        this.memberId = currentAccount.getId();
        this.holderId = currentHolder.getHolderId();

        // Only admins get the save text in the title bar and an enabled on/off checkbox; the save
        // click is passed to onClick, which saves when the view's id is act_abs_btn_right.
        if (currentHolder.isAdmin()) {
            setContentViewWithRightText(R.layout.activity_sit_long_hint, R.string.title_sit_long, R.string.save, v -> onClick(v), true);
            mDisableChk.setEnabled(true);
        } else {
            setContentView(R.layout.activity_sit_long_hint, R.string.title_sit_long, true);
            mDisableChk.setEnabled(false);
        }
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mWeekChkList = new ArrayList<>();
        // Checkboxes are found by the generated ids watch_set_rang_chk0 to watch_set_rang_chk6, so
        // list index i is position i in the repeat expression and in the week_days label array.
        for (int i = 0; i < 7; i++) {
            int resId = getResources().getIdentifier(String.format("watch_set_rang_chk%d", i), "id", getPackageName());
            CheckBox chk = findViewById(resId);
            chk.setOnCheckedChangeListener(this);
            mWeekChkList.add(chk);
        }

        mAMTimeRangeDialog = new TimeRangeDialog(this, R.string.special_time_choose,
                new String[]{"00:00", "00:30", "01:00", "01:30", "02:00", "02:30", "03:00", "03:30", "04:00", "04:30",
                        "05:00", "05:30", "06:00", "06:30", "07:00", "07:30", "08:00", "08:30", "09:00", "09:30",
                        "10:00", "10:30", "11:00", "11:30", "12:00"});

        mPMTimeRangeDialog = new TimeRangeDialog(this, R.string.special_time_choose,
                new String[]{"12:00", "12:30", "13:00", "13:30", "14:00", "14:30", "15:00", "15:30", "16:00", "16:30",
                        "17:00", "17:30", "18:00", "18:30", "19:00", "19:30", "20:00", "20:30", "21:00", "21:30",
                        "22:00", "22:30", "23:00", "23:30", "24:00"});

        mSitLongBean = new SitLongBean();

        // The two dialogs differ only in their title and in the last argument, 1 for the morning
        // dialog and 2 for the afternoon one.
        mAmDialog = new TwelveHourDialog(this, getResources().getString(R.string.beforenoon) +
                getResources().getString(R.string.special_time_choose),1);
        mPmDialog = new TwelveHourDialog(this, getResources().getString(R.string.afternoon)+
                getResources().getString(R.string.special_time_choose),2);

        // 默认值, 直到服务器返回
        mSitLongBean.setMemberId(memberId);
        mSitLongBean.setHolderId(holderId);

        // Placeholder ranges shown until the reply arrives; no repeat expression is set, so
        // isWeekDayChoosed gets null and every weekday box starts unchecked.
        mSitLongBean.setAmSec("08:00-11:59");
        mSitLongBean.setPmSec("02:30-08:00");
        mSitLongBean.setFrequency(currentFrequency);
        setViewContent(mSitLongBean);

        // Registered after the default fill, so the defaults don't run its branch of
        // onCheckedChanged; later setChecked calls from setViewContent do whenever they change the
        // state.
        mDisableChk.setOnCheckedChangeListener(this);
        tvDisable.setText(R.string.title_sit_long);

        SWHttpApi.getHodlerSitLongStatus(this,memberId,holderId);
        ProgressHUD.showProgress(this, R.string.getting_infomation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Labels are reapplied on every resume from the first seven entries of week_days, in the
        // same order as mWeekChkList.
        String[] array = getResources().getStringArray(R.array.week_days);
        for (int i = 0; i < 7; i++) {
            mWeekChkList.get(i).setText(array[i]);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the on/off box records currentStatus and shows or hides the settings block; each
        // weekday box, including changes made by setViewContent, just gets a check icon on the
        // right when checked and none otherwise.
        if (buttonView == mDisableChk) {
            currentStatus = isChecked;
            mSettingLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (!isChecked || !showHint) {
                showHint = true;
            }
        } else {
            buttonView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    isChecked ? getResources().getDrawable(R.drawable.icon_chosed) : null,
                    null);
        }
    }

    /**
     * 标题右侧文本被点击.
     */
    @Event(value = {R.id.act_abs_btn_right, R.id.watch_set_rang_layout_after,
            R.id.watch_set_rang_layout_before, R.id.watch_set_rang_btn_add,R.id.watch_set_tv_info})
    private void onClick(View v) {
        // Save and the two range rows are handled; the add button and the info text are bound too,
        // but they fall to the default branch and do nothing.
        switch (v.getId()) {
            case R.id.act_abs_btn_right:
                saveTimeRange();
                break;
            case R.id.watch_set_rang_layout_after:
                if (currentHolder.isAdmin()) {
                    // The dialog is seeded with the label's current text and writes the picked
                    // range back as start-end; saveTimeRange later sends that label text as the
                    // afternoon range.
                    mPmDialog.show(mAfternoonTv.getText().toString(), (start_time, amStartTime, amEndTime, pmStartTime, pmEndTime, hh, mm) -> {
                        mAfternoonTv.setText(amStartTime + "-" + amEndTime);
                    });
                }
                break;
            case R.id.watch_set_rang_layout_before:
                // A non-admin tapping either range row gets no dialog.
                if (currentHolder.isAdmin()) {
                    mAmDialog.show(mBeforenoonTv.getText().toString(), (start_time, amStartTime, amEndTime, pmStartTime, pmEndTime, hh, mm) -> {
                        mBeforenoonTv.setText(amStartTime + "-" + amEndTime);
                    });
                }
                break;
            default:
                break;

        }
    }

    /**
     * 保存时间段.
     */
    private void saveTimeRange() {
        // An empty, non-numeric or out-of-range interval keeps the previous value.
        try {
            // Example: an empty field keeps currentFrequency, "abc" throws, is logged and keeps
            // it, and "45" sets 45.
            currentFrequency = mGapEv.getText().toString().isEmpty() ? currentFrequency : Integer.parseInt(mGapEv.getText().toString());
        } catch (NumberFormatException e) {
            LogUtil.e("invalid interval: " + mGapEv.getText().toString());
        }
        // Status is taken from the checkbox itself, so it matches what the user sees at save time.
        currentStatus = mDisableChk.isChecked();
        StringBuilder sb = new StringBuilder();

        // One character per weekday box in list order: with only boxes 0 and 2 checked this builds
        // "1010000", the same form isWeekDayChoosed reads.
        for (int i = 0; i < mWeekChkList.size(); i++) {
            sb.append(mWeekChkList.get(i).isChecked() ? '1' : '0');
        }

        // Ranges are sent exactly as the labels show them, as written by formatTime or by the
        // twelve-hour dialogs.
        String beforeNoon = mBeforenoonTv.getText().toString();
        String afternoon = mAfternoonTv.getText().toString();
        LogUtil.e("mAfternoonTv.getText():" + mAfternoonTv.getText().toString()+",pmSec="+afternoon);
        LogUtil.d("上午时段：" + beforeNoon + "\n" + "下午时段：" + afternoon);
        SWHttpApi.setHolderSitLongStatus(this,memberId,holderId,beforeNoon,afternoon,sb.toString(),currentFrequency,currentStatus);
        ProgressHUD.showProgress(this, R.string.secourity_edit);
    }

    @Override
    public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> data, Object refs) {
        if (success) {
            switch (api) {
                case SIT_LONG_HINT_GET:
                    ProgressHUD.dismissProgress(this);
                    SitLongBean result = (SitLongBean) data.getObject();
                    // Frequency and status are copied into fields too, so a later save with an
                    // empty interval field sends the server's value.
                    currentFrequency = result.getFrequency();
                    currentStatus = result.isStatus();
                    setViewContent(result);
                    break;
                case SIT_LONG_HINT_SET:
                    // A successful save shows a success hint and closes the screen; a failure
                    // keeps it open and shows the server message.
                    ProgressHUD.dismissProgress(this, true, R.string.sucess);
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            ProgressHUD.dismissProgress(this, false, message);
        }
    }
    private boolean showHint = true;

    /**
     * Writes a bean into every input; setChecked here runs onCheckedChanged, which refreshes the
     * check icons and the settings block's visibility. The weekday boxes and the interval field
     * are enabled only for admins.
     */
    private void setViewContent(SitLongBean sitLongBean) {
        mGapEv.setText("" + sitLongBean.getFrequency());
        for (int i = 0; i < mWeekChkList.size(); i++) {
            mWeekChkList.get(i).setChecked(isWeekDayChoosed(sitLongBean.getRepeatExpression(), i));
            mWeekChkList.get(i).setEnabled(currentHolder.isAdmin());
        }
        mDisableChk.setChecked(sitLongBean.isStatus());
        //time reformat
        mBeforenoonTv.setText(formatTime(sitLongBean.getAmSec()));
        mAfternoonTv.setText(formatTime(sitLongBean.getPmSec()));
        mGapEv.setEnabled(currentHolder.isAdmin());
    }

    /**
     * Zero-pads each hour and minute below 10, so "8:0-11:59" becomes "08:00-11:59" and two-digit
     * parts are kept as they are. Expects "h:m-h:m": a null input, a missing dash or colon, or a
     * part that isn't a number throws.
     */
    private String formatTime(String date) {
        StringBuilder sb = new StringBuilder();
        String[] time = date.split("-");
        String[] t1 = time[0].split(":");
        String[] t2 = time[1].split(":");
        String a = t1[0];
        String b = t1[1];
        String c = t2[0];
        String d = t2[1];
        int ai = Integer.parseInt(a), bi = Integer.parseInt(b);
        int ci = Integer.parseInt(c), di = Integer.parseInt(d);
        return sb.append((ai < 10) ? ("0" + ai) : a)
                .append(":")
                .append((bi < 10) ? ("0" + bi) : b)
                .append("-")
                .append(ci < 10 ? ("0" + ci) : c)
                .append(":")
                .append(di < 10 ? ("0" + di) : d).toString();
    }

    /**
     * 该工作日是否被选择.
     *
     * @param weekDays 工作日字符串
     * @param day      工作日对应的数字(0 ~ 6)
     * @return 该工作日是否被选择
     */
    private boolean isWeekDayChoosed(String weekDays, int day) {
        // Example: "0110000" with day 1 gives true; null, or a string no longer than day, gives
        // false instead of throwing.
        return weekDays != null && day < weekDays.length() && weekDays.charAt(day) == '1';
    }
}
