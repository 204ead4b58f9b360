/*
 * Runs the app's entry screen as one activity that moves through three states: a splash with a
 * sliding logo, an optional guide pager, and a login form. A start with no cached user plays the
 * splash animation, which switches to the login state. Entering that state opens a first-run chain
 * of guide, privacy and permission dialogs, tracked by Hawk flags. Email, Google and Facebook
 * logins each send a token request through SWHttpApi, and the replies arrive in onApiResult. Each
 * token reply stores the access token, then requests the user info, and that reply builds
 * oauthUser and hands it to nextStep. nextStep opens the main screen or UserInfoActivity. mState
 * drives the back button, and mPassword carries the MD5 hash from login() into the saved user.
 */
package com.vellebex.watch.ui.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.vellebex.utils.ClickSpan;
import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.MD5;
import com.vellebex.utils.ScreenUtils;
import com.vellebex.utils.SharePreferenceUtils;
import com.vellebex.utils.StatusBarColorUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.Oauth2LoginDTO;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.constants.Constants;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.WebViewActivity;
import com.vellebex.watch.ui.setting.UserInfoActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.GuideDialog;
import com.vellebex.widget.PermissionDialog;
import com.vellebex.widget.PrivacyDialog;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.edittext.CommonEditText;
import com.orhanobut.hawk.Hawk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class WelcomeActivity extends BaseActivity {

    /**
     * Its checked state is stored under the Hawk key "ready_check_privacy". The login, Facebook
     * and Google buttons only show a toast and return while it is unchecked.
     */
    @ViewInject(R.id.cb_is_read)
    private AppCompatCheckBox checkReadPrivacy;
    /**
     * Created in onCreate and fed every onActivityResult, so Facebook login results reach the
     * callback registered in facebookLogin. It is nulled in onDestroy.
     */
    private CallbackManager callbackManager;

    /**
     * 启动页延时
     */
    private final long TIME_DELAYED = 2000;

    /**
     * 显示启动页状态
     */
    private final int STATE_SPLASH = 0;

    /**
     * 显示引导页状态
     */
    private final int STATE_GUIDE = 1;

    /**
     * 显示登录页状态
     */
    private final int STATE_LOGIN = 2;

    /**
     * 请求注册
     */
    private final int REQUEST_REGISTER = 101;

    /**
     * 忘记密码
     */
    private final int REQUEST_FORGET = 102;

    @ViewInject(R.id.act_login_edt_username)
    private CommonEditText mUsernameEdt;

    @ViewInject(R.id.act_login_edt_password)
    private CommonEditText mPasswordEdt;

    /**
     * 登录布局
     */
    @ViewInject(R.id.act_login_layout_login)
    private View mLoginLayout;

    /**
     * 引导页界面
     */
    @ViewInject(R.id.welcom_guide_pager)
    private ViewPager mPager;

    /**
     * 启动页面布局
     */
    @ViewInject(R.id.act_login_layout_splash)
    private View mSplashLayout;

    /**
     * 登录页面logo
     */
    @ViewInject(R.id.act_login_iv_loginlogo)
    private ImageView mLoginLogo;

    /**
     * 启动页动画logo
     */
    @ViewInject(R.id.act_login_iv_splashlogo)
    private ImageView mSplashLogo;

    /**
     * 启动页落款
     */
    @ViewInject(R.id.act_login_tv_welcome)
    private TextView mSplashTv;

    /**
     * 当前状态
     */
    private int mState = STATE_SPLASH;

    /**
     * 用户名
     */
    private String mUserName = null;

    /**
     * 密码
     */
    private String mPassword = null;
    /**
     * One instance per activity, filled in two steps: the alias comes from the token response, and
     * the id, profile and tel come from the GET_USERINFO response before it is handed to
     * App.setUser and nextStep.
     */
    private User oauthUser;
    /**
     * Request code for the Google sign-in intent, matched in onActivityResult.
     */
    private final int RC_SIGN_IN = 9001;

    @ViewInject(R.id.tv_userbook)
    private TextView tvUserBook;        //用户协议

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // callbackManager is created here, before any button can start a Facebook login, because
        // onActivityResult dereferences it unconditionally.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcome);
        callbackManager = CallbackManager.Factory.create();
        StatusBarColorUtils.setTranslucentStatusBar(this, true);
        oauthUser = new User();
        // The Enter key on the password field submits directly through login(). Only the key
        // release is consumed; other keys fall through to default handling.
        mPasswordEdt.setOnKeyListener(new CommonEditText.OnCommonEditTextKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    login();
                    return true;
                }
                return false;
            }
        });
        setAgreeText();
        // The listener is attached before the stored value is restored, so restoring writes the
        // same value back to Hawk.
        checkReadPrivacy.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Hawk.put("ready_check_privacy", isChecked);
        });
        checkReadPrivacy.setChecked(Hawk.get("ready_check_privacy", false));
        // initEvent decides whether to jump straight to the login state or to wait and route
        // through nextStep.
        initEvent();

    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Re-runs the start-up routing once the base class reports that permissions were granted.
        // The permission dialog's initPermissions call leads here.
        super.onPermissionGranted(requestCode);
        if (permissionGranted) {
            initEvent();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because initEvent reads getIntent(). Without it, extras such as
        // logout_flag on a reused activity would be ignored.
        setIntent(intent);
        initEvent();

    }

    private void initEvent() {
        // A logout arrives with logout_flag set, which skips the splash and shows the login form
        // at once, plus the expired-token message when "expired" is also set.
        if (getIntent().getBooleanExtra("logout_flag", false)) {
            setState(STATE_LOGIN);
            isInvalidToken();
        } else {
            // With no cached user the wait is TIME_DELAYED (2000 ms); with a cached user it is
            // 1000 ms before nextStep logs the user in directly.
            long delay = App.getInstance().getUser_2() == null ? TIME_DELAYED : 1000;
            mSplashLayout.postDelayed(() -> nextStep(App.getInstance().getUser_2()), delay);
        }
    }

    /**
     * 是否过期
     */
    private void isInvalidToken() {
        if (getIntent().getBooleanExtra("expired", false)) {
            // dismissProgress with false and a message is used here to surface the invalid-token
            // text even though no progress is showing.
            ProgressHUD.dismissProgress(this, false, getResources().getString(R.string.invalid_token));
        }
    }

    /**
     * 启动页动画
     */
    private void startSplashAnimation() {
        // Screen positions are read so the splash logo can slide exactly onto the login logo's
        // spot.
        int[] location = new int[2];
        mSplashLogo.getLocationOnScreen(location);

        int[] location1 = new int[2];
        mLoginLogo.getLocationOnScreen(location1);

        int[] location2 = new int[2];
        mSplashTv.getLocationOnScreen(location2);

        // The Y delta is login-logo Y minus splash-logo Y. For example, a splash logo at y=800 and
        // a login logo at y=300 give -500, a 500 px upward slide.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, location1[1] - (location[1]));
        TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0, ScreenUtils.getScreenHeight(this) - location2[1]);

        translateAnimation.setDuration(TIME_DELAYED);
        // When the slide ends the listener switches to STATE_LOGIN, which is how the splash path
        // reaches the login form.
        translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                setState(STATE_LOGIN);
            }
        });
        translateAnim.setDuration(TIME_DELAYED-1);
        translateAnim.setInterpolator(new AccelerateInterpolator(2.0f));
        mSplashLogo.startAnimation(translateAnimation);
    }

    /**
     * 切换页面状态
     *
     * @param state
     */
    private void setState(int state) {
        if (state == STATE_SPLASH) {
            // The splash state hides the login form, pager and agreement row.
            mLoginLayout.setVisibility(View.INVISIBLE);
            mPager.setVisibility(View.GONE);
            mSplashLayout.setVisibility(View.VISIBLE);
            tvUserBook.setVisibility(View.GONE);
            checkReadPrivacy.setVisibility(View.GONE);
        } else if (state == STATE_GUIDE) {
            // The guide state builds a fresh GuidePagerAdapter each time it is entered.
            mState = STATE_GUIDE;
            mPager.setVisibility(View.VISIBLE);
            mLoginLayout.setVisibility(View.INVISIBLE);
            mPager.setAdapter(new GuidePagerAdapter(this));
        } else if (state == STATE_LOGIN) {
            // isFirstUse is read before setFirstUse(false), so the guide dialog appears only on
            // the very first entry into the login state.
            boolean firstStart = SharePreferenceUtils.isFirstUse(this);
            boolean readyGuideBook = Hawk.get("see_guide_book", false);
            boolean readyPermission = Hawk.get("see_permission_ready", false);
            SharePreferenceUtils.setFirstUse(this, false);
            // On first start the GuideDialog opens, and its click continues the chain. On later
            // starts the privacy dialog opens until accepted, then the permission dialog until
            // seen.
            if (firstStart) {
                showGuideDialog();
            } else {
                if (!readyGuideBook) {
                    showPrivacyDialog();
                } else if (!readyPermission) {
                    showPermissionDialog();
                }
            }
            mState = STATE_LOGIN;
            mSplashLayout.setVisibility(View.GONE);
            mPager.setVisibility(View.GONE);
            mLoginLayout.setVisibility(View.VISIBLE);
            // Prefills the last account saved by nextStep under "pref_account".
            mUsernameEdt.setText((String) Hawk.get("pref_account", null));
            tvUserBook.setVisibility(View.VISIBLE);
            checkReadPrivacy.setVisibility(View.VISIBLE);
        }

    }

    private void showGuideDialog() {
        // Repeats setState's check so the chain continues to privacy or permission after the guide
        // is dismissed.
        new GuideDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean readyGuideBook = Hawk.get("see_guide_book", false);
                boolean readyPermission = Hawk.get("see_permission_ready", false);
                SharePreferenceUtils.setFirstUse(WelcomeActivity.this, false);
                if (!readyGuideBook) {
                    showPrivacyDialog();
                } else if (!readyPermission) {
                    showPermissionDialog();
                }
            }
        }).show();
    }

    private void showPrivacyDialog() {
        new PrivacyDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks privacy as accepted. App.initThirdPartSdk runs only after acceptance, then
                // the permission dialog follows.
                Hawk.put("see_guide_book", true);
                App.getInstance().initThirdPartSdk();
                showPermissionDialog();
            }
        }).show();
    }

    private void showPermissionDialog() {
        new PermissionDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag keeps the dialog from returning on later starts. initPermissions leads
                // back through onPermissionGranted into initEvent.
                Hawk.put("see_permission_ready", true);
                initPermissions();
            }
        }).show();
    }

    /**
     * 登录
     */
    private void login() {
        // The username is trimmed but the password is not, so spaces in a password are kept.
        mUserName = mUsernameEdt.getText().toString().trim();
        mPassword = mPasswordEdt.getText().toString();
        // Checks run in order: empty username, then email format, then empty password. The first
        // failure shows its toast and stops.
        if (StringUtil.isEmpty(mUserName)) {
            ToastUtil.show(this, R.string.login_username_empty);
        } else {
            if (!CommonUtils.isEmail(mUserName)) {
                ToastUtil.show(this, R.string.register_first_step_false_number);
                return;
            }
            if (StringUtil.isEmpty(mPassword)) {
                ToastUtil.show(this, R.string.login_password_empty);
            } else {
                User user = App.getInstance().getUser_2();
                // Logging in as a different account than the cached user wipes the local database
                // through DBHelper.delAllData. No cached user means nothing is deleted.
                if (user != null && !mUserName.equals(user.getMobile())) {
                    DBHelper.delAllData();

                }
                // The password is sent as an MD5 hash, and the username goes through respaceAtoJ.
                // nextStep applies the reverse, respaceJtoA, when displaying it.
                mPassword = MD5.MD5Hash(mPassword);
                SWHttpApi.oauth2TokenLogin(this, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", CommonUtils.respaceAtoJ(mUserName),
                        mPassword, BaseApi.version, BaseApi.lang, BaseApi.timezone);
                // The progress stays up until onApiResult dismisses it for OAUTH2_LOGIN or an
                // error.
                ProgressHUD.showProgress(this, R.string.login_logining);
            }
        }

    }

    /**
     * 根据用户信息进入下一步
     *
     * @param loginUser
     */
    private void nextStep(final User loginUser) {
        // The activity is passed through contentRef.get() as the Context for the launched screens.
        final WeakReference<Activity> contentRef = new WeakReference<>(this);
        if (loginUser != null) {
            // With a cached or freshly built user, the form is filled so it shows the account
            // being logged in.
            mUsernameEdt.setText(CommonUtils.respaceJtoA(loginUser.getMobile()));
            mPasswordEdt.setText(loginUser.getPassword());
            boolean isReady = Hawk.get("ready_check_privacy", false);
            checkReadPrivacy.setChecked(isReady);
            checkReadPrivacy.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Hawk.put("ready_check_privacy", isChecked);
            });
            // The account is remembered only for email logins or when no login type is stored yet.
            // Google and Facebook logins leave the last email account in place.
            if (Hawk.get("pref_login_type", null) != null) {
                if (Hawk.get("pref_login_type", null).equals("email_login")) {
                    Hawk.put("pref_account", mUsernameEdt.getText().toString());
                }
            } else {
                Hawk.put("pref_account", mUsernameEdt.getText().toString());
            }
            // A user without tel is sent to UserInfoActivity with login_flag. The activity
            // finishes only for email or unknown login types, so Google and Facebook users come
            // back to this screen. A user with tel goes to the main screen.
            if (StringUtil.isEmpty(loginUser.getTel())) {
                startActivity(new Intent(contentRef.get(), UserInfoActivity.class).putExtra("login_flag", true));
                if (Hawk.get("pref_login_type", null) != null) {
                    if (Hawk.get("pref_login_type", null).equals("email_login")) {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                App.getInstance().startMain(contentRef.get(), true);
            }
        } else {
            // With no user, a new install or upgrade (for example stored 0 and app version 12)
            // records 12 and forces the splash state before animating. Otherwise it animates from
            // the current state.
            int version = CommonUtils.getVersion(this);
            int currentVersion = Hawk.get("current_version", 0);
            if (version > currentVersion) {
                Hawk.put("current_version", version);
                setState(STATE_SPLASH);
                startSplashAnimation();
            } else {
                startSplashAnimation();
            }
        }

    }

    /**
     * 引导页适配器
     */
    private class GuidePagerAdapter extends PagerAdapter {

        /**
         * 控件集合
         */
        private List<View> listViews = new ArrayList<>();

        /**
         * 构造方法
         *
         * @param context
         */
        GuidePagerAdapter(Context context) {
            // The first three pages are plain ImageViews filling the pager, each showing
            // R.drawable.logo as its background.
            ImageView iv1 = new ImageView(context);
            iv1.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            iv1.setBackgroundResource(R.drawable.logo);

            ImageView iv2 = new ImageView(context);
            iv2.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            iv2.setBackgroundResource(R.drawable.logo);

            ImageView iv3 = new ImageView(context);
            iv3.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            iv3.setBackgroundResource(R.drawable.logo);

            // The last page is inflated separately, so its start button is wired by hand to
            // onClick, which handles btn_startuse by returning to the splash animation.
            View view = LayoutInflater.from(context).inflate(R.layout.navigation_last_page, null);

            Button btn_startUse = view.findViewById(R.id.btn_startuse);
            btn_startUse.setOnClickListener(view_1 -> onClick(view_1));
            listViews.add(iv1);
            listViews.add(iv2);
            listViews.add(iv3);
            listViews.add(view);

        }

        @Override
        public int getCount() {
            // Always 4, because the view list is filled once in the constructor.
            return listViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cached view is only detached. instantiateItem re-adds the same instance, so
            // pages are never recreated.
            container.removeView(listViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page object is the view itself, which is why isViewFromObject can compare by
            // identity.
            container.addView(listViews.get(position), 0);
            return listViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook's callback manager sees every result first, so its login callback fires no
        // matter which branch below runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_REGISTER) {
                // After registration the returned credentials are shown and, if privacy is already
                // accepted, login() runs at once. login() re-reads and hashes the password field.
                mUserName = data.getStringExtra("username");
                mPassword = data.getStringExtra("password");
                setState(STATE_LOGIN);
                mUsernameEdt.setText(mUserName);
                mPasswordEdt.setText(mPassword);
                checkReadPrivacy.setChecked(Hawk.get("ready_check_privacy", false));
                if (!checkReadPrivacy.isChecked()) {
                    ToastUtil.show(this, getResources().getString(R.string.privacy_policy));
                    return;
                }
                login();
            } else if (requestCode == REQUEST_FORGET) {
                // Forgot-password only brings back the username. The password field is left as it
                // was.
                mUserName = data.getStringExtra("username");
                setState(STATE_LOGIN);
                mUsernameEdt.setText(mUserName);
            } else if (requestCode == RC_SIGN_IN) {
                // The Google result is turned into a sign-in task and passed on to dealTask.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                dealTask(task);
            }
        } else {
            if (resultCode == RESULT_CANCELED) {
                if (requestCode == RC_SIGN_IN) {
                    // Only a cancelled Google sign-in gets a message. Cancelled register or forget
                    // screens return silently.
                    ToastUtil.show(this, getSwipeBackLayout().getResources().getString(R.string.cancel_google_login));
                }
            }
        }
    }

    private void dealTask(Task<GoogleSignInAccount> task) {
        // A non-null account sends its names, photo URL, email and id to googleLogin, and the
        // reply returns as GOOGLE_LOGIN in onApiResult.
        GoogleSignInAccount googleSignInAccount1 = task.getResult();
        if (googleSignInAccount1 != null) {
            SWHttpApi.googleLogin(this, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", googleSignInAccount1.getGivenName(), googleSignInAccount1.getFamilyName(),
                    BaseApi.version, BaseApi.lang, BaseApi.timezone, googleSignInAccount1.getPhotoUrl().toString(), googleSignInAccount1.getEmail(), googleSignInAccount1.getId());
            ProgressHUD.showProgress(this, R.string.login_logining);
        } else {
            ToastUtil.show(this, getSwipeBackLayout().getResources().getString(R.string.google_login_failed));
        }
    }

    @Event({R.id.act_login_btn_login, R.id.act_login_btn_forget, R.id.act_login_btn_register, R.id.btn_startuse
            , R.id.btn_fackbook, R.id.btn_google})
    private void onClick(View view) {
        // xUtils binds the listed ids to this method through @Event. btn_startuse is also wired by
        // hand in the adapter because that view is inflated outside the activity layout.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.act_login_btn_login:
                if (!checkReadPrivacy.isChecked()) {
                    ToastUtil.show(this, getResources().getString(R.string.privacy_policy));
                    return;
                }
                login();
                break;
            case R.id.act_login_btn_forget:
                // The typed username is passed ahead to ForgotPasswordActivity, and its result
                // returns under REQUEST_FORGET.
                mUserName = mUsernameEdt.getText().toString().trim();
                intent.setClass(this, ForgotPasswordActivity.class);
                intent.putExtra("username", mUserName);
                startActivityForResult(intent, REQUEST_FORGET);
                break;
            case R.id.act_login_btn_register:
                intent = new Intent(this, RegisterActivity.class);
                startActivityForResult(intent, REQUEST_REGISTER);
                break;
            case R.id.btn_startuse:
                setState(STATE_SPLASH);
                startSplashAnimation();
                break;
            case R.id.btn_fackbook:
                if (!checkReadPrivacy.isChecked()) {
                    ToastUtil.show(this, getResources().getString(R.string.privacy_policy));
                    return;
                }
                facebookLogin();
                break;
            case R.id.btn_google:
                if (!checkReadPrivacy.isChecked()) {
                    ToastUtil.show(this, getResources().getString(R.string.privacy_policy));
                    return;
                }
                // The Google login starts only when the Google Play services package is installed;
                // otherwise a toast is shown.
                if (!CommonUtils.checkPackage(getSwipeBackLayout().getContext(), Constants.Extras.GOOGLE_PLAY_SERVICE_FRAMEWORK_PACKAGE_NAME)) {
                    ToastUtil.show(getSwipeBackLayout().getContext(), "请先安装谷歌服务");
                } else {
                    googleLogin();
                }
                break;
            default:
                break;
        }

    }

    private void googleLogin() {
        // The client comes from App, and the result returns in onActivityResult under RC_SIGN_IN.
        GoogleSignInClient mGoogleSignInClient = App.getInstance().getGoogleSignInClient();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void facebookLogin() {
        // The callback is registered on every tap. Success goes on to getLoginInfo, and cancel and
        // error only show a toast.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("login", "登录成功");
                Log.d("login", loginResult.toString());
                getLoginInfo(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                ToastUtil.show(WelcomeActivity.this, getSwipeBackLayout().getResources().getString(R.string.cancel_facebook_login));
                Log.e("login", "登录取消");
            }

            @Override
            public void onError(FacebookException exception) {
                ToastUtil.show(WelcomeActivity.this, getSwipeBackLayout().getResources().getString(R.string.facebook_login_failed));
                Log.e("login", "登录失败" + exception.getMessage());
            }
        });
        List<String> permissions = Arrays.asList("email", "public_profile");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A still-valid token leads to a logout rather than a login, so a tap with a valid token
        // only logs out and a second tap starts a fresh login with the email and public_profile
        // permissions.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (!isLoggedIn) {
            LoginManager.getInstance().logInWithReadPermissions(this, permissions);
        } else {
            LoginManager.getInstance().logOut();
        }
    }

    private void getLoginInfo(AccessToken accessToken) {
        // Asks the Graph "me" endpoint for the listed fields, and the callback runs asynchronously
        // after executeAsync.
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        Log.e("login", "======object=======" + object);
                        Log.e("login", "======response=======" + response);
                        // A null object ends the callback with no toast and no request.
                        if (object != null) {
                            String id = object.optString("id");
                            Log.e("login", "======id======" + id);      // 用户id
                            String name = object.optString("name");
                            Log.e("login", "======name======" + name);  // 用户名称
                            Log.e("login", "====gender========" + object.optString("gender"));   // 性别
                            Log.e("login", "====email========" + object.optString("email"));     // 邮箱
                            JSONObject data = object.optJSONObject("picture").optJSONObject("data");
                            String url = data.optString("url");
                            Log.e("login", "====photo========" + url);     // 头像
                            Log.e("login", "====locale========" + object.optString("locale"));
                            // Only id, name and the picture URL are sent to facebookLogin. The
                            // other fields are just logged.
                            SWHttpApi.facebookLogin(WelcomeActivity.this, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET",
                                    BaseApi.version, BaseApi.lang, BaseApi.timezone, id, name, url);
                            ProgressHUD.showProgress(WelcomeActivity.this, R.string.login_logining);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // The fields parameter decides which keys the response object contains for the optString
        // reads above.
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }


    @Override
    public void onApiResult(boolean state, String msg, ApiEnum type, ReturnBean<?> rb, Object data) {
        // On success the progress is dismissed first, so GET_USERINFO runs with no spinner.
        if (state) {
            ProgressHUD.dismissProgress(this);
            switch (type) {
                case OAUTH2_LOGIN:
                    // Stores the token and fileUrl and marks the login type, which nextStep later
                    // reads. BaseApi.init runs after the token is stored and before the user-info
                    // request.
                    Oauth2LoginDTO loginDTO = (Oauth2LoginDTO) rb.getObject();
                    oauthUser.setAlias(loginDTO.getAlias());
                    Hawk.put("access_token", loginDTO.getAccess_token());
                    Hawk.put("fileUrl", loginDTO.getFileUrl());
                    Hawk.put("pref_login_type", "email_login");
                    BaseApi.init(this);
                    SWHttpApi.getUserInfo(this, loginDTO.getMemberId());
                    break;
                case GOOGLE_LOGIN:
                    // Same steps as the email case, differing only in the stored login type.
                    Oauth2LoginDTO data1 = (Oauth2LoginDTO) rb.getObject();
                    oauthUser.setAlias(data1.getAlias());
                    Hawk.put("access_token", data1.getAccess_token());
                    Hawk.put("fileUrl", data1.getFileUrl());
                    Hawk.put("pref_login_type", "google_login");
                    BaseApi.init(this);
                    SWHttpApi.getUserInfo(this, data1.getMemberId());
                    break;
                case FACEBOOK_LOGIN:
                    // Same steps again, stored as "facebook_login".
                    Oauth2LoginDTO data2 = (Oauth2LoginDTO) rb.getObject();
                    oauthUser.setAlias(data2.getAlias());
                    Hawk.put("access_token", data2.getAccess_token());
                    Hawk.put("fileUrl", data2.getFileUrl());
                    Hawk.put("pref_login_type", "facebook_login");
                    BaseApi.init(this);
                    SWHttpApi.getUserInfo(this, data2.getMemberId());
                    break;
                case GET_USERINFO:
                    // The user info completes oauthUser and stores the hashed mPassword with it.
                    // For Google and Facebook logins mPassword is whatever login() last set, or
                    // null.
                    Oauth2LoginDTO infoDTO = (Oauth2LoginDTO) rb.getObject();
                    oauthUser.setId((int) infoDTO.getMemberId());
                    oauthUser.setPassword(mPassword);
                    oauthUser.setNickname(infoDTO.getNickName());
                    oauthUser.setMobile(infoDTO.getMobile());
                    oauthUser.setAvatar(infoDTO.getAvatar());
                    oauthUser.setGender(infoDTO.getGender());
                    oauthUser.setTel(infoDTO.getTel());
                    // The user is saved to App before nextStep, so later starts find it through
                    // getUser_2 and skip the login form.
                    App.getInstance().setUser(oauthUser);
                    nextStep(oauthUser);
                    break;
            }
        } else {
            // A failed social login signs out of that provider, so the next tap begins a new
            // sign-in.
            if (type == ApiEnum.FACEBOOK_LOGIN) {
                LoginManager.getInstance().logOut();
            } else if (type == ApiEnum.GOOGLE_LOGIN) {
                GoogleSignInClient mGoogleSignInClient = App.getInstance().getGoogleSignInClient();
                mGoogleSignInClient.revokeAccess();
                mGoogleSignInClient.signOut();
            }
            if (rb != null) {
                // Server code "20002" shows the no_has_member message, any other code shows
                // userorpassword_error, and a null ReturnBean shows the network error.
                if ("20002".equals(rb.getCode())) {
                    ProgressHUD.dismissProgress(this, false, R.string.no_has_member);
                } else {
                    ProgressHUD.dismissProgress(this, false, R.string.userorpassword_error);
                }

            } else
                ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored in the splash state, replays the splash from the guide, and uses the
        // default behaviour on the login form.
        switch (mState) {
            case STATE_SPLASH:
                break;
            case STATE_GUIDE:
                setState(STATE_SPLASH);
                startSplashAnimation();
                break;
            case STATE_LOGIN:
                super.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // super runs first, then the view fields and callbackManager are cleared.
        super.onDestroy();
        mLoginLayout = null;
        mPager = null;
        mLoginLogo = null;
        mPasswordEdt = null;
        mUsernameEdt = null;
        mSplashLayout = null;
        mSplashTv = null;
        mSplashLogo = null;
        callbackManager = null;
    }

    /**
     * 设置用户协议
     */
    private void setAgreeText() {
        // The agreement sentence is formatted with the connector string so it can be split around
        // it below.
        tvUserBook.setText(getString(R.string.login_user_guide_with_primay, getString(R.string.str_conn_letter)));
        if (tvUserBook == null) {
            return;
        }
        String text = tvUserBook.getText().toString();
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);
        // Both halves are drawn white, and each half also gets a ClickSpan opening a web page.
        ForegroundColorSpan personalizedSelfColorSpan = new ForegroundColorSpan(getResources().getColor(com.just.agentweb.R.color.white));
        ForegroundColorSpan personalizedServiceSelfColorSpan = new ForegroundColorSpan(getResources().getColor(com.just.agentweb.R.color.white));
        ClickSpan userGuideSpan = new ClickSpan(this, new ClickSpan.OnMySpanClickListener() {
            @Override
            public void onMySpanClick() {
                Intent intent = new Intent();
                intent.setClass(WelcomeActivity.this, WebViewActivity.class);
                // The page URL is the resource string with the current locale's language code
                // appended, for example "en".
                intent.putExtra("url", getString(R.string.register_user_xiyi_html) + getResources().getConfiguration().locale.getLanguage());
                intent.putExtra("title", getString(R.string.privacy_permission_desc));
                startActivity(intent);
            }
        }, com.just.agentweb.R.color.white);
        ClickSpan personalizedServiceSpan = new ClickSpan(this, new ClickSpan.OnMySpanClickListener() {

            @Override
            public void onMySpanClick() {
                Intent intent = new Intent();
                intent.setClass(WelcomeActivity.this, WebViewActivity.class);
                intent.putExtra("url", getString(R.string.privacy_html) + getResources().getConfiguration().locale.getLanguage());
                intent.putExtra("title", getString(R.string.str_privacy_policy));
                startActivity(intent);
            }
        }, com.just.agentweb.R.color.white);
        String temp = tvUserBook.getText().toString();
        String conner = getString(R.string.str_conn_letter);
        int s1 = 0, e1 = 0, e2 = 0;
        if (temp != null) {
            Log.d("TAG", "setAgreeText: " + Locale.getDefault().getLanguage());
            if (temp.contains(conner)) {
                // s1 is where the connector starts and e1 is where it ends. If the text were "User
                // Agreement and Privacy Policy" with connector " and ", s1=14, e1=19 and e2=33.
                s1 = temp.indexOf(conner, temp.contains(conner) ? 0 : temp.indexOf(conner));
                e1 = temp.indexOf(conner) + conner.length();
            } else {
                // Without the connector the first "&" is used as the split. If neither exists, s1
                // and e1 are 0, the first spans are empty, and the whole text opens the privacy
                // policy.
                s1 = temp.contains("&") ? temp.indexOf("&") : 0;
                e1 = temp.contains("&") ? temp.indexOf("&") + 1 : 0;
            }
            e2 = temp.length();
        }
        spanBuilder.setSpan(personalizedSelfColorSpan, 0, s1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(personalizedServiceSelfColorSpan, e1, e2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Text before the connector opens the user agreement, and text after it opens the privacy
        // policy.
        spanBuilder.setSpan(userGuideSpan, 0, s1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.setSpan(personalizedServiceSpan, e1, e2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is required for clicks to reach the ClickSpans.
        tvUserBook.setMovementMethod(LinkMovementMethod.getInstance());
        tvUserBook.setText(spanBuilder);
        // The transparent highlight keeps tapped spans from flashing a background color.
        tvUserBook.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色
    }


}
