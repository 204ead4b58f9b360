/*
 * Base screen for most activities. On creation it loads the logged-in account and the current
 * holder, and it sends the user to login when no account exists, except on four exempt screens. On
 * the first creation in the process it also initializes Hawk storage, ImageUtils and BaseApi.
 * Subclasses build their screen through the setContentView overloads, which wrap their layout
 * under a shared title bar and set the right-side title control by mode. As BaseApi's callback it
 * handles some server codes itself and passes each remaining network result to onApiResult. It
 * also requests a fixed set of runtime permissions and offers two static helpers that show and
 * later remove a bottom text hint.
 */
package com.vellebex.watch.base;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vellebex.utils.DeviceUtils;
import com.vellebex.utils.ImageUtils;
import com.vellebex.utils.PermissionUtils;
import com.vellebex.utils.ScreenUtils;
import com.vellebex.utils.StatusBarColorUtils;
import com.vellebex.utils.SystemBarTintManager;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.ui.WebViewActivity;
import com.vellebex.watch.ui.launch.ForgotPasswordActivity;
import com.vellebex.watch.ui.launch.RegisterActivity;
import com.vellebex.watch.ui.launch.WelcomeActivity;
import com.vellebex.watch.ui.video.OutgoingVideoCallActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.AutoHideDialog;
import com.vellebex.widget.ProgressHUD;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.LogInterceptor;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * Abstract, so it is used only through subclasses; it acts as its own permission grant listener,
 * which onRequestPermissionsResult relies on.
 */
public abstract class BaseActivity extends SwipeBackActivity implements BaseApi.AdvancedCallback, ActivityCompat.OnRequestPermissionsResultCallback, PermissionUtils.PermissionGrant {

    /**
     * Outer vertical layout inflated from act_abstract; it stays null until one of the titled
     * setContentView overloads runs, so hideLeftBtn must be called after that.
     */
    protected LinearLayout mRootView;

    /**
     * Title bar views found in act_abstract by initContentView; they stay null until then, which
     * is why setTitle, setTitleRes and setRightBtnText check them for null.
     */
    protected View mTitleLayout;
    protected TextView mTitleTv;
    protected ImageView mHeadImg;
    protected View mUnreadFlag;
    protected ImageView mRightImgBtn;
    protected TextView mRightTextBtn;
    protected View mRightView;

    /**
     * Created only in initSystemBar; applyTitleColor and onRestoreInstanceState do nothing while
     * it is null.
     */
    protected SystemBarTintManager mTintManager;
    /**
     * 首次创建时执行一次全局初始化
     */
    private static boolean firstInit = true;
    /**
     * Last tint color computed by applyTitleColor and reapplied on state restore; it is 0 when the
     * title bar is missing or not visible.
     */
    private int mTitleColor;
    /**
     * Right-side title modes for setTitleRightMode, each one above the last: NONE 0, HEAD 1, IMAGE
     * 2, TEXT 3.
     */
    protected static final int MODE_NONE = 0;
    protected static final int MODE_HEAD = MODE_NONE + 1;
    protected static final int MODE_IMAGE = MODE_HEAD + 1;
    protected static final int MODE_TEXT = MODE_IMAGE + 1;

