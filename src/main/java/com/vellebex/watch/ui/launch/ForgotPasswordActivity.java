/*
 * Runs a password reset in which the user enters a phone number or email, requests a verification
 * code, types the new password twice and submits. Text watchers keep four has* flags current, and
 * those flags decide whether the code button and the submit button are enabled. Code requests and
 * the reset call go out through SWHttpApi, and each result comes back in onApiResult. A successful
 * code request shows a notice, locks the account field and starts a 60-second countdown that
 * relabels the code button every tick and unlocks the field when it ends. A successful reset hands
 * the account back to the caller and closes the screen.
 */
package com.vellebex.watch.ui.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.View;
import android.widget.Button;

import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.edittext.CommonEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 忘记密码
 */
public class ForgotPasswordActivity extends BaseActivity {
    /**
     * Injected by xUtils from the layout; onCreate reads these views right after setContentView,
     * so they must be bound by then.
     */
    @ViewInject(R.id.et_phoneNum)
    private CommonEditText mUserNameEdt;

    @ViewInject(R.id.et_forgot_code)
    private CommonEditText mVerifyCodeEdt;

    @ViewInject(R.id.et_forgot_password)
    private CommonEditText mPasswordEdt;

    @ViewInject(R.id.et_forgot_password_again)
    private CommonEditText mPasswordAgainEdt;

    @ViewInject(R.id.ActForgot_ForgotBtn)
    private Button submit;

    /**
     * Starts as the "username" intent extra and is overwritten with the trimmed field text on each
     * code request. modifyPassword sends this stored value, not whatever the field holds at submit
     * time.
     */
    private String userName;// 手机号或邮箱
    private String mPassword;// 密码
    private String mPasswordAgain;// 确认密码
    private String mVerifyCode;// 验证码

    /**
     * 60 * 1000 = 60000 ms; with the 1000 ms interval below, onTick fires about once a second.
     */
    private static final int MILLIS_IN_FUTURE = 60 * 1000;// 倒计时时长 60s
    private static final int COUNT_DOWN_INTERVAL = 1 * 1000;// 倒计时间隔

    /**
     * Replaced on each successful code request; handleBackEvent cancels it and sets it to null.
     */
    private IdentifyingCodeCountDown identifyingCodeCountDown = null;

    // true:在输入页面  false:在设置密码页面
    private Boolean isOnInputPage = true;

    /**
     * The account and code flags need non-empty text, while the two password flags need at least
     * six characters once a watcher has run; submit is enabled only when all four are true.
     */
    private boolean hasUserName = false;// 是否输入用户名
    private boolean hasVerifyCode = false;// 是否输入验证码
    private boolean hasPassword = false;// 是否输入密码
    private boolean hasPasswordAgain = false;// 是否输入确认密码

