/*
 * Prints the server's address, starts the launcher activity under Robolectric, prints the texts in
 * its window before and after wait(3), then prints any dialog still on top; nothing is asserted.
 */
package com.vellebex;

import android.app.Dialog;

import com.vellebex.launch.WelcomeTestCase;
import com.vellebex.watch.ui.launch.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): the stand-in server and the app from
 * its launcher under Robolectric, as on a phone's first start; prints what the screen shows after
 * the splash. Not a test: its name is outside surefire's test patterns.
 */
public class StartApp extends WelcomeTestCase {

    @Test
    public void start() {
        System.out.println("Stand-in server at " + server.url());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        System.out.println("Splash: " + texts(welcome.getWindow().getDecorView()));
        wait(3);
        System.out.println("Login form: " + texts(welcome.getWindow().getDecorView()));
        // getLatestDialog can give null when no dialog was shown, and a dialog may already be
        // dismissed, so both cases print nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top: " + texts(dialog.getWindow().getDecorView()));
        }
    }
}
