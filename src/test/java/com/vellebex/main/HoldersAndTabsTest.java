package com.vellebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.ui.LocationActivity;
import com.vellebex.watch.ui.friend.AddCapsuleActivity;
import com.vellebex.watch.ui.msg.MessageActivity;
import com.vellebex.watch.ui.setting.watch.SecurityZoneListActivity;
import com.vellebex.watchfamily.R;

import org.junit.Test;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The main screen after a login: the account's holders, the right menu that switches between
 * them, and the home, chat and settings tabs with the title's left button for each device.
 */
public class HoldersAndTabsTest extends MainTabTestCase {

    private User user;

    private void login() throws InterruptedException {
        account("ann@example.com", "secret1", "5550001");
        user = signIn("ann@example.com", "secret1");
    }

    private void position(long holderId, double lat, double lng, int battery) {
        Map<String, Object> p = new HashMap<>();
        p.put("holderId", holderId);
        p.put("latitude", lat);
        p.put("longitude", lng);
        p.put("electric", battery);
        server.store().add("position", p);
    }

    private void place(String name, double lat, double lng) {
        Map<String, Object> p = new HashMap<>();
        p.put("name", name);
        p.put("latitude", lat);
        p.put("longitude", lng);
        server.store().add("place", p);
    }

    @Test
    public void afterLoginTheHoldersAreStoredAndTheFirstIsCurrentAndNamed() throws Exception {
        login();
        watch(user, "Grandpa", "200", "860000000000001");
        watch(user, "Kid", "18", "860000000000002");
        MainTabActivity main = startMain();
        assertEquals("Grandpa", text(main, R.id.act_abs_tv_title));
        assertEquals(2, DBHelper.getHolders().size());
        assertEquals("Grandpa", DBHelper.getCurrentHolder().getHolderName());
        assertTrue(rows((ListView) main.getSlidingMenu().getSecondaryMenu()).endsWith("\nAdd watch\nGrandpa\nKid\n"));
    }

    @Test
    public void withoutHoldersTheAddWatchScreenOpens() throws Exception {
        login();
        MainTabActivity main = startMain();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddCapsuleActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(AddCapsuleActivity.EXTRA_CAN_GO_BACK, false));
    }

    @Test
    public void choosingAHolderInTheRightMenuMakesEveryTabFollowIt() throws Exception {
        login();
        watch(user, "Grandpa", "200", "860000000000001");
        long kid = watch(user, "Kid", "18", "860000000000002");
        place("Park School", 52.5, 13.4);
        position(kid, 52.5, 13.4, 55);
        MainTabActivity main = startMain();
        assertEquals(main.getString(R.string.message_center), text(main, R.id.rbChat));

        click(main, R.id.act_abs_btn_right);
        ListView menu = (ListView) main.getSlidingMenu().getSecondaryMenu();
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> text(main, R.id.tv_address).equals("Park School"));
        assertEquals("Kid", text(main, R.id.act_abs_tv_title));
        assertEquals(kid, DBHelper.getCurrentHolder().getHolderId());
        assertEquals("55%", text(main, R.id.tv_battery));
        assertEquals(main.getString(R.string.voice_chat), text(main, R.id.rbChat));
        click(main, R.id.rbSetting);
        idleFor(100);
        assertEquals("Kid", text(main, R.id.tvHolderNickname));
    }

    @Test
    public void homeTabShowsThePositionAndOpensTheMapAndTheTitleButtonFollowsTabAndDevice() throws Exception {
        login();
        long kid = watch(user, "Kid", "18", "860000000000002");
        position(kid, 48.85, 2.35, 90);
        MainTabActivity main = startMain();
        idleUntil(() -> text(main, R.id.tv_address).equals("48.85000, 2.35000"));
        assertEquals("90%", text(main, R.id.tv_battery));

        shadowOf(main).clearNextStartedActivities();
        MapView map = find(main.findViewById(R.id.main_map_content), MapView.class);
        map.getMapAsync(googleMap -> googleMap.performMapClick(new LatLng(48.85, 2.35)));
        idleFor(100);
        Intent location = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), location.getComponent().getClassName());
        assertEquals(kid, ((HolderInfo) location.getSerializableExtra("current_holder")).getHolderId());
        assertEquals(user.getId(), ((User) location.getSerializableExtra("current_user")).getId());

        // A watch with messages: the home and settings tabs open the messages, the chat tab has no button
        assertEquals(View.VISIBLE, main.findViewById(R.id.act_abs_btn_left).getVisibility());
        click(main, R.id.act_abs_btn_left);
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.rbChat);
        idleFor(100);
        assertEquals(View.GONE, main.findViewById(R.id.act_abs_btn_left).getVisibility());
        click(main, R.id.rbSetting);
        idleFor(100);
        click(main, R.id.act_abs_btn_left);
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Each grid cell opens its screen for the holder and the user
        Intent zones = openCell(main, R.string.security_setting);
        assertEquals(SecurityZoneListActivity.class.getName(), zones.getComponent().getClassName());
        assertEquals(kid, ((HolderInfo) zones.getSerializableExtra("current_holder")).getHolderId());
        assertEquals(user.getId(), ((User) zones.getSerializableExtra("current_user")).getId());
    }

    @Test
    public void aWatchWithoutChatHasNoChatTab() throws Exception {
        login();
        watch(user, "Kid", "2", "860000000000003");
        MainTabActivity main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.rbChat).getVisibility());
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
