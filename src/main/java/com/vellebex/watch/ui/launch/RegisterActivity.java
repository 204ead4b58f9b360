/*
 * Registration screen: it collects nickname, username, phone, password, password confirmation, a
 * verification code and agreement consent, and sends them through SWHttpApi.register. A random key
 * is generated for each image-code request and sent again with the registration, and the
 * activity's own file-callback methods show the downloaded image in the code field. Text watchers
 * keep four has* flags that decide whether the submit button is enabled. Server replies arrive in
 * onApiResult. A successful registration returns username and password to the calling activity,
 * and code-request successes start a 90-second countdown that locks the username field.
 */
package com.vellebex.watch.ui.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.ScreenUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.WebViewActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.edittext.CommonEditText;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.UUID;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class RegisterActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, Callback.CommonCallback<File> {

    /**
     * Lockout length for the code button, 90 000 ms = 90 s, used by every countdown this screen
     * creates.
     */
    private final int MILLIS_IN_FUTURE = 90000;

    /**
     * Tick spacing of 1 s, so onTick refreshes the button caption once per second.
     */
    private final int COUNT_DOWN_INTERVAL = 1000;

    /**
     * Replaced by a fresh timer on each successful code request; the one built in onCreate is
     * never started there.
     */
    private IdentifyingCodeCountDown identifyingCodeCountDown = null;

    @ViewInject(R.id.et_register_nickname)
    private CommonEditText mNicknameEdt;

    @ViewInject(R.id.et_register_username)
    private CommonEditText mUserEdt;

    @ViewInject(R.id.et_register_password)
    private CommonEditText mPassEdt;

    @ViewInject(R.id.et_register_password_confirm)
    private CommonEditText mPassEdtConfirm;

    @ViewInject(R.id.et_register_phoneNum)
    private CommonEditText mPhoneNumberEdt;

    @ViewInject(R.id.et_register_verify_code)
    private CommonEditText mVerifyCodeEdt;

    @ViewInject(R.id.cb_is_read)
    private CheckBox cb_choose;

    @ViewInject(R.id.ActRegister_RegisterBtn)
    private Button submit;

    /**
     * Written by the checkbox listener and by the consent dialog buttons; register reads
     * cb_choose.isChecked() directly instead.
     */
    private  boolean mIsCheacked=false;

    /**
     * Regenerated on every image-code request, so only the most recently requested key is sent
     * with register.
     */
    private String randomKey = "";
    private String mNickname = null;

    private String mUserName = null;

    private String mPassword = null;

    private String mPasswordConfirm = null;

    private String mVerifyCode = null;

    private String mPhoneNumber = null;

    /**
     * The four flags below must all be true for setSubmitEnable to enable the button; nickname and
     * phone play no part in that decision.
     */
    private boolean hasUser=false;
    private boolean hasPassWord=false;
    private boolean hasPassWordConfirm=false;
    private boolean hasVerification=false;
    private CustomAlertDialog customAlertDialog;

    private IscheckedDialog mIscheckedDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register, R.string.login_register, false);
        // Listeners are attached before switchToCorrespondState computes the initial button state,
        // and initView runs last because it also fires the first image-code request.
        initEvent();
        initTextWatcher();
        switchToCorrespondState();
        initView();
        identifyingCodeCountDown = new IdentifyingCodeCountDown(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
        // For any language other than CN, the parent of the agreement link is stacked vertically.
        // The parent is cast to LinearLayout, so the layout must keep that parent type.
        if(!"CN".equalsIgnoreCase(BaseApi.lang)){
            LinearLayout mLayout=(LinearLayout)this.findViewById(R.id.tv_user_agreement).getParent();
            mLayout.setOrientation(LinearLayout.VERTICAL);
        }
        // Single-button alert, since the left button is hidden, shown when an email code request
        // succeeds.
        customAlertDialog = new CustomAlertDialog(this);
        customAlertDialog.setTitle(R.string.tips);
        customAlertDialog.setMsg(R.string.get_vercode_success_tint).setLeftButtonVisible(false);

    }

    private void initView() {
        // The default nickname is filled with the first six characters of a random UUID, which are
        // hex digits such as "a1b2c3". The result varies per launch.
        String userName = getString(R.string.register_default_nick, UUID.randomUUID().toString().substring(0, 6));
        if (null != mNicknameEdt) {
            mNicknameEdt.setText(userName);
            // Moves the cursor to the end of the prefilled nickname.
            mNicknameEdt.getEditText().setSelection(mNicknameEdt.getText().toString().length());
        }
        getImageVerifyCode();
    }

    /**
     * Unlike the watchers, this counts any non-empty password as present. A 3-character saved
     * password sets hasPassWord here, but the first edit resets it to false.
     */
    private void switchToCorrespondState() {
        if(mUserEdt.getText().length() > 0){
            hasUser=true;
        }
        if(mPassEdt.getText().length() > 0){
            hasPassWord=true;
        }
        if(mPassEdtConfirm.getText().length() > 0){
            hasPassWordConfirm=true;
        }
        if(mVerifyCodeEdt.getText().length() > 0){
            hasVerification=true;
        }
        setSubmitEnable();
    }

    private void initEvent() {
        // Tapping the code field's right view fetches a new image, which also replaces randomKey.
        mVerifyCodeEdt.setOnRightViewClickListener(view -> getImageVerifyCode());
        cb_choose.setOnCheckedChangeListener(this);
    }

    /**
     * 获取图像验证码
     */
    private void getImageVerifyCode(){
        randomKey = UUID.randomUUID().toString();
        SWHttpApi.requestVerifyCode(this,randomKey);
    }

    @Event({R.id.ActRegister_RegisterBtn,R.id.tv_user_agreement,R.id.tv_user_privacy})
    private void onClick(View v) {

        switch (v.getId()) {
            case R.id.ActRegister_RegisterBtn: {

                // Passing true lets each failed validation step show its toast.
                register(true);
            }break;
            case R.id.tv_user_agreement:{
                Intent intent_user=new Intent();
                intent_user.setClass(this, WebViewActivity.class);
                // The page URL is the base string resource followed by the device language code,
                // for example base + "en".
                intent_user.putExtra("url", getString(R.string.register_user_xiyi_html)+getResources().getConfiguration().locale.getLanguage());
                intent_user.putExtra("title",getString(R.string.privacy_permission_desc));
                startActivity(intent_user);
                break;
            }

            case R.id.tv_user_privacy:{
                Intent intent_privacy=new Intent();
                intent_privacy.setClass(this,WebViewActivity.class);
                // Same pattern as the agreement link, but with the privacy base URL. The case then
                // falls into default, which only breaks.
                intent_privacy.putExtra("url", getString(R.string.privacy_html)+getResources().getConfiguration().locale.getLanguage());
                intent_privacy.putExtra("title",getString(R.string.agree_privacy_content));
                startActivity(intent_privacy);
            }
            default:
                break;
        }
    }

    /**
     * Sets the enabled state together with the matching background; these are the same two
     * drawables setSubmitEnable uses.
     */
    private void setVerificationBtnEnable(Boolean bl){
        if(bl){
            mVerifyCodeEdt.getRightButton().setEnabled(true);
            mVerifyCodeEdt.getRightButton().setBackgroundResource(R.drawable.bg_corner_verification_click);
        }else{
            mVerifyCodeEdt.getRightButton().setEnabled(false);
            mVerifyCodeEdt.getRightButton().setBackgroundResource(R.drawable.bg_corner_verification);
        }
    }

    private void setSubmitEnable(){
         // The button is enabled only when username, code and both password fields pass their
         // watcher tests; otherwise it is disabled and greyed.
         if(hasUser && hasPassWord && hasPassWordConfirm && hasVerification){
            submit.setEnabled(true);
            submit.setBackgroundResource(R.drawable.bg_corner_verification_click);
        }else{
            submit.setEnabled(false);
            submit.setBackgroundResource(R.drawable.bg_corner_verification);
        }
    }


    private void initTextWatcher() {
        mUserEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty username counts here; the email format is checked only at submit.
                if(mUserEdt.getText().length() > 0){
                    hasUser=true;
                    setSubmitEnable();
                }else{
                    hasUser=false;
                    setSubmitEnable();
                }
            }
        });

        mPassEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both password watchers require at least 6 characters, matching register's length
                // check. For example, "abc12" (5 characters) keeps submit disabled.
                if(mPassEdt.getText().length()>= 6){
                    hasPassWord=true;
                    setSubmitEnable();
                }else{
                    hasPassWord=false;
                    setSubmitEnable();
                }
            }
        });

        mPassEdtConfirm.addTextChangedListener(new CommonEditText.CommonTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(mPassEdtConfirm.getText().length() >= 6){
                    hasPassWordConfirm=true;
                    setSubmitEnable();
                }else{
                    hasPassWordConfirm=false;
                    setSubmitEnable();
                }
            }
        });

        mVerifyCodeEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(mVerifyCodeEdt.getText().length() > 0){
                    hasVerification=true;
                    setSubmitEnable();
                }else{
                    hasVerification=false;
                    setSubmitEnable();
                }
            }
        });
    }

    @Override
    public void onApiResult(boolean success, String msg, final ApiEnum type, ReturnBean<?> returnBean, Object obj) {

        if (success) {
            // The progress indicator is dismissed first for every successful type; the
            // code-request branch then dismisses again to show its success message.
            ProgressHUD.dismissProgress(this);
            switch (type) {
                case GET_CHECK_CODE: {

                    ProgressHUD.dismissProgress(this, true, R.string.get_vercode_success_tint);
                    // After a text code is sent, the resend button is disabled, a new 90 s
                    // countdown starts, and the username field stays locked until the timer's
                    // onFinish re-enables it.
                    mVerifyCodeEdt.getRightButton().setEnabled(false);
                    identifyingCodeCountDown = new IdentifyingCodeCountDown(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
                    identifyingCodeCountDown.start();
                    mUserEdt.setEnabled(false);
                    mVerifyCodeEdt.getRightButton().setBackgroundResource(R.drawable.bg_corner_verification);
                }
                break;

                case GET_GOOGLECHECK_CODE:{

                    // Email path: it shows the confirmation alert and starts the same countdown,
                    // then switches the right view with changeRightType(2,4). onFinish later
                    // reverses this with (4,2).
                    if(null!=customAlertDialog){
                        customAlertDialog.show();
                    }

                    mVerifyCodeEdt.getRightButton().setEnabled(false);
                    identifyingCodeCountDown = new IdentifyingCodeCountDown(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
                    identifyingCodeCountDown.start();
                    mVerifyCodeEdt.changeRightType(2,4);
                    ViewGroup.LayoutParams layoutParams = mVerifyCodeEdt.getRightNormalImageView().getLayoutParams();
                    // Sizes the right image view to 150×80 dp, the same size onSuccess uses for a
                    // downloaded image.
                    layoutParams.width = (int) ScreenUtils.dpToPx(this,150);
                    layoutParams.height = (int)ScreenUtils.dpToPx(this,80);
                    mVerifyCodeEdt.getRightNormalImageView().setImageResource(R.drawable.test_verify_icon);
                    mUserEdt.setEnabled(false);

                }
                break;

                case REGISTER:
                    // Reuses the launching intent to return the credentials with RESULT_OK. The
                    // username here is the raw field text, not the trimmed, respaceAtoJ-converted
                    // value that was actually sent.
                    Intent intent = getIntent();
                    intent.putExtra("username", mUserEdt.getText().toString());
                    intent.putExtra("password", mPassEdt.getText().toString());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            // On failure, the server's message is shown if a ReturnBean came back; otherwise a
            // generic network error is shown.
            if (returnBean != null) {
                ProgressHUD.dismissProgress(this, false, returnBean.getMessage());
            } else {
                ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
            }

        }
    }

    /**
     * 注册
     */
    private void register(boolean isShowToast) {
        // Every field except the password pair and the code is trimmed, so spaces in a password
        // are kept and compared as typed.
        mNickname = mNicknameEdt.getText().toString().trim();
        mUserName = mUserEdt.getText().toString().trim();
        mPhoneNumber = mPhoneNumberEdt.getText().toString().trim();
        mPassword = mPassEdt.getText().toString();
        mVerifyCode = mVerifyCodeEdt.getText().toString();
        mPasswordConfirm = mPassEdtConfirm.getText().toString();
        // Without consent, the dialog opens even when isShowToast is false, and nothing is sent.
        // After agreeing, the user must tap register again.
        if(!cb_choose.isChecked()){
            mIscheckedDialog = new IscheckedDialog(RegisterActivity.this);
            mIscheckedDialog.show();
        }else if (StringUtil.isEmpty(mPhoneNumber)) {
            if (isShowToast)
                ToastUtil.show(this, R.string.register_cell_phone_empty);
        } else if (!mPassword.equals(mPasswordConfirm)) {
            if (isShowToast)
                ToastUtil.show(this, getResources().getString(R.string.register_password_inconsistent));
        } else if (StringUtil.isEmpty(mVerifyCode)) {
            if (isShowToast)
                ToastUtil.show(this, getResources().getString(R.string.register_second_step_title));
        } else if(StringUtil.isEmpty(mPassword)){
            if (isShowToast)
                ToastUtil.show(this, R.string.login_password_empty);
        }  else if (mPassword.length() < 6) {//密码长度不能少于6位
            if (isShowToast)
                ToastUtil.show(this, getResources().getString(R.string.change_password_new_password_false));
        }else if (StringUtil.isEmpty(mUserName)) {
            if (isShowToast)
                ToastUtil.show(this, R.string.login_username_empty);
        }else if (!StringUtil.isEmailAddrValid(mUserName)) {
            if (isShowToast)
                ToastUtil.show(this, R.string.login_username_avaliable);
        } else {
            // The request is sent with the current randomKey, and the progress dialog is then
            // shown; onApiResult dismisses it.
            SWHttpApi.register(this, CommonUtils.respaceAtoJ(mUserName), mNickname,mPhoneNumber, mPassword, mVerifyCode, randomKey);
            ProgressHUD.showProgress(this, getString(R.string.loading));
        }
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode(boolean isShowToast) {
        mUserName = mUserEdt.getText().toString().trim();
        if (StringUtil.isEmpty(mUserName)) {
            if (isShowToast)
                ToastUtil.show(this, R.string.login_username_empty);
        }  else if (StringUtil.isEmpty(mUserName)) {
            if (isShowToast)
                ToastUtil.show(this, R.string.check_username);
        } else {
            if(!mUserName.contains("@")){
                SWHttpApi.getCheckCode(this, CommonUtils.respaceAtoJ(mUserName), 0);

            }else {
                SWHttpApi.getGoogleCheckCode(this,CommonUtils.respaceAtoJ(mUserName),0);
            }
            ProgressHUD.showProgress(this, R.string.register_first_step_getting_identifying_code);

        }
    }

    /**
     * Inner, non-static class, so it updates this activity's views directly on each tick and at
     * the end.
     */
    public class IdentifyingCodeCountDown extends CountDownTimer {

        public IdentifyingCodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the right view swapped in by the code branches, labels the button for
            // retry, unlocks the username, and recomputes the submit state.
            mVerifyCodeEdt.changeRightType(4,2);
            mVerifyCodeEdt.getRightButton().setText(R.string.register_second_step_retry_2);
            mVerifyCodeEdt.getRightButton().setEnabled(true);
            mUserEdt.setEnabled(true);
            setSubmitEnable();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining seconds use integer division, so 45 300 ms left shows 45 and the final
            // tick can show 0.
            String text = getResources().getString(R.string.register_second_step_retry_1, millisUntilFinished / 1000);
            mVerifyCodeEdt.getRightButton().setText(text);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mIsCheacked=isChecked;
        // Stores consent in Hawk's persistent storage under "ready_check_privacy" on every change,
        // including changes made by the dialog buttons.
        Hawk.put("ready_check_privacy",isChecked);
    }


    /**
     * Consent prompt shown by register. Its buttons set the outer checkbox, which fires
     * onCheckedChanged and persists the choice, then dismiss through the outer mIscheckedDialog
     * field that holds this same instance.
     */
    private class IscheckedDialog extends Dialog{

        private Button mLeftButton;

        private Button mRightButton;


        public IscheckedDialog(Context context) {
            super(context, R.style.SW_Dialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ischecke_dialog);
            TextView mTv_msg=this.findViewById(R.id.tv_msg);
            // The message joins two string resources; the first ends with a space.
            mTv_msg.setText(RegisterActivity.this.getResources().getString(R.string.regiseter_read_agreement)+RegisterActivity.this.getResources().getString(R.string.privacy_permission_desc));
            mLeftButton=this.findViewById(R.id.btn_alert_left);
            mRightButton=this.findViewById(R.id.btn_alert_right);
            // Declining leaves the checkbox unchecked, so the next register tap opens this dialog
            // again.
            mLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsCheacked=false;
                    cb_choose.setChecked(false);
                    mIscheckedDialog.dismiss();
                }
            });

            // Accepting only ticks the box; registration still needs another tap on the submit
            // button.
            mRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsCheacked=true;
                    cb_choose.setChecked(true);
                    mIscheckedDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onSuccess(File result) {
        Log.d("DOWNLOADFILE","获取成功");
        ViewGroup.LayoutParams layoutParams = mVerifyCodeEdt.getRightNormalImageView().getLayoutParams();
        layoutParams.width = (int) ScreenUtils.dpToPx(this,150);
        layoutParams.height = (int)ScreenUtils.dpToPx(this,80);
        mVerifyCodeEdt.changeRightType(2,4);
        // Glide loads the file asynchronously and scopes the load to this activity.
        Glide.with(this)
                .load(result)
                .into(mVerifyCodeEdt.getRightNormalImageView());
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Errors are only logged, and the previous image stays in place; tapping the right view
        // requests a new one with a new key.
        Log.d("DOWNLOADFILE","下载失败"+ex.getLocalizedMessage());
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        Log.d("DOWNLOADFILE","取消获取");
    }

    @Override
    public void onFinished() {
        Log.d("DOWNLOADFILE","结束");
    }
}
