/*
 * Checks the alert screen opened straight from a push message placed in its start intent. The test
 * builds the message by hand and starts the activity through Robolectric. It then waits until the
 * map has a marker and reads back three things: the title bar, the info line and the marker's
 * position.
 */
package com.vellebex.map;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.vellebex.watch.database.PushMessage;
import com.vellebex.watch.ui.map.PushMsgDetailMapActivity;
import com.vellebex.watchfamily.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * An alert on the map: where the watch was, with the title and text of its message type (an SOS
 * from the watch, with its address looked up, is in PushesAndSosTest).
 */
public class AlertMapTest extends MapTestCase {

    @Test
    public void aNoMovementAlertShowsItsOwnTitleAndTheWatchsText() throws Exception {
        signedInWithWatch("Tom", "18");
        startMain();
        PushMessage message = new PushMessage();
        // The type decides the title: with this type the title bar is expected to read the
        // notification_static_switch string.
        message.setType(20);
        message.setHolderId(holderId);
        message.setMsg("Tom has not moved for an hour");
        message.setAddress("Volkspark");
        // Latitude and longitude are passed as strings, and the marker check below expects them
        // parsed into the LatLng 52.5281, 13.4352.
        message.setLatitude("52.5281");
        message.setLongitude("13.4352");
        message.setDate("2026-05-04 18:00:00");
        // The message travels under the message_data key, which MessageListTest reads back with
        // getSerializableExtra, so PushMessage goes in as a Serializable.
        Intent open = new Intent(app, PushMsgDetailMapActivity.class).putExtra("message_data", message);
        PushMsgDetailMapActivity alert = Robolectric.buildActivity(PushMsgDetailMapActivity.class, open).setup().get();
        idleUntil(() -> !map(alert).getMarkers().isEmpty());
        assertEquals(alert.getString(R.string.notification_static_switch), text(alert, R.id.act_abs_tv_title));
        // The info line is the watch's own text with the location_suffix string appended directly,
        // with no separator between them.
        assertEquals("Tom has not moved for an hour" + alert.getString(R.string.location_suffix), text(alert, R.id.tv_remind_Info));
        assertEquals(new LatLng(52.5281, 13.4352), map(alert).getMarkers().get(0).getPosition());
    }
}
