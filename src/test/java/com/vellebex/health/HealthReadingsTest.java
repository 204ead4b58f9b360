package com.vellebex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellebex.main.MainTabTestCase;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.ui.setting.watch.BloodOxygenActivity;
import com.vellebex.watch.ui.setting.watch.BloodPressureActivity;
import com.vellebex.watch.ui.setting.watch.HeartRateActivity;
import com.vellebex.watch.ui.setting.watch.HistoryPhysicalRecordActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CalendarView;
import com.vellebex.widget.ProgressHUD;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Heart rate, blood pressure and blood oxygen of an elder's watch: from the settings grid, today's
 * newest reading against its normal range with the day's list, and other days in the history.
 */
public class HealthReadingsTest extends MainTabTestCase {

    private long holderId;

    private MainTabActivity elderWatch() throws InterruptedException {
        account("ann@example.com", "secret1", "5550001");
        User user = signIn("ann@example.com", "secret1");
        holderId = watch(user, "Grandpa", "200", "860000000000001");
        return startMain();
    }

    private void reading(String collection, String dateField, int daysAgo, String time, Object... fields) {
        Map<String, Object> r = new HashMap<>();
        r.put("holderId", holderId);
        r.put(dateField, day(daysAgo) + " " + time);
        for (int i = 0; i < fields.length; i += 2) r.put((String) fields[i], fields[i + 1]);
        server.store().add(collection, r);
    }

    private static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    private static int ring(View v) {
        return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void heartRateShowsTodayAgainstItsRangeAndHistoryStepsThroughDays() throws Exception {
        MainTabActivity main = elderWatch();
        reading("heartRate", "testDate", 0, "08:00:00", "heartRate", 72);
        reading("heartRate", "testDate", 0, "09:30:00", "heartRate", 120);
        reading("heartRate", "testDate", 1, "10:00:00", "heartRate", 65);
        reading("heartRate", "testDate", 3, "11:00:00", "heartRate", 58);

        Intent intent = openCell(main, R.string.title_heart_rate);
        assertEquals(HeartRateActivity.class.getName(), intent.getComponent().getClassName());
        HeartRateActivity heart = Robolectric.buildActivity(HeartRateActivity.class, intent).setup().get();
        idleUntil(() -> text(heart, R.id.tv_heart_now).equals("120"));
        assertEquals("60-100", text(heart, R.id.tv_heart_rate_scope));
        assertEquals(heart.getColor(R.color.color_heart_error_inner), ring(heart.findViewById(R.id.rl_curr_heart_inner)));
        String list = rows(heart.findViewById(R.id.recy_heart_record));
        assertTrue(list, list.contains(day(0) + " 08:00:00 72") && list.contains("09:30:00 120"));

        click(heart, R.id.btnLeftBottom);
        Intent historyIntent = shadowOf(heart).getNextStartedActivity();
        assertEquals(3, historyIntent.getIntExtra("type", 0));
        HistoryPhysicalRecordActivity history = Robolectric.buildActivity(HistoryPhysicalRecordActivity.class, historyIntent).setup().get();
        ViewGroup records = history.findViewById(R.id.recy_history_record);
        idleUntil(() -> rows(records).contains("120"));
        assertFalse(history.findViewById(R.id.tvNextDay).isEnabled());

        click(history, R.id.tvLastDay);
        idleUntil(() -> rows(records).contains("65"));
        assertEquals(day(1).substring(5), text(history, R.id.tvCalendar));
        assertFalse(rows(records).contains("120"));
        assertTrue(history.findViewById(R.id.tvNextDay).isEnabled());

        // A day picked in the calendar
        click(history, R.id.tvCalendar);
        CalendarView calendar = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.calendar);
        pick(calendar, 3);
        idleUntil(() -> rows(records).contains("58"));
        assertEquals(day(3).substring(5), text(history, R.id.tvCalendar));

        click(history, R.id.tvNextDay);
        idleUntil(() -> history.findViewById(R.id.tvNoRecorrdData).getVisibility() == View.VISIBLE);
    }

