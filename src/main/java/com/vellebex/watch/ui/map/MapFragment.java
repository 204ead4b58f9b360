/*
 * Shows a watch holder's last known position, or the positions of all holders, on a Google map
 * view embedded in this fragment, together with battery level, address, location mode and report
 * time. The host pushes new holders and positions through the refresh methods; each one ends in
 * lazyLoad, which calls viewPosition or viewAllPosition, and those hand markers to the map view
 * and fill the text panels through initData. lastPosition, holderPositions and choosePosition are
 * shared by rendering, marker clicks, camera framing and the navigation button. Hawk keeps the
 * show-all flag and one last-request timestamp per holder, which drive the spinner shown while a
 * locate request is pending. onCreate must read the arguments and onCreateView must build the map
 * before lazyLoad does anything, because lazyLoad waits for isPrepared.
 */
package com.vellebex.watch.ui.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.LazyFragment;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.HomepageInfoDTO;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watch.constants.IntentConstants;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.database.HolderPosition;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.MainContentFrag;
import com.vellebex.watch.ui.video.OutgoingVideoCallActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;
import com.vellebex.widget.ProgressHUD;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Description: 地图浏览界面
 */
@ContentView(R.layout.frag_map)
public class MapFragment extends LazyFragment implements MainContentFrag.IRefresh, MapInterface.OnMapReadyListener,
        CompoundButton.OnCheckedChangeListener, MapInterface.OnGetDeviceLocation,
        MapInterface.MapLoadedListener, MapInterface.OnLocationMarkerClick {
    private static final String TAG = MapFragment.class.getSimpleName();
    public static final String EXTRAS_THUMBNAIL_FLAG = "is_thumbnail";
    @ViewInject(R.id.act_map_layout_content)
    private FrameLayout mapContentFrame;
    @ViewInject(R.id.tv_address)
    private TextView tvCurrentAddress;
    @ViewInject(R.id.tv_location_mode)
    private TextView tvLocMode;
    @ViewInject(R.id.act_map_tv_lbs_explain)
    private TextView tvLBSExplain;
    @ViewInject(R.id.iv_battery)
    private ImageView ivBattery;
    @ViewInject(R.id.tv_battery)
    private TextView tvBattery;
    @ViewInject(R.id.pbLocation)
    private ProgressBar pbLocation;
    @ViewInject(R.id.ivLocation)
    private ImageView ivLocation;
    @ViewInject(R.id.maskingLayer)
    View maskingLayer;
    @ViewInject(R.id.pbRefLocation)
    private ProgressBar pbRefLocation;
    @ViewInject(R.id.ivRefLocation)
    private ImageView ivRefLocation;
    @ViewInject(R.id.ivCall)
    private ImageView ivCall;
    @ViewInject(R.id.act_map_btn_maptype)
    private ImageView ivMapLayers;
    @ViewInject(R.id.ll_battery)
    private LinearLayout batteryLinear;
    @ViewInject(R.id.cb_watch_all_device)
    private CheckBox cbSeeAll;

    private CustomAlertDialog customAlertDialog;
    private boolean showToast = false;
    private DeviceOffLineReceiver mDeviceStateReceiver;

    private User currentUser;
    private HolderInfo currentHolder;
    private boolean thumbnailFlag = false;
    public int mapFunctionType = 1;

    private Context mContext;
    private MapInterface mMapView;
    private BaseApi.SampleCallback mCallback;
    public boolean isPrepared;
    private String mLocationText;
    /**
     * Time window in which a locate request counts as pending: 2 * 60 * 1000 = 120000 ms.
     * needLocaAnim and startLocaAnimation both measure against it.
     */
    private int LOCATION_TIMEOUT_MILLIS = 2 * 60 * 1000;
    private MapInterface.MapOnClickListener listener;
    private View mRootView;
    /**
     * Positions drawn in show-all mode. It is either the list passed to refreshPositions or a list
     * rebuilt from the database by lazyLoad. moveCameraToBounds frames the camera around every
     * entry.
     */
    private List<HolderPosition> holderPositions = null;
    /**
     * Copy of the Hawk key "show_all_devices". It is re-read in lazyLoad and onClick, so the
     * stored value always wins over this field.
     */
    boolean isShowAll = false;
    /**
     * Set only by the checkbox. While true, viewAllPosition moves the camera even before
     * onMapLoaded has set isMapLoaded.
     */
    private boolean initIsShowAll = false;
    boolean isMapLoaded = false;
    private List<HolderInfo> holderInfos = new ArrayList<>();
    /**
     * Phone position last reported by the map view. It is added to the camera bounds so the user
     * and the watches end up in view together.
     */
    private LatLng lastPhoneLatLng = null;
    /**
     * Position of the current holder that is drawn in single mode. In show-all mode,
     * viewAllPosition overwrites it with the current holder's entry, or with null.
     */
    private HolderPosition lastPosition;
    /**
     * Position the navigation button uses in show-all mode. Marker clicks set it, and so does the
     * fallback to the first position in viewAllPosition.
     */
    private HolderPosition choosePosition = null;
    /**
     * Padding in pixels passed to CameraUpdateFactory.newLatLngBounds. onCreate picks 150 for the
     * thumbnail and 320 for the full map.
     */
    private int boundSize = 150;
    private boolean isShowDialog = false;

    /**
     * Arguments travel in the fragment Bundle so they survive recreation. onCreate reads them back
     * under the same keys.
     */
    public static MapFragment newInstance(HolderInfo holder, User user,
                                          boolean thumbnailFlag, int mapFunctionType) {
        MapFragment f = new MapFragment();
        Bundle args = new Bundle();
        args.putSerializable("current_user", user);
        args.putSerializable("current_holder", holder);
        args.putSerializable("mapType", mapFunctionType);
        args.putBoolean(EXTRAS_THUMBNAIL_FLAG, thumbnailFlag);
        f.setArguments(args);
        return f;
    }

    @Override
    public void refreshPosition(HolderPosition holderPosition) {
        if (currentHolder == null || holderPosition == null ||
                currentHolder.getHolderId() == holderPosition.getHolderId()) {
            stopLocAnimation();
            this.lastPosition = holderPosition;
            lazyLoad();
        }
    }

    @Override
    public void refreshPositions(List<HolderPosition> holderPositions) {
        if (null != holderPositions && 0 != holderPositions.size()) {
            stopLocAnimation();
            this.holderPositions = holderPositions;
            lazyLoad();
        }
    }

    @Override
    public void refreshHolderInfo(HolderInfo holder) {
        this.currentHolder = holder;
        stopLocAnimation();
        if (currentHolder == null) {
            this.lastPosition = null;
        } else {
            this.lastPosition = DBHelper.getLastPosition(currentHolder.getHolderId());
        }
        lazyLoad();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mContext = getActivity();
        currentUser = (User) bundle.getSerializable("current_user");
        currentHolder = (HolderInfo) bundle.getSerializable("current_holder");
        thumbnailFlag = bundle.getBoolean(EXTRAS_THUMBNAIL_FLAG);
        mapFunctionType = bundle.getInt("mapType", 1);
        mCallback = new BaseApi.SampleCallback() {
            @Override
            public void onApiResult(boolean isSuccess, String url, ApiEnum apiEnum, ReturnBean<?> bean, Object params) {
                MapFragment.this.onApiResult(isSuccess, url, apiEnum, bean, params);
            }
        };
        //缩略图尺寸大小
        if (thumbnailFlag) {
            boundSize = 150;
        } else {
            boundSize = 320;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //使用 xUtils 注入框架
        mRootView = x.view().inject(this, inflater, container);
        //初始化地图
        mMapView = new GoogleMapView(mContext, mapFunctionType, true);
        //创建地图
        mMapView.onMapCreate(savedInstanceState);
        mMapView.setOnMapReadyListener(this);
        mMapView.setOnDeviceLocationGet(this);
        mMapView.setMapLoadedListener(this);
        mMapView.setOnLocationMarkerClick(this);
        mDeviceStateReceiver = new DeviceOffLineReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vellebex.watchfamily.intent.action.DEV_OFFLINE");
        // The receiver is registered against the activity context, so onDestroyView must
        // unregister it with the same mContext.
        mContext.registerReceiver(mDeviceStateReceiver, intentFilter);
        Log.d("Hedd", "设置地图视图加载完成回调监听");

        //设置地图点击监听
        if (listener != null) {
            mMapView.setMapClickAble(true);
            mMapView.setMapOnClickListener(listener);
        }

        mMapView.setIsThumal(thumbnailFlag);
        //把地图视图添加到视图中
        mapContentFrame.addView((View) mMapView, 0);

        initView();

        // Seeds lastPosition from the database cache so the first lazyLoad can draw without
        // waiting for a push.
        if (currentHolder != null) {
            lastPosition = DBHelper.getLastPosition(currentHolder.getHolderId());
        }

        isPrepared = true;
        lazyLoad();
        return mRootView;
    }

    /**
     * The thumbnail mode hides the map-type, call, refresh and see-all controls, and uses the
     * small location icon and a different mask background.
     */
    private void initView() {
        tvLocMode.setVisibility(View.GONE);
        tvLBSExplain.setVisibility(View.GONE);
        cbSeeAll.setOnCheckedChangeListener(this);
        // Read before setChecked below. If the stored flag differs from the checkbox's current
        // state, the listener registered just above fires onCheckedChanged during view setup.
        isShowAll = Hawk.get("show_all_devices", false);
        if (thumbnailFlag) {
            ivMapLayers.setVisibility(View.GONE);
            batteryLinear.setVisibility(View.VISIBLE);
            ivCall.setVisibility(View.GONE);
            ivRefLocation.setVisibility(View.GONE);
            cbSeeAll.setVisibility(View.GONE);
            ivLocation.setImageResource(R.drawable.icon_location_small);
            maskingLayer.setBackgroundResource(R.drawable.bg_main_map_block);
        } else {
            cbSeeAll.setVisibility(View.VISIBLE);
            ivMapLayers.setVisibility(View.VISIBLE);
            batteryLinear.setVisibility(View.VISIBLE);
            ivCall.setVisibility(View.VISIBLE);
            ivRefLocation.setVisibility(View.VISIBLE);
            ivLocation.setImageResource(R.drawable.icon_location);
            maskingLayer.setBackgroundResource(R.drawable.bg_location);
            cbSeeAll.setChecked(isShowAll);
        }
        customAlertDialog = new CustomAlertDialog(getActivity());
        // A holder whose device type is "1" never shows the call button, in either mode.
        if (currentHolder != null && "1".equals(currentHolder.getDevicetype())) {
            ivCall.setVisibility(View.GONE);
        }
    }

    public void setMapOnClickListener(MapInterface.MapOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onMapStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onMapResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onMapPause();
        mRootView.removeCallbacks(locationTimeout);
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onMapStop();
    }

    @Override
    protected void hideHandle() {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onMapLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onMapSaveInstanceState(outState);
    }

    @Override
    protected void lazyLoad() {
        isShowAll = Hawk.get("show_all_devices", false);
        Log.d("Hedd", "lazyLoad   isPrepared:" + isPrepared + ",isVisible:" + isVisible + "," +
                "isShowAll:" + isShowAll + ",initIsShowAll:" + initIsShowAll +
                ",isMapLoaded:" + isMapLoaded);
        if (isPrepared && isVisible) {
            choosePosition = lastPosition;
            needLocaAnim();
            if (isShowAll) {
                Log.d("Hedd", "lazyLoad   显示所有的位置");
                Log.d("SHOW_TYPE", "显示所有设备位置标记");
                // Show-all mode always rebuilds holderPositions from the database cache. Holders
                // with no cached position, or with latitude or longitude equal to 0, are skipped,
                // so holderInfos can hold more entries than holderPositions.
                if (holderPositions == null) {
                    holderPositions = new ArrayList<>();
                } else {
                    holderPositions.clear();
                }
                if (holderInfos != null) {
                    holderInfos.clear();
                }
                holderInfos = DBHelper.getHolders();
                for (HolderInfo holderInfo : holderInfos) {
                    HolderPosition position = DBHelper.getLastPosition(holderInfo.getHolderId());
                    if (position == null || position.getLatitude() == 0 || position.getLongitude() == 0) {
                        continue;
                    } else {
                        holderPositions.add(position);
                    }
                }
                Log.d("SHOW_TYPE", "设备位置个数" + holderInfos.size());
                viewAllPosition();
            } else {
                Log.d("SHOW_TYPE", "显示当前设备位置标记");
                viewPosition();
            }
        }
    }

    @Override
    public void onMapReady() {
        if (isPrepared && isVisible) {
            viewPosition();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRootView != null) {
            mRootView.removeCallbacks(locationTimeout);
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        ProgressHUD.dismissProgress(mContext);
        if (mMapView != null) {
            mMapView.onMapDestroy();
            mapContentFrame.removeView((View) mMapView);
            mMapView = null;
        }
        mContext.unregisterReceiver(mDeviceStateReceiver);
    }

    /**
     * 初始化数据
     */
    private void initData(HolderPosition position) {
        if (null != position) {
            int electric = position.getElectric();
            int iconResId;
            if (electric <= 100 && electric > 80) {
                iconResId = R.drawable.charge_5;
            } else if (electric <= 80 && electric > 60) {
                iconResId = R.drawable.charge_4;
            } else if (electric <= 60 && electric > 40) {
                iconResId = R.drawable.charge_3;
            } else if (electric <= 40 && electric > 20) {
                iconResId = R.drawable.charge_2;
            } else if (electric <= 20 && electric >= 0) {
                iconResId = R.drawable.charge_1;
            } else {
                iconResId = R.drawable.charge_0;
            }
            ivBattery.setImageResource(iconResId);
            String electricText = electric + "%";
            tvBattery.setText(electricText);

        }
        String readableAddress;
        // Without a stored address, a Geocoder lookup runs on the AsyncTask thread pool because it
        // blocks. Address lines are joined with newlines, so lines "A" and "B" become "A\nB". The
        // text view is set back on the UI thread.
        if (TextUtils.isEmpty(position.getAddress())) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                Geocoder geocoder = new Geocoder(App.getInstance());
                try {
                    List<Address> addresses = geocoder.getFromLocation(position.getLatitude(), position.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address addressX = addresses.get(0);
                        LogUtil.e("Geocoder解析的地址描述：" + addresses.get(0).toString());
                        StringBuilder address = new StringBuilder();
                        for (int i = 0; i <= addressX.getMaxAddressLineIndex(); i++) {
                            address.append(i == 0 ? addressX.getAddressLine(i) : "\n" + addressX.getAddressLine(i));
                        }
                        LogUtil.e("拼接后的地址：" + address);
                        // The check skips the UI update when the activity is finishing by the time
                        // the lookup returns.
                        if (!getActivity().isFinishing()) {
                            getActivity().runOnUiThread(() -> {
                                // 更新地址信息到UI
                                tvCurrentAddress.setText(address.toString());
                            });

                        }
                    }

                } catch (Exception e) {
                    LogUtil.e("Exception ==  " + e.toString());
                }

            });
        } else {
            readableAddress = position.getAddress();
            tvCurrentAddress.setText(readableAddress);
        }
        // Only the full map shows the mode and time line. Mode 0 and any mode other than 1 hide
        // the LBS explanation, and mode 1 shows it. The report time is formatted as "yyyy-MM-dd
        // HH:mm" and also kept in mLocationText.
        if (!thumbnailFlag) {
            tvLocMode.setVisibility(View.VISIBLE);
            int locMode = position.getLocationMode();
            String modeStr;
            switch (locMode) {
                case 0:
                    modeStr = mContext.getString(R.string.location_jqdw);
                    tvLBSExplain.setVisibility(View.GONE);
                    break;
                case 1:
                    modeStr = mContext.getString(R.string.location_mhdw);
                    tvLBSExplain.setVisibility(View.VISIBLE);
                    break;
                default:
                    modeStr = mContext.getString(R.string.location_wifi);
                    tvLBSExplain.setVisibility(View.GONE);
                    break;
            }
            String locTime = CommonUtils.time2Date(position.getReportTime(), "yyyy-MM-dd HH:mm");
            mLocationText = locTime;
            tvLocMode.setText(locTime + " " + modeStr);
        }
    }

    /**
     * 标记手表位置
     */
    private void viewPosition() {
        if (currentHolder == null) {
            viewNoPosition();
            return;
        }

        if (lastPosition == null) {
            lastPosition = DBHelper.getLastPosition(currentHolder.getHolderId());
        }
        if (null != lastPosition) {
            if (lastPosition.getLatitude() < -90 || lastPosition.getLatitude() > 90 ||
                    lastPosition.getLongitude() < -180 || lastPosition.getLongitude() > 180) {
                viewNoPosition();
                return;
            } else if (lastPosition.getLatitude() == 0 && lastPosition.getLongitude() == 0) {
                viewNoPosition();
                return;
            }
            mMapView.showPosistion(currentHolder, lastPosition);
            initData(lastPosition);
        } else {
            viewNoPosition();
        }
    }

    /**
     * 标记所有设备位置
     */
    private void viewAllPosition() {
        if (mMapView != null) {
            mMapView.clear();
        }

        if (holderPositions != null && holderPositions.size() != 0) {
            Log.d("GET_ALL_DEVICES", "获取设备列表完成 循环拿取标签" + holderPositions.size());
            HashMap<Long, HolderPosition> map = new HashMap<>();
            for (HolderPosition holderPosition : holderPositions) {
                if (holderPosition == null) {
                    continue;
                }
                if (holderPosition.getLatitude() < -90 || holderPosition.getLatitude() > 90 ||
                        holderPosition.getLongitude() < -180 || holderPosition.getLongitude() > 180) {
                    break;
                } else if (holderPosition.getLatitude() == 0 && holderPosition.getLongitude() == 0) {
                    break;
                }
                map.put(holderPosition.getHolderId(), holderPosition);
            }
            Log.d("GET_ALL_DEVICES", map.toString());
            // The current holder's entry is preferred for the panels. If the current holder has no
            // entry, the first position in the list fills the panels and becomes the navigation
            // target.
            lastPosition = getCurrentHolderPosition();
            if (lastPosition == null) {
                if (holderPositions != null && holderPositions.size() != 0) {
                    initData(holderPositions.get(0));
                    choosePosition = holderPositions.get(0);
                } else {
                    viewNoPosition();
                }
            } else {
                initData(lastPosition);
            }

            HolderPosition SelectCurrentHolderPosition = currentHolder == null ? null : map.get(currentHolder.getHolderId());
            HolderInfo SelectCurrentHolder;
            Log.d("SelectCurrentHolder", "" + SelectCurrentHolderPosition);
            // When the current holder is missing from the marker map, the holder of the first
            // listed position is looked up in the database and marked as selected instead.
            if (SelectCurrentHolderPosition == null) {
                SelectCurrentHolder = DBHelper.getHolderById(holderPositions.get(0).getHolderId());
            } else {
                SelectCurrentHolder = currentHolder;
            }
            Log.d("SelectCurrentHolder", "" + SelectCurrentHolder);
            mMapView.showAllDevicesPosistion(map, currentUser, thumbnailFlag, SelectCurrentHolder);

            // The camera is framed only once the map has loaded, or right after the user switched
            // to show-all mode.
            if (isMapLoaded) {
                moveCameraToBounds(boundSize);
            }
            if (initIsShowAll) {
                Log.d("moveCamera", "移动相机");
                moveCameraToBounds(boundSize);
            }
        } else {
            Log.d("GET_ALL_DEVICES", "获取不到设备定位列表");
            viewNoPosition();
        }
    }

    /**
     * Linear search that returns the first position whose holder id equals the current holder's
     * id. It returns null when no holder is selected or the list is null or empty.
     */
    private HolderPosition getCurrentHolderPosition() {
        if (currentHolder != null && holderPositions != null && holderPositions.size() != 0) {
            for (int i = 0; i < holderPositions.size(); i++) {
                if (holderPositions.get(i).getHolderId() == currentHolder.getHolderId()) {
                    return holderPositions.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 无位置数据
     */
    private void viewNoPosition() {
        mMapView.clear();
        mMapView.requestLocation();
        tvCurrentAddress.setText(R.string.map_no_adress);
        tvLocMode.setText(R.string.map_no_battery);
        tvLBSExplain.setVisibility(View.GONE);
    }

    /**
     * 检查定位的timestamp, 看看需不需要开始转圈动画
     */
    private void needLocaAnim() {
        if (currentHolder == null) {
            return;
        }
        String prefKey = "last_location_time_" + currentHolder.getHolderId();
        long now = System.currentTimeMillis();
        long lastLocTime = Hawk.get(prefKey, now);
        long passTime = now - lastLocTime;
        if (passTime > 0 && passTime < LOCATION_TIMEOUT_MILLIS) {
            startLocaAnimation(passTime);
        }
    }

    /**
     * 开始定位动画
     */
    private void startLocaAnimation(long passTime) {
        if (currentHolder == null) {
            return;
        }
        long remainTime = LOCATION_TIMEOUT_MILLIS - passTime;
        LogUtil.i("定位超时时间:" + remainTime / 1000 + "(秒)");
        if (thumbnailFlag) {
            // The thumbnail spinner is given the icon's current size so it takes the icon's place
            // exactly. Before the first layout pass, getWidth and getHeight return 0.
            ViewGroup.LayoutParams params = pbLocation.getLayoutParams();
            params.width = ivLocation.getWidth();
            params.height = ivLocation.getHeight();
            pbLocation.setLayoutParams(params);
            ivLocation.setVisibility(View.GONE);
            pbLocation.setVisibility(View.VISIBLE);
            mRootView.postDelayed(locationTimeout, remainTime);
        } else {
            ivRefLocation.setVisibility(View.GONE);
            pbRefLocation.setVisibility(View.VISIBLE);
            mRootView.postDelayed(locationTimeout, remainTime);
        }
    }

    /**
     * 停止定位动画
     */
    private void stopLocAnimation() {
        if (mRootView != null) {
            mRootView.removeCallbacks(locationTimeout);
        }
        if (currentHolder != null) {
            String prefKey = "last_location_time_" + currentHolder.getHolderId();
            Hawk.delete(prefKey);
        }
        if (thumbnailFlag) {
            ivLocation.setVisibility(View.VISIBLE);
            pbLocation.setVisibility(View.GONE);
        } else {
            ivRefLocation.setVisibility(View.VISIBLE);
            pbRefLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Posted on mRootView by startLocaAnimation. It ends the spinner when no position has arrived
     * within the window.
     */
    private Runnable locationTimeout = new Runnable() {
        @Override
        public void run() {
            if (currentHolder != null) {
                stopLocAnimation();
            }
        }
    };

    /**
     * xUtils binds this handler to the four listed view ids. Every action except the map-type
     * toggle requires a selected holder, and without one the add prompt opens.
     */
    @Event({R.id.act_map_btn_maptype, R.id.ivCall,
            R.id.ivRefLocation, R.id.ivLocation})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_map_btn_maptype: //切换地图类型
                // The icon is switched together with the map type.
                if (mMapView.isSatelliteMap()) {
                    ivMapLayers.setImageResource(R.drawable.map_icon_layer_normal);
                    //访问平面地图
                    mMapView.setMapType(false);
                } else {
                    ivMapLayers.setImageResource(R.drawable.map_icon_layer_weixin);
                    //访问卫星地图
                    mMapView.setMapType(true);
                }
                break;
            case R.id.ivCall: //打电话
                if (currentHolder == null) {//没有设备时
                    App.getInstance().showAddCapsule(mContext);
                    return;
                }
                // A watch that calls over the network takes a video call from the app.
                if (DeviceAdapter.isAndroidDevice(currentHolder.getDevicetype())) {
                    startActivity(new Intent(mContext, OutgoingVideoCallActivity.class)
                            .putExtra(IntentConstants.CALLVENDOR, DeviceAdapter.getVendor(currentHolder.getDevicetype()))
                            .putExtra(IntentConstants.CALLTYPE, IntentConstants.CallType.VIDEO));
                    return;
                }
                // Devices without network calling are phoned on their SIM number. ACTION_CALL
                // dials directly instead of opening the dialer, which requires the CALL_PHONE
                // permission.
                String phoneNumber = currentHolder.getSim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtil.show(getContext(), getString(R.string.home_no_phone));
                    return;
                }
                Intent callIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + phoneNumber));
                startActivity(callIntent);
                break;
            case R.id.ivRefLocation: //定位手表
                if (currentHolder == null) {//没有手表
                    App.getInstance().showAddCapsule(mContext);
                    return;
                }
                refreshHolderLocation(true, 2);
                break;
            case R.id.ivLocation: //定位手表
                if (currentHolder == null) {//没有手表
                    App.getInstance().showAddCapsule(mContext);
                    return;
                }
                // The same icon refreshes the location in the thumbnail but opens navigation on
                // the full map. In show-all mode navigation goes to the selected marker's
                // position, otherwise to lastPosition, and nothing happens when that target is
                // null.
                if (thumbnailFlag) {//刷新手表定位
                    refreshHolderLocation(true, 2);
                } else {//打开导航
                    isShowAll = Hawk.get("show_all_devices", false);
                    if (isShowAll) {
                        if (choosePosition != null) {
                            new NavigationDialog(getActivity(), choosePosition).show();
                        }

                    } else {
                        if (lastPosition != null) {
                            new NavigationDialog(getActivity(), lastPosition).show();
                        }

                    }
                }
                break;
        }
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    /**
     * Gen2 devices get a server-side locate request. Older devices first fetch an SMS passphrase,
     * which onApiResult then texts to the watch. currentHolder must be non-null here, and every
     * caller in this class checks that first.
     */
    public void refreshHolderLocation(boolean showToast, int locationType) {
        this.showToast = showToast;
        Log.e("MyLog", locationType + "***********" + TAG + "->向服务器发送定位请求*************");
        boolean isNewDeviceType = DeviceAdapter.isGen2(currentHolder.getDevicetype());
        if (isNewDeviceType) {//使用了新的设备型号
            if (currentUser != null) {
                if (isShowAll) {
                    SWHttpApi.requestLocation(mCallback, currentUser.getId(),
                            currentHolder.getHolderId(), 1, locationType);
                } else {
                    SWHttpApi.requestLocation(mCallback, currentUser.getId(),
                            currentHolder.getHolderId(), 1, locationType);
                }
            }
        } else {//设备没有更新至新型号，使用老方式
            if (TextUtils.isEmpty(currentHolder.getSim())) {
                ToastUtil.show(mContext, getString(R.string.home_no_phone));
                return;
            }
            if (currentUser != null) {
                SWHttpApi.getLocationCode(mCallback, currentUser.getId()); //获取通用的短信口令并发送
            }
        }
    }

    /**
     * Any success result dismisses the progress HUD. Both locate paths store the request time
     * under "last_location_time_<holderId>" and start the spinner with a full window, so a later
     * needLocaAnim can resume it.
     */
    public void onApiResult(boolean isSuccess, String url, ApiEnum apiEnum,
                            ReturnBean<?> bean, Object params) {
        if (isSuccess) {
            ProgressHUD.dismissProgress(mContext);
            switch (apiEnum) {
                case GET_LOCATION_CODE: {
                    String code = (String) bean.getObject();
                    if (currentUser != null && currentHolder != null) {
                        // The SMS is built as passphrase, then the command text "u_sms_nowpos",
                        // then the user's mobile number, separated by commas. It is sent to the
                        // watch's SIM over the holder's SMS channel.
                        String message = code + ",u_sms_nowpos," +
                                CommonUtils.respaceJtoA(currentUser.getMobile());
                        CommonUtils.sendPositionSms(currentHolder.getSim(), message,
                                currentHolder.getChannelSms(), "定位");
                    } else {
                        App.getInstance().showAddCapsule(mContext);
                        return;
                    }
                    ToastUtil.show(mContext, R.string.location_message_secend);
                    String prefKey = "last_location_time_" + currentHolder.getHolderId();
                    Hawk.put(prefKey, System.currentTimeMillis());
                    startLocaAnimation(0);
                }
                break;
                case REQUEST_LOCATION:
                    if (currentUser != null && currentHolder != null) {
                        if (showToast) {
                            ToastUtil.show(mContext, R.string.location_message_secend);
                        }
                        String prefKey = "last_location_time_" + currentHolder.getHolderId();
                        Hawk.put(prefKey, System.currentTimeMillis());
                        startLocaAnimation(0);
                    } else {
                        App.getInstance().showAddCapsule(mContext);
                        return;
                    }
                    break;
                case GET_ALL_DEVICES:
                    startLocaAnimation(0);
                    // Every device status returned is converted and saved to the database.
                    // lazyLoad then rebuilds holderPositions from that cache and redraws, and
                    // stopLocAnimation ends the spinner started just above.
                    List<HomepageInfoDTO> homePageInfo = (List<HomepageInfoDTO>) bean.getObject();
                    ToastUtil.show(mContext, R.string.location_all_devices_success);
                    for (int i = 0; i < homePageInfo.size(); i++) {
                        DBHelper.savePosition(homePageInfo.get(i).convertToHolderPosition());
                        Log.d("GET_ALL_DEVICES", "存储位置信息：" + homePageInfo.get(i).toString());
                    }
                    lazyLoad();
                    stopLocAnimation();
                    break;
                default:
                    break;
            }

        } else {
            // A null bean means no response reached the app. Server code "40102" means the token
            // is invalid and sends the user back to login. Any other failure shows the server's
            // message, if it has one.
            if (bean == null) {
                ToastUtil.show(mContext, getResources().getString(R.string.unknown_network_error));
                return;
            }
            String code = bean.getCode();
            if ("40102".equals(code)) {
                ToastUtil.show(mContext, getResources().getString(R.string.invalid_token));
                App.getInstance().exitToLogin(true);
            } else if (bean.getMessage() != null) {
                ToastUtil.show(mContext, bean.getMessage());
            }
        }
    }

    /**
     * 显示所有设备
     **/
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean visibility) {
        if (visibility) {//显示所有人
            Hawk.put("show_all_devices", true);
            initIsShowAll = true;
            ToastUtil.show(getActivity(), R.string.location_show_all_hint);
            SWHttpApi.getAllDeviceStatus(mCallback, currentUser.getId());
        } else {//显示当前
            Hawk.put("show_all_devices", false);
            initIsShowAll = false;
            ToastUtil.show(getActivity(), R.string.location_show_current_hint);
            mMapView.cancelLocation();
        }
        lazyLoad();
    }

    @Override
    public void getDeviceLocation(Location location) {
        if (location == null) {
            return;
        }
        if (lastPhoneLatLng == null) {
            lastPhoneLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            //移动相机
            if (isMapLoaded) {
                moveCameraToBounds(boundSize);
            }
        } else if (lastPhoneLatLng.latitude == location.getLatitude() &&
                lastPhoneLatLng.longitude == location.getLongitude()) {
            return;
        } else {
            lastPhoneLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (isMapLoaded) {
                moveCameraToBounds(boundSize);
            }
        }
    }

    @Override
    public void onMapLoaded() {
        isMapLoaded = true;
        Log.d("Hedd", "地图加载已完毕" + isMapLoaded);
        if (isShowAll) {
            moveCameraToBounds(boundSize);
        }
    }

    /**
     * Returns early when there are no positions, because LatLngBounds.Builder.build throws when no
     * point has been included. The phone position, if known, is included as well. Every entry of
     * holderPositions is included, even those that viewAllPosition left out of the markers.
     */
    public void moveCameraToBounds(int size) {
        if (holderPositions == null || 0 == holderPositions.size()) {
            return;
        }
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        if (lastPhoneLatLng != null) {
            boundsBuilder.include(lastPhoneLatLng);
            Log.d("GET_LOCATION", "包含用户位置移动相机");
        }
        for (int i = 0; i < holderPositions.size(); i++) {
            boundsBuilder.include(new LatLng(
                    holderPositions.get(i).getLatitude(),
                    holderPositions.get(i).getLongitude()
            ));
        }

        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), size);
        mMapView.moveCamera(update);
        Log.d("CCCCmoveCamera", "移动相机位置");
    }

    @Override
    public void onLocMarkerClick(HolderPosition holderPosition) {
        if (holderPosition != null) {
            initData(holderPosition);
            this.choosePosition = holderPosition;
        }
    }

    /**
     * On the offline broadcast, the current holder's cached position is marked with state 0 and an
     * accept time of now. It then goes through refreshPosition, which matches the holder id, stops
     * the spinner and redraws.
     */
    class DeviceOffLineReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.e("==========================>设备不在线广播通知");
            if (currentHolder == null) return;
            HolderPosition tmp = DBHelper.getLastPosition(currentHolder.holderId);
            if (tmp != null) {
                tmp.setState(0);
                tmp.setAcceptTime(System.currentTimeMillis());
                refreshPosition(tmp);
            }
        }
    }
}
