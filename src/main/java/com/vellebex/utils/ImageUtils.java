/*
 * Helpers for decoding, resizing, re-encoding and displaying images. The file helpers decode at a
 * reduced size using inSampleSize, crop or scale with Matrix and Canvas, and save through
 * writeToFile. writeToFile encodes JPEG and recycles the bitmap it is given. resampleImage also
 * applies the EXIF rotation angle. init sets up the Universal Image Loader singleton and stores
 * the default loading and failure resources in static fields. The displayImage overloads pass
 * those defaults on and end in displayImageByImageLoader. The exception is the three-argument
 * overload with an empty url, which sends the failure image through GlideUtil. Bare paths become
 * file URIs before loading. Views that are not ImageViews get the image as their background
 * through MyViewAware. ImageLoadListener turns loader events into ImageLoadCallback calls, and
 * MyDisplayer picks a plain or rounded drawable.
 */
package com.vellebex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.common.util.LogUtil;

/**
 * 图像处理
 */
public class ImageUtils {

    /**
     * 图片最小宽度
     */
    private final static int IMAGE_MIN_WIDTH = 100;

    /**
     * 默认的图片最大宽度
     */
    public final static int IMAGE_MAX_WIDTH = 400;

    /**
     * 默认的图片最大高度
     */
    public final static int IMAGE_MAX_HEIGHT = 400;

    /**
     * 压缩图片
     *
     * @param srcPath
     * @param maxWidth
     * @param maxHeight
     * @param quality
     */
    public static void compressImage(String srcPath, int maxWidth, int maxHeight, int quality) {
        // Decodes at a reduced size and then overwrites srcPath, so the original file is replaced.
        // If decoding returns null, writeToFile returns false and the file is left alone.
        Bitmap bm = decodeFile(srcPath, maxWidth, maxHeight);
        writeToFile(srcPath, bm, quality);
    }

    /**
     * 压缩图片
     *
     * @param srcPath
     * @param quality
     */
    public static void compressImage(String srcPath, String destPath, int quality) {
        // Decodes at full size with no sampling, so quality is the only thing that shrinks the
        // output. Large sources need memory for the whole bitmap.
        Bitmap bm = BitmapFactory.decodeFile(srcPath);
        writeToFile(destPath, bm, quality);
    }

    /**
     * 压缩图片
     *
     * @param imageUri
     * @param filePath
     * @param quality
     */
    public static String compressImage(String imageUri, String filePath, int maxWidth, int maxHeight, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        int scale = 1;
        // With inJustDecodeBounds set, no pixels are allocated. This call only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(imageUri, options);

        if (options.outWidth > maxWidth || options.outHeight > maxHeight) {
            // Sample size is a power of two chosen from the longer side against maxWidth;
            // maxHeight just triggers the check. Example: longer side 1600 with maxWidth 400 gives
            // ratio 0.25, log base 0.5 is 2, so scale is 4 and the decode is 400 wide.
            scale = (int) Math.pow(
                    2,
                    (int) Math.round(Math.log(maxWidth
                            / (double) Math.max(options.outHeight, options.outWidth))
                            / Math.log(0.5)));
        }

        // The same options object is reused, so the second decode must turn off bounds-only mode.
        // Otherwise it would return null again.
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        Bitmap src = BitmapFactory.decodeFile(imageUri, options);

        // filePath is returned even when writeToFile fails, so callers cannot tell from the result
        // whether the file was written.
        writeToFile(filePath, src, quality);
        return filePath;

    }

