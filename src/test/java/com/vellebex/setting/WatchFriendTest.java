/*
 * Tests the admin's path through the watch's friend list. A stored friend is renamed and given
 * another head image, then deleted by swiping. Each step is checked on the list and in the server
 * store.
 */
package com.vellebex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.vellebex.watch.ui.setting.watch.AddAndSetMemberActivity;
import com.vellebex.watch.ui.setting.watch.HeadImageChooseActivity;
import com.vellebex.watch.ui.setting.watch.WatchFriendActivity;
import com.vellebex.watchfamily.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class WatchFriendTest extends SettingsTabTestCase {

    @Test
    public void adminRenamesAndDeletesTheWatchsFriend() throws Exception {
        openSettings("4");
        // The friend is linked to the watch by imUserID w plus holderId. The stored object is
        // kept, so the later checks read what the server wrote into that record.
        JsonObject lily = record("friend", "imUserID", "w" + holderId, "imFriendID", "w77", "mobile", "5550777",
                "nick", "Lily", "photoFlag", 1);
        clickCell(main, app.getString(R.string.watch_friend));
        WatchFriendActivity friends = follow(WatchFriendActivity.class);
        ListView list = friends.findViewById(R.id.listView);
        // The list loads asynchronously, so the test waits for it to show only Lily.
        idleUntil(() -> rows(list, R.id.item_name).equals(Arrays.asList("Lily")));

        tapRow(list, 0);
        AddAndSetMemberActivity edit = follow(AddAndSetMemberActivity.class);
        assertEquals("5550777", ((EditText) edit.findViewById(R.id.et_phone_number_about_member)).getText().toString());
        click(edit.findViewById(R.id.set_head_layout_about_member));
        HeadImageChooseActivity head = follow(HeadImageChooseActivity.class);
        GridView icons = head.findViewById(R.id.lv_relationlist);
        // Picking icon 3 is stored as photoFlag 3.
        icons.performItemClick(icons.getChildAt(3), 3, 3);
        // The chosen icon reaches the edit screen only through this result.
        giveResult(edit, head);
        ((EditText) edit.findViewById(R.id.et_nickname_about_member)).setText("Lily B");
        click(edit.findViewById(R.id.bt_confirm_about_member));
        // Handing back the edit screen's result makes the list reload and show the new nickname.
        giveResult(friends, edit);
        idleUntil(() -> rows(list, R.id.item_name).equals(Arrays.asList("Lily B")));
        assertEquals("Lily B", lily.get("nick").getAsString());
        assertEquals("3", lily.get("photoFlag").getAsString());

        // Swiping shows the row's delete button, and deleting asks for confirmation first.
        swipeAndPress(list, 0, app.getString(R.string.sos_number_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
        // With its only friend gone, the list shows its no-data layout.
        idleUntil(() -> friends.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE);
        assertTrue(server.store().list("friend").isEmpty());
    }
}
