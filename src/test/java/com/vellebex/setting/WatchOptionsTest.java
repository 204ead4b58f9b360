/*
 * Drives the watch settings screens under Robolectric and checks each change twice: once in what
 * the test server's store holds, and again on a new screen after the settings tab is reopened.
 * Each test opens settings with a string ("15", "2" or "42") that decides which rows appear; with
 * "42" the watch screen shows the call limit form instead. watchSettings reaches the watch
 * settings screen from main, and pickRange fills and confirms a time range dialog. Screens opened
 * for a result are built by hand from the intent the app started, and their results are passed
 * back with receiveResult.
 */
package com.vellebex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.vellebex.watch.ui.setting.watch.LocationModeActivity;
import com.vellebex.watch.ui.setting.watch.SceneModeActivity;
import com.vellebex.watch.ui.setting.watch.SportRemindActivity;
import com.vellebex.watch.ui.setting.watch.WatchSetTimeRangeActivity;
import com.vellebex.watch.ui.setting.watch.WatchSettingActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Watch options: switch rows, time zone, class and care time; modes and the sport reminder. */
public class WatchOptionsTest extends SettingsTabTestCase {

    /**
     * Clicks the watch setting row on main, takes the WatchSettingActivity that the click started
     * and returns it only after loaded has run on it, so callers can read its rows at once.
     */
    private WatchSettingActivity watchSettings() throws Exception {
        click(main.findViewById(R.id.stvWatchSetting));
        WatchSettingActivity w = follow(WatchSettingActivity.class);
        loaded(w);
        return w;
    }

    /** Picks start and end on a TimeRangeDialog's wheels and confirms. */
    static void pickRange(Dialog d, int start, int end) {
        ((WheelView) d.findViewById(R.id.start_time)).setCurrentItem(start);
        ((WheelView) d.findViewById(R.id.end_time)).setCurrentItem(end);
        // Confirming with btn_add hands the picked positions to the screen that opened the dialog;
        // the wheels are set by item index, not by time, so callers pass indexes.
        d.findViewById(R.id.btn_add).performClick();
    }

    @Test
    public void switchesTimeZoneAndClassTimeAreSetAndReadBack() throws Exception {
        // With "15" the watch screen has the refuse-unknown, time zone and class time rows this
        // test drives.
        openSettings("15");
        WatchSettingActivity w = watchSettings();

        // The switch is toggled on its box, and the wait ends only once the store holds "true" for
        // refusePhone, so the save has gone through before the next row is touched.
        box(w, R.id.stvRefuseUnkown).performClick();
        idleUntil(() -> "true".equals(held("refusePhone")));
        answered();

        click(w.findViewById(R.id.stvTimezone));
        Dialog zones = ShadowDialog.getLatestDialog();
        WheelView wheel = zones.findViewById(R.id.choose_wheel);
        // Every zone label is scanned and the last one ending in "(UTC+8)" is kept; if none
        // matched, the wheel would stay where it opened and the checks below could not pass.
        for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
            if (wheel.getAdapter().getItem(i).endsWith("(UTC+8)")) wheel.setCurrentItem(i);
        }
        zones.findViewById(R.id.choose_ok).performClick();
        idleUntil(() -> texts(w).contains("UTC+8"));
        // The store keeps the whole wheel label, so only its ending is checked, while the row on
        // screen reads just "UTC+8".
        assertTrue(held("timeZone").endsWith(" (UTC+8)"));

        click(w.findViewById(R.id.stvDisableInClass));
        // The time range screen is opened for a result, so it is built here from the intent the
        // app started; the same intent is needed later to hand the result back to w.
        Intent rangeIntent = started(WatchSetTimeRangeActivity.class);
        WatchSetTimeRangeActivity range = Robolectric.buildActivity(WatchSetTimeRangeActivity.class, rangeIntent).setup().get();
        loaded(range);
        ((CheckBox) range.findViewById(R.id.watch_set_rang_chk_disable)).setChecked(true);
        click(range.findViewById(R.id.watch_set_rang_layout_before));
        // The indexes step by half hours from midnight, as the stored value shows: 16 × 30 min
        // gives 08:00 and 23 × 30 min gives 11:30, so amSec becomes "08:00-11:30".
        pickRange(ShadowDialog.getLatestDialog(), 16, 23);
        click(range.findViewById(R.id.act_abs_btn_right));
        idleUntil(range::isFinishing);
        assertEquals("08:00-11:30", server.store().find("classTime", "holderId", holderId).get(0).get("amSec").getAsString());
        // A result from a hand-built activity is not delivered to w on its own, so it is passed on
        // here; the "On" check that follows relies on it.
        shadowOf(w).receiveResult(rangeIntent, shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());
        assertTrue(texts(w).contains("On"));