    /**
     * 解码图片
     *
     * @param srcPath
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static Bitmap decodeFile(String srcPath, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Returns null while inJustDecodeBounds is true. The value is replaced below.
        Bitmap bm = BitmapFactory.decodeFile(srcPath, options);

        int scale = 1;
        if (options.outWidth > maxWidth || options.outHeight > maxHeight) {
            // Uses the same power-of-two formula as compressImage. Rounding can leave the result
            // larger than maxWidth. For example, a longer side of 1000 with maxWidth 400 gives a
            // ratio of 0.4 and a log base 0.5 of about 1.32. That rounds to 1, so scale is 2 and
            // the decode is 500 on its longer side.
            scale = (int) Math.pow(
                    2,
                    (int) Math.round(Math.log(maxWidth
                            / (double) Math.max(options.outHeight, options.outWidth))
                            / Math.log(0.5)));
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        bm = BitmapFactory.decodeFile(srcPath, options);
        return bm;
    }

    /**
     * 改变位图大小
     *
     * @param bitmap
     * @param w      宽
     * @param h      高
     * @return
     */
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        // Stretches to exactly w by h with no regard for aspect ratio. For example, 200x100 to
        // 100x100 gives scale factors 0.5 and 1.0. The last argument turns on bilinear filtering.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scaleWidth = ((float) w) / width;
        float scaleHeight = ((float) h) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 图标转换为圆形
     *
     * @param bitmap
     * @return
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // Center-crops to a square whose side is the shorter dimension, then masks it to a circle.
        // For example, 300x200 gives clip 50, source rect 50..250 by 0..200, a 200x200 output and
        // radius 100.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // A portrait or square image keeps its top square. Only landscape images are centred
        // horizontally.
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The opaque round rect with radius equal to half the side is a full circle. It serves
        // only as a mask, so its colour never shows.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN draws the bitmap only where the circle already has alpha. Everything outside the
        // circle stays clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * 重新采样
     */
    public static boolean resampleImage(String srcPath, String destPath, int size, int quality) {
        // 输入文件的尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);

        // 按采样率压缩
        BitmapFactory.Options justBounds = new BitmapFactory.Options();
        // The options object is new, so inJustDecodeBounds is false and this decode produces
        // pixels. The sample size is the largest whole factor that keeps the longer side at or
        // above size.
        justBounds.inSampleSize = getClosestResampleSize(options.outWidth, options.outHeight, size);
        Bitmap src = BitmapFactory.decodeFile(srcPath, justBounds);
        if (src == null) {
            return false;
        }
        Matrix m = new Matrix();
        // An image less than 100 pixels on either side after sampling is refused and nothing is
        // written.
        if (src.getWidth() < IMAGE_MIN_WIDTH || src.getHeight() < IMAGE_MIN_WIDTH) {
            return false;

        } else if (src.getWidth() > size || src.getHeight() > size) {
            // 如果采样后的图片仍比预想size大，按期望尺寸的1.2倍缩放
            BitmapFactory.Options opt = getResampling(src.getWidth(), src.getHeight(), size);
            // The fitted size comes from getResampling. For example, a sampled image of 1000x800
            // with size 300 fits to 300x240, and the 1.2 factor gives 360x288.
            m.postScale((float) (1.2 * opt.outWidth) / src.getWidth(),
                    (float) (1.2 * opt.outHeight) / src.getHeight());
        } else {
            // 图片被缩放到期望大小
            BitmapFactory.Options opt = getResampling(src.getWidth(), src.getHeight(), size);
            // Small images are scaled up. For example, 250x200 with size 300 fits to 300x240.
            m.postScale((float) opt.outWidth / src.getWidth(), (float) opt.outHeight / src.getHeight());
        }
        // 修正图片的旋转角度
        int degree = ExifUtils.getExifRotation(srcPath);
        if (degree != 0) {
            // Rotation is added after scaling, so it turns the already scaled image. createBitmap
            // makes the output large enough to hold the rotated bounds.
            m.postRotate(degree);
        }
        Bitmap des = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        // Success depends only on the JPEG write. writeToFile recycles des.
        return writeToFile(destPath, des, quality);
    }

    /**
     * 重新采样
     *
     * @param width  输入文件的宽度
     * @param height 输入文件的高度
     * @param size   期望的长宽
     * @return width height 根据长宽那个大，未改变比例缩放
     */
    private static BitmapFactory.Options getResampling(int width, int height, int size) {
        // Only outWidth and outHeight are used as a width/height pair; nothing is decoded. The
        // longer side becomes size and the other side keeps the ratio, rounded to nearest. For
        // example, 1000x800 with size 300 gives scale 0.3 and 300x240.
        BitmapFactory.Options options = new BitmapFactory.Options();
        float scale;
        if (width >= height) {
            scale = size / (float) width;
        } else {
            scale = size / (float) height;
        }
        options.outWidth = (int) (width * scale + 0.5f);
        options.outHeight = (int) (height * scale + 0.5f);
        return options;

    }

