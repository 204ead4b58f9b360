package com.vellebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.vellebex.push.WatchMessagingService;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.bean.User;
import com.vellebex.watchfamily.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * Unread chats that the watches' pushes leave show as dots on the chat tab (current holder) and
 * on the menu button and menu rows (other holders); back twice leaves the app.
 */
public class UnreadAndExitTest extends MainTabTestCase {

    private void chatFromWatch(WatchMessagingService service, long holderId) {
        Map<String, Object> message = new HashMap<>();
        message.put("holderId", holderId);
        message.put("cmd", 2);
        message.put("msg", "Hello");
        server.store().add("chat", message);
        service.onMessageReceived(new RemoteMessage(server.store().takePush()));
    }

    @Test
    public void unreadChatsShowDotsAndBackTwiceExits() throws Exception {
        account("ann@example.com", "secret1", "5550001");
        User user = signIn("ann@example.com", "secret1");
        long grandpa = watch(user, "Grandpa", "200", "860000000000001");
        long kid = watch(user, "Kid", "18", "860000000000002");
        MainTabActivity main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.ivUnreadChatMsg).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.act_abs_tr_unread).getVisibility());

        WatchMessagingService service = Robolectric.buildService(WatchMessagingService.class).create().get();
        chatFromWatch(service, grandpa);
        chatFromWatch(service, kid);
        // The chat list sends this when a clip has been listened to
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("com.vellebex.watchfamily.intent.action.TAB_NEW").addCategory("com.vellebex.watchfamily"));
        idleFor(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivUnreadChatMsg).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.act_abs_tr_unread).getVisibility());
        click(main, R.id.act_abs_btn_right);
        ListView menu = (ListView) main.getSlidingMenu().getSecondaryMenu();
        rows(menu);
        assertEquals(View.VISIBLE, menu.getChildAt(3).findViewById(R.id.iv_isread).getVisibility());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.exit_program), ShadowToast.getTextOfLatestToast());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
