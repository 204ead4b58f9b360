/*
 * Keeps the crop frame in view coordinates inside mImageBounds, the rectangle where the picture is
 * drawn. ensureFrame recomputes that rectangle from the image matrix and places a fresh frame
 * whenever the frame has been emptied by a new bitmap, a size change or an aspect switch. onDraw,
 * onTouchEvent and getCroppedImage each call it first. A down event picks a corner or the inside
 * of the frame, and later moves either shift the frame or call resize, both clamped to the
 * picture. getCroppedImage maps the frame back through the inverted image matrix into bitmap
 * pixels.
 */
package com.vellebex.widget.photocropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 裁剪: shows a picture with a crop frame over it. Dragging inside the frame moves it, dragging a
 * corner resizes it (keeping it square when the aspect ratio is fixed); getCroppedImage() returns
 * the part of the picture inside it.
 */
public class CropImageView extends ImageView {
    /** Guidelines: 0 never, 1 while the frame is touched, 2 always. */
    private static final int GUIDELINES_ON_TOUCH = 1, GUIDELINES_ON = 2;
    private static final int MOVE = -1, NONE = -2;
    private final RectF mFrame = new RectF();
    private final RectF mImageBounds = new RectF();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    /**
     * Both are in pixels: the radius around a corner that grabs it, and the smallest side resize
     * allows.
     */
    private final float mTouchRadius, mMinSize;
    private int mGuidelines = GUIDELINES_ON_TOUCH;
    private boolean mFixedAspectRatio = true;
    /** The corner being dragged (0 top left, then clockwise), MOVE or NONE. */
    private int mDrag = NONE;
    private float mLastX, mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        mTouchRadius = 24 * density;
        mMinSize = 40 * density;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(2 * density);
        mShadePaint.setColor(0x99000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Emptying the frame makes the next ensureFrame place a new one sized for this picture.
        mFrame.setEmpty();
        invalidate();
    }

    public void setGuidelines(int guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        mFixedAspectRatio = fixed;
        mFrame.setEmpty();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The image bounds change with the view size, so the frame is placed afresh.
        mFrame.setEmpty();
    }

    /**
     * Finds where the picture is drawn and, when there is no frame yet, puts a centred square
     * over most of it.
     */
    private boolean ensureFrame() {
        Drawable d = getDrawable();
        // With no drawable, or before layout, there is nothing to place the frame on, so callers
        // draw or return nothing.
        if (d == null || getWidth() == 0) {
            return false;
        }
        mImageBounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The image matrix maps drawable coordinates into the area inside the padding, which is
        // why the padding offset follows.
        getImageMatrix().mapRect(mImageBounds);
        mImageBounds.offset(getPaddingLeft(), getPaddingTop());
        if (mFrame.isEmpty()) {
            // Example: a picture drawn over 1000 by 600 gets a 480-pixel square in its centre.
            float size = Math.min(mImageBounds.width(), mImageBounds.height()) * 0.8f;
            mFrame.set(mImageBounds.centerX() - size / 2, mImageBounds.centerY() - size / 2,
                    mImageBounds.centerX() + size / 2, mImageBounds.centerY() + size / 2);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!ensureFrame()) {
            return;
        }
        RectF b = mImageBounds;
        // Four shade strips surround the frame within the picture: full width above and below it,
        // and only the frame's height at its sides, so no area is darkened twice.
        canvas.drawRect(b.left, b.top, b.right, mFrame.top, mShadePaint);
        canvas.drawRect(b.left, mFrame.bottom, b.right, b.bottom, mShadePaint);
        canvas.drawRect(b.left, mFrame.top, mFrame.left, mFrame.bottom, mShadePaint);
        canvas.drawRect(mFrame.right, mFrame.top, b.right, mFrame.bottom, mShadePaint);
        canvas.drawRect(mFrame, mFramePaint);
        // In mode 1 the lines show only during a drag, since mDrag returns to NONE when the finger
        // lifts.
        if (mGuidelines == GUIDELINES_ON || (mGuidelines == GUIDELINES_ON_TOUCH && mDrag != NONE)) {
            for (int i = 1; i < 3; i++) {
                // Lines fall at one and two thirds: a frame from 100 to 400 gets lines at x 200
                // and 300.
                float x = mFrame.left + mFrame.width() * i / 3;
                float y = mFrame.top + mFrame.height() * i / 3;
                canvas.drawLine(x, mFrame.top, x, mFrame.bottom, mFramePaint);
                canvas.drawLine(mFrame.left, y, mFrame.right, y, mFramePaint);
            }
        }
    }

