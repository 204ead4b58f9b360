/*
 * Drives the history screen, opened from the main screen's history cell, against positions
 * recorded for one watch at chosen times. Each test records positions, opens the screen and waits
 * for a number of markers. It then checks the day shown, the markers and line, the camera centre
 * and the info line as the user picks days, steps with the seek bar and taps markers. Dates come
 * from day(), counted back from the device's current date, so the tests hold on any calendar day.
 */
package com.vellebex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.SeekBar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.ui.setting.watch.HistoryLocActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CalendarView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/** The history track: a day's positions as markers and a line, stepped through one by one. */
public class HistoryTrackTest extends MapTestCase {

    /**
     * Formats the local date daysAgo days before now as yyyy-MM-dd, so day(0) is today and day(1)
     * yesterday, with month and year ends handled by Calendar.add.
     */
    private static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private HistoryLocActivity history() throws InterruptedException {
        MainTabActivity main = startMain();
        clickCell(main, main.getString(R.string.set_frag_his_location));
        return follow(HistoryLocActivity.class);
    }

    /** Picks the day in the calendar that drops down from the date. */
    private void choose(HistoryLocActivity history, int daysAgo) {
        click(history.findViewById(R.id.tvCalendar));
        // The calendar drops down as a popup window, so it is looked up in the latest popup's
        // content view, not in the activity's own views.
        tapDay(findByType(shadowOf(app).getLatestPopupWindow().getContentView(), CalendarView.class), daysAgo);
    }

    @Test
    public void aChosenDaysTrackIsDrawnAndSteppedThrough() throws Exception {
        signedInWithWatch("Tom", "21");
        LatLng[] track = {new LatLng(52.50, 13.40), new LatLng(52.51, 13.41), new LatLng(52.53, 13.43)};
        for (int i = 0; i < track.length; i++) {
            // The hour is "0" plus 7 + i, giving 07:15, 08:15 and 09:15 for the three points; the
            // fixed leading zero is only right while 7 + i stays below 10.
            position(holderId, track[i].latitude, track[i].longitude, "date", day(1) + " 0" + (7 + i) + ":15:00");
        }
        // Today holds one point and yesterday three, and the screen is expected to draw one marker
        // more than the day's points, 2 and then 4, which is what the waits below count.
        position(holderId, 52.60, 13.50, "date", day(0) + " 06:00:00");
        HistoryLocActivity history = history();
        idleUntil(() -> map(history).getMarkers().size() == 2);
        assertEquals(history.getString(R.string.today), text(history, R.id.tvCalendar));

        choose(history, 1);
        idleUntil(() -> map(history).getMarkers().size() == 4);
        assertEquals(day(1), text(history, R.id.tvCalendar));
        // Once a day loads, the info line shows its last point, 09:15, with coordinates printed to
        // five decimals.
        assertEquals("09:15 52.53000, 13.43000", text(history, R.id.history_tv_info));
        LatLng seen = map(history).getCameraPosition().target;
        // The camera centres on the midpoint of the track's bounds, (52.50 + 52.53) / 2 = 52.515
        // and (13.40 + 13.43) / 2 = 13.415, not on the mean of the three points (52.5133).
        assertEquals(52.515, seen.latitude, 1e-9);
        assertEquals(13.415, seen.longitude, 1e-9);
        // The line is drawn only after the line checkbox is clicked, and its points must be the
        // track in time order.
        click(history.findViewById(R.id.history_chk_line));
        GoogleMap map = map(history);
        assertEquals(Arrays.asList(track), map.getPolylines().get(0).getPoints());

        SeekBar bar = history.findViewById(R.id.history_seek_bar);
        // One left key press moves the bar a step back, from the last point to the middle one, and
        // the camera must follow to that point.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals("08:15 52.51000, 13.41000", text(history, R.id.history_tv_info));
        assertEquals(track[1], map.getCameraPosition().target);
        // Marker 0 is expected to be the track's first point, so tapping it jumps the info line
        // straight to 07:15.
        map.performMarkerClick(map.getMarkers().get(0));
        assertEquals("07:15 52.50000, 13.40000", text(history, R.id.history_tv_info));
    }

    @Test
    public void aDayWithoutPositionsSaysSoAndTheFutureIsNotOffered() throws Exception {
        signedInWithWatch("Tom", "21");
        HistoryLocActivity history = history();
        idleUntil(() -> history.getString(R.string.history_no_position).equals(text(history, R.id.history_tv_info)));
        assertEquals(0, map(history).getMarkers().size());
        // On today the next-day button is disabled so no future day can be picked; one step back
        // to yesterday must enable it.
        assertFalse(history.findViewById(R.id.tvNextDay).isEnabled());
        click(history.findViewById(R.id.tvLastDay));
        idleUntil(() -> day(1).equals(text(history, R.id.tvCalendar)));
        assertTrue(history.findViewById(R.id.tvNextDay).isEnabled());
    }
}
