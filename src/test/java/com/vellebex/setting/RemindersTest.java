/*
 * Tests alarms, medicine reminders and the sit-long reminder in the watch settings. Each list
 * starts its edit screen for a result. The test builds that screen from the started intent, sets
 * its fields, presses save and passes the result back by hand. The checks read both the list texts
 * and the server's records, and the second test reopens the settings tab to show that the values
 * come back from the server.
 */
package com.vellebex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.vellebex.watch.ui.setting.watch.AddMedeniceHintActivity;
import com.vellebex.watch.ui.setting.watch.ClockListActivity;
import com.vellebex.watch.ui.setting.watch.ClockSettingActivity;
import com.vellebex.watch.ui.setting.watch.MedeniceHintListActivity;
import com.vellebex.watch.ui.setting.watch.SitLongHintActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.wheel.WheelHourView;
import com.vellebex.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Alarm clocks, medicine reminders and the sit-long reminder. */
public class RemindersTest extends SettingsTabTestCase {

    /**
     * Maps day index 0 to 6 onto the repeat checkboxes, in the order of the repeatExpression
     * digits. Indexes 0 and 6 show as Weekends and 1 to 5 as Weekdays, so checking 1 to 5 gives
     * 0111110.
     */
    static final int[] WEEK = {R.id.watch_set_rang_chk0, R.id.watch_set_rang_chk1, R.id.watch_set_rang_chk2,
            R.id.watch_set_rang_chk3, R.id.watch_set_rang_chk4, R.id.watch_set_rang_chk5, R.id.watch_set_rang_chk6};

    /** Edits the alarm the list opened and saves it back to the list. */
    private void saveAlarm(ClockListActivity list, String name, int hour, int minute) throws InterruptedException {
        // Expects the list to have just started the edit screen, either for a new alarm or for a
        // tapped row.
        Intent edit = started(ClockSettingActivity.class);
        // The screen is built from that same intent so that it receives whatever the list put into
        // it, and its result is later handed to the list with the same intent.
        ClockSettingActivity clock = Robolectric.buildActivity(ClockSettingActivity.class, edit).setup().get();
        ((EditText) clock.findViewById(R.id.clock_set_edt_name)).setText(name);
        ((WheelView) clock.findViewById(R.id.clock_set_wheel_hour)).setCurrentItem(hour);
        ((WheelView) clock.findViewById(R.id.clock_set_wheel_minute)).setCurrentItem(minute);
        // The wheel items set above are the values themselves, so items 7 and 30 read 07:30.
        // Checking days 1 to 5 gives the list text Weekdays.
        for (int day = 1; day <= 5; day++) {
            ((CheckBox) clock.findViewById(WEEK[day])).setChecked(true);
        }
        clock.findViewById(R.id.act_abs_btn_right).performClick();
        shadowOf(list).receiveResult(edit, shadowOf(clock).getResultCode(), shadowOf(clock).getResultIntent());
    }

