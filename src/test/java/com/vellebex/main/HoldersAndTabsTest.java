/*
 * Builds a signed-in account with one or more watches in the store, starts the main screen and
 * checks what it takes from the current holder. The tests check the title, the holders saved
 * through DBHelper, the right menu's rows, each tab's content, and the left title button and grid
 * cells, which start screens carrying the holder and the user. The second argument to
 * signedInWithWatch and watch decides what each device offers; as the tests show, "200" labels the
 * chat tab with the message center, "18" with voice chat, and "2" hides the tab.
 */
package com.vellebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.ui.friend.AddCapsuleActivity;
import com.vellebex.watch.ui.msg.MessageActivity;
import com.vellebex.watch.ui.setting.watch.SecurityZoneListActivity;
import com.vellebex.watchfamily.R;

import org.junit.Test;

import java.time.Duration;

/**
 * The main screen after a login: the account's holders, the right menu that switches between
 * them, and the home, chat and settings tabs with the title's left button for each device.
 */
public class HoldersAndTabsTest extends MainTabTestCase {

    @Test
    public void afterLoginTheHoldersAreStoredAndTheFirstIsCurrentAndNamed() throws Exception {
        signedInWithWatch("Grandpa", "200");
        watch(user, "Kid", "18", "860000000000002");
        MainTabActivity main = startMain();
        assertEquals("Grandpa", text(main, R.id.act_abs_tv_title));
        assertEquals(2, DBHelper.getHolders().size());
        assertEquals("Grandpa", DBHelper.getCurrentHolder().getHolderName());
        // Checked with endsWith because other rows come first in the menu; the rows after them are
        // "Add watch" and then the holders in the order they were added.
        assertTrue(rows((ListView) main.getSlidingMenu().getSecondaryMenu()).endsWith("\nAdd watch\nGrandpa\nKid\n"));
    }

    @Test
    public void withoutHoldersTheAddWatchScreenOpens() throws Exception {
        account("ann@example.com", "secret1", "5550001");
        signIn("ann@example.com", "secret1");
        startMain();
        // An account with no holders cannot show the main tabs, so it is sent to add a watch with
        // a way back.
        Intent next = started(AddCapsuleActivity.class);
        assertTrue(next.getBooleanExtra(AddCapsuleActivity.EXTRA_CAN_GO_BACK, false));
    }

    @Test
    public void choosingAHolderInTheRightMenuMakesEveryTabFollowIt() throws Exception {
        signedInWithWatch("Grandpa", "200");
        long kid = watch(user, "Kid", "18", "860000000000002");
        record("place", "name", "Park School", "latitude", 52.5, "longitude", 13.4);
        record("position", "holderId", kid, "latitude", 52.5, "longitude", 13.4, "electric", 55);
        MainTabActivity main = startMain();
        assertEquals(main.getString(R.string.message_center), text(main, R.id.rbChat));

        click(main.findViewById(R.id.act_abs_btn_right));
        ListView menu = (ListView) main.getSlidingMenu().getSecondaryMenu();
        // Row 3 is Kid's, the last of the order checked in the first test; the menu's rows exist
        // only because the right button opened it.
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        // The switch takes effect only after this second passes, so the home tab reloads for Kid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The position uses the same coordinates as the saved place, and the home tab shows the
        // place's name as the address.
        idleUntil(() -> text(main, R.id.tv_address).equals("Park School"));
        assertEquals("Kid", text(main, R.id.act_abs_tv_title));
        assertEquals(kid, DBHelper.getCurrentHolder().getHolderId());
        assertEquals("55%", text(main, R.id.tv_battery));
        assertEquals(main.getString(R.string.voice_chat), text(main, R.id.rbChat));
        click(main.findViewById(R.id.rbSetting));
        idleUntil(() -> "Kid".equals(text(main, R.id.tvHolderNickname)));
    }

    @Test
    public void theTitleButtonFollowsTabAndDeviceAndAGridCellOpensItsScreenForTheHolder() throws Exception {
        signedInWithWatch("Kid", "18");
        MainTabActivity main = startMain();

        // A watch with messages: the home and settings tabs open the messages, the chat tab has no button
        assertEquals(View.VISIBLE, main.findViewById(R.id.act_abs_btn_left).getVisibility());
        click(main.findViewById(R.id.act_abs_btn_left));
        started(MessageActivity.class);
        click(main.findViewById(R.id.rbChat));
        // On the chat tab the left button is hidden, and on the other tabs it opens the messages.
        idleUntil(() -> main.findViewById(R.id.act_abs_btn_left).getVisibility() == View.GONE);
        click(main.findViewById(R.id.rbSetting));
        click(main.findViewById(R.id.act_abs_btn_left));
        started(MessageActivity.class);

        // A grid cell opens its screen for the holder and the user
        clickCell(main, main.getString(R.string.security_setting));
        Intent zones = started(SecurityZoneListActivity.class);
        // The zone list gets the current holder and the user as serializable extras.
        assertEquals(holderId, ((HolderInfo) zones.getSerializableExtra("current_holder")).getHolderId());
        assertEquals(user.getId(), ((User) zones.getSerializableExtra("current_user")).getId());
    }

    @Test
    public void aWatchWithoutChatHasNoChatTab() throws Exception {
        signedInWithWatch("Kid", "2");
        MainTabActivity main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.rbChat).getVisibility());
    }
}
