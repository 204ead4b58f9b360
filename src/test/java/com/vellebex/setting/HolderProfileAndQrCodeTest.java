/*
 * Checks the watch holder's profile screen and its QR screen. The profile test sets each field
 * through its own choice dialog, popup or child screen and saves with the title bar button. It
 * then compares the server's holder record, the settings header and a reopened profile. The QR
 * tests read the code back from the shown bitmap with ZXing, and check that unbinding as admin or
 * unfollowing as follower removes the right bind records and empties the local holder list.
 * openProfile waits for the progress HUD to close, so fields hold loaded data before they are read
 * or changed.
 */
package com.vellebex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.ui.SelectPictureActivity;
import com.vellebex.watch.ui.friend.AddCapsuleActivity;
import com.vellebex.watch.ui.setting.watch.HolderBaseInfoActivity;
import com.vellebex.watch.ui.setting.watch.HolderQRActivity;
import com.vellebex.watch.ui.setting.watch.RelationActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ChooseDialog;
import com.vellebex.widget.DateWindow;
import com.vellebex.widget.ProgressHUD;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class HolderProfileAndQrCodeTest extends SettingsTabTestCase {

    /** Picks a label on the choice dialog that the last click opened and confirms it. */
    private static void choose(String label) {
        // This works only when the last dialog shown is a ChooseDialog; any other dialog makes the
        // cast throw.
        ChooseDialog dialog = (ChooseDialog) ShadowDialog.getLatestDialog();
        // Sets the current label directly instead of scrolling to it, then presses OK so the
        // screen receives the choice.
        dialog.setCurrent(label);
        dialog.findViewById(R.id.choose_ok).performClick();
    }

    private HolderBaseInfoActivity openProfile() throws InterruptedException {
        click(main.findViewById(R.id.stvDeviceinfoSetting));
        HolderBaseInfoActivity info = follow(HolderBaseInfoActivity.class);
        // The fields are filled from the server while the HUD shows, so reading them before it
        // closes would see the values from before loading.
        idleUntil(() -> !ProgressHUD.isShowing(info));
        return info;
    }

    @Test
    public void adminEditsTheProfileAndTheScreensShowIt() throws Exception {
        openSettings("2");
        HolderBaseInfoActivity info = openProfile();
        EditText name = info.findViewById(R.id.name);
        assertEquals("Tom", name.getText().toString());
        name.setText("Tommy");
        click(info.findViewById(R.id.layout_Sex));
        // The add_capsule_w label is saved as gender "woman".
        choose(app.getString(R.string.add_capsule_w));
        click(info.findViewById(R.id.ll_height));
        // The labels include their units, but height and weight are saved as the bare numbers 142
        // and 31.
        choose("142 cm");
        click(info.findViewById(R.id.ll_weight));
        choose("31 kg");
        click(info.findViewById(R.id.birthday_button));
        // The birthday picker is a popup window rather than a dialog, so it is fetched from the
        // application's shadow.
        DateWindow date = (DateWindow) shadowOf(app).getLatestPopupWindow();
        date.setDate("2015-06-01");
        date.getContentView().findViewById(R.id.date_ok).performClick();

        click(info.findViewById(R.id.ll_relationship));
        RelationActivity relation = follow(RelationActivity.class);
        GridView grid = relation.findViewById(R.id.lv_relationlist);
        // Grid position 1 is shown as Mother and saved as relation "1".
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        click(relation.findViewById(R.id.act_abs_btn_right));
        idleUntil(relation::isFinishing);
        giveResult(info, relation);
        assertEquals("Mother", text(info, R.id.tv_relation));

        click(info.findViewById(R.id.ll_avatar));
        Intent pick = started(SelectPictureActivity.class);
        File photo = File.createTempFile("tom", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The chosen picture's path goes back as the selected_picture_path extra, and the saved
        // fullAvatar must end with that file's name.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selected_picture_path", photo.getPath()));
        click(info.findViewById(R.id.act_abs_btn_right));
        idleUntil(info::isFinishing);

        JsonObject tom = server.store().find("holder", "holderId", holderId).get(0);
        assertEquals("Tommy", tom.get("name").getAsString());
        assertEquals("woman", tom.get("gender").getAsString());
        assertEquals("142", tom.get("height").getAsString());
        assertEquals("31", tom.get("weight").getAsString());
        assertEquals("2015-06-01", tom.get("birthday").getAsString());
        assertEquals("1", tom.get("relation").getAsString());
        assertTrue(tom.get("fullAvatar").getAsString().endsWith(photo.getName()));
        assertEquals("Tommy", text(main, R.id.tvHolderNickname));

        // Back home the list comes again from the server; the profile shows what was saved.
        click(main.findViewById(R.id.rbHome));
        // Waiting for the header title to show the new name confirms that the reload is done
        // before the settings tab and the profile are opened again.
        idleUntil(() -> "Tommy".equals(text(main, R.id.act_abs_tv_title)));
        click(main.findViewById(R.id.rbSetting));
        HolderBaseInfoActivity again = openProfile();
        idleUntil(() -> "Tommy".equals(text(again, R.id.name)));
        // From here on the checks read the reopened screen, so they show what was saved, not what
        // the first screen still holds.
        info = again;
        assertEquals(app.getString(R.string.add_capsule_w), text(info, R.id.tv_sex));
        assertEquals("2015-06-01", text(info, R.id.birthday));
        assertEquals("Mother", text(info, R.id.tv_relation));
    }

    @Test
    public void adminRenamesTheHolderAndTheStoredHeightAndWeightStay() throws Exception {
        openSettings("2");
        // Height and weight are written into the holder record before the screen loads. Saving
        // only a new name must leave 150 and 40 unchanged.
        holder().addProperty("height", "150");
        holder().addProperty("weight", "40");
        HolderBaseInfoActivity info = openProfile();
        ((EditText) info.findViewById(R.id.name)).setText("Tommy");
        click(info.findViewById(R.id.act_abs_btn_right));
        idleUntil(info::isFinishing);
        assertEquals("Tommy", held("name"));
        assertEquals("150", held("height"));
        assertEquals("40", held("weight"));
    }

    /** The text of the QR code on the screen. */
    private static String qrText(HolderQRActivity screen) throws Exception {
        // Expects the image view to hold a BitmapDrawable; any other drawable makes the cast
        // throw.
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.icapsoo_image)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies every pixel row by row, with the width as stride, into the int array that ZXing's
        // luminance source reads.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // QRCodeReader throws when it finds no code, so a missing or unreadable code fails the
        // test instead of returning null.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    @Test
    public void adminSeesTheBindCodeAndUnbindsTheWatch() throws Exception {
        openSettings("2");
        click(main.findViewById(R.id.stvAboutWatch));
        HolderQRActivity qr = follow(HolderQRActivity.class);
        // For an admin the bind code is "B" followed by the IMEI, and the QR code encodes that
        // same text.
        idleUntil(() -> ("B" + WATCH_IMEI).equals(text(qr, R.id.holder_bind_code)));
        assertEquals(WATCH_IMEI, text(qr, R.id.holder_imei_code));
        assertEquals("B" + WATCH_IMEI, qrText(qr));
        Button unbind = qr.findViewById(R.id.cancel_button);
        assertEquals(app.getString(R.string.unbound), unbind.getText().toString());
        click(unbind);
        // btn_add confirms the dialog, and the screen finishes once the unbind is done.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
        idleUntil(qr::isFinishing);
        assertTrue(server.store().find("bind", "holderId", holderId).isEmpty());
        // The main screen is given the intent that the unbind started. With no holder left it
        // moves on to AddCapsuleActivity, and the local holder list is empty.
        mainScreen.newIntent(started(MainTabActivity.class));
        started(AddCapsuleActivity.class);
        assertEquals(0, DBHelper.getHolders().size());
    }

    @Test
    public void followerSeesTheImeiCodeOfAWatchWithoutBindCodeAndStopsFollowingIt() throws Exception {
        openSettingsAsFollower("2");
        // Removing bindCode before the screen opens makes the QR code fall back to the bare IMEI
        // and hides the bind code row.
        server.store().find("holder", "holderId", holderId).get(0).remove("bindCode");
        click(main.findViewById(R.id.stvAboutWatch));
        HolderQRActivity qr = follow(HolderQRActivity.class);
        idleUntil(() -> ((ImageView) qr.findViewById(R.id.icapsoo_image)).getDrawable() != null);
        assertEquals(WATCH_IMEI, qrText(qr));
        assertEquals(View.GONE, qr.findViewById(R.id.bind_code_layout).getVisibility());
        Button unfollow = qr.findViewById(R.id.cancel_button);
        assertEquals(app.getString(R.string.cancel_focused), unfollow.getText().toString());
        click(unfollow);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
        idleUntil(qr::isFinishing);
        // The follower's unfollow removes only his own bind. The admin's bind stays, so one
        // remains for the holder.
        assertEquals(1, server.store().find("bind", "holderId", holderId).size());
        assertTrue(server.store().find("bind", "memberId", user.getId()).isEmpty());
        assertEquals(0, DBHelper.getHolders().size());
    }
}
