/*
 * Builds its children in code: a single-line EditText that takes all spare width, then a button
 * and an image that start hidden. The button and image share one click handler that forwards to
 * the right-view listener. The layout's hint and input type are read from the attribute set and
 * applied to the EditText, and the text methods delegate to it. setOnRightViewClickListener and
 * changeRightType decide which right view shows.
 */
package com.vellebex.widget.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellebex.watchfamily.R;

/**
 * 输入框: an EditText with an optional view at its right, either a button (type 2) or an image
 * (type 4). In a layout, android:hint and android:inputType go to the EditText. The right button
 * shows once a right view click listener is set; changeRightType swaps it for the image and back.
 */
public class CommonEditText extends LinearLayout {
    /**
     * These are the two values changeRightType acts on; any other value is ignored there.
     */
    public static final int RIGHT_BUTTON = 2;
    public static final int RIGHT_IMAGE = 4;
    /**
     * The order fixes the indices read in the constructor: 0 for hint, 1 for inputType.
     */
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType};
    private final EditText mEditText;
    private final Button mRightButton;
    private final ImageView mRightImageView;
    private OnCommonRightViewClickListener mRightListener;

    public interface OnCommonRightViewClickListener {
        void onClick(View rightView);
    }

    public interface OnCommonEditTextKeyListener {
        boolean onKey(View v, int keyCode, KeyEvent event);
    }

    /**
     * A TextWatcher whose methods do nothing, so callers override only those they need.
     */
    public static abstract class CommonTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public CommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new EditText(context);
        mEditText.setSingleLine();
        mRightButton = new Button(context);
        // The button starts with the get-code label; callers can change it through getRightButton.
        mRightButton.setText(R.string.widget_get_code);
        mRightButton.setVisibility(GONE);
        mRightImageView = new ImageView(context);
        mRightImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mRightImageView.setVisibility(GONE);
        // One handler serves both right views and reads the listener at click time, so a listener
        // set later still applies. The clicked view is passed on.
        OnClickListener rightClick = v -> {
            if (mRightListener != null) mRightListener.onClick(v);
        };
        mRightButton.setOnClickListener(rightClick);
        mRightImageView.setOnClickListener(rightClick);
        // Width 0 with weight 1 lets the EditText fill whatever space the visible right view
        // leaves.
        addView(mEditText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(mRightButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mRightImageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // A missing hint makes getText return null.
        mEditText.setHint(a.getText(0));
        // inputType is applied only when the layout gives one; otherwise the EditText keeps the
        // input type it already has.
        if (a.hasValue(1)) {
            mEditText.setInputType(a.getInt(1, 0));
        }
        // The TypedArray must be recycled once its values are read.
        a.recycle();
    }

    public EditText getEditText() {
        return mEditText;
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    public void setOnKeyListener(OnCommonEditTextKeyListener listener) {
        // Adapts the callback to the platform's OnKeyListener, so its return value says whether
        // the key was consumed.
        mEditText.setOnKeyListener(listener::onKey);
    }

    /**
     * Enables or disables typing; the right view keeps its own state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEditText.setEnabled(enabled);
    }

    public void setOnRightViewClickListener(OnCommonRightViewClickListener listener) {
        mRightListener = listener;
        // Shows the button only if neither right view is visible yet, so a view chosen earlier
        // through changeRightType stays.
        if (mRightButton.getVisibility() != VISIBLE && mRightImageView.getVisibility() != VISIBLE) {
            mRightButton.setVisibility(VISIBLE);
        }
    }

    public Button getRightButton() {
        return mRightButton;
    }

    public ImageView getRightNormalImageView() {
        return mRightImageView;
    }

    /**
     * Hides the right view of type from and shows the one of type to (RIGHT_BUTTON or
     * RIGHT_IMAGE).
     */
    public void changeRightType(int from, int to) {
        // Hiding runs before showing, so when from and to are equal that view ends up visible.
        if (from == RIGHT_BUTTON || from == RIGHT_IMAGE) {
            rightView(from).setVisibility(GONE);
        }
        if (to == RIGHT_BUTTON || to == RIGHT_IMAGE) {
            rightView(to).setVisibility(VISIBLE);
        }
    }

    private View rightView(int type) {
        // Any type other than RIGHT_IMAGE maps to the button; changeRightType checks the values
        // before calling this.
        return type == RIGHT_IMAGE ? mRightImageView : mRightButton;
    }
}
