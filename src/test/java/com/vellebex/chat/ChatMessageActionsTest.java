/*
 * Tests actions on single messages in the chat tab. A long press followed by the dialog's
 * right-hand button removes a bubble. Tapping a location alert (type 4) or a photo alert (type 54)
 * starts that alert's screen. The call button asks first and then starts a call. Each test seeds
 * data through the server, opens the chat and drives the views the way a user would.
 */
package com.vellebex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vellebex.watch.database.PushMessage;
import com.vellebex.watch.ui.map.PushMsgDetailMapActivity;
import com.vellebex.watch.ui.picture.BabyPictureActivity;
import com.vellebex.watchfamily.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Deleting a message on the phone, calling the watch, and the alert bubbles' screens. */
public class ChatMessageActionsTest extends ChatTestCase {

    @Test
    public void aLongPressDeletesAMessageHereAndAlertBubblesOpenTheirScreens() throws Exception {
        signedInWithWatch("Tom", "21");
        long time = System.currentTimeMillis() - 3600_000;
        watchSends(0, "hello", time, null);
        // The location alert's msg is JSON. The bubble text ends with its address, and the map
        // screen gets the latitude back as the string "51.5".
        watchSends(4, "{\"latitude\":51.5,\"longitude\":-0.12,\"address\":\"Oak Street\"}", time + 60_000, null);
        watchSends(54, "Tom took a photo", time + 120_000, null);
        openChat();
        idleUntil(() -> count() == 3);

        bubble(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
        assertEquals(main.getString(R.string.sccg), ShadowToast.getTextOfLatestToast());
        // The phone drops to 2 bubbles while the server still keeps 3 chat records for the watch,
        // so the delete happens only on the phone.
        assertEquals(2, count());
        assertEquals(3, server.store().find("chat", "holderId", holderId).size());

        // After the delete, the location alert has moved up to position 0 and the photo alert to
        // position 1.
        assertTrue(text(0).endsWith("Oak Street"));
        bubble(0).findViewById(R.id.msgContent).performClick();
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(PushMsgDetailMapActivity.class.getName(), map.getComponent().getClassName());
        PushMessage alert = (PushMessage) map.getSerializableExtra("message_data");
        assertEquals("Oak Street", alert.getAddress());
        assertEquals("51.5", alert.getLatitude());

        assertEquals("Tom took a photo", text(1));
        bubble(1).findViewById(R.id.msgContent).performClick();
        assertEquals(BabyPictureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCallButtonCallsTheWatchSim() throws Exception {
        signedInWithWatch("Tom", "18");
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        openChat();
        View call = chat(R.id.ivCall);
        assertEquals(View.VISIBLE, call.getVisibility());
        call.performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg);
        assertEquals("Call Tom's watch?", ((TextView) dialog).getText().toString());
        // The right-hand button confirms. The started intent is ACTION_CALL, not a dialer screen,
        // and it carries the number as a tel: URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
    }
}
