/*
 * Places and receives calls with the watch end to end under Robolectric, against the test server's
 * store and the call SDK classes, whose static peer responses (answer, refuse, stay silent, hang
 * up) script the watch's side. Outgoing calls start from the map's or the chat's call button and
 * incoming ones from a pushed call event; each test then checks the commands the app sent, the
 * call records stored and what the screen shows. Time is driven by hand: clockUntil moves the main
 * looper's clock on and countDownUntil runs the call's timer task directly. Tests with "21" script
 * AgoraAPIOnlySignal and tests with "42" script JCCall.
 */
package com.vellebex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.juphoon.cloud.JCCall;
import com.vellebex.AppTestCase;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.ui.LocationActivity;
import com.vellebex.watch.ui.video.IncomingVideoCallActivity;
import com.vellebex.watch.ui.video.MediaManager;
import com.vellebex.watch.ui.video.OutgoingVideoCallActivity;
import com.vellebex.watch.ui.video.SignalManager;
import com.vellebex.watch.ui.video.juphoon.JCManager;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;

import io.agora.AgoraAPIOnlySignal;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Calls with the watch: placed from the map or the chat, and placed by the watch. */
public class VideoAndVoiceCallsTest extends AppTestCase {

    /**
     * Set by mainWith; the map and chat helpers read the current holder and the chat tab from it,
     * so mainWith must run first.
     */
    private MainTabActivity main;

    /** The call SDKs live as long as the process: each test starts with them new. */
    @After
    public void endSdks() {
        // The managers are singletons that outlive a test, so they are torn down after each one;
        // otherwise the next test would find them still set up from this one's calls.
        SignalManager.getInstance().destory();
        MediaManager.getInstance().destoryRtcEngine();
        JCManager.getInstance().unInitialize();
        // Puts the HUD's dismiss delay back to 2000 so that a change to it does not carry into the
        // next test.
        ProgressHUD.setDismissDelay(2000);
    }

    /** The main screen after login with one watch of the type. */
    private void mainWith(String deviceType) throws Exception {
        signedInWithWatch("Tom", deviceType);
        main = startMain();
    }

    /** The call the map's call button starts. */
    private OutgoingVideoCallActivity callFromTheMap() throws Exception {
        return Robolectric.buildActivity(OutgoingVideoCallActivity.class, callIntentFromTheMap()).setup().get();
    }

    private Intent callIntentFromTheMap() throws Exception {
        // The map screen only launches the call here: it gets the holder and user extras it needs,
        // its call button is clicked, and the started intent is returned without being opened, so
        // callers can build the call screen their own way.
        Intent open = new Intent(app, LocationActivity.class).putExtra("current_holder", main.getCurrentHolder())
                .putExtra("current_user", user);
        LocationActivity map = Robolectric.buildActivity(LocationActivity.class, open).setup().get();
        click(map.findViewById(R.id.ivCall));
        return started(OutgoingVideoCallActivity.class);
    }

    /** Lets the app's clock run on, a tenth of a second at a time, until the condition holds. */
    private void clockUntil(BooleanSupplier condition) throws InterruptedException {
        // Each poll moves the main looper's clock on by 100 ms before testing, so delayed posts,
        // such as the pictures being attached, get their turn to run.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private List<JsonObject> commands(String command) {
        return server.store().find("command", "command", command);
    }

    /** Runs the call's countdown, as its timer does once a second, until the condition holds. */
    private void countDownUntil(Object call, BooleanSupplier condition) throws Exception {
        // The call's private timing executor is read by reflection; the call must already have
        // scheduled its timer, or peek finds nothing and the first run fails.
        Field field = call.getClass().getDeclaredField("timing");
        field.setAccessible(true);
        ScheduledThreadPoolExecutor timing = (ScheduledThreadPoolExecutor) field.get(call);
        Runnable tick = timing.getQueue().peek();
        // Bounded at 200 ticks, enough for a whole call: from "02:59" (179 s) the 30-second hint
        // comes after 149 ticks and the end after 30 more.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // Running a periodic ScheduledThreadPoolExecutor task by hand queues it again for its
            // next time, so it is taken out of the queue before every run; otherwise the
            // executor's own thread could fire it as well.
            timing.remove(tick);
            tick.run();
            // The tick posts its screen updates to the main looper, so they are run before the
            // condition is tested again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        idleUntil(condition);
    }

