/*
 * Checks the steps screen, reached first from the home tab and then from the watch's movement
 * notification, using step records written into the test server's store. steps dates a record some
 * days back at 18:00, with its step count, distance in metres and calories. The first test also
 * sets the daily goal and steps back through earlier days. The second test checks which watch and
 * user the notification passes on.
 */
package com.vellebex.health;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.vellebex.main.MainTabTestCase;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.constants.PushMessageType;
import com.vellebex.watch.ui.SportActivity;
import com.vellebex.watchfamily.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The steps screen: from the home tab's steps and from the watch's movement notification; the
 * day's steps, the goal and earlier days come from what the watch reported.
 */
public class SportTest extends MainTabTestCase {

    private void steps(int daysAgo, int steps, int metres, double kcal) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        record("step", "date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()) + " 18:00:00",
                "stepValue", steps, "distance", metres, "calory", kcal);
    }

    @Test
    public void homeTabStepsOpenTheDaysStepsWithItsGoalAndEarlierDays() throws Exception {
        signedInWithWatch("Grandpa", "200");
        record("position", "latitude", 52.52, "longitude", 13.40, "electric", 80);
        steps(1, 9000, 6300, 310.5);
        // Today's 4321 steps are what the home tab and the steps screen open on; yesterday's 9000
        // are reached with the last-day button.
        steps(0, 4321, 3000, 150.5);

        MainTabActivity main = startMain();
        idleUntil(() -> main.findViewById(R.id.tvHomeSteps).getVisibility() == View.VISIBLE);
        assertEquals("Steps today: 4321", text(main, R.id.tvHomeSteps));
        click(main.findViewById(R.id.tvHomeSteps));
        SportActivity sport = follow(SportActivity.class);
        idleUntil(() -> text(sport, R.id.tvSportSteps).equals("4321"));
        assertEquals("Today", text(sport, R.id.tvSportDate));
        assertEquals("Distance: 3000 m", text(sport, R.id.tvSportDistance));
        assertEquals("Calories: 150.5 kcal", text(sport, R.id.tvSportCalory));
        // No goal is stored yet, so the goal reads 0 steps.
        assertEquals("Daily goal: 0 steps", text(sport, R.id.tvSportGoal));

        click(sport.findViewById(R.id.tvSportGoal));
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etContent)).setText("8000");
        // Confirming the dialog is expected to save 8000 as planValue in the sportGoal collection
        // and update the label.
        edit.findViewById(R.id.positiveButton).performClick();
        idleUntil(() -> text(sport, R.id.tvSportGoal).equals("Daily goal: 8000 steps"));
        assertEquals("8000", server.store().find("sportGoal", "holderId", holderId).get(0).get("planValue").getAsString());

        click(sport.findViewById(R.id.tvLastDay));
        idleUntil(() -> text(sport, R.id.tvSportSteps).equals("9000"));
        // The goal is not tied to a day, so yesterday still shows 8000.
        assertEquals("Daily goal: 8000 steps", text(sport, R.id.tvSportGoal));
        click(sport.findViewById(R.id.tvLastDay));
        // Two days back has no record, so the count falls to 0.
        idleUntil(() -> text(sport, R.id.tvSportSteps).equals("0"));
    }

    @Test
    public void theMovementNotificationOpensTheStepsOfItsWatchWhenTheAppStartsFromIt() throws Exception {
        signedInWithWatch("Grandpa", "200");
        // A second watch lets the test tell that the notification opens its own watch and not the
        // current one.
        long other = watch(user, "Grandma", "200", "860000000000002");
        startMain();
        // The main screen is destroyed, so the next MainTabActivity is a fresh start from the
        // notification's intent.
        mainScreen.pause().stop().destroy();

        Intent tap = new Intent(app, MainTabActivity.class);
        tap.putExtra("holderId", other);
        // The tap carries the other watch's holderId and the movement push type; starting from it
        // must forward to SportActivity with that watch and the signed-in user.
        tap.putExtra("push_message_type", PushMessageType.TYPE_STATE_MOVMENT);
        Robolectric.buildActivity(MainTabActivity.class, tap).setup();
        Intent sport = started(SportActivity.class);
        assertEquals(other, ((HolderInfo) sport.getSerializableExtra("current_holder")).getHolderId());
        assertEquals(user.getId(), ((User) sport.getSerializableExtra("current_user")).getId());
    }
}
