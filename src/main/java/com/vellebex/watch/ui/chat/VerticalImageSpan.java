/*
 * ImageSpan that centers its drawable vertically on the text line. getSize sets the line's font
 * metrics around the drawable's height. draw shifts the canvas so the drawable sits midway between
 * the line's top and bottom.
 */
package com.vellebex.watch.ui.chat;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Drawable d) {
        super(d);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable mDrawable = getDrawable();
        Rect bounds = mDrawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.bottom - pfm.top;
            int drHeight = bounds.bottom - bounds.top;

            int centerY = drHeight / 2;
            int halfFontHeight = fontHeight / 4;
            int fontBottom = centerY - halfFontHeight;
            int fontTop = -(centerY + halfFontHeight);
            fm.ascent = fontTop;
            fm.top = fontTop;
            fm.bottom = fontBottom;
            fm.descent = fontBottom;
        }
        // The width is bounds.right, which equals the drawable's width only when its bounds start
        // at 0.
        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable mDrawable = getDrawable();
        canvas.save();
        Rect bounds = mDrawable.getBounds();
        // The drawable's height is taken as bounds.bottom. With top 0, bottom 80 and a 60-high
        // drawable, transY is 10.
        int transY = (bottom - top - bounds.bottom) / 2 + top;
        canvas.translate(x, transY);
        mDrawable.draw(canvas);
        canvas.restore();
    }

}
