/*
 * Shows a full-width month calendar in a popup and lets the user page between months with left and
 * right arrows. The constructor inflates the layout, wires both arrows to this class and passes
 * day clicks straight to the caller's listener. After each arrow click the calendar moves, the
 * month title is refreshed, and the right arrow is shown only while the displayed month is before
 * the month captured at construction, so paging cannot go past it. setLimit gives the calendar a
 * limit date counted back from today.
 */
package com.vellebex.watch.ui.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellebex.utils.ScreenUtils;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CalendarView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * @Description: 日期选择
 */
public class CalendarPopView extends PopupWindow implements View.OnClickListener, View.OnTouchListener {


	TextView calendarCenter;
	ImageView calendarLeft;
	ImageView calendarRight;
	private CalendarView calendar;
	/**
	 * Captured once at construction, so the right-arrow check compares against this moment, not
	 * the time of the click.
	 */
	Date date;
	public CalendarPopView(Context context, CalendarView.OnItemClickListener listener) {
		super(LayoutInflater.from(context).inflate(R.layout.view_caleander, null),
				ScreenUtils.getScreenWidth(context), WindowManager.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.MyPopwindowCenter);
		setFocusable(true);
		setOutsideTouchable(true);
		// A touch that reaches the content view itself dismisses the popup (see onTouch).
		getContentView().setOnTouchListener(this);

		date = new Date();
		calendarCenter = (TextView) getContentView().findViewById(R.id.calendarCenter);
		calendarLeft = (ImageView) getContentView().findViewById(R.id.calendarLeft);
		calendarRight = (ImageView) getContentView().findViewById(R.id.calendarRight);
		calendar = (CalendarView) getContentView().findViewById(R.id.calendar);

		calendarLeft.setOnClickListener(this);
		calendarRight.setOnClickListener(this);
		calendar.setOnItemClickListener(listener);
		calendarCenter.setText(calendar.getYearAndMonth());


	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.calendarLeft:
				calendar.clickLeftMonth();
				calendarCenter.setText(calendar.getYearAndMonth());
				// Date.getYear() counts years from 1900, so adding 1900 gives the calendar year
				// that calendar.getYear() is compared with.
				if (calendar.getYear() < date.getYear()+1900 ){
					calendarRight.setVisibility(View.VISIBLE);
				}else if(calendar.getYear() == date.getYear()+1900){
					// Date.getMonth() is zero-based; this comparison assumes calendar.getMonth() uses the same
					// base.
					if (calendar.getMonth()<date.getMonth()){
						calendarRight.setVisibility(View.VISIBLE);
					}else{
						calendarRight.setVisibility(View.GONE);
					}
				}else {
					calendarRight.setVisibility(View.GONE);
				}
				break;

			case R.id.calendarRight:
				calendar.clickRightMonth();
				calendarCenter.setText(calendar.getYearAndMonth());
				if (calendar.getYear() > date.getYear()+1900 ){
					calendarRight.setVisibility(View.GONE);
				}else if(calendar.getYear() == date.getYear()+1900){
					// Once the shown month reaches the current month the right arrow is hidden;
					// any earlier year keeps it visible.
					if (calendar.getMonth()>=date.getMonth()){
						calendarRight.setVisibility(View.GONE);
					}else{
						calendarRight.setVisibility(View.VISIBLE);
					}
				}else{
					calendarRight.setVisibility(View.VISIBLE);
				}
				break;
				
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(isShowing()){
			dismiss();
		}

		// Returning true consumes the touch whether or not the popup was showing.
		return  true;
	}

	public void setLimit(int days) {
		Calendar newDate = GregorianCalendar.getInstance();
		// Subtracting days-1 counts today as the first day, so days 7 moves back six days.
		newDate.add(Calendar.DAY_OF_MONTH, -days + 1);
		calendar.setLimitCalendar(newDate);
	}
}
