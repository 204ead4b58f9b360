/*
 * Loads images with Glide into an ImageView, or hands them to a SimpleTarget, and saves remote
 * images to disk. Every load uses DiskCacheStrategy.ALL. Any exception thrown while the request is
 * being built is logged and dropped, so a failed call leaves the view as it was. downloadImage
 * writes the image as a JPEG into a "download" folder under App.getAppSDDir() and reuses a file
 * that is already there. It does the fetch and write on its own thread with its own looper, then
 * adds the file to MediaStore and asks the media scanner to index it. The listener is given the
 * file path.
 */
package com.vellebex.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.GlideApp;
import com.vellebex.watchfamily.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Glide图片请求工具类
 */
public class GlideUtil {
    /**
     * Only static helpers live here, so the constructor is private and blocks instances.
     */
    private GlideUtil() {
    }

    /**
     * Shows R.color.gray_ccc while loading and again if the load fails. Glide decides the bitmap
     * size from the view.
     */
    public static void showImage(Context context, String path, ImageView imgView) {
        try {
            GlideApp.with(context)
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.color.gray_ccc)
                    .error(R.color.gray_ccc)
                    .into(imgView);
        } catch (Exception e) {
            // Glide can refuse to start a load for a destroyed activity. That exception, and any
            // other thrown while the request is set up, ends up here. Only the failure is logged.
            Log.i("Exception", "Picture loading failed,activity is Destroyed");
        }
    }

    /**
     * Decodes to a Bitmap and gives it only to target. The caller's target must put the image on
     * screen. The placeholder and error colours go to the target's callbacks, not to a view.
     */
    public static void showImage(Context context, String path, final ImageView imgView, final SimpleTarget<Bitmap> target) {
        try {
            GlideApp.with(context)
                    .asBitmap()
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.color.gray_ccc)
                    .error(R.color.gray_ccc)
                    .into(target);
        } catch (Exception e) {
            Log.i("Exception", "Picture loading failed,activity is Destroyed");
        }
    }

    /**
     * failImg is used as both the placeholder and the error image. dontAnimate turns off Glide's
     * default cross-fade, so the image replaces the placeholder at once.
     */
    public static void showImage(Context context, String path, final ImageView imgView, int failImg) {
        try {
            GlideApp.with(context)
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(failImg)
                    .error(failImg)
                    .dontAnimate()
                    .into(imgView);
        } catch (Exception e) {
            Log.i("Exception", "Picture loading failed,activity is Destroyed");
        }
    }

    /**
     * Combines both kinds of load: the bitmap is set on imgView and also passed on to the optional
     * target. Because the request goes into a custom target, failImg reaches imgView only if
     * target shows it. The anonymous target leaves onLoadStarted at its default, so the
     * placeholder is not shown here.
     */
    public static void loadImageAsBitmap(Context context, String path, final ImageView imgView, int failImg, final SimpleTarget<Bitmap> target) {
        try {
            GlideApp.with(context).asBitmap().load(path)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(failImg)
                    .error(failImg)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            imgView.setImageBitmap(resource);
                            if (target != null) {
                                target.onResourceReady(resource, transition);
                            }
                        }

                        // The error drawable built from failImg goes to target only. imgView keeps
                        // whatever it showed before.
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            if (target != null) {
                                target.onLoadFailed(errorDrawable);
                            }
                        }
                    });
        } catch (Exception e) {
            Log.i("Exception", "Picture loading failed,activity is Destroyed");
        }
    }

    /**
     * filename carries no extension; ".jpg" is added. When the file already exists, the listener
     * is called at once on the caller's thread. Otherwise it is called later on the worker thread,
     * so it must not touch views without posting to the main thread.
     */
    public static void downloadImage(final Context context, final String filename, final String url, final OnDownloadListener listener) {
        final String directory = App.getAppSDDir() + "/download";
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name alone is the cache key. A second call with the same filename and a
        // different url returns the file that is already there and does not download.
        final String filePath = directory + "/" + filename + ".jpg";
        File fileCache = new File(filePath);
        if (fileCache.exists()) {
            if (listener != null) {
                listener.onDownloadComplete(filePath);
            }
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare lets Glide and the listener's toast work on this background
                // thread. The looper quits once a toast has had time to show and hide, so the
                // thread ends.
                Looper.prepare();
                Bitmap bitmap = null;
                try {
                    // get() blocks this thread until the image is decoded at its full size. If the
                    // load fails, get() throws, bitmap stays null, nothing is written and the
                    // listener is never called.
                    bitmap = GlideApp.with(context).asBitmap().load(url)
                            .placeholder(R.drawable.icon_image_load_failed)
                            .error(R.drawable.icon_image_load_failed).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    File appDir = new File(filePath);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(appDir);
                        // Quality 100 keeps as much JPEG detail as possible. The file gets the
                        // name ".jpg" whatever format the server sent.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // This runs whether or not compress threw, so the listener gets the path
                        // in both cases. It is called before the stream is closed. The bitmap is
                        // recycled here and must not be used after this point.
                        bitmap.recycle();
                        if (listener != null) {
                            listener.onDownloadComplete(filePath);
                        }
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        String fileName = filename + ".jpg";
                        // Also copies the image into the system gallery. A failure only prints a
                        // stack trace and does not stop the scan broadcast.
                        MediaStore.Images.Media.insertImage(context.getContentResolver(), appDir.getAbsolutePath(), fileName, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Asks the media scanner to index the saved file so that gallery apps can list
                    // it.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(appDir.getPath()))));
                }
                // quitSafely lets messages that are already due finish before the loop stops.
                // Until then, Looper.loop() below keeps this thread alive for 5000 ms in every
                // case, even when nothing was saved.
                new Handler(Looper.myLooper()).postDelayed(Looper.myLooper()::quitSafely, 5000);
                Looper.loop();
            }
        });
        thread.start();
    }

    /**
     * 文件下载监听
     */
    public interface OnDownloadListener {
        /**
         * 下载完成
         *
         * @param path
         */
        void onDownloadComplete(String path);
    }
}
