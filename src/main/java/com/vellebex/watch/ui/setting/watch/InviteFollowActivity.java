/*
 * Lets the user invite another account, entered as an email-style username, to follow the current
 * watch. sendInvite checks the entry locally and sends the invitation. onApiResult reads the
 * server's response code to either close the screen with RESULT_OK or show a specific message.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;

import org.xutils.view.annotation.ViewInject;

/**
 * 邀请他人关注手表
 */
public class InviteFollowActivity extends BaseActivity implements BaseApi.Callback {

    @ViewInject(R.id.etInviteMemberUsername)
    private EditText etInviteMemberUsername;// 用户名输入框
    @ViewInject(R.id.etInviteMsg)
    private EditText etInviteMsg;// 验证信息输入框
    @ViewInject(R.id.btInvitation)
    private Button btInvitation;// 邀请按钮


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invite_follow, R.string.invite_focused, true);
        btInvitation.setOnClickListener((view) -> sendInvite());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 设置请求结束时的状态
     *
     * @param failureMsg 如果是失败，则传递错误信息，否则为空值。
     */
    private void setLoginEnd(String failureMsg) {
        if (failureMsg != null) {
            ProgressHUD.dismissProgress(this, false, failureMsg);
        } else {
            ProgressHUD.dismissProgress(this);
        }
    }

    /**
     * 请求结束时的状态
     *
     * @param failure 错误信息的字符串资源
     */
    private void setLoginEnd(int failure) {
        // The resource resolves to a non-null string, so this overload always takes the failure
        // branch of setLoginEnd(String).
        setLoginEnd(getString(failure));
    }

    /**
     * 发送邀请
     */
    private void sendInvite() {
        // The holder is read from the database at tap time; with no current holder the tap does
        // nothing.
        HolderInfo currentHolder = DBHelper.getCurrentHolder();
        if (currentHolder == null) {
            return;
        }
        String holderId = currentHolder.getHolderId() + "";
        // This is the own account's mobile value, compared below against the entered name to
        // reject self-invites.
        String mUsername = App.getInstance().getUser_2().getMobile();
        String username = etInviteMemberUsername.getText().toString();
        String message = etInviteMsg.getText().toString();

        // Checks run in order (empty, not an email, same as own account), and only the first
        // failing one shows a toast.
        if (StringUtil.isEmpty(username)) {
            ToastUtil.show(this, getResources().getString(R.string.register_first_step_title));
        } else if (!CommonUtils.isEmail(username)
        ) {
            ToastUtil.show(this, getResources()
                    .getString(R.string.register_first_step_false_number));
        } else if (CommonUtils.respaceAtoJ(username).equals(mUsername)) { // 不能邀请自己
            ToastUtil.show(this, getResources()
                    .getString(R.string.invite_self));
        } else {
            ProgressHUD.showProgress(InviteFollowActivity.this, R.string.loading);
            // The username is passed through respaceAtoJ before sending, as for the check above.
            SWHttpApi.invitation(this, CommonUtils.respaceAtoJ(username), holderId, message);
        }
    }

    @Override
    public void onApiResult(boolean isSuccess, String msg, ApiEnum which, ReturnBean<?> response, Object extraData) {
        // The outcome depends on the response code alone; isSuccess is not read, and a null
        // response counts as an unknown network error.
        if (response != null) {
            if ("1".equals(response.getCode())) {
                ProgressHUD.dismissProgress(this);
                // RESULT_OK is set only when the launching intent is available; the screen closes
                // either way.
                Intent intent = getIntent();
                if (intent != null) {
                    setResult(RESULT_OK, intent);
                }
                finish();
            } else if ("20002".equals(response.getCode())) {// 被邀请人未注册
                ToastUtil.show(this, getResources().getString(R.string.no_has_member));
                ProgressHUD.dismissProgress(this);
            } else if ("30002".equals(response.getCode())) {// 已经有邀请了
                ToastUtil.show(this, getResources().getString(R.string.has_invitation));
                ProgressHUD.dismissProgress(this);
            } else if ("40003".equals(response.getCode())) {
                ProgressHUD.dismissProgress(this);
                Toast.makeText(this, "您的设备属于定制版，只能邀请移动号码关注", Toast.LENGTH_SHORT).show();
            } else {
                // Any other code shows the server's own message.
                setLoginEnd(response.getMessage());
            }
        } else {
            setLoginEnd(R.string.unknown_network_error);
        }
    }
}
