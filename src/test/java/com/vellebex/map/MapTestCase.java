package com.vellebex.map;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.firebase.messaging.RemoteMessage;
import com.vellebex.AppTestCase;
import com.vellebex.push.WatchMessagingService;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.bean.User;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * A signed-in user whose phone lets the app locate (the user said yes at the prompt), the watches
 * bound to the account, and what the watches report; the map is read back from the maps stand-in.
 */
abstract class MapTestCase extends AppTestCase {

    protected User user;

    protected User signedIn() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        account("ann@example.com", "secret1", "5550111");
        user = signIn("ann@example.com", "secret1");
        return user;
    }

    /** A position the watch reports (fields such as radius, electric, date, cmd for its push). */
    protected Map<String, Object> position(long holderId, double lat, double lng, Object... fields) {
        Map<String, Object> pos = new HashMap<>();
        pos.put("holderId", holderId);
        pos.put("latitude", lat);
        pos.put("longitude", lng);
        for (int i = 0; i < fields.length; i += 2) pos.put((String) fields[i], fields[i + 1]);
        server.store().add("position", pos);
        return pos;
    }

    /** The main screen as the app opens it after a login, once the holders are loaded. */
    protected MainTabActivity mainTab() throws InterruptedException {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idleFor(1500);
        return main;
    }

    /** Follows the screen of that type the app started, as Android would open it. */
    protected <T extends Activity> T follow(Class<T> type) throws InterruptedException {
        return open(type).get();
    }

    protected <T extends Activity> ActivityController<T> open(Class<T> type) throws InterruptedException {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
            assertNotNull(type.getSimpleName() + " not started", next);
        } while (next.getComponent() == null || !next.getComponent().getClassName().equals(type.getName()));
        ActivityController<T> act = Robolectric.buildActivity(type, next).setup();
        idleFor(800);
        return act;
    }

    /** The next intent the app started with that action, such as the SMS or a map app's page. */
    protected Intent started(String action) {
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
            assertNotNull(action + " not started", next);
        } while (!action.equals(next.getAction()));
        return next;
    }

    /** Hands the push the server queued for the watch's report to the app's messaging service. */
    protected void deliverPush() throws InterruptedException {
        Map<String, String> push = server.store().takePush();
        assertNotNull("no push queued", push);
        Robolectric.setupService(WatchMessagingService.class).onMessageReceived(new RemoteMessage(push));
        idleFor(1000);
    }

    /** The map of the screen's map view: what the app put on it. */
    protected static GoogleMap map(Activity act) {
        MapView view = find(act.getWindow().getDecorView(), MapView.class);
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    protected static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Taps the view showing the text (or the cell holding it). */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    @SuppressWarnings("unchecked")
    static <T> T find(View v, Object what) {
        if (what instanceof Class ? ((Class<?>) what).isInstance(v)
                : v instanceof TextView && what.toString().contentEquals(((TextView) v).getText())) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }
}
