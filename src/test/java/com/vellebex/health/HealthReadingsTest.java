/*
 * Checks the heart rate, blood pressure and blood oxygen screens against readings written straight
 * into the test server's store. reading dates each record relative to today, so assertions use
 * day(n) rather than fixed dates. ring reads the colour of a reading's round background to tell a
 * normal reading from an out-of-range one. Screens load asynchronously, so each check of loaded
 * text waits with idleUntil first.
 */
package com.vellebex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.vellebex.main.MainTabTestCase;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.ui.setting.watch.BloodOxygenActivity;
import com.vellebex.watch.ui.setting.watch.BloodPressureActivity;
import com.vellebex.watch.ui.setting.watch.HeartRateActivity;
import com.vellebex.watch.ui.setting.watch.HistoryPhysicalRecordActivity;
import com.vellebex.watchfamily.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Heart rate, blood pressure and blood oxygen of an elder's watch: from the settings grid, today's
 * newest reading against its normal range with the day's list, and other days in the history.
 */
public class HealthReadingsTest extends MainTabTestCase {

    /**
     * Signs in with a watch of device type 200 and returns the started main screen, whose settings
     * grid opens the health screens.
     */
    private MainTabActivity elderWatch() throws InterruptedException {
        signedInWithWatch("Grandpa", "200");
        return startMain();
    }

    /** A reading the watch reports, at the time of the day some days ago. */
    private void reading(String collection, String dateField, int daysAgo, String time, Object... fields) {
        // The date field and its value are appended to the caller's field pairs. So
        // reading("heartRate", "testDate", 0, "08:00:00", "heartRate", 72) records heartRate 72
        // with testDate set to today's date plus 08:00:00.
        Object[] all = Arrays.copyOf(fields, fields.length + 2);
        all[fields.length] = dateField;
        all[fields.length + 1] = day(daysAgo) + " " + time;
        record(collection, all);
    }

    private static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        // Locale.US keeps the digits ASCII in yyyy-MM-dd; substring(5) of the result gives the
        // MM-dd form that the history calendar label is compared with.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    private static int ring(View v) {
        // Casts the background to a GradientDrawable and compares the default colour of its colour
        // list.
        return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void heartRateShowsTodayAgainstItsRangeAndHistoryStepsThroughDays() throws Exception {
        MainTabActivity main = elderWatch();
        // There are two readings today and one each at one and three days back, which leaves day 2
        // empty for the last step.
        reading("heartRate", "testDate", 0, "08:00:00", "heartRate", 72);
        reading("heartRate", "testDate", 0, "09:30:00", "heartRate", 120);
        reading("heartRate", "testDate", 1, "10:00:00", "heartRate", 65);
        reading("heartRate", "testDate", 3, "11:00:00", "heartRate", 58);

        clickCell(main, main.getString(R.string.title_heart_rate));
        HeartRateActivity heart = follow(HeartRateActivity.class);
        // The newest of today's readings (09:30, 120) is the one shown; 120 lies outside 60-100,
        // so the ring takes the error colour.
        idleUntil(() -> text(heart, R.id.tv_heart_now).equals("120"));
        assertEquals("60-100", text(heart, R.id.tv_heart_rate_scope));
        assertEquals(heart.getColor(R.color.color_heart_error_inner), ring(heart.findViewById(R.id.rl_curr_heart_inner)));
        String list = rows(heart.findViewById(R.id.recy_heart_record));
        assertTrue(list, list.contains(day(0) + " 08:00:00 72") && list.contains("09:30:00 120"));

        click(heart.findViewById(R.id.btnLeftBottom));
        Intent historyIntent = started(HistoryPhysicalRecordActivity.class);
        // History is opened with type 3 for heart rate, and the activity is built by hand from
        // that intent.
        assertEquals(3, historyIntent.getIntExtra("type", 0));
        HistoryPhysicalRecordActivity history = Robolectric.buildActivity(HistoryPhysicalRecordActivity.class, historyIntent).setup().get();
        ViewGroup records = history.findViewById(R.id.recy_history_record);
        idleUntil(() -> rows(records).contains("120"));
        // Today is the newest day, so there is no next day to step to.
        assertFalse(history.findViewById(R.id.tvNextDay).isEnabled());

        // One day back shows only that day's 65, and the next-day button becomes usable again.
        click(history.findViewById(R.id.tvLastDay));
        idleUntil(() -> rows(records).contains("65"));
        assertEquals(day(1).substring(5), text(history, R.id.tvCalendar));
        assertFalse(rows(records).contains("120"));
        assertTrue(history.findViewById(R.id.tvNextDay).isEnabled());

        // A day picked in the calendar
        click(history.findViewById(R.id.tvCalendar));
        // The calendar pick lands on three days back, whose only reading is 58.
        tapDay(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.calendar), 3);
        idleUntil(() -> rows(records).contains("58"));
        assertEquals(day(3).substring(5), text(history, R.id.tvCalendar));

