/*
 * Shows one watch holder's security zone on a map and lets an admin create or edit it: its name,
 * centre, radius and active time window. onCreate chooses add or view mode from the intent extras.
 * It seeds the centre from the zone or from the holder's last stored position, and geocodes an
 * address on a pool thread when needed. The seek bar, the map address callbacks, the name dialog
 * and the time-setting screen all write into shared fields: mLocation, mRadius, the name and
 * address views, startHours, endHours and weekTime. saveSecurityZone sends these fields to the
 * server, and onApiResult reports the outcome and closes the screen on success.
 */
package com.vellebex.watch.ui.setting.watch;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.SecurityZoneDTO;
import com.vellebex.watch.constants.Constants;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.database.HolderPosition;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.map.GoogleMapView;
import com.vellebex.watch.ui.map.MapInterface;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;

import java.util.List;
import java.util.Locale;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 电子围栏添加地址
 */
public class SecurityZoneSetActivity extends BaseActivity
                implements SeekBar.OnSeekBarChangeListener, MapInterface.AddressCallback, MapInterface.OnMapReadyListener{
 
    @ViewInject(R.id.sec_zone_layout_content)
    private RelativeLayout mContentLayout;
    @ViewInject(R.id.sec_zone_tv_right)
    private TextView mRightTv;
    @ViewInject(R.id.sec_zone_tv_click_to_edit)
    private TextView mClickToEditTv;
    @ViewInject(R.id.sec_zone_tv_click_to_edittime)
    private TextView mClickToEditTime;
    @ViewInject(R.id.sec_zone_seekbar_radius)
    private SeekBar mSeekbar;
    @ViewInject(R.id.sec_zone_tv_name)
    private TextView mHomeName;
    @ViewInject(R.id.sec_zone_tv_address)
    private TextView mHomeAddressTv;
    @ViewInject(R.id.sec_zone_icon_home)
    private ImageView mHomeImg;
    @ViewInject(R.id.sec_zone_tv_repeat_time)
    private TextView mRepeatTime;

    /**
     * Built in initMapView before any other use, so every lifecycle method and callback below
     * relies on it being non-null.
     */
    private MapInterface mMapView;

    /**
     * True while the screen accepts changes. Only setEditEnable writes it, which keeps the right
     * button text, hints, seek bar and map clicks in step with it.
     */
    private boolean isEdit;
    private EditZoneDialog mDialog;
    /**
     * Read from the "current_holder" extra and dereferenced at once in onCreate, so that extra is
     * required.
     */
    private HolderInfo mHolder;
    //围栏位置
    private Pair<Double, Double> mLocation;
    //围栏半径
    private int mRadius = 500;
    //修改的围栏
    private SecurityZoneDTO mZone;


    /**
     * Display form "start-end" shown in mRepeatTime, rebuilt whenever startHours or endHours
     * change.
     */
    private String startEndhours;
    /**
     * Seven '0'/'1' day flags; index i selects entry i of the week day arrays, and "1111111"
     * selects every day.
     */
    private String weekTime;
    private String startHours;
    private String endHours;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHolder = (HolderInfo) getIntent().getSerializableExtra("current_holder");
        // Only admins get the save/edit button in the title bar; its clicks reach onClick through
        // the lambda.
        if(mHolder.isAdmin()){
            setContentViewWithRightText(R.layout.act_set_security_zone,
                    R.string.add_security_setting, R.string.save, v -> onClick(v), true);
        }else {
            setContentView(R.layout.act_set_security_zone, R.string.add_security_setting, true);
        }

        // The map must exist before setEditEnable runs below, because that method toggles the
        // map's click handling.
        initMapView(savedInstanceState);

        mDialog = new EditZoneDialog(this);

        mSeekbar.setOnSeekBarChangeListener(this);
        mZone = (SecurityZoneDTO) getIntent().getSerializableExtra("geofence");

        // In add mode the name dialog opens at once, and the time window defaults to 08:00-18:00
        // on all seven days, shown as "08:00-18:00 , " followed by every short day name.
        if(mHolder.isAdmin() && mZone==null){
            //添加电子围栏
            setTitleRes(R.string.add_security_setting);
            setEditEnable(true);
            mDialog.show(mHomeName.getText().toString());


            startEndhours = "08:00-18:00";
            startHours = "08:00";
            endHours = "18:00";
            weekTime = "1111111";

            mRepeatTime.setText(startEndhours + weektime2text(weekTime));
        }else if(mZone != null){
            //编辑电子围栏
            setEditEnable(false);
            setTitleRes(R.string.security_setting);
            mHomeName.setText(mZone.getRailName());

            // View mode starts read-only; the stored window and day flags are copied so the time
            // screen can be opened with them later.
            startHours = mZone.getStartHours();
            endHours = mZone.getEndHours();
            weekTime = mZone.getWeekTime();

            startEndhours = startHours +"-"+ endHours;


            mRepeatTime.setText(startEndhours + weektime2text(weekTime));

            mHomeName.setText(mZone.getRailName());
            mHomeAddressTv.setText(mZone.getAddress());
            mHomeImg.setImageResource(mZone.isHome(this) ? R.drawable.icon_sec_zone_1 : R.drawable.icon_sec_zone_2);
            mRadius = (int) mZone.getRadius();
            mLocation = new Pair<>(mZone.getLatitude(), mZone.getLongitude());
            // Clamped to 200..2000 because the seek bar encodes the radius as progress + 200. For
            // example, a stored 150 becomes 200 with progress 0, and 2500 becomes 2000 with
            // progress 1800.
            if(mRadius<200){
                mRadius = 200;
            }else if (mRadius>2000){
                mRadius = 2000;
            }
            mSeekbar.setProgress(mRadius - 200);
        }
        if(!mHolder.isAdmin()){
            //宝贝不可编辑围栏
            setTitleRightMode(0, 0, null);
        }
        // Radius label, for example 500 followed by the mile string.
        mRightTv.setText(String.format(Locale.getDefault(), "%d%s", mRadius, getString(R.string.mile)));

        // The stored position is only used when it also carries a non-null address; otherwise the
        // map view is asked for a location.
        HolderPosition lastPosition = DBHelper.getLastPosition(mHolder.getHolderId());
        if(lastPosition != null && lastPosition.getAddress() != null){
            //设置地图中心点
            if(mZone==null){
                // A new zone starts at the holder's last position, while an existing zone keeps
                // its own centre.
                mMapView.setDefaultCenter(lastPosition.getLatitude(), lastPosition.getLongitude());
                mLocation = new Pair<>(lastPosition.getLatitude(), lastPosition.getLongitude());
            }else {
                mMapView.setDefaultCenter(mZone.getLatitude(), mZone.getLongitude());
                mLocation = new Pair<>(mZone.getLatitude(), mZone.getLongitude());
            }


            //地址解析
            if(mZone == null && TextUtils.isEmpty(lastPosition.getAddress())){
                // Geocoder.getFromLocation blocks, so it runs on the AsyncTask pool and the text
                // is posted back with runOnUiThread. Address lines are joined with newlines, so
                // lines "A" and "B" give "A\nB". Failures are only logged and leave the address
                // view unchanged.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                    Geocoder geocoder = new Geocoder(this);
                    try {
                        String address = "";
                        List<Address> addressLists = geocoder.getFromLocation(lastPosition.getLatitude(),lastPosition.getLongitude(),1);
                        if(addressLists!=null && !addressLists.isEmpty()){
                            Address bean = addressLists.get(0);
                            for (int i=0; i<= bean.getMaxAddressLineIndex(); i++){
                                address += (i==0? bean.getAddressLine(i): "\n" + bean.getAddressLine(i));
                            }
                            // Skips the UI update once the activity is finishing.
                            if(!isFinishing()){
                                // Copied into an effectively final local so the lambda can capture
                                // it, since address is reassigned inside the loop.
                                String addtemp = address;
                                runOnUiThread(() -> mHomeAddressTv.setText(addtemp));
                            }
                        }
                    }catch (Exception e){
                        LogUtil.e("Exception ==  " + e.toString());
                    }
                });

            }else {
                if(mZone!=null){
                    mHomeAddressTv.setText(mZone.getAddress());
                }else {
                    mHomeAddressTv.setText(lastPosition.getAddress());
                }
            }
        }else {
            // With no usable stored position, mLocation keeps any zone centre set above and
            // otherwise stays null; locating is left to the map view.
            mMapView.requestLocation();
        }
    }

    /**
     * Registers this activity for address and readiness callbacks and inserts the map at index 0,
     * so it sits beneath the content layout's other children.
     */
    private void initMapView(Bundle savedInstanceState) {
        mMapView = new GoogleMapView(this, Constants.Extras.MAP_TYPE_LOCUS, false);

        mMapView.setMapClickAble(true);
        // onMapCreate receives the saved state so the map view can restore itself.
        mMapView.onMapCreate(savedInstanceState);
        mMapView.setAddressCallback(this);
        mContentLayout.addView((View) mMapView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMapView.setOnMapReadyListener(this);
    }

    /**
     * Draws the zone once the map is ready; without a location it is called with zero coordinates
     * and zero radius.
     */
    @Override
    public void onMapReady() {
        if(mLocation != null){
            mMapView.showSecurityZone(mHolder, mLocation.first, mLocation.second, mRadius, false);
        }else{
            mMapView.showSecurityZone(mHolder, 0, 0,0, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the onMapReady drawing after every resume.
        mMapView.onMapResume();
        if(mLocation != null){
            mMapView.showSecurityZone(mHolder, mLocation.first, mLocation.second, mRadius, false);
        }else{
            mMapView.showSecurityZone(mHolder, 0, 0,0, false);
        }
    }

    @Override
    protected void onPause() {
        // Map lifecycle calls are forwarded before super on pause and destroy, and after super on
        // resume.
        mMapView.onMapPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onMapDestroy();
        super.onDestroy();
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////////  seekbar 조절 //////////////////////////////////////////

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 maps to a radius of 200, so progress 300 gives 500. Only the label changes
        // while dragging.
        mRadius = seekBar.getProgress() + 200;
        mRightTv.setText(String.format(Locale.getDefault(), "%d%s", mRadius, getString(R.string.mile)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The zone on the map is redrawn once when the drag ends rather than on every step, and
        // only if a centre is known.
        mRadius = seekBar.getProgress() + 200;
        mRightTv.setText(String.format(Locale.getDefault(), "%d%s", mRadius, getString(R.string.mile)));
        if(mLocation != null){
            mMapView.showSecurityZone(mHolder, mLocation.first, mLocation.second, mRadius, true);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    //////////////////  액션 이벤트 //////////////////////////////////////////

    @Event({R.id.sec_zone_layout_home,R.id.sec_zone_layout_time})
    private void onClick(View view){
        // The title bar's right button arrives here through the lambda from onCreate, and the two
        // layouts are bound by the @Event annotation. In view mode the first press switches to
        // edit mode and the next press saves.
        switch (view.getId()){
            case R.id.act_abs_btn_right:
                if(isEdit){
                    //저장
                    saveSecurityZone();
                }else{
                    //수정 모드로 전환
                    setEditEnable(true);
                }
                break;
            case R.id.sec_zone_layout_home:
                //에디트 버전만 추가할수 있습니다
                if (isEdit) {
                    mDialog.show(mHomeName.getText().toString());
                }
                break;
            case R.id.sec_zone_layout_time:
                if (isEdit) {
                    // The time screen returns its values with result code 106, which
                    // onActivityResult matches.
                    Intent intent = new Intent(SecurityZoneSetActivity.this,
                            SecurityZoneTimeSettingActivity.class);
                    intent.putExtra("startHours",startHours);
                    intent.putExtra("endHours",endHours);
                    intent.putExtra("weekTime",weekTime);
                    startActivityForResult(intent, 105);
                }
                break;
        }
    }

    /**
     * 保存围栏
     */
    private void saveSecurityZone(){
        // A centre is required; without one, nothing is sent.
        if(mLocation == null){
            ToastUtil.show(this, R.string.secourity_please_set_location);
            return;
        }
        // Name and address are read back from the views, so whatever the dialog or geocoder last
        // put there is what gets saved.
        String homeName = mHomeName.getText().toString();
        String address = mHomeAddressTv.getText().toString();
        ProgressHUD.showProgress(this, mZone!=null ? R.string.secourity_edit : R.string.secourity_add);
        //添加地址
        if(mZone == null) {
            SWHttpApi.setSecurityZone(this, mHolder.getHolderId(), currentAccount.getId(),
                    mLocation.first, mLocation.second, address, mRadius, homeName,weekTime ,startHours,endHours );
        }else{
            //编辑地址
            SWHttpApi.editorSecurityZone(this, mHolder.getHolderId(), currentAccount.getId(),
                    mLocation.first, mLocation.second, address, mRadius, homeName,weekTime,startHours,endHours, mZone.getBarrierId());
        }
    }

    //////////////////// 경도 위도解析  /////////////////////////

    @Override
    public void onGetAddressStart(final double lat, final double lng) {
        // Shows a progress dialog for the given map point and geocodes it off the main thread.
        ProgressHUD.showProgress(this, R.string.message_jiexi_adress);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Geocoder geocoder = new Geocoder(this);
            try {
                String address = "";
                List<Address> addressLists = geocoder.getFromLocation(lat,lng,1);
                if(addressLists!=null && !addressLists.isEmpty()){
                    Address bean = addressLists.get(0);
                    for (int i=0; i<= bean.getMaxAddressLineIndex(); i++){
                        address += (i==0? bean.getAddressLine(i): "\n" + bean.getAddressLine(i));
                    }
                    // mLocation changes only when at least one address is found, so a point with
                    // no geocoding result is not adopted as the centre. The redraw and dismissal
                    // run on the UI thread together with the new address text.
                    mLocation = new Pair<>(lat, lng);
                    if(!isFinishing()){
                        String addtemp = address;
                        runOnUiThread(() -> {
                            mHomeAddressTv.setText(addtemp);
                            mMapView.showSecurityZone(mHolder, mLocation.first, mLocation.second, mRadius, true);
                            ProgressHUD.dismissProgress(this);
                        });
                    }
                }
            }catch (Exception e){
                LogUtil.e("Exception ==  " + e.toString());
            }
        });
    }

    /**
     * Dismisses the progress dialog; when the activity is finishing, the form with the
     * adress_loading string is used instead.
     */
    @Override
    public void onGetAddress(double lat, double lng, boolean result, String address) {
        if(!isFinishing()){
            ProgressHUD.dismissProgress(this);
        }else{
            ProgressHUD.dismissProgress(this, false, R.string.adress_loading);
        }
    }

    ////////////////////////// API 결과 //////////////////////
    @Override
    public void onApiResult(boolean result, String msg, ApiEnum type,
                            ReturnBean<?> resultData, Object extra) {

        // On success the dialog shows the add or edit success text and finishes the activity when
        // dismissed. That text is chosen before mZone is replaced by a DTO holding only the new
        // barrier id, so it reflects the original mode.
        if(result ){
            ProgressHUD.dismissProgress(this, true,
                    mZone!=null ? R.string.secourity_edit_succeed : R.string.secourity_add_succeed, new ProgressHUD.OnProgressDismissListener() {
                        @Override
                        public void onProgressDismiss(ProgressHUD dialog) {
                            finish();
                        }
                    });

            mZone = new SecurityZoneDTO();
            mZone.setBarrierId((String) resultData.getObject());
            setTitleRes(R.string.security_setting);
            setEditEnable(false);
        }else{
            // Failure changes no state, so the entered values remain for another save.
            ProgressHUD.dismissProgress(this, true, mZone!=null ?
                    R.string.secourity_edit_failure : R.string.secourity_add_failure);
        }
    }



    /**
     * The single place that switches modes: the right button text, both edit hints, the seek bar
     * and map clicks all follow the flag.
     */
    private void setEditEnable(boolean isEdit){
        this.isEdit = isEdit;
        setRightBtnText(isEdit ? R.string.save : R.string.edit);
        mClickToEditTv.setVisibility(isEdit? View.VISIBLE : View.GONE);
        mClickToEditTime.setVisibility(isEdit? View.VISIBLE : View.GONE);
        mSeekbar.setEnabled(isEdit);
        mMapView.setMapClickAble(isEdit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on result code only. 106 is set by the time screen on save, together with all
        // three extras; leaving that screen any other way falls into the default branch.
        switch (resultCode) {
            case 106:
                startHours = data.getStringExtra("startHours");
                endHours = data.getStringExtra("endHours");
                weekTime = data.getStringExtra("weekTime");
                startEndhours = startHours +"-"+ endHours;


                mRepeatTime.setText(startEndhours + weektime2text(weekTime));
                break;
            default:
                break;
        }
    }

    /**
     * Turns the day flags into display text. "0000000" gives an empty string; otherwise the result
     * is " , " followed by the short name and a space for each '1'. For example, "1000001" gives "
     * , " plus the first name, a space, the seventh name and a space.
     */
    private String weektime2text(String weektime){
        if(weektime.equals("0000000") ){
            return "";
        }else{
            String weekdays[] = getResources().getStringArray(R.array.week_days_short);
            StringBuffer weektext =  new StringBuffer(" , ");
            char chWeek[] = weekTime.toCharArray();
            for(int i=0; i< chWeek.length; i++){
                if(chWeek[i] == '1'){
                    weektext.append(weekdays[i]);
                    weektext.append(" ");
                }
            }
            return weektext.toString();
        }


    }





    /////////////////////////////////////////////////////////////////////////
    ////////////////////  编辑家名称 对话框 //////////////////////////////////////

    private class EditZoneDialog extends Dialog implements View.OnClickListener, TextWatcher {

        /**
         * Name input; the clear icon beside it is visible only while the input has text.
         */
        private EditText mInput;
        private ImageView mClearIv;

        /**
         * Wires the three preset buttons, the two alert buttons and the clear icon to onClick, and
         * attaches this dialog as the input's text watcher.
         */
        public EditZoneDialog(Context context) {
            super(context, R.style.SW_Dialog);
            setContentView(R.layout.dialog_edit_sec_zone);
            mInput = findViewById(R.id.dialog_edit_zone_edt_name);
            mClearIv = findViewById(R.id.dialog_edit_zone_iv_clear);
            findViewById(R.id.dialog_edit_zone_btn_home1).setOnClickListener(this);
            findViewById(R.id.dialog_edit_zone_btn_home2).setOnClickListener(this);
            findViewById(R.id.dialog_edit_zone_btn_home3).setOnClickListener(this);
            findViewById(R.id.btn_alert_left).setOnClickListener(this);
            findViewById(R.id.btn_alert_right).setOnClickListener(this);

            mInput.addTextChangedListener(this);
            mClearIv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Preset buttons replace the input text and move the cursor to its end.
            switch (v.getId()){
                case R.id.dialog_edit_zone_btn_home1:
                    mInput.setText(getString(R.string.sec_home));
                    mInput.setSelection(mInput.getText().length());
                    break;
                case R.id.dialog_edit_zone_btn_home2:
                    mInput.setText(getString(R.string.sec_school));
                    mInput.setSelection(mInput.getText().length());
                    break;
                case R.id.dialog_edit_zone_btn_home3:
                    mInput.setText(getString(R.string.sec_exclass));
                    mInput.setSelection(mInput.getText().length());
                    break;

                case R.id.btn_alert_right:
                    // An empty name shows a hint toast and keeps the dialog open. A non-empty name
                    // updates the name view and uses the home icon when SecurityZoneDTO.isHome
                    // accepts it.
                    String str = mInput.getText().toString();
                    if(StringUtil.isEmpty(str)){
                        ToastUtil.show(getContext(), R.string.securityzone_hint_name);
                        break;
                    }else {
                        mHomeName.setText(str);
                        mHomeImg.setImageResource(SecurityZoneDTO.isHome(getContext(), str) ?
                                    R.drawable.icon_sec_zone_1 : R.drawable.icon_sec_zone_2);

                    }
                    // a valid name falls through and closes the dialog
                case R.id.btn_alert_left:
                    dismiss();
                    break;

                case R.id.dialog_edit_zone_iv_clear:
                    // Clearing the text also hides the clear icon through afterTextChanged.
                    mInput.setText("");
                    mInput.setSelection(0);
                    break;
            }
        }

        /**
         * Prefills the current name before showing, so the user edits it rather than starting
         * empty; the cursor is then placed at the end.
         */
        public void show(String homeName){
            mInput.setText(homeName);
            super.show();
            try{
                mInput.setSelection(mInput.getText().length());
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon shows only while there is text.
            if(s != null && s.length() > 0){
                mClearIv.setVisibility(View.VISIBLE);
            }else{
                mClearIv.setVisibility(View.GONE);
            }
        }
    }




}