    private int cornerAt(float x, float y) {
        // Corners are tried in mDrag order and the first one within mTouchRadius wins, so on a
        // small frame where two corner circles overlap, the lower index is taken. A point outside
        // every corner circle moves the frame if it lies inside it.
        float[][] corners = {{mFrame.left, mFrame.top}, {mFrame.right, mFrame.top},
                {mFrame.right, mFrame.bottom}, {mFrame.left, mFrame.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= mTouchRadius) {
                return i;
            }
        }
        return mFrame.contains(x, y) ? MOVE : NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on down leaves the rest of the gesture to other views, so a
                // touch away from the frame and its corners does nothing here.
                if (!ensureFrame() || (mDrag = cornerAt(x, y)) == NONE) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == MOVE) {
                    // The step since the last event is clamped so the frame stays in the picture:
                    // when the frame's left edge is 10 px right of the picture's, a step of -25
                    // becomes -10.
                    float dx = Math.max(mImageBounds.left - mFrame.left, Math.min(mImageBounds.right - mFrame.right, x - mLastX));
                    float dy = Math.max(mImageBounds.top - mFrame.top, Math.min(mImageBounds.bottom - mFrame.bottom, y - mLastY));
                    mFrame.offset(dx, dy);
                } else if (mDrag != NONE) {
                    resize(x, y);
                }
                break;
            default:
                // Up, cancel and every other action end the drag, which also hides mode-1
                // guidelines on the redraw below.
                mDrag = NONE;
                break;
        }
        // Moves are measured from the previous event, not from the down point.
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    /**
     * Moves the dragged corner to (x, y) while the opposite corner stays, within the picture.
     */
    private void resize(float x, float y) {
        // Corners 1 and 2 lie on the right and corners 2 and 3 at the bottom, so dir is +1 there;
        // the opposite corner (ox, oy) stays fixed as the anchor.
        float dirX = (mDrag == 1 || mDrag == 2) ? 1 : -1;
        float dirY = (mDrag == 2 || mDrag == 3) ? 1 : -1;
        float ox = dirX > 0 ? mFrame.left : mFrame.right;
        float oy = dirY > 0 ? mFrame.top : mFrame.bottom;
        float maxW = dirX > 0 ? mImageBounds.right - ox : ox - mImageBounds.left;
        float maxH = dirY > 0 ? mImageBounds.bottom - oy : oy - mImageBounds.top;
        // Each side is the finger's distance past the anchor, at least mMinSize and at most the
        // room left to the picture's edge. A finger that crosses the anchor still gives mMinSize,
        // so the frame never flips. When the room is smaller than mMinSize, the room wins because
        // min is applied last.
        float w = Math.min(maxW, Math.max(mMinSize, (x - ox) * dirX));
        float h = Math.min(maxH, Math.max(mMinSize, (y - oy) * dirY));
        if (mFixedAspectRatio) {
            // The square takes the larger side, capped by the smaller room. Dragging corner 2 from
            // anchor (100, 100) to (300, 250), with room of 300 by 200, gives w 200 and h 150, and
            // then both become 200.
            w = h = Math.min(Math.max(w, h), Math.min(maxW, maxH));
        }
        // The min and max calls order the anchor and the moved corner into a proper rectangle,
        // whichever corner was dragged.
        mFrame.set(Math.min(ox, ox + dirX * w), Math.min(oy, oy + dirY * h),
                Math.max(ox, ox + dirX * w), Math.max(oy, oy + dirY * h));
    }

    /**
     * @return the part of the picture inside the frame, or null when there is no picture
     */
    public Bitmap getCroppedImage() {
        Drawable d = getDrawable();
        // Also returns null for a drawable that is not a BitmapDrawable, and before the view has
        // been laid out.
        if (!(d instanceof BitmapDrawable) || !ensureFrame()) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        Matrix inverse = new Matrix();
        // The inverse maps view content coordinates back to drawable coordinates.
        getImageMatrix().invert(inverse);
        // From the drawable's size to the bitmap's pixels, should their densities differ.
        inverse.postScale(bitmap.getWidth() / (float) d.getIntrinsicWidth(), bitmap.getHeight() / (float) d.getIntrinsicHeight());
        RectF r = new RectF(mFrame);
        // Padding is removed first because the image matrix works inside the padding.
        r.offset(-getPaddingLeft(), -getPaddingTop());
        inverse.mapRect(r);
        // Rounding can push the rectangle a pixel past the bitmap, so it is clamped. Example: at a
        // display scale of 0.5, a frame from 100 to 400 in content coordinates becomes bitmap
        // pixels 200 to 800.
        int left = Math.max(0, Math.round(r.left));
        int top = Math.max(0, Math.round(r.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(r.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(r.height()));
        if (mFixedAspectRatio) {
            // Clamping and rounding can leave the sides unequal, so the square keeps the smaller
            // one.
            width = height = Math.min(width, height);
        }
        // This guards createBitmap, which rejects a zero or negative size.
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }
}
