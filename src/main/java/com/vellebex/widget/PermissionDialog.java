/*
 * Shows a consent dialog for the permission and policy text, 80% of the screen wide, with an agree
 * and a disagree button. Agreeing dismisses the dialog and then runs the listener stored in
 * mRightListener. Disagreeing ends the app's processes one second later. Setters return this, so
 * title, message, button text, colours and visibility can be chained before show(). The key
 * listener swallows the back key and only shows a toast asking the user to agree or refuse first.
 */
package com.vellebex.widget;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vellebex.utils.ScreenUtils;
import com.vellebex.watch.base.App;
import com.vellebex.watchfamily.R;

import java.util.List;

/**
 * 重用dialog
 */
public class PermissionDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {
    private Context mContext;
    private TextView titleTV, msgTV;
    private Button leftBtn;
    private TextView rightBtn;
    private View.OnClickListener mRightListener, mLeftListener;
    private View diView;
    private Html Html;

    public PermissionDialog(Context context) {
        super(context, R.style.SW_Dialog);
        mContext = context;
        initDialog();
    }

    public PermissionDialog(Context context, View.OnClickListener rightListener) {
        super(context, R.style.SW_Dialog);
        mContext = context;
        initDialog();
        // Both fields get the same listener, but only mRightListener is run by the agree button;
        // onClick never calls mLeftListener.
        mLeftListener = mRightListener = rightListener;
    }

    private void initDialog() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_permission_alert, null);
        setContentView(contentView);

        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // 80% of the screen width, truncated to int; for 1080 px this gives 864.
        wl.width = (int) (ScreenUtils.getScreenWidth(mContext) * 0.8);

        titleTV = contentView.findViewById(R.id.tv_title);
        msgTV = contentView.findViewById(R.id.tv_msg);
        // leftBtn holds the agree button and rightBtn the disagree one, which matters when reading
        // the setters and onClick.
        leftBtn = contentView.findViewById(R.id.btn_alert_agree);
        rightBtn = contentView.findViewById(R.id.btn_alert_disagree);
        diView = contentView.findViewById(R.id.di_line);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        // Neither back nor touches outside close the dialog, so the user must press one of the two
        // buttons.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        // The default message is HTML from a string resource, rendered into styled text; setMsg
        // replaces it.
        msgTV.setText(android.text.Html.fromHtml(mContext.getResources().getString(R.string.dialog_permission_content)));

        this.setOnKeyListener(this);
    }

    public PermissionDialog setCusTitle(int res) {
        titleTV.setText(res);
        return this;
    }

    public PermissionDialog setCusTitle(String title) {
        titleTV.setText(title);
        return this;
    }

    public PermissionDialog setMsg(int res) {
        msgTV.setVisibility(View.VISIBLE);
        msgTV.setText(res);
        return this;
    }

    public PermissionDialog setMsg(String msg) {
        msgTV.setVisibility(View.VISIBLE);
        msgTV.setText(msg);
        return this;
    }

    public PermissionDialog setMsg(CharSequence msg) {
        msgTV.setVisibility(View.VISIBLE);
        msgTV.setText(msg);
        return this;
    }


    public PermissionDialog setLeftBtnText(int res) {
        leftBtn.setText(res);
        return this;
    }

    public PermissionDialog setRightBtnText(int res) {
        rightBtn.setText(res);
        return this;
    }


    public PermissionDialog setLeftBtnColor(int color) {
        leftBtn.setTextColor(color);
        return this;
    }

    public PermissionDialog setRightBtnColor(int color) {
        rightBtn.setTextColor(color);
        return this;
    }

    @Override
    public void setTitle(int res) {
        titleTV.setText(res);
    }

    public PermissionDialog setLeftButtonVisible(boolean isVisible) {
        leftBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        diView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // With the agree button and divider gone, the disagree button gets the background meant
        // for a lone bottom button.
        if (!isVisible) rightBtn.setBackgroundResource(R.drawable.btn_dialog_bottom);
        return this;
    }

    /**
     * Public so the listeners can be triggered without a click; each of these two methods does
     * nothing when its listener is null.
     */
    public void onLeftBtnClick() {
        if (mLeftListener != null) mLeftListener.onClick(leftBtn);
    }

    public void onRightBtnClick() {
        if (mRightListener != null) mRightListener.onClick(rightBtn);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_alert_agree:
                // Dismissing first means the listener runs after the dialog is closed.
                dismiss();
                onRightBtnClick();
                break;
            case R.id.btn_alert_disagree:
                // The dialog is not dismissed here; the Runnable runs 1000 ms later on the thread
                // that created the Handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.app.ActivityManager am = (android.app.ActivityManager) getContext().getSystemService(
                                Context.ACTIVITY_SERVICE);
                        List<android.app.ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

                        // Kills every listed process except this one, then this process last,
                        // since killing itself earlier would stop the loop.
                        for (android.app.ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
                            if (runningAppProcessInfo.pid != android.os.Process.myPid()) {
                                android.os.Process.killProcess(runningAppProcessInfo.pid);
                            }
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 1000);

                break;
            default:
                break;
        }
    }

    private void showDelayHint() {
    }

    /**
     * Switches the dialog to a one-button attention notice with its own title, message text and
     * message colour.
     */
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
        // Back is consumed here: the dialog is dismissed and onBackPressed, which is empty, adds
        // nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.startTracking();
            this.dismiss();
            this.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
    }

    public PermissionDialog setTitleVisible(boolean isVisible) {
        if (isVisible) {
            titleTV.setVisibility(View.VISIBLE);
        } else {
            titleTV.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Only the listener is stored; it becomes the agree button's action.
     */
    public PermissionDialog setPositiveButton(int resId, View.OnClickListener listener) {
        mRightListener = listener;
        return this;
    }

    /**
     * Only the listener is stored, in mLeftListener.
     */
    public PermissionDialog setNegativeButton(int resId, View.OnClickListener listener) {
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


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Both the down and up events of one back press match, so the toast is requested twice per
        // press and the dialog stays open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(App.getInstance(), "请先同意或拒绝协议与政策", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }
}
