package com.vellebex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.vellebex.AppTestCase;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.bean.User;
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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A push from the watch, as the host hands it to the app's messaging service. */
@Config(shadows = PushesAndSosTest.AlarmSoundPool.class)
public class PushesAndSosTest extends AppTestCase {

    /** Tells whether the alarm was played: the app plays it on a SoundPool of its own. */
    @Implements(SoundPool.class)
    public static class AlarmSoundPool extends ShadowSoundPool {
        static volatile boolean alarmPlayed;

        @Implementation
        @Override
        protected int _play(int sound, float left, float right, int priority, int loop, float rate, int player) {
            int id = super._play(sound, left, right, priority, loop, rate, player);
            alarmPlayed |= wasResourcePlayed(R.raw.cs_alarm);
            return id;
        }
    }

    private ActivityController<MainTabActivity> main;
    private User user;

    /** The main screen after login, with the member's watches loaded; answers the last holderId. */
    private long mainWith(String... deviceTypes) throws Exception {
        account("ann@example.com", "secret1", "5550111");
        user = signIn("ann@example.com", "secret1");
        long holderId = 0;
        for (int i = 0; i < deviceTypes.length; i++) {
            holderId = watch(user, "Tom" + i, deviceTypes[i], "86000000000001" + i);
        }
        main = Robolectric.buildActivity(MainTabActivity.class).setup();
        long last = holderId;
        idleUntil(() -> DBHelper.getHolderById(last) != null);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main screen opened itself
        }
        AlarmSoundPool.alarmPlayed = false;
        return holderId;
    }

    /** What the watch reports, with the push that goes with it delivered to the app. */
    private void report(String collection, Object... fields) {
        Map<String, Object> record = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            record.put((String) fields[i], fields[i + 1]);
        }
        server.store().add(collection, record);
        Robolectric.setupService(WatchMessagingService.class)
                .onMessageReceived(new RemoteMessage(server.store().takePush()));
    }

    private Notification lastNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The chat rows the app keeps for the watch with this text. */
    private int chatRows(long holderId, String text) {
        try (Cursor c = ChatDbFactory.createDbWrapper(app, String.valueOf(user.getId()),
                String.valueOf(holderId)).query(new String[]{"msg"}, "msg=?", new String[]{text}, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aChatPushFetchesTheChatAndItsNotificationOpensTheChatOfThatWatch() throws Exception {
        long holderId = mainWith("21", "21");
        assertTrue(main.get().getCurrentHolder().getHolderId() != holderId);

        report("chat", "holderId", holderId, "cmd", 2, "msgType", 0, "msg", "Come home");
        idleUntil(() -> chatRows(holderId, "Come home") == 1);
        Notification n = lastNotification();
        assertEquals("Tom1", shadowOf(n).getContentTitle());
        assertEquals("Come home", shadowOf(n).getContentText());
        assertTrue(NotificationCenter.hasUnreadChat(holderId));

        main.newIntent(shadowOf(n.contentIntent).getSavedIntent());
        idleFor(200);
        assertEquals(holderId, main.get().getCurrentHolder().getHolderId());
        assertTrue(main.get().isChatFragmentVisible());
    }

    @Test
    public void aFeaturePhoneAlertIsKeptUnreadAndItsNotificationOpensTheMessages() throws Exception {
        long holderId = mainWith("18");
        report("push", "holderId", holderId, "cmd", 17, "type", 17, "msg", "Battery at 10%");
        Notification n = lastNotification();
        assertEquals("Low battery", shadowOf(n).getContentTitle());
        assertEquals("Tom0's watch battery is low. Please charge it soon.", shadowOf(n).getContentText());
        PushMessage kept = DBHelper.getPushMessageLimit(holderId, 20).get(0);
        assertEquals(PushMessageType.TYPE_ELECTRIC, kept.getType());
        assertEquals(0, kept.isRead());
        assertTrue(NotificationCenter.hasUnreadMsg(holderId));

        main.newIntent(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(MessageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A push of a type the app doesn't know is dropped.
        report("push", "holderId", holderId, "cmd", 99, "msg", "?");
        assertEquals(1, DBHelper.getPushMessageLimit(holderId, 20).size());
    }

    /** The activity the intent starts, created and shown. */
    private Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idleFor(100);
        return activity;
    }

    @Test
    public void anSosFromAFeaturePhoneSoundsTheAlarmAndShowsWhereAndWhenOpeningTheMap() throws Exception {
        long holderId = mainWith("18");
        server.store().add("place", Map.of("name", "Park Street", "latitude", 51.5, "longitude", -0.12));
        report("push", "holderId", holderId, "cmd", 14, "type", 14, "latitude", "51.5001", "longitude", "-0.1201",
                "date", "2024-05-06 07:08:09");
        idleUntil(() -> AlarmSoundPool.alarmPlayed);

        Intent shown = shadowOf(app).getNextStartedActivity();
        Activity sos = open(shown);
        assertTrue(sos instanceof SOSDialogActivity);
        assertEquals("Tom0 sent an SOS alert!", ((TextView) sos.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("2024-05-06 07:08:09", ((TextView) sos.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("Park Street", ((TextView) sos.findViewById(R.id.tv_adress)).getText().toString());
        assertEquals(0, DBHelper.getPushMessageLimit(holderId, 20).get(0).isRead());

        click(sos.findViewById(R.id.btn_look));
        Intent map = shadowOf(sos).getNextStartedActivity();
        assertEquals(PushMsgDetailMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("51.5001", ((PushMessage) map.getSerializableExtra("message_data")).getLatitude());
        assertTrue(sos.isFinishing());
        assertEquals(1, DBHelper.getPushMessageLimit(holderId, 20).get(0).isRead());
    }

    @Test
    public void anSosFromASmartWatchShowsTheDialogThatOpensItsChat() throws Exception {
        long holderId = mainWith("21");
        report("position", "holderId", holderId, "cmd", 14, "latitude", 51.5, "longitude", -0.12);
        idleUntil(() -> AlarmSoundPool.alarmPlayed);
        Activity sos = open(shadowOf(app).getNextStartedActivity());
        assertTrue(sos instanceof SOSDialogNoAddressActivity);
        assertEquals("Tom0 pressed the SOS button. Please check on them.",
                ((TextView) sos.findViewById(R.id.tv_message)).getText().toString());
        assertNull(DBHelper.getPushMessageLimit(holderId, 20));

        click(sos.findViewById(R.id.btn_look));
        main.newIntent(shadowOf(sos).getNextStartedActivity());
        idleFor(200);
        assertTrue(main.get().isChatFragmentVisible());
    }
}
