/*
 * Builds a horizontal row of TextViews from the menu's items and places it just past the content's
 * right edge. setOffset translates the content and the buttons together, so the hidden strip
 * slides in as the content slides out. Each button click reports this row and its item to the list
 * view, which reads mPosition, set by the adapter on every bind.
 */
package com.vellebex.widget.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a {@link SwipeMenuListView}: the adapter's view, with the menu buttons beyond its
 * right edge. Pushing the row left by an offset brings that much of the menu into view.
 */
class SwipeMenuLayout extends ViewGroup {
    private final View mContent;
    private final SwipeMenu mMenu;
    private final LinearLayout mMenuView;
    private int mMenuWidth;
    private int mOffset;
    private int mPosition;

    SwipeMenuLayout(View content, SwipeMenu menu, SwipeMenuListView listView) {
        super(content.getContext());
        mContent = content;
        mMenu = menu;
        Context context = getContext();
        mMenuView = new LinearLayout(context);
        for (SwipeMenuItem item : menu.getRightItems()) {
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.getBackground());
            button.setText(item.getTitle());
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            button.setTextColor(item.getTitleColor());
            button.setOnClickListener(v -> listView.onMenuItemClick(this, item));
            mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            // mMenuWidth is the sum of the item widths: buttons of 150 and 200 give 350, the
            // largest offset setOffset allows.
            mMenuWidth += item.getWidth();
        }
        addView(mContent);
        addView(mMenuView);
    }

    View getContentView() {
        return mContent;
    }

    SwipeMenu getMenu() {
        return mMenu;
    }

    int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    int getMenuWidth() {
        return mMenuWidth;
    }

    int getOffset() {
        return mOffset;
    }

    /**
     * Pushes the row left by offset pixels, kept between closed (0) and fully open.
     */
    void setOffset(int offset) {
        // Example with a menu width of 350: an offset of 500 gives 350, and -20 gives 0.
        mOffset = Math.max(0, Math.min(mMenuWidth, offset));
        mContent.setTranslationX(-mOffset);
        mMenuView.setTranslationX(-mOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is measured with the list's specs, and its height sets the height of both
        // the row and the buttons.
        measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
        int height = mContent.getMeasuredHeight();
        mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        mContent.layout(0, 0, width, mContent.getMeasuredHeight());
        // The buttons sit from width to width plus mMenuWidth, outside the row until they are
        // translated in.
        mMenuView.layout(width, 0, width + mMenuWidth, mContent.getMeasuredHeight());
    }
}
