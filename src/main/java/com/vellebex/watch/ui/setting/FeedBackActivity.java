/*
 * Collects a feedback category, message and contact email, and sends them with the device and OS
 * details through SWHttpApi.sFeedBack. The reply comes back in onApiResult. The submit button's
 * enabled state and background follow the message field. The email is checked for presence and
 * format only when submit is clicked. Tapping the root layout hides the soft keyboard.
 */
package com.vellebex.watch.ui.setting;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class FeedBackActivity extends BaseActivity{
    @ViewInject(R.id.radiogroup)
    private RadioGroup mRadioGroup;
    @ViewInject(R.id.btn_submit)
    private Button btnSubmit;
    @ViewInject(R.id.et_content)
    private EditText et_content;
    @ViewInject(R.id.ll_root)
    private LinearLayout llRoot;
    @ViewInject(R.id.et_advice_mail)
    private EditText etAdviceMail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback, R.string.set_advice, true);
        // At creation the button is enabled only if both fields already hold text; after that, the
        // watcher below looks at the message field alone.
        if(et_content.getText().length()>0&&etAdviceMail.getText().length()>0){
            setSubmitAvaliable(true);
        }else{
            setSubmitAvaliable(false);
        }

        // Re-evaluated on each edit: any non-empty message enables submit and clearing it disables
        // submit, whatever the email field holds.
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //判断是否用户输入内容
                if(s.length()>0){
                    setSubmitAvaliable(true);
                }else{
                    setSubmitAvaliable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Event({R.id.btn_submit,R.id.ll_root})
    private void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.btn_submit:
        	// The emptiness check uses the untrimmed text, while the text sent below is trimmed.
        	if(et_content.getText().toString().equals("")){
        		//用户输入内容为空时
        		ToastUtil.show(FeedBackActivity.this, getString(R.string.set_feedback_remind));
        	}else{
        		// Without a logged-in user the click ends silently, with no toast and no request.
        		User user = App.getInstance().getUser_2();
                if(user==null)
                    return;
                HolderInfo currentHolder = DBHelper.getCurrentHolder();
                // With no current holder the request is still sent, with an empty IMEI.
                String imei = currentHolder != null ? currentHolder.getImei() : "";
                String type = getFeedbackType();
                String email=getFeedbackMail();
                // Checks run in order: a missing email, then an invalid format. Only when both
                // pass is the request sent, and its outcome arrives asynchronously in onApiResult.
                if(email == null || email.equals(""))//用户未输入邮箱
                    ToastUtil.show(FeedBackActivity.this, R.string.set_advice_email_hint);
                else if(!StringUtil.isEmailAddrValid(email))//非法邮箱格式
                    ToastUtil.show(FeedBackActivity.this, R.string.advice_email_error_hint);
                else
                    SWHttpApi.sFeedBack(FeedBackActivity.this, user.getMobile(), imei, type, et_content.getText().toString().trim(), "Android", Build.VERSION.RELEASE + "", Build.MODEL + "",email);
        	}
            break;
        case R.id.ll_root:
            hideKeyboard(llRoot.getWindowToken());
            break;
        }
    }
    /**
     * 获取反馈地址
     * @return
     */
    private String getFeedbackMail() {
        // Returns the raw untrimmed text, so surrounding spaces reach the email validator. Null is
        // only returned if the field was not injected.
        if(etAdviceMail!=null){
            return etAdviceMail.getText().toString();
        }
        return null;
    }
    /**
     * 设置提交状态
     * @param flag  true 可选状态  false 不可选状态
     */
    private void setSubmitAvaliable(boolean flag){
        // The background and the enabled flag always change together, so the button's look matches
        // whether it responds.
        if(flag){
            btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login));
            btnSubmit.setEnabled(true);
        }else{
            btnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_verification));
            btnSubmit.setEnabled(false);
        }
    }


    /**
     * Maps the checked radio button to a category code string. For example, rb_bind gives "1" and
     * rb_other gives "4". No selection (-1) or any unlisted id falls to "6".
     */
    private String getFeedbackType() {
        int checkedRadioButtonId = mRadioGroup.getCheckedRadioButtonId();
        switch (checkedRadioButtonId) {
        case R.id.rb_wacth:
            return "5";
        case R.id.rb_bind:
            return "1";
        case R.id.rb_location:
            return "2";
        case R.id.rb_message:
            return "3";
        case R.id.rb_other:
            return "4";
        default:
            return "6";
        }

    }
    @Override
    public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> rb, final Object requestTag) {
        // Success shows a thank-you toast and closes the screen. A failure keeps the screen open
        // and prefers the server's message, falling back to a generic network error when no body
        // came back.
        if(success){
            ToastUtil.show(this, getString(R.string.set_advice_info_hint));
            finish();
        }
        else
        {
            if(rb!=null){
                ToastUtil.show(FeedBackActivity.this, rb.getMessage());
            }
            else{
                ToastUtil.show(FeedBackActivity.this, R.string.unknown_network_error);
            }
        }
    }

    /**
     * A null token, as when the layout is not attached to a window, skips the call.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
