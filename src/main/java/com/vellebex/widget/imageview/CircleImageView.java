/*
 * Draws the view's image clipped to a circle centred in the view, with a radius of half the
 * shorter side, then strokes a ring over the circle's rim in the border paint's colour. The ring
 * is 2 dp wide and white until setBorderColor changes it.
 */
package com.vellebex.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: draws its image cropped to a circle, inside a ring of the border colour.
 */
public class CircleImageView extends ImageView {
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private final float mBorderWidth;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CENTER_CROP fills the whole view with the image, so no part of the circle is left empty.
        setScaleType(ScaleType.CENTER_CROP);
        // 2 dp in pixels: on a density of 3 this is 6 px.
        mBorderWidth = 2 * getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(Color.WHITE);
    }

    /**
     * @param color the ring's colour; Color.TRANSPARENT shows none
     */
    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        mClip.reset();
        mClip.addCircle(cx, cy, radius, Path.Direction.CW);
        // The save and restore limit the circular clip to the image drawn by super.onDraw and drop
        // it before the ring.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
        // A stroke is centred on its path, so a circle of radius minus half the width keeps the
        // ring's outer edge on the clip: with radius 100 and width 4 the ring covers 96 to 100.
        canvas.drawCircle(cx, cy, radius - mBorderWidth / 2, mBorderPaint);
    }
}
