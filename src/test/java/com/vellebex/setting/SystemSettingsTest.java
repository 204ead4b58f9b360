/*
 * Tests the account-wide settings screen, built directly by Robolectric after Ann signs in, with
 * no watch bound. Each test taps a row, follows or builds the screen it starts, and checks what
 * the user sees (texts, toasts, dialogs, visibility) together with what was stored in AppSetting
 * or sent to the server store.
 */
package com.vellebex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellebex.launch.WelcomeTestCase;
import com.vellebex.watch.database.AppSetting;
import com.vellebex.watch.ui.WebViewActivity;
import com.vellebex.watch.ui.launch.WelcomeActivity;
import com.vellebex.watch.ui.setting.AboutCapsuleActivity;
import com.vellebex.watch.ui.setting.AlarmRemindSetActivity;
import com.vellebex.watch.ui.setting.FeedBackActivity;
import com.vellebex.watch.ui.setting.SystemSettingsActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ConfirmDialog;
import com.vellebex.widget.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SystemSettingsTest extends WelcomeTestCase {

    /**
     * Rebuilt before each test, so no test sees another's screen.
     */
    private SystemSettingsActivity settings;

    @Before
    public void openSettings() throws Exception {
        account("ann@example.com", "secret1", "5551234");
        signIn("ann@example.com", "secret1");
        // setup runs the activity through create, start and resume, so its views exist before any
        // click.
        settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
    }

    @Test
    public void doNotDisturbItsHoursAndTheSoundAreKeptAcrossRestarts() throws Exception {
        click(settings.findViewById(R.id.stvMsgRemind));
        Intent open = started(AlarmRemindSetActivity.class);
        AlarmRemindSetActivity remind = Robolectric.buildActivity(AlarmRemindSetActivity.class, open).setup().get();
        // Before anything is saved, the hours default to 22:00-06:00, marked as running into the
        // next day.
        assertEquals("22:00-06:00 (next day)", ((TextView) remind.findViewById(R.id.tv_dtime)).getText().toString());
        // Turning do-not-disturb on is what shows the hours row checked next.
        click(remind.findViewById(R.id.rl_mdr));
        assertEquals(View.VISIBLE, remind.findViewById(R.id.ll_dtime).getVisibility());
        click(remind.findViewById(R.id.ll_dtime));
        Dialog hours = ShadowDialog.getLatestDialog();
        WheelView start = hours.findViewById(R.id.start_time), end = hours.findViewById(R.id.end_time);
        // End is set first to 6, then start to 22; the picker pushes end to 23 so that it stays
        // after start.
        end.setCurrentItem(6);
        start.setCurrentItem(22);
        assertEquals(23, end.getCurrentItem());
        // Start is set before end this time, so 08:00-20:00 is kept as picked.
        start.setCurrentItem(8);
        end.setCurrentItem(20);
        hours.findViewById(R.id.btn_add).performClick();
        // Turns on the sound switch, which the rebuilt screen shows as ck_voice_switch checked.
        click(remind.findViewById(R.id.rl_sos));

        // Building a second screen from the same intent stands for a restart: every value it shows
        // must come from storage, not from the first screen.
        remind = Robolectric.buildActivity(AlarmRemindSetActivity.class, open).setup().get();
        assertTrue(((CheckBox) remind.findViewById(R.id.ck_open_switch)).isChecked());
        assertTrue(((CheckBox) remind.findViewById(R.id.ck_voice_switch)).isChecked());
        assertEquals("08:00-20:00", ((TextView) remind.findViewById(R.id.tv_dtime)).getText().toString());
        assertEquals("Do not disturb from 08:00 to 20:00", ((TextView) remind.findViewById(R.id.tv_mdrtime)).getText().toString());
        // Switching do-not-disturb off clears the stored flag and hides the hours row again.
        click(remind.findViewById(R.id.rl_mdr));
        assertFalse(AppSetting.isAppDisturb());
        assertEquals(View.GONE, remind.findViewById(R.id.ll_dtime).getVisibility());
    }

    @Test
    public void feedbackSendsTypeTextAndEmail() throws Exception {
        FeedBackActivity feedback = feedback();
        ((RadioButton) feedback.findViewById(R.id.rb_location)).setChecked(true);
        ((EditText) feedback.findViewById(R.id.et_content)).setText("The map is slow");
        ((EditText) feedback.findViewById(R.id.et_advice_mail)).setText("ann@example.com");
        click(feedback.findViewById(R.id.btn_submit));
        // Sending is asynchronous, so the test waits for the screen to close before reading the
        // toast and the store.
        idleUntil(feedback::isFinishing);
        assertEquals(app.getString(R.string.set_advice_info_hint), ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.store().list("feedback").get(0);
        // The location feedback type is sent as suggestType 2.
        assertEquals("2", sent.get("suggestType").getAsString());
        assertEquals("The map is slow", sent.get("suggestContext").getAsString());
        assertEquals("ann@example.com", sent.get("myEmail").getAsString());
        // The mobile field carries the account name with its @ turned into $.
        assertEquals("ann$example.com", sent.get("mobile").getAsString());
    }

    @Test
    public void feedbackRefusesAMissingOrBadEmail() throws Exception {
        FeedBackActivity feedback = feedback();
        // Submit stays disabled until some content is typed.
        assertFalse(feedback.findViewById(R.id.btn_submit).isEnabled());
        ((EditText) feedback.findViewById(R.id.et_content)).setText("Hello");
        click(feedback.findViewById(R.id.btn_submit));
        // With content but no email, the email hint is shown.
        assertEquals(app.getString(R.string.set_advice_email_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_advice_mail)).setText("ann@");
        click(feedback.findViewById(R.id.btn_submit));
        // A partial address like ann@ gets the format error instead.
        assertEquals(app.getString(R.string.advice_email_error_hint), ShadowToast.getTextOfLatestToast());
        // The wait leaves time for any late request, so the empty store proves nothing was sent.
        idleFor(300);
        assertTrue(server.store().list("feedback").isEmpty());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndEveryPageRowOpensItsAddress() throws Exception {
        click(settings.findViewById(R.id.stvAbout));
        AboutCapsuleActivity about = follow(AboutCapsuleActivity.class);
        assertEquals("Watch Family v1.5.1", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
        // getNextStartedActivity removes each intent it returns, so each pass sees only the page
        // its own row started.
        for (int row : new int[]{R.id.stvWebsite, R.id.stvWeibo, R.id.stvFacebook, R.id.stvFaq, R.id.stvLicense, R.id.stvPrivacy}) {
            click(about.findViewById(row));
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("url").startsWith("https://www."));
        }
        click(about.findViewById(R.id.stvRate));
        // Rating goes to the store app through a market URI rather than to a web page.
        assertEquals("market://details?id=com.vellebex.watchfamily", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void theVersionCheckAsksTheStoreAndOffersANewerVersion() throws Exception {
        click(settings.findViewById(R.id.stvCheckUpdate));
        // With no store version set, the check toasts that there is no newer version and shows the
        // same text on the screen.
        idleUntil(() -> app.getString(R.string.checking_no_newversion).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(settings).contains(app.getString(R.string.checking_no_newversion)));

        // A store version of 1.6.0 is newer than the 1.5.1 shown on the About screen, so a second
        // check offers an update dialog.
        server.store().set("store.version", "1.6.0");
        click(settings.findViewById(R.id.stvCheckUpdate));
        // The check answers asynchronously, so the test waits until the latest dialog has a right
        // button.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_right) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_update_title), ((TextView) update.findViewById(R.id.alert_title)).getText().toString());
        update.findViewById(R.id.alert_right).performClick();
        // Confirming the update opens the Play Store page of the app.
        assertEquals("https://play.google.com/store/apps/details?id=com.vellebex.watchfamily",
                shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void theHeaderShowsTheAccountAndExitAsksFirstThenReturnsToTheLoginForm() throws Exception {
        // The header shows the account name and its email.
        assertTrue(texts(settings).containsAll(Arrays.asList("ann", "ann@example.com")));
        click(settings.findViewById(R.id.btExit));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Exit opens a confirm dialog before anything is cleared.
        assertTrue(confirm instanceof ConfirmDialog);
        confirm.findViewById(R.id.alert_right).performClick();
        // Confirming removes the signed-in user and starts WelcomeActivity.
        assertNull(app.getUser_2());
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), login.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, login).setup().get();
        // A welcome screen built from that intent opens on the login form.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.act_login_layout_login).getVisibility());
    }

    private FeedBackActivity feedback() throws InterruptedException {
        click(settings.findViewById(R.id.stvFeedback));
        return follow(FeedBackActivity.class);
    }
}
