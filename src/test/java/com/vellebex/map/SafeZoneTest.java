/*
 * Covers the safe-zone screens. The list is loaded from the server's zone records, the editor
 * combines a map, a radius bar and a weekly time window, and a swiped row is removed. zones()
 * signs in, sets whether the user is the watch's admin and opens the list through the main screen.
 * save() and reload() bring the list back by pausing and resuming it, so it loads again. Geocoder
 * is shadowed, so a tapped point's address is just its coordinates to four decimals, which the
 * assertions compare against.
 */
package com.vellebex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.ui.setting.watch.SecurityZoneListActivity;
import com.vellebex.watch.ui.setting.watch.SecurityZoneSetActivity;
import com.vellebex.watch.ui.setting.watch.SecurityZoneTimeSettingActivity;
import com.vellebex.watchfamily.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Safe zones: the list the server holds, adding and editing a zone on the map, swiping one away. */
@Config(shadows = SafeZoneTest.PhoneGeocoder.class)
public class SafeZoneTest extends MapTestCase {

    /** The phone's geocoder (a Play services backend on a phone): names a point by its coordinates. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Always returns exactly one address whose first line is the point at four decimals,
         * ignoring max, so address checks never depend on a real lookup; Locale.US keeps the
         * decimal point a dot whatever the default locale.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, String.format(Locale.US, "%.4f, %.4f", lat, lng));
            return Collections.singletonList(address);
        }
    }

    private ActivityController<SecurityZoneListActivity> zones(boolean admin) throws InterruptedException {
        signedInWithWatch("Tom", "21");
        // The admin flag lives on this watch's bind record, and it decides whether the list offers
        // adding, editing and deleting.
        server.store().find("bind", "holderId", holderId).get(0).addProperty("admin", admin);
        position(holderId, 52.5200, 13.4050);
        MainTabActivity main = startMain();
        clickCell(main, main.getString(R.string.security_setting));
        // Only the intent is taken from the main screen's start; the list is built under a
        // controller so reload() can pause and resume it.
        ActivityController<SecurityZoneListActivity> list = Robolectric.buildActivity(SecurityZoneListActivity.class,
                started(SecurityZoneListActivity.class)).setup();
        loaded(list.get());
        return list;
    }

    private void zone(String name, double radius) {
        // weekTime 0111110 is expected to read Mon Tue Wed Thu Fri in the editor, so positions one
        // to five are the weekdays.
        record("zone", "railName", name, "latitude", 52.5100, "longitude", 13.3900, "radius", radius,
                "address", "Gartenweg 2", "startHours", "07:00", "endHours", "19:00", "weekTime", "0111110");
    }

    /** The list shown again, as on coming back to it: it reloads what the server holds. */
    private void reload(ActivityController<SecurityZoneListActivity> list) throws InterruptedException {
        // Pausing then resuming runs the list's resume path again, and the list reloads from the
        // server there.
        list.pause().resume();
        loaded(list.get());
    }

    /** Saves the zone being edited and comes back to the list. */
    private void save(SecurityZoneSetActivity set, ActivityController<SecurityZoneListActivity> list) throws InterruptedException {
        click(set.findViewById(R.id.act_abs_btn_right));
        loaded(set);
        // The editor is given two seconds of main-looper time to close after the save before the
        // finishing check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(set.isFinishing());
        reload(list);
    }

