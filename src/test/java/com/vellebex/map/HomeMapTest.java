/*
 * Exercises the home tab's map and the full map that a tap on it opens. Each test records watch
 * positions and named places, starts the activities, and reads markers, circles, the camera, the
 * map type and text views back from the map. Refresh is checked on two paths: a server command
 * followed by a pushed report, and an SMS with a spinner that times out. Most tests reach the full
 * map through fullMap(), which waits for the home marker before tapping, and then for the full
 * map's marker.
 */
package com.vellebex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.ui.LocationActivity;
import com.vellebex.watchfamily.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Home and full map: the watch's last position, refreshing it, satellite, all watches, navigation. */
public class HomeMapTest extends MapTestCase {

    /**
     * One point serves both as the watch's position and as the named place's centre, so the
     * address line can show the place's name.
     */
    private static final LatLng HOME = new LatLng(52.5219, 13.4132);

    private void place(String name, LatLng at) {
        // Places are stored with a 300 m radius; a position at the centre is expected to be named
        // after the place.
        record("place", "name", name, "latitude", at.latitude, "longitude", at.longitude, "radius", 300);
    }

    /** The full map, opened as the user does: a tap on the home tab's map once it shows the watch. */
    private LocationActivity fullMap() throws InterruptedException {
        Activity main = startMain();
        // The home marker must be on the map before the tap, since only a map showing the watch is
        // expected to open the full map.
        idleUntil(() -> !map(main).getMarkers().isEmpty());
        map(main).performMapClick(HOME);
        LocationActivity full = follow(LocationActivity.class);
        idleUntil(() -> !map(full).getMarkers().isEmpty());
        answered();
        return full;
    }

    @Test
    public void homeMapShowsTheWatchAndATapOpensTheFullMap() throws Exception {
        signedInWithWatch("Tom", "21");
        place("Alexanderplatz", HOME);
        // The report says radius 900, yet the circle below must be 250 m, so the drawn radius is
        // not the reported one taken as is.
        position(holderId, HOME.latitude, HOME.longitude, "radius", 900, "electric", 75, "locationMode", 0,
                "date", "2026-05-04 08:30:00");

        Activity main = startMain();
        idleUntil(() -> "Alexanderplatz".equals(text(main, R.id.tv_address)));
        GoogleMap home = map(main);
        assertEquals(1, home.getMarkers().size());
        assertEquals(HOME, home.getMarkers().get(0).getPosition());
        assertEquals(250, home.getCircles().get(0).getRadius(), 0);
        assertEquals("Alexanderplatz", text(main, R.id.tv_address));
        // electric 75 is shown as the battery text 75%.
        assertEquals("75%", text(main, R.id.tv_battery));

        home.performMapClick(HOME);
        LocationActivity full = follow(LocationActivity.class);
        idleUntil(() -> "Alexanderplatz".equals(text(full, R.id.tv_address)));
        GoogleMap map = map(full);
        assertEquals(HOME, map.getMarkers().get(0).getPosition());
        assertEquals(HOME, map.getCameraPosition().target);
        assertEquals("Alexanderplatz", text(full, R.id.tv_address));
        // The report's time is cut to minutes, and locationMode 0 is expected to read GPS
        // (precise).
        assertEquals("2026-05-04 08:30 GPS (precise)", text(full, R.id.tv_location_mode));
    }