    /**
     * 最接近期望尺寸的采样率
     *
     * @param width
     * @param height
     * @param size
     * @return
     */
    private static int getClosestResampleSize(int width, int height, int size) {
        // For 1000x800 with size 300, i=3 passes because 900 <= 1000 and i=4 fails because 1200 >
        // 1000, so the sample size is 3. When size is larger than both sides, the first test fails
        // and 1 is returned.
        int maxScale = Math.max(width, height);
        int scale = 1;
        for (int i = 1; i < Integer.MAX_VALUE; i++) {
            if (i * size <= maxScale) {
                scale = i;
            } else {
                break;
            }
        }
        return scale > 0 ? scale : 1;
    }

    /**
     * 内容写入到文件
     *
     * @param destPath
     * @param bm
     * @return {@code true} if successful, {@code false} if something bad happened.
     */
    public static boolean writeToFile(String destPath, Bitmap bm, int quality) {
        // A null bitmap means nothing is written. A failed decode upstream ends here as false.
        if (bm == null) {
            LogUtil.e("Can't write file. Bitmap is null.");
            return false;
        }
        boolean isSuccess = true;
        BufferedOutputStream bos = null;
        try {
            // FileOutputStream creates or truncates destPath. Its FileNotFoundException is an
            // IOException, so an unwritable path returns false.
            bos = new BufferedOutputStream(new FileOutputStream(destPath));
            bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            LogUtil.d("Writing file: " + destPath + ",length:" + new File(destPath).length() / 1024);
        } catch (IOException e) {
            isSuccess = false;
        } finally {
            if (bos != null) {
                try {
                    // The caller's bitmap is recycled here and must not be drawn or reused after
                    // writeToFile. Errors from flush or close are ignored and do not change the
                    // result.
                    bm.recycle();
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                }
            }
        }
        return isSuccess;
    }

    /**
     * These stay 0 until init stores the app's resource ids. The overloads that take no resource
     * arguments pass these values along.
     */
    private static int loadingRes;// 加载中大图
    private static int failedRes;// 加载失败大图
    private static String cacheDir;

    //图片转化为单色
    public static void setGray(ImageView iv, boolean isSetGary) {
        if (isSetGary) {
            ColorMatrix cm = new ColorMatrix();
            // A saturation of 0 maps every colour to its gray level. Passing false clears any
            // colour filter on the view, not only this one.
            cm.setSaturation(0);
            iv.setColorFilter(new ColorMatrixColorFilter(cm));
        } else {
            iv.setColorFilter(null);
        }
    }

    public static void init(Context context, String cacheDir, int loadingRes, int failedRes) {
        // The loader runs its threads below normal priority and serves the newest request first
        // (LIFO), which suits scrolling lists. It keeps only one size of each image in the memory
        // cache. Disk files are named by the MD5 of their URI under cacheDir.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiscCache(new File(cacheDir)))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // The display methods below all use this singleton, so init must run before any of them.
        ImageLoader.getInstance().init(config);
        ImageUtils.loadingRes = loadingRes;
        ImageUtils.failedRes = failedRes;
        ImageUtils.cacheDir = cacheDir;
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * 显示图片
     *
     * @param context
     * @param view
     * @param url
     * @param displayer
     * @param <T>
     */
    public static <T extends View> void displayImageWithDisplayer(Context context, T view, String url,
                                                                  BitmapDisplayer displayer) {
        // Uses the default loading resource for the loading, empty and failure states.
        displayImageWithDisplayer(context, view, url, loadingRes, displayer);
    }

    public static <T extends View> void displayImageWithDisplayer(Context context, T view, String url, int loadRes,
                                                                  BitmapDisplayer displayer) {
        // When url is empty, no request is made and loadRes is set directly, as image content for
        // an ImageView or as background otherwise.
        if (StringUtil.isEmpty(url)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(loadRes);
            } else if (view != null) {
                view.setBackgroundResource(loadRes);
            }
            return;
        }
        if (url != null && !url.startsWith("http") && !url.startsWith("file:///")) {
            url = "file://" + "/" + url;
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadRes)
                .showImageForEmptyUri(loadRes).showImageOnFail(loadRes).cacheInMemory(true).cacheOnDisk(true).
                        considerExifParams(true).displayer(displayer).build();


        // A non-ImageView view is wrapped in MyViewAware so the loaded bitmap becomes its
        // background.
        if (view instanceof ImageView) {
            getImageLoader().displayImage(url, ((ImageView) view), options, null);
        } else {
            getImageLoader().displayImage(url, new MyViewAware(view), options, null);
        }
    }

