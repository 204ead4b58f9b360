/*
 * Checks how pushes about a watch become chat rows, stored push messages, notifications and SOS
 * screens. mainWith signs in with one or more watches, opens the main screen and keeps its
 * controller, so that notification intents can be sent back to that same activity. report stores
 * what the watch sent and then delivers the push. A custom SoundPool shadow records whether the
 * alarm sound was played, and mainWith resets that flag after startup. Tests then follow the
 * started activities and check their texts, the map markers, and the read state of the stored
 * messages.
 */
package com.vellebex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.media.SoundPool;

import com.google.android.gms.maps.model.LatLng;
import com.vellebex.AppTestCase;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.constants.PushMessageType;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.database.PushMessage;
import com.vellebex.watch.ui.SOSDialogActivity;
import com.vellebex.watch.ui.SOSDialogNoAddressActivity;
import com.vellebex.watch.ui.chat.ChatDbFactory;
import com.vellebex.watch.ui.map.PushMsgDetailMapActivity;
import com.vellebex.watch.ui.msg.MessageActivity;
import com.vellebex.watchfamily.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.List;

/** A push from the watch, as the host hands it to the app's messaging service. */
@Config(shadows = PushesAndSosTest.AlarmSoundPool.class)
public class PushesAndSosTest extends AppTestCase {

    /** Tells whether the alarm was played: the app plays it on a SoundPool of its own. */
    @Implements(SoundPool.class)
    public static class AlarmSoundPool extends ShadowSoundPool {
        /**
         * The flag is volatile because it is written on the sound-playing path and read by
         * idleUntil. It is reset in mainWith.
         */
        static volatile boolean alarmPlayed;

        @Implementation
        @Override
        protected int _play(int sound, float left, float right, int priority, int loop, float rate, int player) {
            int id = super._play(sound, left, right, priority, loop, rate, player);
            // |= keeps the flag true once the alarm has played, even if other sounds play after
            // it.
            alarmPlayed |= wasResourcePlayed(R.raw.cs_alarm);
            return id;
        }
    }

    /**
     * Kept so that newIntent reaches the running main activity instead of starting a new one.
     */
    private ActivityController<MainTabActivity> main;

    /** The main screen after login, with the member's watches loaded; answers the last holderId. */
    private long mainWith(String... deviceTypes) throws Exception {
        signedInWithWatch("Tom0", deviceTypes[0]);
        long last = holderId;
        for (int i = 1; i < deviceTypes.length; i++) {
            // Watches after the first are named Tom1, Tom2 and so on, and each gets an IMEI ending
            // in its index, such as 860000000000011 for i = 1.
            last = watch(user, "Tom" + i, deviceTypes[i], "86000000000001" + i);
        }
        startMain();
        main = mainScreen;
        // Cleared after startMain, so sounds played while starting up do not count as an alarm.
        AlarmSoundPool.alarmPlayed = false;
        return last;
    }

    /** What the watch reports, with the push that goes with it delivered to the app. */
    private void report(String collection, Object... fields) {
        record(collection, fields);
        deliverPush();
    }

