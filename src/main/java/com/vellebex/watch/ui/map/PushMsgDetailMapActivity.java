/*
 * Shows one pushed message's location on a map, with a title, time and text chosen by the message
 * type. onCreate builds a GoogleMapView, forwards its creation and adds it to the layout. initData
 * then turns the serialized PushMessage extra into a HolderPosition and looks up its holder. When
 * the message has no address, an asynchronous lookup fills the text later through onGetAddress.
 * onResume and onMapReady draw the marker once both holder and position exist, and each activity
 * lifecycle callback is forwarded to the map.
 */
package com.vellebex.watch.ui.map;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellebex.utils.StringUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.constants.Constants;
import com.vellebex.watch.constants.PushMessageType;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.database.HolderPosition;
import com.vellebex.watch.database.PushMessage;
import com.vellebex.watchfamily.R;

import org.xutils.view.annotation.ViewInject;

public class PushMsgDetailMapActivity extends BaseActivity implements MapInterface.OnMapReadyListener,
        MapInterface.AddressCallback{

    @ViewInject(R.id.ll_mapview)
    private RelativeLayout mapContent;

    private MapInterface mMapView;
    @ViewInject(R.id.tv_timer_info)
    private TextView tvTime;
    @ViewInject(R.id.tv_remind_Info)
    private TextView tvRemid;

    /**
     * Null until initData runs, and stays null when the intent has no message, so the marker and
     * address callbacks do nothing.
     */
    private HolderPosition holderPosition;
    /**
     * Read from the database by the message's holder id; if that lookup gives null, the marker is
     * never drawn.
     */
    private HolderInfo holder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_push_msg_detail_map,R.string.position_info,true);
        mMapView = new GoogleMapView(this, Constants.Extras.MAP_TYPE_PUSH_DETICAL, false);
        mMapView.onMapCreate(savedInstanceState);
        mMapView.setOnMapReadyListener(this);
        // Index 0 puts the map first among this layout's children, so any other children draw
        // above it.
        mapContent.addView((View)mMapView,0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        initData();

    }

    private void initData(){
        PushMessage item = (PushMessage) getIntent().getSerializableExtra("message_data");
        // finish() does not stop onCreate or the later lifecycle calls, so holder and
        // holderPosition stay null and each method using them checks for that.
        if(item == null){
           finish();
            return;
        }
        holder = DBHelper.getHolderById(item.getHolderId());
        holderPosition = new HolderPosition();
        holderPosition.setAddress(item.getAddress());
        holderPosition.setLatitude(StringUtil.toDouble(item.getLatitude(),0));
        holderPosition.setLongitude(StringUtil.toDouble(item.getLongitude(),0));
        // An address ending in "(LBS)", such as "Main Road(LBS)", sets mode 1; any other address,
        // or null, sets 0. NavigationDialog reads this mode to pick a coordinate type.
        if(item.getAddress() != null && item.getAddress().endsWith("(LBS)")){
            holderPosition.setLocationMode(1);
        }else{
            holderPosition.setLocationMode(0);
        }
        if(StringUtil.isEmpty(holderPosition.getAddress())){
            // onGetAddress later overwrites the displayed text with the lookup result, whatever
            // the message type.
            mMapView.getAddressAsync(holderPosition.getLatitude(),holderPosition.getLongitude(),PushMsgDetailMapActivity.this);
        }
        // 按消息类型值设置标题和内容
        switch (item.getType().getValue()) {
            case PushMessageType.TYPE_SOS_VALUE:
                setTitle(getResources().getString(R.string.sos_help));
                tvTime.setText(item.getDate());
                // SOS text puts the help notice above the address, on a second line.
                tvRemid.setText(Html.fromHtml(getString(R.string.sos_remide))+"\n"+item.getAddress());
                break;
            case PushMessageType.TYPE_POWEROFF_POSITION_VALUE:
                setTitle(getResources().getString(R.string.power_off_location_title));
                tvTime.setText(item.getDate());
                tvRemid.setText(item.getAddress());
                break;
            case PushMessageType.TYPE_CALL_POSITION_VALUE:
                setTitle(getResources().getString(R.string.call_location_title));
                tvTime.setText(item.getDate());
                tvRemid.setText(item.getAddress());
                break;
            case PushMessageType.TYPE_STATE_STATIC_VALUE:
                setTitle(getResources().getString(R.string.notification_static_switch));
                tvTime.setText(item.getDate());
                // The static and movement cases build the text from the message body plus a suffix
                // instead of the address.
                tvRemid.setText(item.getMsg()+getResources().getString(R.string.location_suffix));
                break;
            case PushMessageType.TYPE_STATE_MOVMENT_VALUE:
                setTitle(getResources().getString(R.string.set_frag_motor_pattern));
                tvTime.setText(item.getDate());
                tvRemid.setText(item.getMsg()+getResources().getString(R.string.location_suffix));
                break;
            case PushMessageType.TYPE_ELECTRIC_VALUE:
                setTitle(getResources().getString(R.string.message_type_elect));
                tvTime.setText(item.getDate());
                tvRemid.setText(item.getAddress());
                break;
             case PushMessageType.TYPE_MSG_FALL_ALERT_VALUE:
                setTitle(getResources().getString(R.string.title_fall_alert));
                tvTime.setText(item.getDate());
                tvRemid.setText(item.getAddress());
                break;
            // Current-position messages and range enter or leave messages share one title; types
            // not listed keep the title set in onCreate and leave the text unset.
            case PushMessageType.TYPE_CURRENT_POSITION_VALUE:
            case PushMessageType.TYPE_RANGE_OUT_VALUE:
            case PushMessageType.TYPE_RANGE_ENTER_VALUE:
                setTitle(getResources().getString(R.string.location_update));
                tvTime.setText(item.getDate());
                tvRemid.setText(item.getAddress());
                break;
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mMapView.onMapSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onPause() {
        mMapView.onMapPause();
        super.onPause();
    }
    @Override
    protected void onResume() {
        mMapView.onMapResume();
        super.onResume();
        // The marker is drawn both here and in onMapReady because either may run first. Each call
        // checks that the position and the message's holder exist.
        if(holderPosition != null && holder != null){
            mMapView.showPosistion(holder,holderPosition);
        }
    }

    @Override
    protected void onDestroy() {
        mMapView.onMapDestroy();
        super.onDestroy();
    }

    @Override
    public void onGetAddress(double latitude, double longitude, boolean status, String result) {
        // The status flag is not checked; the result text is stored and shown whenever the
        // activity is not finishing and a position exists.
        if(!isFinishing() && holderPosition!=null ){
            holderPosition.setAddress(result);
            tvRemid.setText(result);
        }
    }

    @Override
    public void onMapReady() {
        // A map that becomes ready while the activity is finishing gets no marker.
        if(isFinishing()){
           return;
        }
        if(holderPosition != null && holder != null){
            mMapView.showPosistion(holder,holderPosition);
        }
    }

    @Override
    public void onGetAddressStart(double latitude, double longitude) {

    }
}
