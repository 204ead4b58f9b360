/*
 * Lets the user choose the daily time window and active weekdays for a security zone and returns
 * them to the caller. It reads startHours, endHours and weekTime from the intent. The seven
 * checkboxes edit a mutable copy of weekTime in place, and TimeRangeDialog updates the hours.
 * Saving returns all three values with result code 106, while the left button finishes without a
 * result.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.TimeRangeDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class SecurityZoneTimeSettingActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    private List<CheckBox> mWeekChkList;

    @ViewInject(R.id.security_set_time)
    private TextView tv_set_time;
    @ViewInject(R.id.zone_set_time_layout)
    private LinearLayout ll_set_time;

    /**
     * Working copy of weekTime; each checkbox overwrites one character, and it is read back only
     * on save.
     */
    private StringBuffer sb;
    private TimeRangeDialog mTimeRangeDialog;
    /**
     * The 25 hourly labels from 00:00 to 24:00 offered by the time range dialog.
     */
    private String[] countries = {"00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00",
            "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00","19:00", "20:00", "21:00", "22:00", "23:00", "24:00"};

    private String startEndhours;
    private String weekTime;
    private String startHours;
    private String endHours;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this as the listener routes the title bar buttons to onClick.
        setContentViewWithRightText(R.layout.act_security_zone_setting_time_range, 0 , R.string.save,this, true);
        mTimeRangeDialog = new TimeRangeDialog(this, R.string.security_zone_time, countries);
        // Must run before initWeekChkList, which reads weekTime.
        getIntentData();

        initWeekChkList();
        ll_set_time.setOnClickListener(new MyClickListener());

    }

    public void getIntentData(){
        weekTime = getIntent().getStringExtra("weekTime");
        startHours = getIntent().getStringExtra("startHours");
        endHours = getIntent().getStringExtra("endHours");

        // For example, "08:00" and "18:00" give "08:00-18:00"; this string also seeds the dialog's
        // current selection.
        startEndhours = startHours +"-"+ endHours;
        tv_set_time.setText(startEndhours);
    }

    public void initWeekChkList() {
        mWeekChkList = new ArrayList<>();
        // weekTime must hold at least seven characters, one per checkbox. Checkbox ids are looked
        // up by name, from security_set_rang_chk0 to security_set_rang_chk6.
        char chWeek[] = weekTime.toCharArray();
        sb =  new StringBuffer(weekTime);
        for (int i = 0; i < 7; i++) {
            final CheckBox chkView = findViewById(getResources().getIdentifier(String.format("security_set_rang_chk%d", i),
                    "id", getPackageName()));
            // The initial check and icon are set before the listener is attached, so these initial
            // settings do not touch sb.
            if('1' ==  chWeek[i]){
                chkView.setChecked(true);
                Drawable chosed = getResources().getDrawable(R.drawable.icon_chosed);
                chkView.setCompoundDrawablesWithIntrinsicBounds(null, null, chosed, null);
            }
            final int position = i;
            chkView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Drawable chosed;
                if (isChecked) {
                    chosed = getResources().getDrawable(R.drawable.icon_chosed);
                    // Replaces one flag in place; unchecking index 2 of "1111111" gives "1101111".
                    sb.deleteCharAt(position);
                    sb.insert(position, "1");

                } else {
                    chosed = null;
                    sb.deleteCharAt(position);
                    sb.insert(position, "0");

                }
                buttonView.setCompoundDrawablesWithIntrinsicBounds(null, null, chosed, null);
            });
            mWeekChkList.add(chkView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Labels come from the full-name week_days array, in the same order as the flags.
        String[] week_long = getResources().getStringArray(R.array.week_days);
        for(int i=0; i< 7; i++){
            mWeekChkList.get(i).setText(week_long[i]);
        }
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
        Intent data=new Intent();
        switch (v.getId()) {
            case R.id.act_abs_btn_right:
                // Checkbox state reaches weekTime only here, while the hours come from the dialog
                // callback.
                weekTime = sb.toString();

                data.putExtra("startHours",startHours);
                data.putExtra("endHours",endHours);
                data.putExtra("weekTime",weekTime);

                // 106 is the code SecurityZoneSetActivity checks in onActivityResult.
                setResult(106, data);
                finish();
                break;
            case R.id.act_abs_btn_left:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    public class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The callback updates the hours and the label immediately, but they are returned only
            // when the screen is saved.
            mTimeRangeDialog.show(startEndhours, (startIndex, startTime, endIndex, endTime) -> {
                startHours = startTime;
                endHours = endTime;
                startEndhours = startTime + "-" + endTime;
                tv_set_time.setText(startEndhours);

            });
        }

    }

}
