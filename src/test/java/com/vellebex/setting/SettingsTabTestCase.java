/*
 * Base for tests that drive the watch settings grid on the main screen. Each test first calls
 * openSettings or openSettingsAsFollower, which sign in, bind or follow the watch and set main,
 * holderId and user. Only after that can cell tap grid cells and follow the screens they start.
 * holder and held read the watch's record back from the in-memory server store, and the static
 * helpers reach into Robolectric shadows for check boxes, results and list rows.
 */
package com.vellebex.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellebex.AppTestCase;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.textview.SuperTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ann signs in with a watch "Tom" bound to her (she is its admin, or follows it) and opens the
 * settings tab, as the app leaves her after login; screens are followed from the clicks that
 * start them.
 */
abstract class SettingsTabTestCase extends AppTestCase {

    /**
     * Replaced by every reopenSettingsTab, so a screen reached through cell always belongs to the
     * latest main screen.
     */
    protected MainTabActivity main;

    protected void openSettings(String deviceType) throws InterruptedException {
        signedInWithWatch("Tom", deviceType);
        reopenSettingsTab();
    }

    /** Owen binds the watch and Ann follows it. */
    protected void openSettingsAsFollower(String deviceType) throws InterruptedException {
        account("owen@example.com", "secret2", "5550002");
        // Owen binds the watch himself, so holderId comes from his binding and Ann never becomes
        // its admin.
        holderId = watch(signIn("owen@example.com", "secret2"), "Tom", deviceType, WATCH_IMEI);
        account("ann@example.com", "secret1", "5550001");
        user = signIn("ann@example.com", "secret1");
        Map<String, Object> follower = new HashMap<>();
        follower.put("memberId", user.getId());
        follower.put("holderId", holderId);
        follower.put("admin", false);
        follower.put("mobile", user.getMobile());
        // Written straight into the store as Ann's follow link, with admin false. It must be
        // stored before reopenSettingsTab, because the new main screen reads the watches when it
        // starts.
        server.store().add("bind", follower);
        reopenSettingsTab();
    }

    /** A new main screen, which reads the watches from the server again, on its settings tab. */
    protected void reopenSettingsTab() throws InterruptedException {
        // A fresh activity rather than the old one, so tests that change a setting and reopen see
        // values reloaded from the server, not values left on a screen.
        main = startMain();
        settingsGrid(main);
    }

    /** Taps the grid cell with that label and opens the screen it starts. */
    protected <T extends Activity> T cell(String label, Class<T> screen) throws InterruptedException {
        clickCell(main, label);
        return follow(screen);
    }

    /** The holder's record on the server. */
    protected JsonObject holder() {
        // Takes the first match and throws if the store holds no holder with this id.
        return server.store().find("holder", "holderId", holderId).get(0);
    }

    /** A field of the holder's record on the server, null when unset. */
    protected String held(String field) {
        return holder().has(field) ? holder().get(field).getAsString() : null;
    }

    /** The check box at the right of a settings row. */
    protected static CheckBox box(Activity screen, int row) {
        SuperTextView superText = screen.findViewById(row);
        // Reaches the box by position: the row's second child, then that child's third child. A
        // layout change in the row breaks this.
        return (CheckBox) ((ViewGroup) superText.getChildAt(1)).getChildAt(2);
    }

    /** Hands the finished screen's result back to the one that started it for a result. */
    protected static void giveResult(Activity to, Activity finished) {
        // The finished screen's own intent is passed as the request, so it must be the intent the
        // first screen started it with.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The texts that the list's rows show in the view with this id. */
    protected static List<String> rows(ListView list, int id) {
        // Makes the list build its row views without a layout pass, so getChildAt returns rows.
        shadowOf(list).populateItems();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Taps the list's row. */
    protected static void tapRow(ListView list, int position) {
        // getChildAt counts only visible rows, so the adapter position is shifted by the first
        // visible one; for example, position 5 with row 3 first visible is child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }
}
