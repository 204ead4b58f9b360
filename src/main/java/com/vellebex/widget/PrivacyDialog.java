/*
 * Shows a modal privacy-consent dialog that takes 80% of the screen width and fills its title and
 * message from string resources. The message's first line becomes two coloured, tappable ranges
 * that open WebViewActivity with a terms URL and a policy URL. The agree button dismisses the
 * dialog and then calls the stored right listener. The disagree button ends this app's processes
 * one second later. The dialog cannot be cancelled by touching outside it, and the back key only
 * shows a toast.
 */
package com.vellebex.widget;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vellebex.utils.ClickSpan;
import com.vellebex.utils.ScreenUtils;
import com.vellebex.watch.base.App;
import com.vellebex.watch.ui.WebViewActivity;
import com.vellebex.watchfamily.R;

import java.util.List;
import java.util.Locale;

/**
 * Registered as its own click listener for both buttons and as its own key listener, so onClick
 * and onKey below receive those events.
 */
public class PrivacyDialog extends Dialog implements View.OnClickListener,DialogInterface.OnKeyListener{
    private Context mContext;
    private TextView msgTV;
    private TextView titleTV;
    private Button leftBtn;
    private TextView rightBtn;
    private View diView;
    private View.OnClickListener mLeftListener;
    private View.OnClickListener mRightListener;
    private Html Html;

    public PrivacyDialog(Context context) {
        super(context, R.style.SW_Dialog);
        mContext = context;
        this.initDialog();
    }

    /**
     * The one listener is stored in both slots; onClick only reaches mRightListener, so it runs
     * after the agree button is pressed.
     */
    public  PrivacyDialog(Context context,View.OnClickListener privacyLeftListener) {
        super(context, R.style.SW_Dialog);
        mContext = context;
        this.initDialog();
        mRightListener = privacyLeftListener;
        mLeftListener = privacyLeftListener;
    }

    private void initDialog() {
        // Inflated with no parent, so the dialog's window decides the root view's size.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_privacy_alert,null);
        setContentView(view);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is 80% of the screen, so a 1080-pixel-wide screen gives 864.
        params.width = (int) (ScreenUtils.getScreenWidth(mContext)*0.8);
        titleTV = view.findViewById(R.id.tv_title);
        msgTV = view.findViewById(R.id.tv_msg);
        leftBtn = view.findViewById(R.id.btn_alert_agree);
        rightBtn = view.findViewById(R.id.btn_alert_disagree);
        diView = view.findViewById(R.id.di_line);
        //同意按钮
        leftBtn.setOnClickListener(this);
        //拒绝按钮
        rightBtn.setOnClickListener(this);
        //禁止点击对话框以外的部分取消Dialog
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Reading the layout's message text is only a gate here; setAgreeText then replaces both
        // the title and the message.
        String msg = msgTV.getText().toString();
        setTextClick(msg);

        setOnKeyListener(this);

    }

    //设置超链接
    private void setTextClick(String msg) {
        if(msg!=null){
            Log.d("TAG", "setTextClick: "+msg);
            setAgreeText();
        }
    }

    public PrivacyDialog setCusTitle(int res) {
        titleTV.setText(res);
        return this;
    }

    public PrivacyDialog setCusTitle(String title) {
        titleTV.setText(title);
        return this;
    }

    public PrivacyDialog setMsg(int res) {
        msgTV.setVisibility(View.VISIBLE);
        msgTV.setText(res);
        return this;
    }

    public PrivacyDialog setMsg(String msg) {
        msgTV.setVisibility(View.VISIBLE);
        msgTV.setText(msg);
        return this;
    }
    public PrivacyDialog setMsg(CharSequence msg) {
        msgTV.setVisibility(View.VISIBLE);
        msgTV.setText(msg);
        return this;
    }

    public PrivacyDialog setLeftBtnText(int res) {
        leftBtn.setText(res);
        return this;
    }

    public PrivacyDialog setRightBtnText(int res) {
        rightBtn.setText(res);
        return this;
    }

    public PrivacyDialog setLeftBtnColor(int color) {
        leftBtn.setTextColor(color);
        return this;
    }

    public PrivacyDialog setRightBtnColor(int color) {
        rightBtn.setTextColor(color);
        return this;
    }

    @Override
    public void setTitle(int res) {
        titleTV.setText(res);
    }