    /** Drags the bar's thumb to a point along it (0 the left end, 1 the right end) and lets go. */
    private static void drag(SeekBar bar, float along) {
        // The touch lands at that fraction of the bar's width, vertically centred; along 1 gives x
        // equal to the full width, the right end.
        float x = along * bar.getWidth(), y = bar.getHeight() / 2f;
        // Down, move and up all hit the same point, with event times 0, 10 and 20 ms, so the bar
        // sees a complete drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int icon(ImageView view) {
        // Names a drawable by the resource id it was created from, read through the Robolectric
        // shadow.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aZoneIsAddedOnTheMap() throws Exception {
        ActivityController<SecurityZoneListActivity> list = zones(true);
        // With no zones yet, the empty-state layout is what shows.
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.noDataLayout).getVisibility());
        click(list.get().findViewById(R.id.act_abs_btn_right));
        SecurityZoneSetActivity set = follow(SecurityZoneSetActivity.class);

        // Picking dialog_edit_zone_btn_home2 and confirming the next dialog is expected to name
        // the new zone School.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_zone_btn_home2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
        assertEquals("School", text(set, R.id.sec_zone_tv_name));

        LatLng school = new LatLng(52.5310, 13.3830);
        map(set).performMapClick(school);
        // The address comes from PhoneGeocoder, so it is the tapped point at four decimals.
        idleUntil(() -> text(set, R.id.sec_zone_tv_address).equals("52.5310, 13.3830"));
        // The bar's right end is the largest radius, 2000 m, and the circle must be redrawn at the
        // tapped centre with that radius.
        drag(set.findViewById(R.id.sec_zone_seekbar_radius), 1);
        assertEquals("2000m", text(set, R.id.sec_zone_tv_right));
        Circle circle = map(set).getCircles().get(0);
        assertEquals(school, circle.getCenter());
        assertEquals(2000, circle.getRadius(), 0);

        click(set.findViewById(R.id.sec_zone_layout_time));
        SecurityZoneTimeSettingActivity time = follow(SecurityZoneTimeSettingActivity.class);
        ((CheckBox) time.findViewById(R.id.security_set_rang_chk0)).performClick();
        // Ticking chk0 and saving sets the time screen's result, which is then handed to the
        // editor by hand with receiveResult.
        click(time.findViewById(R.id.act_abs_btn_right));
        shadowOf(set).receiveResult(time.getIntent(), shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        // The window is 08:00-18:00, and chk0 adds Sat to the weekdays; the stored weekTime
        // becomes 0111111.
        assertEquals("08:00-18:00 , Mon Tue Wed Thu Fri Sat ", text(set, R.id.sec_zone_tv_repeat_time));

        save(set, list);
        List<JsonObject> held = server.store().list("zone");
        assertEquals(1, held.size());
        JsonObject zone = held.get(0);
        assertEquals("School", zone.get("railName").getAsString());
        assertEquals("52.5310, 13.3830", zone.get("address").getAsString());
        assertEquals(2000, zone.get("radius").getAsDouble(), 0);
        assertEquals(school.latitude, zone.get("latitude").getAsDouble(), 0);
        assertEquals(school.longitude, zone.get("longitude").getAsDouble(), 0);
        assertEquals("0111111", zone.get("weekTime").getAsString());
        assertEquals("08:00", zone.get("startHours").getAsString());
        assertEquals("School", text(list.get(), R.id.security_item_address_name));
        assertEquals("2000m", text(list.get(), R.id.security_item_radius));
    }

    @Test
    public void aZoneIsEditedWithinTheAllowedRadius() throws Exception {
        ActivityController<SecurityZoneListActivity> list = zones(true);
        zone(app.getString(R.string.sec_home), 2500);
        // The watch reports where it is, a place the server has no address for.
        position(holderId, 52.5200, 13.4050, "address", "", "cmd", 12);
        // deliverPush() hands over the report with an empty address; answered() and the reload
        // then let the list settle before rows are read.
        deliverPush();
        answered();
        reload(list);
        ListView rows = list.get().findViewById(R.id.listView);
        ImageView listIcon = rows.getChildAt(0).findViewById(R.id.security_user_head_image);
        // A zone named with sec_home shows icon_sec_zone_1 in the list, and the editor must show
        // the same icon.
        assertEquals(R.drawable.icon_sec_zone_1, icon(listIcon));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        SecurityZoneSetActivity set = follow(SecurityZoneSetActivity.class);
        idleUntil(() -> !map(set).getCircles().isEmpty());

        assertEquals(app.getString(R.string.security_setting), text(set, R.id.act_abs_tv_title));
        assertEquals(icon(listIcon), icon(set.findViewById(R.id.sec_zone_icon_home)));
        // The zone holds 2500, but the editor shows and draws 2000 m, the bar's maximum.
        assertEquals("2000m", text(set, R.id.sec_zone_tv_right));
        assertEquals("07:00-19:00 , Mon Tue Wed Thu Fri ", text(set, R.id.sec_zone_tv_repeat_time));
        assertEquals(2000, map(set).getCircles().get(0).getRadius(), 0);
        SeekBar radius = set.findViewById(R.id.sec_zone_seekbar_radius);
        // The bar starts disabled; the title bar's right button has to switch editing on before
        // the drag can change it.
        assertFalse(radius.isEnabled());

        click(set.findViewById(R.id.act_abs_btn_right));
        drag(radius, 0);
        // Dragging to the left end gives the minimum radius, 200 m.
        assertEquals(200, map(set).getCircles().get(0).getRadius(), 0);
        save(set, list);
        JsonObject zone = server.store().list("zone").get(0);
        assertEquals(200, zone.get("radius").getAsDouble(), 0);
        // The zone keeps its stored address; the empty address in the watch's report must not
        // replace it.
        assertEquals("Gartenweg 2", zone.get("address").getAsString());
        assertEquals("200m", text(list.get(), R.id.security_item_radius));
    }

    @Test
    public void aSwipedZoneIsDeleted() throws Exception {
        ActivityController<SecurityZoneListActivity> list = zones(true);
        zone("School", 400);
        zone("Pool", 300);
        reload(list);
        ListView rows = list.get().findViewById(R.id.listView);
        // Swiping the first row reveals its delete button, and the confirm dialog must be accepted
        // before anything is removed.
        swipeAndPress(rows, 0, app.getString(R.string.sos_number_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_right).performClick();
        // Both the list and the server must drop the first zone, leaving Pool alone in each.
        idleUntil(() -> rows.getAdapter().getCount() == 1 && server.store().list("zone").size() == 1);
        assertEquals("Pool", server.store().list("zone").get(0).get("railName").getAsString());
        assertEquals("Pool", text(list.get(), R.id.security_item_address_name));
    }

    @Test
    public void aFollowerWhoIsNotTheAdminOnlySeesTheZones() throws Exception {
        ActivityController<SecurityZoneListActivity> list = zones(false);
        zone("School", 400);
        reload(list);
        // A follower who is not the admin gets no add button, and a tapped row opens nothing.
        assertEquals(View.INVISIBLE, list.get().findViewById(R.id.act_abs_btn_right).getVisibility());
        ListView rows = list.get().findViewById(R.id.listView);
        assertEquals("School", text(list.get(), R.id.security_item_address_name));
        // Clearing earlier starts means a null next activity proves this tap started none.
        shadowOf(app).clearNextStartedActivities();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(null, findByText(rows, app.getString(R.string.sos_number_delete)));
    }
}
