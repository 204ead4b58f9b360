/*
 * Runs the main screen: a bottom radio group switches one content container between a home
 * fragment, a chat fragment and a settings fragment, and a right-side sliding menu lists the
 * account's devices (holders) with an add row. The current holder is the shared state. It comes
 * from the local DBHelper store, from start intents, from the holder-list API result or from a
 * menu tap. setCurrentHolder then pushes it to every tab fragment, saves it, reconfigures the chat
 * tab and left toolbar button, and redraws the toolbar. Local broadcasts trigger refreshes of
 * unread marks, the device list, location and chat, while onCreate also registers the FCM token
 * and starts two update checks.
 */
package com.vellebex.view.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.vellebex.presenter.impl.MainTabAPresenterImpl;
import com.vellebex.presenter.inter.IMainTabAPresenter;
import com.vellebex.push.NotificationCenter;
import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.DownloadManager;
import com.vellebex.utils.DownloadService;
import com.vellebex.utils.GlideUtil;
import com.vellebex.utils.PermissionUtils;
import com.vellebex.utils.ScreenUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.view.inter.IMainTabAView;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.LazyFragment;
import com.vellebex.watch.bean.CheckUpdateBean;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.constants.Constants;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watch.constants.PushMessageType;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.MainContentFrag;
import com.vellebex.watch.ui.SportActivity;
import com.vellebex.watch.ui.WebViewActivity;
import com.vellebex.watch.ui.chat.ChatFragment;
import com.vellebex.watch.ui.friend.AddCapsuleActivity;
import com.vellebex.watch.ui.msg.MessageActivity;
import com.vellebex.watch.ui.msg.MessageFrag;
import com.vellebex.watch.ui.setting.SettingFrag;
import com.vellebex.watch.ui.setting.SystemSettingsActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.slidingmenu.lib.SlidingMenu;
import com.orhanobut.hawk.Hawk;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MainTabActivity extends BaseActivity<IMainTabAPresenter> implements
        RadioGroup.OnCheckedChangeListener, SlidingMenu.OnClosedListener, SlidingMenu.OnOpenedListener, IMainTabAView {

    public static final String TAG = MainTabActivity.class.getSimpleName();
    /**
     * Tab tags by index: switchContent receives 0, 1 or 2 for the home, chat and settings
     * fragments, and setCurrentHolder finds fragments by these tags and casts each one to
     * UpdateAble. Any fragment added under one of these tags must therefore implement UpdateAble,
     * or that cast throws.
     */
    private static final String[] FRAGMENT_TAGS = {  "home","chat", "setting"};
    @ViewInject(R.id.act_maintab_radiogroup)
    private RadioGroup mRadioGroup;
    @ViewInject(R.id.act_abs_btn_left)
    private ImageView mLeftBtn;
    private SlidingMenu mSlidingMenu;
    /**
     * Secondary menu list of the sliding menu. It is also the view that mUpdateRunnable is posted
     * to and removed from.
     */
    private ListView mRightMenuLv;
    /**
     * Gesture state for dispatchTouchEvent: the tracker lives from ACTION_DOWN to ACTION_UP,
     * speeds are absolute pixels per second from the last ACTION_MOVE, and the start and end
     * points come from the DOWN and UP events.
     */
    private VelocityTracker mTracker;
    private float xSpeed;
    private float ySpeed;
    private float startX = 0;
    private float startY = 0;
    private float endX = 0;
    private float endY = 0;
    /**
     * mCurrentFrag is the fragment shown in contentFrame. mPrevFrag is the one shown before the
     * last radio change, and gotoPrevFragment returns to it.
     */
    private LazyFragment mCurrentFrag;
    private LazyFragment mPrevFrag;
    @ViewInject(R.id.ivUnreadChatMsg)
    private ImageView ivUnreadChatMsg;
    /**
     * Created in initSlidingMenu, so it is null until initView has run; handleStartIntent and the
     * REFRESH_HOLDER broadcast both read it.
     */
    private RightMenuAdapter mRightMenuAdapter;
    /**
     * The fragments are created once in initView and reused by every tab switch, so their state
     * survives switching.
     */
    private MainContentFrag mainFragment;
    private ChatFragment chatFragment;
    private MessageFrag msgFragment;
    private SettingFrag settingFragment;
    private CustomAlertDialog mUpdateDialog;
    @ViewInject(R.id.rbHome)
    private RadioButton rbHome;
    @ViewInject(R.id.rbChat)
    private RadioButton rbChat;
    @ViewInject(R.id.rbSetting)
    private RadioButton rbSetting;

    private String mLatestVersionName;

    /**
     * Id of a device that was just bound, read from the "binderHolderId" extra or set by a menu
     * tap; 0 means none. initDeviceList prefers it when choosing the current holder from a fresh
     * list.
     */
    private long nowBindHolderId;

    /**
     * Contract for tab fragments. onUpdate is called from setCurrentHolder with the new holder,
     * which may be null. updateToolbar treats a getTitleRes value above 0 as a string resource;
     * any other value falls back to the holder's name as the title.
     */
    public static interface UpdateAble {
        void onUpdate(HolderInfo target);//刷新页面

        int getTitleRes();//页面标题
    }

    /**
     * Holder switch queued by a menu tap and run only after the menu has closed; onClosed posts it
     * 100 ms later and clears the field so it runs once.
     */
    private Runnable mUpdateRunnable;

    private FragmentManager fm;

    /**
     * 接收广播
     */
    private BroadcastReceiver newReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.vellebex.watchfamily.intent.action.TAB_NEW".equals(action)) {//刷新 信封和父
                // Only the unread marks are recomputed; no network request is made.
                resetUnreadMark();
            } else if ("com.vellebex.watchfamily.intent.action.REFRESH_DEVICE_LIST".equals(action)) {
                // The id is kept so that when the list requested next arrives in onApiResult,
                // initDeviceList selects the newly bound device instead of the old current one.
                nowBindHolderId = intent.getLongExtra("binderHolderId", 0);
                //刷新设备列表
                SWHttpApi.getHolderList(MainTabActivity.this, currentAccount.getId());
            } else if ("com.vellebex.watchfamily.intent.action.REFRESH_HOLDER".equals(action)) {
                // Reloads holders from the local database only, without a network call, and
                // redraws the menu.
                List<HolderInfo> holderList = DBHelper.getHolders();
                mRightMenuAdapter.updateList(holderList);
                // If there is no current holder yet or it no longer exists in the database, the
                // one stored as current is used instead.
                HolderInfo current = currentHolder == null ? null : DBHelper.getHolderById(currentHolder.getHolderId());
                if (current == null) {
                    current = DBHelper.getCurrentHolder();
                }
                // Called without flags, so adjusted is true and a chat tab shown for a device
                // without chat is left through gotoPrevFragment.
                setCurrentHolder(current);
            } else if ("com.vellebex.watchfamily.intent.action.REFRESH_POSITION".equals(action)) {//定位成功后，刷新
                // This local variable hides the currentHolder field: the location refresh uses the
                // holder carried by the broadcast, which need not be the one on screen.
                HolderInfo currentHolder = (HolderInfo) intent.getSerializableExtra("current_holder");
                Log.e("RefreshLocation", "***********" + TAG + "->接到手表推送最新位置*************");
                if (mainFragment != null && currentHolder != null)
                    mainFragment.getLocation(currentHolder.getDevicetype(), currentHolder.getHolderId());
            } else if ("com.vellebex.watchfamily.intent.action.REFRESH_RECORD".equals(action)) { //刷新聊天
                // Only acts while the message fragment is the shown one, by sending it the visible
                // hint again.
                if (mCurrentFrag instanceof MessageFrag) {
                    mCurrentFrag.setViewVisibleHint(true);
                }
            }
        }

    };

    /**
     * Returns the holder last stored by setCurrentHolder; null when none is selected yet.
     */
    public HolderInfo getCurrentHolder() {
        return this.currentHolder;
    }

    /**
     * Hands the token to the presenter with 0 as its third argument; a failed upload comes back to
     * onApiResult as POST_FCM_REGISTID and is only logged.
     */
    public void updateRegisterId(long uid, String firebaseRegistId) {
        presenter.updateFCMRegistId(uid, firebaseRegistId, 0);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the fragments, the radio group and the current holder all exist
        // when the toolbar is drawn.
        updateToolbar();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The click handler routes the toolbar head buttons to onClick, the same method the xUtils
        // @Event annotation binds.
        setContentViewWithHead(R.layout.act_maintab, R.string.Home, R.drawable.map_head_boy, v -> onClick(v));

        GoogleApiAvailability gak = GoogleApiAvailability.getInstance();
        // Asks the user to install or update Google Play Services when they are missing or
        // outdated, since FCM token delivery below depends on them.
        gak.makeGooglePlayServicesAvailable(this);

        String firebaseRegistId = Hawk.get("firebase_instance_token", "");
        initPermissions();
        StringUtil.isEmpty(firebaseRegistId);

        // Fetches the FCM token asynchronously. On success it caches it in Hawk under the same key
        // as above and uploads it only when a user is logged in. On failure it logs and stores
        // nothing.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        String firebaseRegistId = task.getResult().getToken();
                        LogUtil.w(TAG + "->Refreshed token");
                        User user = App.getInstance().getUser_2();
                        LogUtil.w("FCM===Token刷新了");
                        Hawk.put("firebase_instance_token", firebaseRegistId);//保存当前的token
                        if (user != null) {
                            updateRegisterId(user.getId(), firebaseRegistId);
                        }
                        String msg =   "FCMT TOKEN refreshed";
                        Log.d(TAG, msg);
                    }
                });
        // Result arrives in onApiResult as GET_HOLDER_LIST and goes to initDeviceList;
        // currentAccount must already be set here, or this call throws.
        SWHttpApi.getHolderList(MainTabActivity.this, currentAccount.getId());
        //版本检查升级
        SWHttpApi.checkUpdate(this, CommonUtils.getVersionCode(this));
        //检查更新
        presenter.checkUpdateVersion();
        mRightImgBtn.setVisibility(View.VISIBLE);
        mRightImgBtn.setImageResource(R.drawable.avatar_def);
        // fm must be set before initView, which adds the first fragment with it, and before
        // handleStartIntent, whose setCurrentHolder looks fragments up in it.
        fm=getSupportFragmentManager();
        registerReceiver();
        // initView must run before handleStartIntent, which reads mRightMenuAdapter and the
        // fragment fields that initView creates.
        initView();
        initEvent();
        nowBindHolderId = getIntent().getLongExtra("binderHolderId", 0);
        handleStartIntent(getIntent());
    }

    /**
     * Requests all eight runtime permissions in one batch through PermissionUtils; nothing else in
     * this activity waits on the answer.
     */
    public void initPermissions() {
        MainTabActivity activity = MainTabActivity.this;
        String[] permissionsArray = new String[]{Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
        };
        AtomicBoolean permission = new AtomicBoolean(false);
        PermissionUtils.requestMultiPermissions(activity, permissionsArray, requestCode -> permission.set(true));
    }

    /**
     * Called when the running activity is started again, for example from a notification.
     * setIntent makes later getIntent calls see the new extras, and the extras are then handled
     * the same way as in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        nowBindHolderId = intent.getLongExtra("binderHolderId", 0);
        handleStartIntent(intent);
    }

    /**
     * Creates all four fragments with the holder and account known at this moment, but adds only
     * the home fragment; the others are added on first use in switchContent. mCurrentFrag must be
     * set before configChatAndGuide, because configLeftTopFun checks its type.
     */
    private void initView() {
        mainFragment = MainContentFrag.newInstance(currentHolder, currentAccount);
        msgFragment = MessageFrag.newInstance(currentHolder);
        chatFragment = ChatFragment.newInstance(currentHolder, currentAccount);
        settingFragment = SettingFrag.newInstance(currentHolder, currentAccount);
        mCurrentFrag = mainFragment;
        fm.beginTransaction().add(R.id.contentFrame, mCurrentFrag,
                FRAGMENT_TAGS[0]).commit();
        mLeftBtn.setImageResource(R.drawable.icon_main_tab_left);
        configChatAndGuide(currentHolder);
        initSlidingMenu();
    }

    /**
     * 根据设备类型 判断是否显示对讲
     */
    private void configChatAndGuide(HolderInfo current) {
        // Both helpers do nothing for a null holder, so the tab and button keep their last state
        // when no device is selected.
        check4GDevice(current);
        configLeftTopFun(current);
    }
    /**
     * Shows the chat tab only for device types with chat. Old-man devices relabel it as the
     * message center and hide the left button. Devices without chat hide both the tab and its
     * unread dot.
     */
    private void check4GDevice(HolderInfo current) {
        if (current != null) {
            if (DeviceAdapter.hasChat(current.getDevicetype())) {
                findViewById(R.id.rbChat).setVisibility(View.VISIBLE);
                if(DeviceAdapter.isOldManDevice(current.getDevicetype())) {
                    // 留言
                    mLeftBtn.setVisibility(View.GONE);
                    ((RadioButton)findViewById(R.id.rbChat)).setText(getResources().getString(R.string.message_center));
                } else {
                    ((RadioButton)findViewById(R.id.rbChat)).setText(getResources().getString(R.string.voice_chat));
                }
            } else {
                findViewById(R.id.rbChat).setVisibility(View.GONE);
                findViewById(R.id.ivUnreadChatMsg).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses the left toolbar button. For devices with messages, any tab other than home uses
     * showGuideAble, while home or no fragment shows the message icon. For other devices, home and
     * settings use showGuideAble and every other tab hides the button.
     */
    private void configLeftTopFun(HolderInfo current) {
        if (current != null) {
            if (DeviceAdapter.hasMsg(current.getDevicetype())) {//有消息自定义按钮
                if (mCurrentFrag != null && !(mCurrentFrag instanceof MainContentFrag)) {
                    showGuideAble(current);
                } else {
                    setNoChatMSGType();
                }
            } else {
                if (mCurrentFrag != null && (mCurrentFrag instanceof MainContentFrag || mCurrentFrag instanceof SettingFrag)) {
                    showGuideAble(current);
                } else {
                    mLeftBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Message icon for the home tab of devices with messages, e.g. a device whose type passes
     * DeviceAdapter.hasMsg while home is shown.
     */
    private void setNoChatMSGType() {
        mLeftBtn.setImageResource(R.drawable.icon_home_msg);
        mLeftBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the button only in the Vellebex build and never for old-man devices. 2G wrist watches
     * get the message icon and other devices the guide icon. The button stays hidden when the
     * locale language is "lt".
     */
    private void showGuideAble(HolderInfo current) {//设置 留言
        if (current != null) {
            if (Constants.isVellebex()) {
                if (DeviceAdapter.isOldManDevice(current.getDevicetype())) {
                    mLeftBtn.setVisibility(View.GONE);
                } else {
                    if (DeviceAdapter.is2GWristWatch(current.getDevicetype())) {//2g留言
                        mLeftBtn.setImageResource(R.drawable.icon_home_msg);
                    } else {//新词板
                        mLeftBtn.setImageResource(R.drawable.icon_guide);
                    }
                    String language = getResources().getConfiguration().locale.getLanguage();
                    //隐藏新词版的按鈕
                    mLeftBtn.setVisibility(language.equalsIgnoreCase("lt")? View.GONE :View.VISIBLE);

                }
            } else {
                mLeftBtn.setVisibility(View.GONE);
            }
        }
    }


    private void initEvent() {
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Picks the holder from a positive "holderId" extra, else the stored current one.
     * setCurrentHolder gets false so it does not jump back a tab, since the tab is chosen right
     * after. When the id is not found in the database, target is null, push handling is skipped
     * and the home tab is shown.
     */
    private void handleStartIntent(Intent intent) {
        long holderId = intent.getLongExtra("holderId", 0);
        PushMessageType startType = (PushMessageType) intent.getSerializableExtra("push_message_type");
        boolean refreshList = intent.getBooleanExtra("refresh_devices_flag", false);
        HolderInfo target;
        if (holderId > 0) {
            target = DBHelper.getHolderById(holderId);
        } else {
            target = DBHelper.getCurrentHolder();
        }
        setCurrentHolder(target, false);

        // A count of 1 means the adapter holds only the add row, i.e. its list is null or empty,
        // so the list is fetched again.
        if (refreshList || mRightMenuAdapter.getCount() == 1) {//刷新用户设备列表
            SWHttpApi.getHolderList(MainTabActivity.this, currentAccount.getId());
        }

        // Home is the default tab; only a chat push changes the target tab.
        LazyFragment targetFrag = mainFragment;

        if (startType != null && target != null) {
            switch (startType) {
                case TYPE_RECORD:
                case TYPE_TAKEPIC:
                case TYPE_ELECTRIC:
                case TYPE_APPLY_FOLLOW:
                case TYPE_INVITE_FOLLOW:
                case TYPE_CALL_POSITION:
                case TYPE_POWEROFF_POSITION:
                case TYPE_GET_FRIEND:
                case TYPE_PHONE_MONEY:
                case TYPE_SYSTEM_MSG:
                case TYPE_ADMIN_AGREE_ATTENTION:
                case TYPE_ADMIN_REFUSE_ATTENTION:
                case TYPE_FALL_OFF:
                case TYPE_RANGE_OUT: {
                    // Simulates a tap on the left toolbar button. Because this runs before
                    // gotoTargetFragment, onClick acts on whichever tab is shown at this moment.
                    if(!DeviceAdapter.isAndroidDevice(target.getDevicetype())) {
                        findViewById(R.id.act_abs_btn_left).performClick();
                    }

                    break;
                }
                case TYPE_CHAT_MSG:
                    targetFrag = chatFragment;
                    break;
                case TYPE_STATE_MOVMENT:
                    // By this point currentHolder equals target in content, either newly set or
                    // already the same, so the sport screen opens for the pushed device.
                    Intent intentSport = new Intent(this, SportActivity.class);
                    intentSport.putExtra("current_holder", currentHolder);
                    intentSport.putExtra("current_user", currentAccount);
                    startActivity(intentSport);
                    break;
                default:
                    break;
            }
        }
        // Checking a radio button triggers onCheckedChanged, which does the switch. If that button
        // is already checked, CompoundButton does not report a change, so the tab is not switched
        // again.
        gotoTargetFragment(targetFrag);
    }

    /**
     * Unread marks may have changed while in the background, and the shown fragment gets its
     * visible hint again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resetUnreadMark();
        if (mCurrentFrag != null) {
            mCurrentFrag.setViewVisibleHint(true);
        }
    }

    /**
     * Drops a holder switch that is still queued; once onClosed has posted it, the field is
     * already null and nothing is removed here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mUpdateRunnable != null) {
            mRightMenuLv.removeCallbacks(mUpdateRunnable);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed, so destruction always completes.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(newReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets up the right-side device menu. Touch on the content is disabled, so the menu opens only
     * through the right toolbar button or the swipe in dispatchTouchEvent. The behind offset
     * leaves 100 dp for the menu: on a 1080 px screen where 100 dp is 300 px, the content keeps
     * 780 px.
     */
    private void initSlidingMenu() {
        setBehindContentView(R.layout.frag_rightmenu);
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setSlidingEnabled(true);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        mSlidingMenu.setBehindOffset(ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPxInt(this, 100));
        mSlidingMenu.setFadeEnabled(false);
        mSlidingMenu.setBehindScrollScale(0.25f);
        mSlidingMenu.setFadeDegree(0.5f);
        mSlidingMenu.setMode(SlidingMenu.RIGHT);
        mSlidingMenu.setSecondaryMenu(R.layout.frag_rightmenu);
        mRightMenuLv = (ListView) mSlidingMenu.getSecondaryMenu();
        View header = new View(this);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils
                .dpToPxInt(this, 50)));
        // A 50 dp blank header shifts every list position by one, which onItemClick undoes by
        // subtracting 1.
        mRightMenuLv.addHeaderView(header);
        mRightMenuAdapter = new RightMenuAdapter();
        mRightMenuLv.setAdapter(mRightMenuAdapter);
        mRightMenuLv.setOnItemClickListener(mRightMenuAdapter);
        mSlidingMenu.setBackgroundResource(R.color.main_color);
        mSlidingMenu.setOnClosedListener(this);
        mSlidingMenu.setOnOpenedListener(this);
        // The menu grows from 0.75 when closed to 1.0 when open, e.g. half open gives 0.5 * 0.25 +
        // 0.75 = 0.875; the pivot x uses integer division of the canvas width.
        mSlidingMenu.setBehindCanvasTransformer((canvas, percentOpen, offset) -> {
            float scale = (float) (percentOpen * 0.25 + 0.75);
            canvas.scale(scale, scale, -canvas.getWidth() / 2,
                    canvas.getHeight() / 2);
        });
        // The content shrinks from 1.0 to 0.85 when fully open, pivoting on its left edge for a
        // negative offset and on its right edge otherwise.
        mSlidingMenu.setAboveCanvasTransformer((canvas, percentOpen, offset) -> {
            float scale = (float) (1 - percentOpen * 0.15);
            if (offset < 0) {
                canvas.scale(scale, scale, 0,
                        canvas.getHeight() / 2);
            } else {
                canvas.scale(scale, scale, canvas.getWidth(),
                        canvas.getHeight() / 2);
            }
        });
    }

    /**
     * Does nothing when either fragment is null or both are the same. mCurrentFrag is updated
     * before the commit, which runs asynchronously. A fragment is added under its tag on first use
     * and shown afterwards, and the previous one is only hidden, so its state is kept.
     */
    public void switchContent(LazyFragment from, LazyFragment to, int tagIndex) {//滑动 或者 主页加载fragement
        if (from != null && to != null && from != to) {
            mCurrentFrag = to;
            FragmentTransaction transaction=fm.beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.contentFrame, to, FRAGMENT_TAGS[tagIndex]).commit();
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
            from.setViewVisibleHint(false);
            to.setViewVisibleHint(true);
        }
    }

    /**
     * 设备列表初始化
     */
    private void initDeviceList(List<HolderInfo> deviceList) {
        // A null list means the request failed: the stored current holder and list are used. A
        // non-null list replaces every stored holder. The target is chosen in order: the
        // just-bound id, then a match with the previous current holder, then the first item. An
        // empty list leaves the database empty and the target null.
        List<HolderInfo> holderList = null;
        HolderInfo target = null;
        if (deviceList != null) {
            DBHelper.deleteAllHolder();
            if (!deviceList.isEmpty()) {
                if (nowBindHolderId != 0 || currentHolder != null) {
                    // 遍历判断是不是刚绑定的手表
                    if (nowBindHolderId != 0) {
                        // This pass has no break, so with duplicate ids the last match wins, and
                        // it does not mark the item selected.
                        for (HolderInfo info : deviceList) {
                            if (info.getHolderId() == nowBindHolderId) {
                                target = info;
                            }
                        }
                    }
                    if (target == null) {
                        // Fallback to the holder that was current before, when there is one.
                        for (HolderInfo info : deviceList) {
                            if (info.getHolderId() == nowBindHolderId) {
                                info.setSelect(true);
                                target = info;
                                break;
                            } else if (currentHolder != null && info.getHolderId() == currentHolder.getHolderId()) {
                                info.setSelect(true);
                                target = info;
                                break;
                            }
                        }
                    }
                }
                if (target == null) {
                    target = deviceList.get(0);
                    target.setSelect(true);
                }
                DBHelper.saveHolders(deviceList);
                // Reloading from the database gives the menu the stored copies, including the
                // selected flag set above.
                holderList = DBHelper.getHolders();
            }
        } else {
            target = DBHelper.getCurrentHolder();
            holderList = DBHelper.getHolders();
        }
        if (target != null) {
            setCurrentHolder(target);
        }
        // With an empty list holderList stays null, so the menu shows only its add row.
        mRightMenuAdapter.updateList(holderList);

        if (target == null) {//设备不存在 直接添加设备
            // With no device at all, the add-device screen opens with going back allowed.
            startAddAct();
        }

        if (target != null && DeviceAdapter.isBabyK8(target.getDevicetype())
                && currentAccount != null) {
            currentAccount.getMobile();
        }
    }

    /**
     * Every tab fragment present in fm gets onUpdate first, even when the holder has not changed.
     * The remaining work is skipped only when both holders are non-null and their JSON is equal. A
     * null target clears the stored current holder. With no flags, adjusted is true;
     * handleStartIntent passes false.
     */
    private synchronized void setCurrentHolder(HolderInfo target, boolean... flags) {//滑动holder处理需要
        // 直接通知各fragment UI更新
        for (String tag : FRAGMENT_TAGS) {
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null) {
                UpdateAble act = (UpdateAble) fragment;
                act.onUpdate(target);
            }
        }
        if (target != null && currentHolder != null && target.toJson().equals(currentHolder.toJson())) {//同一手表
            return;
        }
        currentHolder = target;
        // A varargs array is never null unless a caller passes null explicitly, which then also
        // counts as true.
        boolean adjusted = flags != null && flags.length > 0 ? flags[0] : true;
        DBHelper.setCurrentHolder(currentHolder);
        configChatAndGuide(currentHolder);
        // If the new device has no chat, the chat tab is left by going back to the previous tab.
        // With no current holder, the tab is left as it is.
        if (adjusted && currentHolder != null && !DeviceAdapter.hasChat(currentHolder.getDevicetype())
                && mCurrentFrag instanceof ChatFragment) {
            gotoPrevFragment();
        }
        updateToolbar();
    }

    /**
     * Sets the left button for the shown tab, the right avatar with a default image chosen by sex
     * and device type, and the title. The title comes from the fragment's getTitleRes when it is
     * above 0, else from the holder name, else the app name.
     */
    public void updateToolbar() {//标题
        mHeadImg.setVisibility(View.GONE);
        if (mCurrentFrag != null && !(mCurrentFrag instanceof SettingFrag)) {
            if (mCurrentFrag != null && !(mCurrentFrag instanceof MainContentFrag)) {
                mLeftBtn.setVisibility(View.GONE);
            } else {
                //里面处理了留言
                if (currentHolder != null && DeviceAdapter.hasMsg(currentHolder.getDevicetype())) {
                    mLeftBtn.setImageResource(R.drawable.icon_home_msg);
                    mLeftBtn.setVisibility(View.VISIBLE);
                } else {
                    showGuideAble(currentHolder);
                }
            }
        } else {
            showGuideAble(currentHolder);
        }
        String pic = "";
        if (currentHolder != null) {
            pic = currentHolder.getFullAvatar();
        }
        int defaultRes = R.drawable.avatar_def;
        // Holders with no sex keep the generic default; the others get the boy or girl image.
        if (currentHolder != null && currentHolder.getSex() != null) {
            defaultRes = currentHolder.isBoy() ? R.drawable.avatar_1_holder_boy
                    : R.drawable.avatar_1_holder_girl;
        }
        // Old-man devices override this: the male image unless the sex is known and not boy, so a
        // null sex gives the male image.
        if (currentHolder != null
                && DeviceAdapter.isOldManDevice(currentHolder.getDevicetype())) {
            defaultRes = R.drawable.avator_old_male;
            if (currentHolder.getSex() != null && !currentHolder.isBoy()) {
                defaultRes = R.drawable.avator_old_female;
            }
        }
        GlideUtil.showImage(this, pic, mRightImgBtn, defaultRes);
        int titleRes = -1;
        if (mCurrentFrag != null) {
            // Requires the shown fragment to implement UpdateAble; with no fragment the title
            // falls back to the holder name or the app name.
            titleRes = ((UpdateAble) mCurrentFrag).getTitleRes();
        }
        if (titleRes > 0) {
            setTitleRes(titleRes);
        } else if (currentHolder != null) {
            setTitle(currentHolder.getHolderName());
            //处理没有胶囊的 Title显示
            if (!DeviceAdapter.hasMsg(currentHolder.getDevicetype())) {
                if (mCurrentFrag instanceof MainContentFrag || mCurrentFrag instanceof SettingFrag) {
                    showGuideAble(currentHolder);
                }
            }
        } else {
            setTitleRes(R.string.app_name);
        }
    }

    /**
     * 启动到添加手表页面
     *
     */
    private void startAddAct() {
        // The extra lets the add-device screen be left with back.
        Intent intent = new Intent(MainTabActivity.this,
                AddCapsuleActivity.class);
        intent.putExtra(AddCapsuleActivity.EXTRA_CAN_GO_BACK, true);
        startActivity(intent);
    }

    @Override
    public void onApiResult(boolean isSuc, String msg, ApiEnum which, ReturnBean<?> result, Object flag) {
        if (isSuc) {
            switch (which) {
                case GET_HOLDER_LIST:
                    initDeviceList((List<HolderInfo>) result.getObject());
                    break;
                case CHECK_UPDATE:  //检测版本更新
                    if (result != null && !DownloadService.APP_UPGRADING) {
                        CheckUpdateBean bean = (CheckUpdateBean) result
                                .getObject();
                        if (bean != null && bean.getStatus() != 0) {
                            new DownloadManager(this, bean.getDownload(), bean.getContent())
                                    .showCheckDialog(bean.getStatus(), this);
                        }
                    }
                    break;
            }
        } else {
            switch (which) {
                case GET_HOLDER_LIST:
                    initDeviceList(null);
                    if (result != null) {
                        if ("40102".equals(result.getCode())) {//token 失效
                            ToastUtil.show(this, getResources().getString(R.string.invalid_token));
                            App.getInstance().exitToLogin();
                        } else {
                            ProgressHUD.dismissProgress(this, false, result.getMessage());
                        }
                    } else {
                        ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
                    }
                    break;
                case POST_FCM_REGISTID: {
                    // A failed FCM token upload is only logged; the token stays cached in Hawk.
                    Log.i("FCM", " Error == " + msg);
                }
                break;
            }
        }
    }


    /**
     * 用	vel 改装滑动 可以滑动 50
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mTracker == null) {
                    mTracker = VelocityTracker.obtain();
                } else {
                    mTracker.clear();
                }
                mTracker.addMovement(ev);
                startX = ev.getX();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mTracker.addMovement(ev);
                // 1000即表示计算的是每一千毫秒的速率
                mTracker.computeCurrentVelocity(1000);
                xSpeed = (int) Math.abs(mTracker.getXVelocity());
                ySpeed = (int) Math.abs(mTracker.getYVelocity());
                break;
            case MotionEvent.ACTION_UP:
                // The tracker is recycled on every ACTION_UP, so each gesture starts with a fresh
                // one.
                if (mTracker != null) {
                    mTracker.recycle();
                    mTracker = null;
                }
                endX = ev.getX();
                endY = ev.getY();

                if (startX - endX > 50 && Math.abs(startY - endY) < 150
                        && xSpeed > 100) {
                    if (mCurrentFrag == null
                            || !(mCurrentFrag instanceof ChatFragment)) {
                        findViewById(R.id.act_abs_btn_right).performClick();
                        return true;
                    }
                } else if (endX - startX > 50) {

                } else {

                }
        }
        // Every event not consumed by the swipe, including left-to-right swipes, goes through
        // normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mPrevFrag = mCurrentFrag;
        switch (checkedId) {
            case R.id.rbHome:
                if(!mainFragment.isPrepared()) {
                    Bundle mainArgs = new Bundle();
                    mainArgs.putSerializable("current_holder", currentHolder);
                    mainArgs.putSerializable("current_user", currentAccount);
                    mainFragment.setArguments(mainArgs);
                }
                switchContent(mPrevFrag, mainFragment, 0);
                SWHttpApi.getHolderList(MainTabActivity.this, currentAccount.getId());
                break;
            case R.id.rbChat:
                //判断一下，是否需要赋值
                if(!chatFragment.isPrepared()) {
                    Bundle trackFragArgs = new Bundle();
                    trackFragArgs.putSerializable("current_holder", currentHolder);
                    trackFragArgs.putSerializable("current_user", currentAccount);
                    chatFragment.setArguments(trackFragArgs);
                }
                switchContent(mPrevFrag, chatFragment, 1);
                // The chat fragment is told the current holder directly, and that holder's unread
                // chat flag is cleared because the chat is now shown.
                chatFragment.onUpdate(currentHolder);
                if (mCurrentFrag != null) {
                    if (currentHolder != null) {
                        NotificationCenter.removeUnreadChatFlag(currentHolder.getHolderId());
                    }
                }
                break;
            case R.id.rbSetting:
                if(!settingFragment.isPrepared()) {
                    Bundle setArgs = new Bundle();
                    setArgs.putSerializable("current_holder", currentHolder);
                    setArgs.putSerializable("current_user", currentAccount);
                    settingFragment.setArguments(setArgs);
                }
                switchContent(mPrevFrag, settingFragment, 2);
                break;
        }
        // Runs after every tab change, so the title and left button follow the new tab.
        updateToolbar();
    }
    /**
     * A null target or the home fragment selects home. Checking the radio button starts the switch
     * through onCheckedChanged. Other fragment types select nothing.
     */
    public  void gotoTargetFragment(LazyFragment targetFrag) {
        if(targetFrag == null ||
                targetFrag instanceof MainContentFrag) {
            rbHome.setChecked(true);
        } else if(targetFrag instanceof ChatFragment) {
            rbChat.setChecked(true);
        } else if(targetFrag instanceof SettingFrag) {
            rbSetting.setChecked(true);
        }
    }

    /**
     * With no previous tab, mPrevFrag is null and home is selected.
     */
    public  void gotoPrevFragment() {
        gotoTargetFragment(mPrevFrag);
    }


    /**
     * Right button: refresh the device rows and open the menu. Left button, by tab: on home,
     * Android devices open the guide page (Vellebex build only) and others open MessageActivity;
     * on settings, 2G wrist watches open MessageActivity and others the guide page; any other tab
     * opens system settings. Home does nothing without a current holder.
     */
    @Event(value = {R.id.act_abs_btn_left, R.id.act_abs_btn_right})
    private void onClick(View v) {
        if (v.getId() == R.id.act_abs_btn_right) {
            // 修改了设备列表
            if (mRightMenuAdapter != null) {
                // Rows are redrawn before opening, because their selected background and unread
                // dots are read live in getView.
                mRightMenuAdapter.notifyDataSetChanged();
            }
            showSecondaryMenu();
        } else if (v.getId() == R.id.act_abs_btn_left) {//不同Fragement对应的item
            if (mCurrentFrag instanceof MainContentFrag) {
                HolderInfo current = currentHolder;
                if (current != null) {
                    if(DeviceAdapter.isAndroidDevice(current.getDevicetype())){
                        if (Constants.isVellebex()) {
                            Intent intent = new Intent();
                            intent.setClass(this, WebViewActivity.class);
                            intent.putExtra("url", getString(R.string.Guide_book_url));
                            intent.putExtra("title", getString(R.string.guideBook));
                            startActivity(intent);
                        }
                    } else{
                        startActivity(new Intent(this, MessageActivity.class));
                    }
                }
            } else if (mCurrentFrag instanceof SettingFrag) {
                if (currentHolder != null && DeviceAdapter.is2GWristWatch(currentHolder.getDevicetype())) {
                    startActivity(new Intent(this, MessageActivity.class));
                } else {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(this, WebViewActivity.class);
                    intent.putExtra("url", getString(R.string.Guide_book_url));
                    String title = getString(R.string.guideBook);
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
            } else {
                startActivity(new Intent(this, SystemSettingsActivity.class));
            }
        }
    }

    @Override
    public void onClosed() {
        if (mUpdateRunnable != null) {
            mRightMenuLv.postDelayed(mUpdateRunnable, 100);
            mUpdateRunnable = null;
        }
    }

    @Override
    public void onOpened() {

    }

    /**
     * Adapter position 0 is the add-device row, and positions 1..n map to mHolderList[position -
     * 1]. The count is the list size plus one, or 1 when the list is null. It is also the menu's
     * click listener.
     */
    private class RightMenuAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {
        private List<HolderInfo> mHolderList;

        public void updateList(List<HolderInfo> list) {
            mHolderList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (mHolderList != null) {
                return mHolderList.size() + 1;
            }
            return 1;
        }

        @Override
        public HolderInfo getItem(int position) {
            // The add row has no holder, so getItem(0) returns null.
            if (position == 0) {
                return null;
            } else {
                return mHolderList.get(position - 1);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses rows through the ViewHolder stored in the view tag. Holder rows get a highlighted
         * background when their id matches the current holder, and an unread dot when the database
         * or NotificationCenter reports unread items for that holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder myHolder;
            if (convertView == null) {
                myHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.listitem_rightmenu, null);
                myHolder.nameTv = convertView.findViewById(R.id.frag_rightmenu_tv_name);
                myHolder.iconIv = convertView.findViewById(R.id.frag_rightmenu_img_head);
                myHolder.iconAdd = convertView.findViewById(R.id.frag_rightmenu_img_add);
                myHolder.ivIsread = convertView.findViewById(R.id.iv_isread);
                myHolder.rlImage = convertView.findViewById(R.id.rl_image);
                convertView.setTag(myHolder);
            } else {
                myHolder = (ViewHolder) convertView.getTag();
            }

            if (position == 0) {
                myHolder.iconAdd.setVisibility(View.VISIBLE);
                myHolder.ivIsread.setVisibility(View.GONE);
                myHolder.iconIv.setVisibility(View.GONE);
                myHolder.nameTv.setText(R.string.add_capsule);
                myHolder.rlImage
                        .setBackgroundColor(getResources().getColor(R.color.transparent));
            } else {
                myHolder.iconAdd.setVisibility(View.GONE);
                myHolder.iconIv.setVisibility(View.VISIBLE);
                final HolderInfo info = getItem(position);
                myHolder.nameTv.setText(info.getHolderName());
                String iconUrl = info.getFullAvatar();
                // Same avatar rules as updateToolbar: a null sex gives the generic default, and
                // old-man devices use the male image unless the sex is known and not boy.
                int defaultRes = info.getSex() == null ? R.drawable.avatar_def : info
                        .isBoy() ? R.drawable.avatar_1_holder_boy
                        : R.drawable.avatar_1_holder_girl;
                if (DeviceAdapter.isOldManDevice(info.getDevicetype())) {
                    defaultRes = (info.getSex() == null || info.isBoy()) ?
                            R.drawable.avator_old_male :
                            R.drawable.avator_old_female;
                }
                GlideUtil.showImage(MainTabActivity.this, iconUrl,
                        myHolder.iconIv, defaultRes);

                if (currentHolder != null
                        && info.getHolderId() == currentHolder.getHolderId()) {
                    myHolder.rlImage.setBackgroundResource(R.drawable.listitem_choice_bg);
                } else {
                    myHolder.rlImage.setBackgroundColor(getResources().getColor(R.color.transparent));
                }

                if (DBHelper.countUnreadPushMessage(info.getHolderId()) > 0 ||
                        NotificationCenter.hasUnreadMsg(info.getHolderId()) ||
                        NotificationCenter.hasUnreadChat(info.getHolderId())) {
                    myHolder.ivIsread.setVisibility(View.VISIBLE);
                } else {
                    myHolder.ivIsread.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView iconIv;
            private ImageView iconAdd;
            private ImageView ivIsread;
            private TextView nameTv;
            private RelativeLayout rlImage;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {

            // 减去列表头部的占位视图
            int position = postion - 1;
            if (position == 0) {//添加设备
                startAddAct();
            } else if (position > 0) {
                HolderInfo holderInfo = getItem(position);
                // A switch is queued only when a current holder exists and the tapped one differs;
                // otherwise any queued switch is discarded. showContent closes the menu, and
                // onClosed then runs what was queued.
                App.getInstance().setNeedReqLocation(false);
                if (currentHolder != null && holderInfo != null && currentHolder.getHolderId() != holderInfo.getHolderId()) {
                    final HolderInfo finalHolderInfo = holderInfo;

                    mUpdateRunnable = () -> {
                        setCurrentHolder(finalHolderInfo);
                        nowBindHolderId = finalHolderInfo.getHolderId();
                        //每次切换都即修改已读标识比较合理，可以每次点击Tab都即修改
                        resetUnreadMark();
                    };
                } else {
                    mUpdateRunnable = null;
                }
                showContent();
            }
        }

    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.vellebex.watchfamily.intent.action.REFRESH_POSITION");
        intent.addAction("com.vellebex.watchfamily.intent.action.REFRESH_RECORD");
        intent.addAction("com.vellebex.watchfamily.intent.action.REFRESH_HOLDER");
        intent.addAction("com.vellebex.watchfamily.intent.action.REFRESH_DEVICE_LIST");
        intent.addAction("com.vellebex.watchfamily.intent.action.TAB_NEW");
        intent.addCategory("com.vellebex.watchfamily");
        LocalBroadcastManager.getInstance(this).registerReceiver(newReceiver, intent);
    }

    /**
     * 重置未读取标识显示
     */
    private void resetUnreadMark() {
        if (currentHolder != null) {
            boolean hasUnreadChat = NotificationCenter.hasUnreadChat(currentHolder.getHolderId());
            boolean hasUnreadMsg = DBHelper.countUnreadPushMessage(currentHolder.getHolderId()) > 0
                    || NotificationCenter.hasUnreadMsg(currentHolder.getHolderId());
            ivUnreadChatMsg.setVisibility(hasUnreadChat ? View.VISIBLE : View.GONE);
        }
        boolean hasUnreadAny = false;
        List<HolderInfo> holders = DBHelper.getHolders();
        if (holders != null && !holders.isEmpty()) {
            for (HolderInfo info : holders) {
                if (currentHolder != null && info.getHolderId() != currentHolder.getHolderId() && (NotificationCenter.hasUnreadChat(info.getHolderId())
                        || DBHelper.countUnreadPushMessage(info.getHolderId()) > 0
                        || NotificationCenter.hasUnreadMsg(info.getHolderId()))) {
                    hasUnreadAny = true;
                    break;
                }
            }
        }
        mUnreadFlag.setVisibility(hasUnreadAny ? View.VISIBLE : View.GONE);
        configChatAndGuide(currentHolder);
    }


    /******************* 关于退出程序 ****************************************/
    private static boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doubleClickExit();
        }
        return false;
    }

    /**
     * True only when the chat fragment exists, is prepared and is visible, i.e. added and not
     * hidden.
     */
    public boolean isChatFragmentVisible(){
        if(chatFragment != null &&
                chatFragment.isPrepared() &&
                chatFragment.isVisible()) {
            return true;
        }
        return false;
    }
    private void doubleClickExit() {
        // A second back press within 2000 ms of the first finishes the activity; a later press
        // only shows the toast again and restarts the window.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this,
                    getResources().getString(R.string.exit_program),
                    Toast.LENGTH_SHORT).show();

            TimerTask task;
            // Each first press starts a new Timer whose only task resets isExit.
            Timer timer = new Timer();
            timer.schedule(task = new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish(); // 进行退出操作
        }
    }

    /**
     * Public, so code outside the activity, such as a fragment, can hide or show the bottom tabs.
     */
    public void setTabVisibility(int visibility) {
        mRadioGroup.setVisibility(visibility);
    }

    @Override
    protected IMainTabAPresenter onGetPresenter() {
        return new MainTabAPresenterImpl(this);
    }

    @Override
    protected void onBindCtrlInstance() {

    }

    @Override
    protected void onInit() {

    }

    @Override
    public void onCompletedListener(String latestVersionName) {
        mLatestVersionName = latestVersionName;
        String currentVersion = getCurrentVersionName();
        LogUtil.i("mLatestVersionName:" + mLatestVersionName + ",currentVersion:" + currentVersion);
        if (TextUtils.isEmpty(mLatestVersionName) || currentVersion == null) {
            return;
        }
        // The versions are compared part by part as numbers, so for example "1.10.0" is above
        // "1.5.1". The result is kept for the system settings' version row.
        boolean newer = CommonUtils.compareVersions(mLatestVersionName, currentVersion) > 0;
        App.getInstance().appNewVersionFlag = newer ? 1 : 2;
        if (newer) {
            showUpdateDialog();
        }
    }

    /**
     * Installed version name, or null when the package lookup fails.
     */
    private String getCurrentVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The dialog is built once and reused. Its right button opens the store app through a market
     * URI when some activity can handle it, else the store web page; the left button only cancels.
     */
    private void showUpdateDialog() {
        if (mUpdateDialog == null) {
            mUpdateDialog = new CustomAlertDialog(this){
                @Override
                public void onRightBtnClick() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(intent);
                    }
                }
            };
            mUpdateDialog.setCusTitle(getResources().getString(R.string.dialog_update_title))
                    .setMsg(getResources().getString(R.string.dialog_update_context))
                    .setLeftBtnText(R.string.cancel)
                    .setRightBtnText(R.string.ok);
        }
        mUpdateDialog.show();
    }
    @Override
    public void onUpdateFCMRegistIdCallback(){
        // Subscribes to a topic named by the account alias plus "_ANDROID"; currentAccount must be
        // set when this is called.
        FirebaseMessaging.getInstance().subscribeToTopic(currentAccount.getAlias()+"_ANDROID");
    }
}
