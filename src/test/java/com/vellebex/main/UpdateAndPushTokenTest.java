/*
 * Sets what the test server answers to the update checks, starts the main screen and follows the
 * offer dialog to the download service or the store page. It also checks the push token and topic
 * registered for the account. Between runs within a test, the previous main screen is torn down
 * and ShadowDialog is reset, so a null latest dialog means the new run showed none. The settings
 * screen then reports the result of the main screen's check.
 */
package com.vellebex.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.vellebex.utils.DownloadService;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.base.App;
import com.vellebex.watch.ui.setting.SystemSettingsActivity;
import com.vellebex.watchfamily.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * What the main screen checks when it opens: the server's update offer with its download, the
 * store's latest version, and the push token registered with the account's topic.
 */
public class UpdateAndPushTokenTest extends MainTabTestCase {

    @Test
    public void aNewerVersionIsOfferedAndOkDownloadsTheFileFromTheGivenAddress() throws Exception {
        signedInWithWatch("Kid", "18");
        byte[] apk = "the new package".getBytes(StandardCharsets.UTF_8);
        // Status "1" with versionCode 55 brings an offer whose right button downloads; status "2"
        // makes cancelling close the app.
        server.store().set("update.status", "1");
        server.store().set("update.versionCode", "55");
        server.store().set("update.content", "Faster maps");
        // Points the download at the test server's file route for the bytes kept under the name
        // "app.apk".
        server.store().set("update.download", server.url() + "file/" + server.store().keepFile("app.apk", apk));
        MainTabActivity main = startMain();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Faster maps", text(offer, R.id.alert_msg));

        offer.findViewById(R.id.alert_right).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        // handleIntent runs the IntentService's work on this thread, so the file exists once it
        // returns.
        Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
        // The file is saved under the app's directory as the package name plus ".apk", whatever
        // name the server gave it.
        File saved = new File(App.getAppSDDir() + "/download", app.getPackageName() + ".apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        Intent install = started(Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The upgrading flag is cleared again once the download and install intent are done.
        assertFalse(DownloadService.APP_UPGRADING);
    }

    @Test
    public void aRequiredUpdateCancelledClosesTheAppAndACurrentVersionIsNotOffered() throws Exception {
        signedInWithWatch("Kid", "18");
        server.store().set("update.status", "2");
        server.store().set("update.versionCode", "55");
        server.store().set("update.content", "Required");
        MainTabActivity main = startMain();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_left).performClick();
        assertTrue(main.isFinishing());

        mainScreen.pause().stop().destroy();
        ShadowDialog.reset();
        // With versionCode 54 the server's offer is not newer, so no dialog may appear.
        server.store().set("update.versionCode", "54");
        startMain();
        answered();
        assertNull(ShadowDialog.getLatestDialog());
        // The settings' version row shows what the main screen's check found
        SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
        assertTrue(texts(settings).contains(app.getString(R.string.checking_no_newversion)));
    }

    @Test
    public void thePushTokenIsRegisteredForTheUserAndItsTopicSubscribed() throws Exception {
        signedInWithWatch("Kid", "18");
        JsonObject member = server.store().find("member", "memberId", user.getId()).get(0);
        // The alias gets a unique suffix so that its topic is this run's own.
        member.addProperty("alias", "ann" + System.nanoTime());
        user.setAlias(member.get("alias").getAsString());
        startMain();
        // The topic is the alias with "_ANDROID" appended.
        String topic = user.getAlias() + "_ANDROID";
        idleUntil(() -> FirebaseMessaging.getInstance().getSubscribedTopics().contains(topic));
        JsonObject registration = server.store().find("fcm", "memberId", user.getId()).get(0);
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), registration.get("regId").getAsString());
        // The registration stores the Firebase token under the member's id with regType "0".
        assertEquals("0", registration.get("regType").getAsString());
    }

    @Test
    public void aNewerStoreVersionOpensTheStoreAndAnEqualOneIsNotOffered() throws Exception {
        signedInWithWatch("Kid", "18");
        // A store version of 1.6.0 is offered, and 1.5.1 later is not.
        server.store().set("store.version", "1.6.0");
        MainTabActivity main = startMain();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_update_title), text(offer, R.id.alert_title));
        offer.findViewById(R.id.alert_right).performClick();
        Intent store = started(Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is opened by an ACTION_VIEW intent whose address ends in the package's
        // details id.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + app.getPackageName()));

        mainScreen.pause().stop().destroy();
        ShadowDialog.reset();
        server.store().set("store.version", "1.5.1");
        startMain();
        answered();
        assertNull(ShadowDialog.getLatestDialog());
        // The settings' version row shows what the main screen's check found
        SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
        assertTrue(texts(settings).contains(app.getString(R.string.checking_no_newversion)));

        // 1.10.0 comes after 1.5.1
        mainScreen.pause().stop().destroy();
        // Parts are compared as numbers: 10 beats 5 in the second part, although 1.10.0 sorts
        // before 1.5.1 as text.
        server.store().set("store.version", "1.10.0");
        MainTabActivity again = startMain();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(again.getString(R.string.dialog_update_title), text(ShadowDialog.getLatestDialog(), R.id.alert_title));
    }
}
