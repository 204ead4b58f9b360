/*
 * Lets the user manage the Wi-Fi networks stored on the server for the current holder, and pick
 * new ones from a phone scan. The saved list is fetched on create. Tapping the search icon turns
 * Wi-Fi on if needed, registers a receiver and starts a scan; the first scan broadcast seen while
 * a connection exists merges the scan results into the list and ends the search. wifiInfoList is
 * the single list the adapter shows: saved entries first, then scanned ones not already saved. The
 * add/edit dialog and the delete dialog send requests through SWHttpApi, and onApiResult folds
 * each reply into savedWifiInfoList before rebuilding the shown list.
 */
package com.vellebex.watch.ui.setting.watch;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.WiFiInfo;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;
import com.vellebex.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class WiFiSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Search state, toggled by the search icon. The receiver acts on scan results only in
     * STATE_SEARCH.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_SEARCH = 1;
    private int CURRENT_STATE = STATE_NONE;

    @ViewInject(R.id.tvState)
    private TextView tvState;
    @ViewInject(R.id.ivSearch)
    private ImageView ivSearch;
    @ViewInject(R.id.wifiList)
    private ListView wifiListView;

    /**
     * wifiInfoList is what the adapter renders. scanWifiInfoList and savedWifiInfoList are its two
     * sources and stay null until a scan or the server fills them.
     */
    private WifiController wifiController;
    private List<WiFiInfo> wifiInfoList;
    private List<WiFiInfo> scanWifiInfoList;
    private List<WiFiInfo> savedWifiInfoList;
    private WIFIAdapter wifiAdapter;
    private WIFIReceiver wifiReceiver;
    private WiFiSettingDialog settingDialog;
    private DeleteDialog deleteDialog;
    private View listViewFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wifisetting, R.string.wifi_setting, true);
        // currentHolder comes from BaseActivity. Every request here needs its holder id, so the
        // screen closes without one.
        if (currentHolder == null) {
            finish();
            return;
        }

        // Starts the saved-list request. Its reply arrives in onApiResult as GET_HOLDER_WIFI_LIST
        // and dismisses the progress shown at the end of this method.
        SWHttpApi.getHolderWiFiList(this, currentHolder.getHolderId());

        wifiInfoList = new ArrayList<WiFiInfo>();
        wifiListView.setOnItemClickListener(this);
        wifiListView.setOnItemLongClickListener(this);
        wifiController = new WifiController(this);
        wifiAdapter = new WIFIAdapter(this);
        // The footer is added as a selectable row after all data rows, so its position always
        // equals wifiInfoList.size(). onItemClick relies on this to open the blank add dialog.
        listViewFooter = getLayoutInflater().inflate(R.layout.act_wifisetting_list_footer, wifiListView, false);
        wifiListView.addFooterView(listViewFooter, null, true);
        wifiListView.setAdapter(wifiAdapter);
        settingDialog = new WiFiSettingDialog(this);
        deleteDialog = new DeleteDialog(this);
        // Title and buttons are set once here; delete(info) later only swaps in the entry and
        // shows the dialog.
        deleteDialog.setCusTitle(R.string.confirm_Delete).setLeftBtnText(R.string.cancel).setRightBtnText(R.string.sos_number_delete);
        ProgressHUD.showProgress(this, R.string.loading, false);
    }

    /**
     * Creates the receiver once and reuses it across searches. Of the five actions registered,
     * onReceive acts only on the scan-results broadcast.
     */
    private void registerReceiver() {
        Log.e("registerReceiver", "wifiReceiver==== " + wifiReceiver);
        if (wifiReceiver == null) {
            wifiReceiver = new WIFIReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    /**
     * Any exception from unregistering is swallowed, so teardown goes on even if unregistering
     * fails.
     */
    private void unRegisterReceiver() {
        if (wifiReceiver != null) {
            try {
                unregisterReceiver(wifiReceiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // close() switches Wi-Fi off only if this screen switched it on, leaving a radio the user
        // enabled alone.
        if (wifiController != null) {
            wifiController.close();
        }
        if (wifiInfoList != null) {
            wifiInfoList.clear();
        }
        unRegisterReceiver();
    }

    @Event(R.id.ivSearch)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSearch:
                updateState();
                break;
        }
    }

    /**
     * Toggles between idle and searching. Going to search registers the receiver before the scan
     * so the results broadcast can be received, and turns the icon from 0 to 45 degrees. Going
     * back turns it to 0 and restores the hint. The receiver stays registered after a search ends,
     * but it ignores broadcasts while idle.
     */
    private void updateState() {
        if (CURRENT_STATE == STATE_NONE) {
            registerReceiver();
            wifiController.open();
            wifiController.startScan();
            CURRENT_STATE = STATE_SEARCH;
            rotateAnimation(ivSearch, 0, 45, 500);
            tvState.setText(getResources().getString(R.string.wifi_searching_hint));
        } else {
            CURRENT_STATE = STATE_NONE;
            rotateAnimation(ivSearch, 45, 0, 500);
            tvState.setText(getResources().getString(R.string.wifi_setting_hint));
            wifiController.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position equal to the data size means the footer row was tapped, so the empty dialog
        // opens for entering a network by hand. Any other position edits or adds the tapped entry.
        if (position == wifiInfoList.size()) {
            settingDialog.show();
        } else {
            WiFiInfo info = wifiInfoList.get(position);
            settingDialog.show(info);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only saved entries, which carry a server id above zero, can be deleted; the size check
        // keeps the footer out. Returning false for other rows leaves the press unconsumed.
        if (savedWifiInfoList != null && !savedWifiInfoList.isEmpty() && position < wifiInfoList.size()) {
            WiFiInfo info = wifiInfoList.get(position);
            if (info.getWifiId() > 0) {
                deleteDialog.delete(info);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onApiResult(boolean isSuccess, String msg, ApiEnum apiEnum, ReturnBean<?> rb, Object obj) {
        // On success the progress is hidden for every API before the result is handled.
        if (isSuccess) {
            ProgressHUD.dismissProgress(this);
            switch (apiEnum) {
                case GET_HOLDER_WIFI_LIST:
                    if (rb == null) {
                        return;
                    }
                    // The reply object is cast without a type check. A null or empty list leaves
                    // the shown list as it was.
                    savedWifiInfoList = (List<WiFiInfo>) rb.getObject();
                    if (savedWifiInfoList != null && !savedWifiInfoList.isEmpty()) {
                        updateWifiList();
                    }
                    break;
                case ADD_HOLDER_WIFI:
                    try {
                        // The server returns the new id as the reply object. Parsing it as a long
                        // or casting obj to WiFiInfo can throw; then the stack trace is printed
                        // and the list is left unchanged.
                        long wifiId = Long.valueOf(rb.getObject().toString());
                        if (obj != null) {
                            WiFiInfo wifiInfo = (WiFiInfo) obj;
                            wifiInfo.setWifiId(wifiId);
                            // savedWifiInfoList may still be null here if the initial fetch
                            // returned nothing, so it is created before the new entry is appended.
                            if (savedWifiInfoList == null) {
                                savedWifiInfoList = new ArrayList<WiFiInfo>();
                            }
                            savedWifiInfoList.add(wifiInfo);
                            updateWifiList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DELETE_HOLDER_WIFI:
                    if (obj != null) {
                        WiFiInfo info = (WiFiInfo) obj;
                        // remove uses WiFiInfo equality, so the reply object only needs to equal
                        // the stored entry.
                        savedWifiInfoList.remove(info);
                        updateWifiList();
                    }
                    break;
                // A successful UPDATE_HOLDER_WIFI lands here. The dialog already wrote the new
                // SSID and password into the WiFiInfo before sending, so no list change is made.
                default:
                    break;
            }
        } else {
            // A server message takes priority. Without one, the error text is picked from the API
            // that failed.
            if (!StringUtil.isEmpty(msg)) {
                ProgressHUD.dismissProgress(this, false, msg);
            } else {
                ProgressHUD.dismissProgress(this, false, R.string.addinfo_getsb);
                switch (apiEnum) {
                    case GET_HOLDER_WIFI_LIST:
                        ProgressHUD.dismissProgress(this, false, R.string.addinfo_getsb);
                        break;
                    case ADD_HOLDER_WIFI:
                        ProgressHUD.dismissProgress(this, false, R.string.wifi_setting_failed_add);
                        break;
                    case DELETE_HOLDER_WIFI:
                        ProgressHUD.dismissProgress(this, false, R.string.wifi_setting_failed_delete);
                        break;
                    case UPDATE_HOLDER_WIFI:
                        ProgressHUD.dismissProgress(this, false, R.string.wifi_setting_failed_update);
                        break;
                    default:
                        ProgressHUD.dismissProgress(this);
                        break;
                }
            }
        }
    }

    private class WIFIReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // endsWith on the action string matches the scan-results action. The other registered
            // actions fall through and do nothing.
            if (CURRENT_STATE == STATE_SEARCH && intent.getAction().endsWith(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                LogUtil.e("WIFIReceiver---->扫描到了可用网络---->" + WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                WiFiInfo currentConnect = wifiController.getCurrentConnectionInfo();
                Log.e("scanWifiInfoList", "currentConnect " + currentConnect);
                // Scan results are used only while a connection exists, since getScanResults
                // compares every result with the connected SSID. Without a connection the search
                // keeps running until another broadcast arrives or the icon is tapped.
                if (currentConnect != null) {
                    scanWifiInfoList = wifiController.getScanResults();
                    // The connected network goes to index 0, so it heads the scanned part of the
                    // list, ahead of the signal-sorted results.
                    scanWifiInfoList.add(0, currentConnect);
                    updateWifiList();
                    // Ends the search after one usable scan: state returns to idle, the icon turns
                    // back, and Wi-Fi is switched off if this screen switched it on.
                    updateState();
                }
            }
        }
    }

    /**
     * RELATIVE_TO_SELF with 0.5 pivots around the image centre. fillAfter keeps the end angle, so
     * the icon stays at 45 degrees for the whole search.
     */
    private void rotateAnimation(ImageView iv, float fromDegrees, float toDegrees, long duration) {
        iv.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(duration);
        animationSet.addAnimation(rotateAnimation);
        animationSet.setFillAfter(true);
        iv.startAnimation(animationSet);
    }

    /**
     * Rebuilds the shown list from scratch: saved entries first, then scanned ones. For example,
     * saved [A, B] and scanned [C, A, D] give [A, B, C, D].
     */
    private void updateWifiList() {
        wifiInfoList.clear();
        boolean isAdd = false;
        if (savedWifiInfoList != null && !savedWifiInfoList.isEmpty()) {
            wifiInfoList.addAll(savedWifiInfoList);
            isAdd = true;
        }
        if (scanWifiInfoList != null && !scanWifiInfoList.isEmpty()) {
            if (isAdd) {
                // drop scanned entries that are already saved
                Iterator<WiFiInfo> iterator = savedWifiInfoList.iterator();
                // Removal works on scanWifiInfoList itself, so in the example above the scan list
                // becomes [C, D] and later rebuilds see the reduced list. Each saved entry removes
                // at most its first equal match.
                while (iterator.hasNext()) {
                    WiFiInfo info = iterator.next();
                    if (scanWifiInfoList.contains(info)) {
                        scanWifiInfoList.remove(scanWifiInfoList.indexOf(info));
                    }
                }
            }
            wifiInfoList.addAll(scanWifiInfoList);
        }
        wifiAdapter.notifyDataSetChanged();
    }

    /**
     * Wraps WifiManager. wifiEnabledByMe records that open() turned the radio on, so close() turns
     * off only what this screen turned on.
     */
    private class WifiController {
        private WifiManager localWifiManager;
        private boolean wifiEnabledByMe = false;

        public WifiController(Context paramContext) {
            wifiEnabledByMe = false;
            localWifiManager = (WifiManager) paramContext
                    .getSystemService(Context.WIFI_SERVICE);
        }

        private void open() {
            if (!localWifiManager.isWifiEnabled()) {
                wifiEnabledByMe = true;
                localWifiManager.setWifiEnabled(true);
            }
        }

        private void close() {
            if (localWifiManager.isWifiEnabled() && wifiEnabledByMe) {
                localWifiManager.setWifiEnabled(false);
            }
        }

        /**
         * open() is repeated so the radio is on when the scan starts. It does nothing if Wi-Fi is
         * already enabled.
         */
        public void startScan() {
            open();
            localWifiManager.startScan();
        }

        /**
         * @Description:获取扫描到的可用wifi列表
         * @return List<WiFiInfo>    返回类型
         */
        public List<WiFiInfo> getScanResults() {
            // The SSID comparison below dereferences this result, so a connection is required; the
            // receiver checks for one before calling.
            WiFiInfo currentConnect = getCurrentConnectionInfo();
            List<ScanResult> resultList = null;
            List<WiFiInfo> retList = new ArrayList<WiFiInfo>();
            resultList = localWifiManager.getScanResults();
            if ((resultList != null) && (resultList.size() > 0))
                for (ScanResult localScanResult : resultList) {
                    WiFiInfo localAccessPoint = new WiFiInfo(localScanResult);
                    // The value first held as the signal level is passed as RSSI and replaced in
                    // place by a bucket from 0 to 3, with stronger signals giving higher levels.
                    localAccessPoint.setSignalLevel(WifiManager
                            .calculateSignalLevel(
                                    localAccessPoint.getSignalLevel(), 4));
                    // Level-0 results are dropped, as is the SSID already connected (matched
                    // ignoring case), because the receiver adds that one separately.
                    if (localAccessPoint.getSignalLevel() > 0 && !localAccessPoint.getSsid().equalsIgnoreCase(currentConnect.getSsid())) {
                        // For a result equal to one already kept, the earlier one is removed when
                        // its compareTo against the new one is zero or less. The new one is then
                        // appended either way.
                        if (retList.contains(localAccessPoint)) {
                            int i = retList.indexOf(localAccessPoint);
                            WiFiInfo existed = retList.get(i);
                            if (existed.compareTo(localAccessPoint) <= 0) {
                                retList.remove(i);
                            }
                        }
                        retList.add(localAccessPoint);
                    }
                }
            // Sorts by the 0 to 3 level, strongest first. Collections.sort is stable, so equal
            // levels keep scan order.
            Collections.sort(retList, new SortByDBm());
            return retList;
        }

        /**
         * @Description:获取当前连接的wifi信息
         * @return WiFiInfo    返回类型
         */
        public WiFiInfo getCurrentConnectionInfo() {
            WiFiInfo info = null;
            WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
            // "<unknown ssid>" is what WifiManager reports when no SSID is available. It is
            // treated as not connected, and null is returned.
            if ((localWifiInfo != null)
                    && (!localWifiInfo.getSSID().equals("<unknown ssid>"))) {
                int level = WifiManager.calculateSignalLevel(localWifiInfo.getRssi(), 4);
                // getSSID wraps UTF-8 names in double quotes; they are removed so the name is
                // stored without them.
                String ssid = localWifiInfo.getSSID().replace("\"", "");
                info = new WiFiInfo(localWifiInfo.getBSSID(), level, ssid, checkIsCurrentWifiHasPassword(ssid));
            }
            return info;
        }

        /**
         * 判断当前连接的wifi是否设置密码
         *
         * @param ssid
         * @return 是否有密码
         */
        private boolean checkIsCurrentWifiHasPassword(String ssid) {
            try {
                List<WifiConfiguration> wifiConfigList = localWifiManager.getConfiguredNetworks();
                // A null name, or one of at most two characters (which covers a bare pair of
                // quotes), is assumed to need a password.
                if (ssid == null || ssid.length() <= 2) {
                    return true;
                }
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                if (wifiConfigList != null && wifiConfigList.size() > 0) {
                    for (WifiConfiguration configuration : wifiConfigList) {
                        // Only the configuration whose status is CURRENT, meaning the network in
                        // use, is considered.
                        if (configuration != null && configuration.status == WifiConfiguration.Status.CURRENT) {
                            String configSSID = null;
                            if (!TextUtils.isEmpty(configuration.SSID)) {
                                configSSID = configuration.SSID;
                                if (configuration.SSID.startsWith("\"") && configuration.SSID.endsWith("\"")) {
                                    configSSID = configuration.SSID.substring(1, configuration.SSID.length() - 1);
                                }
                            }
                            if (TextUtils.isEmpty(ssid) || ssid.equalsIgnoreCase(configSSID)) {
                                // Bit 0 of allowedKeyManagement is KeyMgmt.NONE. When it is set
                                // the network is open, so no password.
                                if (configuration.allowedKeyManagement.get(0)) {
                                    return false;
                                } else {
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            // When no matching configuration is found, or reading them throws, the network is
            // assumed to need a password.
            return true;
        }
    }

    /**
     * Renders wifiInfoList. The footer row is added by the ListView itself and is not counted
     * here.
     */
    private class WIFIAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public WIFIAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return wifiInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return wifiInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.act_wifisetting_item, parent, false);
            }
            // The ViewHolder is kept as the view's tag, so recycled rows skip the findViewById
            // lookups.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            WiFiInfo info = wifiInfoList.get(position);
            holder.tvSSID.setText(info.getSsid());
            // Saved entries show only the name. Scanned ones show a lock unless open, and a signal
            // icon whose drawable level is the 0 to 3 value from the scan.
            if (info.getWifiId() > 0) {
                holder.ivEncrypted.setVisibility(View.GONE);
                holder.ivWiFiSignalLevel.setVisibility(View.GONE);
            } else {
                if (info.isOpen()) {
                    holder.ivEncrypted.setVisibility(View.GONE);
                } else {
                    holder.ivEncrypted.setVisibility(View.VISIBLE);
                }
                holder.ivWiFiSignalLevel.setVisibility(View.VISIBLE);
                holder.ivWiFiSignalLevel.setImageLevel(info.getSignalLevel());
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tvSSID;
            ImageView ivEncrypted;
            ImageView ivWiFiSignalLevel;

            public ViewHolder(View view) {
                tvSSID = view.findViewById(R.id.tvSSID);
                ivEncrypted = view.findViewById(R.id.ivEncrypted);
                ivWiFiSignalLevel = view.findViewById(R.id.ivWiFiSignalLevel);
            }
        }
    }

    /**
     * One dialog serves three cases: a blank add from the footer, an add of a scanned entry, or an
     * edit of a saved one. editFlag picks update over add when the user confirms.
     */
    private class WiFiSettingDialog extends Dialog implements View.OnClickListener {
        private TextView tvTitle;
        private EditText etSSID;
        private EditText etSSIDPWD;
        private WiFiInfo info;
        private boolean editFlag;

        public WiFiSettingDialog(Context context) {
            super(context, R.style.SW_Dialog);
            setContentView(R.layout.dialog_wifi_setting);
            tvTitle = findViewById(R.id.tvTitle);
            etSSID = findViewById(R.id.etSSID);
            etSSIDPWD = findViewById(R.id.etSSIDPWD);
            findViewById(R.id.btn_alert_left).setOnClickListener(this);
            findViewById(R.id.btn_alert_right).setOnClickListener(this);
        }

        @Override
        public void show() {
            // A fresh WiFiInfo with no server id, so confirming sends an add. The SSID field is
            // shown because no name is known yet.
            info = new WiFiInfo();
            editFlag = false;
            tvTitle.setVisibility(View.GONE);
            etSSID.setVisibility(View.VISIBLE);
            etSSID.setText("");
            etSSIDPWD.setText("");
            tvTitle.setText("");
            super.show();
        }

        public void show(WiFiInfo wiFiInfo) {
            if (wiFiInfo == null) {
                return;
            }
            info = wiFiInfo;
            // Known networks show their name as a title and hide the SSID field. The field is
            // still filled, because onClick reads the SSID from it.
            tvTitle.setVisibility(View.VISIBLE);
            etSSID.setVisibility(View.GONE);
            etSSID.setText(wiFiInfo.getSsid());
            etSSIDPWD.setText(wiFiInfo.getPassword());
            tvTitle.setText(wiFiInfo.getSsid());
            Editable etext = etSSIDPWD.getText();
            // Puts the cursor after the prefilled password.
            Selection.setSelection(etext, etext.length());
            // A server id above zero marks a saved entry, so confirming updates it instead of
            // adding it.
            if (info.getWifiId() > 0) {
                editFlag = true;
            } else {
                editFlag = false;
            }
            super.show();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_alert_left:
                    break;
                case R.id.btn_alert_right:
                    // The typed values are written into info before validation, and info may be
                    // the object shown in the list. So a rejected edit still changes that entry in
                    // memory.
                    String ssid = etSSID.getText().toString().trim();
                    String pwd = etSSIDPWD.getText().toString().trim();
                    info.setSsid(ssid);
                    info.setPassword(pwd);
                    // New networks are refused once three are saved, and also when an equal entry
                    // is already saved. Edits skip both checks.
                    if (!editFlag && savedWifiInfoList != null && savedWifiInfoList.size() == 3) {
                        ToastUtil.show(getContext(), R.string.wifi_setting_failed_exceeded);
                        return;
                    }
                    if (!editFlag && savedWifiInfoList != null && savedWifiInfoList.contains(info)) {
                        ToastUtil.show(getContext(), R.string.wifi_setting_failed_existed);
                        return;
                    }
                    if (StringUtil.isEmpty(ssid)) {
                        ToastUtil.show(getContext(), R.string.wifi_setting_failed_ssid_empty);
                        return;
                    } else {
                        // A password is required unless the entry is open.
                        if (!info.isOpen() && StringUtil.isEmpty(pwd)) {
                            ToastUtil.show(getContext(), R.string.wifi_setting_failed_pwd_empty);
                            return;
                        }
                    }
                    // Validation failures return before this point, so the dialog stays open for
                    // correction. The reply reaches onApiResult, whose add branch casts obj to
                    // WiFiInfo.
                    ProgressHUD.showProgress(WiFiSettingActivity.this, R.string.loading, false);
                    if (editFlag) {
                        SWHttpApi.updateHolderWiFi(WiFiSettingActivity.this, currentHolder.getHolderId(), info);
                    } else {
                        SWHttpApi.addHolderWiFi(WiFiSettingActivity.this, currentHolder.getHolderId(), info);
                    }
                    break;
            }
            // Reached both from the left button and after a request is sent, so the dialog closes
            // in either case.
            dismiss();
        }
    }

    private class DeleteDialog extends CustomAlertDialog {
        private WiFiInfo info;

        public DeleteDialog(Context context) {
            super(context);
        }

        /**
         * Keeps the entry to delete until the right button is pressed.
         */
        public void delete(WiFiInfo info) {
            this.info = info;
            super.show();
        }

        @Override
        public void onRightBtnClick() {
            // Sends the delete request. On success, onApiResult removes obj from savedWifiInfoList
            // and rebuilds the list.
            ProgressHUD.showProgress(WiFiSettingActivity.this, R.string.loading, false);
            SWHttpApi.deleteHolderWiFi(WiFiSettingActivity.this, currentHolder.getHolderId(), info);
            dismiss();
        }
    }

    /**
     * Orders entries by signal level, highest first; levels 1, 3, 2 sort as 3, 2, 1. The raw
     * Comparator casts both arguments, so it can only sort lists of WiFiInfo.
     */
    private class SortByDBm implements Comparator {
        public int compare(Object arg0, Object arg1) {
            WiFiInfo localWiFiInfo1 = (WiFiInfo) arg0;
            WiFiInfo localWiFiInfo2 = (WiFiInfo) arg1;
            // strongest signal first
            return Integer.compare(localWiFiInfo2.getSignalLevel(), localWiFiInfo1.getSignalLevel());
        }
    }
}
