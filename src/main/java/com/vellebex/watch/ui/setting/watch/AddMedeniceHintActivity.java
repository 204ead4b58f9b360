/*
 * Edits one medicine reminder. It takes the reminder passed in the "holder_medicine" extra, or
 * builds a default one for the current time, and lets the user change its name, time and weekly
 * repeat days before returning it. The stored 24-hour "HH:mm" string is split into an AM/PM index,
 * a 1–12 hour and a minute, all held in fields. Three wheels start from those fields and write
 * back to them when scrolling stops. Week checkboxes edit a seven-character '0'/'1' string in
 * place. Saving turns the wheel fields back into a timestamp and a string and hands the updated
 * object back through the same extra key as the activity result.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.EditTextUtils;
import com.vellebex.utils.ScreenUtils;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.MedeniceInfoDTO;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.wheel.ArrayWheelAdapter;
import com.vellebex.widget.wheel.OnWheelScrollListener;
import com.vellebex.widget.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

public class AddMedeniceHintActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    @ViewInject(R.id.medicine_set_edt_tag)
    private EditText medicineTagEdt;

    @ViewInject(R.id.medenice_set_wheel_noon)
    private WheelView mNoonWheel;

    @ViewInject(R.id.medenice_set_wheel_hour)
    private WheelView mHourWheel;

    @ViewInject(R.id.medenice_set_wheel_minute)
    private WheelView mMinuteWheel;

    @ViewInject(R.id.rl_wheel)
    private RelativeLayout rlwheel;

    /**
     * Index on the AM/PM wheel: 0 for the first item (before noon), 1 for the second. It is set by
     * initData and by the wheel's scroll listener.
     */
    private int currentNoon;
    /**
     * Hour on the 12-hour wheel, 1 to 12 while editing. getMedeniceTime writes the 24-hour value
     * back into this field.
     */
    private int currentHour;
    /**
     * Minute from 0 to 59, equal to the minute wheel's item index.
     */
    private int currentMinite;
    private MedeniceInfoDTO medeniceInfoDTO;
    private List<CheckBox> mWeekChkList;
    /**
     * Working copy of the repeat expression. Each checkbox listener overwrites one character, and
     * saving stores the result into the DTO.
     */
    private StringBuffer sbRepeatExpression;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithRightText(R.layout.activity_medenice_edit, R.string.edit_medenice, R.string.save, this,
                true);
        medeniceInfoDTO = (MedeniceInfoDTO) getIntent().getSerializableExtra(
                "holder_medicine");
        // No reminder was passed in, so a new one starts at the current time with no repeat days.
        // This gives initData a valid "HH:mm" string to parse.
        if (medeniceInfoDTO == null) {
            long curTime = System.currentTimeMillis();
            Date date = new Date(curTime);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            medeniceInfoDTO = new MedeniceInfoDTO();
            medeniceInfoDTO.setMedicineName(getResources().getString(R.string.title_medicine_hint));
            medeniceInfoDTO.setMedicineTimeStr(format.format(date));
            medeniceInfoDTO.setMedicineTime(curTime);
            medeniceInfoDTO.setRepeatExpression("0000000");
            medeniceInfoDTO.setRepeatFlag(0);
        }

        // Order matters here: initData fills the time fields that initWheelView uses for the
        // starting wheel positions, and both need medeniceInfoDTO to be set above.
        initData();
        initWeekChkList();
        initWheelView();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Builds today's date at the chosen time, with seconds and milliseconds zeroed, and returns it
     * in milliseconds.
     */
    public long getMedeniceTime() {

        // 12-hour wheel value to 24-hour clock
        if (currentNoon == 0) {
            // Before noon, only 12 can reach this branch, and 12 AM becomes hour 0; hours 1 to 11
            // stay as they are.
            if (currentHour >= 12)
                currentHour = 0;
        } else {
            // After noon, 12 PM stays 12 and hours 1 to 11 gain 12, so 3 PM becomes 15.
            if (currentHour >= 12)
                currentHour = 12;
            else
                currentHour += 12;
        }

        LogUtil.d("currentHour:" + currentHour);

        // Calendar.getInstance starts from the current moment, so only the time of day changes and
        // the date stays today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, currentHour);
        calendar.set(Calendar.MINUTE, currentMinite);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        LogUtil.d("设置后的闹钟时间：" + CommonUtils.time2Date(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss"));

        return calendar.getTimeInMillis();
    }

    public void initWheelView() {

        // The item order fixes what currentNoon means: index 0 is before noon, index 1 is after
        // noon.
        String[] noonItems = {getResources().getString(R.string.beforenoon), getResources().getString(R.string.afternoon)};

        // The labels run from "01" to "12", so the item index is always the hour minus one.
        String[] hourItems = new String[12];
        for (int i = 1; i <= 12; i++) {
            if (i < 10) {
                hourItems[i - 1] = "0" + i;
            } else {
                hourItems[i - 1] = "" + i;
            }
        }

        // The labels run from "00" to "59", so the item index equals the minute.
        String[] minuteItems = new String[60];
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minuteItems[i] = "0" + i;
            } else {
                minuteItems[i] = "" + i;
            }
        }

        int sizePx;
        int sizePxUnSelected;

        sizePx = ScreenUtils.dpToPxInt(this, 25);
        sizePxUnSelected = ScreenUtils.dpToPxInt(this, 20);
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(noonItems);
        mNoonWheel.setAdapter(adapter);
        mNoonWheel.setTextSize(sizePx, sizePxUnSelected);
        // With only two items this wheel does not wrap, while the hour and minute wheels do.
        mNoonWheel.setCyclic(false);
        mNoonWheel.setVisibleItems(5);

        mNoonWheel.setCurrentItem(currentNoon, false);
        mNoonWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The field updates only when a scroll finishes, not while the wheel is moving.
                currentNoon = wheel.getCurrentItem();
            }
        });

        sizePx = ScreenUtils.dpToPxInt(this, 25);
        sizePxUnSelected = ScreenUtils.dpToPxInt(this, 20);
        adapter = new ArrayWheelAdapter(hourItems);
        mHourWheel.setAdapter(adapter);
        mHourWheel.setTextSize(sizePx, sizePxUnSelected);
        mHourWheel.setCyclic(true);
        mHourWheel.setVisibleItems(5);
        // The wheel index is the hour minus one, so hour 12 maps to the last item, 11.
        mHourWheel.setCurrentItem(currentHour - 1, false);
        mHourWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Turns the index back into a 1–12 hour; for example, item 0 gives hour 1.
                currentHour = wheel.getCurrentItem() + 1;
                Log.d("currentHour", "currentHour:" + currentHour);
            }
        });

        // The minute wheel reuses the text sizes computed for the hour wheel.
        adapter = new ArrayWheelAdapter(minuteItems);
        mMinuteWheel.setAdapter(adapter);
        mMinuteWheel.setTextSize(sizePx, sizePxUnSelected);
        mMinuteWheel.setCyclic(true);
        mMinuteWheel.setVisibleItems(5);
        mMinuteWheel.setCurrentItem(currentMinite, false);
        mMinuteWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                currentMinite = wheel.getCurrentItem();
            }
        });

        // Posted so that it runs after layout, when rlwheel has a real height to measure.
        rlwheel.post(new Runnable() {
            @Override
            public void run() {
                int rlwheelHeight = rlwheel.getHeight();

                LogUtil.d("rlwheelHeight:" + rlwheelHeight);
                View topLine = new View(AddMedeniceHintActivity.this);
                RelativeLayout.LayoutParams topLineParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dpToPxInt(AddMedeniceHintActivity.this, 1));
                topLine.setBackgroundColor(getResources().getColor(R.color.border_color));
                // Places the line half an item above the middle of the area inside the padding,
                // using the AM/PM wheel's item height for all three wheels. With a height of 300,
                // no padding and an item height of 50, this line sits at 125 and the bottom line
                // at 175, framing the selected row.
                topLineParams.topMargin = (rlwheelHeight - rlwheel.getPaddingTop() - rlwheel.getPaddingBottom()) / 2 - mNoonWheel.getItemHeight() / 2;
                topLine.setLayoutParams(topLineParams);
                rlwheel.addView(topLine);

                View bottomLine = new View(AddMedeniceHintActivity.this);
                RelativeLayout.LayoutParams bottomLineParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dpToPxInt(AddMedeniceHintActivity.this, 1));
                bottomLine.setBackgroundColor(getResources().getColor(R.color.border_color));
                bottomLineParams.topMargin = (rlwheelHeight - rlwheel.getPaddingTop() - rlwheel.getPaddingBottom()) / 2 + mNoonWheel.getItemHeight() / 2;
                bottomLine.setLayoutParams(bottomLineParams);
                rlwheel.addView(bottomLine);
            }
        });
    }

    /**
     * Splits the stored "HH:mm" string into the 12-hour fields. The string must contain a colon
     * with numbers on both sides, or the split and parse throw.
     */
    public void initData() {
        SimpleDateFormat simpleDateFormatHH = new SimpleDateFormat("HH");
        SimpleDateFormat simpleDateFormatmm = new SimpleDateFormat("mm");
        String strHour = medeniceInfoDTO.getMedicineTimeStr().split(":")[0];
        String strMinite = medeniceInfoDTO.getMedicineTimeStr().split(":")[1];
        currentHour = Integer.parseInt(strHour);
        // Hours 0–11 are before noon, with 0 shown as 12, so "00:30" gives index 0, hour 12,
        // minute 30. Hours 12–23 are after noon, with 13–23 reduced by 12, so "13:05" gives index
        // 1, hour 1.
        if (currentHour < 12) {
            currentNoon = 0;
            if (currentHour == 0)
                currentHour = 12;
        } else {
            currentNoon = 1;
            if (currentHour > 12)
                currentHour -= 12;
        }

        currentMinite = Integer.parseInt(strMinite);

        medicineTagEdt.setText(medeniceInfoDTO.getMedicineName());
        // Puts the cursor after the existing name.
        medicineTagEdt.setSelection(medicineTagEdt.getText().length());
    }

    /**
     * Binds the seven checkboxes, found by id names ending in 0 to 6, to the first seven
     * characters of the repeat expression. The expression must be at least seven characters long.
     */
    public void initWeekChkList() {
        mWeekChkList = new ArrayList<>();

        char[] weekArray = medeniceInfoDTO.getRepeatExpression().toCharArray();

        sbRepeatExpression = new StringBuffer(medeniceInfoDTO.getRepeatExpression());

        for (int i = 0; i < 7; i++) {
            final CheckBox chkBox = (CheckBox) findViewById(
                    getResources().getIdentifier(String.format("watch_set_rang_chk%d", i), "id", getPackageName()));

            // The checked state and icon are set before the listener is attached, so this initial
            // check does not rewrite sbRepeatExpression.
            if ('1' == weekArray[i]) {
                chkBox.setChecked(true);
                Drawable drawableTop = getResources().getDrawable(R.drawable.icon_chosed);
                chkBox.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableTop, null);
            }

            final int finalI = i;
            chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Drawable drawableTop = null;
                    if (isChecked) {
                        drawableTop = getResources().getDrawable(R.drawable.icon_chosed);
                        // Deleting and then inserting keeps the length the same and replaces only
                        // this day's character; checking index 2 turns "0000000" into "0010000".
                        sbRepeatExpression.deleteCharAt(finalI);
                        sbRepeatExpression.insert(finalI, "1");
                    } else {
                        sbRepeatExpression.deleteCharAt(finalI);
                        sbRepeatExpression.insert(finalI, "0");
                    }
                    // A null drawable clears the icon when the box is unchecked.
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableTop, null);
                }
            });
            mWeekChkList.add(chkBox);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The labels are set by index, so week_days needs at least seven entries in checkbox
        // order.
        String[] weekStrs = getResources().getStringArray(R.array.week_days);
        for (int i = 0; i < 7; i++) {
            mWeekChkList.get(i).setText(weekStrs[i]);
        }

        EditTextUtils.limitInput(medicineTagEdt, 32);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        switch (v.getId()) {
            // The back button closes the screen without setting a result.
            case R.id.act_abs_btn_left:
                finish();
                break;
            case R.id.act_abs_btn_right:
                // An empty name blocks saving and keeps the screen open.
                if (TextUtils.isEmpty(medicineTagEdt.getText().toString())) {
                    ToastUtil.show(this, R.string.please_input_medenice_tag);
                    return;
                }
                // The time is computed from the wheels and then reformatted as "HH:mm", so the
                // string and the timestamp agree. For example, after noon with hour 3 and minute 5
                // gives "15:05".
                medeniceInfoDTO.setMedicineTime(getMedeniceTime());
                String strMedicineTime = CommonUtils.time2Date(medeniceInfoDTO.getMedicineTime(), "HH:mm");
                medeniceInfoDTO.setMedicineTimeStr(strMedicineTime);
                medeniceInfoDTO.setMedicineName(medicineTagEdt.getText().toString());
                medeniceInfoDTO.setRepeatExpression(sbRepeatExpression.toString());
                // The reminder is returned under the same key it was read from, with the list
                // screen's result code.
                data.putExtra("holder_medicine", medeniceInfoDTO);
                setResult(MedeniceHintListActivity.RESULT_CODE, data);
                finish();
                return;
            default:
                break;
        }
    }
}