    private CustomAlertDialog customAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forgot_password, R.string.change_password_submit, false);

        // Flags are read from the current text before the two state setters use them. The watchers
        // are then registered before the username is set, so that setText call passes through the
        // watcher and updates the flags and buttons.
        getBooleanData();
        setVerifyBtnState(hasUserName);
        setSubmitState();
        initEvent();

        // The same "username" key carries the account back to the caller after a successful reset.
        userName = getIntent().getStringExtra("username");
        if (!StringUtil.isValid(userName)) {
            mUserNameEdt.setText("");
        } else {
            mUserNameEdt.setText(userName);
        }

        // Shown once for each successful code request; only one button is visible.
        customAlertDialog = new CustomAlertDialog(this);
        customAlertDialog.setTitle(R.string.tips);
        customAlertDialog.setMsg(R.string.get_vercode_success_tint).setLeftButtonVisible(false);
    }

    /**
     * Here all four fields count as soon as they are non-empty; the six-character rule for
     * passwords applies only after the next edit triggers a watcher.
     */
    private void getBooleanData() {
        hasUserName = mUserNameEdt.getText().length() > 0;
        hasVerifyCode = mVerifyCodeEdt.getText().length() > 0;
        hasPassword = mPasswordEdt.getText().length() > 0;
        hasPasswordAgain = mPasswordAgainEdt.getText().length() > 0;
    }

    @Event(value = {R.id.ActForgot_ForgotBtn})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ActForgot_ForgotBtn:
                modifyPassword(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // handleBackEvent may call finish itself, and the default back handling still runs
        // afterwards.
        handleBackEvent();
        super.onBackPressed();
    }

    /**
     * Enabled state and background switch together, so the look of the code button matches whether
     * it can be clicked.
     */
    private void setVerifyBtnState(Boolean isEnable) {
        if (isEnable) {
            mVerifyCodeEdt.getRightButton().setEnabled(isEnable);
            mVerifyCodeEdt.getRightButton().setBackgroundResource(R.drawable.bg_corner_verification_click);
        } else {
            mVerifyCodeEdt.getRightButton().setEnabled(false);
            mVerifyCodeEdt.getRightButton().setBackgroundResource(R.drawable.bg_corner_verification);
        }
    }

    /**
     * Keeps the submit button's look in step with its enabled state.
     */
    private void setSubmitState() {
        if (hasUserName && hasVerifyCode && hasPassword && hasPasswordAgain) {
            submit.setEnabled(true);
            submit.setBackgroundResource(R.drawable.bg_corner_verification_click);
        } else {
            submit.setEnabled(false);
            submit.setBackgroundResource(R.drawable.bg_corner_verification);
        }
    }

    private void initEvent() {
        mUserNameEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change to the account text re-decides whether a code can be requested.
                if (mUserNameEdt.getText().length() > 0) {
                    hasUserName = true;
                    setVerifyBtnState(hasUserName);
                } else {
                    hasUserName = false;
                    setVerifyBtnState(hasUserName);
                }
                setSubmitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mVerifyCodeEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                hasVerifyCode = mVerifyCodeEdt.getText().length() > 0;
                setSubmitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mVerifyCodeEdt.setOnRightViewClickListener(new CommonEditText.OnCommonRightViewClickListener() {
            @Override
            public void onClick(View rightView) {
                getVerifyCode(true);
            }
        });

        mPasswordEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // For example, "abc12" (5 chars) leaves submit disabled and "abc123" enables it;
                // the check counts untrimmed text.
                hasPassword = mPasswordEdt.getText().length() >= 6;
                setSubmitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mPasswordAgainEdt.addTextChangedListener(new CommonEditText.CommonTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                hasPasswordAgain = mPasswordAgainEdt.getText().length() >= 6;
                setSubmitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Cancelling stops later ticks from writing to the code button after the screen is gone.
     */
    private void handleBackEvent() {
        if (null != identifyingCodeCountDown) {
            identifyingCodeCountDown.cancel();
            identifyingCodeCountDown = null;
        }

        if (isOnInputPage) {
            finish();
        } else {
            isOnInputPage = true;
        }
    }

    @Override
    public void onApiResult(boolean isSuccess, String errorMsg, ApiEnum apiType, ReturnBean<?> data, Object extraData) {
        // Called with the result of each SWHttpApi request; apiType tells which request finished.
        if (isSuccess) {
            switch (apiType) {
                // Phone and email code requests share the same success handling.
                case GET_CHECK_CODE:
                case GET_GOOGLECHECK_CODE:
                    if (customAlertDialog != null) {
                        customAlertDialog.show();
                    }
                    setVerifyBtnState(false);
                    // Locks the account field so the code stays tied to that account until the
                    // countdown ends.
                    mUserNameEdt.setEnabled(false);

                    identifyingCodeCountDown = new IdentifyingCodeCountDown(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
                    identifyingCodeCountDown.start();

                    ProgressHUD.dismissProgress(this);
                    break;
                case MODIFY_PASSWORD:
                    // The callback runs when the success notice is dismissed; only then is
                    // RESULT_OK set and the activity finished.
                    ProgressHUD.dismissProgress(this, true, R.string.forget_password_set_successfully, dialog -> {
                        Intent intent = getIntent();
                        intent.putExtra("username", userName);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    });
                    break;
            }

        } else {
            // Error code "20002" gets its own localized message, other codes show the server's
            // message, and no data at all shows a generic network error.
            if (null != data) {
                String errorCode = data.getCode();
                if (errorCode.equals("20002")) {//该帐号没有注册
                    ProgressHUD.dismissProgress(this, false, R.string.no_has_member);
                } else {
                    ProgressHUD.dismissProgress(this, false, data.getMessage());
                }
            } else {
                ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
            }
        }
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode(boolean shouldNotify) {
        // Stored in the field that modifyPassword later sends.
        userName = mUserNameEdt.getText().toString().trim();
        if (StringUtil.isEmpty(userName)) {
            if (shouldNotify) {
                ToastUtil.show(this, R.string.login_username_empty);
            }
            return;
        }

        // An empty or invalid entry returns early, so no request is sent and no progress is shown.
        if (!isCountAvaliable(userName)) {
            if (shouldNotify) {
                ToastUtil.show(this, R.string.login_username_avaliable);
            }
            return;
        }

        // 请求服务器获取验证码
        if (!userName.contains("@")) {
            // An entry without "@" goes to the phone endpoint as is; an entry with "@" goes to the
            // email endpoint after passing through CommonUtils.respaceAtoJ.
            SWHttpApi.getCheckCode(this, userName, 1);
        } else {
            SWHttpApi.getGoogleCheckCode(this, CommonUtils.respaceAtoJ(mUserNameEdt.getText().toString().trim()), 1);
        }
        // This progress indicator is dismissed in onApiResult on success or failure.
        ProgressHUD.showProgress(ForgotPasswordActivity.this, getResources().getString(R.string.register_first_step_getting_identifying_code));
    }

    /**
     * 修改密码
     */
    private void modifyPassword(boolean shouldNotify) {
        // Only the first password is trimmed. For example, "abc123 " in the confirmation field
        // does not equal the trimmed "abc123" and fails the match check.
        mPassword = mPasswordEdt.getText().toString().trim();
        mPasswordAgain = mPasswordAgainEdt.getText().toString();
        mVerifyCode = mVerifyCodeEdt.getText().toString();

        // Checks run in this order, and only the first one that fails shows a toast; nothing is
        // sent unless all pass.
        if (StringUtil.isEmpty(mPassword)) {
            if (shouldNotify) {
                ToastUtil.show(this, R.string.login_password_empty);
            }
        } else if (StringUtil.isEmpty(mPasswordAgain)) {
            if (shouldNotify) {
                ToastUtil.show(this, this.getResources().getString(R.string.forgot_password_third_step_comfirm_password));
            }
        } else if (mPassword.length() < 6) {
            if (shouldNotify) {
                ToastUtil.show(this, this.getResources().getString(R.string.change_password_new_password_false));
            }
        } else if (!mPassword.equals(mPasswordAgain)) {
            if (shouldNotify) {
                ToastUtil.show(this, this.getResources().getString(R.string.forgot_password_third_step_comfirm_password_false));
            }
        } else if (StringUtil.isEmpty(mVerifyCode)) {
            if (shouldNotify) {
                ToastUtil.show(this, this.getResources().getString(R.string.forgot_password_second_step_title));
            }
        } else {
            // The account sent is the userName saved at the last code request or taken from the
            // intent.
            SWHttpApi.modifyPassword(this, CommonUtils.respaceAtoJ(userName), mPassword, mVerifyCode);
            ProgressHUD.showProgress(ForgotPasswordActivity.this, getResources().getString(R.string.change_password_title));
        }
    }


    /**
     * 判断是否输入为手机号或者邮箱
     */
    private boolean isCountAvaliable(String phoneNum) {
        // An invalid string returns false, and any string with "@" returns true without further
        // checks. Otherwise the string must have no non-digit characters: "13800138000" passes,
        // while "138-0013" fails because "-" matches \D.
        if (!StringUtil.isValid(phoneNum)) {
            return false;
        }
        if (phoneNum.contains("@")) {
            return true;
        }
        Pattern p = Pattern.compile("\\D");
        Matcher m = p.matcher(phoneNum);
        return !m.find();
    }

    /**
     * Declared as an inner class so its callbacks can reach the activity's views and
     * setVerifyBtnState.
     */
    public class IdentifyingCodeCountDown extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public IdentifyingCodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the retry label, unlocks the account field and re-enables the code button
            // so another code can be requested.
            mVerifyCodeEdt.getRightButton().setText(R.string.register_second_step_retry_2);
            mUserNameEdt.setEnabled(true);
            setVerifyBtnState(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down, so 59500 ms remaining is shown as 59; the format
            // string receives that single number.
            String leftTimeStr = String.format(ForgotPasswordActivity.this.getResources().getString(R.string.register_second_step_retry_1),
                    millisUntilFinished / 1000);
            mVerifyCodeEdt.getRightButton().setText(leftTimeStr);
        }
    }

}
