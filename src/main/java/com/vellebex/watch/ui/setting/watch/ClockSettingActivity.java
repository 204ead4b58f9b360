/*
 * Edits an alarm passed in by the caller and returns the changed object without contacting the
 * server. onCreate fills the name field, an hour wheel and a minute wheel from the alarm's stored
 * time, and seven weekday boxes from its repeat mask. save is bound to the title bar's right text.
 * It rebuilds every field from the views and returns the alarm under
 * ClockListActivity.RESULT_CODE.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.vellebex.utils.ScreenUtils;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.AlarmInfoDTO;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.wheel.ArrayWheelAdapter;
import com.vellebex.widget.wheel.WheelView;

import java.util.Calendar;
import java.util.Locale;

import org.xutils.view.annotation.ViewInject;

/**
 * Edits one alarm ("holder_alarm", id -1 when new): its name, time of day and weekdays. The alarm
 * goes back to ClockListActivity, which saves it.
 */
public class ClockSettingActivity extends BaseActivity {

    /**
     * One box per weekday in mask order: index i matches char i of the repeat expression and item
     * i of week_days.
     */
    private static final int[] WEEK_CHK_IDS = {R.id.watch_set_rang_chk0, R.id.watch_set_rang_chk1,
            R.id.watch_set_rang_chk2, R.id.watch_set_rang_chk3, R.id.watch_set_rang_chk4,
            R.id.watch_set_rang_chk5, R.id.watch_set_rang_chk6};

    @ViewInject(R.id.clock_set_edt_name)
    private EditText edtName;
    @ViewInject(R.id.clock_set_wheel_hour)
    private WheelView mHourWheel;
    @ViewInject(R.id.clock_set_wheel_minute)
    private WheelView mMinuteWheel;

    /**
     * Filled in onCreate from WEEK_CHK_IDS; save reads the boxes in the same order.
     */
    private CheckBox[] mWeekChks = new CheckBox[7];
    private AlarmInfoDTO mAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlarm = (AlarmInfoDTO) getIntent().getSerializableExtra("holder_alarm");
        // Without an alarm there is nothing to edit, so the screen closes before any layout is
        // set.
        if (mAlarm == null) {
            finish();
            return;
        }
        setContentViewWithRightText(R.layout.act_clock_setting, R.string.clock_setting, R.string.save, v -> save(), true);
        edtName.setText(mAlarm.getAlarmName());
        Calendar time = Calendar.getInstance();
        // The stored millis are read in the device's time zone, so the wheels show the local hour
        // and minute.
        time.setTimeInMillis(mAlarm.getAlarmTime());
        // A wheel's index equals its value, since item i is the text of i; for example, index 7 on
        // the hour wheel shows "07".
        initWheel(mHourWheel, 24, time.get(Calendar.HOUR_OF_DAY));
        initWheel(mMinuteWheel, 60, time.get(Calendar.MINUTE));

        String[] weekDays = getResources().getStringArray(R.array.week_days);
        String loops = mAlarm.getRepeatExpression();
        for (int i = 0; i < 7; i++) {
            mWeekChks[i] = findViewById(WEEK_CHK_IDS[i]);
            mWeekChks[i].setText(weekDays[i]);
            // Only '1' checks a box, and a missing or short mask leaves the remaining boxes off.
            // For example, "1010" checks the first and third days.
            mWeekChks[i].setChecked(loops != null && i < loops.length() && loops.charAt(i) == '1');
        }
    }

    /**
     * A cyclic wheel of "00" to count - 1.
     */
    private void initWheel(WheelView wheel, int count, int current) {
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            // Locale.US keeps ASCII digits with a leading zero, so 5 becomes "05".
            items[i] = String.format(Locale.US, "%02d", i);
        }
        wheel.setAdapter(new ArrayWheelAdapter<String>(items));
        wheel.setTextSize(ScreenUtils.dpToPxInt(this, 25), ScreenUtils.dpToPxInt(this, 20));
        // Cyclic, so scrolling wraps from 23 or 59 back to 00.
        wheel.setCyclic(true);
        wheel.setVisibleItems(5);
        // current must lie in 0..count-1, which holds for a Calendar's hour of day (0–23) and
        // minute (0–59).
        wheel.setCurrentItem(current);
    }

    /**
     * The time is today at the wheels' hour and minute; "HH:mm" is derived from it.
     */
    private void save() {
        StringBuilder loops = new StringBuilder();
        for (CheckBox chk : mWeekChks) {
            // Builds a seven-char mask in the same form onCreate reads; for example, boxes 0 and 2
            // checked give "1010000".
            loops.append(chk.isChecked() ? '1' : '0');
        }
        // Starts from now, so the date part is the day of saving. Only the hour and minute carry
        // the user's choice, and seconds and millis are zeroed.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, mHourWheel.getCurrentItem());
        time.set(Calendar.MINUTE, mMinuteWheel.getCurrentItem());
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        String name = edtName.getText().toString();
        // An empty name falls back to the screen's title text.
        mAlarm.setAlarmName(TextUtils.isEmpty(name) ? getString(R.string.clock_setting) : name);
        mAlarm.setAlarmTime(time.getTimeInMillis());
        // Formatted from the wheel indexes, so hour 7 and minute 5 give "07:05".
        mAlarm.setAlarmTimeStr(String.format(Locale.US, "%02d:%02d", mHourWheel.getCurrentItem(), mMinuteWheel.getCurrentItem()));
        mAlarm.setRepeatExpression(loops.toString());
        Intent data = new Intent();
        data.putExtra("holder_alarm", mAlarm);
        // This sets ClockListActivity.RESULT_CODE rather than RESULT_OK, so the caller must check
        // for that code.
        setResult(ClockListActivity.RESULT_CODE, data);
        finish();
    }
}