    private Notification lastNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Returns the most recently posted notification, or null when none was posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The chat rows the app keeps for the watch with this text. */
    private int chatRows(long holderId, String text) {
        // Chat rows are kept per member and per watch, so the count only sees messages stored for
        // this holder.
        try (Cursor c = ChatDbFactory.createDbWrapper(app, String.valueOf(user.getId()),
                String.valueOf(holderId)).query(new String[]{"msg"}, "msg=?", new String[]{text}, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aChatPushFetchesTheChatAndItsNotificationOpensTheChatOfThatWatch() throws Exception {
        long holderId = mainWith("21", "21");
        // Two watches of the same type, where the last one is not the current watch, so the chat
        // push concerns a watch in the background.
        assertTrue(main.get().getCurrentHolder().getHolderId() != holderId);
        report("chat", "holderId", this.holderId, "cmd", 2, "msgType", 0, "msg", "Hi");
        report("chat", "holderId", holderId, "cmd", 2, "msgType", 0, "msg", "Come home");
        // The chat is fetched and stored asynchronously, so the test waits until the row exists
        // before reading the notification.
        idleUntil(() -> chatRows(holderId, "Come home") == 1);
        Notification n = lastNotification();
        assertEquals("Tom1", shadowOf(n).getContentTitle());
        assertEquals("Come home", shadowOf(n).getContentText());
        assertTrue(NotificationCenter.hasUnreadChat(holderId));

        // The PendingIntent's saved intent is delivered to the running main screen, which then
        // switches to that watch and shows its chat.
        main.newIntent(shadowOf(n.contentIntent).getSavedIntent());
        idleUntil(() -> main.get().getCurrentHolder().getHolderId() == holderId && main.get().isChatFragmentVisible());
    }

    @Test
    public void aFeaturePhoneAlertIsKeptUnreadAndItsNotificationOpensTheMessages() throws Exception {
        long holderId = mainWith("18");
        report("push", "holderId", holderId, "cmd", 17, "type", 17, "msg", "Battery at 10%");
        Notification n = lastNotification();
        assertEquals("Low battery", shadowOf(n).getContentTitle());
        assertEquals("Tom0's watch battery is low. Please charge it soon.", shadowOf(n).getContentText());
        // The alert is stored as an unread push message of type TYPE_ELECTRIC for this watch.
        PushMessage kept = DBHelper.getPushMessageLimit(holderId, 20).get(0);
        assertEquals(PushMessageType.TYPE_ELECTRIC, kept.getType());
        assertEquals(0, kept.isRead());
        assertTrue(NotificationCenter.hasUnreadMsg(holderId));

        main.newIntent(shadowOf(n.contentIntent).getSavedIntent());
        started(MessageActivity.class);

        // A push of a type the app doesn't know is dropped.
        report("push", "holderId", holderId, "cmd", 99, "msg", "?");
        // The unknown push adds nothing, so only the earlier alert is stored.
        assertEquals(1, DBHelper.getPushMessageLimit(holderId, 20).size());
    }

    @Test
    public void anSosFromAFeaturePhoneSoundsTheAlarmAndShowsWhenThenTheMapShowsWhereWithTheAddressLookedUp() throws Exception {
        long holderId = mainWith("18");
        // The place record supplies the name the address lookup finds near the SOS coordinates,
        // because the push's address field is empty.
        record("place", "name", "Park Street", "latitude", 51.5, "longitude", -0.12);
        report("push", "holderId", holderId, "cmd", 14, "type", 14, "latitude", "51.5001", "longitude", "-0.1201",
                "address", "", "date", "2024-05-06 07:08:09");
        idleUntil(() -> AlarmSoundPool.alarmPlayed);

        SOSDialogActivity sos = follow(SOSDialogActivity.class);
        assertEquals("Tom0 sent an SOS alert!", text(sos, R.id.tv_message));
        assertEquals("2024-05-06 07:08:09", text(sos, R.id.tv_time));
        // While the address is still unknown, the dialog shows the message_jiexi_adress string.
        assertEquals(app.getString(R.string.message_jiexi_adress), text(sos, R.id.tv_adress));
        assertEquals(0, DBHelper.getPushMessageLimit(holderId, 20).get(0).isRead());

        click(sos.findViewById(R.id.btn_look));
        assertTrue(sos.isFinishing());
        // Pressing look closes the dialog and marks the stored SOS message as read, from 0 to 1.
        assertEquals(1, DBHelper.getPushMessageLimit(holderId, 20).get(0).isRead());
        PushMsgDetailMapActivity alert = follow(PushMsgDetailMapActivity.class);
        idleUntil(() -> "Park Street".equals(text(alert, R.id.tv_remind_Info)) && !map(alert).getMarkers().isEmpty());
        assertEquals(alert.getString(R.string.sos_help), text(alert, R.id.act_abs_tv_title));
        assertEquals("2024-05-06 07:08:09", text(alert, R.id.tv_timer_info));
        assertEquals(1, map(alert).getMarkers().size());
        // The single marker sits at the coordinates from the push, not at the place record's.
        assertEquals(new LatLng(51.5001, -0.1201), map(alert).getMarkers().get(0).getPosition());
    }

    @Test
    public void anSosFromASmartWatchShowsTheDialogThatOpensItsChat() throws Exception {
        long holderId = mainWith("21");
        report("position", "holderId", holderId, "cmd", 14, "latitude", 51.5, "longitude", -0.12);
        idleUntil(() -> AlarmSoundPool.alarmPlayed);
        SOSDialogNoAddressActivity sos = follow(SOSDialogNoAddressActivity.class);
        assertEquals("Tom0 pressed the SOS button. Please check on them.", text(sos, R.id.tv_message));
        // An SOS from this device type is not stored as a push message, so the lookup returns
        // null.
        assertNull(DBHelper.getPushMessageLimit(holderId, 20));

        click(sos.findViewById(R.id.btn_look));
        // The look button starts the main screen, and that intent is handed to the running
        // controller so it shows the chat.
        main.newIntent(started(MainTabActivity.class));
        idleUntil(() -> main.get().isChatFragmentVisible());
    }
}
