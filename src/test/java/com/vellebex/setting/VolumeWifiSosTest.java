/*
 * Tests watch settings reached from the grid: volume schedules, WiFi networks, shutdown
 * prohibition, video-call blocking and SOS numbers. Most tests change a value, wait for it to
 * reach the server store, then reopen the settings tab so the screen is loaded again and must show
 * the value read back. Results between started screens are handed back by hand, and phoneWifi
 * fakes the phone's WiFi state before the WiFi screen opens.
 */
package com.vellebex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.vellebex.watch.ui.setting.ForbidVideoActivity;
import com.vellebex.watch.ui.setting.watch.SOSSetActivity;
import com.vellebex.watch.ui.setting.watch.ShutdownActivity;
import com.vellebex.watch.ui.setting.watch.VolumeListActivity;
import com.vellebex.watch.ui.setting.watch.WatchVolumeSettingActivity;
import com.vellebex.watch.ui.setting.watch.WiFiSettingActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Volume schedules, WiFi, shutdown prohibition, forbid video and the SOS numbers. */
public class VolumeWifiSosTest extends SettingsTabTestCase {

    /** The phone is on the WiFi network ssid and finds the other one in its scan. */
    private void phoneWifi(String ssid, String found, String capabilities) {
        // The fake WiFi is set on the app's WifiManager shadow, so it must be in place before the
        // WiFi screen reads it.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes()).setBssid("00:11:22:33:44:55").setRssi(-50).build());
        ScanResult result = new ScanResult();
        result.SSID = found;
        result.BSSID = "00:11:22:33:44:66";
        result.level = -55;
        result.capabilities = capabilities;
        // The scan holds only the one found network, so the list is built from the connected
        // network plus this one.
        shadowOf(wifi).setScanResults(List.of(result));
    }

