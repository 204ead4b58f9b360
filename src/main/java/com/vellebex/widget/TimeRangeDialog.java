/*
 * Lets the user pick a start and an end entry from one label array on two wheels, and reports both
 * positions and labels to a listener. The constructor inflates the layout and adds change
 * listeners that move the other wheel when start passes end. show() needs a listener, can
 * preselect both wheels from a "start-end" string, and then opens the dialog. onClick reports only
 * for the add button, but it dismisses and clears the listener for either button.
 */
package com.vellebex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vellebex.utils.ScreenUtils;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.wheel.ArrayWheelAdapter;
import com.vellebex.widget.wheel.OnWheelChangedListener;
import com.vellebex.widget.wheel.WheelView;

public class TimeRangeDialog extends Dialog implements View.OnClickListener {
    private WheelView start_time;
    private WheelView end_time;
    /**
     * Shared by both wheels, so start and end indexes refer to the same labels. The edge cases in
     * the listeners use length - 2, so the array needs at least two entries.
     */
    private String[] mTimeArray;
    private OnTimeRangeChooseListener mListener;

    public TimeRangeDialog(Context context, int title, String[] day_array) {
        super(context, R.style.dw_dialog);
        setContentView(R.layout.dialog_add_dtime);
        mTimeArray = day_array;
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);

        if (title > 0) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);

        int maxTextSize = ScreenUtils.getfontsize(getContext(), 40);
        int minTextSize = ScreenUtils.getfontsize(getContext(), 35);
        start_time.setTextSize(maxTextSize, minTextSize);
        start_time.setVisibleItems(5);
        start_time.setAdapter(new ArrayWheelAdapter<String>(mTimeArray));
        start_time.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Example with 24 labels: moving start to 10 while end is at 8 moves end to 11.
                // Moving start to the last index, 23, pulls start back to 22 and sets end to 23.
                if (newValue > end_time.getCurrentItem()) {
                    if (newValue < mTimeArray.length - 1) {
                        end_time.setCurrentItem(newValue + 1);
                    } else {
                        wheel.setCurrentItem(mTimeArray.length - 2);
                        end_time.setCurrentItem(mTimeArray.length - 1);
                    }
                }
            }
        });

        end_time.setTextSize(maxTextSize, minTextSize);
        end_time.setVisibleItems(5);
        end_time.setAdapter(new ArrayWheelAdapter<String>(mTimeArray));
        end_time.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Mirrors the start rule: moving end to 5 under a start of 7 moves start to 4, and
                // moving end to 0 forces start to 0 and end to 1.
                if (newValue < start_time.getCurrentItem()) {
                    if (newValue > 0) {
                        start_time.setCurrentItem(newValue - 1);
                    } else {
                        start_time.setCurrentItem(0);
                        wheel.setCurrentItem(1);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add) {
            int st = start_time.getCurrentItem();
            int et = end_time.getCurrentItem();
            String stime = start_time.getAdapter().getItem(st);
            String etime = end_time.getAdapter().getItem(et);
            if (mListener != null) {
                mListener.onTimeRangeChoose(st, stime, et, etime);
            }
        }
        // Both buttons reach this point, so the dialog closes and the listener is dropped either
        // way; the next use needs show() with a listener again.
        dismiss();
        mListener = null;
    }

    public void show(String defaultDate, OnTimeRangeChooseListener listener) {
        if (listener == null) {
            throw new NullPointerException("OnTimeRangeChooseListener cannot be null");
        }
        mListener = listener;
        if (defaultDate != null) {
            // Acts only when the string splits on "-" into exactly two labels, as in
            // "08:00-17:00". A label with no exact match in mTimeArray leaves that wheel where it
            // was.
            String[] date_array = defaultDate.split("-");
            if (date_array.length == 2) {
                String startDateString = date_array[0];
                String endDateString = date_array[1];

                for (int i = 0; i < mTimeArray.length; i++) {
                    if (startDateString.equals(mTimeArray[i])) {
                        start_time.setCurrentItem(i);
                    }
                    if (endDateString.equals(mTimeArray[i])) {
                        end_time.setCurrentItem(i);
                    }
                }
            }
        }
        super.show();
    }

    public interface OnTimeRangeChooseListener {
        /**
         * 时间范围已选定
         *
         * @param startDatePos 起始时间位置
         * @param startDate    起始时间
         * @param endDatePos   结束时间位置
         * @param endDate      结束时间
         */
        void onTimeRangeChoose(int startDatePos, String startDate, int endDatePos, String endDate);
    }

}