    @Test
    public void alarmsAreAddedEditedSwitchedAndDeleted() throws Exception {
        openSettings("15");
        ClockListActivity alarms = cell("Alarm clock", ClockListActivity.class);
        idleUntil(() -> texts(alarms).contains("No alarms yet"));

        click(alarms.findViewById(R.id.act_abs_btn_right));
        saveAlarm(alarms, "Wake up", 7, 30);
        ListView list = alarms.findViewById(R.id.listView);
        idleUntil(() -> texts(alarms).contains("07:30"));
        assertTrue(texts(alarms).contains("Wake up , Weekdays"));
        // Only one alarm exists, so index 0 is the alarm just saved.
        JsonObject saved = server.store().list("alarm").get(0);
        assertEquals("0111110", saved.get("repeatExpression").getAsString());

        // Clicking row 0 edits that alarm in place, so the store still holds one alarm, now named
        // School.
        list.performItemClick(list.getChildAt(0), 0, 0);
        saveAlarm(alarms, "School", 7, 45);
        idleUntil(() -> texts(alarms).contains("07:45"));
        assertEquals("School", server.store().list("alarm").get(0).get("alarmName").getAsString());

        ((CheckBox) list.getChildAt(0).findViewById(R.id.clock_list_chk_onoff)).performClick();
        // The switch writes status straight to the server, as the string "false".
        idleUntil(() -> "false".equals(server.store().list("alarm").get(0).get("status").getAsString()));

        swipeAndPress(list, 0, "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
        idleUntil(() -> server.store().list("alarm").isEmpty());
        idleUntil(() -> texts(alarms).contains("No alarms yet"));

        for (int i = 0; i < 5; i++) {
            // Five alarms fill the list, and at that count the add button is made invisible rather
            // than just disabled.
            record("alarm", "alarmTime", System.currentTimeMillis(), "repeatExpression", "0000000");
        }
        ClockListActivity full = cell("Alarm clock", ClockListActivity.class);
        idleUntil(() -> ((ListView) full.findViewById(R.id.listView)).getAdapter().getCount() == 5);
        assertEquals(View.INVISIBLE, full.findViewById(R.id.act_abs_btn_right).getVisibility());
    }

    /** Sets the four wheels of a TwelveHourDialog and confirms. */
    static void pickHalfDay(Dialog d, int startHour, int startMinute, int endHour, int endMinute) {
        ((WheelHourView) d.findViewById(R.id.start_time_hour)).setCurrentItem(startHour);
        ((WheelHourView) d.findViewById(R.id.start_time_minute)).setCurrentItem(startMinute);
        ((WheelHourView) d.findViewById(R.id.end_time_hour)).setCurrentItem(endHour);
        ((WheelHourView) d.findViewById(R.id.end_time_minute)).setCurrentItem(endMinute);
        // btn_add is the dialog's confirm button, so all four wheels must be set before it is
        // pressed.
        d.findViewById(R.id.btn_add).performClick();
    }

    @Test
    public void medicineAndSedentaryRemindersAreSavedAndReadBack() throws Exception {
        openSettings("200");
        MedeniceHintListActivity medicine = cell("Medicine reminder", MedeniceHintListActivity.class);
        // The list must finish loading before its add button is used.
        loaded(medicine);
        click(medicine.findViewById(R.id.act_abs_btn_right));
        Intent add = started(AddMedeniceHintActivity.class);
        AddMedeniceHintActivity edit = Robolectric.buildActivity(AddMedeniceHintActivity.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.medicine_set_edt_tag)).setText("Vitamin D");
        ((CheckBox) edit.findViewById(WEEK[0])).setChecked(true);
        ((CheckBox) edit.findViewById(WEEK[6])).setChecked(true);
        // Checking only days 0 and 6 makes the reminder show as Weekends.
        edit.findViewById(R.id.act_abs_btn_right).performClick();
        shadowOf(medicine).receiveResult(add, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idleUntil(() -> texts(medicine).contains("Vitamin D , Weekends"));
        ListView list = medicine.findViewById(R.id.medicineListView);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.clock_list_chk_onoff)).performClick();
        idleUntil(() -> "false".equals(server.store().list("medicine").get(0).get("status").getAsString()));

        SitLongHintActivity sit = cell("Sedentary reminder", SitLongHintActivity.class);
        loaded(sit);
        ((CheckBox) sit.findViewById(R.id.watch_set_rang_chk_disable)).setChecked(true);
        click(sit.findViewById(R.id.watch_set_rang_layout_before));
        // The start items 9 and 0 read 09:00, but the end items 9 and 30 are saved as 10:30.
        // Likewise 2,0 to 5,0 reads back as 02:00-06:00, so the end-hour wheel shows one hour more
        // than its item index.
        pickHalfDay(ShadowDialog.getLatestDialog(), 9, 0, 9, 30);
        click(sit.findViewById(R.id.watch_set_rang_layout_after));
        pickHalfDay(ShadowDialog.getLatestDialog(), 2, 0, 5, 0);
        ((EditText) sit.findViewById(R.id.watch_set_rang_ev_gap)).setText("45");
        // Checks days 1 to 5 and clears 0 and 6, so the saved expression is 0111110.
        for (int day = 0; day < 7; day++) ((CheckBox) sit.findViewById(WEEK[day])).setChecked(day > 0 && day < 6);
        click(sit.findViewById(R.id.act_abs_btn_right));
        idleUntil(sit::isFinishing);
        JsonObject saved = server.store().find("sitLong", "holderId", holderId).get(0);
        assertEquals("09:00-10:30", saved.get("amSec").getAsString());
        assertEquals("0111110", saved.get("repeatExpression").getAsString());

        // Reopening makes both screens load from the server instead of keeping their earlier
        // state.
        reopenSettingsTab();
        MedeniceHintListActivity medicineAgain = cell("Medicine reminder", MedeniceHintListActivity.class);
        idleUntil(() -> texts(medicineAgain).contains("Vitamin D , Weekends"));
        ListView listAgain = medicineAgain.findViewById(R.id.medicineListView);
        // The medicine reminder that was switched off comes back unchecked.
        assertTrue(!((CheckBox) listAgain.getChildAt(0).findViewById(R.id.clock_list_chk_onoff)).isChecked());
        SitLongHintActivity sitAgain = cell("Sedentary reminder", SitLongHintActivity.class);
        // The afternoon window and the gap of 45 must come back as text, along with the morning
        // window.
        idleUntil(() -> texts(sitAgain).containsAll(java.util.List.of("09:00-10:30", "02:00-06:00", "45")));
        // The disable checkbox that was set before saving is read back as checked.
        assertTrue(((CheckBox) sitAgain.findViewById(R.id.watch_set_rang_chk_disable)).isChecked());
    }
}
