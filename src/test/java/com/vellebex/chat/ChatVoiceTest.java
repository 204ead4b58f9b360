/*
 * Voice messages run end to end with MediaRecorder replaced by Microphone, which writes real
 * files. Send tests press the record button, advance the main looper, and then release, slide out
 * or pause the screen. They check the overlay, the toasts, the recordings folder and what the
 * server received. Receive tests keep a file on the server and deliver the push, wait for the
 * download, then play it and check the wave level and the unread dots.
 */
package com.vellebex.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.base.App;
import com.vellebex.watch.ui.chat.AmrManager;
import com.vellebex.watch.ui.chat.AmrRecorder;
import com.vellebex.watchfamily.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Voice messages: hold to record, upload with the upload token, send; received ones download and play. */
@Config(shadows = ChatVoiceTest.Microphone.class)
public class ChatVoiceTest extends ChatTestCase {

    /**
     * Uploads and downloads are compared byte for byte against these bytes.
     */
    static final byte[] AMR = "#!AMR\n<voice frames>".getBytes(StandardCharsets.ISO_8859_1);

    /** The phone's microphone: the started recorder writes its AMR file at the output path. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            super.start();
            try {
                // The file is written when recording starts, so discarded recordings leave a file
                // behind. The tests that expect zero recordings therefore check that the app
                // deleted it.
                Files.write(new File(getOutputPath()).toPath(), AMR);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private View record;

    /**
     * Sends only the down event, then advances the main looper by millis so work posted since the
     * press runs as if the finger stayed down. The caller supplies the up, the move or the pause.
     */
    private void hold(long millis) {
        record = chat(R.id.ivRecord);
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private File[] recordings() {
        // The folder is the app's SD directory, then the user id, then holderId. A folder that
        // does not exist counts as no recordings.
        File[] files = new File(App.getAppSDDir() + "/" + user.getId() + "/" + holderId).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void aHeldRecordingIsUploadedAndSent() throws Exception {
        signedInWithWatch("Tom", "18");
        openChat();
        // A 2100 ms hold gives the label "2″". The 500 ms hold in the next test is refused as too
        // short.
        hold(2100);
        assertEquals(View.VISIBLE, chat(R.id.frag_chat_layout_record).getVisibility());
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        assertEquals(View.GONE, chat(R.id.frag_chat_layout_record).getVisibility());
        assertTrue(shows(bubble(0), R.id.item_chat_progress));

        idleUntil(() -> !shows(bubble(0), R.id.item_chat_progress));
        JsonObject voice = sent().get(0);
        assertEquals("1", voice.get("msgType").getAsString());
        // The sent msg is a URL to the uploaded file, and reading it back shows the recording went
        // up unchanged.
        try (InputStream in = new URL(voice.get("msg").getAsString()).openStream()) {
            assertArrayEquals(AMR, in.readAllBytes());
        }
        assertEquals(1, recordings().length);
        assertEquals("2″", length(0));
        assertFalse(shows(bubble(0), R.id.item_chat_fail));
    }

    @Test
    public void aShortOrSlidOutRecordingIsDiscarded() throws Exception {
        signedInWithWatch("Tom", "18");
        openChat();
        hold(500);
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        assertEquals(main.getString(R.string.record_time_short), ShadowToast.getTextOfLatestToast());
        assertEquals(0, recordings().length);

        hold(2100);
        // Moving 300 pixels above the button changes the hint to release-to-cancel. Releasing
        // there cancels with a toast, and no file is left.
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, -300));
        assertEquals(main.getString(R.string.release_figure_to_canel_send),
                ((TextView) chat(R.id.AudioRecord_Text)).getText().toString());
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, -300));
        assertEquals(main.getString(R.string.record_cacle_send), ShadowToast.getTextOfLatestToast());
        assertEquals(0, recordings().length);
        // Idling for 300 ms gives any late send time to show up before the test checks that there
        // are no bubbles and no chatSent records.
        idleFor(300);
        assertEquals(0, count());
        assertTrue(sent().isEmpty());
    }

    @Test
    public void leavingTheScreenWhileHoldingSendsNothingAtTheTimeLimit() throws Exception {
        signedInWithWatch("Tom", "18");
        openChat();
        hold(2100);
        // Pauses the screen mid-hold and then runs the looper 16 s. answered() lets any request
        // finish before the test checks that nothing was sent.
        mainScreen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        answered();
        assertEquals(0, sent().size());
    }

    @Test
    public void aReceivedVoiceIsDownloadedAndPlaysOnTapClearingItsUnreadDot() throws Exception {
        signedInWithWatch("Tom", "18");
        startMain();
        ActivityController<MainTabActivity> screen = mainScreen;
        main = screen.get();
        // Pausing before the push means the message arrives with the chat tab hidden, and the
        // tab's unread dot is checked after resume.
        screen.pause();
        long time = System.currentTimeMillis() - 60_000;
        // The expected path is the folder, the user id, "_", the default generator's name for the
        // message time, and ".amr". Both shadows report 2300 ms for this file.
        String local = App.getAppSDDir() + "/" + user.getId() + "/" + holderId + "/" + user.getId() + "_"
                + new AmrRecorder.DefaultAmrNameGenerator().generateName(time) + ".amr";
        ShadowMediaMetadataRetriever.addMetadata(local, MediaMetadataRetriever.METADATA_KEY_DURATION, "2300");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2300, 0));
        watchSends(1, "tom.amr", time, server.url() + "file/" + server.store().keepFile("tom.amr", AMR));
        deliverPush();
        idleUntil(() -> new File(local).exists());
        screen.resume();
        idleUntil(() -> main.findViewById(R.id.ivUnreadChatMsg).getVisibility() == View.VISIBLE);

        click(main.findViewById(R.id.rbChat));
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("chat") != null && count() == 1
                && "3″".equals(length(0)));
        assertTrue(shows(bubble(0), R.id.ivUnreadFlag));
        assertArrayEquals(AMR, Files.readAllBytes(new File(local).toPath()));
        AmrManager chat = AmrManager.getManager(main);
        assertEquals(1, chat.countUnreadMsg(String.valueOf(user.getId()), String.valueOf(holderId)));

        bubble(0).findViewById(R.id.msgContent).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        ImageView wave = bubble(0).findViewById(R.id.item_chat_img_voice);
        assertEquals(2, wave.getDrawable().getLevel());
        assertFalse(shows(bubble(0), R.id.ivUnreadFlag));
        assertEquals(0, chat.countUnreadMsg(String.valueOf(user.getId()), String.valueOf(holderId)));
        assertEquals(View.GONE, main.findViewById(R.id.ivUnreadChatMsg).getVisibility());
    }

    @Test
    public void aPlayingVoiceGoesOnWhenAMessageArrives() throws Exception {
        signedInWithWatch("Tom", "18");
        openChat();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        long time = System.currentTimeMillis() - 60_000;
        watchSends(1, "tom.amr", time, server.url() + "file/" + server.store().keepFile("tom.amr", AMR));
        deliverPush();
        idleUntil(() -> count() == 1 && recordings().length == 1);
        bubble(0).findViewById(R.id.msgContent).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));

        watchSends(1, "tom2.amr", time + 1000, server.url() + "file/" + server.store().keepFile("tom2.amr", AMR));
        deliverPush();
        idleUntil(() -> count() == 2 && recordings().length == 2);
        // Bubble 0 is the first voice, which is still playing. After another 300 ms its level must
        // be 3 minus the current level (1 becomes 2, 2 becomes 1), so the arrival of the second
        // message did not stop it.
        ImageView wave = bubble(0).findViewById(R.id.item_chat_img_voice);
        int level = wave.getDrawable().getLevel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(3 - level, wave.getDrawable().getLevel());
    }

    private String length(int position) {
        return ((TextView) bubble(position).findViewById(R.id.item_chat_tv_amr_length)).getText().toString();
    }
}