        // Reading back from a new screen checks the values it loads, not the views of the screen
        // that made the change.
        reopenSettingsTab();
        WatchSettingActivity again = watchSettings();
        assertTrue(box(again, R.id.stvRefuseUnkown).isChecked());
        assertTrue(texts(again).containsAll(java.util.List.of("UTC+8", "On")));
    }

    @Test
    public void locationModeIsSetWithItsSmsAndReadBack() throws Exception {
        openSettings("2");
        LocationModeActivity mode = cell("Positioning mode", LocationModeActivity.class);
        loaded(mode);
        // Choosing the tracking row and confirming stores frequency "3" and also starts an SMS to
        // 5550100.
        click(mode.findViewById(R.id.ll_track));
        click(mode.findViewById(R.id.act_abs_btn_right));
        idleUntil(mode::isFinishing);
        assertEquals("3", held("frequency"));
        Intent sms = started(Intent.ACTION_SENDTO);
        assertEquals("smsto:5550100", sms.getDataString());
        // The body is the store's latest code for the user's id, then the tracking command and a
        // last field, joined by commas.
        assertEquals(server.store().lastCode(String.valueOf(user.getId())) + ",u_sms_tracking,ann$example.com",
                sms.getStringExtra("sms_body"));

        reopenSettingsTab();
        LocationModeActivity modeAgain = cell("Positioning mode", LocationModeActivity.class);
        // Waited for rather than asserted, because the new screen sets the tracking tick only
        // after it has read the mode back.
        idleUntil(() -> modeAgain.findViewById(R.id.iv_track).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sceneModeIsSetAndReadBack() throws Exception {
        openSettings("2");
        WatchSettingActivity w = watchSettings();
        click(w.findViewById(R.id.stvSceneMode));
        SceneModeActivity scene = follow(SceneModeActivity.class);
        loaded(scene);
        // Choosing vibration stores audioTypes "2", which the watch settings row later shows as
        // "Vibrate".
        click(scene.findViewById(R.id.ll_vibration));
        click(scene.findViewById(R.id.act_abs_btn_right));
        idleUntil(scene::isFinishing);
        assertEquals("2", held("audioTypes"));

        reopenSettingsTab();
        WatchSettingActivity again = watchSettings();
        idleUntil(() -> texts(again).contains("Vibrate"));
    }

    @Test
    public void sportReminderIsSetAndReadBack() throws Exception {
        openSettings("2");
        WatchSettingActivity w = watchSettings();
        click(w.findViewById(R.id.stvMotionReminder));
        SportRemindActivity sport = follow(SportRemindActivity.class);
        loaded(sport);
        // Each switch saves as soon as it is clicked, with no confirm button, so the test waits
        // for each stored value before the next click.
        click(sport.findViewById(R.id.ck_sport));
        idleUntil(() -> "true".equals(held("isMoveRemind")));
        click(sport.findViewById(R.id.ck_static));
        idleUntil(() -> "true".equals(held("staticOpen")));

        reopenSettingsTab();
        WatchSettingActivity again = watchSettings();
        click(again.findViewById(R.id.stvMotionReminder));
        SportRemindActivity sportAgain = follow(SportRemindActivity.class);
        idleUntil(() -> ((CheckBox) sportAgain.findViewById(R.id.ck_sport)).isChecked());
        assertTrue(((CheckBox) sportAgain.findViewById(R.id.ck_static)).isChecked());
    }

    @Test
    public void anAndroidWatchHasTheCallLimitFormAndCareTimeWithItsFrequency() throws Exception {
        openSettings("42");
        clickCell(main, "Call limits");
        // Kept as a controller, unlike the other screens, so that this same instance can be paused
        // and resumed below.
        ActivityController<WatchSettingActivity> limitsScreen = Robolectric.buildActivity(WatchSettingActivity.class,
                started(WatchSettingActivity.class)).setup();
        WatchSettingActivity limits = limitsScreen.get();
        loaded(limits);
        assertTrue(texts(limits).contains("Call limits"));
        // With "42" the call limit form replaces the watch options, so the time zone row is
        // absent.
        assertTrue(!texts(limits).contains("Time zone"));
        box(limits, R.id.stvDialPadDisable).performClick();
        idleUntil(() -> "true".equals(held("disableDial")));
        // Coming back to the screen shows the switch as set
        answered();
        limitsScreen.pause().resume();
        assertTrue(box(limits, R.id.stvDialPadDisable).isChecked());

        WatchSetTimeRangeActivity care = cell("Tracking times", WatchSetTimeRangeActivity.class);
        loaded(care);
        ((android.widget.EditText) care.findViewById(R.id.watch_set_rang_ev_gap)).setText("30");
        ((CheckBox) care.findViewById(R.id.watch_set_rang_chk_disable)).setChecked(true);
        click(care.findViewById(R.id.watch_set_rang_layout_after));
        // On the afternoon wheels index 4 gives 14:00 and 12 gives 18:00, half-hour steps from
        // 12:00, so pmSec becomes "14:00-18:00".
        pickRange(ShadowDialog.getLatestDialog(), 4, 12);
        click(care.findViewById(R.id.act_abs_btn_right));
        idleUntil(care::isFinishing);
        com.google.gson.JsonObject saved = server.store().find("careTime", "holderId", holderId).get(0);
        assertEquals("30", saved.get("frequency").getAsString());
        assertEquals("14:00-18:00", saved.get("pmSec").getAsString());

        // Opened again straight from main, without reopening the tab, the screen must show the
        // saved gap and range.
        WatchSetTimeRangeActivity again = cell("Tracking times", WatchSetTimeRangeActivity.class);
        idleUntil(() -> texts(again).containsAll(java.util.List.of("30", "14:00-18:00")));
    }
}
