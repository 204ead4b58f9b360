/*
 * Checks that the sit-long window picker refuses a range that ends before it starts. It leaves the
 * dialog open with a toast and keeps the earlier window on the screen. The other time-range
 * pickers are tested with their own screens.
 */
package com.vellebex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.vellebex.watch.ui.setting.watch.SitLongHintActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.wheel.WheelHourView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The time-range pickers: the sit-long windows (the do-not-disturb hours are in
 * SystemSettingsTest, a safe zone's active hours in SafeZoneTest).
 */
public class TimeRangePickersTest extends SettingsTabTestCase {

    @Test
    public void aSitLongWindowThatEndsBeforeItStartsIsRefused() throws Exception {
        openSettings("200");
        SitLongHintActivity sit = cell("Sedentary reminder", SitLongHintActivity.class);
        // Opens the picker for the before-noon window.
        click(sit.findViewById(R.id.watch_set_rang_layout_before));
        Dialog window = ShadowDialog.getLatestDialog();
        ((WheelHourView) window.findViewById(R.id.start_time_hour)).setCurrentItem(10);
        ((WheelHourView) window.findViewById(R.id.end_time_hour)).setCurrentItem(8);
        // Start hour 10 is after end hour 8, so confirming is refused.
        window.findViewById(R.id.btn_add).performClick();
        assertEquals("The end time must be later than the start time", ShadowToast.getTextOfLatestToast());
        assertTrue(window.isShowing());
        // The shown window is still 08:00-11:59, so nothing from the refused pick was applied.
        assertEquals("08:00-11:59", text(sit, R.id.watch_set_rang_tv_beforenoon));
    }
}
