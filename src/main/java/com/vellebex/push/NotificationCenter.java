package com.vellebex.push;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orhanobut.hawk.Hawk;
import com.vellebex.watch.base.App;

/**
 * Unread marks per holder, one for chat and one for messages, kept in Hawk so that a mark set by
 * a push survives until the holder's page is opened. A new mark is told to the open main screen.
 */
public class NotificationCenter {

    private static final String KEY_UNREAD_CHAT = "unread_chat_";
    private static final String KEY_UNREAD_MSG = "unread_msg_";

    public static boolean hasUnreadChat(long holderId) {
        return Hawk.get(KEY_UNREAD_CHAT + holderId, false);
    }

    public static void markUnreadChat(long holderId) {
        Hawk.put(KEY_UNREAD_CHAT + holderId, true);
        tabNew();
    }

    public static void removeUnreadChatFlag(long holderId) {
        Hawk.delete(KEY_UNREAD_CHAT + holderId);
    }

    public static boolean hasUnreadMsg(long holderId) {
        return Hawk.get(KEY_UNREAD_MSG + holderId, false);
    }

    public static void markUnreadMsg(long holderId) {
        Hawk.put(KEY_UNREAD_MSG + holderId, true);
        tabNew();
    }

    private static void tabNew() {
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(
                new Intent("com.vellebex.watchfamily.intent.action.TAB_NEW").addCategory("com.vellebex.watchfamily"));
    }

    public static void removeUnreadMsgFlag(long holderId) {
        Hawk.delete(KEY_UNREAD_MSG + holderId);
    }
}
