/*
 * Collects two text fields and, on OK, passes their trimmed contents to the listener, then empties
 * the fields. Cancel only closes the dialog and keeps what was typed.
 */
package com.vellebex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.vellebex.utils.ScreenUtils;
import com.vellebex.watchfamily.R;

/**
 * 分享: asks for a title and a description, then hands both to the share listener.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private final EditText titleET, descET;
    /**
     * May be unset, in which case OK only closes the dialog.
     */
    private OnShareListener mListener;

    public interface OnShareListener {
        void onShare(String title, String desc);
    }

    public ShareDialog(Context context) {
        super(context, R.style.SW_Dialog);
        setContentView(R.layout.dialog_share);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);

        titleET = findViewById(R.id.share_title);
        descET = findViewById(R.id.share_desc);
        findViewById(R.id.share_cancel).setOnClickListener(this);
        findViewById(R.id.share_ok).setOnClickListener(this);
    }

    public void setShareListener(OnShareListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.share_ok && mListener != null) {
            // Text is trimmed, so surrounding spaces are dropped and input of only spaces arrives
            // with length zero.
            mListener.onShare(titleET.getText().toString().trim(), descET.getText().toString().trim());
            // The fields are cleared only after a share, so a reopened dialog starts blank after
            // sharing but keeps its text after Cancel.
            titleET.setText("");
            descET.setText("");
        }
    }
}