    /** The hints the call shows over its picture. */
    private boolean hintShown(OutgoingVideoCallActivity call, String hint) {
        // Only direct children of the video root are searched, and a hint counts only when its
        // text matches exactly and it is shown.
        ViewGroup root = call.findViewById(R.id.rl_video_root);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof TextView && hint.equals(((TextView) v).getText().toString()) && v.isShown()) return true;
        }
        return false;
    }

    /**
     * With "21", a video call from the map sends joinChannel once, attaches both pictures, counts
     * down from 02:59, and at the limit ends by itself, storing a record of type "2" and sending
     * no cancelJoinChannel.
     */
    @Test
    public void aVideoCallFromTheMapShowsBothPicturesAndEndsAtTheTimeLimit() throws Exception {
        mainWith("21");
        OutgoingVideoCallActivity call = callFromTheMap();
        View root = call.getWindow().getDecorView();
        assertEquals("Tom", text(root, R.id.video_user_name));
        assertTrue(text(root, R.id.video_time).startsWith("Calling"));
        idleUntil(() -> commands("joinChannel").size() == 1);
        assertTrue(app.isInVideoCall());

        ViewGroup remote = call.findViewById(R.id.remote_view), local = call.findViewById(R.id.local_view);
        clockUntil(() -> remote.getChildCount() == 1 && local.getChildCount() == 1);
        assertTrue(local.isShown());
        // The watch's picture is hidden once the live pictures are attached.
        assertFalse(call.findViewById(R.id.watch_image).isShown());
        idleUntil(() -> "02:59".equals(text(root, R.id.video_time)));

        countDownUntil(call, () -> hintShown(call, "The call will end in 30 seconds (time limit)"));
        assertEquals("00:30", text(root, R.id.video_time));
        countDownUntil(call, call::isFinishing);
        JsonObject record = server.store().list("callRecord").get(0);
        assertEquals("2", record.get("type").getAsString());
        assertTrue(commands("cancelJoinChannel").isEmpty());
    }

    /** The call the chat's call button starts. */
    private OutgoingVideoCallActivity callFromTheChat() throws Exception {
        ((RadioButton) main.findViewById(R.id.rbChat)).setChecked(true);
        // The chat fragment gets its view only after the tab switch has been processed, so the
        // wait checks both the fragment and its view before the call button is looked up.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("chat") != null
                && main.getSupportFragmentManager().findFragmentByTag("chat").getView() != null);
        click(main.getSupportFragmentManager().findFragmentByTag("chat").getView().findViewById(R.id.ivCall));
        return follow(OutgoingVideoCallActivity.class);
    }

    /**
     * With "42" the chat button starts a voice call: it has mute and speaker buttons, sends
     * joinVoiceChannel and attaches no remote picture.
     */
    @Test
    public void aVoiceCallFromTheChatTalksAndHangingUpRecordsItOnce() throws Exception {
        mainWith("42");
        OutgoingVideoCallActivity call = callFromTheChat();
        View root = call.getWindow().getDecorView();
        assertTrue(call.findViewById(R.id.voice_mute).isShown());
        idleUntil(() -> "02:59".equals(text(root, R.id.video_time)));
        assertEquals(1, commands("joinVoiceChannel").size());
        assertEquals(0, ((ViewGroup) call.findViewById(R.id.remote_view)).getChildCount());
        // The call starts on the speaker, which the speaker button turns off and on again
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        click(call.findViewById(R.id.voice_speaker));
        assertFalse(audio.isSpeakerphoneOn());
        click(call.findViewById(R.id.voice_speaker));
        assertTrue(audio.isSpeakerphoneOn());

        // Hanging up sends cancelJoinChannel once and stores exactly one record, of type "3".
        click(call.findViewById(R.id.video_end_call));
        idleUntil(call::isFinishing);
        answered();
        assertEquals(1, commands("cancelJoinChannel").size());
        List<JsonObject> records = server.store().list("callRecord");
        assertEquals(1, records.size());
        assertEquals("3", records.get(0).get("type").getAsString());
    }

    /**
     * With "42" the remote view has its child as soon as the screen is set up, with no waiting,
     * and the joinChannel command carries type "4".
     */
    @Test
    public void aJuphoonVideoCallShowsThePicturesAndEndsWithTheReasonTheWatchGives() throws Exception {
        mainWith("42");
        OutgoingVideoCallActivity call = callFromTheMap();
        ViewGroup remote = call.findViewById(R.id.remote_view), local = call.findViewById(R.id.local_view);
        assertEquals(1, remote.getChildCount());
        idleUntil(() -> remote.getChildCount() == 1 && local.getChildCount() == 1 && local.isShown());
        assertEquals(1, commands("joinChannel").size());
        assertEquals("4", commands("joinChannel").get(0).get("type").getAsString());

        // The watch hanging up ends the call with a toast and stores a record of type "2".
        JCCall.peerHangsUp();
        idleUntil(call::isFinishing);
        assertEquals("The other side hung up", ShadowToast.getTextOfLatestToast());
        assertEquals("2", server.store().list("callRecord").get(0).get("type").getAsString());

        JCCall.setPeerResponse(JCCall.PEER_REFUSES);
        OutgoingVideoCallActivity declined = callFromTheMap();
        idleUntil(declined::isFinishing);
        // The response is set back to answering before the checks, so a failing check cannot leave
        // refusal in place for later tests.
        JCCall.setPeerResponse(JCCall.PEER_ANSWERS);
        assertEquals("The call was declined", ShadowToast.getTextOfLatestToast());
        // Still one record: a declined call stores none.
        assertEquals(1, server.store().list("callRecord").size());
    }

    /**
     * A call refused by the watch still sends joinVoiceChannel first, and a call the user ends
     * while it rings sends cancelJoinChannel; neither stores a record.
     */
    @Test
    public void aCallTheWatchDeclinesOrTheUserEndsWhileItRingsLeavesNoRecord() throws Exception {
        mainWith("21");
        AgoraAPIOnlySignal.setPeerResponse(AgoraAPIOnlySignal.PEER_REFUSES);
        OutgoingVideoCallActivity call = callFromTheChat();
        clockUntil(call::isFinishing);
        assertEquals(1, commands("joinVoiceChannel").size());

        AgoraAPIOnlySignal.setPeerResponse(AgoraAPIOnlySignal.PEER_SILENT);
        call = callFromTheMap();
        idleUntil(() -> commands("joinChannel").size() == 1);
        click(call.findViewById(R.id.video_end_call));
        idleUntil(call::isFinishing);
        idleUntil(() -> commands("cancelJoinChannel").size() == 1);
        assertTrue(server.store().list("callRecord").isEmpty());
        AgoraAPIOnlySignal.setPeerResponse(AgoraAPIOnlySignal.PEER_ANSWERS);
    }

    /**
     * Each refusal the server gives ends the call in its own way, and none of them gets as far as
     * joinChannel.
     */
    @Test
    public void theServersRefusalsEndTheCallEachAsTheCodeSays() throws Exception {
        mainWith("21");
        JsonObject watch = server.store().find("holder", "holderId", holderId).get(0);
        // The holder object is changed in place in the store, and the test relies on the server
        // reading it so at the next call.
        watch.addProperty("online", false);
        OutgoingVideoCallActivity offline = callFromTheMap();
        idleUntil(() -> "The watch is offline".equals(hud()));
        // The offline message stays up until the clock has run on; only after those 8 seconds is
        // the screen finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(offline.isFinishing());

        watch.addProperty("online", true);
        watch.addProperty("forbidVideoCall", true);
        OutgoingVideoCallActivity forbidden = callFromTheMap();
        idleUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && "The watch takes no video calls".equals(text(ShadowDialog.getLatestDialog(), R.id.alert_title)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(forbidden.isFinishing());

        watch.remove("forbidVideoCall");
        // A class time spanning the whole day in both halves, switched on, so the call falls
        // inside it whenever the test runs.
        server.store().add("classTime", Map.of("holderId", holderId, "amSec", "00:00-23:59", "pmSec", "00:00-23:59",
                "repeatExpression", "1111111", "status", "true"));
        OutgoingVideoCallActivity inClass = callFromTheMap();
        idleUntil(() -> "The watch is in class mode and cannot take calls".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(inClass.isFinishing());

        // With memberId 0 the user no longer follows the watch; the toast shows at once but the
        // screen finishes only after 2 more seconds of clock.
        server.store().find("bind", "holderId", holderId).get(0).addProperty("memberId", 0);
        OutgoingVideoCallActivity notFollowed = callFromTheMap();
        idleUntil(() -> "You don't follow this watch".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(notFollowed.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(notFollowed.isFinishing());
        assertTrue(commands("joinChannel").isEmpty());
    }

    /** The watch's call event, pushed to the app as the host hands it to the messaging service. */
    private void push(Object... fields) {
        record("call", fields);
        deliverPush();
    }

    /** The screen the app opens next. */
    private Intent waitForStart() throws Exception {
        Intent[] started = new Intent[1];
        // A one-element array carries the intent out of the lambda, since getNextStartedActivity
        // hands out each started intent only once; the clock runs on because the app may start the
        // screen after a delay.
        clockUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The incoming call screen the app opened, shown. */
    private IncomingVideoCallActivity incoming() throws Exception {
        return Robolectric.buildActivity(IncomingVideoCallActivity.class, waitForStart()).setup().get();
    }

    @Test
    public void theWatchsVideoCallRingsAndAnsweredShowsBothPictures() throws Exception {
        mainWith("21");
        // A push with cmd 50 and an Agora invite on the same channel are both needed before the
        // incoming screen opens.
        push("cmd", 50, "channel", WATCH_IMEI + "-1700000000");
        AgoraAPIOnlySignal.peerInvites(WATCH_IMEI + "-1700000000", WATCH_IMEI);
        IncomingVideoCallActivity call = incoming();
        View root = call.getWindow().getDecorView();
        assertEquals("Tom", text(root, R.id.video_user_name));
        assertEquals("Video call from the watch", text(root, R.id.video_time));
        assertTrue(app.isInVideoCall());

        click(call.findViewById(R.id.video_answer_call));
        ViewGroup remote = call.findViewById(R.id.remote_view), local = call.findViewById(R.id.local_view);
        idleUntil(() -> remote.getChildCount() == 1 && local.getChildCount() == 1);
        idleUntil(() -> "02:59".equals(text(root, R.id.video_time)));

        AgoraAPIOnlySignal.peerHangsUp(WATCH_IMEI + "-1700000000");
        idleUntil(call::isFinishing);
        // An answered incoming call that the watch hangs up stores a record of type "0".
        assertEquals("0", server.store().list("callRecord").get(0).get("type").getAsString());
    }

    @Test
    public void refusingEndsTheWatchsCallAndItsCancelPushClosesIt() throws Exception {
        mainWith("42");
        push("cmd", 73, "videoId", WATCH_IMEI + "-1");
        ActivityController<IncomingVideoCallActivity> first = Robolectric.buildActivity(IncomingVideoCallActivity.class,
                waitForStart()).setup();
        JCCall.peerCalls("imei-" + WATCH_IMEI);
        click(first.get().findViewById(R.id.video_end_call));
        assertTrue(first.get().isFinishing());
        idleUntil(() -> commands("cancelJoinChannel").size() == 1);
        // The first screen is destroyed before the second push so its teardown cannot end the
        // second call.
        first.pause().stop().destroy();

        push("cmd", 73, "videoId", WATCH_IMEI + "-2");
        IncomingVideoCallActivity second = incoming();
        // A cmd 74 push with the same videoId closes the ringing screen with a toast and no
        // record.
        push("cmd", 74, "videoId", WATCH_IMEI + "-2");
        idleUntil(second::isFinishing);
        assertEquals("The watch ended the call", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().list("callRecord").isEmpty());
    }

    /**
     * A phone call ringing ends a call in progress, leaving no record and the app no longer in a
     * video call.
     */
    @Test
    public void aPhoneCallRingingOrTheWatchsCancelEndsACallInProgress() throws Exception {
        mainWith("42");
        ActivityController<OutgoingVideoCallActivity> first = Robolectric.buildActivity(OutgoingVideoCallActivity.class,
                callIntentFromTheMap()).setup();
        idleUntil(() -> "02:59".equals(text(first.get().getWindow().getDecorView(), R.id.video_time)));
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idleUntil(first.get()::isFinishing);
        answered();
        first.pause().stop().destroy();
        // The phone is set back to idle so the second call is not ended by the ringing state.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(app.isInVideoCall());
        assertTrue(server.store().list("callRecord").isEmpty());

        OutgoingVideoCallActivity second = callFromTheMap();
        idleUntil(() -> "02:59".equals(text(second.getWindow().getDecorView(), R.id.video_time)));
        // The second call's videoId is taken from its own joinChannel command, the second one
        // stored, and a cmd 74 push with it ends the call.
        push("cmd", 74, "videoId", commands("joinChannel").get(1).get("videoId").getAsString());
        idleUntil(second::isFinishing);
    }
}
