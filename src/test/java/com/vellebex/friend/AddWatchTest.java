/*
 * Drives the add-a-watch screens under Robolectric against the test server and checks two things:
 * what each screen shows, and what the server's store holds afterwards. Each test signs in through
 * member, opens or follows screens, and then reads store collections such as holder, bind and
 * sysmsg. The camera is faked by frame, which renders a QR picture to a temp PNG and publishes its
 * path in the qrcode.camera.frame system property. clearFrame removes that property after every
 * test so no frame leaks into the next one.
 */
package com.vellebex.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.vellebex.AppTestCase;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.ui.SelectPictureActivity;
import com.vellebex.watch.ui.friend.AddCapsuleActivity;
import com.vellebex.watch.ui.friend.AddCapsuleVerifyActivity;
import com.vellebex.watch.ui.friend.AddNextActivity;
import com.vellebex.watch.ui.friend.AddNoFindEwmActivity;
import com.vellebex.watch.ui.friend.CodeScanActivity;
import com.vellebex.watch.ui.friend.SetCapsuleInfoActivity;
import com.vellebex.watch.ui.setting.watch.RelationActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Adding a watch: scanning or typing its code, binding it by its bind code, applying to follow it
 * or setting it up through its SIM, then filling in its wearer.
 */
public class AddWatchTest extends AppTestCase {

    /**
     * The IMEI every watch in these tests carries. The bind-code tests prefix it with "B" to form
     * the bind code, so their holder row holds both values.
     */
    private static final String IMEI = "867530912345678";

    @After
    public void clearFrame() {
        // Without this, a frame set by one test would still be handed to the scanner in a later
        // test running in the same JVM.
        System.clearProperty("qrcode.camera.frame");
    }

    @Test
    public void anAccountWithoutWatchScansItsCode() throws Exception {
        member("ann@example.com");
        startMain();
        AddCapsuleActivity add = follow(AddCapsuleActivity.class);
        click(add.findViewById(R.id.ActCapsule_AddBtn));
        // The first frame holds text that is not an IMEI, so the scanner is expected to reject it
        // with a HUD message and keep scanning.
        frame("not a watch");
        CodeScanActivity scan = follow(CodeScanActivity.class);
        click(scan.findViewById(R.id.CodeScan_NoCode));
        started(AddNoFindEwmActivity.class);
        idleUntil(() -> "No valid IMEI in this QR code".equals(hud()));

        // The real IMEI frame replaces the rejected one; the scan should now finish and pass the
        // IMEI on to AddNextActivity as its imei extra.
        frame(IMEI);
        // the HUD closes after 2 s of the clock, then scanning goes on (the camera may still hand
        // in the old frame once, which shows the HUD again)
        idleUntil(() -> {
            // Each poll moves the main looper clock one second, so the HUD's 2 s timeout can pass
            // while idleUntil keeps polling; polling ends once the scan screen finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return scan.isFinishing();
        });
        assertEquals(IMEI, started(AddNextActivity.class).getStringExtra("imei"));
    }

