/*
 * Inflates the alert layout once in the constructor and offers setters for the title, message and
 * button texts. Each setter returns the dialog so calls can be chained. Clicks from both buttons
 * arrive in onClick, which tells them apart by identity with rightBtn and routes them to two
 * overridable hooks. Subclasses replace those hooks, while the four-argument constructor instead
 * stores a listener for the right button.
 */
package com.vellebex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.vellebex.utils.ScreenUtils;
import com.vellebex.watchfamily.R;

/**
 * 通用提示框: a title, an optional message and two buttons. The right button closes the dialog
 * and then runs onRightBtnClick(); the left one runs onLeftBtnClick(), which closes it.
 */
public class CustomAlertDialog extends Dialog implements View.OnClickListener {
    private TextView titleTV, msgTV;
    private Button leftBtn, rightBtn;
    /**
     * The divider is hidden and shown together with the left button, so a lone right button has no
     * stray line beside it.
     */
    private View diView;
    /**
     * Set only by the four-argument constructor. With the one-argument constructor it stays null,
     * and the default right hook then does nothing beyond the dismiss.
     */
    private View.OnClickListener mRightListener;

    public CustomAlertDialog(Context context) {
        super(context, R.style.SW_Dialog);
        initDialog();
    }

    /**
     * @param rightListener runs after the right button closes the dialog; may be null
     */
    public CustomAlertDialog(Context context, int titleRes, int msgRes, View.OnClickListener rightListener) {
        this(context);
        setCusTitle(titleRes);
        setMsg(msgRes);
        mRightListener = rightListener;
    }

    private void initDialog() {
        setContentView(R.layout.dialog_custom_alert);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // Uses getContext() because initDialog takes no context parameter.
        wl.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8);

        titleTV = findViewById(R.id.alert_title);
        msgTV = findViewById(R.id.alert_msg);
        leftBtn = findViewById(R.id.alert_left);
        rightBtn = findViewById(R.id.alert_right);
        diView = findViewById(R.id.alert_divider);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    public CustomAlertDialog setCusTitle(int res) {
        titleTV.setText(res);
        return this;
    }

    public CustomAlertDialog setCusTitle(String title) {
        titleTV.setText(title);
        return this;
    }

    public CustomAlertDialog setMsg(int res) {
        // The message view is made visible whenever text is set, whatever its state in the layout.
        msgTV.setVisibility(View.VISIBLE);
        msgTV.setText(res);
        return this;
    }

    public CustomAlertDialog setMsg(String msg) {
        msgTV.setVisibility(View.VISIBLE);
        msgTV.setText(msg);
        return this;
    }

    public CustomAlertDialog setLeftBtnText(int res) {
        leftBtn.setText(res);
        return this;
    }

    public CustomAlertDialog setRightBtnText(int res) {
        rightBtn.setText(res);
        return this;
    }

    /**
     * Overridden so the platform's title call writes into the layout's own title view.
     */
    @Override
    public void setTitle(int res) {
        titleTV.setText(res);
    }

    public CustomAlertDialog setLeftButtonVisible(boolean isVisible) {
        leftBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        diView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        return this;
    }

    public void onLeftBtnClick() {
        dismiss();
    }

    public void onRightBtnClick() {
        // The listener receives the right button as the clicked view.
        if (mRightListener != null) mRightListener.onClick(rightBtn);
    }

    @Override
    public void onClick(View v) {
        // Any view other than rightBtn, which here can only be leftBtn, goes to the left hook. A
        // subclass that overrides onLeftBtnClick must call dismiss itself for the dialog to close.
        if (v == rightBtn) {
            dismiss();
            onRightBtnClick();
        } else {
            onLeftBtnClick();
        }
    }
}
