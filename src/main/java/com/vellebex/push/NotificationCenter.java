package com.vellebex.push;

import com.orhanobut.hawk.Hawk;

/**
 * Unread marks per holder, one for chat and one for messages, kept in Hawk so that a mark set by
 * a push survives until the holder's page is opened.
 */
public class NotificationCenter {

    private static final String KEY_UNREAD_CHAT = "unread_chat_";
    private static final String KEY_UNREAD_MSG = "unread_msg_";

    public static boolean hasUnreadChat(long holderId) {
        return Hawk.get(KEY_UNREAD_CHAT + holderId, false);
    }

    public static void markUnreadChat(long holderId) {
        Hawk.put(KEY_UNREAD_CHAT + holderId, true);
    }

    public static void removeUnreadChatFlag(long holderId) {
        Hawk.delete(KEY_UNREAD_CHAT + holderId);
    }

    public static boolean hasUnreadMsg(long holderId) {
        return Hawk.get(KEY_UNREAD_MSG + holderId, false);
    }

    public static void markUnreadMsg(long holderId) {
        Hawk.put(KEY_UNREAD_MSG + holderId, true);
    }

    public static void removeUnreadMsgFlag(long holderId) {
        Hawk.delete(KEY_UNREAD_MSG + holderId);
    }
}
