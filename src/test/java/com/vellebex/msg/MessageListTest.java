/*
 * Tests the message list of a watch without chat. Push, sysmsg and notify records are stored on
 * the server, the screen is opened from the main screen, and rows() reads the texts back top to
 * bottom. Before reading, the RecyclerView is forced into a layout tall enough to bind every row.
 * Pull down and pull up are real touch drags, so refresh and paging run as for a user. The other
 * tests cover follow requests, deleting each record kind, photos, recordings, map links, and rows
 * kept through an expired login or a stopped server.
 */
package com.vellebex.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellebex.AppTestCase;
import com.vellebex.utils.CommonUtils;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.ui.launch.WelcomeActivity;
import com.vellebex.watch.database.PushMessage;
import com.vellebex.watch.ui.map.PushMsgDetailMapActivity;
import com.vellebex.watch.ui.msg.MessageActivity;
import com.vellebex.watch.ui.msg.PhotoViewActivity;
import com.vellebex.watchfamily.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The messages of a watch without chat: the list, and what a message offers. */
public class MessageListTest extends AppTestCase {

    /**
     * Text the rows of type-17 pushes are expected to show after their own message; it starts with
     * a line break.
     */
    private static final String LOW = "\nTom's watch battery is low. Please charge it soon.";

    /**
     * The screen under test, set by openMessages() or, in the kept-message tests, by building the
     * activity directly.
     */
    private MessageActivity messages;

    /** Logged in with a feature phone, its messages opened from the main screen's left button. */
    private void openMessages() throws Exception {
        MainTabActivity main = startMain();
        click(main.findViewById(R.id.act_abs_btn_left));
        messages = follow(MessageActivity.class);
    }

    private RecyclerView list() {
        return messages.findViewById(R.id.refresh_load_recyclerView);
    }

