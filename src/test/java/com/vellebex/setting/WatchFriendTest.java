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
import java.util.HashMap;
import java.util.Map;

public class WatchFriendTest extends HolderJobsTestCase {

    @Test
    public void adminRenamesAndDeletesTheWatchsFriend() throws Exception {
        openSettings("4");
        Map<String, Object> friend = new HashMap<>();
        friend.put("holderId", holderId);
        friend.put("imUserID", "w" + holderId);
        friend.put("imFriendID", "w77");
        friend.put("mobile", "5550777");
        friend.put("nick", "Lily");
        friend.put("photoFlag", 1);
        JsonObject lily = server.store().add("friend", friend);
        clickCell(app.getString(R.string.watch_friend));
        WatchFriendActivity friends = follow(main, WatchFriendActivity.class);
        ListView list = friends.findViewById(R.id.listView);
        assertEquals(Arrays.asList("Lily"), rows(list, R.id.item_name));

        tapRow(list, 0);
        AddAndSetMemberActivity edit = follow(friends, AddAndSetMemberActivity.class);
        assertEquals("5550777", ((EditText) edit.findViewById(R.id.et_phone_number_about_member)).getText().toString());
        tap(edit.findViewById(R.id.set_head_layout_about_member));
        HeadImageChooseActivity head = follow(edit, HeadImageChooseActivity.class);
        GridView icons = head.findViewById(R.id.lv_relationlist);
        icons.performItemClick(icons.getChildAt(3), 3, 3);
        giveResult(edit, head);
        ((EditText) edit.findViewById(R.id.et_nickname_about_member)).setText("Lily B");
        tap(edit.findViewById(R.id.bt_confirm_about_member));
        giveResult(friends, edit);
        settle(friends);
        assertEquals(Arrays.asList("Lily B"), rows(list, R.id.item_name));
        assertEquals("Lily B", lily.get("nick").getAsString());
        assertEquals("3", lily.get("photoFlag").getAsString());

        swipeAndPress(list, 0, app.getString(R.string.sos_number_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
        settle(friends);
        assertTrue(server.store().list("friend").isEmpty());
        assertEquals(View.VISIBLE, friends.findViewById(R.id.noDataLayout).getVisibility());
    }
}
