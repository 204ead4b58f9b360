package com.vellebex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.vellebex.watch.database.AppSetting;
import com.vellebex.watch.ui.setting.AlarmRemindSetActivity;
import com.vellebex.watch.ui.setting.SystemSettingsActivity;
import com.vellebex.watch.ui.setting.watch.SecurityZoneListActivity;
import com.vellebex.watch.ui.setting.watch.SecurityZoneSetActivity;
import com.vellebex.watch.ui.setting.watch.SecurityZoneTimeSettingActivity;
import com.vellebex.watch.ui.setting.watch.SitLongHintActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.wheel.WheelHourView;
import com.vellebex.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The time-range pickers: do-not-disturb hours, a safe zone's active hours, the sit-long windows. */
public class TimeRangePickersTest extends WatchSettingsCase {

    @Test
    public void doNotDisturbHoursKeepTheEndAfterTheStart() throws Exception {
        settingsTab("15");
        tap(main.findViewById(R.id.stvSysSetting));
        SystemSettingsActivity system = open(main, SystemSettingsActivity.class);
        tap(system.findViewById(R.id.stvMsgRemind));
        AlarmRemindSetActivity remind = open(system, AlarmRemindSetActivity.class);
        tap(remind.findViewById(R.id.rl_mdr));
        assertTrue(AppSetting.isAppDisturb());
        tap(remind.findViewById(R.id.ll_dtime));
        Dialog range = ShadowDialog.getLatestDialog();
        WheelView start = range.findViewById(R.id.start_time), end = range.findViewById(R.id.end_time);
        end.setCurrentItem(6);
        start.setCurrentItem(22);
        assertEquals(23, end.getCurrentItem());
        range.findViewById(R.id.btn_add).performClick();
        assertEquals("22:00-23:00", AppSetting.getAppDisturbTime());
        assertTrue(texts(remind).contains("Do not disturb from 22:00 to 23:00"));
    }

    @Test
    public void aSafeZonesActiveHoursAndDaysGoBackToTheZone() throws Exception {
        settingsTab("18");
        SecurityZoneListActivity zones = cell("Safe zones", SecurityZoneListActivity.class);
        zones.findViewById(R.id.act_abs_btn_right).performClick();
        SecurityZoneSetActivity zone = open(zones, SecurityZoneSetActivity.class);
        ShadowDialog.getLatestDialog().dismiss();
        tap(zone.findViewById(R.id.sec_zone_layout_time));
        Intent hours = shadowOf(zone).getNextStartedActivity();
        SecurityZoneTimeSettingActivity time = Robolectric.buildActivity(SecurityZoneTimeSettingActivity.class, hours).setup().get();
        time.findViewById(R.id.zone_set_time_layout).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        ((WheelView) range.findViewById(R.id.start_time)).setCurrentItem(9);
        ((WheelView) range.findViewById(R.id.end_time)).setCurrentItem(17);
        range.findViewById(R.id.btn_add).performClick();
        ((CheckBox) time.findViewById(R.id.security_set_rang_chk0)).setChecked(false);
        ((CheckBox) time.findViewById(R.id.security_set_rang_chk6)).setChecked(false);
        time.findViewById(R.id.act_abs_btn_right).performClick();
        shadowOf(zone).receiveResult(hours, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        assertTrue(texts(zone).contains("09:00-17:00 , Mon Tue Wed Thu Fri "));
    }

    @Test
    public void aSitLongWindowThatEndsBeforeItStartsIsRefused() throws Exception {
        settingsTab("200");
        SitLongHintActivity sit = cell("Sedentary reminder", SitLongHintActivity.class);
        idleFor(300);
        tap(sit.findViewById(R.id.watch_set_rang_layout_before));
        Dialog window = ShadowDialog.getLatestDialog();
        ((WheelHourView) window.findViewById(R.id.start_time_hour)).setCurrentItem(10);
        ((WheelHourView) window.findViewById(R.id.end_time_hour)).setCurrentItem(8);
        window.findViewById(R.id.btn_add).performClick();
        assertEquals("The end time must be later than the start time", ShadowToast.getTextOfLatestToast());
        assertTrue(window.isShowing());
        assertEquals("08:00-11:59", ((android.widget.TextView) sit.findViewById(R.id.watch_set_rang_tv_beforenoon)).getText().toString());
    }
}
