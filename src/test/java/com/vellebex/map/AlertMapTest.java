package com.vellebex.map;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.vellebex.watch.database.PushMessage;
import com.vellebex.watch.ui.SOSDialogActivity;
import com.vellebex.watch.ui.map.PushMsgDetailMapActivity;
import com.vellebex.watchfamily.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** An alert on the map: where the watch was, with the title and text of its message type. */
public class AlertMapTest extends MapTestCase {

    @Test
    public void sosAlertOpensTheMapWithTheAddressLookedUp() throws Exception {
        signedIn();
        long tom = watch(user, "Tom", "18", "860000000000001");
        Map<String, Object> park = new HashMap<>();
        park.put("name", "Volkspark");
        park.put("latitude", 52.5280);
        park.put("longitude", 13.4350);
        server.store().add("place", park);
        mainTab();

        Map<String, Object> sos = new HashMap<>();
        sos.put("holderId", tom);
        sos.put("cmd", 14);
        sos.put("latitude", "52.5281");
        sos.put("longitude", "13.4352");
        sos.put("address", "");
        sos.put("date", "2026-05-04 17:05:00");
        server.store().add("push", sos);
        deliverPush();
        SOSDialogActivity dialog = follow(SOSDialogActivity.class);
        dialog.findViewById(R.id.btn_look).performClick();

        PushMsgDetailMapActivity alert = follow(PushMsgDetailMapActivity.class);
        idleUntil(() -> text(alert, R.id.tv_remind_Info).equals("Volkspark"));
        assertEquals(alert.getString(R.string.sos_help), text(alert, R.id.act_abs_tv_title));
        assertEquals("2026-05-04 17:05:00", text(alert, R.id.tv_timer_info));
        GoogleMap map = map(alert);
        assertEquals(1, map.getMarkers().size());
        assertEquals(new LatLng(52.5281, 13.4352), map.getMarkers().get(0).getPosition());
    }

    @Test
    public void aNoMovementAlertShowsItsOwnTitleAndTheWatchsText() throws Exception {
        signedIn();
        long tom = watch(user, "Tom", "18", "860000000000001");
        mainTab();
        PushMessage message = new PushMessage();
        message.setType(20);
        message.setHolderId(tom);
        message.setMsg("Tom has not moved for an hour");
        message.setAddress("Volkspark");
        message.setLatitude("52.5281");
        message.setLongitude("13.4352");
        message.setDate("2026-05-04 18:00:00");
        Intent open = new Intent(app, PushMsgDetailMapActivity.class).putExtra("message_data", message);
        PushMsgDetailMapActivity alert = Robolectric.buildActivity(PushMsgDetailMapActivity.class, open).setup().get();
        idleFor(300);
        assertEquals(alert.getString(R.string.notification_static_switch), text(alert, R.id.act_abs_tv_title));
        assertEquals("Tom has not moved for an hour" + alert.getString(R.string.location_suffix), text(alert, R.id.tv_remind_Info));
        assertEquals(new LatLng(52.5281, 13.4352), map(alert).getMarkers().get(0).getPosition());
    }
}