    /**
     * Hiding the agree button also hides the divider, and the disagree button gets the
     * bottom-button background so it stands alone.
     */
    public PrivacyDialog setLeftButtonVisible(boolean visible) {
        leftBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        diView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            rightBtn.setBackgroundResource(R.drawable.btn_dialog_bottom);
        }
        return this;
    }
    /**
     * The int argument is not read; the listener becomes the one the agree button calls after
     * dismissing.
     */
    public PrivacyDialog setPositiveButton(int e, View.OnClickListener listener) {
        mRightListener = listener;
        return this;
    }


    /**
     * This listener is reached only through onLeftBtnClick, which no click path in this class
     * calls.
     */
    public PrivacyDialog setNegativeButton(int e, View.OnClickListener listener) {
        mLeftListener = listener;
        return this;
    }


    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Passes leftBtn as the clicked view so the listener gets a real button.
     */
    public void onLeftBtnClick() {
        if (mLeftListener != null) {
            mLeftListener.onClick(leftBtn);
        }
    }

    public void onRightBtnClick() {
        if (mRightListener != null) {
            mRightListener.onClick(rightBtn);
        }
    }

    @Override
    public void onClick(View v) {
        // Agree dismisses the dialog before notifying. Disagree leaves the dialog open and only
        // schedules the exit.
        switch (v.getId()) {
            case R.id.btn_alert_agree:
                dismiss();
                onRightBtnClick();
                break;

            case R.id.btn_alert_disagree:
                // The Handler is bound to the calling thread's looper, which here is the UI
                // thread, so exitApp runs there after 1000 ms.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        exitApp();
                    }
                }, 1000);

                break;
        }
    }

    //exit App
    private void exitApp() {
        // Every listed process except this one is killed first, and the current process last,
        // because killing itself ends this loop.
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> process = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo pi : process) {
            if (pi.pid != Process.myPid()) {
                Process.killProcess(pi.pid);
            }
        }
        Process.killProcess(Process.myPid());
    }

    private void showDelayHint() {

    }

    //显示注意内容
    private void showAttertionHint() {
        diView.setVisibility(View.GONE);
        leftBtn.setVisibility(View.GONE);

        titleTV.setVisibility(View.VISIBLE);
        msgTV.setVisibility(View.VISIBLE);

        titleTV.setText(getContext().getResources().getString(R.string.str_attention_title));
        msgTV.setText(getContext().getResources().getString(R.string.str_attention_content));
        msgTV.setTextColor(getContext().getResources().getColor(R.color.bg_title_4));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog and is consumed; onBackPressed is empty, so nothing else
        // happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.startTracking();
            dismiss();
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public PrivacyDialog setTitleVisible(boolean visible) {
        if (visible) {
            titleTV.setVisibility(View.VISIBLE);
        } else {
            titleTV.setVisibility(View.GONE);
        }
        return this;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int i, KeyEvent event) {
        // Returning true consumes the back key, so the dialog stays open and the user sees a
        // prompt to accept or refuse. Other keys go through normal handling.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                Toast.makeText(App.getInstance(),"请先同意或拒绝协议与政策",Toast.LENGTH_SHORT).show();
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
    }

    private void setAgreeText() {

        // Both strings are formatted with the same connector string, which is later used to split
        // the two linked names.
        titleTV.setText(mContext.getString(R.string.dialog_privacy,mContext.getString(R.string.str_conn_letter)));
        msgTV.setText(mContext.getString(R.string.dialog_privacy_content,mContext.getString(R.string.str_conn_letter)));

        if (msgTV != null) {

            // The spans are built over a plain-text copy of the formatted message, and the
            // message's own text is then replaced with it.
            String text = msgTV.getText().toString();
            SpannableStringBuilder s = new SpannableStringBuilder(text);
            ForegroundColorSpan termsService = new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_color));
            ForegroundColorSpan privacyPolic = new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_color));

            ClickSpan contract = new ClickSpan(mContext, new ClickSpan.OnMySpanClickListener() {
                @Override
                public void onMySpanClick() {
                    Intent mIntent = new Intent();
                    mIntent.setClass(mContext, WebViewActivity.class);
                    // The URL is a base string with the current locale's language code appended,
                    // for example the base followed by "en".
                    mIntent.putExtra("url", mContext.getResources().getString(R.string.register_user_xiyi_html)+ mContext.getResources().getConfiguration().locale.getLanguage());
                    mIntent.putExtra("title", mContext.getResources().getString(R.string.privacy_permission_desc));
                    mContext.startActivity(mIntent);
                }
            }, R.color.main_color);

            // Same as the terms link, but it opens the privacy-policy page with its own title.
            ClickSpan policy = new ClickSpan(mContext,  new ClickSpan.OnMySpanClickListener() {
                @Override
                public void onMySpanClick() {
                    Intent mIntent = new Intent();
                    mIntent.setClass(mContext, WebViewActivity.class);
                    mIntent.putExtra("url", mContext.getResources().getString(R.string.privacy_html) + mContext.getResources().getConfiguration().locale.getLanguage());
                    mIntent.putExtra("title", mContext.getResources().getString(R.string.str_privacy_policy));
                    mContext.startActivity(mIntent);
                }
            }, R.color.main_color);

            String a = msgTV.getText().toString();
            String[] b = a.split("\n");
            // Only the first line of the message is scanned for the links, and later lines get no
            // spans.
            String p = b[0];
            int termsServiceEs = 0;
            int privacyPoliceSs = 0;
            int termsServiceEe = 0;
            int privacyPoliceSe = 0;
            String letter=mContext.getString(R.string.str_conn_letter);
            if (p != null) {
                Log.d("TAG", "setAgreeText: " + Locale.getDefault().getLanguage());
                String term = p.split(letter)[0];
                // Offsets come from the full text, but the policy end comes from the first line.
                // With connector "&" and first line "Terms"&"Policy", they are 0, 6, 8 and 15, so
                // the spans cover "Terms and "Policy. Without a quote, the terms range is 0 to 0
                // and the policy span starts at 0.
                if (p.contains("\"")) {
                    termsServiceEs = a.indexOf("\"");
                    termsServiceEe = a.indexOf(letter) - letter.length();
                    privacyPoliceSs = a.indexOf(letter) + letter.length();
                }
                privacyPoliceSe = p.length()-1;
            }

            // Each range gets both a colour span and a click span, so the linked text is coloured
            // and tappable.
            s.setSpan(termsService, termsServiceEs, termsServiceEe, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(privacyPolic, privacyPoliceSs, privacyPoliceSe, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(contract, termsServiceEs, termsServiceEe, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(policy, privacyPoliceSs, privacyPoliceSe, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod routes touches on the text to its clickable spans. Without it,
            // taps on the links do nothing.
            msgTV.setMovementMethod(LinkMovementMethod.getInstance());
            msgTV.setText(s);
            msgTV.setHighlightColor(0);    // 去掉点击文本时的高亮背景

        }
    }

}