    @Test
    public void aBindCodeBindsTheWatchAsAdminOrFollower() throws Exception {
        // The holder row is stored with bind code "B" + IMEI and device type "4". add returns the
        // stored object, whose holderId the later assertions compare against.
        long holderId = server.store().add("holder", watch("B" + IMEI, "4")).get("holderId").getAsLong();
        User ann = member("ann@example.com");
        // Ann is the first to use the bind code, so she is expected to go on to fill in the
        // wearer, with holderId and deviceType 4 passed along.
        open(AddNextActivity.class, new Intent().putExtra("imei", "B" + IMEI));
        Intent info = started(SetCapsuleInfoActivity.class);
        assertEquals(holderId, info.getLongExtra("holderId", 0));
        assertEquals(4, info.getIntExtra("deviceType", 0));

        User bob = member("bob@example.com");
        // Bob uses the same bind code after Ann. He is expected to see Done and, 2 s of clock
        // later, be back on the main screen carrying binderHolderId.
        open(AddNextActivity.class, new Intent().putExtra("imei", "B" + IMEI));
        idleUntil(() -> "Done".equals(hud()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(holderId, started(MainTabActivity.class).getLongExtra("binderHolderId", 0));
        // Both bind rows are found by memberId; admin is stored as the string true or false, so
        // Ann is admin and Bob a follower.
        assertEquals("true", bind(ann, holderId).get("admin").getAsString());
        assertEquals("false", bind(bob, holderId).get("admin").getAsString());
    }

    @Test
    public void aWatchWithoutAdminIsSetUpThroughItsSim() throws Exception {
        // The store knows this holder only by its bind code "B" + IMEI. Entering the bare IMEI
        // finds no admin, so the hint switches to asking for the watch's SIM number.
        server.store().add("holder", watch("B" + IMEI, "4"));
        User ann = member("ann@example.com");
        AddNextActivity next = open(AddNextActivity.class, new Intent().putExtra("imei", IMEI));
        TextView hint = next.findViewById(R.id.AddNext_Hint);
        idleUntil(() -> hint.getText().toString().equals(next.getString(R.string.device_sim_to_internet)));
        ((EditText) next.findViewById(R.id.AddNext_Input)).setText("5550100");
        click(next.findViewById(R.id.AddNext_NextBtn));

        Intent sms = started(Intent.ACTION_SENDTO);
        assertEquals("smsto:5550100", sms.getDataString());
        String[] setup = sms.getStringExtra("sms_body").split(",");
        assertEquals(IMEI, setup[2]);
        assertEquals("127.0.0.1", setup[3]);
        AddCapsuleVerifyActivity verify = follow(AddCapsuleVerifyActivity.class);
        // The watch sends back the code it got in the set-up SMS.
        ((EditText) verify.findViewById(R.id.et_verify_code)).setText(setup[0]);
        click(verify.findViewById(R.id.ActVerify_CommitBtn));

        sms = started(Intent.ACTION_SENDTO);
        assertEquals(setup[0] + ",u_sms_verifi,ann$example.com", sms.getStringExtra("sms_body"));
        Intent info = started(SetCapsuleInfoActivity.class);
        assertEquals(4, info.getIntExtra("deviceType", 0));
        // The holder the info screen was given must carry the bare IMEI and the typed SIM, and
        // Ann, who set it up, is its admin.
        long holderId = info.getLongExtra("holderId", 0);
        assertEquals(IMEI, server.store().find("holder", "holderId", holderId).get(0).get("imei").getAsString());
        assertEquals("5550100", server.store().find("holder", "holderId", holderId).get(0).get("sim").getAsString());
        assertEquals("true", bind(ann, holderId).get("admin").getAsString());
    }

    @Test
    public void theWrongCodeFromTheWatchIsRefused() throws Exception {
        member("ann@example.com");
        // The screen is opened directly with the extras the SIM step would pass: imei, phone and
        // deviceType.
        AddCapsuleVerifyActivity verify = open(AddCapsuleVerifyActivity.class, new Intent()
                .putExtra("imei", IMEI).putExtra("phone", "5550100").putExtra("deviceType", 4));
        ((EditText) verify.findViewById(R.id.et_verify_code)).setText("000000");
        click(verify.findViewById(R.id.ActVerify_CommitBtn));
        idleUntil(() -> "Wrong verification code".equals(hud()));
        // A refused code must neither move on to another screen nor write any bind row.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(server.store().list("bind").isEmpty());
    }

    @Test
    public void aWatchWithAdminGetsAnApplicationToFollowIt() throws Exception {
        User ann = member("ann@example.com");
        // Ann already binds this watch as admin, so Bob's bare-IMEI entry can only become an
        // application for her to answer.
        long holderId = watch(ann, "Tom", "4", IMEI);
        User bob = member("bob@example.com");
        open(AddNextActivity.class, new Intent().putExtra("imei", IMEI));
        idleUntil(() -> "Request sent".equals(hud()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        started(MainTabActivity.class);
        // The application is a sysmsg row keyed by holderId that names Bob as memberId and Ann as
        // adminId, both stored as strings.
        JsonObject application = server.store().find("sysmsg", "holderId", holderId).get(0);
        assertEquals(String.valueOf(bob.getId()), application.get("memberId").getAsString());
        assertEquals(String.valueOf(ann.getId()), application.get("adminId").getAsString());

        // A second try while the first is unanswered shows a toast instead of the HUD and writes
        // no second sysmsg row.
        open(AddNextActivity.class, new Intent().putExtra("imei", IMEI));
        idleUntil(() -> "You have applied already; the admin has not answered yet".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(hud());
        assertEquals(1, server.store().list("sysmsg").size());
    }

    @Test
    public void theWearerIsFilledInAndShownOnTheMainScreen() throws Exception {
        User ann = member("ann@example.com");
        startMain(); // the account's first watch
        answered();
        long holderId = watch(ann, "Tom", "4", IMEI);
        SetCapsuleInfoActivity info = open(SetCapsuleInfoActivity.class, new Intent()
                .putExtra("holderId", holderId).putExtra("deviceType", 4));
        ((EditText) info.findViewById(R.id.name)).setText("Lily");
        ((EditText) info.findViewById(R.id.phone)).setText("5550199");
        // These are wheel indexes, not values: the assertions below expect sex index 1 to be saved
        // as woman, height index 100 as 140 and weight index 20 as 30.
        choose(info, R.id.layout_Sex, 1);
        choose(info, R.id.ll_height, 100);
        choose(info, R.id.ll_weight, 20);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Year index 99 is the current year, so picking it with tomorrow's month and day makes a
        // future date; the day wheel counts from 0, hence the minus one. On the last day of the
        // year tomorrow falls in the next year, so the check is skipped.
        if (tomorrow.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            birthday(info, 99, tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE) - 1);
            assertEquals("The birthday cannot be in the future", ShadowToast.getTextOfLatestToast());
        }
        // Index 90 is nine years back, month index 2 is March and day index 4 is the 5th, so the
        // label reads (year − 9)-03-05.
        birthday(info, 90, 2, 4);
        TextView birthday = info.findViewById(R.id.birthday);
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 9) + "-03-05", birthday.getText().toString());
        click(info.findViewById(R.id.avatar));
        // The picture screen's result is delivered by hand, with the temp PNG's path under
        // selected_picture_path.
        shadowOf(info).receiveResult(started(SelectPictureActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("selected_picture_path", picture().getPath()));
        click(info.findViewById(R.id.AddInfo_FinishBtn));

        Intent main = started(MainTabActivity.class);
        JsonObject holder = server.store().find("holder", "holderId", holderId).get(0);
        assertEquals("Lily", holder.get("name").getAsString());
        assertEquals("woman", holder.get("gender").getAsString());
        assertEquals(birthday.getText().toString(), holder.get("birthday").getAsString());
        assertEquals("140", holder.get("height").getAsString());
        assertEquals("30", holder.get("weight").getAsString());
        assertEquals("5550199", holder.get("sim").getAsString());
        // The stored avatar must be a URL under the test server's file/ path, not the local temp
        // path.
        assertTrue(holder.get("avatar").getAsString().startsWith(server.url() + "file/"));
        // The intent the info screen started is delivered as a new intent to the existing main
        // screen, whose title must then switch to the wearer name Lily.
        MainTabActivity screen = mainScreen.newIntent(main).get();
        TextView title = screen.findViewById(R.id.act_abs_tv_title);
        idleUntil(() -> "Lily".equals(title.getText().toString()));
    }

    @Test
    public void theWearerNeedsANameAndTheWatchSim() throws Exception {
        User ann = member("ann@example.com");
        long holderId = watch(ann, "Tom", "4", IMEI);
        SetCapsuleInfoActivity info = open(SetCapsuleInfoActivity.class, new Intent()
                .putExtra("holderId", holderId).putExtra("deviceType", 4));
        ((EditText) info.findViewById(R.id.name)).setText("Lily");
        click(info.findViewById(R.id.AddInfo_FinishBtn));
        assertEquals(info.getString(R.string.set_capsuleinfo_sim_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.name)).setText("");
        ((EditText) info.findViewById(R.id.phone)).setText("5550199");
        click(info.findViewById(R.id.AddInfo_FinishBtn));
        assertEquals(info.getString(R.string.add_capsule_nickname_hint), ShadowToast.getTextOfLatestToast());
        // After a short wait the holder still carries its old name Tom, so neither refused attempt
        // saved anything.
        idleFor(300);
        assertEquals("Tom", server.store().find("holder", "holderId", holderId).get(0).get("name").getAsString());
    }

    @Test
    public void theChosenRelationIsKeptWhenItIsOpenedAgain() throws Exception {
        User ann = member("ann@example.com");
        long holderId = watch(ann, "Tom", "2", IMEI);
        SetCapsuleInfoActivity info = open(SetCapsuleInfoActivity.class, new Intent()
                .putExtra("holderId", holderId).putExtra("deviceType", 2));
        // The first pass picks grid item 2 and confirms. The second pass (-1) reopens the relation
        // screen and confirms without picking, which must keep the earlier choice rather than
        // clear it.
        for (int pick : new int[]{2, -1}) {
            click(info.findViewById(R.id.ll_relationship));
            RelationActivity relation = follow(RelationActivity.class);
            if (pick >= 0) {
                GridView grid = relation.findViewById(R.id.lv_relationlist);
                grid.performItemClick(grid.getChildAt(pick), pick, pick);
            }
            click(relation.findViewById(R.id.act_abs_btn_right));
            // RelationActivity's result is handed back to the info screen by hand, with the
            // relation screen's own intent as the request it answers.
            shadowOf(info).receiveResult(relation.getIntent(), shadowOf(relation).getResultCode(), shadowOf(relation).getResultIntent());
        }
        // Item 2 of the relation grid is expected to read Grandfather.
        assertEquals("Grandfather", ((TextView) info.findViewById(R.id.tv_relation)).getText().toString());
    }

    @Test
    public void aWatchAlreadyInTheListIsNotAddedAgain() throws Exception {
        User ann = member("ann@example.com");
        // The value is kept in the inherited holderId field. The watch is bound before the main
        // screen starts, so it is already in Ann's list.
        holderId = watch(ann, "Tom", "4", IMEI);
        startMain();
        AddCapsuleActivity add = open(AddCapsuleActivity.class, new Intent());
        click(add.findViewById(R.id.ActCapsule_AddBtn));
        CodeScanActivity scan = follow(CodeScanActivity.class);
        // The scanner's right title button leads to typing the code by hand, so AddNextActivity
        // opens without an imei extra.
        click(scan.findViewById(R.id.act_abs_btn_right));
        AddNextActivity next = follow(AddNextActivity.class);
        assertNull(next.getIntent().getStringExtra("imei"));
        ((EditText) next.findViewById(R.id.AddNext_Input)).setText(IMEI);
        click(next.findViewById(R.id.AddNext_NextBtn));
        // Typing the IMEI of a watch already bound to Ann is refused with this toast.
        assertEquals("This watch is already in your list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScannerNeedsTheCamera() throws Exception {
        member("ann@example.com");
        // member granted the camera, so it is denied again here; the add button must then show the
        // camera error toast.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        AddCapsuleActivity add = open(AddCapsuleActivity.class, new Intent());
        click(add.findViewById(R.id.ActCapsule_AddBtn));
        assertEquals(add.getString(R.string.start_canera_error), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers

    /** An account logged in as the app leaves it, the camera allowed. */
    private User member(String email) throws InterruptedException {
        account(email, "secret1", "555" + email.length());
        // The camera is granted by default so the scan tests can open it; theScannerNeedsTheCamera
        // denies it afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return signIn(email, "secret1");
    }

    /**
     * Builds a holder row with only the IMEI, bind code and device type and no bind rows behind
     * it, so the first member to use the code finds no admin.
     */
    private static Map<String, Object> watch(String bindCode, String deviceType) {
        Map<String, Object> h = new HashMap<>();
        h.put("imei", IMEI);
        h.put("bindCode", bindCode);
        h.put("deviceType", deviceType);
        return h;
    }

    private JsonObject bind(User user, long holderId) {
        // Scans the holder's bind rows for the user's memberId. When none matches it throws
        // instead of returning null, so the failure points at the missing bind.
        for (JsonObject b : server.store().find("bind", "holderId", holderId)) {
            if (b.get("memberId").getAsLong() == user.getId()) return b;
        }
        throw new AssertionError("not bound");
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass points the caller's intent at the screen, so callers pass only extras; setup
        // takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    /** Opens the choice of a row and takes the item at index. */
    private void choose(Activity screen, int row, int index) throws InterruptedException {
        // The row click is expected to open a dialog holding a choose_wheel; the wheel is set by
        // index and confirmed with choose_ok.
        click(screen.findViewById(row));
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.choose_wheel)).setCurrentItem(index);
        d.findViewById(R.id.choose_ok).performClick();
    }

    /** Opens the birthday wheels and takes that year (index), month and day. */
    private void birthday(Activity screen, int year, int month, int day) throws InterruptedException {
        click(screen.findViewById(R.id.birthday_button));
        // The date wheels live in a popup window, not a dialog, so they are found through the
        // app's latest popup.
        View date = shadowOf(app).getLatestPopupWindow().getContentView();
        ((WheelView) date.findViewById(R.id.date_year)).setCurrentItem(year);
        ((WheelView) date.findViewById(R.id.date_month)).setCurrentItem(month);
        ((WheelView) date.findViewById(R.id.date_day)).setCurrentItem(day);
        date.findViewById(R.id.date_ok).performClick();
    }

    /** A QR code picture holding the text, as the camera's frame. */
    private static void frame(String text) throws Exception {
        // The QR code is rendered at 240 × 240 and copied pixel by pixel, black where a module is
        // set and white elsewhere.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
        }
        // The scanner is expected to read this path from the system property; clearFrame removes
        // it after each test.
        System.setProperty("qrcode.camera.frame", save(b, "qrcode").getPath());
    }

    private static File picture() throws Exception {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A solid 8 × 8 picture is enough for an avatar to be picked and sent.
        b.eraseColor(0xff3366cc);
        return save(b, "avatar");
    }

    private static File save(Bitmap b, String name) throws Exception {
        File f = File.createTempFile(name, ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality of 100 is ignored and the QR pixels stay exact.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
