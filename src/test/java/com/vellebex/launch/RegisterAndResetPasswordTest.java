/*
 * Drives the register and password-reset screens against the test server's store, starting from
 * the launcher that welcome() returns wherever a flow begins there. Each test types into
 * CommonEditText fields and taps a submit button. It then waits on a visible outcome, such as a
 * toast, the progress HUD's text, the screen finishing or a started activity, and checks the
 * stored member. Robolectric does not hand a finished child's result back on its own, so the tests
 * pass it to the launcher with receiveResult. Members are found by their address, kept with '$'
 * where the typed address has '@'.
 */
package com.vellebex.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.vellebex.utils.MD5;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.ui.launch.ForgotPasswordActivity;
import com.vellebex.watch.ui.launch.RegisterActivity;
import com.vellebex.watch.ui.launch.WelcomeActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.edittext.CommonEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterAndResetPasswordTest extends WelcomeTestCase {

    @Test
    public void registeringWithTheImageCodeCreatesTheAccountAndLogsIn() throws Exception {
        WelcomeActivity welcome = welcome();
        click(welcome.findViewById(R.id.act_login_btn_register));
        Intent open = shadowOf(welcome).getNextStartedActivity();
        // The intent the launcher started is reused, so the register screen gets whatever extras
        // the launcher put into it.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
        ImageView image = ((CommonEditText) register.findViewById(R.id.et_register_verify_code)).getRightNormalImageView();
        // The image code is fetched when the screen opens; once its image is drawn and shown,
        // lastCode() holds the code that image stands for.
        idleUntil(() -> image.getDrawable() != null && image.isShown());

        type(register, R.id.et_register_username, "cat@example.com");
        type(register, R.id.et_register_password, "purr123");
        type(register, R.id.et_register_password_confirm, "purr123");
        type(register, R.id.et_register_phoneNum, "5550199");
        type(register, R.id.et_register_verify_code, server.store().lastCode());
        ((CheckBox) register.findViewById(R.id.cb_is_read)).setChecked(true);
        click(register.findViewById(R.id.ActRegister_RegisterBtn));
        // Registration ends with the screen finishing itself, so waiting on isFinishing ties the
        // test to the request's completion rather than to a fixed delay.
        idleUntil(register::isFinishing);
        // The address typed as username is stored as mobile with '@' turned into '$', and the
        // password is kept as the MD5 hash of what was typed.
        JsonObject member = server.store().find("member", "mobile", "cat$example.com").get(0);
        assertEquals(MD5.MD5Hash("purr123"), member.get("password").getAsString());

        // Once the register screen's result reaches the launcher, the launcher logs in and opens
        // MainTabActivity, and the phone number typed at registration shows on the logged-in user.
        shadowOf(welcome).receiveResult(open, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertEquals("5550199", app.getUser_2().getTel());
    }

    @Test
    public void registerRefusesAWrongImageCodeAndAnAccountThatExists() throws Exception {
        account("ann@example.com", "secret1", "5551234");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        idleUntil(() -> server.store().lastCode() != null);
        type(register, R.id.et_register_username, "new@example.com");
        type(register, R.id.et_register_password, "purr123");
        // The confirmation lacks the last character, so the first submit is refused on the device
        // with a toast before any request is sent.
        type(register, R.id.et_register_password_confirm, "purr12");
        type(register, R.id.et_register_phoneNum, "5550199");
        // The test relies on "0000" not being the code the server issued.
        type(register, R.id.et_register_verify_code, "0000");
        ((CheckBox) register.findViewById(R.id.cb_is_read)).setChecked(true);
        click(register.findViewById(R.id.ActRegister_RegisterBtn));
        assertEquals(app.getString(R.string.register_password_inconsistent), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_register_password_confirm, "purr123");
        click(register.findViewById(R.id.ActRegister_RegisterBtn));
        // The server reports a wrong code through the progress HUD and not through a toast, hence
        // the wait on hud().
        idleUntil(() -> "Wrong verification code".equals(hud()));
        type(register, R.id.et_register_username, "ann@example.com");
        // With a valid code, the only thing left to refuse is the address that already belongs to
        // the account set up above, and the screen must stay open.
        type(register, R.id.et_register_verify_code, server.store().lastCode());
        click(register.findViewById(R.id.ActRegister_RegisterBtn));
        idleUntil(() -> "This account is already registered".equals(hud()));
        assertFalse(register.isFinishing());
    }

    @Test
    public void resettingThePasswordWithTheMailedCodeChangesTheLogin() throws Exception {
        account("ann@example.com", "secret1", "5551234");
        WelcomeActivity welcome = welcome();
        type(welcome, R.id.act_login_edt_username, "ann@example.com");
        // The address typed on the login form goes along in the intent, so the reset screen
        // requests a code for it without the test typing it again.
        click(welcome.findViewById(R.id.act_login_btn_forget));
        Intent open = shadowOf(welcome).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, open).setup().get();
        Button getCode = ((CommonEditText) forgot.findViewById(R.id.et_forgot_code)).getRightButton();
        getCode.performClick();
        // The request is done when the store holds a code for this account and the button has
        // turned off for its countdown.
        idleUntil(() -> server.store().lastCode("ann$example.com") != null && !getCode.isEnabled());
        wait(1);
        // One second into the countdown the label reads 58 s; sixty more seconds bring the button
        // back with the retry text.
        assertEquals("Resend in 58 s", getCode.getText().toString());
        wait(60);
        assertTrue(getCode.isEnabled());
        assertEquals(app.getString(R.string.register_second_step_retry_2), getCode.getText().toString());

        type(forgot, R.id.et_forgot_code, server.store().lastCode("ann$example.com"));
        type(forgot, R.id.et_forgot_password, "newpass1");
        type(forgot, R.id.et_forgot_password_again, "newpass1");
        click(forgot.findViewById(R.id.ActForgot_ForgotBtn));
        idleUntil(() -> app.getString(R.string.forget_password_set_successfully).equals(hud()));
        // The screen finishes only after a short delay following the success message, which these
        // two seconds cover.
        wait(2);
        assertTrue(forgot.isFinishing());
        shadowOf(welcome).receiveResult(open, Activity.RESULT_OK, shadowOf(forgot).getResultIntent());
        // The result carries the address back, and the launcher puts it into its username field.
        assertEquals("ann@example.com", ((CommonEditText) welcome.findViewById(R.id.act_login_edt_username)).getText().toString());

        ((CheckBox) welcome.findViewById(R.id.cb_is_read)).setChecked(true);
        // The old password now fails with userorpassword_error, while the new one logs in and
        // starts the next screen.
        type(welcome, R.id.act_login_edt_password, "secret1");
        click(welcome.findViewById(R.id.act_login_btn_login));
        idleUntil(() -> app.getString(R.string.userorpassword_error).equals(hud()));
        type(welcome, R.id.act_login_edt_password, "newpass1");
        click(welcome.findViewById(R.id.act_login_btn_login));
        idleUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertNotNull(app.getUser_2());
    }

    @Test
    public void resetRefusesABadNameAnUnknownPhoneAndAWrongCode() throws Exception {
        account("ann@example.com", "secret1", "5551234");
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        Button getCode = ((CommonEditText) forgot.findViewById(R.id.et_forgot_code)).getRightButton();
        // "ann" is not an address, so the button is refused on the device with a toast and no
        // request is made.
        type(forgot, R.id.et_phoneNum, "ann");
        getCode.performClick();
        assertEquals(app.getString(R.string.login_username_avaliable), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.et_phoneNum, "5550000");
        // A well-formed but unknown name reaches the server, which answers no_has_member, and the
        // button stays enabled because no countdown starts.
        getCode.performClick();
        idleUntil(() -> app.getString(R.string.no_has_member).equals(hud()));
        assertTrue(getCode.isEnabled());

        type(forgot, R.id.et_phoneNum, "ann@example.com");
        getCode.performClick();
        // For a known account the countdown starts, which shows that a code was sent.
        idleUntil(() -> !getCode.isEnabled());
        type(forgot, R.id.et_forgot_code, "000000");
        type(forgot, R.id.et_forgot_password, "newpass1");
        type(forgot, R.id.et_forgot_password_again, "newpass2");
        // Mismatched passwords are refused on the device before the code is checked; only the
        // second submit, with matching passwords, reaches the server.
        click(forgot.findViewById(R.id.ActForgot_ForgotBtn));
        assertEquals(app.getString(R.string.forgot_password_third_step_comfirm_password_false), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.et_forgot_password_again, "newpass1");
        click(forgot.findViewById(R.id.ActForgot_ForgotBtn));
        idleUntil(() -> "Wrong verification code".equals(hud()));
        // After both refusals the stored hash is still that of the original password.
        assertEquals(MD5.MD5Hash("secret1"), server.store().find("member", "mobile", "ann$example.com").get(0).get("password").getAsString());
    }
}