    public static <T extends View> void displayImage(Context context, T view, String url) {
        if (StringUtil.isEmpty(url)) {
            if (view instanceof ImageView) {
                // Glide gets an empty path here. failedRes is its placeholder and error image, so
                // the view ends up showing failedRes.
                GlideUtil.showImage(context, url, ((ImageView) view), failedRes);
            } else {
                view.setBackgroundResource(failedRes);
            }
            return;
        }
        // After this prefix, the same check in displayImageByImageLoader leaves the url unchanged.
        if (url != null && !url.startsWith("http") && !url.startsWith("file:///")) {
            url = "file://" + "/" + url;
        }

        // failedRes and loadingRes are read at call time, so calls made before init pass 0.
        displayImage(context, view, url, failedRes, loadingRes);
    }

    public static void saveBitmapCache(Context context, String url, String path) {
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            ImageSize targetSize = new ImageSize(width, height);
            MemoryCacheUtils.generateKey(url,
                    ImageSizeUtils.defineTargetSizeForView(new NonViewAware(url, targetSize, ViewScaleType.CROP), targetSize));
        }
    }

    public static <T extends View> void displayImage(Context context, T view, String url, int failRes, int loadRes) {
        displayImage(context, view, url, failRes, loadRes, null);
    }

    public static <T extends View> void displayImage(Context context, T view, String url, ImageLoadCallback<T> callback) {
        displayImage(context, view, url, failedRes, loadingRes, callback);
    }

    public static <T extends View> void displayImage(Context context, T view, String url,
                                                     int failRes, int loadRes, ImageLoadCallback<T> callback) {
        displayImageByImageLoader(context, view, url, failRes, loadRes, callback);
    }

    private static <T extends View> void displayImageByImageLoader(Context context, T view, String uri,
                                                                   int failRes, int loadRes, ImageLoadCallback<T> callback) {
        if (uri != null && !uri.startsWith("http") && !uri.startsWith("file:///")) {
            uri = "file://" + "/" + uri;
        }

        // failRes covers both an empty URI and a failed load, and loadRes shows while loading.
        // MyDisplayer with no radius sets a plain BitmapDrawable.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(
                loadRes).showImageForEmptyUri(failRes).showImageOnFail(
                failRes).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).
                displayer(new ImageUtils.MyDisplayer()).build();

        // Without a callback, no listener is created and the loader reports no events.
        ImageLoadListener<T> listener = callback == null ? null : new ImageLoadListener<T>(
                callback);

        if (view instanceof ImageView) {
            getImageLoader().displayImage(uri, ((ImageView) view), options, listener);
        } else {
            getImageLoader().displayImage(uri, new MyViewAware(view), options, listener);
        }
    }

    public static <T extends View> void displayImage(Context context, T view, String url, int failRes) {
        displayImage(context, view, url, failRes, loadingRes);
    }

    public static <T extends View> void displayImage(Context context, T view, String uri, int cornerRadius, ImageLoadCallback<T> callback) {
        // cornerRadius is in pixels and goes only to MyDisplayer. A value of 0 or less gives the
        // same result as the overload without a radius.
        displayImageByImageLoader(context, view, uri, cornerRadius, failedRes, loadingRes, callback);
    }

    private static <T extends View> void displayImageByImageLoader(Context context, T view, String uri, int cornerRadius,
                                                                   int failRes, int loadRes, ImageLoadCallback<T> callback) {
        if (uri != null && !uri.startsWith("http") && !uri.startsWith("file:///")) {
            uri = "file://" + "/" + uri;
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(
                loadRes).showImageForEmptyUri(failRes).showImageOnFail(
                failRes).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).
                displayer(new ImageUtils.MyDisplayer(cornerRadius)).build();

        ImageLoadListener<T> imageLoadListener = callback == null ? null : new ImageLoadListener<T>(callback);

        if (view instanceof ImageView) {
            getImageLoader().displayImage(uri, ((ImageView) view), options, imageLoadListener);
        } else {
            getImageLoader().displayImage(uri, new MyViewAware(view), options, imageLoadListener);
        }
    }


    /**
     * 显示回调接口
     *
     * @param <T>
     */
    public static interface ImageLoadCallback<T extends View> {

        /**
         * 图片开始加载时触发
         *
         * @param imageUri
         * @param view
         */
        void onLoadingStarted(final String imageUri, final View view);

        /**
         * 图片加载完成触发
         *
         * @param view
         * @param imageUri
         * @param loadedImage
         */
        void onLoadCompleted(final T view, final String imageUri, final Bitmap loadedImage);

        /**
         * 加载失败触发
         *
         * @param view
         * @param imageUri
         * @param failedDrawable
         */
        void onLoadFailed(final T view, final String imageUri, final Drawable failedDrawable);
    }

    /**
     * Maps the loader's four events onto the three ImageLoadCallback methods. Failure,
     * cancellation and a completed load with a null bitmap all become onLoadFailed with a null
     * drawable. The casts to T are unchecked; they hold because the view given back is the one the
     * caller passed in.
     */
    private static class ImageLoadListener<T extends View> implements ImageLoadingListener {

        private ImageLoadCallback<T> mCallback;

        public ImageLoadListener(ImageLoadCallback<T> callback) {
            mCallback = callback;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (mCallback != null) {
                mCallback.onLoadingStarted(imageUri, view);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (mCallback != null) {
                mCallback.onLoadFailed((T) view, imageUri, null);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (mCallback != null) {
                if (loadedImage != null) {
                    mCallback.onLoadCompleted((T) view, imageUri, loadedImage);
                } else {
                    mCallback.onLoadFailed((T) view, imageUri, null);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (mCallback != null) {
                mCallback.onLoadFailed((T) view, imageUri, null);
            }
        }
    }

    /**
     * Sends loaded content to an ImageView's image, or to any other view's background, so display
     * calls work for layouts and buttons as well.
     */
    static class MyViewAware extends ViewAware {
        public MyViewAware(View imageView) {
            super(imageView);
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void setImageDrawableInto(Drawable drawable, View view) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void setImageBitmapInto(Bitmap bitmap, View view) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(bitmap);
            } else {
                // This BitmapDrawable constructor takes no Resources, so it does not use the
                // screen density; that is why deprecation is suppressed.
                view.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
    }

    /**
     * Extends RoundedBitmapDisplayer to reuse its cornerRadius and margin fields and its
     * RoundedDrawable. display only calls setImageDrawable, so it works with MyViewAware too. The
     * no-argument constructor sets radius 0 and displays unrounded.
     */
    static class MyDisplayer extends RoundedBitmapDisplayer {
        public MyDisplayer() {
            this(0);
        }

        public MyDisplayer(int cornerRadiusPixels) {
            super(cornerRadiusPixels);
        }

        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            // loadedFrom is ignored, so memory, disk and network results all appear the same way,
            // with no fade. margin comes from the superclass; these constructors do not set it.
            if (cornerRadius > 0) {
                imageAware.setImageDrawable(new RoundedBitmapDisplayer.RoundedDrawable(bitmap, cornerRadius, margin));
            } else {
                imageAware.setImageDrawable(new BitmapDrawable(bitmap));
            }
        }
    }
}
