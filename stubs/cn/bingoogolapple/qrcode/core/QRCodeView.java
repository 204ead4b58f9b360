// Stand-in for the bingoogolapple scanner's QRCodeView. The camera is a device, so its frame is the
// picture file named by the system property "qrcode.camera.frame" (set by the run or test).
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

/**
 * While the camera is open the view shows that frame; while spotting it decodes it and reports a
 * code once, on the main thread. No frame, nothing is reported.
 */
public abstract class QRCodeView extends FrameLayout {
    public static final String FRAME_PROPERTY = "qrcode.camera.frame";

    /** Time between two camera frames. */
    private static final long FRAME_INTERVAL_MS = 300;
    /** Mean luminance (0-255) under which the scene counts as dark. */
    private static final int DARK_LUMINANCE = 60;

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        /**
         * Never called in this stub, while the library calls it when the camera cannot be opened;
         * here a missing or unreadable frame file only means no frames and no callback at all.
         */
        void onScanQRCodeOpenCameraError();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ImageView mPreview;
    private final Paint mRectPaint = new Paint();
    private Delegate mDelegate;
    private volatile Thread mCamera;
    private volatile boolean mSpotting;
    private boolean mShowRect;
    private Boolean mDark;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPreview = new ImageView(context);
        mPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(Color.GREEN);
        mRectPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Opens the camera: a thread takes a frame every FRAME_INTERVAL_MS.
     */
    public void startCamera() {
        if (mCamera != null) return;
        mCamera = new Thread(this::runCamera, "qrcode-camera");
        mCamera.setDaemon(true);
        mCamera.start();
    }

    public void stopCamera() {
        mSpotting = false;
        mShowRect = false;
        if (mCamera != null) {
            mCamera.interrupt();
            mCamera = null;
        }
        mPreview.setImageDrawable(null);
        invalidate();
    }

    /**
     * Starts looking for a code in the camera's frames and shows the scan box; after one code is
     * reported, spotting stops until this is called again.
     */
    public void startSpotAndShowRect() {
        mSpotting = true;
        mShowRect = true;
        invalidate();
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    /**
     * The text of a code in the frame's ARGB pixels, or null when it holds none.
     */
    protected abstract String processData(int[] argb, int width, int height);

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShowRect) {
            // A plain green square centred at two thirds of the shorter side; the library draws
            // its scan box with its own configurable ScanBoxView instead.
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, mRectPaint);
        }
    }

    private void runCamera() {
        Thread self = Thread.currentThread();
        String shownPath = null;
        long shownTime = 0;
        while (mCamera == self) {
            String path = System.getProperty(FRAME_PROPERTY);
            File file = path == null ? null : new File(path);
            Bitmap frame = file != null && file.isFile() ? BitmapFactory.decodeFile(path) : null;
            if (frame != null) {
                if (!path.equals(shownPath) || file.lastModified() != shownTime) {
                    shownPath = path;
                    shownTime = file.lastModified();
                    mMainHandler.post(() -> {
                        if (mCamera == self) mPreview.setImageBitmap(frame);
                    });
                }
                int width = frame.getWidth(), height = frame.getHeight();
                int[] argb = new int[width * height];
                frame.getPixels(argb, 0, width, 0, 0, width, height);
                reportBrightness(self, argb);
                if (mSpotting) {
                    String text = processData(argb, width, height);
                    if (text != null && mSpotting) {
                        mSpotting = false;
                        mMainHandler.post(() -> {
                            if (mCamera == self && mDelegate != null) mDelegate.onScanQRCodeSuccess(text);
                        });
                    }
                }
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Tells the delegate when the frame turns dark or light again.
     */
    private void reportBrightness(Thread camera, int[] argb) {
        long sum = 0;
        for (int pixel : argb) {
            sum += (((pixel >> 16) & 0xff) * 299 + ((pixel >> 8) & 0xff) * 587 + (pixel & 0xff) * 114) / 1000;
        }
        boolean dark = argb.length > 0 && sum / argb.length < DARK_LUMINANCE;
        if (mDark == null ? dark : mDark != dark) {
            mMainHandler.post(() -> {
                if (mCamera == camera && mDelegate != null) mDelegate.onCameraAmbientBrightnessChanged(dark);
            });
        }
        mDark = dark;
    }
}
