/*
 * Lets the user pick a start and an end time within one half of a twelve-hour day on four cyclic
 * wheels, an hour and a minute for each end. It reports the choice with the noon flag the caller
 * supplied. The two constructors differ only in how the title is given; both build the label
 * arrays and call initWheel. show() needs a listener, can preselect the wheels from an
 * "hh:mm-hh:mm" string, and then opens the dialog. Pressing add runs dealBack, which rejects an
 * end that is not after the start, and otherwise reports and dismisses.
 */
package com.vellebex.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.vellebex.utils.ScreenUtils;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.wheel.ArrayWheelAdapter;
import com.vellebex.widget.wheel.OnWheelHourChangedListener;
import com.vellebex.widget.wheel.OnWheelHourScrollListener;
import com.vellebex.widget.wheel.WheelHourView;

public class TwelveHourDialog extends Dialog implements View.OnClickListener {
    /**
     * The start hour wheel uses mStartTimeHourArray, which begins with 12, and the end hour wheel
     * uses mEndTimeHourArray (01 to 11). Both minute wheels share mTimeMinuteArray.
     */
    private WheelHourView startTimeHour, startTimeMinute, endTimeHour, endTimeMinute;
    private OnTimeChooseListener mListener;
    private String[] mTimeMinuteArray, mStartTimeHourArray, mEndTimeHourArray;
    /**
     * Values meant for currNoon.
     */
    public final static int AM = 1;
    public final static int PM = 2;

    /**
     * Used only as the first argument of onTimeChoose, so any int the caller passes is reported
     * unchanged.
     */
    private int currNoon = AM;

    public TwelveHourDialog(Context context, int title, int currNoon) {
        super(context, R.style.dw_dialog);
        setContentView(R.layout.dialog_twelve_dtime);

        this.currNoon = currNoon;

        startTimeHour = findViewById(R.id.start_time_hour);
        startTimeMinute = findViewById(R.id.start_time_minute);
        endTimeHour = findViewById(R.id.end_time_hour);
        endTimeMinute = findViewById(R.id.end_time_minute);

        if (title > 0) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);

        int maxTextSize = ScreenUtils.getfontsize(getContext(), 35);
        int minTextSize = ScreenUtils.getfontsize(getContext(), 30);


        mStartTimeHourArray = getStartHourArray();
        mEndTimeHourArray = getEndHourArray();
        mTimeMinuteArray = getMinuteArray();

