/*
 * Shows and edits the per-device settings of the current watch holder, choosing which rows are
 * visible and how their divider lines are spaced from the device type string. onCreate requests
 * the device parameters (Gen2 devices only) and the time zone list. onResume re-reads the holder
 * from the database and renders the screen through initViewContent, and the GET_DEVICE_PARAMS
 * result renders it again once a HolderSetting arrives. Checkbox taps go through a shared listener
 * that sends a typed parameter request; onApiResult then either stores the new value or puts the
 * checkbox back. Time zone and time-range rows use a dialog and child activities whose results
 * update the same fields.
 */
package com.vellebex.watch.ui.setting.watch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.vellebex.utils.JsonUtil;
import com.vellebex.utils.ScreenUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.HolderSetting;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.TimeZone;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ChooseDialog;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.textview.SuperTextView;
import com.orhanobut.hawk.Hawk;

import java.lang.reflect.Type;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Settings screen whose state comes from two sources: the server HolderSetting, once loaded, takes
 * precedence over the cached currentHolder from the database.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class WatchSettingActivity extends BaseActivity {
    @ViewInject(R.id.stvRefuseUnkown)
    private SuperTextView stvRefuseUnknown;
    @ViewInject(R.id.stvReportCallLocation)
    private SuperTextView stvReportCallLocation;
    @ViewInject(R.id.stvSavePower4Emergency)
    private SuperTextView stvSavePower4Emergency;
    @ViewInject(R.id.stvShutdownReportLocation)
    private SuperTextView stvShutdownReportLocation;
    @ViewInject(R.id.stvDialPadDisable)
    private SuperTextView stvDialPadDisable;

    @ViewInject(R.id.gen2Layout)
    private View gen2Layout;
    @ViewInject(R.id.gen1Layout)
    private View gen1Layout;

    @ViewInject(R.id.stvForbidvideo)
    private SuperTextView stvForbidVideo;
    @ViewInject(R.id.stvAutomaticAnswer)
    private SuperTextView stvAutomaticAnswer;
    @ViewInject(R.id.stvSceneMode)
    private SuperTextView stvSceneMode;
    @ViewInject(R.id.stvMotionReminder)
    private SuperTextView stvMotionReminder;
    @ViewInject(R.id.stvFallOffReminder)
    private SuperTextView stvFallOffReminder;
    // 时区
    @ViewInject(R.id.stvTimezone)
    private SuperTextView stvTimezone;
    @ViewInject(R.id.stvLocationMode)
    private SuperTextView stvLocationMode;
    @ViewInject(R.id.stvDisableInClass)
    private SuperTextView stvDisableInClass;
    @ViewInject(R.id.stvSpecialTime)
    private SuperTextView stvSpecialTime;
    @ViewInject(R.id.watch_language_setting)
    private SuperTextView stvLanguageSetting;

    // One shared listener instance, attached to each checkbox by setCheckState, so all toggles
    // reach the same request code.
    private SuperTextViewCheckboxClickListener onSuperTextViewClickListener;

    // Null until a GET_DEVICE_PARAMS request succeeds, and that request is only sent for Gen2
    // devices, so the other device types render from currentHolder alone.
    private HolderSetting mHolderSetting;
    private ChooseDialog mTimeZoneDialog;
    // Starts as the list cached in Hawk, which may be null on first use, and is replaced when
    // GET_TIMEZONE_LIST succeeds.
    private List<TimeZone> mTimeZoneList;
    // Full time zone string as stored or as picked in the dialog; the row label shows only the
    // part produced by splitTimeZone.
    private String mTimeZone;

    // Holder id captured in onCreate, used to reload the holder on each resume and as the target
    // of parameter requests.
    private long mHolderId;
    // Result extra read in onActivityResult; it is absent on non-OK results, and a missing value
    // reads as false.
    public static final String EXTRA_BOOLEAN = "bool";

    public static final String EXTRA_CALL_LIMIT = "callLimit";
    // Request codes that tell onActivityResult whether the class-time or the special-time range
    // screen returned.
    public static final int REQUEST_CLASS = 1;
    public static final int REQUEST_SPECIAL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same layout is used for both entry points; only the title changes, to the call-limit
        // string when the intent carries the exact value "call_limit".
        if (getIntent().getStringExtra(EXTRA_CALL_LIMIT) != null && getIntent().getStringExtra(EXTRA_CALL_LIMIT).equals("call_limit")) {
                setContentView(R.layout.act_watch_setting, R.string.call_limit, true);
        } else {
            setContentView(R.layout.act_watch_setting, R.string.watch_setting, true);
        }

        // Every later step reads currentHolder, so without one the screen closes before any
        // request is made.
        if (null == currentHolder) {
            finish();
            return;
        }
        mHolderId = currentHolder.getHolderId();
        // The dialog is built once and reused; its content is supplied on each show from
        // mTimeZoneList.
        mTimeZoneDialog = new TimeZoneDialog(this);
        // Reading the cache here lets the time zone dialog show choices before the network list
        // returns.
        mTimeZoneList = readTimeZone();
        onSuperTextViewClickListener = new SuperTextViewCheckboxClickListener();

        // Only Gen2 devices fetch the server settings; the result arrives in onApiResult as
        // GET_DEVICE_PARAMS and re-renders the screen.
        if (DeviceAdapter.isGen2(currentHolder.getDevicetype())) {
            SWHttpApi.getHolderParams(this, currentAccount.getId(), mHolderId);
        }
        SWHttpApi.getTimeZoneList(this, currentAccount.getId(), mHolderId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rendering runs on every resume so values written by child screens or DBHelper show up
        // when the user returns.
        initViewContent();
    }

    // Sets visibility, margins and checkbox states for one device type. The branches are tested in
    // order and the first match wins, so a type that matches more than one DeviceAdapter test gets
    // the earlier layout.
    private void initViewContent() {
        if (mHolderId > 0) {
            // Reloads from the database rather than trusting the instance captured earlier, so
            // saved changes from other screens appear.
            currentHolder = DBHelper.getHolderById(mHolderId);
        }
        if (null != currentHolder) {
            if (null != mHolderSetting) {
                // The server value is preferred; the holder's cached value is used only before
                // GET_DEVICE_PARAMS succeeds.
                mTimeZone = mHolderSetting.getTimeZone();
                stvTimezone.setRightString(splitTimeZone(mHolderSetting.getTimeZone()));
            } else {
                mTimeZone = currentHolder.getTimeZone();
                stvTimezone.setRightString(splitTimeZone(currentHolder.getTimeZone()));
            }
            // 手机和平板没有时区
            stvTimezone.setVisibility(DeviceAdapter.isAndroidDevice(currentHolder.getDevicetype()) ? View.GONE : View.VISIBLE);
            // Device type "1": Gen2-only rows and automatic answer are hidden; the location-mode
            // label is filled even though the row itself is hidden.
            if ("1".equals(currentHolder.getDevicetype())) {
                stvAutomaticAnswer.setVisibility(View.GONE);

                gen2Layout.setVisibility(View.GONE);
                stvSceneMode.setVisibility(View.GONE);
                stvLocationMode.setRightString(getLocationModeStr(currentHolder));
                stvLocationMode.setVisibility(View.GONE);
                stvMotionReminder.setBothLineMargin(0);
            } else if ("3".equals(currentHolder.getDevicetype()) || "9".equals(currentHolder.getDevicetype())) {
                gen2Layout.setVisibility(View.GONE);
                gen1Layout.setVisibility(View.GONE);
                stvLocationMode.setRightString(getLocationModeStr(currentHolder));
                stvAutomaticAnswer.setBothLineMargin(0);
                if (null != mHolderSetting) {
                    setCheckState(stvAutomaticAnswer, mHolderSetting.isAnswer());
                } else {
                    setCheckState(stvAutomaticAnswer, currentHolder.isAutoAnswer());
                }
            } else if (DeviceAdapter.isGen1(currentHolder.getDevicetype())) {
                stvAutomaticAnswer.setVisibility(View.GONE);
                gen2Layout.setVisibility(View.GONE);
                stvLocationMode.setRightString(getLocationModeStr(currentHolder));
                stvLocationMode.setVisibility(View.GONE);
                // The scene value is 1-based; a missing or unparsable value falls back to 1, so
                // "2" selects index 1 and a missing value selects index 0 of the scene_mode array.
                stvSceneMode.setRightString(getSceneItems()[StringUtil.toInt(currentHolder.getAudioTypes(), 1) - 1]);
                stvMotionReminder.setTopLineMargin(0);
                stvMotionReminder.setBothLineMargin(10);
            } else if(DeviceAdapter.isBabyK8(currentHolder.getDevicetype())
                    || DeviceAdapter.isOldManDevice(currentHolder.getDevicetype())){
                stvReportCallLocation.setVisibility(View.GONE);
                stvSavePower4Emergency.setVisibility(View.GONE);
                stvShutdownReportLocation.setVisibility(View.GONE);
                gen1Layout.setVisibility(View.GONE);
                stvRefuseUnknown.setVisibility(View.VISIBLE);
                stvLanguageSetting.setVisibility(View.GONE);
                stvFallOffReminder.setVisibility(View.GONE);
                stvSpecialTime.setVisibility(View.GONE);
                stvAutomaticAnswer.setVisibility(View.GONE);
                stvReportCallLocation.setMargin(0, ScreenUtils.dpToPxInt(this, 15),0,0);
                stvReportCallLocation.setTopLineMargin(0);
                stvReportCallLocation.setBothLineMargin(10);
                stvSavePower4Emergency.setBottomLineMargin(10);
                stvShutdownReportLocation.setMargin(0, 0, 0, 0);
                stvShutdownReportLocation.setTopLineMargin(10);
                stvShutdownReportLocation.setBothLineMargin(0);
                if (DeviceAdapter.hasSwithDial(currentHolder.getDevicetype())) {
                    stvDialPadDisable.setVisibility(View.VISIBLE);
                } else {
                    stvDialPadDisable.setVisibility(View.GONE);
                }
                // Without server settings these two checkboxes keep whatever state they already
                // had.
                if (null != mHolderSetting) {
                    setCheckState(stvRefuseUnknown, mHolderSetting.isRefusePhone());
                    setCheckState(stvDialPadDisable, mHolderSetting.isDisableDial());
                }
            } else if (DeviceAdapter.isGen2(currentHolder.getDevicetype())) {
                gen1Layout.setVisibility(View.GONE);
                // Bits: 1 shutdown-location and refuse-unknown rows shown (any type except "16"),
                // 2 fall-off reminder (K7), 4 class-time protection (K5), 8 language setting
                // (admin only), 16 special time.
                int isset = 0;// 按可见的行组成位掩码，用于调整分割线边距
                if ("16".equals(currentHolder.getDevicetype())) {
                    stvShutdownReportLocation.setVisibility(View.GONE);
                    stvRefuseUnknown.setVisibility(View.GONE);
                } else {
                    isset |= 1;
                    stvShutdownReportLocation.setVisibility(View.VISIBLE);
                    stvRefuseUnknown.setVisibility(View.VISIBLE);
                }

                if (DeviceAdapter.isBabyK7(currentHolder.getDevicetype())) {
                    stvFallOffReminder.setVisibility(View.VISIBLE);
                    isset |= 2;
                } else {
                    stvFallOffReminder.setVisibility(View.GONE);
                }
                //设备类型-是k5
                if (DeviceAdapter.isBabyK5(currentHolder.getDevicetype())) {
                    isset |= 4;
                    stvDisableInClass.setVisibility(View.VISIBLE);
                } else {
                    stvDisableInClass.setVisibility(View.GONE);
                }

                // Special time is shown only when the type supports concern time and is not K7,
                // "11", "8" or an other-device type.
                if (DeviceAdapter.hasConcernTime(currentHolder.getDevicetype()) && !DeviceAdapter.isBabyK7(currentHolder.getDevicetype()) && !"11".equals(currentHolder.getDevicetype()) && !"8".equals(currentHolder.getDevicetype()) && !DeviceAdapter.isOtherDevice(currentHolder.getDevicetype())) {
                    isset |= 16;
                    stvSpecialTime.setVisibility(View.VISIBLE);
                } else {
                    stvSpecialTime.setVisibility(View.GONE);
                }

                // The language row needs both admin rights on the holder and a type that supports
                // language setting.
                if(currentHolder.isAdmin() && DeviceAdapter.hasLanguageSetting(currentHolder.getDevicetype())){
                    isset |= 8;
                    stvLanguageSetting.setVisibility(View.VISIBLE);
                }else{
                    stvLanguageSetting.setVisibility(View.GONE);
                }

                // Only the listed combinations change margins; any other mask leaves the layout
                // defaults. Example: a K7 that is not type "16", with no language or special-time
                // row, gives 1|2 = 3, so the fall-off row, the last one shown, loses its bottom
                // line margin.
                switch (isset) {
                    case 0:
                        break;
                    case 1:
                        stvRefuseUnknown.setBottomLineMargin(0);
                        break;
                    case 2:
                        // When fall-off is the only optional row shown (mask 2), it gets a 15 dp
                        // top margin so it starts its own group.
                        stvFallOffReminder.setMargin(0, ScreenUtils.dpToPxInt(this, 15), 0, 0);
                        stvFallOffReminder.setBothLineMargin(0);
                        break;
                    case 3:
                        stvFallOffReminder.setBottomLineMargin(0);
                        break;
                    case 4:
                        stvDisableInClass.setMargin(0, ScreenUtils.dpToPxInt(this, 15), 0, 0);
                        stvDisableInClass.setBothLineMargin(0);
                        break;
                    // Mask 7 is a K5 that is also K7 and not type "16"; the class-time row is then
                    // the last one and drops its bottom line margin.
                    case 7:
                        stvDisableInClass.setBottomLineMargin(0);
                        break;
                    case 8:
                        stvLanguageSetting.setBottomLineMargin(0);
                        break;
                    case 15:
                        stvLanguageSetting.setBottomLineMargin(0);
                        break;
                    case 16:
                        stvSpecialTime.setMargin(0, ScreenUtils.dpToPxInt(this, 15), 0, 0);
                        stvSpecialTime.setBothLineMargin(0);
                        break;
                    case 23:
                        stvSpecialTime.setBottomLineMargin(0);
                        break;
                    case 32:
                        stvSpecialTime.setBottomLineMargin(0);
                    default:
                        break;
                }
                // The time-range rows show only an opened/closed label; the ranges themselves are
                // edited in WatchSetTimeRangeActivity.
                if (null != mHolderSetting) {
                    setCheckState(stvAutomaticAnswer, mHolderSetting.isAnswer());
                    setCheckState(stvReportCallLocation, mHolderSetting.isCallLocation());
                    setCheckState(stvSavePower4Emergency, mHolderSetting.isElectricProtect());
                    setCheckState(stvShutdownReportLocation, mHolderSetting.isPowerOffLocation());
                    setCheckState(stvRefuseUnknown, mHolderSetting.isRefusePhone());
                    setCheckState(stvFallOffReminder, mHolderSetting.isDeviceOffAlarm());
                    setCheckState(stvLanguageSetting, mHolderSetting.isLanguageFlag());
                    stvDisableInClass.setRightString(mHolderSetting.isClassTimeProtect() ? getString(R.string.opened) : getString(R.string.cloased));
                    stvSpecialTime.setRightString(mHolderSetting.isConcernTimeProtect() ? getString(R.string.opened) : getString(R.string.cloased));
                } else {
                    // Before server settings arrive, only automatic answer can be shown from the
                    // cached holder.
                    setCheckState(stvAutomaticAnswer, currentHolder.isAutoAnswer());
                }
            }
        }
    }

    // Sets a checkbox from data without going through the listener. The listener is detached
    // before setCbChecked and reattached after, so that if the view notifies its listener on a
    // programmatic change, no parameter request is sent for a value that came from data.
    private void setCheckState(SuperTextView v, boolean check) {
        v.setRightCheckboxIsClickable(false);
        v.setOnSuperTextViewClickListener(null);
        v.setRightCheckboxIsClickable(true);
        v.setCbChecked(check);
        v.setOnSuperTextViewClickListener(onSuperTextViewClickListener);
    }

    // Maps the holder's frequency code to a label: 4, 3, 2 and 0 have their own strings, and 1 or
    // any other value shows the normal mode.
    private String getLocationModeStr(HolderInfo holder) {
        int frequency;
        frequency = holder.getFrequency();
        switch (frequency) {
            case 4:
                return getString(R.string.freq_model_jsave);
            case 3:
                return getString(R.string.freq_model_track);
            case 2:
                return getString(R.string.freq_model_high);
            case 0:
                return getString(R.string.freq_model_save);
            default:
                return getString(R.string.freq_model_normal);
        }
    }

    private String[] getSceneItems() {
        return getResources().getStringArray(R.array.scene_mode);
    }

    // Choice dialog for the time zone; picking a value only stores it and sends the request, and
    // the row label changes when SET_TIME_ZONE succeeds.
    private class TimeZoneDialog extends ChooseDialog {

        public TimeZoneDialog(Context context) {
            super(context, 3);
        }

        @Override
        protected void onResult(int positionId, String chooseResult, int itemViewId) {
            // Stored before the request so the SET_TIME_ZONE success branch can show and save
            // exactly this value.
            mTimeZone = chooseResult;
            if (currentHolder != null) {
                SWHttpApi.setTimeZone(WatchSettingActivity.this, currentHolder.getHolderId(),
                        currentHolder.getMonitorId(), mTimeZone);
            }
        }
    }

    // Returns the text between the first "(" and the final character, so "Beijing (GMT+08:00)"
    // becomes "GMT+08:00". Null or empty input gives "". With no "(" the start index is -1 + 1 =
    // 0, so only the last character is dropped.
    private String splitTimeZone(String timezone) {
        if (StringUtil.isEmpty(timezone)) {
            return "";
        }
        return timezone.substring(timezone.indexOf("(") + 1, timezone.length()-1);
    }

    // Caches the list as JSON under "timeZoneList"; readTimeZone parses the same key back.
    private void saveTimeZone(List<TimeZone> list){
        Hawk.put("timeZoneList", JsonUtil.toJson(list));
    }

    // Returns null when nothing is cached or the cached string is empty, so callers and the dialog
    // must handle a null list.
    private List<TimeZone> readTimeZone(){
        String result = Hawk.get("timeZoneList", null);
        if(!TextUtils.isEmpty(result)){
            Type listType = new TypeToken<List<TimeZone>>() {}.getType();
            return (List<TimeZone>) JsonUtil.toBean(result, listType);
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child screens leave both the label and mHolderSetting unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        boolean bool = data.getBooleanExtra(EXTRA_BOOLEAN, false);
        // The child screen's boolean becomes the protection flag; the label updates even without
        // server settings, but the flag is stored only when mHolderSetting exists.
        if (requestCode == REQUEST_CLASS) {
            if (null != mHolderSetting) {
                mHolderSetting.setClassTimeProtect(bool);
            }
            stvDisableInClass.setRightString(bool ? getString(R.string.opened) : getString(R.string.cloased));
        } else if (requestCode == REQUEST_SPECIAL) {
            if (null != mHolderSetting) {
                mHolderSetting.setConcernTimeProtect(bool);
            }
            stvSpecialTime.setRightString(bool ? getString(R.string.opened) : getString(R.string.cloased));

        }
    }

    @Event(value = {
            R.id.stvTimezone,
            R.id.stvLocationMode,
            R.id.stvMotionReminder,
            R.id.stvSceneMode,
            R.id.stvDisableInClass,
            R.id.stvSpecialTime
    })
    private void onClick(View v) {
        int i = v.getId();
        if (i == R.id.stvTimezone) {
            // Opens with the current full time zone string as the selection and whatever list is
            // currently held, which may still be null.
            mTimeZoneDialog.show(mTimeZone, mTimeZoneList);
        } else if (i == R.id.stvLocationMode) {
            Intent intent = new Intent(v.getContext(), LocationModeActivity.class);
            intent.putExtra("current_holder", currentHolder);
            intent.putExtra("current_user", currentAccount);
            startActivity(intent);
        } else if (i == R.id.stvMotionReminder) {
            Intent intent = new Intent(v.getContext(), SportRemindActivity.class);
            intent.putExtra("current_holder", currentHolder);
            startActivity(intent);
        } else if (i == R.id.stvSceneMode) {
            Intent intent = new Intent(v.getContext(), SceneModeActivity.class);
            intent.putExtra("current_holder", currentHolder);
            startActivity(intent);
        } else if (i == R.id.stvDisableInClass) {
            // Type 0 selects the class-time range and type 1 the special-time range in the same
            // child activity; the request code tells the result apart.
            Intent intent = new Intent(this, WatchSetTimeRangeActivity.class);
            intent.putExtra("type", 0); // 课堂拨打保护
            intent.putExtra("current_holder", currentHolder);
            startActivityForResult(intent, REQUEST_CLASS);
        } else if (i == R.id.stvSpecialTime) {
            Intent intent = new Intent(this, WatchSetTimeRangeActivity.class);
            intent.putExtra("type", 1); // 关注时段保护
            intent.putExtra("current_holder", currentHolder);
            startActivityForResult(intent, REQUEST_SPECIAL);
        }
    }

    // Shows the progress overlay for the three requests that change or load settings; other
    // actions start without one.
    @Override
    public void onStart(ApiEnum action, Object actionParam) {
        if (isFinishing()) {
            return;
        }
        switch (action) {
            case SET_DEVICE_PARAM:
            case SET_AUDIO_TYPE:
            case GET_DEVICE_PARAMS:
                ProgressHUD.showProgress(this, R.string.sos_seting);
            default:
                break;
        }
    }

    @Override
    public void onApiResult(boolean success, String message, ApiEnum action,
                            ReturnBean<?> response, Object actionParam) {
        if (isFinishing()) {
            return;
        }
        // On failure of a checkbox request, the Pair sent with it holds the row type and the state
        // before the tap, so the checkbox is set back to that state.
        if (!success) {
            if (action == ApiEnum.SET_DEVICE_PARAM) {
                Pair<Integer, Boolean> pair = (Pair<Integer, Boolean>) actionParam;
                if (pair != null) {
                    // Type codes match those chosen in SuperTextViewCheckboxClickListener; a code
                    // without a case here leaves the checkbox as the user left it.
                    switch (pair.first) {
                        case 0:
                            setCheckState(stvAutomaticAnswer, pair.second);
                            break;
                        case 1:
                            setCheckState(stvReportCallLocation, pair.second);
                            break;
                        case 2:
                            setCheckState(stvSavePower4Emergency, pair.second);
                            break;
                        case 3:
                            setCheckState(stvShutdownReportLocation, pair.second);
                            break;
                        case 4:
                            setCheckState(stvRefuseUnknown, pair.second);
                            break;
                        case 5:
                            setCheckState(stvFallOffReminder, pair.second);
                            break;
                        case 6:
                            setCheckState(stvLanguageSetting, pair.second);
                            break;
                        case 9:
                            setCheckState(stvDialPadDisable, pair.second);
                            break;
                    }
                }
            }
            // Time zone list failures are silent; every other failed action closes the overlay
            // with the generic failure message.
            if (action != ApiEnum.GET_TIMEZONE_LIST) {
                ProgressHUD.dismissProgress(this, false, R.string.message_operation_failed);
            }
        } else {
            switch (action) {
                case SET_DEVICE_PARAM:
                    ProgressHUD.dismissProgress(this);
                    // pair.second is the state before the tap, so !pair.second is the new value.
                    // Example: checking refuse-unknown sends (4, false), and success stores
                    // setRefusePhone(true).
                    Pair<Integer, Boolean> pair = (Pair<Integer, Boolean>) actionParam;
                    if (pair != null) {
                        switch (pair.first) {
                            case 0:
                                if (null != mHolderSetting) {
                                    mHolderSetting.setAnswer(!pair.second);
                                } else {
                                    // Automatic answer is the only parameter that also updates the
                                    // cached holder and database when no server settings are
                                    // loaded, stored as 1 for on and 0 for off.
                                    currentHolder.setAnswer(!pair.second ? 1 : 0);
                                    DBHelper.updateHolder(this, currentHolder);
                                }
                                break;
                            case 1:
                                if (null != mHolderSetting) {
                                    mHolderSetting.setCallLocation(!pair.second);
                                }
                                break;
                            case 2:
                                if (null != mHolderSetting) {
                                    mHolderSetting.setElectricProtect(!pair.second);
                                }
                                break;
                            case 3:
                                if (null != mHolderSetting) {
                                    mHolderSetting.setPowerOffLocation(!pair.second);
                                }
                                break;
                            case 4:
                                if (null != mHolderSetting) {
                                    mHolderSetting.setRefusePhone(!pair.second);
                                }
                                break;
                            case 5:
                                if (null != mHolderSetting) {
                                    mHolderSetting.setDeviceOffAlarm(!pair.second);
                                }
                                break;
                            case 6:
                                if (null != mHolderSetting) {
                                    mHolderSetting.setLanguageFlag(!pair.second);
                                }
                                break;
                            case 9:
                                if (null != mHolderSetting) {
                                    mHolderSetting.setDisableDial(!pair.second);
                                }
                                break;
                        }
                    }

                    break;
                case SET_AUDIO_TYPE:
                    ProgressHUD.dismissProgress(this);
                    // Reads the audio type from currentHolder, using the same 1-based lookup as
                    // initViewContent, then saves the holder.
                    stvSceneMode.setRightString(getSceneItems()[StringUtil.toInt(currentHolder.getAudioTypes(), 1) - 1]);
                    DBHelper.updateHolder(this, currentHolder);
                    break;
                case GET_DEVICE_PARAMS:
                    // Storing the server settings and re-rendering switches the screen from cached
                    // holder values to server values.
                    mHolderSetting = (HolderSetting) response.getObject();
                    initViewContent();
                    ProgressHUD.dismissProgress(this);
                    break;
                case SET_TIME_ZONE:
                    // mTimeZone is the value chosen in TimeZoneDialog; the label, the holder and
                    // the database change only after the server accepts it.
                    stvTimezone.setRightString(splitTimeZone(mTimeZone));
                    currentHolder.setTimeZone(mTimeZone);
                    DBHelper.updateHolder(this, currentHolder);
                    ProgressHUD.dismissProgress(this);
                    break;
                case GET_TIMEZONE_LIST:
                    // A null list keeps the previous list and cache; a non-null list replaces
                    // both.
                    List<TimeZone> list = (List<TimeZone>) response.getObject();
                    if(list != null){
                        mTimeZoneList = list;
                        saveTimeZone(mTimeZoneList);
                    }
                    break;
                default:
                    break;

            }

        }
    }

    // Turns a checkbox tap into a parameter request whose type code identifies the row, matching
    // the codes handled in onApiResult.
    class SuperTextViewCheckboxClickListener extends SuperTextView.OnSuperTextViewClickListener {
        @Override
        public void onRightChoeckBoxClick(SuperTextView checkbox) {
            // Read after the tap, so it is the new state the user wants.
            boolean ischecked = checkbox.getCbisChecked();
            int type = 0;
            switch (checkbox.getId()) {
                case R.id.stvShutdownReportLocation: // 关机定位
                    type = 3;
                    break;
                case R.id.stvSavePower4Emergency:
                    type = 2;
                    break;
                case R.id.stvReportCallLocation:
                    type = 1;
                    break;
                case R.id.stvFallOffReminder:
                    type = 5;
                    break;
                case R.id.watch_language_setting:
                    type = 6;
                    break;
                case R.id.stvRefuseUnkown:
                    type = 4;
                    break;
                case R.id.stvDialPadDisable:
                    type = 9;
                    break;
                // Any other checkbox, including automatic answer, keeps type 0, which onApiResult
                // handles as automatic answer.
                default:
                    break;
            }
            // Sends the new state, and passes a Pair of the type and the previous state so the
            // result handler can either store the new value or restore the old one.
            SWHttpApi.setHolderParam(WatchSettingActivity.this, currentAccount.getId(),
                    mHolderId, type, ischecked, new Pair<Integer, Boolean>(type, !ischecked));
        }
    }
}
