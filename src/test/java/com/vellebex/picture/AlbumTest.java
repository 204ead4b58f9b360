/*
 * Tests the watch photo album against the fake server from AppTestCase: loading days of photos,
 * likes, taking a photo, choosing photos to delete or share, one picture's pager, and the shared
 * picture space. Each test follows the same path. It stores records on the server, opens the album
 * with album() so its list is loaded, and drives views through the row, grid and pick helpers. It
 * then checks both the screens and the records the app wrote back. row() must be called before
 * touching a row's views, because it lays out the list so that row's view holder exists.
 */
package com.vellebex.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.vellebex.AppTestCase;
import com.vellebex.utils.ScreenUtils;
import com.vellebex.watch.base.App;
import com.vellebex.watch.bean.DayPictureBean;
import com.vellebex.watch.ui.picture.BabyCenterActivity;
import com.vellebex.watch.ui.picture.BabyPictureActivity;
import com.vellebex.watch.ui.picture.CenterSinglePictureActivity;
import com.vellebex.watch.ui.picture.ShowSinglePictureActivity;
import com.vellebex.watch.ui.picture.BabySinglePictureActivity;
import com.vellebex.watch.ui.picture.PreviewPictureActivity;
import com.vellebex.watchfamily.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The album of the watch's photos, choosing, deleting and sharing them, one picture, and the picture space. */
public class AlbumTest extends AppTestCase {

    /**
     * Image data URLs stored as each picture's url. The share preview expects the first to give
     * cells three quarters as tall as they are wide, and the second half as tall as wide.
     */
    static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAQAAAADCAIAAAA7ljmRAAAAEElEQVR4nGM4YWMDRww4OQArRg8Bc3oMDAAAAABJRU5ErkJggg==";
    static final String WIDE_PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAQAAAACCAIAAADwyuo0AAAAEElEQVR4nGNQSFgARwzIHABxGgkB5j2ixQAAAABJRU5ErkJggg==";
    /**
     * One day in milliseconds, 86,400,000, used to date photos a whole number of days back.
     */
    static final long DAY = 24L * 3600 * 1000;

    /** A logged-in admin of a watch named Kim, as the main screen leaves it. */
    protected void kimsWatch(String deviceType) throws Exception {
        signedInWithWatch("Kim", deviceType);
        startMain();
    }

    /** A photo the watch took daysAgo days ago; answers its fileId. */
    protected String photo(int daysAgo, int n) {
        // n staggers photos of the same day by one second each, so a larger n is older. For
        // example, photo(0, 0) is now and photo(0, 1) is one second earlier. The album lists them
        // in that newest-first order, which the index-based picks below depend on.
        return record("picture", "url", PNG, "uploadTime", System.currentTimeMillis() - daysAgo * DAY - n * 1000L)
                .get("fileId").getAsString();
    }

