/*
 * Declares the map contract used by the map screens: lifecycle calls forwarded from the hosting
 * activity, listener setters, and methods that draw positions, history tracks and safe zones or
 * move the camera. PushMsgDetailMapActivity calls onMapCreate in onCreate and forwards pause,
 * resume, save and destroy. It also casts the instance to View to add it to its layout, so an
 * implementation used there must also be a View. Addresses arrive through AddressCallback, either
 * the one passed to getAddressAsync or the one set by setAddressCallback.
 */
package com.vellebex.watch.ui.map;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLngBounds;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.database.HolderPosition;

import java.util.HashMap;
import java.util.List;

public interface MapInterface {
    /**
     * PushMsgDetailMapActivity registers this right after onMapCreate and draws its marker when
     * onMapReady fires.
     */
    void setOnMapReadyListener(OnMapReadyListener listener);
    //地图创建
    void onMapCreate(Bundle saved);
    // 地图Resume
    public void onMapResume();
    // 地图Pause
    public void onMapPause();
    //地图低内存预警
    void onMapLowMemory();
    //地图状态保存
    void onMapSaveInstanceState(Bundle outState);
    // 地图销毁
    public void onMapDestroy();
    //地图加载完成回调监听
    void setMapLoadedListener(MapLoadedListener listener);
    //地图点击监听
    void setMapOnClickListener(MapOnClickListener listener);
    //地图启动
    void onMapStart();
    //地图停止
    void onMapStop();

    //获取定位信息
    void getDevicePosistion(User item);
    //要显示的所有手表位置
    void showAllDevicesPosistion( HashMap<Long, HolderPosition> powerList,  User count,boolean isClick,HolderInfo currrentHolder);
    //某个手表显示
    void showPosistion( HolderInfo familyCount, HolderPosition location);
	//某个手表显示不移动地图
	void showPosistionNoMove( HolderInfo familyCount, HolderPosition location);
    //设置历史记录
    void setHistoryPositions(
            HolderInfo currrentHolder, List<HolderPosition> mHistoryList,boolean hasFirst,
            HistoryInterface onclickHistory);

    //重新开始监听位置信息
    void requestLocation();
    //停止监听位置信息
    void cancelLocation();
    void setMapClickAble(boolean status);

    boolean  isSatelliteMap();

    void moveToCenter(double latitude, double longitude);

    void setDefaultCenter(double latitude, double longitude);

    void setMapType(boolean status);

    interface MapOnClickListener {
        void onMapClick();
    }

    interface MapLoadedListener {
        void onMapLoaded();
    }


    interface HistoryInterface {
        void onClickPos(HolderPosition position);
    }

    void setAddressCallback(AddressCallback callback);

    //异步获取地址信息
    void getAddressAsync(double latitude, double longitude, AddressCallback callback);

    /**
     * onGetAddressStart takes the coordinates being looked up. onGetAddress repeats them with a
     * status flag and the result text, which PushMsgDetailMapActivity shows without checking the
     * flag.
     */
    interface AddressCallback {
        void onGetAddressStart(double latitude, double longitude);
        void onGetAddress(double latitude, double longitude, boolean status, String result);
    }
    //清空地图点
    void clear();



    //点击位置信息回调
    interface OnLocationMarkerClick {
        void onLocMarkerClick(HolderPosition locationInfo);
    }

    //获取设备位置信息回调
    interface OnGetDeviceLocation {
        void getDeviceLocation(Location location);
    }

    //准备
    interface OnMapReadyListener {
        void onMapReady();
    }

    void setOnDeviceLocationGet( OnGetDeviceLocation onGetDeviceLocation);
    //位置点击监听
    void setOnLocationMarkerClick( OnLocationMarkerClick LocationClick);

    //显示安全区
    void showSecurityZone( HolderInfo currrentHolder,double latitude, double longitude, double radius,boolean isCircle);

    /**
     * Takes a Google Maps CameraUpdate, so implementations are tied to that library's camera
     * types, as moveCameraToBounds is to LatLngBounds.
     */
    void moveCamera( CameraUpdate cameraUpdate);

	void moveCameraToBounds( LatLngBounds latLngBounds,int padding);

    void setIsThumal(boolean isTumal);
    //显示历史记录靠第几个位置
    void setHistoryIndex( HolderInfo currrentHolder, int index);
    //画线
    void setHistoryPositionsLine(List<HolderPosition> mHistoryList, boolean isLong);

    void showPosistionWithoutRadius( HolderInfo familyCount, HolderPosition location);

    void showPosistionOffline( HolderInfo familyCount, HolderPosition location);
}
