package com.vellebex.health;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The steps screen: from the home tab's steps and from the watch's movement notification; the
 * day's steps, the goal and earlier days come from what the watch reported.
 */
public class SportTest extends MainTabTestCase {

    private User user;
    private long holderId;

    private void elderWatch() throws InterruptedException {
        account("ann@example.com", "secret1", "5550001");
        user = signIn("ann@example.com", "secret1");
        holderId = watch(user, "Grandpa", "200", "860000000000001");
    }

    private void steps(int daysAgo, int steps, int metres, double kcal) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        Map<String, Object> r = new HashMap<>();
        r.put("holderId", holderId);
        r.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()) + " 18:00:00");
        r.put("stepValue", steps);
        r.put("distance", metres);
        r.put("calory", kcal);
        server.store().add("step", r);
    }

    @Test
    public void homeTabStepsOpenTheDaysStepsWithItsGoalAndEarlierDays() throws Exception {
        elderWatch();
        Map<String, Object> position = new HashMap<>();
        position.put("holderId", holderId);
        position.put("latitude", 52.52);
        position.put("longitude", 13.40);
        position.put("electric", 80);
        server.store().add("position", position);
        steps(1, 9000, 6300, 310.5);
        steps(0, 4321, 3000, 150.5);

        MainTabActivity main = startMain();
        idleUntil(() -> main.findViewById(R.id.tvHomeSteps).getVisibility() == View.VISIBLE);
        assertEquals("Steps today: 4321", text(main, R.id.tvHomeSteps));
        click(main, R.id.tvHomeSteps);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SportActivity.class.getName(), intent.getComponent().getClassName());
        SportActivity sport = Robolectric.buildActivity(SportActivity.class, intent).setup().get();
        idleUntil(() -> text(sport, R.id.tvSportSteps).equals("4321"));
        assertEquals("Today", text(sport, R.id.tvSportDate));
        assertEquals("Distance: 3000 m", text(sport, R.id.tvSportDistance));
        assertEquals("Calories: 150.5 kcal", text(sport, R.id.tvSportCalory));
        assertEquals("Daily goal: 0 steps", text(sport, R.id.tvSportGoal));

        click(sport, R.id.tvSportGoal);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etContent)).setText("8000");
        edit.findViewById(R.id.positiveButton).performClick();
        idleUntil(() -> text(sport, R.id.tvSportGoal).equals("Daily goal: 8000 steps"));
        assertEquals("8000", server.store().find("sportGoal", "holderId", holderId).get(0).get("planValue").getAsString());

        click(sport, R.id.tvLastDay);
        idleUntil(() -> text(sport, R.id.tvSportSteps).equals("9000"));
        assertEquals("Daily goal: 8000 steps", text(sport, R.id.tvSportGoal));
        click(sport, R.id.tvLastDay);
        idleUntil(() -> text(sport, R.id.tvSportSteps).equals("0"));
    }

    @Test
    public void theMovementNotificationOpensTheStepsOfItsWatchWhenTheAppStartsFromIt() throws Exception {
        elderWatch();
        long other = watch(user, "Grandma", "200", "860000000000002");
        startMain();
        mainScreen.pause().stop().destroy();

        Intent tap = new Intent(app, MainTabActivity.class);
        tap.putExtra("holderId", other);
        tap.putExtra("push_message_type", PushMessageType.TYPE_STATE_MOVMENT);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, tap).setup().get();
        Intent sport = shadowOf(main).getNextStartedActivity();
        while (sport != null && !SportActivity.class.getName().equals(sport.getComponent() == null ? null : sport.getComponent().getClassName())) {
            sport = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(other, ((HolderInfo) sport.getSerializableExtra("current_holder")).getHolderId());
        assertEquals(user.getId(), ((User) sport.getSerializableExtra("current_user")).getId());
    }
}
