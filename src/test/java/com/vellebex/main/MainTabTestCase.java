package com.vellebex.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellebex.AppTestCase;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watchfamily.R;


import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Opens the main screen the way the app does after a login (App.startMain) and finds the cells of
 * the settings grid; the tall screen lays out the whole grid.
 */
@Config(qualifiers = "h2000dp")
public abstract class MainTabTestCase extends AppTestCase {

    /** The main screen startMain opened, to close it as the system would. */
    protected ActivityController<MainTabActivity> mainScreen;

    /**
     * Starts the main screen as App.startMain does and waits until the holder list is in (stored,
     * or none and another screen started); the user has granted the permissions it asks for.
     */
    protected MainTabActivity startMain() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        app.startMain(app, true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        mainScreen = Robolectric.buildActivity(MainTabActivity.class, intent).setup();
        MainTabActivity main = mainScreen.get();
        idleUntil(() -> !DBHelper.getHolders().isEmpty() || shadowOf(main).peekNextStartedActivity() != null);
        idleFor(200);
        return main;
    }

    /**
     * Clicks a view, after the 300 ms that xUtils' click events keep between two clicks; the
     * screen's next started activity is then the one the click started.
     */
    protected void click(android.app.Activity activity, int id) throws InterruptedException {
        idleFor(310);
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(id).performClick();
    }

    protected static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the settings tab, clicks the grid cell with the label and answers the screen it starts. */
    protected Intent openCell(MainTabActivity main, int label) throws InterruptedException {
        click(main, R.id.rbSetting);
        idleFor(100);
        RecyclerView grid = main.findViewById(R.id.gvMenus);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 4000);
        String name = main.getString(label);
        shadowOf(main).clearNextStartedActivities();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.grid_item)).getText().toString())) {
                cell.performClick();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("No cell " + name);
    }

    /** The texts of a list's rows, each row's TextViews joined by spaces. */
    protected static String rows(ViewGroup list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(texts(list.getChildAt(i)).trim()).append('\n');
        }
        return sb.toString();
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
