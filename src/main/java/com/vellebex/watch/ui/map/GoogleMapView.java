/*
 * Shows watch holders' locations on a Google Maps MapView and implements the app's MapInterface on
 * top of it. Construction checks that Play services and the Play Store are installed; only when
 * both are present does initMap request the map asynchronously, and onMapReady stores it in
 * mGoogleMap, before which the drawing methods return early. Holder avatars are loaded into
 * inflated marker layouts, rendered to bitmaps and set as marker icons, grayed when a position's
 * state is not 1. Markers carry their HolderPosition as a JSON snippet that onMarkerClick parses
 * back. The host must forward its lifecycle through the onMap* methods.
 */
package com.vellebex.watch.ui.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.GlideUtil;
import com.vellebex.utils.ImageUtils;
import com.vellebex.utils.JsonUtil;
import com.vellebex.utils.PermissionUtil;
import com.vellebex.utils.ScreenUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.constants.Constants;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.database.HolderPosition;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.imageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * Holds the map plus the overlays drawn on it: one info marker and one accuracy circle for
 * single-device views, a holder-to-marker map for the all-devices view, and the history list,
 * markers and polyline for track playback. Listener interfaces are implemented directly so the
 * view itself is registered with the map and the location client.
 */
public class GoogleMapView extends MapView implements MapInterface,
        GoogleMap.OnMapClickListener,
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMyLocationClickListener,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnCameraMoveListener,
        OnMapReadyCallback,
        GoogleMap.OnMapLoadedCallback {
    /**
     * Passed to LocationRequest.setInterval in requestLocationInternal, so location updates are
     * asked for about every 5 seconds.
     */
    public final int UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    /**
     * Fastest interval given to the location request: updates may arrive as often as every 1000 ms
     * when other clients produce them.
     */
    public final int FAST_INTERVAL_CEILING_IN_MILLISECONDS = 1000;

    private final String TAG = GoogleMapView.class.getSimpleName();
    /**
     * Caps the polyline drawn by startDrawbleLine; a track of 1500 positions draws only its first
     * 1000 points.
     */
    private final int MAX_POLY_POINTS = 1000;
    private GoogleApiClient mLocationClient;
    private GoogleMap mGoogleMap;
    private MapOnClickListener mapOnClickListener;
    private MapLoadedListener mMapLoadedListener;
    private LatLng mDefaultCenter;
    private Polyline mPolyline;
    private Circle mCircle;
    /**
     * The single marker drawn by showLoc, showNoMoveLoc, showSecurityZone and setHistoryIndex;
     * getCustomeBitmapDescriptor updates its icon once an avatar finishes loading.
     */
    private Marker mShowInfoMarker;
    /**
     * Collects the markers added by setHistoryPositions and setHistoryIndex; nothing in this class
     * removes entries from it.
     */
    private List<Marker> mHisMarkerList;
    /**
     * Resource-based icons created once by initBitmapDescriptor; start and end mark the first and
     * last history points, and the gps, wifi and lbs icons mark the middle points by location
     * mode.
     */
    private BitmapDescriptor biDescriptor;
    private BitmapDescriptor lbsDescriptor;
    private BitmapDescriptor gpsDescriptor;
    private BitmapDescriptor wifiDescriptor;
    private BitmapDescriptor start;
    private BitmapDescriptor end;
    /**
     * Holds the last icon rendered in an avatar-load failure path; it is written there and handed
     * straight to showLoc.
     */
    private BitmapDescriptor mHeadTmpBitmap;
    private BitmapDescriptor mPhoneHeadTmpBitmap;
    /**
     * Lazily inflated head-icon layout shared by the single-device methods; its image view is
     * overwritten on each use, so a rendered bitmap shows whatever avatar was set on it last.
     */
    private View mMarkerView;
    private View mDeviceLocationMarkerView;
    private Marker mPhoneShowInfoMarker;
    /**
     * Set once a device or zone location has been drawn; onLocationChanged moves the camera to the
     * phone's position only while this is false.
     */
    private boolean hasLoc;
    private List<HolderPosition> mHisLocList;
    private AddressCallback mSecZoneCallback;
    private HistoryInterface mHistoryInterface;
    private OnGetDeviceLocation onGetDeviceLocation;
    private OnLocationMarkerClick onLocationMarkerClick;
    /**
     * Bounds update prepared by moveCameraUpdate and played once by onCameraMove.
     */
    private CameraUpdate cu;

    /**
     * Z-index values given to markers so the selected holder's marker is drawn above the others
     * (10 over 0).
     */
    private int selectedZindex = 10;
    private int unselectedZindex = 0;


    /**
     * Package names checked by checkGoogleService and used to build the Play Store details link.
     */
    public String GOOGLE_PLAY_STORE_PACKAGE_NAME = "com.android.vending";
    public String GOOGLE_PLAY_SERVICE_FRAMEWORK_PACKAGE_NAME = "com.google.android.gms";

    /**
     * Guard for onCameraMove: false means the stored bounds update in cu has not been animated
     * yet.
     */
    private boolean isMoved = false;


    private boolean mapClickAble = false;
    private boolean mapReady = false;
    /**
     * Caches a rendered icon together with the HolderInfo it belongs to; lookups compare the
     * holder with ==, so the cache hits only for the very same object instance.
     */
    private Pair<HolderInfo, BitmapDescriptor> mHeadBitmapPair;
    private OnMapReadyListener onMapReadyListener;
    /**
     * Compared with Constants.Extras.MAP_TYPE_LOCATION in showMarker to decide whether accuracy
     * circles are drawn in the all-devices view.
     */
    private int mapFunctionType = 0;
    /**
     * Selects the home-screen marker layouts instead of the regular ones in
     * showAllDevicesPosistion, setSelectedIcon, setUnSelectedIcon and getPhoneMarkerView.
     */
    private boolean isThumal = false;
    /**
     * Marker for each holder in the all-devices view; showMarker reuses an existing entry instead
     * of adding a second marker, and updateMarkerStatus walks it to restyle markers after a click.
     */
    private ArrayMap<HolderInfo, Marker> markerHashMap = new ArrayMap<>();
    /**
     * Receives the looked-up position of each holder in showAllDevicesPosistion, null included
     * when a holder has no position.
     */
    private List<HolderPosition> holderPositions = new ArrayList<>();
    /**
     * Holder whose marker uses the selected layout and higher z-index; set by
     * showAllDevicesPosistion and by setSelectedIcon after a marker click.
     */
    private HolderInfo clickHolder = null;
    private Location mLastKnownLocation;
    private User currUser;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * When false, showPosistion leaves offline devices' avatars in colour instead of graying them.
     */
    private boolean needDrawHeadOnLine=true;

    /**
     * Fields are set before checkGoogleService because that call may initialise the map right
     * away; mHisMarkerList must exist before any history is drawn.
     */
    public GoogleMapView(Context context, int mapFunctionType,boolean needDrawHeadOnLine) {
        super(context);
        this.mapFunctionType = mapFunctionType;
        this.needDrawHeadOnLine=needDrawHeadOnLine;
        mHisMarkerList = new ArrayList<>();
        checkGoogleService();
        // Creates the fused location client from the view's context.
        mFusedLocationProviderClient             = LocationServices.getFusedLocationProviderClient(getContext());
    }


    /**
     * Three outcomes: Play services missing shows a non-cancelable install dialog, Play Store
     * missing shows a cancelable one, and only when both packages exist is initMap called. After
     * either dialog, the map is not requested in this path, so mGoogleMap stays null and the
     * drawing methods do nothing.
     */
    private void checkGoogleService() {
        if (!CommonUtils.checkPackage(getContext(), GOOGLE_PLAY_SERVICE_FRAMEWORK_PACKAGE_NAME)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Install Google Service ?");
            builder.setCancelable(false);
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens the Play Store details page for Play services through the
                            // market scheme.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                   + GOOGLE_PLAY_SERVICE_FRAMEWORK_PACKAGE_NAME));
                            // A device with no handler for the market link throws
                            // ActivityNotFoundException; it is logged, and the activity is
                            // finished anyway.
                            try {
                                getContext().startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            // Finishes the hosting activity after the install attempt, so the user
                            // leaves this screen whether or not the store opened.
                            getActivity().finish();
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                            // Consumes the Back key with a toast, so the dialog can only be left
                            // through its buttons.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                ToastUtil.show(getActivity(), "please install google service");
                                return true;
                            }
                            return false;
                        }
                    });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel only dismisses the dialog; the map stays uninitialised.
                    dialogInterface.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (!CommonUtils.checkPackage(getActivity(), GOOGLE_PLAY_STORE_PACKAGE_NAME)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Install Google Store?");
            // Unlike the Play services dialog, this one may be dismissed by touching outside or
            // Back, but Back is still consumed by the key listener below.
            builder.setCancelable(true);
            builder.setPositiveButton(
                            "Install",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GOOGLE_PLAY_STORE_PACKAGE_NAME));
                                    try {
                                        getActivity().startActivity(i);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    getActivity().finish();
                                }
                            })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                            // Back is consumed and answered with a toast, mirroring the Play
                            // services dialog.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                ToastUtil.show(getActivity(), "please install google store");
                                return true;
                            }
                            return false;
                        }
                    });
            AlertDialog messageTB = builder.create();
            messageTB.show();

        } else {
            // Both packages are installed, so the map can be initialised with the activity
            // context.
            initMap(getActivity());
        }
    }

    /**
     * MapsInitializer.initialize must run before BitmapDescriptorFactory can create descriptors,
     * so initBitmapDescriptor follows it inside the same try; if initialisation throws, the
     * descriptors stay null and getMapAsync is still called.
     */
    private void initMap(Context context) {
        try {
            MapsInitializer.initialize(context);
            initBitmapDescriptor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getMapAsync(this);
    }

    /**
     * The map object is stored before the permission check, so drawing methods work even without
     * location permission, but then click, marker-loaded and ready listeners are not registered
     * and onMapReadyListener is not told.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Returns only when both fine and coarse location are denied; either one granted is enough
        // to continue.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return ;
        }
        Log.d("Hedd","异步获取地图对象");
        mGoogleMap.setOnMapClickListener(this);
        mGoogleMap.setIndoorEnabled(true);
        mGoogleMap.getUiSettings();
        mGoogleMap.setOnMapLoadedCallback(this);
        // The host is notified last, after the click and loaded listeners are in place.
        if (onMapReadyListener != null) {
            onMapReadyListener.onMapReady();
        }
    }

    /**
     * The null check on biDescriptor makes this run once; all six descriptors are created
     * together, so one being set implies the rest are.
     */
    private void initBitmapDescriptor() {

        if (biDescriptor == null) {
            biDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.new_position_icon);
            lbsDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_loc_lbs);
            gpsDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_loc_gps);
            wifiDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_loc_wifi);
            start = BitmapDescriptorFactory.fromResource(R.drawable.start_point);
            end = BitmapDescriptorFactory.fromResource(R.drawable.end_point);
        }
    }

    /**
     * The lifecycle forwarders below call the matching MapView method and log any exception
     * instead of letting it reach the host.
     */
    @Override
    public void onMapCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            LogUtil.e(TAG + "->onCreate:" + e);
        }
    }

    @Override
    public void onMapStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            LogUtil.e(TAG + "->onMapStart:" + e);
        }
    }

    @Override
    public void onMapResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            LogUtil.e(TAG + "->onResume:" + e);
        }
    }

    @Override
    public void onMapPause() {
        try {
            super.onPause();
        } catch (Exception e) {
            LogUtil.e(TAG + "->onPause:" + e);
        }
    }

    @Override
    public void onMapLowMemory() {
        try {
            super.onLowMemory();
        } catch (Exception e) {
            LogUtil.e(TAG + "->onLowMemory:" + e);
        }
    }

    @Override
    public void onMapStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            LogUtil.e(TAG + "->onStop:" + e);
        }
    }

    /**
     * After the map is destroyed, location updates are removed and the client disconnected and
     * dropped, so a later requestLocation builds a new client.
     */
    @Override
    public void onMapDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            LogUtil.e(TAG + "->onDestroy:" + e);
        }

        if (mLocationClient != null) {
            // Removing updates can throw when the client is not connected; the exception is
            // printed and disconnect still runs.
            try {
                LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLocationClient.disconnect();
            mLocationClient = null;
        }
    }

    /**
     * Not wrapped in try, so an exception from MapView's state saving reaches the caller.
     */
    @Override
    public void onMapSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Casts the view's context; the view must be built with an Activity context or this cast
     * fails.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }

    @Override
    public void getDevicePosistion(User user) {

    }

    @Override
    public void moveToCenter(double latitude, double longitude) {
    }

    /**
     * Centres on the last phone location or zone default at zoom 15.5, without animation; nothing
     * happens before a default centre is set or the map is ready.
     */
    private void moveToDefaultCenter() {
        if (mDefaultCenter != null && mGoogleMap != null) {
            CameraPosition position = new CameraPosition.Builder()
                    .target(mDefaultCenter)
                    .zoom(15.5f)
                    .build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    @Override
    public void setDefaultCenter(double lat, double lon) {
        this.mDefaultCenter = new LatLng(lat, lon);
    }

    @Override
    public void setIsThumal(boolean isThumal) {
        this.isThumal = isThumal;

    }

    /**
     * Resets the single-device overlays and the all-devices bookkeeping, then mGoogleMap.clear
     * removes every marker, circle and polyline from the map. The info marker is only hidden here
     * because clear removes it afterwards.
     */
    private void clearMap() {
        if (mCircle != null) {
            mCircle.remove();
            mCircle = null;
        }
        if (mShowInfoMarker != null) {
            mShowInfoMarker.hideInfoWindow();
            mShowInfoMarker = null;
        }
        if (markerHashMap!=null&& markerHashMap.size()!=0){
            markerHashMap.clear();
        }
        if (holderPositions!=null&&holderPositions.size()!=0){
            holderPositions.clear();
        }

        if (mGoogleMap!=null) mGoogleMap.clear();
    }

    @Override
    public void setMapClickAble(boolean mapClickAble) {
        this.mapClickAble = mapClickAble;
    }

    @Override
    public void setMapOnClickListener(MapOnClickListener mapOnClickListener) {
        this.mapOnClickListener = mapOnClickListener;
    }

    @Override
    public void setOnMapReadyListener(OnMapReadyListener listener) {
        this.onMapReadyListener = listener;
    }

    @Override
    public void setMapLoadedListener(MapLoadedListener listener) {
        this.mMapLoadedListener = listener;
    }

    @Override
    public void setOnDeviceLocationGet(OnGetDeviceLocation onGetDeviceLocation) {
        this.onGetDeviceLocation = onGetDeviceLocation;
    }

    @Override
    public void setOnLocationMarkerClick(OnLocationMarkerClick listener) {
        this.onLocationMarkerClick = listener;
    }

    /**
     * Switches between satellite and normal tiles; ignored before the map is ready.
     */
    @Override
    public void setMapType(boolean satellite) {
        if (mGoogleMap != null) {
            mGoogleMap.setMapType(satellite ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Reports false while the map is not ready.
     */
    @Override
    public boolean isSatelliteMap() {
        return mGoogleMap != null && mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE;
    }

    /**
     * Radius 0 makes showLoc skip the accuracy circle; the small location icon replaces the
     * avatar.
     */
    @Override
    public void showPosistionWithoutRadius(HolderInfo device, HolderPosition data) {
        if (mGoogleMap == null) return;
        hasLoc = true;
        showLoc(BitmapDescriptorFactory.fromResource(R.drawable.icon_loc_small), data, 0);
    }

    /**
     * Draws one device with an avatar marker and an accuracy circle, recentring the camera through
     * showLoc.
     */
    @Override
    public void showPosistion(HolderInfo device, HolderPosition data) {
        if (mGoogleMap == null) {
            return;
        }
        hasLoc = true;
        // The accuracy is clamped to 250 m for the circle: 400 gives 250, 80 stays 80, and 0 or
        // less draws no circle.
        int radius = data.getAccuracy();
        radius = radius > 250 ? 250 : radius;

        // Reuses the cached icon only for the same HolderInfo instance; any other object, even for
        // the same holder, takes the loading path.
        if (mHeadBitmapPair != null && mHeadBitmapPair.first == device) {
            showLoc(mHeadBitmapPair.second, data, radius);
        } else {

            // getMarkerView inflates the shared layout if needed, so mMarkerView is non-null when
            // the callbacks below render it.
            CircleImageView mIvhead = (CircleImageView) getMarkerView().findViewById(R.id.iv_head_bg);

            // Default avatar: generic when sex is unknown, else boy or girl; elderly-device types
            // switch to male or female elderly art, with unknown sex treated as male.
            int defAvatarRes = device.getSex() == null ? R.drawable.avatar_def : (device.isBoy() ? R.drawable.avatar_1_holder_boy : R.drawable.avatar_1_holder_girl);
            if (DeviceAdapter.isOldManDevice(device.getDevicetype())) {
                defAvatarRes = device.getSex() == null || device.isBoy() ? R.drawable.avator_old_male : R.drawable.avator_old_female;
            }
            // Copies to effectively final locals so the anonymous callback can capture them.
            int finalDefAvatarRes = defAvatarRes;
            int finalRadius = radius;

            device.showHeadOnImageView(getContext(), mIvhead, new ImageUtils.ImageLoadCallback<ImageView>() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadCompleted(ImageView view, String imageUri, Bitmap loadedImage) {
                    if (data.getState() != 1&&needDrawHeadOnLine) {//若不在线
                        Log.d("GET_ALL_DEVICES","更新在线状态不在线");
                        // dealBitmap produces the grayed avatar that marks an offline device
                        // before the view is rendered.
                        loadedImage = ScreenUtils.dealBitmap(loadedImage);
                        mIvhead.setImageBitmap(loadedImage);
                    }
                    // The whole layout, frame and avatar, is rendered to a bitmap because marker
                    // icons need a bitmap, not a view.
                    BitmapDescriptor markerHeadBitmap = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(mMarkerView));
                    showLoc(markerHeadBitmap, data, finalRadius);
                }

                @Override
                public void onLoadFailed(ImageView view, String imageUri, Drawable failDrawable) {
                    if (data.getState() != 1&&needDrawHeadOnLine) {//若不在线
                        Log.d("GET_ALL_DEVICES","更新在线状态不在线");
                        // The resource bitmap is copied as mutable ARGB_8888 before graying, since
                        // decoded resources may be immutable.
                        Bitmap grayBitmap = BitmapFactory.decodeResource(getContext().getResources(), finalDefAvatarRes).copy(Bitmap.Config.ARGB_8888, true);
                        grayBitmap = ScreenUtils.dealBitmap(grayBitmap);
                        mIvhead.setImageBitmap(grayBitmap);
                    }
                    mHeadTmpBitmap = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(getMarkerView()));
                    showLoc(mHeadTmpBitmap, data, finalRadius);
                }
            });
        }
    }

    /**
     * Redraws every holder from the database at its position in holders, keyed by holder id.
     * clickHolder must be non-null: its id picks the selected layout and z-index for each device.
     */
    @Override
    public void showAllDevicesPosistion(HashMap<Long, HolderPosition> holders, User user, boolean isThumal, HolderInfo clickHolder) {
        Log.d("GET_ALL_DEVICES","更新显示位置");
        // User and clicked holder are stored before the ready check, so they are kept even when
        // nothing is drawn yet.
        this.currUser= user;
        List<HolderInfo> temps = DBHelper.getHolders();
        this.clickHolder = clickHolder;

        if (mGoogleMap == null) {
            return;
        }

        // clear wipes all overlays first; markers are then recreated, since markerHashMap is
        // emptied as well.
        if (mGoogleMap!=null) this.clear();

        // Routes marker taps to onMarkerClick, which restyles markers and recentres on the tapped
        // one.
        mGoogleMap.setOnMarkerClickListener(this);
        markerHashMap.clear();
        holderPositions.clear();

        hasLoc = true;
        for (HolderInfo device : temps) {
            Log.d("GET_ALL_DEVICES","showAllDevicesPosistion:"+device.toString());
            final HolderPosition data = holders.get(device.getHolderId());
            // The position is added before the null check, so holderPositions lines up with the
            // holder list, nulls included.
            holderPositions.add(data);

            if (data == null) {
                continue;
            }
            int radius = data.getAccuracy();
            radius = radius > 250 ? 250 : radius;


            // Home-screen mode uses its own selected and unselected layouts; otherwise the regular
            // head layouts are used.
            if (isThumal) {
                // A new view is inflated per device because the avatar loads asynchronously and
                // each callback renders its own view later.
                View itemHeaderView = LayoutInflater.from(this.getContext()).inflate(clickHolder.getHolderId() == data.getHolderId() ? R.layout.map_device_selected_head_icon : R.layout.map_k7_head_home_icon, null);
                CircleImageView mIvhead = itemHeaderView.findViewById(R.id.iv_head_bg);
                int defAvatarRes = device.getSex() == null ? R.drawable.avatar_def : (device.isBoy() ? R.drawable.avatar_1_holder_boy : R.drawable.avatar_1_holder_girl);
                if (DeviceAdapter.isOldManDevice(device.getDevicetype())) {
                    defAvatarRes = device.getSex() == null || device.isBoy() ? R.drawable.avator_old_male : R.drawable.avator_old_female;
                }
                // Shows the default avatar at once, so a failed load still renders the fallback
                // image.
                mIvhead.setImageResource(defAvatarRes);
                int finalDefAvatarRes = defAvatarRes;
                int finalRadius = radius;
                device.showHeadOnImageView(getContext(), mIvhead, new ImageUtils.ImageLoadCallback<ImageView>() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadCompleted(ImageView view, String imageUri, Bitmap loadedImage) {
                        if (data.getState() != 1) {//若不在线
                            Log.d("GET_ALL_DEVICES","更新在线状态不在线");
                            loadedImage = ScreenUtils.dealBitmap(loadedImage);
                            mIvhead.setImageBitmap(loadedImage);
                        }
                        BitmapDescriptor markerHeadBitmap = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(itemHeaderView));
                        // The selection test reads the field clickHolder at callback time, so a
                        // tap that lands before the image loads decides which z-index is used.
                        showMarker(markerHeadBitmap, device, data, finalRadius,GoogleMapView.this.clickHolder.getHolderId() == data.getHolderId() ? selectedZindex : unselectedZindex);
                    }

                    @Override
                    public void onLoadFailed(ImageView view, String imageUri, Drawable failDrawable) {
                        mHeadTmpBitmap = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(itemHeaderView));
                        if (data.getState() != 1) {//若不在线
                            Log.d("GET_ALL_DEVICES","更新在线状态不在线");
                            Bitmap grayBitmap = BitmapFactory.decodeResource(getContext().getResources(), finalDefAvatarRes).copy(Bitmap.Config.ARGB_8888, true);
                            grayBitmap = ScreenUtils.dealBitmap(grayBitmap);
                            mIvhead.setImageBitmap(grayBitmap);
                        }
                        BitmapDescriptor markerHeadBitmap1 = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(itemHeaderView));
                        // In this branch the z-index is 1 for the clicked holder and 0 otherwise.
                        showMarker(markerHeadBitmap1, device, data, finalRadius,GoogleMapView.this.clickHolder.getHolderId() == data.getHolderId() ? 1:0);
                    }
                });
            } else {
                View itemHeaderView = LayoutInflater.from(this.getContext()).inflate(clickHolder.getHolderId() == data.getHolderId() ? R.layout.map_k7_head_selected_icon : R.layout.map_k7_head_icon, null);
                CircleImageView mIvhead = itemHeaderView.findViewById(R.id.iv_head_bg);
                int defAvatarRes = device.getSex() == null ? R.drawable.avatar_def : (device.isBoy() ? R.drawable.avatar_1_holder_boy : R.drawable.avatar_1_holder_girl);
                if (DeviceAdapter.isOldManDevice(device.getDevicetype())) {
                    defAvatarRes = device.getSex() == null || device.isBoy() ? R.drawable.avator_old_male : R.drawable.avator_old_female;
                }
                mIvhead.setImageResource(defAvatarRes);
                int finalDefAvatarRes = defAvatarRes;
                int finalRadius = radius;
                device.showHeadOnImageView(getContext(), mIvhead, new ImageUtils.ImageLoadCallback<ImageView>() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadCompleted(ImageView view, String imageUri, Bitmap loadedImage) {
                        if (data.getState() != 1) {//若不在线
                            Log.d("GET_ALL_DEVICES","更新在线状态不在线");
                            loadedImage = ScreenUtils.dealBitmap(loadedImage);
                            mIvhead.setImageBitmap(loadedImage);
                        }


                        BitmapDescriptor markerHeadBitmap = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(itemHeaderView));
                        // Here the selected marker gets z-index 1 and others 0; the failure path
                        // below uses selectedZindex and unselectedZindex.
                        showMarker(markerHeadBitmap, device, data, finalRadius,GoogleMapView.this.clickHolder.getHolderId() == data.getHolderId() ? 1:0);
                    }

                    @Override
                    public void onLoadFailed(ImageView view, String imageUri, Drawable failDrawable) {
                        mHeadTmpBitmap = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(itemHeaderView));
                        if (data.getState() != 1) {//若不在线
                            Log.d("GET_ALL_DEVICES","更新在线状态不在线");
                            Bitmap grayBitmap = BitmapFactory.decodeResource(getContext().getResources(), finalDefAvatarRes).copy(Bitmap.Config.ARGB_8888, true);
                            grayBitmap = ScreenUtils.dealBitmap(grayBitmap);
                            mIvhead.setImageBitmap(grayBitmap);
                        }
                        BitmapDescriptor markerHeadBitmap1 = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(itemHeaderView));
                        showMarker(markerHeadBitmap1, device, data, finalRadius,GoogleMapView.this.clickHolder.getHolderId() == data.getHolderId() ? selectedZindex:unselectedZindex);
                    }
                });

            }
        }
    }

    /**
     * Like showPosistion but keeps the camera where it is on a successful load; devices are not
     * grayed here.
     */
    @Override
    public void showPosistionNoMove(HolderInfo device, HolderPosition data) {


        if (mGoogleMap == null) return;
        hasLoc = true;
        int radius = data.getAccuracy();
        radius = radius > 250 ? 250 : radius;
        if (mHeadBitmapPair != null && mHeadBitmapPair.first == device) {
            showLoc(mHeadBitmapPair.second, data, radius);
        } else {
            CircleImageView mIvhead = (CircleImageView) getMarkerView().findViewById(R.id.iv_head_bg);

                int defAvatarRes = device.getSex() == null ? R.drawable.avatar_def : (device.isBoy() ? R.drawable.avatar_1_holder_boy : R.drawable.avatar_1_holder_girl);
                if (DeviceAdapter.isOldManDevice(device.getDevicetype())) {
                    defAvatarRes = device.getSex() == null || device.isBoy() ? R.drawable.avator_old_male : R.drawable.avator_old_female;
                }
                mIvhead.setImageResource(defAvatarRes);
                int finalRadius = radius;
                device.showHeadOnImageView(getContext(), mIvhead, new ImageUtils.ImageLoadCallback<ImageView>() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadCompleted(ImageView view, String imageUri, Bitmap loadedImage) {
                        BitmapDescriptor markerHeadBitmap = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(mMarkerView));
                        // Caches the rendered icon for this holder instance, so the next call for
                        // the same object skips loading.
                        mHeadBitmapPair = new Pair<>(device, markerHeadBitmap);
                        showNoMoveLoc(mHeadBitmapPair.second, data, finalRadius);
                    }

                    @Override
                    public void onLoadFailed(ImageView view, String imageUri, Drawable failDrawable) {
                        mHeadTmpBitmap = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(getMarkerView()));
                        // On failure this falls back to showLoc, which does recentre the camera.
                        showLoc(mHeadTmpBitmap, data, finalRadius);
                    }
                });


        }

    }


    /**
     * Draws a device as offline: the avatar is loaded with Glide, grayed unconditionally, cached
     * and shown through showLoc.
     */
    @Override
    public void showPosistionOffline(final HolderInfo device, final HolderPosition data) {

        if (mGoogleMap == null) return;
        hasLoc = true;

        int radius = data.getAccuracy();
        radius = radius > 250 ? 250 : radius;
        CircleImageView mIvhead = (CircleImageView) getMarkerView().findViewById(R.id.iv_head_bg);

        int defAvatarRes = device.getSex() == null ? R.drawable.avatar_def : (device.isBoy() ? R.drawable.avatar_1_holder_boy : R.drawable.avatar_1_holder_girl);
        if (DeviceAdapter.isOldManDevice(device.getDevicetype())) {
            defAvatarRes = device.getSex() == null || device.isBoy() ? R.drawable.avator_old_male : R.drawable.avator_old_female;
        }

        mIvhead.setImageResource(defAvatarRes);
        int finalRadius = radius;
        // The avatar URL is a fixed host prefix joined to the holder's avatar path.
        String url = "https://www.avatar-server.example" + device.getAvatar();
        GlideUtil.loadImageAsBitmap(getActivity(), url, mIvhead, defAvatarRes, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                Log.d(TAG, "调用灰度");
                Bitmap grayBitmap = ScreenUtils.dealBitmap(resource);
                mIvhead.setImageBitmap(grayBitmap);
                BitmapDescriptor markerHeadBitmap = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(mMarkerView));
                mHeadBitmapPair = new Pair<>(device, markerHeadBitmap);
                // The marker, accuracy circle and camera are always redrawn for this device's
                // position.
                showLoc(mHeadBitmapPair.second, data, finalRadius);
            }
        });
    }

    /**
     * Drawing starts with clearMap, so the map ends up holding just this marker and, when radius
     * is above 0, its circle. The position is serialised into the snippet so onMarkerClick can
     * rebuild it. The camera jumps to the point at zoom 15.5 without animation.
     */
    private void showLoc(BitmapDescriptor mHeadBitmap, HolderPosition data, int radius) {
        clearMap();
        LatLng latLng = new LatLng(data.getLatitude(), data.getLongitude());
        MarkerOptions markerOption = new MarkerOptions()
                .position(latLng)
                .snippet(JsonUtil.toJson(data))
                .icon(mHeadBitmap);
        // Showing the info window renders the marker's snippet in the map's default window.
        mShowInfoMarker = (Marker) mGoogleMap.addMarker(markerOption);
        mShowInfoMarker.showInfoWindow();
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(data.getLatitude(), data.getLongitude()))
                .zoom(15.5f)
                .build();
        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        if (radius > 0) {
            // The circle radius is in metres, centred on the marker, outlined in the main colour
            // and filled with the press colour.
            mCircle = mGoogleMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(radius)
                    .strokeWidth(2f)
                    .strokeColor(getResources().getColor(R.color.main_color))
                    .fillColor(getResources().getColor(R.color.press_color)));
        } else {
            mCircle = null;
        }
    }

    /**
     * Same drawing as showLoc but leaves the camera untouched.
     */
    private void showNoMoveLoc(BitmapDescriptor mHeadBitmap, HolderPosition data, int radius) {
        clearMap();
        LatLng latLng = new LatLng(data.getLatitude(), data.getLongitude());
        MarkerOptions markerOption = new MarkerOptions()
                .position(latLng)
                .snippet(JsonUtil.toJson(data))
                .icon(mHeadBitmap);
        mShowInfoMarker = (Marker) mGoogleMap.addMarker(markerOption);
        mShowInfoMarker.showInfoWindow();
        if (radius > 0) {
            mCircle = mGoogleMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(radius)
                    .strokeWidth(2f)
                    .strokeColor(getResources().getColor(R.color.main_color))
                    .fillColor(getResources().getColor(R.color.press_color)));
        } else {
            mCircle = null;
        }
    }

    /**
     * Adds or updates one holder's marker without clearing the map, so the all-devices view can
     * build up marker by marker as avatars finish loading.
     */
    private void showMarker(BitmapDescriptor mHeadBitmap, HolderInfo device, HolderPosition data, int radius,int zIndex) {

        LatLng latLng = new LatLng(data.getLatitude(), data.getLongitude());

        MarkerOptions markerOption = new MarkerOptions()
                .position(latLng)
                .snippet(JsonUtil.toJson(data))
                .icon(mHeadBitmap);

        // An existing marker for this holder is moved and restyled instead of being duplicated,
        // which keeps one marker per map key.
        Marker mMarker = markerHashMap.get(device);
        if (mMarker == null) {
            mMarker = (Marker) mGoogleMap.addMarker(markerOption);
            markerHashMap.put(device, mMarker);
        } else {

            mMarker.setPosition(latLng);
            mMarker.setSnippet(JsonUtil.toJson(data));
            mMarker.setIcon(mHeadBitmap);
        }
        mMarker.setZIndex(zIndex);

        // The map shows one info window at a time, so the holder drawn last keeps its window open.
        mMarker.showInfoWindow();

        // Circles are left out for the location map type; otherwise a new circle is added per call
        // while mCircle keeps only the latest one, and earlier circles stay until the map is
        // cleared.
        if (mapFunctionType != Constants.Extras.MAP_TYPE_LOCATION) {
            if (radius > 0) {

                mCircle = mGoogleMap.addCircle(new CircleOptions()
                        .center(latLng)
                        .radius(radius)
                        .strokeWidth(2f)
                        .strokeColor(getResources().getColor(R.color.main_color))
                        .fillColor(getResources().getColor(R.color.press_color)));

            } else {
                mCircle = null;
            }
        }

    }

    /**
     * Builds a bounds update around every history point with 25 px padding and arms onCameraMove
     * to play it. It is reached from setHistoryPositions only with a non-empty list, which
     * LatLngBounds.Builder.build needs to have at least one point.
     */
    private void moveCameraUpdate() {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        if (mHisLocList != null && !mHisLocList.isEmpty()) {
            for (int j = 0; j < mHisLocList.size(); j++) {
                final HolderPosition data = mHisLocList.get(j);
                boundsBuilder.include(new LatLng(data.getLatitude(), data.getLongitude()));
            }
        }
        cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 25);
        isMoved = false;
        // The bounds update is not applied here; it runs on the next camera move after this, so
        // the moveCamera in setHistoryPositions, which runs before this posted call, does not
        // trigger it.
        mGoogleMap.setOnCameraMoveListener(this);
    }

    /**
     * Builds the location client once, then either asks for updates directly or connects and lets
     * onConnected ask.
     */
    @Override
    public void requestLocation() {
        if (mLocationClient == null)
            mLocationClient = new GoogleApiClient.Builder(getContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        if (mLocationClient.isConnected()) {
            requestLocationInternal();
        } else {
            mLocationClient.connect();
        }
    }

    /**
     * clearMap already clears the map when it is ready; the second clear is a no-op on an empty
     * map.
     */
    @Override
    public void clear() {
        clearMap();
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
    }

    /**
     * Returning false keeps the map's default my-location button behaviour.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    @Override
    public void onMyLocationClick(Location location) {

    }

    /**
     * Applies the caller's camera update; ignored before the map is ready.
     */
    @Override
    public void moveCamera(CameraUpdate cu) {
        if (null != mGoogleMap) {
            mGoogleMap.moveCamera(cu);
        }
    }

    /**
     * Fits the camera to bounds with the given padding in pixels; this form of newLatLngBounds
     * needs the map view to have been laid out.
     */
    @Override
    public void moveCameraToBounds(LatLngBounds bounds, int padding) {
        if (mGoogleMap != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            mGoogleMap.moveCamera(cu);
        }
    }


    /**
     * Requests updates only when the client is connected and location permission is granted;
     * otherwise the call is silently dropped. Low-power priority favours coarse network fixes over
     * GPS.
     */
    private void requestLocationInternal() {
        if (mLocationClient != null && mLocationClient.isConnected() && PermissionUtil.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            LocationRequest request = LocationRequest.create();
            request.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
            request.setPriority(LocationRequest.PRIORITY_LOW_POWER);
            request.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, request, this);
        }
    }

    /**
     * Stops updates but keeps the client connected, so requestLocation can resume them directly.
     */
    @Override
    public void cancelLocation() {
        if (mLocationClient != null && mLocationClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
        }
    }

    /**
     * Forwards the map-loaded event to the host; it is registered in onMapReady only when location
     * permission is held.
     */
    @Override
    public void onMapLoaded() {
        if (mMapLoadedListener != null) {
            mMapLoadedListener.onMapLoaded();
        }
    }

    /**
     * Reached after requestLocation connects the client; this is where the pending location
     * request is made.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        requestLocationInternal();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogUtil.d(TAG + "->onConnectionSuspended:" + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        LogUtil.e(TAG + "->onConnectionFailed:" + result);
    }

    /**
     * Every fix becomes the default centre, but the camera follows it only while no device
     * location has been drawn, so the phone's position serves as a fallback view.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d("Hepp","请求定位手机位置");
        setDefaultCenter(location.getLatitude(),location.getLongitude());
        if (!hasLoc) {
            moveToDefaultCenter();
        }
    }

    /**
     * Converts at most MAX_POLY_POINTS positions into one polyline in the history colour, 5 px
     * wide; a list of 1200 positions draws its first 1000. Any earlier mPolyline reference is
     * replaced, not removed.
     */
    private void startDrawbleLine(List<HolderPosition> mLastPosList) {
        if (mGoogleMap == null) {
            return;
        }

        List<LatLng> polys = new ArrayList<LatLng>();
        for (int i = 0; i < mLastPosList.size() && i < MAX_POLY_POINTS; i++) {
            polys.add(new LatLng(mLastPosList.get(i).getLatitude(),
                    mLastPosList.get(i).getLongitude()));
        }
        PolylineOptions options = new PolylineOptions().color(getResources().getColor(R.color.history_map_line)).width(5f);
        options.addAll(polys);
        mPolyline = mGoogleMap.addPolyline(options);
    }

    /**
     * Drawing a line adds a new polyline; hiding removes the one drawn last.
     */
    @Override
    public void setHistoryPositionsLine(List<HolderPosition> data, boolean showLine) {
        if (showLine) {
            startDrawbleLine(data);
        } else {
            if (mPolyline != null) mPolyline.remove();
        }
    }

    /**
     * Inflated once and reused, so every single-device icon is rendered from the same view.
     */
    private View getMarkerView() {
        if (mMarkerView == null) {
            mMarkerView = LayoutInflater.from(getContext()).inflate(R.layout.map_k7_head_icon, null);
        }
        return mMarkerView;
    }

    /**
     * Inflates a fresh phone marker layout on each call, picking the home-screen variant when
     * isThumal is set.
     */
    private View getPhoneMarkerView() {
        if (isThumal) {
            mDeviceLocationMarkerView = LayoutInflater.from(getContext()).inflate(R.layout.map_phone_home_head_icon, null);
        } else {
            mDeviceLocationMarkerView = LayoutInflater.from(getContext()).inflate(R.layout.map_phone_head_icon, null);
        }
        return mDeviceLocationMarkerView;
    }

    /**
     * Returns an icon for the holder right away from the shared marker view. On a cache miss the
     * default avatar is set first and the real avatar loads in the background; when it arrives,
     * the icon is cached and pushed onto mShowInfoMarker if one is on the map.
     */
    private BitmapDescriptor getCustomeBitmapDescriptor(HolderInfo device) {
        if (mHeadBitmapPair != null && mHeadBitmapPair.first == device) {
            return mHeadBitmapPair.second;
        } else {
            CircleImageView mIvhead = (CircleImageView) getMarkerView().findViewById(R.id.iv_head_bg);
            int defAvatarRes = device.getSex() == null ? R.drawable.avatar_def : (device.isBoy() ? R.drawable.avatar_1_holder_boy : R.drawable.avatar_1_holder_girl);
            if (DeviceAdapter.isOldManDevice(device.getDevicetype())) {
                defAvatarRes = device.getSex() == null || device.isBoy() ? R.drawable.avator_old_male : R.drawable.avator_old_female;
            }

            mIvhead.setImageResource(defAvatarRes);

            device.showHeadOnImageView(getContext(), mIvhead, new ImageUtils.ImageLoadCallback<ImageView>() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadCompleted(ImageView view, String imageUri, Bitmap loadedImage) {
                    // The marker may already be gone when the load finishes; the icon is only
                    // cached and applied when one exists.
                    if (mShowInfoMarker != null) {
                        mHeadBitmapPair = new Pair<>(device, BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(mMarkerView)));
                        if (mShowInfoMarker != null)
                            mShowInfoMarker.setIcon(mHeadBitmapPair.second);
                    }
                }
                @Override
                public void onLoadFailed(ImageView view, String imageUri, Drawable failDrawable) {
                }
            });
        }
        // This renders mMarkerView even on the cached branch, so it assumes getMarkerView has been
        // called earlier.
        return BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(mMarkerView));
    }

    /**
     * Draws a safety zone: the holder's marker at the zone centre with a circle of the given
     * radius in metres, not clamped.
     */
    @Override
    public void showSecurityZone(HolderInfo mHolderInfo, double lat, double lon, double radius, boolean isInitZoom) {

        if (mGoogleMap == null) return;
        clearMap();
        Log.e("显示安全区位置 ", " lat == " + lat + "  lon == " + lon);
        // A centre of exactly 0,0 counts as no zone: nothing is drawn, hasLoc is reset so the
        // phone location can take over, and the camera goes to the default centre.
        if (lat == 0d && lon == 0d) {
            hasLoc = false;
            moveToDefaultCenter();
        } else {
            hasLoc = true;
            LatLng latLng = new LatLng(lat, lon);

            // The icon may show the default avatar at first; getCustomeBitmapDescriptor swaps in
            // the real one through mShowInfoMarker once loaded.
            BitmapDescriptor customeBitmap = getCustomeBitmapDescriptor(mHolderInfo);

            MarkerOptions markerOption = new MarkerOptions()
                    .position(latLng)
                    .icon(customeBitmap);

            mShowInfoMarker = (Marker) mGoogleMap.addMarker(markerOption);

            mCircle = mGoogleMap.addCircle(new CircleOptions()
                    .center(latLng)
                    .radius(radius)
                    .strokeWidth(2f)
                    .strokeColor(getResources().getColor(R.color.main_color))
                    .fillColor(getResources().getColor(R.color.press_color)));

            mShowInfoMarker.showInfoWindow();

            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(lat, lon))
                    .zoom(15.5f)
                    .build();
            // The first display jumps straight to the zone; later updates animate to it.
            if (isInitZoom) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
            } else {
                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
            }
        }
    }

    /**
     * Stores the callback that onMapClick uses to resolve the address of a tapped point.
     */
    @Override
    public void setAddressCallback(AddressCallback callback) {
        mSecZoneCallback = callback;
    }

    @Override
    public void getAddressAsync(double lat, double lon, AddressCallback callback) {
        reverseLatLng(getContext(), new LatLng(lat, lon), callback);
    }


    /**
     * Reverse-geocodes a point through SWHttpApi and reports the result on the callback.
     * onGetAddressStart is called before the request; failures, an empty results array and parse
     * errors all report 0,0 with success false and a null address.
     */
    public static void reverseLatLng(final Context context, final LatLng latlon, final AddressCallback mSecZoneCallback) {

        mSecZoneCallback.onGetAddressStart(latlon.latitude, latlon.longitude);

        // The request carries the locale language code; when it reads CN it is replaced by
        // zh-Hans, and the lower-cased copy decides the trimming below.
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if (language.toUpperCase().equals("CN")) language = "zh-Hans";
        final String languageStr = language.toLowerCase();

        SWHttpApi.queryAddressFromGoogle(new BaseApi.Callback() {
            @Override
            public void onFailure(Throwable t, ApiEnum apiEnum, Object obj) {
                mSecZoneCallback.onGetAddress(0.0, 0.0, false, null);
            }

            @Override
            public void onSuccess(Object data, ApiEnum apiEnum, Object o) {
                try {
                    // The response is parsed as Geocoding-style JSON; the first result's
                    // formatted_address is used.
                    JSONObject jsonObject = new JSONObject((String) data);
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    if (jsonArray.length() > 0) {
                        int index = 0;
                        jsonObject = jsonArray.getJSONObject(index);
                        String address = jsonObject.optString("formatted_address");
                        if (languageStr.equals("zh-Hans") || languageStr.equals("en")) {
                            // Cuts the text at the last comma-space: "12 Main St, Springfield,
                            // USA" becomes "12 Main St, Springfield".
                            index = address.lastIndexOf(", ");
                            if (index == -1) {
                                // With no comma, colon-space is collapsed and the cut falls at the
                                // last space: "Area: North Gate" becomes "Area:North Gate" and
                                // then "Area:North".
                                address = address.replace(": ", ":");
                                index = address.lastIndexOf(" ");
                            }
                            if (index != -1) {
                                address = address.substring(0, index);
                            }
                        }

                        // Success reports the requested coordinates, not coordinates from the
                        // response.
                        mSecZoneCallback.onGetAddress(latlon.latitude, latlon.longitude, true, address);
                    } else {
                        mSecZoneCallback.onGetAddress(0.0, 0.0, false, null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mSecZoneCallback.onGetAddress(0.0, 0.0, false, null);
                }
            }
        }, language, latlon.latitude, latlon.longitude);


    }

    /**
     * Draws a history track: markers for the points, camera on the last point, an optional line,
     * and a posted bounds animation. An empty or null list just centres on the default point.
     */
    @Override
    public void setHistoryPositions(HolderInfo mHolderInfo, List<HolderPosition> locList, boolean isShowLine, HistoryInterface historyInterface) {
        if (mGoogleMap == null) return;
        this.mHistoryInterface = historyInterface;
        // Clearing the map removes the previous track's markers and line before the new list is
        // stored.
        clearMap();
        mHisLocList = locList;
        if (locList != null && locList.size() > 0) {
            hasLoc = true;

            // Posted because newLatLngBounds needs the laid-out map; it also arms onCameraMove for
            // one bounds animation.
            post(() -> moveCameraUpdate());

            for (int i = 0; i < locList.size(); i++) {
                final HolderPosition data = locList.get(i);
                LatLng latLng = new LatLng(data.getLatitude(), data.getLongitude());
                Marker originMarker;
                // The last point is tested first, so a one-point list gets the end icon, not the
                // start icon.
                if (i == (locList.size() - 1)) {//终点
                    originMarker = mGoogleMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .snippet(JsonUtil.toJson(data))
                            .icon(end));
                } else if (i == 0) {//起点
                    originMarker = mGoogleMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .snippet(JsonUtil.toJson(data))
                            .icon(start));
                } else {//其他
                    BitmapDescriptor markerDescriptor = null;
                    // Location mode 0 uses the GPS icon, 2 the Wi-Fi icon, and 1, any other number
                    // or an unparseable value (default 1) the LBS icon.
                    int type = StringUtil.toInt(data.getLocationMode(), 1);
                    switch (type) {
                        case 0:
                            markerDescriptor = gpsDescriptor;
                            break;
                        case 2:
                            markerDescriptor = wifiDescriptor;
                            break;
                        case 1:
                        default:
                            markerDescriptor = lbsDescriptor;
                            break;
                    }
                    originMarker = mGoogleMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .snippet(JsonUtil.toJson(data))
                            .icon(markerDescriptor));
                }
                mHisMarkerList.add(originMarker);
            }
            // The camera starts on the newest point at zoom 15.5; the posted bounds update plays
            // later on camera movement.
            HolderPosition bestData = locList.get(locList.size() - 1);
            CameraPosition position = new CameraPosition.Builder()
                    .target(new LatLng(bestData.getLatitude(), bestData.getLongitude()))
                    .zoom(15.5f)
                    .build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));

            // A line needs at least two points.
            if (isShowLine && locList.size() > 1) {
                startDrawbleLine(locList);
            }

            mGoogleMap.setOnMarkerClickListener(this);
        } else {
            moveToDefaultCenter();
        }
    }

    /**
     * Moves the playback marker to the point at progress, keeping the current zoom. The previous
     * playback marker is removed first, so one playback marker stays on the map.
     */
    @Override
    public void setHistoryIndex(HolderInfo mHolderInfo, int progress) {
        if (mGoogleMap == null) return;
        if (mShowInfoMarker != null) {
            mShowInfoMarker.remove();
            mShowInfoMarker = null;
        }
        if (mHisLocList == null) return;


        // A progress past the end is clamped to the last point: with 10 points, progress 15 shows
        // index 9.
        if (progress < mHisLocList.size()) {
            LatLng latLng = new LatLng(mHisLocList.get(progress).getLatitude(), mHisLocList.get(progress).getLongitude());
            BitmapDescriptor customeBitmapDescriptor = getCustomeBitmapDescriptor(mHolderInfo);
            mShowInfoMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .snippet(JsonUtil.toJson(mHisLocList.get(progress)))
                    .icon(customeBitmapDescriptor));
            mHisMarkerList.add(mShowInfoMarker);
            CameraPosition position = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(mGoogleMap.getCameraPosition().zoom)
                    .build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
            mShowInfoMarker.showInfoWindow();
        } else {
            LatLng latLng = new LatLng(mHisLocList.get(mHisLocList.size() - 1).getLatitude(), mHisLocList.get(mHisLocList.size() - 1).getLongitude());

            BitmapDescriptor customeBitmapDescriptor = getCustomeBitmapDescriptor(mHolderInfo);
            mShowInfoMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .snippet(JsonUtil.toJson(mHisLocList.get(mHisLocList.size() - 1)))
                    .icon(customeBitmapDescriptor));
            mHisMarkerList.add(mShowInfoMarker);
            CameraPosition position = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(mGoogleMap.getCameraPosition().zoom)
                    .build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
            mShowInfoMarker.showInfoWindow();
        }
    }

    /**
     * Rebuilds the tapped marker's position from its JSON snippet. History listeners get the
     * point; location listeners also get the selection restyled and the camera moved onto the
     * marker at the current zoom. Returning false keeps the map's default tap behaviour, showing
     * the info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mHistoryInterface != null) {
            HolderPosition position = JsonUtil.toBean(marker.getSnippet(), HolderPosition.class);
            mHistoryInterface.onClickPos(position);
        }
        Log.d("2hEEP2","地图上的点被点击"+marker.getSnippet());
        if (onLocationMarkerClick != null) {
            Log.d("ClickMarker","marker:"+marker.getSnippet());
            HolderPosition position = JsonUtil.toBean(marker.getSnippet(), HolderPosition.class);
            onLocationMarkerClick.onLocMarkerClick(position);
            // Restyling needs the holder id from the parsed snippet, so it is skipped when parsing
            // yields null.
            if (position!=null){
                updateMarkerStatus(position);
            }
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(marker.getPosition())
                    .zoom(mGoogleMap.getCameraPosition().zoom)
                    .build();
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        return false;
    }

    /**
     * Restyles every marker in the all-devices view: the holder whose id matches gets the selected
     * icon and z-index, the rest the unselected ones. Holders are reloaded from the database, and
     * unselected ones use their last stored position to decide graying.
     */
    private void updateMarkerStatus(HolderPosition position) {
        for (Map.Entry<HolderInfo, Marker> entry : markerHashMap.entrySet()) {
            if (entry.getKey().getHolderId() == position.getHolderId()) {
                HolderInfo selectedHolder = DBHelper.getHolderById(entry.getKey().getHolderId());
                setSelectedIcon(selectedHolder, entry.getValue(), position);
            } else {
                HolderInfo holder = DBHelper.getHolderById(entry.getKey().getHolderId());
                HolderPosition disHolderPosition = DBHelper.getLastPosition(holder.getHolderId());
                Log.d("HolderPos","位置信息："+disHolderPosition.toString());
                setUnSelectedIcon(holder, entry.getValue(), disHolderPosition);
            }
        }
    }


    /**
     * Records the holder as clicked and rebuilds its marker icon from the selected layout. The
     * z-index is set at once, while the icon changes when the avatar load finishes.
     */
    private void setSelectedIcon(HolderInfo clickedHolder, Marker marker, HolderPosition holderPosition) {
        clickHolder=clickedHolder;
        if (isThumal) {
            View itemHeaderView = LayoutInflater.from(this.getContext()).inflate(R.layout.map_device_selected_head_icon, null);
            CircleImageView mIvhead = itemHeaderView.findViewById(R.id.iv_head_bg);
            int defAvatarRes = clickedHolder.getSex() == null ? R.drawable.avatar_def : (clickedHolder.isBoy() ? R.drawable.avatar_1_holder_boy : R.drawable.avatar_1_holder_girl);
            if (DeviceAdapter.isOldManDevice(clickedHolder.getDevicetype())) {
                defAvatarRes = clickedHolder.getSex() == null || clickedHolder.isBoy() ? R.drawable.avator_old_male : R.drawable.avator_old_female;
            }
            mIvhead.setImageResource(defAvatarRes);
            int finalDefAvatarRes = defAvatarRes;
            clickedHolder.showHeadOnImageView(getContext(), mIvhead, new ImageUtils.ImageLoadCallback<ImageView>() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadCompleted(ImageView view, String imageUri, Bitmap loadedImage) {

                    // Offline is taken from the passed position's state: anything other than 1
                    // grays the avatar.
                    if (holderPosition.getState() != 1) {//若不在线
                        loadedImage = ScreenUtils.dealBitmap(loadedImage);
                        mIvhead.setImageBitmap(loadedImage);
                    }
                    BitmapDescriptor markerHeadBitmap = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(itemHeaderView));
                    marker.setIcon(markerHeadBitmap);
                }

                @Override
                public void onLoadFailed(ImageView view, String imageUri, Drawable failDrawable) {

                    if (holderPosition.getState() != 1) {//若不在线
                        // Mutable ARGB_8888 copy of the default avatar, so it can be grayed.
                        Bitmap grayBitmap = BitmapFactory.decodeResource(getContext().getResources(), finalDefAvatarRes).copy(Bitmap.Config.ARGB_8888, true);
                        grayBitmap = ScreenUtils.dealBitmap(grayBitmap);
                        mIvhead.setImageBitmap(grayBitmap);
                    }
                    BitmapDescriptor markerHeadBitmap1 = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(itemHeaderView));
                    marker.setIcon(markerHeadBitmap1);
                }
            });
            marker.setZIndex(selectedZindex);
        } else {
            View itemHeaderView = LayoutInflater.from(this.getContext()).inflate(R.layout.map_k7_head_selected_icon, null);
            CircleImageView mIvhead = itemHeaderView.findViewById(R.id.iv_head_bg);
            int defAvatarRes = clickedHolder.getSex() == null ? R.drawable.avatar_def : (clickedHolder.isBoy() ? R.drawable.avatar_1_holder_boy : R.drawable.avatar_1_holder_girl);
            if (DeviceAdapter.isOldManDevice(clickedHolder.getDevicetype())) {
                defAvatarRes = clickedHolder.getSex() == null || clickedHolder.isBoy() ? R.drawable.avator_old_male : R.drawable.avator_old_female;
            }
            mIvhead.setImageResource(defAvatarRes);
            int finalDefAvatarRes = defAvatarRes;
            clickedHolder.showHeadOnImageView(getContext(), mIvhead, new ImageUtils.ImageLoadCallback<ImageView>() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadCompleted(ImageView view, String imageUri, Bitmap loadedImage) {
                    if (holderPosition.getState() != 1) {//若不在线
                        loadedImage = ScreenUtils.dealBitmap(loadedImage);
                        mIvhead.setImageBitmap(loadedImage);
                    }
                    BitmapDescriptor markerHeadBitmap = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(itemHeaderView));
                    marker.setIcon(markerHeadBitmap);
                }

                @Override
                public void onLoadFailed(ImageView view, String imageUri, Drawable failDrawable) {

                    if (holderPosition.getState() != 1) {//若不在线
                        Bitmap grayBitmap = BitmapFactory.decodeResource(getContext().getResources(), finalDefAvatarRes).copy(Bitmap.Config.ARGB_8888, true);
                        grayBitmap = ScreenUtils.dealBitmap(grayBitmap);
                        mIvhead.setImageBitmap(grayBitmap);
                    }
                    BitmapDescriptor markerHeadBitmap1 = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(itemHeaderView));
                    marker.setIcon(markerHeadBitmap1);
                }
            });
            marker.setZIndex(selectedZindex);
            Log.d("zIndex", " select zIndex:" + marker.getZIndex());
        }
    }

    /**
     * Rebuilds a marker icon from the unselected layout and lowers its z-index; the icon updates
     * asynchronously after the avatar loads, as in setSelectedIcon.
     */
    private void setUnSelectedIcon(HolderInfo holder, Marker marker, HolderPosition holderPosition) {
        if (isThumal) {
            View itemHeaderView = LayoutInflater.from(this.getContext()).inflate(R.layout.map_k7_head_home_icon, null);
            CircleImageView mIvhead = itemHeaderView.findViewById(R.id.iv_head_bg);
            int defAvatarRes = holder.getSex() == null ? R.drawable.avatar_def : (holder.isBoy() ? R.drawable.avatar_1_holder_boy : R.drawable.avatar_1_holder_girl);
            if (DeviceAdapter.isOldManDevice(holder.getDevicetype())) {
                defAvatarRes = holder.getSex() == null || holder.isBoy() ? R.drawable.avator_old_male : R.drawable.avator_old_female;
            }
            mIvhead.setImageResource(defAvatarRes);
            int finalDefAvatarRes = defAvatarRes;
            holder.showHeadOnImageView(getContext(), mIvhead, new ImageUtils.ImageLoadCallback<ImageView>() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadCompleted(ImageView view, String imageUri, Bitmap loadedImage) {
                    if (holderPosition.getState() != 1) {//若不在线
                        loadedImage = ScreenUtils.dealBitmap(loadedImage);
                        mIvhead.setImageBitmap(loadedImage);
                    }
                    BitmapDescriptor markerHeadBitmap = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(itemHeaderView));
                    marker.setIcon(markerHeadBitmap);
                }

                @Override
                public void onLoadFailed(ImageView view, String imageUri, Drawable failDrawable) {

                    if (holderPosition.getState() != 1) {//若不在线
                        Bitmap grayBitmap = BitmapFactory.decodeResource(getContext().getResources(), finalDefAvatarRes).copy(Bitmap.Config.ARGB_8888, true);
                        grayBitmap = ScreenUtils.dealBitmap(grayBitmap);
                        mIvhead.setImageBitmap(grayBitmap);
                    }

                    BitmapDescriptor markerHeadBitmap1 = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(itemHeaderView));
                    marker.setIcon(markerHeadBitmap1);
                }
            });
            marker.setZIndex(unselectedZindex);
        } else {
            View itemHeaderView = LayoutInflater.from(this.getContext()).inflate(R.layout.map_k7_head_icon, null);
            CircleImageView mIvhead = itemHeaderView.findViewById(R.id.iv_head_bg);
            int defAvatarRes = holder.getSex() == null ? R.drawable.avatar_def : (holder.isBoy() ? R.drawable.avatar_1_holder_boy : R.drawable.avatar_1_holder_girl);
            if (DeviceAdapter.isOldManDevice(holder.getDevicetype())) {
                defAvatarRes = holder.getSex() == null || holder.isBoy() ? R.drawable.avator_old_male : R.drawable.avator_old_female;
            }
            mIvhead.setImageResource(defAvatarRes);
            int finalDefAvatarRes = defAvatarRes;
            holder.showHeadOnImageView(getContext(), mIvhead, new ImageUtils.ImageLoadCallback<ImageView>() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadCompleted(ImageView view, String imageUri, Bitmap loadedImage) {
                    if (holderPosition.getState() != 1) {//若不在线
                        loadedImage = ScreenUtils.dealBitmap(loadedImage);
                        mIvhead.setImageBitmap(loadedImage);
                    }
                    BitmapDescriptor markerHeadBitmap = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(itemHeaderView));
                    marker.setIcon(markerHeadBitmap);
                }

                @Override
                public void onLoadFailed(ImageView view, String imageUri, Drawable failDrawable) {
                    mHeadTmpBitmap = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(itemHeaderView));
                    if (holderPosition.getState() != 1) {//若不在线
                        Bitmap grayBitmap = BitmapFactory.decodeResource(getContext().getResources(), finalDefAvatarRes).copy(Bitmap.Config.ARGB_8888, true);
                        grayBitmap = ScreenUtils.dealBitmap(grayBitmap);
                        mIvhead.setImageBitmap(grayBitmap);
                    }


                    BitmapDescriptor markerHeadBitmap1 = BitmapDescriptorFactory.fromBitmap(ScreenUtils.getBitmapFromView(itemHeaderView));
                    marker.setIcon(markerHeadBitmap1);
                }
            });
            marker.setZIndex(unselectedZindex);
            Log.d("zIndex", " unselect zIndex:" + marker.getZIndex());
        }

    }

    /**
     * Taps count only when enabled by setMapClickAble; the tapped point is reverse-geocoded for
     * the address callback and the plain click listener is told. This listener is registered in
     * onMapReady only with location permission.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (mapClickAble) {
            if (mSecZoneCallback != null) {
                reverseLatLng(getContext(), latLng, mSecZoneCallback);
            }
            if (mapOnClickListener != null) {
                mapOnClickListener.onMapClick();
            }
        }
    }

    /**
     * Plays the stored bounds animation once; the flag stops the animation's own camera moves from
     * restarting it, until moveCameraUpdate re-arms it.
     */
    @Override
    public void onCameraMove() {
        if (!isMoved) {
            mGoogleMap.animateCamera(cu);
            isMoved = true;
        }
    }
}
