/*
 * Shows the settings tab for the current holder: an avatar and name header, a three-column grid of
 * feature menu entries, and fixed rows that open account, app, device and help screens. The holder
 * and user arrive through the arguments bundle built by newInstance, and onUpdate later swaps in a
 * new holder. Rendering goes through lazyLoad, which runs setViewContent only once the views are
 * injected and the fragment is visible; setViewContent then rebuilds the grid with updateMenu,
 * whose entries depend on the device type and the admin flag. Grid cells are MenuItem objects that
 * act as their own click listeners. While no holder is set, both the grid cells and the fixed
 * holder rows send the user to the add-device screen.
 */
package com.vellebex.watch.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellebex.utils.CommonRecyclerAdapter;
import com.vellebex.utils.GlideUtil;
import com.vellebex.utils.MyGridLayoutManager;
import com.vellebex.utils.ViewHolder;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.base.LazyFragment;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.constants.Constants;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watch.ui.WebViewActivity;
import com.vellebex.watch.ui.friend.AddCapsuleActivity;
import com.vellebex.watch.ui.setting.watch.BloodOxygenActivity;
import com.vellebex.watch.ui.setting.watch.BloodPressureActivity;
import com.vellebex.watch.ui.setting.watch.FallAlertActivity;
import com.vellebex.watch.ui.setting.watch.FamilyNumberActivity;
import com.vellebex.watch.ui.setting.watch.FollowMember4Gen1Activity;
import com.vellebex.watch.ui.setting.watch.FollowMember4Gen2Activity;
import com.vellebex.watch.ui.setting.watch.FollowMemberAndFamilyNumberActivity;
import com.vellebex.watch.ui.setting.watch.HeartRateActivity;
import com.vellebex.watch.ui.setting.watch.HistoryLocActivity;
import com.vellebex.watch.ui.setting.watch.HolderBaseInfoActivity;
import com.vellebex.watch.ui.setting.watch.HolderQRActivity;
import com.vellebex.watch.ui.setting.watch.LocationModeActivity;
import com.vellebex.watch.ui.setting.watch.MedeniceHintListActivity;
import com.vellebex.watch.ui.setting.watch.SecurityZoneListActivity;
import com.vellebex.watch.ui.setting.watch.ShutdownActivity;
import com.vellebex.watch.ui.setting.watch.SitLongHintActivity;
import com.vellebex.watch.ui.setting.watch.VolumeListActivity;
import com.vellebex.watch.ui.setting.watch.WatchFriendActivity;
import com.vellebex.watch.ui.setting.watch.WatchSetTimeRangeActivity;
import com.vellebex.watch.ui.setting.watch.WatchSettingActivity;
import com.vellebex.watch.ui.setting.watch.ClockListActivity;
import com.vellebex.watch.ui.setting.watch.SOSSetActivity;
import com.vellebex.watch.ui.setting.watch.WiFiSettingActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.DividerGridItemDecoration;
import com.vellebex.widget.imageview.CircleImageView;
import com.vellebex.widget.textview.SuperTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设置页Fragment
 */
@ContentView(R.layout.frag_setting)
public class SettingFrag extends LazyFragment implements MainTabActivity.UpdateAble {
    public static final int ADD_REQUEST_CODE = 2;
    private static final String TAG = SettingFrag.class.getSimpleName();
    @ViewInject(R.id.ivHolderAvatar)
    private CircleImageView holderAvatar;
    @ViewInject(R.id.tvHolderNickname)
    private TextView tvHolderNickname;

    @ViewInject(R.id.gvMenus)
    private RecyclerView gvMenus;
    /**
     * Backing list for the grid. The adapter built in onCreateView and every adapter built by
     * updateMenu are given this same list instance, which updateMenu clears and refills.
     */
    private List<MenuItem> mItemList = new ArrayList<>();

    @ViewInject(R.id.stvWatchSetting)
    private SuperTextView stvWatchSetting;
    @ViewInject(R.id.stvGuideBook)
    private SuperTextView stvGuideBook;
    @ViewInject(R.id.stvDeviceinfoSetting)
    private SuperTextView stvDeviceinfoSetting;

