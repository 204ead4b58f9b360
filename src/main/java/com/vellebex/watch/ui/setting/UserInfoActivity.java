/*
 * Lets the user view and edit their profile (nickname, phone and avatar), with the account shown
 * read-only when a mobile is present. initUserInfo fills the views from the cached App user and
 * then asks the server for fresh data; both network calls answer through onApiResult, keyed by
 * ApiEnum. A picture picked through PictureActivity arrives in handleTakePicture and is uploaded
 * with the next save. When the screen is opened with the login_flag extra, a successful save goes
 * on to the main screen and a back press signs out of the social login.
 */
package com.vellebex.watch.ui.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.vellebex.utils.GlideUtil;
import com.vellebex.utils.JsonUtil;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.PictureActivity;
import com.vellebex.watch.bean.Oauth2LoginDTO;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.AutoHideDialog;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.edittext.CommonEditText;
import com.vellebex.widget.imageview.CircleImageView;
import com.orhanobut.hawk.Hawk;

import java.io.File;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class UserInfoActivity extends PictureActivity{
    @ViewInject(R.id.userAvatar)
    private CircleImageView userAvatar;
    @ViewInject(R.id.ic_mail)
    private ImageView icMail;
    @ViewInject(R.id.userAccount)
    private TextView userAccount;
    @ViewInject(R.id.userMail)
    private CommonEditText userMail;
    @ViewInject(R.id.userNickname)
    private CommonEditText userNickname;
    @ViewInject(R.id.userTel)
    private CommonEditText userTel;
    @ViewInject(R.id.btSave)
    private Button btSave;
    private String picPath;
    private User currentUser;
    /**
     * Read from the intent on each initUserInfo call; it decides where a successful save goes and
     * whether back signs the user out.
     */
    private  boolean fromLoginFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_userinfo, R.string.myInfo, true);
        initUserInfo();
        initPermissions();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent first lets initUserInfo read login_flag from the new intent rather
        // than from the one that started the activity.
        setIntent(intent);
        initUserInfo();
    }

    private void initUserInfo() {
        currentUser = App.getInstance().getUser_2();
        fromLoginFlag =  getIntent().getBooleanExtra("login_flag",false);
        // The cached user is shown at once while GET_USERINFO loads. Without a cached user the app
        // returns to login and no request is made.
        if (currentUser != null) {
            initData();
            initView();
            ProgressHUD.showProgress(this, R.string.loading);
            SWHttpApi.getUserInfo(this, currentUser.getId());
        } else {
            App.getInstance().exitToLogin();
         
        }

       

    }

    private void initView() {
        // Keeps save enabled only while the nickname has at least one character.
        userNickname.addTextChangedListener(new CommonEditText.CommonTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        if (userNickname.getText().length() > 0) {
                            setSubmitEnable(true);
                        } else {
                            setSubmitEnable(false);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }
                }
        );
    }

    private void initData() {
        GlideUtil.showImage(this, currentUser.getAvatar(), userAvatar, R.drawable.app_avatar_def);
        // A null or empty mobile hides the account row and shows the mail field; otherwise the
        // mobile is shown with each '$' turned into '@'.
        if (currentUser.getMobile() == null || currentUser.getMobile().equals("")) {
            icMail.setVisibility(View.GONE);
            userAccount.setVisibility(View.GONE);
            userMail.setVisibility(View.VISIBLE);

        } else {
            String account = currentUser.getMobile().replace("$", "@");
            icMail.setVisibility(View.VISIBLE);
            userAccount.setVisibility(View.VISIBLE);
            userMail.setVisibility(View.GONE);
            userAccount.setText(account);
        }
        userNickname.setText(currentUser.getNickname());
        userTel.setText(currentUser.getTel());
        // The isFinishing check stops a second tap from running the back handling again once the
        // activity is closing.
        mRootView.findViewById(R.id.act_abs_btn_left).setOnClickListener(v -> {
            if (!isFinishing()) {
                onBackPressed();
                finish();
            }
        });
    }

    private void setSubmitEnable(boolean enable) {
        if (enable) {
            btSave.setEnabled(true);
            btSave.setBackgroundResource(R.drawable.bg_corner_verification_click);
        } else {
            btSave.setEnabled(false);
            btSave.setBackgroundResource(R.drawable.bg_corner_verification);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Event({R.id.userAvatar, R.id.btSave})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.userAvatar:
                // Without the permission tracked by PictureActivity, a tap asks for it again
                // instead of opening the picture menu.
                if (permissionGranted) {
                    showPopupMenu();
                } else {
                    initPermissions();
                }
                break;
            case R.id.btSave:
                // The nickname is trimmed and every space is removed from the phone, e.g. '12 34 '
                // becomes '1234'. If either is empty, a toast is shown and no request is sent.
                String nickname = userNickname.getText().toString().trim();
                String tel = userTel.getText().toString().replace(" ","");

                if (StringUtil.isEmpty(nickname)) {
                    ToastUtil.show(this, R.string.add_capsule_nickname_hint);
                    return;
                }
                if (StringUtil.isEmpty(tel)) {
                    ToastUtil.show(this, R.string.register_cell_phone_empty);
                    return;
                }
               
                // A file is sent only when picPath names an existing file; otherwise null is
                // passed and no picture is uploaded.
                File file = null;
                if (!StringUtil.isEmpty(picPath)) {
                    file = new File(picPath);
                    if (!file.exists())
                        file = null;
                }

                // currentUser changes before the request, but App.setUser is called only after the
                // server reports success.
                currentUser.setNickname(nickname);
                currentUser.setTel(tel);
               

                SWHttpApi.updateUserInfo(this, currentUser.getId(), nickname, tel, file, null);
                ProgressHUD.showProgress(this, R.string.saving);
                break;
        }
    }

    @Override
    public void onApiResult(boolean success, String errorMes, ApiEnum ae, ReturnBean<?> returnBean, Object customData) {
        if (success) {
            ProgressHUD.dismissProgress(this);
            if (ae == ApiEnum.GET_USERINFO) {
                // Every success first closes the HUD. Here the user is rebuilt from the server
                // DTO, stored as the App user, and the views are refilled from it.
                Oauth2LoginDTO oauth2LoginDTO = (Oauth2LoginDTO) returnBean.getObject();
                User user = new User();
                user.setId((int) oauth2LoginDTO.getMemberId());
                user.setAlias("");
                user.setNickname(oauth2LoginDTO.getNickName());
                user.setMobile(oauth2LoginDTO.getMobile());
                user.setAvatar(oauth2LoginDTO.getAvatar());
                user.setGender(oauth2LoginDTO.getGender());
                user.setTel(oauth2LoginDTO.getTel());
                App.getInstance().setUser(user);

                currentUser = user;
                initData();
            } else if (ae == ApiEnum.UPDATE_USERINFO) {
                try {
                    JSONObject object = JsonUtil.fromObject(returnBean.getObject());
                    // When isUploadFile is 1, fileUrl becomes the new avatar. The nickname and
                    // phone are read again from the fields. A parse failure is printed, and the
                    // user is still stored below.
                    if (object.getInt("isUploadFile") == 1) {
                        currentUser.setAvatar(object.getString("fileUrl"));
                    }
                    currentUser.setNickname(userNickname.getText().toString().trim());
                    currentUser.setTel(userTel.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                App.getInstance().setUser(currentUser);
                // In the login flow the app goes on to the main screen; otherwise this screen
                // simply closes.
                if (fromLoginFlag){
                    App.getInstance().startMain(this,true);
                }else {
                    finish();
                }
            }
        } else {
            if (ae == ApiEnum.GET_USERINFO) {
                ProgressHUD.dismissProgress(this,false, R.string.progress_dialog_msg_failed_default);
            } else if (ae == ApiEnum.UPDATE_USERINFO) {
                // Server code 30006 gets a one-button dialog titled revise_phone_failed; any other
                // save failure shows revise_failed on the HUD.
                if ("30006".equals(returnBean.getCode())) {
                    AutoHideDialog autoDialog = new AutoHideDialog(this);
                    autoDialog.setCusTitle(getResources().getString(R.string.revise_phone_failed));
                    autoDialog.setLeftButtonVisible(false);
                    autoDialog.setRightBtnText(R.string.str_know);
                    autoDialog.show();
                   ProgressHUD.dismissProgress(this);
                } else {
                    ProgressHUD.dismissProgress(this,false, R.string.revise_failed);
                }
            }
        }
    }

    @Override
    public void handleTakePicture(String path) {
        // Enables save so that a new picture alone can be submitted; the stored path is used by
        // the next save.
        picPath = path;
        GlideUtil.showImage(this, path, userAvatar, R.drawable.head_iamge_bg);
        setSubmitEnable(true);
        LogUtil.e("handleTakePicture");
    }

    @Override
    public void onBackPressed() {
        // Only in the login flow, with a stored type of facebook_login or google_login, does back
        // sign out of that provider (Google: revoke access, then sign out) and return to login.
        // Every case still ends in the default back handling.
        String type = Hawk.get("pref_login_type");
        if (fromLoginFlag){
            if (type.equals("facebook_login")){
                LoginManager.getInstance().logOut();
                App.getInstance().exitToLogin();
                finish();
                
            }else if (type.equals("google_login")){
                App.getInstance().getGoogleSignInClient().revokeAccess();
                App.getInstance().getGoogleSignInClient().signOut();
                App.getInstance().exitToLogin();
                finish();
            }
           
        }

        super.onBackPressed();
    }
}