    @Test
    public void aVolumeScheduleIsSavedSwitchedAndReadBack() throws Exception {
        openSettings("18");
        VolumeListActivity volumes = cell("Volume", VolumeListActivity.class);
        // A watch with no schedules shows the empty message first.
        idleUntil(() -> texts(volumes).contains("No volume schedules yet"));
        click(volumes.findViewById(R.id.act_abs_btn_right));
        // The started intent is kept, because receiveResult needs it as the request when the
        // schedule screen finishes.
        Intent add = started(WatchVolumeSettingActivity.class);
        WatchVolumeSettingActivity volume = Robolectric.buildActivity(WatchVolumeSettingActivity.class, add).setup().get();
        click(volume.findViewById(R.id.volume_set_tv_time));
        Dialog range = ShadowDialog.getLatestDialog();
        ((WheelView) range.findViewById(R.id.start_time)).setCurrentItem(14);
        ((WheelView) range.findViewById(R.id.end_time)).setCurrentItem(24);
        range.findViewById(R.id.btn_add).performClick();
        ((SeekBar) volume.findViewById(R.id.volume_set_seek_value)).setProgress(3);
        click(volume.findViewById(R.id.act_abs_btn_right));
        // Robolectric does not deliver results by itself, so the finished screen's result goes to
        // the list by hand.
        shadowOf(volumes).receiveResult(add, shadowOf(volume).getResultCode(), shadowOf(volume).getResultIntent());
        idleUntil(() -> texts(volumes).contains("07:00-12:00"));
        // Seek bar progress 3 is sent as volumeNum 3.
        assertEquals("3", server.store().list("volume").get(0).get("volumeNum").getAsString());
        ListView list = volumes.findViewById(R.id.listView);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.volume_list_chk_onoff)).performClick();
        idleUntil(() -> "false".equals(server.store().list("volume").get(0).get("status").getAsString()));

        reopenSettingsTab();
        VolumeListActivity volumesAgain = cell("Volume", VolumeListActivity.class);
        // The reopened list must show both the time range and the volume from the server.
        idleUntil(() -> texts(volumesAgain).containsAll(List.of("07:00-12:00", "3")));
    }

    @Test
    public void aWifiFoundByTheScanIsSavedAndReadBack() throws Exception {
        openSettings("18");
        // Connected to Home, the scan finds School, a WPA2 network.
        phoneWifi("Home", "School", "[WPA2-PSK-CCMP][ESS]");
        WiFiSettingActivity wifiSetting = cell("Wi-Fi settings", WiFiSettingActivity.class);
        loaded(wifiSetting);
        click(wifiSetting.findViewById(R.id.ivSearch));
        ListView networks = wifiSetting.findViewById(R.id.wifiList);
        idleUntil(() -> texts(networks).containsAll(List.of("Home", "School")));
        // Row 1 is School, the network found by the scan, and tapping it asks for its password.
        networks.performItemClick(networks.getChildAt(1), 1, 1);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.etSSIDPWD)).setText("chalk123");
        password.findViewById(R.id.btn_alert_right).performClick();
        idleUntil(() -> server.store().list("wifi").size() == 1);
        // Only the network picked in the list is saved; Home is not.
        assertEquals("School", server.store().list("wifi").get(0).get("ssid").getAsString());

        reopenSettingsTab();
        WiFiSettingActivity wifiAgain = cell("Wi-Fi settings", WiFiSettingActivity.class);
        idleUntil(() -> texts(wifiAgain.findViewById(R.id.wifiList)).contains("School"));
    }

    @Test
    public void prohibitingShutdownIsSavedAndReadBack() throws Exception {
        openSettings("18");
        ShutdownActivity shutdown = cell("Prohibit shutdown", ShutdownActivity.class);
        answered();
        ((CheckBox) shutdown.findViewById(R.id.shutdown_chk_onoff)).performClick();
        // held returns the holder field as a string, so true is compared as the text "true".
        idleUntil(() -> "true".equals(held("prohibitShutdown")));

        reopenSettingsTab();
        ShutdownActivity shutdownAgain = cell("Prohibit shutdown", ShutdownActivity.class);
        idleUntil(() -> ((CheckBox) shutdownAgain.findViewById(R.id.shutdown_chk_onoff)).isChecked());
    }

    @Test
    public void theSosNumbersOfAnAndroidWatchAreSavedAndReadBack() throws Exception {
        openSettings("42");
        SOSSetActivity sos = cell("SOS numbers", SOSSetActivity.class);
        loaded(sos);
        ((EditText) sos.findViewById(R.id.et_sos1)).setText("5550111");
        ((EditText) sos.findViewById(R.id.et_sos2)).setText("5550122");
        ((EditText) sos.findViewById(R.id.et_sos3)).setText("5550133");
        click(sos.findViewById(R.id.act_abs_btn_right));
        idleUntil(sos::isFinishing);
        JsonObject saved = server.store().find("sos", "holderId", holderId).get(0);
        // The three numbers are saved joined with commas in one sosPhone field.
        assertEquals("5550111,5550122,5550133", saved.get("sosPhone").getAsString());

        reopenSettingsTab();
        SOSSetActivity sosAgain = cell("SOS numbers", SOSSetActivity.class);
        // The third field is refilled from the server, so its number shows the whole list came
        // back.
        idleUntil(() -> "5550133".equals(((EditText) sosAgain.findViewById(R.id.et_sos3)).getText().toString()));
    }

    @Test
    public void blockingVideoCallsOfAnAndroidWatchIsSavedAndReadBack() throws Exception {
        openSettings("42");
        ForbidVideoActivity video = cell("Block video calls", ForbidVideoActivity.class);
        answered();
        ((CheckBox) video.findViewById(R.id.shutdown_chk_onoff)).performClick();
        idleUntil(() -> "true".equals(held("forbidVideoCall")));

        reopenSettingsTab();
        ForbidVideoActivity videoAgain = cell("Block video calls", ForbidVideoActivity.class);
        idleUntil(() -> ((CheckBox) videoAgain.findViewById(R.id.shutdown_chk_onoff)).isChecked());
    }

    @Test
    public void aVolumeScheduleThatOverlapsAnotherIsRefused() throws Exception {
        openSettings("18");
        // A stored schedule from 08:00 to 12:00 that repeats every day.
        record("volume", "startTime", "08:00", "endTime", "12:00", "repeatExpression", "1111111");
        VolumeListActivity volumes = cell("Volume", VolumeListActivity.class);
        idleUntil(() -> texts(volumes).contains("08:00-12:00"));
        click(volumes.findViewById(R.id.act_abs_btn_right));
        WatchVolumeSettingActivity volume = follow(WatchVolumeSettingActivity.class);
        click(volume.findViewById(R.id.volume_set_tv_time));
        Dialog range = ShadowDialog.getLatestDialog();
        ((WheelView) range.findViewById(R.id.start_time)).setCurrentItem(20);
        ((WheelView) range.findViewById(R.id.end_time)).setCurrentItem(28);
        range.findViewById(R.id.btn_add).performClick();
        ((CheckBox) volume.findViewById(R.id.watch_set_rang_chk3)).setChecked(true);
        click(volume.findViewById(R.id.act_abs_btn_right));
        assertEquals("This time range overlaps another volume schedule", ShadowToast.getTextOfLatestToast());
        // Refused, the schedule screen stays open and nothing is finished.
        assertTrue(!volume.isFinishing());
    }

    @Test
    public void aFourthWifiIsRefusedAndALaterScanStartsNoSearch() throws Exception {
        openSettings("18");
        // Three saved networks already fill the limit.
        for (String ssid : new String[]{"Home", "School", "Grandma"}) record("wifi", "ssid", ssid);
        phoneWifi("Cafe", "Library", "[ESS]");
        WiFiSettingActivity wifiSetting = cell("Wi-Fi settings", WiFiSettingActivity.class);
        ListView networks = wifiSetting.findViewById(R.id.wifiList);
        // The list shows the three saved networks and a fourth row, which opens a dialog for
        // typing an SSID.
        idleUntil(() -> networks.getAdapter().getCount() == 4);
        networks.performItemClick(networks.getChildAt(3), 3, 3);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.etSSID)).setText("Library");
        ((EditText) add.findViewById(R.id.etSSIDPWD)).setText("books123");
        add.findViewById(R.id.btn_alert_right).performClick();
        // A fourth network is refused with the limit toast.
        assertEquals("You can save at most 3 Wi-Fi networks", ShadowToast.getTextOfLatestToast());

        click(wifiSetting.findViewById(R.id.ivSearch));
        idleUntil(() -> texts(networks).contains("Cafe"));
        // Once the search has finished, the state text is saved to compare later.
        String idle = texts(wifiSetting.findViewById(R.id.tvState)).get(0);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Runs the broadcast on the main looper; the unchanged state text shows that no new search
        // began.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(idle, texts(wifiSetting.findViewById(R.id.tvState)).get(0));
    }
}
