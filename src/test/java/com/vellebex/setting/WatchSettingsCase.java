package com.vellebex.setting;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.vellebex.AppTestCase;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.bean.User;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.textview.SuperTextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings tab of a logged-in admin of one watch, and what its screens show: the steps the
 * watch-settings tests share.
 */
abstract class WatchSettingsCase extends AppTestCase {

    protected User user;
    protected long holderId;
    protected MainTabActivity main;

    /** Ann, admin of the watch Kim of that device type; the main screen on its settings tab. */
    protected void settingsTab(String deviceType) throws Exception {
        account("ann@example.com", "secret1", "5550001");
        user = signIn("ann@example.com", "secret1");
        holderId = watch(user, "Kim", deviceType, "861234567890123");
        reopenSettingsTab();
    }

    /** A new main screen: it reads the watches from the server again. */
    protected void reopenSettingsTab() throws Exception {
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idleFor(500);
        main.findViewById(R.id.rbSetting).performClick();
        idleFor(300);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the main screen's permission request
        }
    }

    /** Taps the grid cell with that label and opens the screen it starts. */
    protected <T extends Activity> T cell(String label, Class<T> screen) {
        RecyclerView grid = main.findViewById(R.id.gvMenus);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View cell = cellView(grid, i);
            if (label.equals(((TextView) cell.findViewById(R.id.grid_item)).getText().toString())) {
                cell.performClick();
                return open(main, screen);
            }
        }
        throw new AssertionError("no cell " + label + " in " + cells());
    }

    /** The grid's labels. */
    protected List<String> cells() {
        RecyclerView grid = main.findViewById(R.id.gvMenus);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            out.add(((TextView) cellView(grid, i).findViewById(R.id.grid_item)).getText().toString());
        }
        return out;
    }

    /** The grid's cell at the position, scrolled into view. */
    private static View cellView(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The screen the activity started last, set up with the intent it was given. */
    protected <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A tap on a view whose click xUtils binds: it drops a click within 300 ms of the last one. */
    protected void tap(View v) throws InterruptedException {
        idleFor(310);
        v.performClick();
    }

    /** The holder's record on the server. */
    protected JsonObject holder() {
        return server.store().find("holder", "holderId", holderId).get(0);
    }

    /** A field of the holder's record on the server, null when unset. */
    protected String held(String field) {
        return holder().has(field) ? holder().get(field).getAsString() : null;
    }

    /** The texts the screen shows, in order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    protected static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Swipes the list's row left to open its menu, then taps the menu's button with that text. */
    protected static void swipeAndTap(ListView list, int position, String button) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
        withText(row, button).performClick();
    }

    /** The view under root that shows that text. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The check box at the right of a settings row. */
    protected static android.widget.CheckBox box(Activity a, int row) {
        SuperTextView stv = a.findViewById(row);
        return (android.widget.CheckBox) ((ViewGroup) stv.getChildAt(1)).getChildAt(2);
    }
}
