/*
 * Draws a vertical picker from a WheelAdapter and turns touches into item changes. Its state is
 * currentItem, the index drawn in the middle, plus scrollOffset, the part of a drag not yet turned
 * into whole rows. onDraw places each row at its slot shifted by that offset. onTouchEvent moves
 * the offset and shifts currentItem by one each time the offset passes half a row. changeItem is
 * the single place that wraps or rejects an index and tells the change listeners, so
 * setCurrentItem, drags and taps all notify the same way.
 */
package com.vellebex.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vellebex.watchfamily.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the current item sits in the middle, the neighbours above and below it. The
 * user drags the items up or down, or taps a neighbour to pick it.
 */
public class WheelView extends View {

    private WheelAdapter adapter;
    private int currentItem;
    /**
     * The number of rows that share the view's height. It also sets the measured height and how
     * many rows onDraw walks.
     */
    private int visibleItems = 5;
    private boolean cyclic;
    private int selectedTextSize;
    private int otherTextSize;
    /** How far the items are dragged down from their resting place, in pixels. */
    private float scrollOffset;
    /**
     * The y of the previous touch event, so each move adds only its own distance to scrollOffset.
     */
    private float lastY;
    /**
     * True from the first move until up or cancel. It lets ACTION_UP tell a drag apart from a tap.
     */
    private boolean scrolling;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor;
    private final int otherColor;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses scaledDensity, so the sizes follow the user's font scale; 20 sp at scaledDensity 2
        // gives 40 px.
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        selectedTextSize = (int) (20 * scaled);
        otherTextSize = (int) (16 * scaled);
        selectedColor = getResources().getColor(R.color.widget_text_dark);
        otherColor = getResources().getColor(R.color.widget_text_light);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        // Clamps the current index into a shorter adapter. For example, current 7 with 5 new items
        // becomes 4, and an empty adapter gives 0. The change listeners are not told of this
        // clamp.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * @param selectedSize text size of the current item, in pixels
     * @param otherSize    text size of the other items, in pixels
     */
    public void setTextSize(int selectedSize, int otherSize) {
        selectedTextSize = selectedSize;
        otherTextSize = otherSize;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    /**
     * A cyclic wheel goes on from the last item to the first and back.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Moves to index at once (this plain wheel does not animate). Out of range indexes wrap on a
     * cyclic wheel and are ignored on others.
     */
    public void setCurrentItem(int index, boolean animated) {
        // The offset is cleared first, so the new item is drawn at rest even when a drag was half
        // done.
        scrollOffset = 0;
        changeItem(index);
        invalidate();
    }

    /**
     * Height of one item row: the wheel's height shared among the visible items.
     */
    public int getItemHeight() {
        // Before layout the height is 0, so the row height falls back to twice the selected text
        // size, which matches the height onMeasure asks for. For example, a height of 500 with 5
        // visible items gives rows of 100.
        if (getHeight() > 0 && visibleItems > 0) {
            return getHeight() / visibleItems;
        }
        return selectedTextSize * 2;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Protected so WheelHourView can extend it. The loop walks a copy, so listeners may add
     * listeners while being told.
     */
    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyScrollingListenersAboutStart() {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * Returns false when there are no items, or when the index is out of range and the wheel is
     * not cyclic. Otherwise it returns true, even if the index was already current; the drag loops
     * rely on false to stop.
     */
    private boolean changeItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return false;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return false;
            }
            // Wraps into range for a cyclic wheel, negatives included. With 12 items, -1 gives (-1
            // + 12) % 12 = 11 and 13 gives 1.
            index = (index % count + count) % count;
        }
        // Listeners hear only of a real change; asking for the current index again is silent.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, index);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is at least three text sizes, or the widest label plus one text size of room
        // on each side. For example, a 60 px label at 40 px text gives 140.
        int width = selectedTextSize * 3;
        paint.setTextSize(selectedTextSize);
        for (int i = 0; i < getItemsCount(); i++) {
            String label = adapter.getItem(i);
            if (label != null) {
                width = Math.max(width, (int) paint.measureText(label) + selectedTextSize * 2);
            }
        }
        // resolveSize keeps within the parent's spec. The wished height is one row of two text
        // sizes per visible item, for example 5 * 40 * 2 = 400.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(visibleItems * selectedTextSize * 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        // Walks one row beyond the visible ones on each side, so a row sliding in during a drag is
        // already drawn. With 5 visible items, i runs from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // On a cyclic wheel the neighbours of item 0 are the last items; otherwise rows
                // past either end are left empty.
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String label = adapter.getItem(index);
            if (label == null) {
                continue;
            }
            paint.setTextSize(i == 0 ? selectedTextSize : otherTextSize);
            paint.setColor(i == 0 ? selectedColor : otherColor);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The y is the row's slot plus the drag offset. For example, with a height of 500 and
            // rows of 100, i = -1 and offset 30 gives 250 - 100 + 30 = 180.
            float y = centerY + i * itemHeight + scrollOffset;
            // Moves the baseline by half of ascent plus descent, so the text's middle sits on y.
            canvas.drawText(label, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel returns false and so does not take the touch, letting it go to
        // other views.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        int itemHeight = getItemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking the gesture once the wheel has it.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Returning true on down is what makes the later move and up events come to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    notifyScrollingListenersAboutStart();
                }
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down brings the earlier items to the middle.
                while (scrollOffset > itemHeight / 2f) {
                    // For example, with rows of 100, an offset of 60 passes 50. It becomes -40 and
                    // the item above becomes current. At the first item of a wheel that does not
                    // wrap, changeItem fails, so the offset is restored and the loop stops.
                    scrollOffset -= itemHeight;
                    if (!changeItem(currentItem - 1)) {
                        scrollOffset += itemHeight;
                        break;
                    }
                }
                // The mirror case for dragging up: passing minus half a row brings the next item
                // to the middle.
                while (scrollOffset < -itemHeight / 2f) {
                    scrollOffset += itemHeight;
                    if (!changeItem(currentItem + 1)) {
                        scrollOffset -= itemHeight;
                        break;
                    }
                }
                // At the ends of a wheel that does not wrap, the items give only half a row.
                scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps back to rest, dropping any part of a row still dragged.
                scrollOffset = 0;
                // A drag ends with the end callback. An up with no move counts as a tap and moves
                // by the rounded number of rows from the middle. For example, with a height of
                // 500, rows of 100 and a tap at y 430, round(1.8) = 2, so currentItem + 2, which
                // changeItem wraps or ignores. A cancel with no move changes nothing.
                if (scrolling) {
                    scrolling = false;
                    notifyScrollingListenersAboutEnd();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap on a neighbour picks it.
                    changeItem(currentItem + Math.round((event.getY() - getHeight() / 2f) / itemHeight));
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