    @Test
    public void refreshAsksTheWatchAndWaitsForItsReport() throws Exception {
        signedInWithWatch("Tom", "21");
        position(holderId, HOME.latitude, HOME.longitude, "electric", 60);
        LocationActivity full = fullMap();

        click(full.findViewById(R.id.ivRefLocation));
        // The toast comes first; then the store must hold a getLocation command addressed to this
        // watch's holderId.
        idleUntil(() -> full.getString(R.string.location_message_secend).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("getLocation", server.store().list("command").get(0).get("command").getAsString());
        assertEquals(String.valueOf(holderId), server.store().list("command").get(0).get("holderId").getAsString());
        // The spinner stays visible while the app waits for the watch to report.
        assertEquals(View.VISIBLE, full.findViewById(R.id.pbRefLocation).getVisibility());

        LatLng school = new LatLng(52.5301, 13.3890);
        // The new position carries cmd 12 for its push; after deliverPush() the marker and the
        // battery must both change before the spinner may go.
        position(holderId, school.latitude, school.longitude, "electric", 55, "cmd", 12);
        deliverPush();
        idleUntil(() -> school.equals(map(full).getMarkers().get(0).getPosition()) && "55%".equals(text(full, R.id.tv_battery)));
        assertEquals(View.GONE, full.findViewById(R.id.pbRefLocation).getVisibility());
    }

    @Test
    public void smsWatchesNeedASimGetTheCodeBySmsAndTheSpinnerGivesUpAfterTwoMinutes() throws Exception {
        // With "2" as the second argument, the refresh below is expected to go out as an SMS
        // rather than as a server command.
        signedInWithWatch("Tom", "2");
        long ann = watch(user, "Ann", "2", "860000000000003");
        // The second watch gets an empty sim, which is used at the end to check that refresh then
        // sends nothing.
        server.store().find("holder", "holderId", ann).get(0).addProperty("sim", "");
        position(holderId, HOME.latitude, HOME.longitude);
        LocationActivity full = fullMap();

        click(full.findViewById(R.id.ivRefLocation));
        Intent sms = started(Intent.ACTION_SENDTO);
        assertEquals("smsto:5550100", sms.getDataString());
        // The SMS body joins, with commas, the last code the server issued for this user, the
        // u_sms_nowpos keyword and a login name.
        assertEquals(server.store().lastCode(String.valueOf(user.getId())) + ",u_sms_nowpos,ann@example.com",
                sms.getStringExtra("sms_body"));
        assertEquals(View.VISIBLE, full.findViewById(R.id.pbRefLocation).getVisibility());
        // Advancing the main looper by two minutes reaches the spinner's timeout: the spinner
        // hides and the refresh button returns for another try.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(View.GONE, full.findViewById(R.id.pbRefLocation).getVisibility());
        assertEquals(View.VISIBLE, full.findViewById(R.id.ivRefLocation).getVisibility());

        // The second watch's map is built directly from holder and user extras, without going
        // through the home tab.
        Intent toAnn = new Intent(app, LocationActivity.class)
                .putExtra("current_holder", DBHelper.getHolderById(ann)).putExtra("current_user", user);
        LocationActivity annMap = Robolectric.buildActivity(LocationActivity.class, toAnn).setup().get();
        answered();
        click(annMap.findViewById(R.id.ivRefLocation));
        // With no sim number no SMS is started; a home_no_phone toast appears and the spinner
        // never shows.
        assertEquals(full.getString(R.string.home_no_phone), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, annMap.findViewById(R.id.pbRefLocation).getVisibility());
    }

    @Test
    public void fullMapSwitchesToSatelliteAndOffersNavigation() throws Exception {
        signedInWithWatch("Tom", "21");
        place("Alexanderplatz", HOME);
        position(holderId, HOME.latitude, HOME.longitude);
        LocationActivity full = fullMap();

        click(full.findViewById(R.id.act_map_btn_maptype));
        // Each click on the map type button switches between satellite and normal.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(full).getMapType());
        click(full.findViewById(R.id.act_map_btn_maptype));
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map(full).getMapType());

        // The navigation link carries the place name, so the test waits for the address before
        // opening the navigation dialog.
        idleUntil(() -> "Alexanderplatz".equals(text(full, R.id.tv_address)));
        click(full.findViewById(R.id.ivLocation));
        ShadowDialog.getLatestDialog().findViewById(R.id.gotoGoogleMap).performClick();
        // The directions link must give the destination as latitude,longitude followed by the
        // place name in brackets.
        assertEquals("http://maps.google.com/maps?f=d&source=s_d&daddr=52.5219,13.4132(Alexanderplatz)",
                started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void allWatchesShowsEveryWatchAndFitsThemInView() throws Exception {
        signedInWithWatch("Tom", "21");
        long ann = watch(user, "Ann", "21", "860000000000002");
        LatLng school = new LatLng(52.4800, 13.3000);
        position(holderId, HOME.latitude, HOME.longitude);
        position(ann, school.latitude, school.longitude);
        LocationActivity full = fullMap();
        // Before the all-watches checkbox is ticked, only the current watch has a marker.
        assertEquals(1, map(full).getMarkers().size());

        click(full.findViewById(R.id.cb_watch_all_device));
        idleUntil(() -> map(full).getMarkers().size() == 2);
        GoogleMap map = map(full);
        List<LatLng> shown = new ArrayList<>();
        for (Marker m : map.getMarkers()) shown.add(m.getPosition());
        assertTrue(shown.contains(HOME) && shown.contains(school));
        LatLng centre = map.getCameraPosition().target;
        // With both watches shown the camera fits their bounds, so its centre is the midpoint:
        // (52.5219 + 52.48) / 2 = 52.50095 and (13.4132 + 13.30) / 2 = 13.3566.
        assertEquals((HOME.latitude + school.latitude) / 2, centre.latitude, 1e-9);
        assertEquals((HOME.longitude + school.longitude) / 2, centre.longitude, 1e-9);

        // Unticking goes back to the current watch's single marker.
        click(full.findViewById(R.id.cb_watch_all_device));
        idleUntil(() -> map.getMarkers().size() == 1);
        assertEquals(HOME, map.getMarkers().get(0).getPosition());
    }

    @Test
    public void withoutPlayServicesTheMapOffersToInstallThem() throws Exception {
        signedInWithWatch("Tom", "21");
        position(holderId, HOME.latitude, HOME.longitude);
        // Removing the Play services package makes the map unusable: a dialog offers the install
        // and no marker is drawn.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        Activity main = startMain();

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Install Google Service ?", shadowOf(ask).getMessage().toString());
        assertEquals(0, map(main).getMarkers().size());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's work; the store page for the package must be opened and the main
        // screen must be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.google.android.gms", started(Intent.ACTION_VIEW).getDataString());
        assertTrue(main.isFinishing());
    }
}