        initWheel(maxTextSize, minTextSize);
    }

    public TwelveHourDialog(Context context, String title, int currNoon) {
        super(context, R.style.dw_dialog);
        setContentView(R.layout.dialog_twelve_dtime);

        this.currNoon = currNoon;

        startTimeHour = findViewById(R.id.start_time_hour);
        startTimeMinute = findViewById(R.id.start_time_minute);
        endTimeHour = findViewById(R.id.end_time_hour);
        endTimeMinute = findViewById(R.id.end_time_minute);

        // A null or empty title keeps the layout's own title text, just as a non-positive resource
        // id does in the other constructor.
        if (title != null && !title.equals("")) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);

        int maxTextSize = ScreenUtils.getfontsize(getContext(), 35);
        int minTextSize = ScreenUtils.getfontsize(getContext(), 30);


        mStartTimeHourArray = getStartHourArray();
        mEndTimeHourArray = getEndHourArray();
        mTimeMinuteArray = getMinuteArray();

        initWheel(maxTextSize, minTextSize);
    }

    /**
     * Every wheel starts at index 0 and wraps around, so scrolling the start hour past 11 returns
     * to 12.
     */
    private void initWheel(int maxTextSize, int minTextSize) {
        startTimeHour.setTextSize(maxTextSize, minTextSize);
        startTimeHour.setVisibleItems(5);
        startTimeHour.setAdapter(new ArrayWheelAdapter<String>(mStartTimeHourArray));
        startTimeHour.setCurrentItem(0);
        startTimeHour.setCyclic(true);
        startTimeHour.addChangingListener(new OnWheelHourChangedListener() {
            @Override
            public void onChanged(WheelHourView wheel, int oldValue, int newValue) {
                endTimeHour.getCurrentItem();
            }
        });

        startTimeMinute.setTextSize(maxTextSize, minTextSize);
        startTimeMinute.setVisibleItems(5);
        startTimeMinute.setAdapter(new ArrayWheelAdapter<String>(mTimeMinuteArray));
        startTimeMinute.setCurrentItem(0);
        startTimeMinute.setCyclic(true);
        startTimeMinute.addScrollingListener(new OnWheelHourScrollListener() {
            @Override
            public void onScrollingStarted(WheelHourView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelHourView wheel) {

            }
        });

        endTimeHour.setTextSize(maxTextSize, minTextSize);
        endTimeHour.setVisibleItems(5);
        endTimeHour.setAdapter(new ArrayWheelAdapter<String>(mEndTimeHourArray));
        endTimeHour.setCurrentItem(0);
        endTimeHour.setCyclic(true);
        endTimeHour.addScrollingListener(new OnWheelHourScrollListener() {
            @Override
            public void onScrollingStarted(WheelHourView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelHourView wheel) {

            }
        });

        endTimeMinute.setTextSize(maxTextSize, minTextSize);
        endTimeMinute.setVisibleItems(5);
        endTimeMinute.setAdapter(new ArrayWheelAdapter<String>(mTimeMinuteArray));
        endTimeMinute.setCurrentItem(0);
        endTimeMinute.setCyclic(true);
        endTimeMinute.addScrollingListener(new OnWheelHourScrollListener() {
            @Override
            public void onScrollingStarted(WheelHourView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelHourView wheel) {

            }
        });
    }

    /**
     * Two-digit labels 00 to 59, so an index equals its minute value: index 5 gives "05". show()
     * matches preset minutes against these exact strings.
     */
    private String[] getMinuteArray() {
        String[] minutes = new String[60];
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minutes[i] = "0" + i;
            } else {
                minutes[i] = "" + i;
            }
        }
        return minutes;
    }

    private String[] getStartHourArray() {
        // 12 comes first because it opens the half-day; dealBack treats it as hour 0.
        String[] hours = {"12", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11"};
        return hours;
    }

    private String[] getEndHourArray() {
        // Holds only 01 to 11, so the latest end the wheels can express is 11:59.
        String[] hours = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11"};
        return hours;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add) {
            dealBack();
        } else if (v.getId() == R.id.btn_cancel) {
            // Cancel dismisses but keeps mListener, unlike a successful add, which clears it.
            dismiss();
        }
    }

    private void dealBack() {
        // Reads the displayed labels and parses them. A start hour of 12 is then changed to 0 so
        // it compares as the earliest hour.
        String startHour = mStartTimeHourArray[startTimeHour.getCurrentItem()];
        String startMinute = mTimeMinuteArray[startTimeMinute.getCurrentItem()];
        String endHour = mEndTimeHourArray[endTimeHour.getCurrentItem()];
        String endMinute = mTimeMinuteArray[endTimeMinute.getCurrentItem()];

        int startHourInt = Integer.parseInt(startHour);
        int startMinuteInt = Integer.parseInt(startMinute);
        int endHourInt = Integer.parseInt(endHour);
        int endMinuteInt = Integer.parseInt(endMinute);
        if (startHourInt == 12) {
            startHourInt = 0;
        }

        // Hours are compared first, then minutes on a tie. Start 12:30 (compared as 0:30) with end
        // 01:15 is accepted. Start 05:40 with end 05:40 or 05:20 shows the stv_time_range toast
        // and keeps the dialog open.
        if (startHourInt == endHourInt) {
            if (startMinuteInt == endMinuteInt) {
                ToastUtil.show(getContext(), getContext().getResources().getString(R.string.stv_time_range));
            } else if (startMinuteInt > endMinuteInt) {
                ToastUtil.show(getContext(), getContext().getResources().getString(R.string.stv_time_range));
            } else {
                if (mListener != null) {
                    // The strings keep the labels as shown, so a start of 12 is sent as "12:30"
                    // although it compared as 0. Clearing the listener before dismissing makes
                    // another tap report nothing.
                    mListener.onTimeChoose(currNoon, startHour + ":" + startMinute, endHour + ":" + endMinute, startHour, startMinute, endHour, endMinute);
                    mListener = null;
                    dismiss();
                }
            }
        } else if (startHourInt > endHourInt) {
            ToastUtil.show(getContext(), getContext().getResources().getString(R.string.stv_time_range));
        } else {
            if (mListener != null) {
                mListener.onTimeChoose(currNoon, startHour + ":" + startMinute, endHour + ":" + endMinute, startHour, startMinute, endHour, endMinute);
                mListener = null;
                dismiss();
            }
        }
    }

    public void show(String defaultDate, OnTimeChooseListener listener) {
        if (listener == null) {
            throw new NullPointerException("OnTimeRangeChooseListener cannot be null");
        }
        mListener = listener;
        if (defaultDate != null) {
            // Expects "hh:mm-hh:mm" with two-digit parts that match the labels: "12:00-05:30"
            // selects 12, 00, 05 and 30. Each part needs a colon, and a part with no matching
            // label leaves that wheel at index 0.
            String[] time_array = defaultDate.split("-");
            if (time_array.length == 2) {
                String sTimeString = time_array[0];
                String eTimeString = time_array[1];

                String startHourString = sTimeString.split(":")[0];
                String startMinuteString = sTimeString.split(":")[1];
                String endHourString = eTimeString.split(":")[0];
                String endMinuteString = eTimeString.split(":")[1];
                Log.d("checkTime", "sTime:" + sTimeString + "   startHour:" + startHourString + "  startMinute:" + startMinuteString);
                int startHourPos = 0;
                int startMinutePos = 0;
                int endHourPos = 0;
                int endMinutePos = 0;

                for (int i = 0; i < mStartTimeHourArray.length; i++) {
                    if (mStartTimeHourArray[i].equals(startHourString)) {
                        startHourPos = i;
                        break;
                    }
                }

                for (int i = 0; i < mTimeMinuteArray.length; i++) {
                    if (mTimeMinuteArray[i].equals(startMinuteString)) {
                        startMinutePos = i;
                        break;
                    }
                }
                // 结束时间为12点时，选中最后一项（11:59）
                if (Integer.parseInt(endHourString) == 12) {
                    endHourPos = mEndTimeHourArray.length - 1;
                    endMinutePos = mTimeMinuteArray.length - 1;
                } else {
                    for (int i = 0; i < mEndTimeHourArray.length; i++) {
                        if (mEndTimeHourArray[i].equals(endHourString)) {
                            endHourPos = i;
                            break;
                        }
                    }
                    for (int i = 0; i < mTimeMinuteArray.length; i++) {
                        if (mTimeMinuteArray[i].equals(endMinuteString)) {
                            endMinutePos = i;
                            break;
                        }
                    }
                }


                // Set unconditionally, so a preset that parses but matches nothing still moves
                // each wheel to its first entry.
                startTimeHour.setCurrentItem(startHourPos);
                startTimeMinute.setCurrentItem(startMinutePos);
                endTimeHour.setCurrentItem(endHourPos);
                endTimeMinute.setCurrentItem(endMinutePos);

            }
        }
        super.show();
    }

    public interface OnTimeChooseListener {
        /**
         * noon is the constructor's currNoon. startTime and endTime are the hour and minute labels
         * joined by a colon, and the last four arguments are those labels separately.
         */
        void onTimeChoose(int noon, String startTime, String endTime, String start_hour, String start_minute, String end_hour, String end_minute);
    }

}
