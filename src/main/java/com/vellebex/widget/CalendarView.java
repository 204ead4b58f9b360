/*
 * Draws one month as a grid of day cells under a header row of weekday names, and turns taps back
 * into days. Everything derives from mMonth, kept on the 1st. leadingCells and rows fix the
 * layout, onDraw maps days to cells and onTouchEvent maps cells back to days, so any change to one
 * mapping must change the other. The arrow methods move mMonth and re-measure, because the number
 * of rows can change.
 */
package com.vellebex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vellebex.watchfamily.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日历: one month as a grid of days under a row of weekday names, starting with this month. A tap
 * on a day hands it to the item click listener; days before the limit or after today are grey and
 * take no tap.
 */
public class CalendarView extends View {
    private static final int COLUMNS = 7;
    /**
     * Kept on day 1 so that DAY_OF_WEEK gives the weekday of the 1st, which leadingCells needs.
     */
    private final Calendar mMonth = Calendar.getInstance();
    /**
     * Taken once at creation, so "today" is not updated while the view lives.
     */
    private final Calendar mToday = Calendar.getInstance();
    private Calendar mLimit;
    private OnItemClickListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Indexed by the Calendar constants SUNDAY (1) to SATURDAY (7).
     */
    private final String[] mWeekdays = new DateFormatSymbols().getShortWeekdays();
    private final int mTextColor, mDisabledColor, mTodayColor;

    public interface OnItemClickListener {
        void onItemClick(Date date);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 14 sp converted to pixels.
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mTextColor = getResources().getColor(R.color.widget_text_dark);
        mDisabledColor = getResources().getColor(R.color.widget_text_light);
        mTodayColor = getResources().getColor(R.color.main_color);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * @param limit the first day that may be picked
     */
    public void setLimitCalendar(Calendar limit) {
        mLimit = limit;
        invalidate();
    }

    public String getYearAndMonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(mMonth.getTime());
    }

    public int getYear() {
        return mMonth.get(Calendar.YEAR);
    }

    /**
     * @return the shown month, 0 for January
     */
    public int getMonth() {
        return mMonth.get(Calendar.MONTH);
    }

    public void clickLeftMonth() {
        mMonth.add(Calendar.MONTH, -1);
        // requestLayout because the new month may need a different number of rows.
        requestLayout();
        invalidate();
    }

    public void clickRightMonth() {
        mMonth.add(Calendar.MONTH, 1);
        requestLayout();
        invalidate();
    }

    /** Empty cells before the 1st, so that it falls under its weekday. */
    private int leadingCells() {
        // With Sunday first (1) and the 1st on a Wednesday (4): (4 - 1 + 7) % 7 = 3 blank cells.
        // With Monday first (2) and the 1st on a Sunday (1): (1 - 2 + 7) % 7 = 6.
        return (mMonth.get(Calendar.DAY_OF_WEEK) - mMonth.getFirstDayOfWeek() + COLUMNS) % COLUMNS;
    }

    private int rows() {
        int cells = leadingCells() + mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        // One header row plus rounded-up day rows: 3 blanks + 31 days = 34 cells, 5 rows, 6 in
        // all.
        return 1 + (cells + COLUMNS - 1) / COLUMNS;
    }

    private Calendar dayAt(int day) {
        Calendar cal = (Calendar) mMonth.clone();
        cal.set(Calendar.DAY_OF_MONTH, day);
        return cal;
    }

    private boolean isPickable(Calendar day) {
        // Days are compared from midnight, so any day from the limit day through today is
        // pickable.
        return (mLimit == null || !day.before(startOfDay(mLimit))) && !startOfDay(day).after(startOfDay(mToday));
    }

    private static Calendar startOfDay(Calendar cal) {
        Calendar start = (Calendar) cal.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Square cells: each row is one seventh of the width high, resolved against the parent's
        // limits.
        setMeasuredDimension(width, resolveSize(width / COLUMNS * rows(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / (float) COLUMNS;
        float cellH = getHeight() / (float) rows();
        // ascent is negative, so this shift puts the text's centre on the given y.
        float textOffset = -(mPaint.descent() + mPaint.ascent()) / 2;
        mPaint.setColor(mDisabledColor);
        for (int i = 0; i < COLUMNS; i++) {
            // Column 0 is the locale's first weekday. With Monday first (2), i = 6 gives (2 - 1 +
            // 6) % 7 + 1 = 1, Sunday.
            int weekday = (mMonth.getFirstDayOfWeek() - 1 + i) % COLUMNS + 1;
            canvas.drawText(mWeekdays[weekday], cellW * (i + 0.5f), cellH / 2 + textOffset, mPaint);
        }
        int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            // The + 1.5 in y skips the header row and centres the number in its cell.
            int cell = leadingCells() + day - 1;
            Calendar date = dayAt(day);
            boolean today = date.get(Calendar.YEAR) == mToday.get(Calendar.YEAR)
                    && date.get(Calendar.DAY_OF_YEAR) == mToday.get(Calendar.DAY_OF_YEAR);
            mPaint.setColor(!isPickable(date) ? mDisabledColor : today ? mTodayColor : mTextColor);
            canvas.drawText(String.valueOf(day), cellW * (cell % COLUMNS + 0.5f),
                    cellH * (cell / COLUMNS + 1.5f) + textOffset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taking the down event is what makes the up event reach this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || getWidth() == 0) {
            return super.onTouchEvent(event);
        }
        // The inverse of onDraw. On a 700 px wide view, x = 250 gives column 2. Row 0 is the first
        // row under the header. With 3 leading cells, row 0, column 3 is day 1.
        int column = (int) (event.getX() * COLUMNS / getWidth());
        int row = (int) (event.getY() * rows() / getHeight()) - 1;
        int day = row * COLUMNS + column - leadingCells() + 1;
        // Taps on the header or on blank cells are consumed without effect.
        if (row < 0 || day < 1 || day > mMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        Calendar date = dayAt(day);
        if (isPickable(date) && mListener != null) {
            mListener.onItemClick(date.getTime());
        }
        return true;
    }
}
