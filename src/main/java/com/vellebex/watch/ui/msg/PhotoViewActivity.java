/*
 * Shows one image whose address arrives in the "url" intent extra, titled by the "nickname" extra
 * or a default string. A progress dialog stays up until the Glide bitmap callback either delivers
 * the image or reports failure. On success the view is resized to the image's aspect ratio and the
 * download button appears. Tapping that button saves the same URL through GlideUtil. The loaded
 * bitmap sits in a static field that onDestroy clears.
 */
package com.vellebex.watch.ui.msg;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.vellebex.utils.GlideUtil;
import com.vellebex.utils.ScreenUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;

import java.util.Date;

import org.xutils.common.util.LogUtil;

public class PhotoViewActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance and lives beyond one screen; it holds the last
     * loaded bitmap until onDestroy resets it through setmInsertPicture.
     */
    private static Bitmap mInsertPicture;
    /**
     * Hidden until a bitmap has loaded, so a download cannot start before the image is shown.
     */
    private ImageView mIv_download;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_view, R.string.image, true);
        ProgressHUD.showProgress(this, R.string.loading, false);
        mIv_download = findViewById(R.id.ivDownload);
        mUrl = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("nickname");

        //设置标题
        if (StringUtil.isEmpty(title)) {
            setTitleRes(R.string.image);
        } else {
            setTitle(title);
        }
        // Before loading, the view is given a 640:480 placeholder box, e.g. a 1080px-wide screen
        // gives 1080 * 480 / 640 = 810px high.
        ImageView mImageView = findViewById(R.id.ivPhoto);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
        lp.width = screenWidth;
        lp.height = screenWidth * 480 / 640;
        mImageView.setLayoutParams(lp);
        GlideUtil.loadImageAsBitmap(this, mUrl, mImageView, R.drawable.icon_image_load_failed, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ProgressHUD.dismissProgress(PhotoViewActivity.this);
                // The same LayoutParams object captured from onCreate is reused, switching the
                // height to wrap content once the real size is known.
                lp.width = screenWidth;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mImageView.setLayoutParams(lp);
                LogUtil.d("屏幕宽度:" + screenWidth + ";照片宽:" + resource.getWidth() + ";高" + resource.getHeight());
                mImageView.setMaxWidth(screenWidth);
                // The maximum height keeps the bitmap's aspect ratio at full screen width, e.g. a
                // 2000x1500 image on a 1080px screen gives 1080 * 1500 / 2000 = 810.
                mImageView.setMaxHeight(screenWidth * resource.getHeight() / resource.getWidth());
                mInsertPicture = resource;
                mImageView.setImageBitmap(mInsertPicture);
                mIv_download.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // Only the progress dialog is dismissed here; the download button stays hidden.
                super.onLoadFailed(errorDrawable);
                ProgressHUD.dismissProgress(PhotoViewActivity.this);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        setmInsertPicture(null);
    }


    public static void setmInsertPicture(Bitmap mInsertPicture) {
        PhotoViewActivity.mInsertPicture = mInsertPicture;
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.dialog_exit, 0);
    }

    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            // Nothing happens when no URL was passed. The file name is the current time in
            // milliseconds, so each save gets a distinct name.
            case R.id.ivDownload:
                if (mUrl != null) {
                    GlideUtil.downloadImage(this, System.currentTimeMillis() + "", mUrl, (file) -> {
                        Toast.makeText(this, R.string.sucess, Toast.LENGTH_SHORT).show();
                    });
                }
        }
    }

    /**
     * 存图片到相册
     *
     * @param path 路径
     */
    public boolean saveImgToGallery(String path) {
        // Returns false only when external storage is not mounted; otherwise it returns true even
        // when the insert throws, because the exception is caught and only printed.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        // 插入图库
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATE_TAKEN, new Date().toString());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            values.put(MediaStore.Images.Media.DATA, path);
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