    /**
     * Replaced by a fresh adapter on each updateMenu call, so it is not the same object across
     * refreshes.
     */
    private MenuAdapter mMenuAdapter;

    private Context mContext;
    /**
     * Root view returned by the xUtils injection; onDestroyView detaches it from its parent.
     */
    private View mRootView;
    /**
     * Becomes true only after onCreateView has injected and configured the views; until then
     * lazyLoad returns without touching any view field.
     */
    public boolean isPrepared;
    /**
     * Null when no holder is available. Holder-specific clicks then go through checkHolderNull to
     * the add-device screen, and the grid shows placeholder entries.
     */
    private HolderInfo currentHolder;
    private User currentUser;


    /**
     * Stores both objects as Serializable arguments under the keys "current_holder" and
     * "current_user", which onCreate reads back. The same keys are used as Intent extras for the
     * screens this fragment opens.
     */
    public static SettingFrag newInstance(HolderInfo currentHolder, User currentUser) {
        SettingFrag fragment = new SettingFrag();
        Bundle args = new Bundle();
        args.putSerializable("current_holder", currentHolder);
        args.putSerializable("current_user", currentUser);
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    /**
     * Called by the host with the newly selected holder. Only currentHolder is replaced, and
     * currentUser stays as received at creation. The views refresh only if lazyLoad's prepared and
     * visible checks pass.
     */
    @Override
    public void onUpdate(HolderInfo holder) {
        currentHolder = holder;
        lazyLoad();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the host activity as the Context for the adapters, layout manager, intents and
        // image loading in the rest of the class.
        mContext = getActivity();
        Bundle args = getArguments();
        // Expects the arguments bundle set by newInstance; the casts assume the types stored
        // there.
        currentHolder = (HolderInfo) args.getSerializable("current_holder");
        currentUser =  (User) args.getSerializable("current_user");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the layout from the @ContentView annotation and fills every @ViewInject
        // field, so gvMenus and the other view fields are usable only after this call.
        mRootView = x.view().inject(this, inflater, container);
        mMenuAdapter = new MenuAdapter(mContext, R.layout.griditem_set_frag_menu, mItemList);
        // Three columns here match the padding step in updateMenu, which rounds the item count up
        // to a multiple of 3.
        gvMenus.setLayoutManager(new MyGridLayoutManager(mContext, 3));
        gvMenus.setAdapter(mMenuAdapter);
        gvMenus.addItemDecoration(new DividerGridItemDecoration(mContext, false, false));
        // The flag is set only after the grid has its layout manager, adapter and divider, so
        // lazyLoad never reaches setViewContent before the grid is configured.
        isPrepared = true;
        lazyLoad();
        return mRootView;
    }

    @Override
    protected void lazyLoad() {
        // Both conditions must hold: isPrepared from onCreateView and the isVisible flag inherited
        // from LazyFragment. A call from onUpdate while the tab is hidden therefore only stores
        // the holder, and the views keep their old content until a lazyLoad call passes both
        // checks.
        if (!isPrepared || !isVisible) {
            return;
        }
        // After filling the views, the host is cast to MainTabActivity to refresh its toolbar, so
        // this fragment must be hosted by that activity.
        setViewContent();
        ((MainTabActivity) getActivity()).updateToolbar();
    }

    @Override
    public void onDestroyView() {
        // Detaches the view held in mRootView from its current parent, if it still has one, before
        // the base class runs its own teardown.
        ViewGroup parentView = (ViewGroup) mRootView.getParent();
        if (parentView != null) {
            parentView.removeView(mRootView);
        }
        super.onDestroyView();
    }

    /**
     * Fills the header, the fixed rows and the grid from currentHolder. With a holder, the avatar,
     * name, menu, watch setting row, guide book row and device info label are all set. Without
     * one, only the avatar, name and menu are reset, so the watch setting row and the device info
     * label keep whatever state they already had.
     */
    private void setViewContent() {
        // Hides the guide book row for Lithuanian. When a holder is present, line 171 overrides
        // this and additionally requires Constants.isVellebex().
        stvGuideBook.setVisibility(Locale.getDefault().getLanguage().equals("lt") ? View.GONE : View.VISIBLE);
        //更新头像、名字和菜单
        if (currentHolder != null) {
            //头像
            String fullPhoto = currentHolder.getFullAvatar();
            String name = currentHolder.getHolderName();
            boolean isAdmin = currentHolder.isAdmin();
            // Picks the fallback drawable for the avatar. Example: a holder whose sex is null gets
            // avatar_def, while one with a sex set gets the boy or girl holder drawable according
            // to isBoy.
            int hAvatarId = R.drawable.avatar_def;
            if (currentHolder.getSex() == null) {
                hAvatarId = R.drawable.avatar_def;
            } else {
                hAvatarId = currentHolder.isBoy() ? R.drawable.avatar_1_holder_boy : R.drawable.avatar_1_holder_girl;
            }
            // For device types that DeviceAdapter reports as old-man devices, the choice above is
            // replaced: a null sex or isBoy gives avator_old_male, otherwise avator_old_female.
            // Example: such a device with a null sex ends with avator_old_male rather than
            // avatar_def.
            if (DeviceAdapter.isOldManDevice(currentHolder.getDevicetype())) {
                if (currentHolder.getSex() == null) {
                    hAvatarId = R.drawable.avator_old_male;
                } else {
                    hAvatarId = currentHolder.isBoy() ? R.drawable.avator_old_male : R.drawable.avator_old_female;
                }
            }
            // Hands the full avatar URL and the chosen drawable to GlideUtil together with the
            // target view.
            GlideUtil.showImage(mContext, fullPhoto, holderAvatar, hAvatarId);
            tvHolderNickname.setText(name);
            // Rebuilds the grid for this holder. currentHolder must already be set here, because
            // updateMenu reads its admin flag directly.
            updateMenu(currentHolder);
            // The watch setting row shows only for an admin holder whose device type is not an
            // Android device. Example: an admin on an Android device type gets GONE, and so does
            // any non-admin.
            stvWatchSetting.setVisibility((isAdmin && !(currentHolder == null) && !DeviceAdapter.isAndroidDevice(currentHolder.getDevicetype())) ? View.VISIBLE : View.GONE);
            stvGuideBook.setVisibility(Constants.isVellebex() && !Locale.getDefault().getLanguage().equals("lt") ? View.VISIBLE : View.GONE);
            //根据设备型号决定显示名字
            stvDeviceinfoSetting.setLeftString(DeviceAdapter.isOldManDevice(currentHolder.getDevicetype()) ? getResources().getString(R.string.stv_device_msg) : getResources().getString(R.string.deviceInfo));
        } else {
            // No holder: default avatar, blank name and the placeholder grid from
            // updateMenu(null).
            holderAvatar.setImageResource(R.drawable.avatar_def);
            tvHolderNickname.setText("");
            updateMenu(null);
        }


    }

    /**
     * xUtils binds this private method as the click handler for every listed view id. A row
     * handled in the switch below must also be listed here, or its clicks never arrive.
     */
    @Event(value = {R.id.set_frag_base_info, R.id.stvAboutWatch, R.id.stvAddWatch,
            R.id.stvMyinfoSetting, R.id.stvAppSetting, R.id.stvSysSetting, R.id.stvWatchSetting,
            R.id.stvGuideBook, R.id.stvDeviceinfoSetting, R.id.stvAdvice})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.stvAddWatch:
                startActivity(new Intent(mContext, AddCapsuleActivity.class));
                break;
            case R.id.stvMyinfoSetting:
                startActivity(new Intent(mContext, UserInfoActivity.class));
                break;
            // The system and app setting rows both open SystemSettingsActivity. They differ only
            // in passing mContext or getActivity as the Context, and onCreate set mContext from
            // getActivity.
            case R.id.stvSysSetting:
                startActivity(new Intent(mContext, SystemSettingsActivity.class));
                break;
            case R.id.stvAppSetting:
                startActivity(new Intent(getActivity(), SystemSettingsActivity.class));
                break;
            // The device info row falls through to the base info case, so both open
            // HolderBaseInfoActivity with the current holder.
            case R.id.stvDeviceinfoSetting:
            case R.id.set_frag_base_info:
                // Returns at once when checkHolderNull has already redirected to the add-device
                // screen.
                if (checkHolderNull()) {
                    return;
                }
                Intent intent1 = new Intent(mContext, HolderBaseInfoActivity.class);
                intent1.putExtra("current_holder", currentHolder);
                startActivity(intent1);
                break;
            // HolderQRActivity receives both the holder and the user, while the base info screen
            // above receives only the holder.
            case R.id.stvAboutWatch:
                if (checkHolderNull()) {
                    return;
                }
                Intent intent = new Intent(mContext, HolderQRActivity.class);
                intent.putExtra("current_holder", currentHolder);
                intent.putExtra("current_user", currentUser);
                startActivity(intent);

                break;
            case R.id.stvWatchSetting:
                if (checkHolderNull()) {
                    return;
                }
                Intent intent2 = new Intent(mContext, WatchSettingActivity.class);
                intent2.putExtra("current_holder", currentHolder);
                intent2.putExtra("current_user", currentUser);
                startActivity(intent2);
                break;
            // The guide book needs no holder. The page address and title come from string
            // resources and are passed to WebViewActivity.
            case R.id.stvGuideBook:
                Intent it = new Intent();
                it.setClass(getActivity(), WebViewActivity.class);
                it.putExtra("url", getString(R.string.Guide_book_url));
                it.putExtra("title", getString(R.string.guideBook));
                startActivity(it);
                break;
            case R.id.stvAdvice:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
        }
    }

    /**
     * Not a pure check: on a null holder it also starts AddCapsuleActivity before returning true,
     * so callers only need to return. When a holder is set it returns false and does nothing else.
     */
    private boolean checkHolderNull() {
        if (currentHolder == null) {
            startActivity(new Intent(getActivity(), AddCapsuleActivity.class));
            return true;
        }
        return false;
    }

    /**
     * Rebuilds mItemList in display order and installs a new adapter on it. The order of the add
     * calls is the order of the grid cells, left to right and row by row across three columns.
     * Admin-only entries read currentHolder.isAdmin() rather than info, so any caller passing a
     * non-null info must have set currentHolder first.
     */
    public void updateMenu(HolderInfo info) {
        mItemList.clear();
        if (info != null){
            // Every capability check below is a DeviceAdapter query on this device type string.
            String type = info.getDevicetype();
            if (DeviceAdapter.hasGeofencing(type)){
                mItemList.add(new MenuItem(getString(R.string.security_setting), MenuType.Security, SecurityZoneListActivity.class));
            }

            // History, Family and FAQ are added for every holder. The other entries depend on the
            // device capabilities in DeviceAdapter.
            mItemList.add(new MenuItem(getString(R.string.set_frag_his_location), MenuType.History, HistoryLocActivity.class));
            // The family screen is chosen by type: Gen1 devices get FollowMember4Gen1Activity,
            // otherwise Candy devices get FollowMemberAndFamilyNumberActivity, and any other type
            // gets FollowMember4Gen2Activity.
            mItemList.add(new MenuItem(getString(R.string.family_members), MenuType.Family, DeviceAdapter.isGen1(type) ? FollowMember4Gen1Activity.class
                    : DeviceAdapter.isCandy(type) ? FollowMemberAndFamilyNumberActivity.class : FollowMember4Gen2Activity.class));
            // The contacts and SOS entries share MenuType.Contacts, so convert gives them the same
            // icon, but they open different screens.
            if (DeviceAdapter.hasContacts(type)){
                mItemList.add(new MenuItem(getString(R.string.sos_set), MenuType.Contacts, FamilyNumberActivity.class));
            }
            if (DeviceAdapter.isSupportSos(type)) {
                mItemList.add(new MenuItem(getString(R.string.title_sos), MenuType.Contacts, SOSSetActivity.class));
            }
            if (DeviceAdapter.hasAlarm(type)) {
                mItemList.add(new MenuItem(getString(R.string.clock_setting), MenuType.Alarm, ClockListActivity.class));
            }
            // Old-man devices get fall alert, medicine and sit-long entries plus three health
            // entries. The heart rate, blood pressure and blood oxygen entries all use
            // MenuType.BLOOD_PRESSURE and so share one icon.
            if (DeviceAdapter.isOldManDevice(type)) {
                mItemList.add(new MenuItem(getString(R.string.title_fall_alert), MenuType.FALL_ALERT, FallAlertActivity.class));
            }
            if (DeviceAdapter.isOldManDevice(type)) {
                mItemList.add(new MenuItem(getString(R.string.title_medicine_hint), MenuType.MEDICINE, MedeniceHintListActivity.class));
            }
            if (DeviceAdapter.isOldManDevice(type)) {
                mItemList.add(new MenuItem(getString(R.string.title_sit_long), MenuType.SIT_LONG, SitLongHintActivity.class));
                mItemList.add(new MenuItem(getString(R.string.title_heart_rate), MenuType.BLOOD_PRESSURE, HeartRateActivity.class));
                mItemList.add(new MenuItem(getString(R.string.title_blood_pressure), MenuType.BLOOD_PRESSURE, BloodPressureActivity.class));
                mItemList.add(new MenuItem(getString(R.string.title_blood_oxygen), MenuType.BLOOD_PRESSURE, BloodOxygenActivity.class));
            }
            if (DeviceAdapter.hasTrackingMode(type)) {
                mItemList.add(new MenuItem(getString(R.string.set_frag_positioning_mode), MenuType.Tracking, LocationModeActivity.class));
            }
            // Entries in this block appear only for an admin holder. A non-admin holder sees only
            // the capability entries above, plus FAQ.
            if (currentHolder.isAdmin()) {
                // The device type string "8" gets a WatchSetTimeRangeActivity entry under the
                // frequency-tracking label. It is typed Care, so MenuItem.onClick adds the type
                // extra of 1, exactly as for the location set entry below.
                if ("8".equals(type)) {
                    mItemList.add(new MenuItem(getString(R.string.freq_model_track), MenuType.Care, WatchSetTimeRangeActivity.class));

                }
                // A WiFi entry can come from this check or from hasWifiSetting below, and each
                // check that holds adds its own entry.
                if (DeviceAdapter.isBabyK7(type)){
                    mItemList.add(new MenuItem(getString(R.string.wifi_setting), MenuType.WiFi, WiFiSettingActivity.class));
                }
                if (DeviceAdapter.hasSetTracking(type)){
                    mItemList.add(new MenuItem(getString(R.string.location_set), MenuType.Care, WatchSetTimeRangeActivity.class));
                }
                if (DeviceAdapter.hasFriends(type)) {
                    mItemList.add(new MenuItem(getString(R.string.watch_friend), MenuType.Friends, WatchFriendActivity.class));
                }
                if (DeviceAdapter.hasWifiSetting(type)) {
                    mItemList.add(new MenuItem(getString(R.string.wifi_setting), MenuType.WiFi, WiFiSettingActivity.class));
                }
                if (DeviceAdapter.hasShutdown(type)) {
                    mItemList.add(new MenuItem(getString(R.string.shutdown_menue), MenuType.Shutdown, ShutdownActivity.class));
                }
                if (DeviceAdapter.isAndroidDevice(type)) {
                    mItemList.add(new MenuItem(getString(R.string.forbid_video_title), MenuType.ForbidVideo, ForbidVideoActivity.class));
                }
                if (DeviceAdapter.hasWhiteInfo(type)) {
                    // The call limit entry reuses WatchSettingActivity. Its WhiteList type makes
                    // MenuItem.onClick add the callLimit extra, which sets it apart from the watch
                    // setting row.
                    mItemList.add(new MenuItem(getString(R.string.call_limit), MenuType.WhiteList, WatchSettingActivity.class));
                }
                if (DeviceAdapter.hasVolume(type)) {
                    mItemList.add(new MenuItem(getString(R.string.volume), MenuType.Volume, VolumeListActivity.class));
                }
            }

            // FAQ is built without an Activity class. MenuItem.onClick handles it by its type and
            // opens the FAQ page for the device language.
            mItemList.add(new MenuItem(getString(R.string.about_cjwt), MenuType.FAQ));
        } else {
            // Placeholder grid shown when there is no holder: six fixed entries without target
            // screens, which fill exactly two rows, so no padding is added. Tapping any of them
            // goes through checkHolderNull to the add-device screen. The class mode entry appears
            // only in this list.
            mItemList.add(new MenuItem(getString(R.string.security_setting), MenuType.Security));
            mItemList.add(new MenuItem(getString(R.string.set_frag_his_location), MenuType.History));
            mItemList.add(new MenuItem(getString(R.string.family_members), MenuType.Family));
            mItemList.add(new MenuItem(getString(R.string.watch_friend), MenuType.Friends));
            mItemList.add(new MenuItem(getString(R.string.clock_setting), MenuType.Alarm));
            mItemList.add(new MenuItem(getString(R.string.disbale_when_in_class), MenuType.ClassMode));
        }

        // fill the last grid row with empty cells
        if (mItemList.size() > 0 && mItemList.size() % 3 != 0) {
            // needMore holds the remainder, and the loop adds 3 minus it. Example: 7 items leave
            // remainder 1, so two None cells bring the count to 9. 8 items leave remainder 2, so
            // one cell is added. Both branches above always add entries, so the size check never
            // sees an empty list here.
            int needMore = mItemList.size() % 3;
            for (int i = 0; i < 3 - needMore; i++) {
                mItemList.add(new MenuItem("", MenuType.None));
            }
        }
        // A new adapter over the same list replaces the previous one, so the RecyclerView binds
        // every cell again from mItemList.
        mMenuAdapter = new MenuAdapter(mContext, R.layout.griditem_set_frag_menu, mItemList);
        gvMenus.setAdapter(mMenuAdapter);
    }

    @Override
    public int getTitleRes() {
        // Supplies the Setting string resource id as this fragment's title.
        return R.string.Setting;
    }

    @Override
    protected void hideHandle() {

    }

    /**
     * Menu categories. convert picks an icon and click behaviour by constant. The numeric values
     * are explicit and not in declaration order: None is 15, between FAQ and the four
     * health-related types. The switch in convert does not read these values.
     */
    private enum MenuType {
        Security(0),
        Family(1),
        History(2),
        Contacts(3),
        Tracking(4),
        Alarm(5),
        Friends(6),
        Care(7), ClassMode(8), Volume(9), WiFi(10),
        Shutdown(11), WhiteList(12), ForbidVideo(13), FAQ(14),
        FALL_ALERT(16), SIT_LONG(17), BLOOD_PRESSURE(18), MEDICINE(19),
        None(15);

        private int value;

        MenuType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * One grid cell: a label, a type, and either a target Activity or a Runnable. It is an inner
     * class, so onClick can use the fragment's currentHolder, currentUser, checkHolderNull and
     * startActivity.
     */
    public class MenuItem implements View.OnClickListener {
        private String string;
        private MenuType type;
        private Class<? extends Activity> activity;
        private Runnable runnable;

        public MenuItem(String s, MenuType t, Class<? extends Activity> a) {
            string = s;
            type = t;
            activity = a;
        }

        public MenuItem(String s, MenuType t, Runnable r) {
            string = s;
            type = t;
            runnable = r;
        }

        /**
         * Used for the FAQ entry, the no-holder placeholders and the None padding cells, none of
         * which carry a target class.
         */
        public MenuItem(String s, MenuType t) {
            string = s;
            type = t;
        }

        public MenuType getType() {
            return type;
        }

        @Override
        public void onClick(View v) {
            // Every cell tap first requires a holder. Without one, the user is sent to the
            // add-device screen, and neither the target screen nor the runnable runs.
            if (checkHolderNull()) {
                return;
            }
            Context context = v.getContext();
            if (activity != null) {
                Intent intent = new Intent(context, activity);
                // The clicked view's tag is compared with the menu type by reference. convert
                // passes item.type to holder.setTag, and this check expects to find that value as
                // the view's tag, so a Care entry sends the type extra 1 to
                // WatchSetTimeRangeActivity.
                if (activity == WatchSetTimeRangeActivity.class) {
                    if (v.getTag() == MenuType.Care) {
                        intent.putExtra("type", 1);
                    }
                }
                if (activity == WatchSettingActivity.class && v.getTag() == MenuType.WhiteList) {
                    intent.putExtra("callLimit", "call_limit");
                }
                // Every target screen gets the holder and user under the same keys that
                // newInstance uses.
                intent.putExtra("current_holder", currentHolder);
                intent.putExtra("current_user", currentUser);
                context.startActivity(intent);
            } else if (type == MenuType.FAQ) {
                Intent it = new Intent();
                it.setClass(getActivity(), WebViewActivity.class);
                // The device language code is appended directly to the FAQ_url string. Example: on
                // a device set to English, "en" is appended.
                it.putExtra("url", getString(R.string.FAQ_url) + Locale.getDefault().getLanguage());
                it.putExtra("title", getString(R.string.about_cjwt));
                startActivity(it);
            }
            // The runnable runs after any started screen, separately from the branches above. No
            // entry built in updateMenu uses the Runnable constructor.
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Binds MenuItem objects into the grid cells through CommonRecyclerAdapter, using the layout
     * id given by the fragment.
     */
    private class MenuAdapter extends CommonRecyclerAdapter<MenuItem> {
        public MenuAdapter(Context context, int layoutId, List<MenuItem> list) {
            super(context, layoutId, list);
        }

        /**
         * Each case shows the icon, makes the cell clickable, and sets the item as the click
         * listener. Types without a case, such as None, get a hidden icon and no click handling.
         */
        @Override
        public void convert(ViewHolder holder, MenuItem item, int positon, int viewType) {
            // Every cell gets its label, its MenuType as tag and the same background before the
            // per-type switch. Padding cells get an empty label.
            holder.setText(R.id.grid_item, item.string);
            holder.setTag(item.type);
            holder.itemView.setBackgroundResource(R.drawable.menu_family_member_items);

            switch (item.getType()) {
                case Security:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_safe_area);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                case Family:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_family);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                case History:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_his_location);
                    holder.itemView.setBackgroundResource(R.drawable.menu_family_member_items);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                case Contacts:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_sos_number);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                case Tracking:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_location_mode);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                case Alarm:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_clock);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                case Friends:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_find_watch);
                    holder.itemView.setBackgroundResource(R.drawable.menu_family_member_items);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                case Care:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_specialtime);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                case ClassMode:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_class);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                case Volume:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_volume);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                case WiFi:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_frag_wifi);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                case Shutdown:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_switch_on);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                case WhiteList:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_call_limit);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                case ForbidVideo:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.app_forbid_video);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                case FAQ:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_problem_icon);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                case SIT_LONG:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_sit_long_hint_icon);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                case FALL_ALERT:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_fall_icon);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                case MEDICINE:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.ic_hint_medicine);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                case BLOOD_PRESSURE:
                    holder.setViewVisibility(R.id.grid_img, View.VISIBLE);
                    holder.setImagetSrc(R.id.grid_img, R.drawable.icon_set_health);
                    holder.itemView.setClickable(true);
                    holder.setItemOnClickListener(item);
                    break;
                // Reached by None padding cells. RecyclerView reuses holders, so these resets stop
                // a padding cell from keeping the icon, clickability and listener of an entry
                // previously bound to the same holder.
                default:
                    holder.setViewVisibility(R.id.grid_img, View.INVISIBLE);
                    holder.itemView.setClickable(false);
                    holder.setItemOnClickListener(null);
                    break;

            }
        }
    }
}