        // The next day after three days back is day 2, which has no readings, so the no-data view
        // appears.
        click(history.findViewById(R.id.tvNextDay));
        idleUntil(() -> history.findViewById(R.id.tvNoRecorrdData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void bloodPressureAndOxygenShowTodayAgainstTheirRanges() throws Exception {
        MainTabActivity main = elderWatch();
        // Today's pressure of 125 over 80 is expected to count as normal; the oxygen of 91 lies
        // below its 95-100 range.
        reading("bloodPressure", "reportDate", 0, "07:00:00", "lowPressure", 80, "highPressure", 125);
        reading("bloodOxygen", "reportDate", 0, "07:05:00", "bloodOxygen", 91);

        clickCell(main, main.getString(R.string.title_blood_pressure));
        BloodPressureActivity pressure = follow(BloodPressureActivity.class);
        idleUntil(() -> text(pressure, R.id.tv_pressure_high).equals("125"));
        assertEquals("80", text(pressure, R.id.tv_pressure_low));
        assertEquals(pressure.getString(R.string.stv_status_normal), text(pressure, R.id.tv_pressure_status));
        assertEquals(pressure.getColor(R.color.color_heart_normal_inner), ring(pressure.findViewById(R.id.rl_curr_pressure_inner)));
        assertTrue(rows(pressure.findViewById(R.id.recy_pressure_record)).contains("125"));

        clickCell(main, main.getString(R.string.title_blood_oxygen));
        BloodOxygenActivity oxygen = follow(BloodOxygenActivity.class);
        idleUntil(() -> text(oxygen, R.id.tv_oxygen_now).equals("91"));
        assertEquals("95-100", text(oxygen, R.id.tv_oxygen_scope));
        assertEquals(oxygen.getColor(R.color.color_heart_error_inner), ring(oxygen.findViewById(R.id.rl_curr_oxygen_inner)));
    }

    @Test
    public void aDayWithoutReadingsShowsDashesAndAFailedCallShowsTheNetworkError() throws Exception {
        MainTabActivity main = elderWatch();
        clickCell(main, main.getString(R.string.title_heart_rate));
        HeartRateActivity heart = follow(HeartRateActivity.class);
        loaded(heart);
        // With no readings the value shows dashes and the unit is hidden.
        assertEquals("— —", text(heart, R.id.tv_heart_now));
        assertEquals(View.GONE, heart.findViewById(R.id.tv_heart_unit).getVisibility());

        click(heart.findViewById(R.id.btnLeftBottom));
        // The history intent is taken while the server still runs, so the history screen can be
        // built from it after the server stops.
        Intent historyIntent = started(HistoryPhysicalRecordActivity.class);
        // Every later load fails, so each screen opened afterwards must show the unknown network
        // error in the HUD.
        server.stop();
        String error = app.getString(R.string.unknown_network_error);
        clickCell(main, main.getString(R.string.title_heart_rate));
        follow(HeartRateActivity.class);
        idleUntil(() -> error.equals(hud()));
        clickCell(main, main.getString(R.string.title_blood_oxygen));
        follow(BloodOxygenActivity.class);
        idleUntil(() -> error.equals(hud()));
        Robolectric.buildActivity(HistoryPhysicalRecordActivity.class, historyIntent).setup();
        idleUntil(() -> error.equals(hud()));
    }
}
