/*
 * Shows the signed-in user's avatar, nickname and account on a settings screen, and sends each row
 * tap to its own screen, a version check or a logout confirmation. The profile is read from the
 * App user on create and again on every resume, and the update row's label comes from
 * App.appNewVersionFlag. Tapping the update row shows a progress HUD and starts a VersionChecker.
 * Its result comes back through onCompletedListener, which compares the reported name with the
 * installed versionName and then either opens a store dialog, built once, or marks the row as
 * current. Logout goes through one ConfirmDialog that is built once and reused.
 */
package com.vellebex.watch.ui.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.GlideUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.utils.VersionChecker;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ConfirmDialog;
import com.vellebex.widget.CustomAlertDialog;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.textview.SuperTextView;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@SuppressLint("NonConstantResourceId")
public class SystemSettingsActivity extends BaseActivity implements VersionChecker.TaskListener {
    @ViewInject(R.id.civAvatar)
    ImageView userAvatar;
    @ViewInject(R.id.tvNickname)
    TextView tvNickname;
    @ViewInject(R.id.stvAccount)
    SuperTextView stvAccount;
    @ViewInject(R.id.stvMsgRemind)
    SuperTextView stvMsgRemind;
    @ViewInject(R.id.stvFeedback)
    SuperTextView stvFeedback;
    @ViewInject(R.id.stvAbout)
    SuperTextView stvAbout;
    @ViewInject(R.id.stvCheckUpdate)
    SuperTextView stvCheckUpdate;
    @ViewInject(R.id.btExit)
    Button btExit;
    private Dialog mExitDialog;
    private String mLatestVersionName;
    private CustomAlertDialog mUpdateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title depends on the device. When currentHolder is set and its device type passes
        // isOldManDevice, the title is app_setting; otherwise, including when no holder is set, it
        // is system_settings.
        if(currentHolder != null){
            if(DeviceAdapter.isOldManDevice(currentHolder.getDevicetype()))
                setContentView(R.layout.act_system_settings, R.string.app_setting,true);
            else
                setContentView(R.layout.act_system_settings, R.string.system_settings,true);
        } else {
            setContentView(R.layout.act_system_settings, R.string.system_settings,true);
        }
        // Fills the header once here. The account row is only set here, with the mobile passed
        // through CommonUtils.respaceJtoA.
        User user = App.getInstance().getUser_2();
        if(user != null){
            GlideUtil.showImage(this,user.getAvatar(), userAvatar, R.drawable.app_avatar_def);
            stvAccount.setRightString(CommonUtils.respaceJtoA(user.getMobile()));
            tvNickname.setText(user.getNickname());
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        setVersionView();
     
    }
    
    

    /**
     * Runs on every resume, so changes other screens make to the App user show on return; with no
     * user the app goes back to login. The update row maps the flag: 0 gives an empty label, 2
     * gives checking_no_newversion, and any other value, e.g. 1, gives set_hasnewversion.
     */
    private void setVersionView() {

        User user = App.getInstance().getUser_2();
        if(user != null){
            tvNickname.setText(user.getNickname());
            GlideUtil.showImage(this,user.getAvatar(), userAvatar,R.drawable.app_avatar_def);
        }else {
            App.getInstance().exitToLogin();
           
        }
    
        if (App.getInstance().appNewVersionFlag == 0) {
            stvCheckUpdate.setRightString("");
        } else if (App.getInstance().appNewVersionFlag == 2) {
            stvCheckUpdate.setRightString(getString(R.string.checking_no_newversion));

        } else {
            stvCheckUpdate.setRightString(getString(R.string.set_hasnewversion));

        }
    }

    @Override
    protected void onDestroy() {

        // Dismissing here keeps an open logout dialog from outliving the activity's window.
        if (mExitDialog != null)
            mExitDialog.dismiss();
        super.onDestroy();
    }

    private void showPopupMenu() {
        intDialog();
        mExitDialog.show();
    }

    /**
     * Builds the confirmation only on first use and reuses it after that; confirming sends the app
     * back to login through exitToLogin.
     */
    private void intDialog() {
        if (mExitDialog == null) {
            mExitDialog = new ConfirmDialog(SystemSettingsActivity.this, R.string.loginout_message, R.string.exit) {
                @Override
                public void onConfirm() {
                    App.getInstance().exitToLogin();
                }
            };
        }
    }
    @SuppressLint("NonConstantResourceId")
    @Event({R.id.stvMsgRemind, R.id.stvFeedback, R.id.stvAbout, R.id.stvCheckUpdate, R.id.btExit,R.id.userInfoLayout})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.userInfoLayout://用户信息
                startActivity(new Intent(this, UserInfoActivity.class));
                break;
            case R.id.stvMsgRemind://消息提醒
                startActivity(new Intent(this, AlarmRemindSetActivity.class));
                break;
            case R.id.stvFeedback://意见反馈
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.stvAbout://关于
                startActivity(new Intent(this, AboutCapsuleActivity.class));
                break;
            case R.id.stvCheckUpdate://版本检查
                checkUpdate();
                break;
            case R.id.btExit://退出
                showPopupMenu();
                break;
        }
    }
    /**
     * The HUD stays up until onCompletedListener dismisses it, which happens on both the empty and
     * the non-empty result paths.
     */
    private void checkUpdate() {
        ProgressHUD.showProgress(this, "Checking...");
        new VersionChecker(this).execute();
    }
    /**
     * Built once and reused. The right button opens this package's store listing: the market
     * scheme is used when an installed app resolves it, otherwise the same listing opens as a web
     * page.
     */
    private void showUpdateDialog() {
        if (mUpdateDialog == null) {
            mUpdateDialog = new CustomAlertDialog(this){
                @Override
                public void onRightBtnClick() {
                    // Prefer the store app, fall back to the store web page
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        intent.setData(Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(intent);
                    }
                }
            };
            mUpdateDialog.setCusTitle(getResources().getString(R.string.dialog_update_title)).setMsg(getResources().getString(R.string.dialog_update_context)).setLeftBtnText(R.string.cancel).setRightBtnText(R.string.ok);
        }
        mUpdateDialog.show();
    }

    @Override
    public void onCompletedListener(String latestVersionName) {
        LogUtil.i("mLatestVersionName:" + mLatestVersionName + ",currentVersion:1.5.1");
        mLatestVersionName = latestVersionName;
        try {
            // An empty name counts as a failed check: the HUD closes with unknown_network_error
            // and the row label stays as it was.
            if (TextUtils.isEmpty(latestVersionName)) {
                ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
                return;
            }
            ProgressHUD.dismissProgress(this);
            // Numeric comparison, part by part, against the installed version name.
            String currentVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // A positive result means the reported version is newer and opens the update dialog;
            // zero or negative updates the row and shows a toast instead.
            if (CommonUtils.compareVersions(mLatestVersionName, currentVersionName) > 0) {
                showUpdateDialog();
            } else {
                stvCheckUpdate.setRightString(getString(R.string.checking_no_newversion));
                ToastUtil.show(this, R.string.checking_no_newversion);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
