/*
 * Gives the launch tests a launcher that has already passed its first-use dialogs, along with
 * helpers that advance the main looper's clock, fill CommonEditText fields and fire clickable
 * spans. Timed steps such as the splash, countdowns and delayed finishes happen only as far as
 * wait moves the clock.
 */
package com.vellebex.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.vellebex.AppTestCase;
import com.vellebex.utils.ClickSpan;
import com.vellebex.utils.SharePreferenceUtils;
import com.vellebex.watch.ui.launch.WelcomeActivity;
import com.vellebex.widget.edittext.CommonEditText;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Starts the app from its launcher and reads what the screens show. */
public abstract class WelcomeTestCase extends AppTestCase {

    /** The launcher after its splash, on a phone where the guide, privacy and permissions were seen. */
    protected WelcomeActivity welcome() {
        // The flags are set before the activity is built, since the launcher reads them when it
        // starts; without them the guide, privacy and permission dialogs appear.
        SharePreferenceUtils.setFirstUse(app, false);
        Hawk.put("see_guide_book", true);
        Hawk.put("see_permission_ready", true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Three seconds cover the splash, after which the login form is visible.
        wait(3);
        return welcome;
    }

    /** Lets the given seconds pass on the main looper's clock. */
    protected static void wait(int seconds) {
        // idleFor runs every task that falls due within the span, delayed ones included, so a
        // sixty-second countdown takes no real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static void type(Activity activity, int id, String text) {
        ((CommonEditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the n-th link of a text. */
    protected static void tapLink(TextView text, int n) {
        Spanned spanned = (Spanned) text.getText();
        // n counts ClickSpan spans in the order getSpans returns them; an n past the last one
        // throws ArrayIndexOutOfBoundsException.
        spanned.getSpans(0, spanned.length(), ClickSpan.class)[n].onClick(text);
    }
}
