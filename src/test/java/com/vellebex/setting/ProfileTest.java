/*
 * Tests the signed-in user's own profile, which is reached from the system settings header. The
 * first test walks the avatar path step by step. The profile starts the picture selector with
 * need_crop, the selector starts the album and then the cropper, and each result is passed back by
 * hand, from cropper to selector and from selector to profile. The second test covers the checks
 * made before the save request is sent and the refusal that comes back after it.
 */
package com.vellebex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellebex.launch.WelcomeTestCase;
import com.vellebex.watch.ui.CropperImageActivity;
import com.vellebex.watch.ui.SelectPictureActivity;
import com.vellebex.watch.ui.setting.SystemSettingsActivity;
import com.vellebex.watch.ui.setting.UserInfoActivity;
import com.vellebex.watchfamily.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ProfileTest extends WelcomeTestCase {

    @Test
    public void theProfileSavesNicknamePhoneAndACroppedAvatar() throws Exception {
        account("ann@example.com", "secret1", "5551234");
        signIn("ann@example.com", "secret1");
        UserInfoActivity profile = openProfile();
        assertEquals("ann@example.com", ((TextView) profile.findViewById(R.id.userAccount)).getText().toString());
        assertEquals("5551234", text(profile, R.id.userTel));

        click(profile.findViewById(R.id.userAvatar));
        // need_crop set to true makes the selector go on to the cropper once a picture is chosen.
        Intent select = shadowOf(profile).getNextStartedActivity();
        assertTrue(select.getBooleanExtra("need_crop", false));
        SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class, select).setup().get();
        click(picker.findViewById(R.id.select_picture_album));
        File photo = new File(app.getCacheDir(), "photo.png");
        // Writes a real 300 by 200 PNG so that the cropper has an image it can decode.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(picker).getNextStartedActivity();
        CropperImageActivity cropper = Robolectric.buildActivity(CropperImageActivity.class, crop).setup().get();
        click(cropper.findViewById(R.id.btn_crop));
        // Results are chained by hand: the cropper's result goes to the selector, then the
        // selector's result goes to the profile, each with the intent that started that screen.
        shadowOf(picker).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(profile).receiveResult(select, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        type(profile, R.id.userNickname, "Annie");
        // The phone is saved without its space, as 5557777.
        type(profile, R.id.userTel, "555 7777");
        click(profile.findViewById(R.id.btSave));
        idleUntil(profile::isFinishing);
        JsonObject member = server.store().find("member", "mobile", "ann$example.com").get(0);
        assertEquals("Annie", member.get("nickName").getAsString());
        assertEquals("5557777", member.get("tel").getAsString());
        // The avatar becomes a file url on the test server, and the app's cached user gets that
        // url and the new nickname.
        assertTrue(member.get("avatar").getAsString().startsWith(server.url() + "file/"));
        assertEquals(member.get("avatar").getAsString(), app.getUser_2().getAvatar());
        assertEquals("Annie", app.getUser_2().getNickname());
    }

    @Test
    public void theProfileRefusesAnEmptyNicknameOrPhoneAndAPhoneOfAnotherAccount() throws Exception {
        account("bob@example.com", "secret2", "5550000");
        account("ann@example.com", "secret1", "5551234");
        signIn("ann@example.com", "secret1");
        UserInfoActivity profile = openProfile();
        // An empty nickname disables the save button at once, whereas an empty phone is caught
        // only when save is pressed.
        type(profile, R.id.userNickname, "");
        assertFalse(profile.findViewById(R.id.btSave).isEnabled());
        type(profile, R.id.userNickname, "Annie");
        // A phone made of a single space counts as empty and shows register_cell_phone_empty.
        type(profile, R.id.userTel, " ");
        click(profile.findViewById(R.id.btSave));
        assertEquals(app.getString(R.string.register_cell_phone_empty), ShadowToast.getTextOfLatestToast());
        // 5550000 belongs to bob's account, so the server refuses the change. The dialog title
        // shows revise_phone_failed, the screen stays open and ann's stored phone is still
        // 5551234.
        type(profile, R.id.userTel, "5550000");
        click(profile.findViewById(R.id.btSave));
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_title) != null);
        assertEquals(app.getString(R.string.revise_phone_failed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_title)).getText().toString());
        assertFalse(profile.isFinishing());
        assertEquals("5551234", server.store().find("member", "mobile", "ann$example.com").get(0).get("tel").getAsString());
    }

    /** The profile as the settings header opens it, with the user's info fetched. */
    private UserInfoActivity openProfile() throws InterruptedException {
        // Permissions are granted before the settings screen is built and before the profile is
        // opened from its header.
        grantPermissions();
        SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
        click(settings.findViewById(R.id.userInfoLayout));
        UserInfoActivity profile = follow(UserInfoActivity.class);
        // An empty nickname field means the user's info has not arrived yet, so the caller gets
        // the screen only once it has loaded.
        idleUntil(() -> !text(profile, R.id.userNickname).isEmpty());
        return profile;
    }
}
