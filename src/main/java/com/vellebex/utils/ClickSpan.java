package com.vellebex.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * A clickable stretch of text, drawn in the given colour resource without underline.
 */
public class ClickSpan extends ClickableSpan {

    private final Context mContext;
    private final OnMySpanClickListener mListener;
    private final int mColorRes;

    public ClickSpan(Context context, OnMySpanClickListener listener, int colorRes) {
        this.mContext = context;
        this.mListener = listener;
        this.mColorRes = colorRes;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onMySpanClick();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ContextCompat.getColor(mContext, mColorRes));
        ds.setUnderlineText(false);
    }

    public interface OnMySpanClickListener {
        void onMySpanClick();
    }
}