    /** The album as the chat's "take picture" bubble opens it, its list loaded. */
    protected BabyPictureActivity album() throws Exception {
        BabyPictureActivity a = Robolectric.buildActivity(BabyPictureActivity.class).setup().get();
        // Waits for the first page of days to arrive, so callers can address rows at once.
        idleUntil(() -> list(a).getAdapter().getItemCount() > 0);
        return a;
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.refresh_view);
    }

    static View row(Activity a, int position) {
        RecyclerView list = list(a);
        // Scrolling alone only requests a layout. Measuring and laying out at 480x800 makes the
        // RecyclerView bind the holder for this position, so findViewHolderForAdapterPosition
        // finds it instead of returning null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static GridView grid(View row) {
        return row.findViewById(R.id.picture_gridview);
    }

    /** A finger drag of dy pixels (negative: up) on the view. */
    static void drag(View v, float dy) {
        // Ten moves of dy/10 each over 120 ms, starting at y = 400. For example, dy = -600 ends at
        // y = -200, a pull up past the end of the list.
        long t = SystemClock.uptimeMillis();
        float y = 400;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    @Test
    public void albumShowsDaysLikesMoreOfADayAndTakesAPicture() throws Exception {
        kimsWatch("45");
        // Eleven photos today and one on each of the five days before make six days in all. The
        // first page shows four of them, and the pull-up below loads the other two.
        for (int i = 0; i < 11; i++) photo(0, i);
        for (int d = 1; d <= 5; d++) photo(d, 0);
        BabyPictureActivity a = album();

        assertEquals(4, list(a).getAdapter().getItemCount());
        View today = row(a, 0);
        assertEquals("Kim uploaded 11 photos", text(today, R.id.picture_title));
        // A day row shows nine photos until "load more" fills in all eleven and hides the button.
        assertEquals(9, grid(today).getAdapter().getCount());
        today.findViewById(R.id.picture_load_more).performClick();
        idleUntil(() -> grid(row(a, 0)).getAdapter().getCount() == 11);
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.picture_load_more).getVisibility());

        // The first like stores one upvote. The second tap is refused with a toast rather than
        // stored again.
        click(row(a, 1).findViewById(R.id.picture_favor));
        idleUntil(() -> server.store().list("upvote").size() == 1);
        answered();
        click(row(a, 1).findViewById(R.id.picture_favor));
        assertEquals("You already liked this", ShadowToast.getTextOfLatestToast());

        // Scrolls to the last loaded row first, so the drag pulls up from the end of the list and
        // asks for the next page.
        row(a, 3);
        drag(list(a), -600);
        idleUntil(() -> list(a).getAdapter().getItemCount() == 6);
        assertEquals("Kim uploaded 11 photos", text(row(a, 0), R.id.picture_title));

        click(a.findViewById(R.id.button_take));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("The watch will take a photo. It appears here in a moment."));
        // Confirming the dialog sends a takePhoto command for this watch.
        assertEquals("takePhoto", server.store().find("command", "holderId", holderId).get(0).get("command").getAsString());

        // A picture answering the command, followed by a push, makes the open album reload.
        // Today's count rises from 11 to 12.
        record("picture", "url", PNG, "cmd", 52);
        deliverPush();
        idleUntil(() -> "Kim uploaded 12 photos".equals(text(row(a, 0), R.id.picture_title)));
    }

    /** Opens the album's menu and picks an item: choose mode starts. */
    void menu(Activity a, int item) throws InterruptedException {
        click(a.findViewById(R.id.act_abs_btn_right));
        // The menu is a PopupWindow, so it is found through the application shadow rather than the
        // activity's views.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
    }

    static void pick(View row, int index) {
        GridView grid = grid(row);
        // Passes the grid's existing child as the convert view, so the adapter binds its click
        // handling to that cell before the click.
        grid.getAdapter().getView(index, grid.getChildAt(index), grid).performClick();
    }

    @Test
    public void chosenPicturesAreDeletedOrSharedAsOneJpeg() throws Exception {
        kimsWatch("45");
        String kept = photo(0, 0), gone1 = photo(0, 1), gone2 = photo(0, 2);
        String old = record("picture", "url", WIDE_PNG, "uploadTime", System.currentTimeMillis() - DAY)
                .get("fileId").getAsString();
        BabyPictureActivity a = album();

        // Delete mode. Index 1 and 2 of today are gone1 and gone2, because today's photos run
        // newest first.
        menu(a, R.id.menu_delete);
        pick(row(a, 0), 1);
        pick(row(a, 0), 2);
        click(a.findViewById(R.id.button_layout));
        idleUntil(() -> grid(row(a, 0)).getAdapter().getCount() == 1);
        assertEquals("Kim uploaded 1 photos", text(row(a, 0), R.id.picture_title));
        List<String> left = new ArrayList<>();
        for (JsonObject p : server.store().find("picture", "holderId", holderId)) left.add(p.get("fileId").getAsString());
        // Only the two untouched pictures remain on the server, in the order the store returns
        // them.
        assertEquals(List.of(kept, old), left);

        menu(a, R.id.menu_share);
        // Share mode across two days: kept from today's row and old from yesterday's row.
        pick(row(a, 0), 0);
        pick(row(a, 1), 0);
        click(a.findViewById(R.id.button_layout));
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewPictureActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2, preview.getStringArrayListExtra("shareList").size());

        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Send";
        // Registers an app that handles image sends, so the share button has a target and the
        // chooser intent is started.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), mail);
        PreviewPictureActivity p = Robolectric.buildActivity(PreviewPictureActivity.class, preview).setup().get();
        GridView shared = findByType(p.getWindow().getDecorView(), GridView.class);
        idleUntil(() -> shared.getHeight() > 0);
        // Each shared picture is sized by its own shape: 4x3, then 4x2.
        int width = ScreenUtils.getScreenWidth(p) - ScreenUtils.dpToPxInt(p, 20);
        idleUntil(() -> cellHeight(shared, 0) == width * 3 / 4 && cellHeight(shared, 1) == width / 2);
        click(p.findViewById(R.id.act_abs_btn_right));
        Intent chooser = shadowOf(p).getNextStartedActivity();
        // The chooser wraps the actual ACTION_SEND intent, whose stream is a FileProvider uri
        // naming a file in the app's SD directory.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.vellebex.watchfamily.fileprovider", uri.getAuthority());
        byte[] head = new byte[2];
        try (InputStream in = new FileInputStream(new File(App.getAppSDDir(), uri.getLastPathSegment()))) {
            assertEquals(2, in.read(head));
        }
        // 0xFF 0xD8 opens every JPEG file, so the two pictures were combined into one JPEG.
        // Masking with 0xFF undoes byte sign extension: byte 0xFF is -1, and -1 & 0xFF gives 255.
        assertEquals(0xFFD8, (head[0] & 0xFF) << 8 | (head[1] & 0xFF));
    }

    static int cellHeight(GridView grid, int position) {
        View cell = grid.getChildAt(position);
        // Answers -1 while the cell is not yet laid out, so the waiting condition above simply
        // keeps polling.
        return cell == null ? -1 : cell.findViewById(R.id.gridView_share).getLayoutParams().height;
    }

    static List<String> fileIds(View row) {
        List<String> ids = new ArrayList<>();
        android.widget.Adapter adapter = grid(row).getAdapter();
        // Reads the fileIds of a day row's photos in grid order from the beans its adapter holds.
        for (int i = 0; i < adapter.getCount(); i++) ids.add(((DayPictureBean) adapter.getItem(i)).getFileId());
        return ids;
    }

    @Test
    public void onePictureIsSwipedDownloadedSharedAndDeleted() throws Exception {
        kimsWatch("45");
        String first = photo(0, 0), second = photo(0, 1), third = photo(0, 2);
        BabyPictureActivity a = album();

        // Tapping a photo outside choose mode opens the single-picture pager on it.
        pick(row(a, 0), 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        BabySinglePictureActivity single = Robolectric.buildActivity(BabySinglePictureActivity.class, open).setup().get();
        ViewPager pager = single.findViewById(R.id.picture_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Moves to second, which the download, share and delete below all act on.
        pager.setCurrentItem(1);

        click(single.findViewById(R.id.single_picture_download));
        // A download is saved as download/<fileId>.jpg under the app's SD directory.
        File saved = new File(App.getAppSDDir() + "/download/" + second + ".jpg");
        idleUntil(saved::exists);
        click(single.findViewById(R.id.share_layout));
        // Sharing one picture passes its url, here the PNG data URL, as a one-item shareList.
        assertEquals(List.of(PNG), shadowOf(single).getNextStartedActivity().getStringArrayListExtra("shareList"));

        click(single.findViewById(R.id.single_picture_delete));
        // alert_right confirms the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
        idleUntil(single::isFinishing);
        assertTrue(server.store().find("picture", "fileId", second).isEmpty());
        // Hands the pager's result back to the album, which drops the deleted photo from its row
        // without a reload.
        shadowOf(a).receiveResult(open, shadowOf(single).getResultCode(), shadowOf(single).getResultIntent());
        assertEquals(List.of(first, third), fileIds(row(a, 0)));
    }

    @Test
    public void sharedPicturesMakeTheSpaceWithLikesViewsAndDeletes() throws Exception {
        kimsWatch("45");
        server.store().find("holder", "holderId", holderId).get(0)
                .addProperty("birthday", LocalDate.now().minusYears(7).minusDays(10).toString());
        String first = photo(0, 0), second = photo(0, 1);
        BabyPictureActivity a = album();

        menu(a, R.id.menu_share);
        pick(row(a, 0), 0);
        pick(row(a, 0), 1);
        // This sends the chosen photos to the picture space through a dialog that asks for a title
        // and a description.
        click(a.findViewById(R.id.share_to_paipaishow));
        Dialog share = ShadowDialog.getLatestDialog();
        ((EditText) share.findViewById(R.id.share_title)).setText("Park");
        ((EditText) share.findViewById(R.id.share_desc)).setText("Sunny day");
        share.findViewById(R.id.share_ok).performClick();
        idleUntil(() -> "Shared".equals(ShadowToast.getTextOfLatestToast()));
        Intent space = shadowOf(a).getNextStartedActivity();
        // The space record keeps its photos' fileIds as one bracketed, comma-separated string, in
        // the order they were chosen.
        assertEquals("[" + first + "," + second + "]", server.store().list("paipai").get(0).get("fileId").getAsString());

        BabyCenterActivity center = Robolectric.buildActivity(BabyCenterActivity.class, space).setup().get();
        GridView pictures = center.findViewById(R.id.baby_center_picture_list);
        idleUntil(() -> pictures.getAdapter().getCount() == 2
                && "Kim".equals(text(center, R.id.baby_center_baby_name)));
        // The description entered in the dialog shows in the baby_center_baby_address view.
        assertEquals("7岁", text(center, R.id.baby_center_baby_age));
        assertEquals("Sunny day", text(center, R.id.baby_center_baby_address));
        View likedCell = pictures.getAdapter().getView(1, null, pictures);
        assertEquals("Park", text(likedCell, R.id.picture_name));
        likedCell.findViewById(R.id.image_favor).performClick();
        // A like from the grid cell raises that picture's count from 0 to 1.
        idleUntil(() -> "1".equals(text(likedCell, R.id.favor_sum)));

        center.findViewById(R.id.baby_center_top_picture).performClick();
        Intent show = shadowOf(center).getNextStartedActivity();
        ShowSinglePictureActivity one = Robolectric.buildActivity(ShowSinglePictureActivity.class, show).setup().get();
        assertEquals("Sunny day", text(one, R.id.single_picture_content));
        click(one.findViewById(R.id.single_picture_favor));
        // The like from the single-picture screen is the second paipaiZan record. Opening that
        // screen also stored a paipaiView for first.
        idleUntil(() -> server.store().list("paipaiZan").size() == 2);
        assertEquals(first, server.store().list("paipaiView").get(0).get("fileId").getAsString());

        // Cell 1 is second, which the delete below removes from the space record.
        pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.gridView_picture).performClick();
        Intent open = shadowOf(center).getNextStartedActivity();
        CenterSinglePictureActivity single = Robolectric.buildActivity(CenterSinglePictureActivity.class, open).setup().get();
        click(single.findViewById(R.id.center_picture_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
        idleUntil(single::isFinishing);
        assertEquals("[" + first + "]", server.store().list("paipai").get(0).get("fileId").getAsString());
        // No result intent is passed. The space then shows one picture, so the result code alone
        // makes it drop the deleted one.
        shadowOf(center).receiveResult(open, shadowOf(single).getResultCode(), null);
        assertEquals(1, pictures.getAdapter().getCount());
    }

    @Test
    public void aFollowerChoosesAtMostNineAndCannotDeleteAndALikeFromElsewhereCounts() throws Exception {
        // Kim's watch belongs to a separate admin account, while Ann signs in and is bound as a
        // non-admin follower.
        account("kim.admin@example.com", "secret2", "5550002");
        holderId = watch(signIn("kim.admin@example.com", "secret2"), "Kim", "45", WATCH_IMEI);
        account("ann@example.com", "secret1", "5550001");
        user = signIn("ann@example.com", "secret1");
        record("bind", "memberId", user.getId(), "admin", false);
        startMain();
        for (int i = 0; i < 10; i++) photo(0, i);
        BabyPictureActivity a = album();

        // An upvote for today stored straight on the server, as from another device, makes the app
        // refuse Ann's tap as already liked.
        record("upvote", "memberId", user.getId(), "day", LocalDate.now().toString());
        row(a, 0).findViewById(R.id.picture_favor).performClick();
        idleUntil(() -> "You already liked this".equals(ShadowToast.getTextOfLatestToast()));

        click(a.findViewById(R.id.act_abs_btn_right));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A follower's menu hides delete and offers only share.
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.menu_delete).getVisibility());
        menu.getContentView().findViewById(R.id.menu_share).performClick();
        row(a, 0).findViewById(R.id.picture_load_more).performClick();
        idleUntil(() -> grid(row(a, 0)).getAdapter().getCount() == 10);
        // Picking all ten photos is refused at the tenth with a toast, so nine stay chosen and
        // nine are shared.
        for (int i = 0; i < 10; i++) pick(row(a, 0), i);
        assertEquals("You can choose up to 9 photos", ShadowToast.getTextOfLatestToast());
        click(a.findViewById(R.id.button_layout));
        assertEquals(9, shadowOf(a).getNextStartedActivity().getStringArrayListExtra("shareList").size());
    }
}
