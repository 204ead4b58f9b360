/*
 * Runs the first steps of adding a device, using two input states. In the IMEI state, a
 * 16-character entry is treated as a bind code and sent to bindBabyW2; any other valid entry first
 * goes to hasAdmin. Code "1" from hasAdmin leads to a follow request, while "0" switches the
 * screen to the SIM-number state. In that state, next requests a registration random code; its
 * result triggers a server config request, and that result texts the device SIM through the system
 * SMS app and opens AddCapsuleVerifyActivity. Every reply arrives in onApiResult, which branches
 * on the API enum, and the imei, randomCode and deviceType fields carry data between these
 * asynchronous steps.
 */
package com.vellebex.watch.ui.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.BindInfoDTO;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.ServerConfigDTO;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AddNextActivity extends BaseActivity {
    public static final String EXTRA_IMEI = "imei";
    public static final String EXTRA_PHONE = "phone";
    public static final String EXTRA_DEVICE_TYPE = "deviceType";
    public static final String EXTRA_CHANNEL_SMS = "channelSms";

    /**
     * The two values of mState: entering the IMEI or bind code, and entering the device SIM
     * number.
     */
    public static final int STATE_IMEI = 0;
    public static final int STATE_PHONE = 1;

    @ViewInject(R.id.AddNext_Hint)
    private TextView hintTV;
    @ViewInject(R.id.AddNext_Input)
    private EditText mEditText;

    private InputMethodManager mInputManager;

    /**
     * Decides what the next button does and whether back closes the screen or returns to the IMEI
     * state.
     */
    private int mState;

    /**
     * Filled by the GET_REGIST_CODE result and used as the first field of the setup SMS.
     */
    private String randomCode; // 随机码
    /**
     * Set from the intent extra or by isAdmin, and then reused by the registration code, server
     * config and SMS steps.
     */
    private String imei;
    private int deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_next, R.string.add_monitor, true);
        // setViewState clears the field, so it must run before a scanned imei is written into it.
        setViewState(STATE_IMEI);

        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputManager.showSoftInput(mEditText, 0);
            }
        }, 300);

        imei = getIntent().getStringExtra(EXTRA_IMEI);
        if (TextUtils.isEmpty(imei)){
            return;
        }
        // The 16-character filter set just above also applies to this setText, so a longer extra
        // is shortened in the field, while the imei field keeps the full value.
        mEditText.setText(imei);

        // 自动扫描
        if (imei.length() == 16 ){
            // 16位绑定码
            SWHttpApi.bindBabyW2(this, App.getInstance().getUser_2().getId(), imei);
        } else if (!TextUtils.isEmpty(imei)){
            // A scanned value goes straight to the server, without the isIMEIOrBindCode and
            // duplicate checks that the button path performs.
            isAdmin(imei);
        }
    }

    /**
     * The IMEI state allows 16 characters and the SIM state allows 20; both states empty the
     * field.
     */
    private void setViewState(int state) {
        mState = state;
        if (state == STATE_IMEI) {
            mEditText.setHint(R.string.input_imei);
            hintTV.setText(R.string.imei_location);
            setMaxTextLength(16);
        } else {
            mEditText.setHint(R.string.input_device_sim_number);
            hintTV.setText(R.string.device_sim_to_internet);
            setMaxTextLength(20);
        }
        mEditText.setText("");
    }

    private void setMaxTextLength(int length) {
        // setFilters replaces every existing filter with this single length limit.
        InputFilter[] filter = {new InputFilter.LengthFilter(length)};
        mEditText.setFilters(filter);
    }

    @Event(R.id.AddNext_NextBtn)
    private void onClick(View v) {
        if (v.getId() == R.id.AddNext_NextBtn) {
            if (mState == STATE_IMEI) {
                String imeiStr = mEditText.getText().toString();
                if (!StringUtil.isIMEIOrBindCode(imeiStr)) {
                    ToastUtil.show(this, R.string.input_imei);
                    return;
                }
                // Refuses an IMEI that already belongs to a holder in the local database, without
                // contacting the server.
                if (isContainImei(imeiStr)){
                    ToastUtil.show(this, R.string.has_apply);
                    return;
                }
                // A 16-character entry is a bind code and is bound directly; shorter entries go
                // through the admin check.
                if (imeiStr.length() == 16) {
                    SWHttpApi.bindBabyW2(this, App.getInstance().getUser_2().getId(), mEditText.getText().toString());
                } else {
                    isAdmin(imeiStr);
                }
            } else {
                getCode();
            }
        }
    }

    /**
     * Linear scan with an exact, case-sensitive match; holders without an imei are skipped.
     */
    private boolean isContainImei(String imei){
        List<HolderInfo> holderList = DBHelper.getHolders();
        for (int i = 0; i < holderList.size(); i++) {
            if (holderList.get(i).getImei() != null){
                if (holderList.get(i).getImei().equals(imei)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The imei is stored so the HAS_ADMIN result and later steps can use it.
     */
    private void isAdmin(String imei) {
        ProgressHUD.showProgress(this, R.string.getting_infomation);
        SWHttpApi.hasAdmin(this, imei);
        this.imei = imei;
    }

    /**
     * The user id is sent as a string, and the phone argument is trimmed.
     */
    private void applyFollow(String phone) {
        ProgressHUD.showProgress(this, R.string.submit);
        SWHttpApi.applyFollow(this, App.getInstance().getUser_2().getId()+"", phone.trim());
    }

    /// 获取IP和端口
    private void getUrl(){
        // Re-checks the SIM field, because this runs from the GET_REGIST_CODE result rather than
        // from a click.
        if (!StringUtil.isEmpty(mEditText.getText().toString())){
            ProgressHUD.showProgress(this, R.string.submit);
            SWHttpApi.getUrl(this, imei);
        } else {
            ToastUtil.show(this, getResources().getString(R.string.add_new_device_no_phone_number));
        }
    }

    /// 获取随机码
    private void getCode(){
        // If imei is null, the progress HUD appears but no request is sent.
        if (!StringUtil.isEmpty(mEditText.getText().toString())){
            ProgressHUD.showProgress(this, R.string.get_random_code);
            if (imei != null){
                SWHttpApi.getRegistCode(this, imei);
            }
        } else {
            ToastUtil.show(this, getResources().getString(R.string.add_new_device_no_phone_number));
        }
    }

    /**
     * Returns false for a null config or an empty SIM field. The message is
     * "<randomCode>,u_sms_ip,<imei>,<ip>,<port>,<channel>,apn,<devicetype>", with the type
     * replaced by "1" when the config has none. deviceType is updated only when the config's type
     * parses as an integer.
     */
    public boolean sendSMS(ServerConfigDTO serverConfigDTO){
        boolean isSend = false;
        if (serverConfigDTO == null){
            return isSend;
        }

        String phone = mEditText.getText().toString();
        String channelSms = serverConfigDTO.getChannel_sms();
        if (!StringUtil.isEmpty(phone)) {
            String msgContent;
            if (StringUtil.isEmpty(serverConfigDTO.getDevicetype())){
                String devicetype = "1";
                msgContent = randomCode + ",u_sms_ip," + imei.trim() + ","
                        + serverConfigDTO.getIp() + "," + serverConfigDTO.getPort() +
                        ","+ serverConfigDTO.getChannel() + ",apn,"+ devicetype;
            } else {
                msgContent = randomCode + ",u_sms_ip," + imei.trim() + ","+serverConfigDTO.getIp()+","
                        + serverConfigDTO.getPort()  +","+ serverConfigDTO.getChannel() + ",apn,"
                        + serverConfigDTO.getDevicetype();
            }
            isSend = CommonUtils.sendSmsBySystemApp( phone, msgContent, channelSms, "验证码");
            // An empty or null type makes parseInt throw NumberFormatException, which is caught,
            // so deviceType keeps its previous value.
            try {
                deviceType = Integer.parseInt(serverConfigDTO.getDevicetype());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return isSend;
    }

    @Override
    public void onBackPressed() {
        // In the SIM state, back returns to IMEI entry instead of closing the screen.
        if (mState == STATE_IMEI) {
            super.onBackPressed();
        } else {
            setViewState(STATE_IMEI);
        }
    }

    @Override
    public void onStart(ApiEnum api, Object data) {
        // Runs as each request starts, so every API call shows the submit progress HUD.
        ProgressHUD.showProgress(this, R.string.submit);
    }

    @Override
    public void onApiResult(boolean succ, String msg, ApiEnum api, ReturnBean<?> returnBean, Object data) {
        // code stays null when no result bean came back, and every string comparison below then
        // fails safely.
        String code = null;
        if (returnBean != null) {
            code = returnBean.getCode();
        }
        final String codeVal = code;
        switch (api) {
            case HAS_ADMIN:
                // Code "1" sends a follow request with the stored imei, and "0" switches to
                // SIM-number input; any other code, or a missing bean, shows msg.
                if (returnBean != null && "1".equals(codeVal)) {
                    applyFollow(imei);
                } else if (returnBean != null && "0".equals(codeVal)) {
                    setViewState(STATE_PHONE);
                    ProgressHUD.dismissProgress(this);
                } else {
                    ProgressHUD.dismissProgress(this, false,msg);
                }
                break;
            case BIND_DEVICE:
                if (succ) {
                    // On success the result object is taken to be a BindInfoDTO, and its device
                    // type replaces the current value.
                    BindInfoDTO bindInfoDTO = (BindInfoDTO) returnBean.getObject();
                    deviceType = bindInfoDTO.getDeviceType();
                    // When isAdmin is true, the device list is refreshed through a local broadcast
                    // and SetCapsuleInfoActivity opens. Otherwise a success animation plays, and
                    // then the main screen opens with the holder id.
                    if (bindInfoDTO.isAdmin()) {
                        Intent intent = new Intent();
                        // A LocalBroadcastManager broadcast reaches only receivers registered
                        // inside this app.
                        intent.setAction("com.vellebex.watchfamily.intent.action.REFRESH_DEVICE_LIST");
                        intent.putExtra("binderHolderId", bindInfoDTO.getId());
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                        Intent nextIntent = new Intent();
                        nextIntent.putExtra(AddCapsuleVerifyActivity.EXTRA_HOLDER_ID, bindInfoDTO.getId());
                        nextIntent.putExtra(EXTRA_DEVICE_TYPE, deviceType);
                        nextIntent.setClass(this, SetCapsuleInfoActivity.class);
                        startActivity(nextIntent);
                        finish();
                    } else {
                        ProgressHUD.dismissProgress(this, true, R.string.message_operation_success, new ProgressHUD.AnimalCallback() {
                            @Override
                            public void onAniCallback(ProgressHUD hud) {
                                App.getInstance().startMain(AddNextActivity.this, true, bindInfoDTO.getId());
                                finish();
                            }
                        });
                    }
                } else if (returnBean != null){
                    ProgressHUD.dismissProgress(this, false, msg);
                } else {
                    ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
                }
                break;
            case GET_REGIST_CODE:
                if (succ){
                    // The random code is the string form of the returned object and is needed by
                    // sendSMS.
                    randomCode = returnBean.getObject().toString();
                    // 获取服务器配置后发送短信
                    getUrl();
                } else {
                    ToastUtil.show(this, getResources().getString(R.string.get_failure));
                }
                ProgressHUD.dismissProgress(this);
                break;
            case GET_URL:
                // A failed GET_URL only dismisses the HUD and shows no message.
                ProgressHUD.dismissProgress(this);
                if (succ){
                    ServerConfigDTO serverConfigDTO = (ServerConfigDTO) returnBean.getObject();
                    // This activity is not finished here, so it stays underneath the verification
                    // screen.
                    if (sendSMS(serverConfigDTO)){
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_IMEI, imei);
                        intent.putExtra(EXTRA_PHONE, mEditText.getText().toString());
                        intent.putExtra(EXTRA_DEVICE_TYPE, deviceType);
                        intent.putExtra(EXTRA_CHANNEL_SMS, serverConfigDTO.getChannel_sms());
                        intent.setClass(this, AddCapsuleVerifyActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtil.show(this, getString(R.string.bund_send_msg_fauile));
                    }
                }
                break;
            case APPLY_FOLLOW:
                // "1" plays the success animation and then opens the main screen, "30002" shows
                // the server's message, "40002" shows a fixed customised-version notice, and
                // anything else shows a generic failure.
                if ("1".equals(codeVal)) {
                    ProgressHUD.dismissProgress(this, true, R.string.apply_succeed, new ProgressHUD.AnimalCallback() {
                        @Override
                        public void onAniCallback(ProgressHUD hud) {
                            App.getInstance().startMain(AddNextActivity.this, true);
                            finish();
                        }
                    });
                } else if  ("30002".equals(codeVal)){
                    ProgressHUD.dismissProgress(this);
                    ToastUtil.show(this, returnBean.getMessage());
                } else if  ("40002".equals(codeVal)){
                    ProgressHUD.dismissProgress(this);
                    ToastUtil.show(this, "您的设备属于定制版，请使用移动号码申请关注");
                }else {
                    ProgressHUD.dismissProgress(this);
                    ToastUtil.show(this, getResources().getString(R.string.apply_failure));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the soft keyboard that onCreate opened before the window goes away.
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.onDestroy();
    }
}
