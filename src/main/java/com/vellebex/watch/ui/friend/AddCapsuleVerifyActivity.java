/*
 * Final verification step of binding a device. The user types the code, and commit checks the
 * input before sending the current user's id, the imei, the code, a fresh random code and the
 * device SIM number to the server. On success it texts the device SIM through the system SMS app
 * with the code and the user's mobile, then opens SetCapsuleInfoActivity with the returned holder
 * id and the device type. On failure it dismisses the progress HUD with a message chosen by the
 * result code. The phone, imei, deviceType and channelSms extras are the ones AddNextActivity puts
 * on its intent.
 */
package com.vellebex.watch.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.utils.Utility;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AddCapsuleVerifyActivity extends BaseActivity {

    /**
     * Number dialled when the customer service text is tapped.
     */
    public static final String CUSTOMER_PHONE_NUMBER = "4000000000";

    public static final String EXTRA_DEVICE_TYPE = "deviceType";
    public static final String EXTRA_HOLDER_ID = "holderId";

    @ViewInject(R.id.iv_image_type)
    private ImageView iv_image_type;
    @ViewInject(R.id.et_verify_code)
    private EditText etVerifyCode;
    @ViewInject(R.id.ActVerify_CustomerPhone)
    private TextView cusPhoneTV;

    private String capsulePhone;
    /**
     * The initial value is replaced in onCreate, and getInt yields 0 there when the extra is
     * missing.
     */
    private int deviceType = 1;
    private String imei;
    private String randomCode;
    private String channelSms = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_capsule_verify, R.string.verifing, true);

        cusPhoneTV.setText(Html.fromHtml(getString(R.string.customer_service_phone)));
        // 设备SIM卡号码
        capsulePhone = getIntent().getExtras().getString("phone");
        imei = getIntent().getExtras().getString("imei");
        deviceType = getIntent().getExtras().getInt("deviceType");
        channelSms = getIntent().getExtras().getString("channelSms");
        // Device type 2 selects one confirmation icon, and every other value selects the other.
        if (deviceType == 2) {
            iv_image_type.setImageResource(R.drawable.confirm_code_icon);
        } else {
            iv_image_type.setImageResource(R.drawable.confirm_code_jn_icon);
        }
    }


    @Event({R.id.ActVerify_CommitBtn,R.id.ActVerify_CustomerPhone})
    private void onClick(View v) {
        if (v.getId() == R.id.ActVerify_CommitBtn) {
            boundDevice();
        } else if (v.getId() == R.id.ActVerify_CustomerPhone) {
            Utility.makeCall(AddCapsuleVerifyActivity.this, CUSTOMER_PHONE_NUMBER);
        }
    }

    private void sendMsg(){
        // The message reads "<entered code>,u_sms_verifi,<user mobile>", with the code trimmed;
        // for example, code 1234 gives "1234,u_sms_verifi," followed by the mobile number.
        String msgContent = etVerifyCode.getText().toString().trim() + ",u_sms_verifi," +
                App.getInstance().getUser_2().getMobile();
        CommonUtils.sendSmsBySystemApp(AddCapsuleVerifyActivity.this, capsulePhone,
                msgContent, channelSms, "绑定");
    }

    private void boundDevice() {
        if (StringUtil.isEmpty(etVerifyCode.getText().toString())) {
            ToastUtil.show(this, getResources().getString(R.string.forgot_password_second_step_title));
            return;
        }
        if (StringUtil.isEmpty(capsulePhone)) {
            ToastUtil.show(this, getResources().getString(R.string.add_new_device_no_phone_number));
            return;
        }
        // A new random code is generated on every commit attempt and passed with the bind request.
        randomCode = CommonUtils.getRandomCode();
        User u = App.getInstance().getUser_2();
        // A missing user, or a user id of 0, counts as logged out and sends the app back to login.
        if (u == null || u.getId() == 0) {
            App.getInstance().exitToLogin();
            return;
        }
        long userId = u.getId();
        String holderId = userId + "";
        // With a null imei no request is made and no progress is shown, so the tap has no visible
        // effect.
        if (imei != null){
            SWHttpApi.boundDevice(this, holderId, imei, etVerifyCode.getText().toString(), randomCode, capsulePhone);
            ProgressHUD.showProgress(this, R.string.verifing);
        }
    }

    @Override
    public void onApiResult(boolean succ, String msg, ApiEnum api, ReturnBean<?> returnBean, Object data) {
        // The confirmation SMS goes out only after the server has accepted the binding.
        if (succ) {
            ProgressHUD.dismissProgress(this);
            sendMsg();
            Intent intent = new Intent(this, SetCapsuleInfoActivity.class);
            // The returned object is converted to a long, and 0 is used when the conversion fails.
            intent.putExtra(EXTRA_HOLDER_ID, StringUtil.toLong(returnBean.getObject(), 0L));
            intent.putExtra(EXTRA_DEVICE_TYPE, deviceType);
            startActivity(intent);
            finish();
        } else if (returnBean != null) {
            // Codes 40001 and 40005 both show the customised-version tip; any other code shows the
            // server's own message.
            if ("40001".equals(returnBean.getCode())) {
                ProgressHUD.dismissProgress(this, false, R.string.mobile_customised_version_tips);
            } else if ("40005".equals(returnBean.getCode())) {
                ProgressHUD.dismissProgress(this, false, R.string.mobile_customised_version_tips);
            } else {
                ProgressHUD.dismissProgress(this, false, returnBean.getMessage());
            }
        } else {
            ProgressHUD.dismissProgress(this, false, R.string.bound_failure);
        }
    }
}