    /** The rows' texts, top to bottom. */
    private List<String> rows() {
        RecyclerView list = list();
        // A 480 by 20000 pixel layout leaves room for every row, so each adapter position gets a
        // bound view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // A position without a holder gives null, so a missing row shows up as a mismatch in
            // the list compare instead of an exception.
            out.add(row == null ? null : ((TextView) row.itemView.findViewById(R.id.tv_content)).getText().toString());
        }
        return out;
    }

    /** Waits until the list shows these rows, top to bottom. */
    private void shows(String... expected) throws InterruptedException {
        // List.equals checks order as well as content, so rows must match top to bottom.
        idleUntil(() -> rows().equals(List.of(expected)));
    }

    private View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger drag on the list from y0 to y1. */
    private void drag(int y0, int y1) {
        RecyclerView list = list();
        // DOWN, ten MOVEs and UP, one millisecond apart, all on the same x.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // The y of step i is y0 + (y1 - y0) * i / 10 in int arithmetic; drag(100, 900) passes
            // 180, 260, ..., 900, a pull down, and drag(900, 100) a pull up.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    private static long millis(String date) throws Exception {
        // Parsed in the default time zone, because notifyTime is stored as epoch milliseconds
        // while the other records keep date strings.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
    }

    private int icon(int position) {
        return shadowOf(((ImageView) row(position).findViewById(R.id.iv_message_type)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theServersMessagesAreMergedSortedAndShownByTypeAndPullingDownRefreshesThem() throws Exception {
        signedInWithWatch("Tom", "18");
        record("push", "type", 17, "msg", "Battery low", "date", "2024-05-01 10:00:00");
        record("push", "type", 12, "msg", "Near Park Street", "latitude", "51.5", "longitude", "-0.12", "date", "2024-05-01 10:05:00");
        record("sysmsg", "type", 1, "msg", "Service at night", "date", "2024-05-01 10:10:00");
        record("notify", "notifyTitle", "New", "notifyContent", "Video calls are here", "notifyTime", millis("2024-05-01 10:02:00"));
        openMessages();
        // All kinds are merged newest first: sysmsg at 10:10, push at 10:05, notify at 10:02, push
        // at 10:00. A notify row shows its content, not its title.
        shows("Service at night", "Near Park Street", "Video calls are here", "Battery low" + LOW);
        assertEquals(R.drawable.message_system_icon, icon(0));
        assertEquals(R.drawable.message_location_icon, icon(1));
        // Each kind has its own icon; the notification row is not checked here.
        assertEquals(R.drawable.message_electic_icon, icon(3));

        record("push", "type", 17, "msg", "Battery empty", "date", "2024-05-01 10:20:00");
        // A pull down reloads, and the new push must come first; the size check after answered()
        // shows that nothing was added twice.
        drag(100, 900);
        shows("Battery empty" + LOW, "Service at night", "Near Park Street", "Video calls are here", "Battery low" + LOW);
        answered();
        assertEquals(5, rows().size());
    }

    @Test
    public void aPositionWithoutCoordinatesIsListed() throws Exception {
        signedInWithWatch("Tom", "18");
        // A location push with no latitude or longitude must still give a row with the location
        // icon.
        record("push", "type", 12, "date", "2024-05-01 10:00:00");
        openMessages();
        idleUntil(() -> rows().size() == 1);
        assertEquals(R.drawable.message_location_icon, icon(0));
    }

    @Test
    public void pullingUpAtTheEndLoadsOlderMessages() throws Exception {
        signedInWithWatch("Tom", "18");
        // 21 records one minute apart fill one page of 20, newest first, so Notice 1 ends the page
        // and Notice 0 waits for the next one.
        for (int i = 0; i < 21; i++) {
            record("push", "type", 1, "msg", "Notice " + i, "date", String.format("2024-05-01 10:%02d:00", i));
        }
        openMessages();
        idleUntil(() -> rows().size() == 20 && rows().get(19).equals("Notice 1"));
        answered();
        // The list is scrolled to its last row and given 100 ms before the upward drag, so the
        // drag starts at the end.
        list().scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(900, 100);
        idleUntil(() -> rows().size() == 21 && rows().get(20).equals("Notice 0"));
    }

    @Test
    public void pullingUpTwiceKeepsBothOlderPages() throws Exception {
        signedInWithWatch("Tom", "18");
        // 41 records make two full pages and one more; after two pulls all 41 must be present, so
        // the second page adds to the first instead of replacing it.
        for (int i = 0; i < 41; i++) {
            record("push", "type", 1, "msg", "Notice " + i, "date", String.format("2024-05-01 10:%02d:00", i));
        }
        openMessages();
        idleUntil(() -> rows().size() == 20);
        answered();
        list().scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(900, 100);
        idleUntil(() -> rows().size() == 40);
        list().scrollToPosition(39);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(900, 100);
        idleUntil(() -> rows().contains("Notice 0"));
        answered();
        assertEquals(41, rows().size());
    }

    @Test
    public void withNoMessagesTheListSaysSoUntilOneComes() throws Exception {
        signedInWithWatch("Tom", "18");
        openMessages();
        TextView tip = messages.findViewById(R.id.blank_tip);
        // With no rows, the blank tip is shown with its No messages text.
        idleUntil(() -> tip.isShown() && "No messages".equals(tip.getText().toString()));

        record("push", "type", 1, "msg", "Service at night", "date", "2024-05-01 10:10:00");
        drag(100, 900);
        // After a pull down the single row appears and the list itself is shown again.
        idleUntil(() -> rows().equals(List.of("Service at night")) && list().isShown());
    }

    /** The messages shown once, then the screen closed: the app keeps them. */
    private void cachedMessage() throws Exception {
        signedInWithWatch("Tom", "18");
        record("push", "type", 1, "msg", "Service at night", "date", "2024-05-01 10:10:00");
        openMessages();
        shows("Service at night");
        // The screen is closed; each kept-message test then builds a fresh MessageActivity
        // directly.
        messages.finish();
    }

    @Test
    public void anExpiredLoginShowsTheKeptMessagesAndGoesBackToLogin() throws Exception {
        cachedMessage();
        // With tokens expired, the kept row must show at once; the refusal then gives a toast, a
        // start of WelcomeActivity and a cleared user.
        server.store().expireTokens();
        messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertEquals(List.of("Service at night"), rows());
        idleUntil(() -> "Your session has expired. Please log in again.".equals(ShadowToast.getTextOfLatestToast()));
        started(WelcomeActivity.class);
        assertNull(app.getUser_2());
    }

    @Test
    public void offlineTheListShowsTheKeptMessages() throws Exception {
        cachedMessage();
        // With the server stopped the load times out, and the kept rows stay on screen.
        server.stop();
        messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        idleUntil(() -> "The request timed out. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("Service at night"), rows());
    }

    /** A member who asks to follow the watch: the admin's message, as the server keeps it. */
    private void asksToFollow(String email, String date) {
        // The asking member's login is stored through CommonUtils.respaceAtoJ; the sysmsg refers
        // to it in that form and by its memberId.
        account(email, "secret2", "5550122");
        String account = CommonUtils.respaceAtoJ(email);
        // state starts at 0, and refusing is expected to set it to -1.
        record("sysmsg", "type", 4, "state", 0, "memberMobile", account, "name", "Tom", "imei", WATCH_IMEI, "date", date,
                "memberId", server.store().find("member", "mobile", account).get(0).get("memberId").getAsLong());
    }

    private void longPressAndConfirm(int position) {
        row(position).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void aFollowRequestIsAcceptedOrRefusedAndALongPressDeletesAMessage() throws Exception {
        signedInWithWatch("Tom", "18");
        asksToFollow("bob@example.com", "2024-05-01 10:00:00");
        asksToFollow("eve@example.com", "2024-05-01 09:00:00");
        record("push", "type", 17, "msg", "Battery low", "date", "2024-05-01 08:00:00");
        openMessages();
        // Requests are sorted by date like every other row, and their text is built from the
        // member's login and the watch name.
        shows("bob@example.com asks to follow Tom", "eve@example.com asks to follow Tom", "Battery low" + LOW);

        row(0).findViewById(R.id.list_msg_btn_accept).performClick();
        // Accepting rewrites the row, labels its button Agreed and adds a bind record under the
        // stored login.
        idleUntil(() -> "bob@example.com now follows Tom".equals(rows().get(0)));
        assertEquals("Agreed", ((TextView) row(0).findViewById(R.id.list_msg_btn_accept)).getText().toString());
        assertEquals(1, server.store().find("bind", "mobile", "bob$example.com").size());
        row(1).findViewById(R.id.list_msg_btn_refuse).performClick();
        idleUntil(() -> "Declined".equals(((TextView) row(1).findViewById(R.id.list_msg_btn_refuse)).getText().toString()));
        // Refusing labels the button Declined and marks the sysmsg -1 without creating a bind.
        assertEquals("-1", server.store().find("sysmsg", "memberMobile", "eve$example.com").get(0).get("state").getAsString());
        assertTrue(server.store().find("bind", "mobile", "eve$example.com").isEmpty());

        // After confirming, the battery push is gone from both the list and the server, and a
        // later pull down does not bring it back.
        longPressAndConfirm(2);
        shows("bob@example.com now follows Tom", "eve@example.com asks to follow Tom");
        assertTrue(server.store().list("push").isEmpty());
        drag(100, 900);
        answered();
        assertEquals(2, rows().size());
    }

    @Test
    public void systemMessagesAndNotificationsAreDeletedThroughTheirOwnCalls() throws Exception {
        signedInWithWatch("Tom", "18");
        record("sysmsg", "type", 1, "msg", "Service at night", "date", "2024-05-01 10:10:00");
        record("notify", "notifyTitle", "New", "notifyContent", "Video calls are here", "notifyTime", millis("2024-05-01 10:02:00"));
        openMessages();
        shows("Service at night", "Video calls are here");
        // Each kind is deleted through its own call: removing the notification empties the notify
        // records while the sysmsg stays.
        longPressAndConfirm(1);
        shows("Service at night");
        assertTrue(server.store().list("notify").isEmpty());
        longPressAndConfirm(0);
        idleUntil(() -> rows().isEmpty());
        assertTrue(server.store().list("sysmsg").isEmpty());
    }

    /** A file the watch uploaded, as the server serves it. */
    private String upload(String name, byte[] content) {
        // The file's URL on the running server, with the key the store returns as its last path
        // segment.
        return server.url() + "file/" + server.store().keepFile(name, content);
    }

    @Test
    public void aPhotoOpensAndIsSaved() throws Exception {
        signedInWithWatch("Tom", "18");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 6 PNG gives the viewer a real image to decode and save.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        record("push", "type", 52, "msg", "A photo", "fullTapUrl", upload("photo.png", png.toByteArray()), "date", "2024-05-01 10:02:00");
        openMessages();
        shows("A photo");

        click(row(0));
        PhotoViewActivity viewer = follow(PhotoViewActivity.class);
        View download = viewer.findViewById(R.id.ivDownload);
        idleUntil(download::isShown);
        click(download);
        // The saved photo must be the only file in the download folder under the app's external
        // files, followed by a Done toast.
        File saved = new File(app.getExternalFilesDir(null), "download");
        idleUntil(() -> saved.list() != null && saved.list().length == 1);
        idleUntil(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRecordingDownloadsAndPlays() throws Exception {
        signedInWithWatch("Tom", "18");
        // Only the AMR header bytes are uploaded, since ShadowMediaPlayer, not a decoder, plays
        // the file.
        String tape = upload("tape.amr", "#!AMR\n".getBytes());
        record("push", "type", 13, "fullTapUrl", tape, "date", "2024-05-01 10:01:00");
        openMessages();
        idleUntil(() -> rows().size() == 1);
        answered();

        // The local copy is named after the URL's last segment inside Voice, and ShadowMediaPlayer
        // must know that path, here as 3000 ms long, before play is pressed.
        File local = new File(app.getExternalFilesDir(null), "Voice/" + tape.substring(tape.lastIndexOf('/') + 1));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        click(row(0).findViewById(R.id.list_msg_iv_record));
        // Playing is seen as the record icon's animation running once the file exists; its bytes
        // must equal the upload.
        idleUntil(() -> local.exists()
                && ((AnimationDrawable) ((ImageView) row(0).findViewById(R.id.list_msg_iv_record)).getDrawable()).isRunning());
        assertEquals("#!AMR\n", new String(Files.readAllBytes(local.toPath())));
    }

    @Test
    public void aPositionOpensTheMap() throws Exception {
        signedInWithWatch("Tom", "18");
        record("push", "type", 12, "msg", "Near Park Street", "latitude", "51.5", "longitude", "-0.12", "date", "2024-05-01 10:00:00");
        openMessages();
        shows("Near Park Street");

        click(row(0));
        // Tapping the row opens the alert map with the push itself in message_data, its
        // coordinates still strings.
        Intent map = started(PushMsgDetailMapActivity.class);
        assertEquals("51.5", ((PushMessage) map.getSerializableExtra("message_data")).getLatitude());
    }
}
