/*
 * Shows a bottom popup with three wheels: a year range ending at the current year, months 01 to
 * 12, and the days of the chosen month. Year and month changes rebuild the day wheel through
 * updateDays, so its length always matches the month and the chosen day is clamped. setDate,
 * called by the constructor and by show, turns a "yyyy-MM-dd" string into wheel positions. onClick
 * turns the positions back into such a string.
 */
package com.vellebex.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.vellebex.watchfamily.R;
import com.vellebex.widget.wheel.ArrayWheelAdapter;
import com.vellebex.widget.wheel.OnWheelChangedListener;
import com.vellebex.widget.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择: year, month and day wheels at the bottom of the screen. The chosen date goes to the
 * data listener as "yyyy-MM-dd".
 */
public class DateWindow extends PopupWindow implements View.OnClickListener {
    /** The years a birthday may lie in, counting back from this year. */
    public static final int BIRTHDAY_YEAR_VALUE = 100;

    /**
     * Kept so show can reach the decor view that the popup is anchored to.
     */
    private final Activity mActivity;
    private final WheelView yearWheel, monthWheel, dayWheel;
    /**
     * Wheel index i stands for year mFirstYear + i, and mYears is the wheel's length.
     */
    private final int mFirstYear, mYears;
    private OnDataListener mListener;

    public interface OnDataListener {
        void onData(String date);
    }

    /**
     * @param years how many years, up to this one, the year wheel offers
     */
    public DateWindow(Activity activity, int years) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_date_window, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mActivity = activity;
        mYears = years;
        // If the current year is Y, years = 100 gives a first year of Y - 99, so the last wheel
        // entry is Y itself.
        mFirstYear = Calendar.getInstance().get(Calendar.YEAR) - years + 1;
        setFocusable(true);
        // A background is set so the focusable popup closes on a touch outside it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = getContentView();
        yearWheel = view.findViewById(R.id.date_year);
        monthWheel = view.findViewById(R.id.date_month);
        dayWheel = view.findViewById(R.id.date_day);
        view.findViewById(R.id.date_cancel).setOnClickListener(this);
        view.findViewById(R.id.date_ok).setOnClickListener(this);

        String[] yearItems = new String[years];
        for (int i = 0; i < years; i++) {
            yearItems[i] = String.valueOf(mFirstYear + i);
        }
        yearWheel.setAdapter(new ArrayWheelAdapter<String>(yearItems));
        monthWheel.setAdapter(new ArrayWheelAdapter<String>(numbers(12)));
        // The month and day wheels wrap around; the year wheel does not.
        monthWheel.setCyclic(true);
        dayWheel.setCyclic(true);
        // Only year and month changes trigger a rebuild; moving the day wheel changes nothing
        // else.
        OnWheelChangedListener updateDays = (wheel, oldValue, newValue) -> updateDays();
        yearWheel.addChangingListener(updateDays);
        monthWheel.addChangingListener(updateDays);
        // Starts on today so the day wheel is built before the first show.
        setDate(null);
    }

    private static String[] numbers(int count) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            // Two digits with a leading zero, so index 0 is "01" and each label is its one-based
            // number.
            labels[i] = String.format(Locale.US, "%02d", i + 1);
        }
        return labels;
    }

    /**
     * Gives the day wheel as many days as the chosen month has.
     */
    private void updateDays() {
        Calendar month = Calendar.getInstance();
        // clear() drops the current time fields, so only the year, month and day set next count.
        month.clear();
        // The month wheel index is already Calendar's zero-based month, so index 1 is February.
        month.set(mFirstYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Keeps the day inside the new month. Day 31 (index 30) moved to a 30-day month becomes
        // index 29, the 30th.
        int day = Math.min(dayWheel.getCurrentItem(), days - 1);
        // The adapter is replaced each time, which is why the day is read before this line and set
        // after it.
        dayWheel.setAdapter(new ArrayWheelAdapter<String>(numbers(days)));
        dayWheel.setCurrentItem(day);
    }

    public void setDataListener(OnDataListener listener) {
        mListener = listener;
    }

    /**
     * Sets the wheels to date ("yyyy-MM-dd"); today when it is empty or does not parse. A year
     * outside the wheel goes to its nearest end.
     */
    public void setDate(String date) {
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            try {
                // A string that does not parse falls back to the current date.
                cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            } catch (ParseException e) {
                cal = Calendar.getInstance();
            }
        }
        // Clamped to 0 through mYears - 1. A date before the first year picks the first entry, and
        // one after this year picks the last.
        int year = Math.max(0, Math.min(mYears - 1, cal.get(Calendar.YEAR) - mFirstYear));
        yearWheel.setCurrentItem(year);
        monthWheel.setCurrentItem(cal.get(Calendar.MONTH));
        // The day list is rebuilt for the new year and month before the day is set, so the day
        // lands in a list of the right length.
        updateDays();
        dayWheel.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /**
     * Shows the window at the bottom of the screen with date chosen.
     */
    public void show(String date) {
        setDate(date);
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.date_ok && mListener != null) {
            // Indices turn back into numbers: year adds mFirstYear, month and day add one. Month
            // index 2 and day index 8 therefore give "-03-09" after the year.
            mListener.onData(String.format(Locale.US, "%04d-%02d-%02d", mFirstYear + yearWheel.getCurrentItem(),
                    monthWheel.getCurrentItem() + 1, dayWheel.getCurrentItem() + 1));
        }
    }
}
