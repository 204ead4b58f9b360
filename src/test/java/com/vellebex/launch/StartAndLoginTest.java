/*
 * Covers the launcher from a first start through login. One test builds the launcher without
 * welcome(), so the first-use flags stay unset and the splash, guide, privacy and permission
 * dialogs all show. The other tests log in through the form or with signIn, then check the toasts
 * and HUD texts of refusals, the screen that starts next and the user left on the app. Links in
 * the terms text and an expired token show how the launcher is reached from outside its own form.
 */
package com.vellebex.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.ui.WebViewActivity;
import com.vellebex.watch.ui.launch.WelcomeActivity;
import com.vellebex.watch.ui.setting.UserInfoActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.GuideDialog;
import com.vellebex.widget.PermissionDialog;
import com.vellebex.widget.PrivacyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartAndLoginTest extends WelcomeTestCase {

    @Test
    public void firstStartShowsSplashThenGuidePrivacyAndPermissionInTurn() {
        // Built without welcome(), so the first-use flags stay as a fresh install leaves them: the
        // splash shows and the login form is hidden until three seconds pass.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.act_login_layout_splash).getVisibility());
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.act_login_layout_login).getVisibility());
        wait(3);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.act_login_layout_login).getVisibility());

        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDialog);
        // Three taps on next leave the guide and open the privacy dialog.
        for (int page = 0; page < 3; page++) guide.findViewById(R.id.guide_next).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog);
        privacy.findViewById(R.id.btn_alert_agree).performClick();
        // Agreeing to the privacy dialog marks the guide as seen and opens the permission dialog;
        // agreeing there marks permissions as seen and sends a permission request.
        assertTrue(Hawk.get("see_guide_book", false));
        Dialog permission = ShadowDialog.getLatestDialog();
        assertTrue(permission instanceof PermissionDialog);
        permission.findViewById(R.id.btn_alert_agree).performClick();
        assertTrue(Hawk.get("see_permission_ready", false));
        assertTrue(shadowOf(welcome).getLastRequestedPermission().requestedPermissions.length > 0);

        // The next start asks nothing again.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        wait(3);
        assertTrue(ShadowDialog.getLatestDialog() == permission);
    }

    @Test
    public void emailLoginOpensTheMainScreenOrTheProfileWhenThePhoneIsMissing() throws Exception {
        account("ann@example.com", "secret1", "5551234");
        WelcomeActivity welcome = login("ann@example.com", "secret1");
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The user's mobile holds the address with '$' in place of '@'.
        assertEquals("ann$example.com", app.getUser_2().getMobile());
        assertEquals("5551234", app.getUser_2().getTel());

        // The user is cleared first so the second login starts with nobody signed in.
        app.setUser(null);
        account("bob@example.com", "secret2", "");
        WelcomeActivity second = login("bob@example.com", "secret2");
        idleUntil(() -> shadowOf(second).peekNextStartedActivity() != null);
        Intent next = shadowOf(second).getNextStartedActivity();
        // Bob was created with an empty phone number, so his login goes to the profile screen with
        // login_flag set instead of the main screen.
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("login_flag", false));
    }

    @Test
    public void loginRefusesMissingConsentEmptyOrBadInputAndAWrongPassword() throws Exception {
        account("ann@example.com", "secret1", "5551234");
        WelcomeActivity welcome = welcome();
        click(welcome.findViewById(R.id.act_login_btn_login));
        // With the consent box unticked, the login is refused with the privacy_policy toast before
        // any input is checked.
        assertEquals(app.getString(R.string.privacy_policy), ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) welcome.findViewById(R.id.cb_is_read)).setChecked(true);
        // Each case holds username, password and the name of the string resource whose text the
        // toast must show; the name is resolved at 335 with getIdentifier.
        String[][] cases = {{"", "x", "login_username_empty"}, {"ann", "x", "register_first_step_false_number"},
                {"ann@example.com", "", "login_password_empty"}};
        for (String[] c : cases) {
            type(welcome, R.id.act_login_edt_username, c[0]);
            type(welcome, R.id.act_login_edt_password, c[1]);
            click(welcome.findViewById(R.id.act_login_btn_login));
            assertEquals(app.getString(app.getResources().getIdentifier(c[2], "string", app.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        type(welcome, R.id.act_login_edt_password, "wrong");
        click(welcome.findViewById(R.id.act_login_btn_login));
        idleUntil(() -> app.getString(R.string.userorpassword_error).equals(hud()));
        // "wrong" stays in the password field; an unknown name is answered with no_has_member
        // rather than the password error.
        type(welcome, R.id.act_login_edt_username, "nobody@example.com");
        click(welcome.findViewById(R.id.act_login_btn_login));
        idleUntil(() -> app.getString(R.string.no_has_member).equals(hud()));
        assertNull(app.getUser_2());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheirPages() {
        WelcomeActivity welcome = welcome();
        TextView links = welcome.findViewById(R.id.tv_userbook);
        // Index 0 is the terms link and 1 the privacy link, in the order getSpans returns them;
        // each URL is its resource with "en" appended.
        tapLink(links, 0);
        Intent terms = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(app.getString(R.string.register_user_xiyi_html) + "en", terms.getStringExtra("url"));
        tapLink(links, 1);
        Intent privacy = shadowOf(welcome).getNextStartedActivity();
        assertEquals(app.getString(R.string.privacy_html) + "en", privacy.getStringExtra("url"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        // The web view loads exactly the URL that the intent carried.
        assertEquals(app.getString(R.string.privacy_html) + "en", shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void anExpiredLoginReturnsToTheLoginFormWithItsMessage() throws Exception {
        account("ann@example.com", "secret1", "5551234");
        signIn("ann@example.com", "secret1");
        server.store().expireTokens();
        // Any screen that asks the server with an expired token gets the user cleared, the
        // invalid_token toast and a logout intent back to the launcher.
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        idleUntil(() -> app.getUser_2() == null);
        assertEquals(app.getString(R.string.invalid_token), ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(profile).getNextStartedActivity();
        assertTrue(login.getBooleanExtra("logout_flag", false));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, login).setup().get();
        // A launcher started with logout_flag shows its login form at once, with no wait for the
        // splash.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.act_login_layout_login).getVisibility());
    }

    /**
     * Only submits the form; callers wait for the answer themselves.
     */
    private WelcomeActivity login(String email, String password) throws InterruptedException {
        WelcomeActivity welcome = welcome();
        ((android.widget.CheckBox) welcome.findViewById(R.id.cb_is_read)).setChecked(true);
        type(welcome, R.id.act_login_edt_username, email);
        type(welcome, R.id.act_login_edt_password, password);
        click(welcome.findViewById(R.id.act_login_btn_login));
        return welcome;
    }
}
