package com.vellebex.launch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.vellebex.AppTestCase;
import com.vellebex.utils.ClickSpan;
import com.vellebex.utils.SharePreferenceUtils;
import com.vellebex.watch.ui.launch.WelcomeActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.edittext.CommonEditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the app from its launcher and reads what the screens show. */
public abstract class WelcomeTestCase extends AppTestCase {

    /** The launcher after its splash, on a phone where the guide, privacy and permissions were seen. */
    protected WelcomeActivity welcome() {
        SharePreferenceUtils.setFirstUse(app, false);
        Hawk.put("see_guide_book", true);
        Hawk.put("see_permission_ready", true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        wait(3);
        return welcome;
    }

    /** The user has granted what the app asks for at its start (BaseActivity.initPermissions). */
    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
    }

    /** Lets the given seconds pass on the main looper's clock. */
    protected static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Taps a view; xUtils drops a tap that comes within 300 ms (its clock) of the one before. */
    protected void click(Activity activity, int id) throws InterruptedException {
        idleFor(310);
        activity.findViewById(id).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((CommonEditText) activity.findViewById(id)).setText(text);
    }

    /** The message of the progress HUD or dialog on top. */
    protected static String hud() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView msg = dialog.findViewById(R.id.DialogHud_Msg);
        return msg.getText().toString();
    }

    /** The texts the view shows, in screen order (an empty field shows its hint). */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) out.add(shown.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Taps the n-th link of a text. */
    protected static void tapLink(TextView text, int n) {
        Spanned spanned = (Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), ClickSpan.class)[n].onClick(text);
    }
}
