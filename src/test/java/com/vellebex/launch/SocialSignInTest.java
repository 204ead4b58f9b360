/*
 * Checks Facebook and Google sign-in from a launcher whose consent box is ticked. The account each
 * provider returns is set beforehand through static setAccount calls and cleared after every test,
 * so one test's account cannot carry into the next. A successful sign-in creates a member keyed by
 * the provider's id, fills the app's user and opens UserInfoActivity so that a phone number can be
 * added. Cancelled sign-ins leave only a toast behind.
 */
package com.vellebex.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.ui.launch.WelcomeActivity;
import com.vellebex.watch.ui.setting.UserInfoActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SocialSignInTest extends WelcomeTestCase {

    @After
    public void signOut() {
        // These accounts are static, so they are cleared even when a test fails, and Facebook is
        // logged out as well.
        LoginManager.setAccount(null, null, null);
        LoginManager.getInstance().logOut();
        GoogleSignIn.setAccount(null);
    }

    @Test
    public void facebookSignInLogsInAndAsksForTheProfile() throws Exception {
        LoginManager.setAccount("fb42", "Dana Fox", "http://127.0.0.1/dana.png");
        WelcomeActivity welcome = consented();
        // The new member has no phone number yet, so the sign-in opens the profile screen with
        // login_flag set instead of the main screen; the login type is recorded in Hawk.
        click(welcome.findViewById(R.id.btn_fackbook));
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("login_flag", false));
        JsonObject member = server.store().find("member", "facebookId", "fb42").get(0);
        assertEquals("Dana Fox", member.get("nickName").getAsString());
        assertEquals("Dana Fox", app.getUser_2().getNickname());
        assertEquals("facebook_login", Hawk.get("pref_login_type"));

        // With a phone number saved the login goes on to the main screen.
        grantPermissions();
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
        // The profile screen loads behind the progress HUD; typing before the HUD closes could be
        // overwritten by the load.
        idleUntil(() -> !ProgressHUD.isShowing(profile));
        type(profile, R.id.userTel, "5553333");
        click(profile.findViewById(R.id.btSave));
        // Saving with a phone number completes the login, and the profile screen starts
        // MainTabActivity.
        idleUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertEquals("5553333", member.get("tel").getAsString());
    }

    @Test
    public void googleSignInLogsInWithTheAccountThePhoneReturns() throws Exception {
        GoogleSignIn.setAccount(new GoogleSignInAccount("g7", "eve@example.com", "Eve", "Lake", Uri.parse("http://127.0.0.1/eve.png")));
        WelcomeActivity welcome = consented();
        click(welcome.findViewById(R.id.btn_google));
        Intent signIn = shadowOf(welcome).getNextStartedActivity();
        // Answering with RESULT_OK and the sign-in intent itself lets the app read the account set
        // above.
        shadowOf(welcome).receiveResult(signIn, Activity.RESULT_OK, signIn);
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        JsonObject member = server.store().find("member", "googleId", "g7").get(0);
        // The nickname joins given and family name with a space, and the email becomes the user's
        // mobile as it stands.
        assertEquals("Eve Lake", member.get("nickName").getAsString());
        assertEquals("eve@example.com", app.getUser_2().getMobile());

        // Leaving the profile unfinished signs out again.
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, next).setup().get();
        // Backing out of the unfinished profile clears the user and starts the login again with
        // logout_flag set.
        profile.onBackPressed();
        assertNull(app.getUser_2());
        assertTrue(shadowOf(profile).getNextStartedActivity().getBooleanExtra("logout_flag", false));
    }

    @Test
    public void cancelledSignInsStayOnTheLoginForm() throws Exception {
        WelcomeActivity welcome = consented();
        // With no Facebook account set, the sign-in ends as cancelled, and one second is enough
        // for the cancel toast to show.
        click(welcome.findViewById(R.id.btn_fackbook));
        wait(1);
        assertEquals(app.getString(R.string.cancel_facebook_login), ShadowToast.getTextOfLatestToast());
        click(welcome.findViewById(R.id.btn_google));
        // A cancelled Google result carries no data, hence the null intent.
        shadowOf(welcome).receiveResult(shadowOf(welcome).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.cancel_google_login), ShadowToast.getTextOfLatestToast());
        assertNull(app.getUser_2());
        // The Google intent was already taken at 235, so null here means nothing else was started.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    private WelcomeActivity consented() {
        WelcomeActivity welcome = welcome();
        ((CheckBox) welcome.findViewById(R.id.cb_is_read)).setChecked(true);
        return welcome;
    }
}