    /** Taps the day some days ago in the calendar, paging back a month when it lies there. */
    private void pick(CalendarView calendar, int daysAgo) {
        Calendar target = Calendar.getInstance();
        target.add(Calendar.DATE, -daysAgo);
        if (target.get(Calendar.MONTH) != calendar.getmonth()) {
            ((View) calendar.getParent()).findViewById(R.id.calendarLeft).performClick();
        }
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, 0));
        calendar.layout(0, 0, 700, calendar.getMeasuredHeight());
        Calendar first = (Calendar) target.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int cell = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7 + target.get(Calendar.DAY_OF_MONTH) - 1;
        int rows = 1 + (cell - target.get(Calendar.DAY_OF_MONTH) + 1 + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        float x = (cell % 7 + 0.5f) * 100, y = (cell / 7 + 1.5f) * calendar.getHeight() / rows;
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void bloodPressureAndOxygenShowTodayAgainstTheirRanges() throws Exception {
        MainTabActivity main = elderWatch();
        reading("bloodPressure", "reportDate", 0, "07:00:00", "lowPressure", 80, "highPressure", 125);
        reading("bloodOxygen", "reportDate", 0, "07:05:00", "bloodOxygen", 91);

        BloodPressureActivity pressure = Robolectric.buildActivity(BloodPressureActivity.class,
                openCell(main, R.string.title_blood_pressure)).setup().get();
        idleUntil(() -> text(pressure, R.id.tv_pressure_high).equals("125"));
        assertEquals("80", text(pressure, R.id.tv_pressure_low));
        assertEquals(pressure.getString(R.string.stv_status_normal), text(pressure, R.id.tv_pressure_status));
        assertEquals(pressure.getColor(R.color.color_heart_normal_inner), ring(pressure.findViewById(R.id.rl_curr_pressure_inner)));
        assertTrue(rows(pressure.findViewById(R.id.recy_pressure_record)).contains("125"));

        BloodOxygenActivity oxygen = Robolectric.buildActivity(BloodOxygenActivity.class,
                openCell(main, R.string.title_blood_oxygen)).setup().get();
        idleUntil(() -> text(oxygen, R.id.tv_oxygen_now).equals("91"));
        assertEquals("95-100", text(oxygen, R.id.tv_oxygen_scope));
        assertEquals(oxygen.getColor(R.color.color_heart_error_inner), ring(oxygen.findViewById(R.id.rl_curr_oxygen_inner)));
    }

    @Test
    public void aDayWithoutReadingsShowsDashesAndAFailedCallShowsTheNetworkError() throws Exception {
        MainTabActivity main = elderWatch();
        HeartRateActivity heart = Robolectric.buildActivity(HeartRateActivity.class,
                openCell(main, R.string.title_heart_rate)).setup().get();
        idleUntil(() -> !ProgressHUD.isShowing(heart));
        assertEquals("— —", text(heart, R.id.tv_heart_now));
        assertEquals(View.GONE, heart.findViewById(R.id.tv_heart_unit).getVisibility());

        click(heart, R.id.btnLeftBottom);
        Intent historyIntent = shadowOf(heart).getNextStartedActivity();
        server.stop();
        for (Class<? extends Activity> screen : Arrays.asList(HeartRateActivity.class, BloodOxygenActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen, openCell(main, screen == HeartRateActivity.class
                    ? R.string.title_heart_rate : R.string.title_blood_oxygen)).setup().get();
            assertNetworkError(activity);
        }
        assertNetworkError(Robolectric.buildActivity(HistoryPhysicalRecordActivity.class, historyIntent).setup().get());
    }

    private void assertNetworkError(Activity activity) throws InterruptedException {
        String error = activity.getString(R.string.unknown_network_error);
        idleUntil(() -> error.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogHud_Msg)).getText().toString()));
    }
}
