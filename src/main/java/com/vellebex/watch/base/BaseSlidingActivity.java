/*
 * Base class for screens built on SlidingFragmentActivity; it shares BaseActivity's account check,
 * title bar frame and result dispatch, with fewer options. On creation and on each new intent it
 * loads the current account and holder, and it sends the user to login whenever no account exists.
 * Each resume re-initializes BaseApi with this activity. Subclasses call a setContentView overload
 * once to wrap their layout under the act_base_abstract title bar, then react to API results by
 * overriding onApiResult.
 */
package com.vellebex.watch.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.AutoHideDialog;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.slidingmenu.lib.app.SlidingFragmentActivity;

import org.xutils.x;

public class BaseSlidingActivity extends SlidingFragmentActivity implements BaseApi.AdvancedCallback {

    /**
     * Title bar views stay null until a setContentView overload runs, and the title and right-text
     * setters below do not check for that.
     */
    private LinearLayout mRootView;

    private TextView mTitleTv;
    protected ImageView mHeadImg;
    protected ImageView mRightImgBtn;
    protected TextView mRightTextBtn;
    protected View mUnreadFlag;
    protected View mRightView;
    protected HolderInfo currentHolder;
    protected User currentAccount;
    /**
     * Right-side title modes: NONE 0, HEAD 1, IMAGE 2, TEXT 3.
     */
    protected static final int MODE_NONE = 0;
    protected static final int MODE_HEAD = MODE_NONE + 1;
    protected static final int MODE_IMAGE = MODE_HEAD + 1;
    protected static final int MODE_TEXT = MODE_IMAGE + 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData();
    }

    private void initData(){
        currentAccount = App.getInstance().getUser_2();
        // No screen is exempt here; the return leaves currentHolder unset.
        if (currentAccount == null  ){
            App.getInstance().exitToLogin();
            return;
        }
        currentHolder = DBHelper.getCurrentHolder();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not once per process.
        BaseApi.init(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress HUD tied to this activity before teardown.
        ProgressHUD.dismissProgress(this);
        super.onDestroy();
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
    public void onSuccess(Object object, ApiEnum requestApi, Object tag) {
        // Not final here, unlike onFailure, so subclasses may override the dispatch itself.
        if (BaseApi.isSuccessResult(object)) {
            ReturnBean<Object>  returnBean = (ReturnBean<Object>) object;
            onApiResult(true, returnBean.getMessage(), requestApi, returnBean, tag);
        } else if (object != null) {

            ReturnBean<Object>  returnBean = (ReturnBean<Object>) object;

            // Code 40102 shows the invalid_token text and exits to login.
            if ("40102".equals(returnBean.getCode())) {
                ToastUtil.show(BaseSlidingActivity.this, getResources().getString(R.string.invalid_token));
                App.getInstance().exitToLogin();
            } else if("40406".equals(returnBean.getCode())){
                AutoHideDialog dialog = new AutoHideDialog(BaseSlidingActivity.this);
                dialog.setCusTitle(returnBean.getMessage());
                dialog.setLeftBtnText(R.string.str_get_hint);
                dialog.setRightBtnText(R.string.str_know);
                dialog.show();
            }else if("40200".equals(returnBean.getCode())){
                ProgressHUD.setDismissDelay(8000);
                ProgressHUD.dismissProgress(this, false, returnBean.getMessage());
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
     * Empty hook for subclasses; success results, unhandled error codes, network failures and null
     * results reach it.
     */
    public void onApiResult(boolean success, String reason, ApiEnum requestApi, ReturnBean<?> returnBean, Object tag) {
    }

    /**
     * Calls inject directly, since setContentView is not overridden in this class; the back button
     * calls onBackPressed rather than finish.
     */
    private void initContentView(int resId) {
        mRootView = (LinearLayout) getLayoutInflater().inflate(R.layout.act_base_abstract, null);
        mTitleTv = mRootView.findViewById(R.id.act_abs_tv_title);
        mRightView = mRootView.findViewById(R.id.act_abs_btn_right);

        mRootView.findViewById(R.id.act_abs_btn_left).setOnClickListener(v -> BaseSlidingActivity.this.onBackPressed());
        mHeadImg = mRootView.findViewById(R.id.act_abs_tr_head_img);
        mUnreadFlag = mRootView.findViewById(R.id.act_abs_tr_unread);
        mRightImgBtn = mRootView.findViewById(R.id.act_abs_tr_img);
        mRightTextBtn = mRootView.findViewById(R.id.act_abs_tr_tv);

        // Inflated without a parent, then stretched to fill the space under the title bar.
        View contentView = getLayoutInflater().inflate(resId, null);

        mRootView.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(mRootView);

        x.view().inject(this);
    }

    /**
     * A titleResId of 0 keeps the layout's title, and a viewResId of 0 keeps the control's current
     * content.
     */
    protected final void setContentView(int resId, int titleResId, int viewMode, int viewResId, View.OnClickListener listener) {
        initContentView(resId);

        if (titleResId != 0) {
            mTitleTv.setText(titleResId);
        }

        // With MODE_NONE the right-side views keep the visibility set in the layout.
        if (viewMode != MODE_NONE) {
            if (listener != null) {
                mRightView.setOnClickListener(listener);
            }
            mRightView.setVisibility(View.VISIBLE);

            switch (viewMode) {
                case MODE_HEAD:
                    mHeadImg.setVisibility(View.VISIBLE);
                    mUnreadFlag.setVisibility(View.GONE);
                    mRightImgBtn.setVisibility(View.GONE);
                    mRightTextBtn.setVisibility(View.GONE);
                    if (viewResId != 0) {
                        mHeadImg.setImageResource(viewResId);
                    }
                    break;

                case MODE_IMAGE:
                    mHeadImg.setVisibility(View.GONE);
                    mUnreadFlag.setVisibility(View.GONE);
                    mRightImgBtn.setVisibility(View.VISIBLE);
                    mRightTextBtn.setVisibility(View.GONE);
                    if (viewResId != 0) {
                        mRightImgBtn.setImageResource(viewResId);
                    }
                    break;
                case MODE_TEXT:
                    mHeadImg.setVisibility(View.GONE);
                    mUnreadFlag.setVisibility(View.GONE);
                    mRightImgBtn.setVisibility(View.GONE);
                    mRightTextBtn.setVisibility(View.VISIBLE);
                    if (viewResId != 0) {
                        mRightTextBtn.setText(viewResId);
                    }
                    break;
            }
        }
    }

    /**
     * The shorthands only choose the mode; none of them sets swipe-back or status bar options.
     */
    protected final void setContentView(int resId, int titleResId) {
        setContentView(resId, titleResId, MODE_NONE, 0, null);
    }

    protected final void setContentViewWithRightImg(int resId, int titleResId, int imgResId, View.OnClickListener listener) {
        setContentView(resId, titleResId, MODE_IMAGE, imgResId, listener);
    }

    protected final void setContentViewWithRightText(int resId, int titleResId, int textResId, View.OnClickListener listener) {
        setContentView(resId, titleResId, MODE_TEXT, textResId, listener);
    }

    protected final void setContentViewWithHead(int resId, int titleResId, int headResId, View.OnClickListener listener) {
        setContentView(resId, titleResId, MODE_HEAD, headResId, listener);
    }

    /**
     * These setters skip null or 0 input but assume the title bar already exists.
     */
    protected final void setTitle(String title) {
        if (title != null) {
            mTitleTv.setText(title);
        }
    }
    public final void setTitleRes(int title) {
        if (title != 0) {
            mTitleTv.setText(title);
        }
    }
    protected final void setRightBtnText(int textResId) {
        if (textResId != 0) {
            mRightTextBtn.setText(textResId);
        }
    }

    protected final void setRightBtnText(String text) {
        if (text != null) {
            mRightTextBtn.setText(text);
        }
    }

    /**
     * Needs mRootView from a prior setContentView call.
     */
    protected void hideLeftBtn() {
        mRootView.findViewById(R.id.act_abs_btn_left).setVisibility(View.INVISIBLE);

    }
}
