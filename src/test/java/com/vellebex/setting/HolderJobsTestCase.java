package com.vellebex.setting;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellebex.AppTestCase;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ann signs in with a watch "Tom" bound to her (she is its admin) and opens the settings tab, as
 * the app leaves her after login; screens are followed from the clicks that start them.
 */
public abstract class HolderJobsTestCase extends AppTestCase {

    protected static final String IMEI = "860000000000001";
    protected User user;
    protected long holderId;
    protected ActivityController<MainTabActivity> tabs;
    protected MainTabActivity main;

    protected void openSettings(String deviceType) throws InterruptedException {
        openSettings(deviceType, true);
    }

    /** Without admin, Owen binds the watch and Ann follows it. */
    protected void openSettings(String deviceType, boolean admin) throws InterruptedException {
        account("ann@example.com", "secret1", "5550001");
        if (!admin) {
            account("owen@example.com", "secret2", "5550002");
            holderId = watch(signIn("owen@example.com", "secret2"), "Tom", deviceType, IMEI);
        }
        user = signIn("ann@example.com", "secret1");
        if (admin) {
            holderId = watch(user, "Tom", deviceType, IMEI);
        } else {
            Map<String, Object> follower = new HashMap<>();
            follower.put("memberId", user.getId());
            follower.put("holderId", holderId);
            follower.put("admin", false);
            follower.put("mobile", user.getMobile());
            server.store().add("bind", follower);
        }
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        main = tabs.get();
        idleUntil(() -> DBHelper.getCurrentHolder() != null);
        main.findViewById(R.id.rbSetting).performClick();
        idleFor(100);
    }

    /** Closes the tabs, whose receiver would otherwise hear the next test's broadcasts. */
    @After
    public void closeTabs() {
        if (tabs != null) {
            tabs.pause().stop().destroy();
        }
    }

    /** Clicks a view the way a user does: xUtils drops a click that follows another within 300 ms. */
    protected void tap(View view) throws InterruptedException {
        idleFor(310);
        view.performClick();
    }

    /** Clicks the settings grid cell with this label. */
    protected void clickCell(String label) {
        RecyclerView grid = main.findViewById(R.id.gvMenus);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (label.equals(((TextView) cell.findViewById(R.id.grid_item)).getText().toString())) {
                cell.performClick();
                return;
            }
        }
        throw new AssertionError("no cell " + label);
    }

    /** The last intent an activity started for this screen, skipping others (permission requests). */
    protected static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent intent, found = null;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                found = intent;
            }
        }
        assertNotNull(screen.getSimpleName() + " not started", found);
        return found;
    }

    /** Starts the screen that the activity started, as the system would, and lets it load. */
    protected <T extends Activity> T follow(Activity from, Class<T> screen) throws InterruptedException {
        T next = Robolectric.buildActivity(screen, started(from, screen)).setup().get();
        settle(next);
        return next;
    }

    /** Lets the screen's requests come back: its progress dialog shows while one is out. */
    protected void settle(Activity screen) throws InterruptedException {
        idleFor(200);
        idleUntil(() -> !ProgressHUD.isShowing(screen));
    }

    /** Hands the finished screen's result back to the one that started it for a result. */
    protected static void giveResult(Activity to, Activity finished) {
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Swipes the list's row open and presses the menu button with this label. */
    protected static void swipeAndPress(ListView list, int position, String button) {
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition())).getChildAt(1);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (button.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + button + " on row " + position);
    }

    /** The texts that the list's rows show in the view with this id. */
    protected static List<String> rows(ListView list, int id) {
        shadowOf(list).populateItems();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Taps the list's row. */
    protected static void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** The message of the screen's progress dialog. */
    protected static String hud(Activity screen) {
        return ((TextView) ProgressHUD.createHud(screen).findViewById(R.id.DialogHud_Msg)).getText().toString();
    }
}
