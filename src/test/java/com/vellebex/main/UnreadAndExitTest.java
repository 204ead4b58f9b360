/*
 * Pushes chat records into the store for two holders and waits until the unread dots appear on the
 * chat tab, the menu button and the other holder's menu row. Back then goes through the exit
 * confirmation.
 */
package com.vellebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watchfamily.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Unread chats that the watches' pushes leave show as dots on the chat tab (current holder) and
 * on the menu button and menu rows (other holders); back twice leaves the app.
 */
public class UnreadAndExitTest extends MainTabTestCase {

    @Test
    public void unreadChatsShowDotsAndBackTwiceExits() throws Exception {
        signedInWithWatch("Grandpa", "200");
        long kid = watch(user, "Kid", "18", "860000000000002");
        MainTabActivity main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.ivUnreadChatMsg).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.act_abs_tr_unread).getVisibility());

        record("chat", "cmd", 2, "msg", "Hello");
        // Each record is pushed before the next is added, so the two messages arrive as separate
        // pushes.
        deliverPush();
        record("chat", "holderId", kid, "cmd", 2, "msg", "Hello");
        deliverPush();
        idleUntil(() -> main.findViewById(R.id.ivUnreadChatMsg).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.act_abs_tr_unread).getVisibility() == View.VISIBLE);
        click(main.findViewById(R.id.act_abs_btn_right));
        ListView menu = (ListView) main.getSlidingMenu().getSecondaryMenu();
        // Called only to lay out the menu, so that its row views exist before getChildAt.
        rows(menu);
        // Row 3 is Kid's, the holder that is not current.
        assertEquals(View.VISIBLE, menu.getChildAt(3).findViewById(R.id.iv_isread).getVisibility());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A full first press only shows the exit toast.
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.exit_program), ShadowToast.getTextOfLatestToast());
        // The second press finishes the screen on key down alone, without waiting for the key up.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
