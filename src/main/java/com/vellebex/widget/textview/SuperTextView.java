/*
 * Builds a settings row entirely in code: a vertical LinearLayout that holds a top divider, a
 * horizontal row, and a bottom divider. The row holds a left text, a right text and a check box.
 * The constructor creates every child view and reads the left text and the checkable flag from the
 * layout attributes. The public setters then change the texts, show and indent the dividers, and
 * show or tick the check box. Taps on the check box go to the one registered
 * OnSuperTextViewClickListener; until one is set, taps only toggle the box.
 */
package com.vellebex.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellebex.watchfamily.R;

/**
 * 设置项: a settings row with a left text, a right text and, for on/off settings, a check box at
 * the right, between a top and a bottom line. In a layout, android:text gives the left text and
 * android:checkable="true" shows the check box; it also shows once setCbChecked is called.
 */
public class SuperTextView extends LinearLayout {
    /**
     * The TypedArray read below follows this array's order, so index 0 is the text and index 1 is
     * the checkable flag; reordering the array means changing those indexes too.
     */
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.checkable};
    private final TextView mLeftTV, mRightTV;
    private final CheckBox mCheckBox;
    private final View mTopLine, mBottomLine;
    private OnSuperTextViewClickListener mListener;

    /**
     * Told when the user taps the row's check box.
     */
    public static abstract class OnSuperTextViewClickListener {
        /**
         * CompoundButton toggles itself in performClick before it runs its click listener, so
         * getCbisChecked already gives the new state when this runs.
         */
        public void onRightChoeckBoxClick(SuperTextView superTextView) {
        }
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // A background set in the layout is kept; white is applied only when none was given.
        if (getBackground() == null) {
            setBackgroundResource(R.color.white);
        }
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // The minimum height is 50 dp, for example 100 px at density 2. Taller text still grows
        // the row, because the row wraps its content.
        row.setMinimumHeight(dp(50));
        row.setPadding(dp(15), 0, dp(15), 0);
        mLeftTV = new TextView(context);
        mLeftTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mLeftTV.setTextColor(getResources().getColor(R.color.widget_text_dark));
        mRightTV = new TextView(context);
        mRightTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mRightTV.setTextColor(getResources().getColor(R.color.widget_text_light));
        mCheckBox = new CheckBox(context);
        mCheckBox.setVisibility(GONE);
        // mListener is read at tap time, not captured here, so a listener set after construction
        // still gets the taps.
        mCheckBox.setOnClickListener(v -> {
            if (mListener != null) mListener.onRightChoeckBoxClick(this);
        });
        // Width 0 with weight 1 gives the left text all space the other two leave, which pushes
        // the right text and the check box to the right edge.
        row.addView(mLeftTV, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(mRightTV);
        row.addView(mCheckBox);

        mTopLine = new View(context);
        mTopLine.setBackgroundResource(R.color.widget_divider);
        // The top line stays hidden until setTopLineMargin or setBothLineMargin shows it; the
        // bottom line is visible from the start.
        mTopLine.setVisibility(GONE);
        mBottomLine = new View(context);
        mBottomLine.setBackgroundResource(R.color.widget_divider);
        // The divider height is 1 pixel, not 1 dp, so it stays one pixel thick at every density.
        addView(mTopLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mBottomLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mLeftTV.setText(a.getText(0));
        // When checkable is absent or false the box stays hidden, but setCbChecked shows it later
        // anyway.
        mCheckBox.setVisibility(a.getBoolean(1, false) ? VISIBLE : GONE);
        // The TypedArray must be recycled once read; it goes back to a shared pool and must not be
        // used after this.
        a.recycle();
    }

    private int dp(float value) {
        // Converts dp to pixels, rounding half up. For example, 15 dp at density 1.5 gives 22.5 +
        // 0.5 = 23.0, then 23.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setLeftString(String text) {
        mLeftTV.setText(text);
    }

    public void setRightString(String text) {
        mRightTV.setText(text);
    }

    private void setLineMargin(View line, int marginDp) {
        // The cast holds because the constructor added both lines with LinearLayout.LayoutParams.
        // Passing the changed params back through setLayoutParams makes the layout run again with
        // the new margins.
        LayoutParams lp = (LayoutParams) line.getLayoutParams();
        lp.leftMargin = lp.rightMargin = dp(marginDp);
        line.setVisibility(VISIBLE);
        line.setLayoutParams(lp);
    }

    /**
     * Shows the top line, indented by margin dp at both ends.
     */
    public void setTopLineMargin(int margin) {
        setLineMargin(mTopLine, margin);
    }

    /**
     * Indents the bottom line by margin dp at both ends.
     */
    public void setBottomLineMargin(int margin) {
        setLineMargin(mBottomLine, margin);
    }

    public void setBothLineMargin(int margin) {
        setTopLineMargin(margin);
        setBottomLineMargin(margin);
    }

    /**
     * Sets the row's own margins, in pixels.
     */
    public void setMargin(int left, int top, int right, int bottom) {
        // This does nothing when the parent's params carry no margins, or before the row has
        // layout params at all, since instanceof is false for null.
        if (getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) getLayoutParams()).setMargins(left, top, right, bottom);
            requestLayout();
        }
    }

    public void setRightCheckboxIsClickable(boolean clickable) {
        // A box that is not clickable ignores taps, so the listener is never called. setCbChecked
        // can still change it from code.
        mCheckBox.setClickable(clickable);
    }

    public void setCbChecked(boolean checked) {
        // Any call shows the box, even when the layout did not set checkable. Setting the state
        // from code does not run the click listener.
        mCheckBox.setVisibility(VISIBLE);
        mCheckBox.setChecked(checked);
    }

    public boolean getCbisChecked() {
        return mCheckBox.isChecked();
    }

    public void setOnSuperTextViewClickListener(OnSuperTextViewClickListener listener) {
        mListener = listener;
    }
}
