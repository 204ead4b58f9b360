/*
 * Checks a full round trip of the fall alert settings. The alert is switched on with level 3 from
 * the settings grid and saved to the server's fall collection. When the screen opens a second
 * time, the same state must come back from the server.
 */
package com.vellebex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.vellebex.main.MainTabTestCase;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.ui.setting.watch.FallAlertActivity;
import com.vellebex.watchfamily.R;

import org.junit.Test;

/**
 * The fall alert of an elder's watch: switched on with a level from the settings grid, and read
 * back from the server on the next open.
 */
public class FallAlertTest extends MainTabTestCase {

    @Test
    public void fallAlertSwitchAndLevelAreSavedAndReadBackOnTheNextOpen() throws Exception {
        signedInWithWatch("Grandpa", "200");
        MainTabActivity main = startMain();

        clickCell(main, main.getString(R.string.title_fall_alert));
        FallAlertActivity fall = follow(FallAlertActivity.class);
        // Waiting for the first load means the unchecked box reflects what the server sent, not
        // just the layout default.
        loaded(fall);
        CheckBox status = fall.findViewById(R.id.fall_alert_chk_status);
        assertFalse(status.isChecked());
        status.setChecked(true);
        ((RadioGroup) fall.findViewById(R.id.fall_alert_rg_level)).check(R.id.fall_alert_level_3);
        click(fall.findViewById(R.id.act_abs_btn_right));
        // The screen finishes once the save is done, so the store is read only after that.
        idleUntil(fall::isFinishing);
        JsonObject saved = server.store().find("fall", "holderId", holderId).get(0);
        assertEquals("true", saved.get("status").getAsString());
        assertEquals("3", saved.get("level").getAsString());

        clickCell(main, main.getString(R.string.title_fall_alert));
        FallAlertActivity again = follow(FallAlertActivity.class);
        CheckBox statusAgain = again.findViewById(R.id.fall_alert_chk_status);
        // The second screen starts from the layout's defaults, so the test waits until the loaded
        // status ticks the box before checking the level.
        idleUntil(statusAgain::isChecked);
        assertTrue(((RadioGroup) again.findViewById(R.id.fall_alert_rg_level)).getCheckedRadioButtonId() == R.id.fall_alert_level_3);
    }
}