    /**
     * Both are set by initData on create and on each new intent; currentHolder is left unchanged
     * when no account is found.
     */
    protected HolderInfo currentHolder;
    protected User currentAccount;
    private SwipeBackLayout mSwipeBackLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because initContentView uses it to set gesture and edge tracking, so content
        // must be set after this onCreate has run.
        mSwipeBackLayout = getSwipeBackLayout();
        // Runs before the one-time init; even if it triggers exitToLogin, onCreate still continues
        // through the block below.
        initData();
        // Static flag, so this block runs once per process, on the first BaseActivity created;
        // later activities skip it.
        if (firstInit) {
            // The interceptor ignores every message, so Hawk writes no log output.
            Hawk.init(this)
                    .setLogInterceptor(new LogInterceptor() {
                        @Override
                        public void onLog(String message) {
                            // 丢弃Hawk日志
                        }
                    })
                    .build();
            ImageUtils.init(this, App.getAppSDDir(), R.drawable.follow_member_default, R.drawable.follow_member_default);
            BaseApi.init(this);
            LogUtil.i("用户已授权");
            firstInit = false;
        }
    }

    /**
     * 初始化权限
     */
    public void initPermissions() {
        // The callback marks permissionGranted when PermissionUtils reports the request;
        // onPermissionGranted can also set it.
        PermissionUtils.requestMultiPermissions(this, perms, requestCode -> {
            permissionGranted = true;
        });
    }

    /**
     * Starts false for each activity instance and is only ever set to true, never reset.
     */
    protected boolean permissionGranted = false;
    /**
     * The eight permissions that initPermissions requests together.
     */
    protected String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the account and holder so that a reused activity reflects the current login.
        initData();
    }

    private void initData(){
        currentAccount = App.getInstance().getUser_2();

        // A missing account sends the user to login, except on the Welcome, Register,
        // ForgotPassword and WebView screens; the return skips loading the holder.
        if (currentAccount == null
                && !(this instanceof WelcomeActivity)
                && !(this instanceof RegisterActivity)
                && !(this instanceof ForgotPasswordActivity)
                && !(this instanceof WebViewActivity)){
            App.getInstance().exitToLogin();
            return;
        }
        currentHolder = DBHelper.getCurrentHolder();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress HUD tied to this activity before the activity is torn down.
        ProgressHUD.dismissProgress(this);
        super.onDestroy();
    }

    /**
     * 设置状态栏背景色
     */

    private void initSystemBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setNavigationBarTintEnabled(true);
            applyTitleColor();
        }
    }

    /**
     * Tints the system bars with the title bar's background color, read from its ColorDrawable, or
     * with 0 when the title bar is missing or not visible.
     */
    protected void applyTitleColor() {
        if (mTintManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 19) {
            mTitleColor = 0;

            if (mTitleLayout != null && mTitleLayout.getVisibility() == View.VISIBLE) {
                mTitleColor = ((ColorDrawable) mTitleLayout.getBackground()).getColor();
            }

            mTintManager.setTintColor(mTitleColor);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies the stored color, since mTitleColor holds only what applyTitleColor last
        // computed.
        if (mTintManager != null) {
            mTintManager.setTintColor(mTitleColor);
        }
    }

    /**
     * 请求访问接口失败
     */
    @Override
    public final void onFailure(Throwable ex, ApiEnum requestApi, Object tag) {
        // 网络访问失败
        onApiResult(false, getString(R.string.unknown_network_error), requestApi, null, tag);
    }

    /**
     * 请求访问接口成功
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public final void onSuccess(Object object, ApiEnum requestApi, Object tag) {
        // Together with onFailure this is final, so subclasses react to results only through
        // onApiResult; a success result passes its message and bean with success set to true.
        if (BaseApi.isSuccessResult(object)) {
            ReturnBean<Object>  returnBean = (ReturnBean<Object>) object;
            onApiResult(true, returnBean.getMessage(), requestApi, returnBean, tag);
        } else if (object != null) {

            // Any non-null result that fails isSuccessResult is cast to ReturnBean and handled by
            // its code.
            ReturnBean<Object>  returnBean = (ReturnBean<Object>) object;

            // Code 40102 shows the invalid_token text and exits to login, without calling
            // onApiResult.
            if ("40102".equals(returnBean.getCode())) {
                ToastUtil.show(BaseActivity.this, getResources().getString(R.string.invalid_token));
                App.getInstance().exitToLogin();
            } else if("40406".equals(returnBean.getCode())){
                AutoHideDialog dialog = new AutoHideDialog(BaseActivity.this);
                dialog.setCusTitle(returnBean.getMessage());
                dialog.setLeftBtnText(R.string.str_get_hint);
                dialog.setRightBtnText(R.string.str_know);
                dialog.show();
                // Set after show; the listener still applies to the later dismissal.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        // The outgoing video call screen ends the call with the code instead of
                        // receiving onApiResult.
                        if (BaseActivity.this instanceof  OutgoingVideoCallActivity){
                            ((OutgoingVideoCallActivity)BaseActivity.this).exitVideo("40406");
                        } else {
                            onApiResult(false, returnBean.getMessage(), requestApi, returnBean, tag);
                        }


                    }
                });
            }else if("40200".equals(returnBean.getCode())){
                // Code 40200 sets the HUD dismiss delay to 8000 and closes it with false and the
                // server message; onApiResult follows in the dismiss callback.
                ProgressHUD.setDismissDelay(8000);
                ProgressHUD.dismissProgress(this, false, returnBean.getMessage(), new ProgressHUD.OnProgressDismissListener() {
                    @Override
                    public void onProgressDismiss(ProgressHUD dialog) {
                        onApiResult(false, returnBean.getMessage(), requestApi, returnBean, tag);
                    }
                });
            } else {
                // 返回error
                onApiResult(false, returnBean.getMessage(), requestApi, returnBean, tag);
            }
        } else {
            // 返回error
            onApiResult(false, "Json Error", requestApi, (ReturnBean<Object>)object, tag);
        }
    }
    /**
     * 进度条加载
     */
    @Override
    public void onLoading(long total, long current, ApiEnum requestApi, Object tag) {
    }

    /**
     * 开启请求时加载
     */
    @Override
    public void onStart(ApiEnum requestApi, Object tag) {
    }

    /**
     * Single hook that subclasses override for every API outcome. reason is the server message,
     * the network error string or "Json Error", and returnBean is null for network failures and
     * null results. It is empty here, so results are ignored unless a subclass overrides it.
     */
    public void onApiResult(boolean success, String reason, ApiEnum requestApi, ReturnBean<?> returnBean, Object tag) {
    }

    /**
     * Inflates the layout without a parent, so its own layout params are replaced when it is added
     * under the title bar.
     */
    private void initContentView(int resId, boolean isSwipeBackEnabled) {
        initContentView(getLayoutInflater().inflate(resId, null), isSwipeBackEnabled);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Both overloads run xUtils view injection after the view is set, so annotated fields bind
        // whether the content comes from a subclass or from initContentView.
        x.view().inject(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        x.view().inject(this);
    }

    private void initContentView(View contentView, boolean isSwipeBackEnabled) {

        // Builds the shared frame on every call; calling it a second time replaces the earlier
        // root and title views.
        mRootView = (LinearLayout) getLayoutInflater().inflate(R.layout.act_abstract, null);
        mTitleTv = mRootView.findViewById(R.id.act_abs_tv_title);
        mRightView = mRootView.findViewById(R.id.act_abs_btn_right);

        // The back button finishes the activity unless it is already finishing.
        mRootView.findViewById(R.id.act_abs_btn_left).setOnClickListener(v -> {
            if (!isFinishing())
                finish();
        });
        mHeadImg = mRootView.findViewById(R.id.act_abs_tr_head_img);
        mUnreadFlag = mRootView.findViewById(R.id.act_abs_tr_unread);
        mRightImgBtn = mRootView.findViewById(R.id.act_abs_tr_img);
        mRightTextBtn = mRootView.findViewById(R.id.act_abs_tr_tv);
        mTitleLayout = mRootView.findViewById(R.id.act_abs_layout_title);

        // The content fills the space left under the title bar in the vertical root.
        mRootView.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Goes through the overridden setContentView, so view injection happens here.
        setContentView(mRootView);
        // Swipe-back is off in the shorter overloads by default; when it is on, only the left edge
        // starts the gesture.
        mSwipeBackLayout.setEnableGesture(isSwipeBackEnabled);
        if (isSwipeBackEnabled)
            mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // Sets the status bar color from title_color here, independent of applyTitleColor.
        StatusBarColorUtils.setBaseActivityStatusBarColor(this, ContextCompat.getColor(this, R.color.title_color));
    }

    /**
     * Full form that the other overloads delegate to; a titleResId of 0 keeps the title text from
     * the layout.
     */
    protected final void setContentView(int resId, int titleResId, int viewMode, int viewResId, View.OnClickListener listener, boolean isSwipeBackEnabled) {
        initContentView(resId, isSwipeBackEnabled);

        if (titleResId != 0) {
            mTitleTv.setText(titleResId);
        }

        setTitleRightMode(viewMode, viewResId, listener);
    }

    protected final void setContentView(View view, int titleResId, int viewMode, int viewResId, View.OnClickListener listener, boolean isSwipeBackEnabled) {
        initContentView(view, isSwipeBackEnabled);

        if (titleResId != 0) {
            mTitleTv.setText(titleResId);
        }

        setTitleRightMode(viewMode, viewResId, listener);
    }

    /**
     * The shorthand overloads default to no right control, no listener and swipe-back off unless
     * these are passed.
     */
    protected final void setContentView(int resId, int titleResId) {
        setContentView(resId, titleResId, false);
    }

    protected final void setContentView(View view, int titleResId) {
        setContentView(view, titleResId, MODE_NONE, 0, null, false);
    }

    protected final void setContentView(int resId, int titleResId, boolean isSwipeBackEnabled) {
        setContentView(resId, titleResId, MODE_NONE, 0, null, isSwipeBackEnabled);
    }

    protected final void setContentView(View view, int titleResId, boolean isSwipeBackEnabled) {
        setContentView(view, titleResId, MODE_NONE, 0, null, isSwipeBackEnabled);
    }

    /**
     * The convenience forms choose MODE_IMAGE, MODE_TEXT or MODE_HEAD and pass on the resource to
     * show.
     */
    protected final void setContentViewWithRightImg(int resId, int titleResId, int imgResId, View.OnClickListener listener) {
        setContentViewWithRightImg(resId, titleResId, imgResId, listener, false);
    }

    protected final void setContentViewWithRightImg(int resId, int titleResId, int imgResId, View.OnClickListener listener, boolean isSwipeBackEnabled) {
        setContentView(resId, titleResId, MODE_IMAGE, imgResId, listener, isSwipeBackEnabled);
    }

    protected final void setContentViewWithRightText(int resId, int titleResId, int textResId, View.OnClickListener listener) {
        setContentViewWithRightText(resId, titleResId, textResId, listener, false);
    }

    protected final void setContentViewWithRightText(int resId, int titleResId, int textResId, View.OnClickListener listener, boolean isSwipeBackEnabled) {
        setContentView(resId, titleResId, MODE_TEXT, textResId, listener, isSwipeBackEnabled);
    }

    protected final void setContentViewWithHead(int resId, int titleResId, int headResId, View.OnClickListener listener) {
        setContentViewWithHead(resId, titleResId, headResId, listener, false);
    }

    protected final void setContentViewWithHead(int resId, int titleResId, int headResId, View.OnClickListener listener, boolean isSwipeBackEnabled) {
        setContentView(resId, titleResId, MODE_HEAD, headResId, listener, isSwipeBackEnabled);
    }

    /**
     * The title and right-text setters skip null or 0 input and do nothing before the title bar
     * exists.
     */
    protected final void setTitle(String title) {
        if (title != null && mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }
    public final void setTitleRes(int title) {
        if (title != 0 && mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }

    protected final void setRightBtnText(int textResId) {
        if (textResId != 0 && mRightTextBtn != null) {
            mRightTextBtn.setText(textResId);
        }
    }

    protected final void setRightBtnText(String text) {
        if (text != null && mRightTextBtn != null) {
            mRightTextBtn.setText(text);
        }
    }

    /**
     * Shows one right-side control for the given mode, hides the others and keeps the unread flag
     * hidden. A listener goes on the whole right container, and a null listener keeps the previous
     * one. A resId of 0 keeps the control's current image or text. Mode 0 hides the head image and
     * makes the container INVISIBLE, so it still takes up space.
     */
    protected void setTitleRightMode(int mode, int resId, View.OnClickListener listener) {
        if (mode != MODE_NONE) {

            if (listener != null)
                mRightView.setOnClickListener(listener);

            mRightView.setVisibility(View.VISIBLE);

            switch (mode) {
                case MODE_HEAD:
                    mHeadImg.setVisibility(View.VISIBLE);
                    mUnreadFlag.setVisibility(View.GONE);
                    mRightImgBtn.setVisibility(View.GONE);
                    mRightTextBtn.setVisibility(View.GONE);
                    if (resId != 0) {
                        mHeadImg.setImageResource(resId);
                    }
                    break;
                case MODE_IMAGE:
                    mHeadImg.setVisibility(View.GONE);
                    mUnreadFlag.setVisibility(View.GONE);
                    mRightImgBtn.setVisibility(View.VISIBLE);
                    mRightTextBtn.setVisibility(View.GONE);
                    if (resId != 0) {
                        mRightImgBtn.setImageResource(resId);
                    }
                    break;
                case MODE_TEXT:
                    mHeadImg.setVisibility(View.GONE);
                    mUnreadFlag.setVisibility(View.GONE);
                    mRightImgBtn.setVisibility(View.GONE);
                    mRightTextBtn.setVisibility(View.VISIBLE);
                    if (resId != 0) {
                        mRightTextBtn.setText(resId);
                    }
                    break;
                // Any other mode value leaves the container visible with its children unchanged.
                default:
                    break;
            }
        } else {
            mHeadImg.setVisibility(View.GONE);
            mRightView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs mRootView, so call it only after one of the titled setContentView overloads.
     */
    protected void hideLeftBtn() {
        mRootView.findViewById(R.id.act_abs_btn_left).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Only the multi-permission request code triggers this setup. It repeats the Hawk,
        // ImageUtils and BaseApi initialization even if onCreate already ran it, then saves the
        // device id.
        if (requestCode == PermissionUtils.CODE_MULTI_PERMISSION) {
            permissionGranted = true;
            Hawk.init(this)
                    .setLogInterceptor(new LogInterceptor() {
                        @Override
                        public void onLog(String message) {
                            // 丢弃Hawk日志
                        }
                    })
                    .build();
            ImageUtils.init(this, App.getAppSDDir(), R.drawable.follow_member_default, R.drawable.follow_member_default);
            BaseApi.init(this);
            LogUtil.i("用户已授权");
            // Stored after Hawk.build above, so the put goes into the initialized store.
            Hawk.put("device_id", DeviceUtils.getDeviceId(this));
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the results to PermissionUtils, with this activity as the PermissionGrant
        // listener.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, this);
    }
    /**
     * Adds a white, centered hint text to the given layout, aligned bottom-center with 40dp bottom
     * and side margins, and fades it in; the layout rules assume a RelativeLayout parent. It
     * returns the view so that setHideToast can remove it.
     */
    public static TextView showToastText(Context context, String hint, ViewGroup callConnectionLayout) {
        TextView tv=new TextView(context);
        tv.setText(hint);
        tv.setBackground(context.getResources().getDrawable(R.drawable.shape_toast_bg));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(context.getResources().getColor(com.just.agentweb.R.color.white));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // dpToPx converts 40dp for the current screen density, and the result is truncated to int.
        params.bottomMargin= (int) ScreenUtils.dpToPx(context,40);
        params.leftMargin= (int) ScreenUtils.dpToPx(context,40);
        params.rightMargin= (int) ScreenUtils.dpToPx(context,40);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        callConnectionLayout.addView(tv,params);
        tv.setVisibility(View.VISIBLE);
        AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
        tv.startAnimation(a);
        return tv;
    }
    /**
     * Posts removal of the hint to the handler 20000 ms later; pass the same layout that was used
     * in showToastText.
     */
    public static void setHideToast(final TextView tv, Handler mHandler, final ViewGroup callConnectionLayout) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tv != null) {
                    AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
                    tv.startAnimation(a);
                    tv.setVisibility(View.GONE);
                    tv.clearAnimation();
                    callConnectionLayout.removeView(tv);
                }
            }
        }, 20000);//延时20秒执行
    }
}
