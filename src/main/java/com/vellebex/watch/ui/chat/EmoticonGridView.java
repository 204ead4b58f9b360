/*
 * GridView that consumes every move event so it never scrolls, while taps still reach it.
 */
package com.vellebex.watch.ui.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class EmoticonGridView extends GridView {

    public EmoticonGridView(Context context) {
        super(context);
    }

    public EmoticonGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without passing the event on keeps move events from the grid and its
        // children. Down and up events still go through, so item clicks keep working.
        if (ev.getAction() == android.view.MotionEvent.ACTION_MOVE) {
            return true;// 禁止grid view滚动
        }
        return super.dispatchTouchEvent(ev);
    }

}
