/*
 * Shows a grid of images whose addresses arrive in the launching intent and lets the user share
 * the whole grid as one picture. onCreate reads the list and hands it to an inner adapter. The
 * adapter loads each address through GlideUtil and, once a bitmap arrives, sizes its ImageView to
 * the screen width less 20dp at the image's aspect ratio. Pressing the title bar's right button
 * calls generatePicture, which draws the grid into a bitmap, writes it as a JPEG and offers it to
 * other apps through a send chooser. The bitmap copy kept in a field is recycled in onDestroy.
 */
package com.vellebex.watch.ui.picture;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.vellebex.utils.GlideUtil;
import com.vellebex.utils.ImageUtils;
import com.vellebex.utils.ScreenUtils;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watchfamily.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 分享图片预览
 */
public class PreviewPictureActivity extends BaseActivity{

    // 视图控件
    @ViewInject(R.id.share_picture_list)
    private GridView pictureList;

    /**
     * Image addresses from the intent extra "shareList"; the launching intent must supply it
     * because the adapter's getCount reads its size directly.
     */
    private ArrayList<String> shareList;
    private int imageWidth;
    private Context context;
    private String shareUrl = "http://ppshow.example/?holderId=";
    /**
     * Written by every row's load callback, so after loading these hold the size computed for
     * whichever image finished last.
     */
    int width = 0;
    int height = 0;
    /**
     * Copy of the latest grid snapshot, kept until onDestroy recycles it.
     */
    private Bitmap bitmap;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The right text button's click is routed to onClick, the same handler that is also bound
        // through @Event.
        setContentViewWithRightText(R.layout.act_preview_picture, R.string.preview, R.string.share, v -> onClick(v), true);
        context =this;
        shareList = this.getIntent().getStringArrayListExtra("shareList");
        imageWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPxInt(context, 20);
        // currentHolder comes from the base class; when it is set, its holder ID is appended to
        // the share address.
        if (currentHolder !=null) {
            shareUrl = shareUrl + currentHolder.getHolderId();
        }
        GridViewAdapter adapter = new GridViewAdapter();
        pictureList.setAdapter(adapter);
    }


    @Event(value = { R.id.act_abs_btn_right })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_abs_btn_right:
                generatePicture();
                break;
        }
    }

    private void generatePicture(){
        // The grid must already be laid out, since the snapshot takes its current width and height
        // and Bitmap.createBitmap throws for zero. RGB_565 has no alpha and a new bitmap starts
        // black, so the white background is set first to fill areas where nothing is drawn.
        pictureList.setBackgroundColor(getResources().getColor(R.color.white));

        //利用bitmap生成图片
        Bitmap bitmap = Bitmap.createBitmap(pictureList.getWidth(),
                pictureList.getHeight(), Bitmap.Config.RGB_565);

        //利用bitmap生成画布
        Canvas canvas = new Canvas(bitmap);

        //把GridView的内容画在画布上
        pictureList.draw(canvas);

        // The local bitmap shadows the field; the copy goes to the field, while the local original
        // is recycled at the end of this method.
        this.bitmap = Bitmap.createBitmap(bitmap);

        // Named by the current time in milliseconds, so each share writes a new file in the app's
        // SD directory.
        String shareImgPath = App.getAppSDDir() + "/"
                + System.currentTimeMillis() + ".jpg";

        // JPEG quality 100; on failure no share is offered and only an error is logged.
        boolean f = ImageUtils.writeToFile(shareImgPath, this.bitmap, 100);

        if (f) {// 是否生成分享图片成功

            Uri uri;
            if (Build.VERSION.SDK_INT>=24){
                uri = FileProvider.getUriForFile(this,"com.vellebex.watchfamily.fileprovider",new File(shareImgPath));
            }else{
                uri = Uri.fromFile(new File(shareImgPath));
            }

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("image/*");

            // Checks that some activity accepts an image send before opening the chooser;
            // otherwise a toast tells the user that no app can share.
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
            if (resInfo == null || resInfo.size() == 0){
                ToastUtil.show(this, R.string.str_no_app_share);
            }else{
                startActivity(Intent.createChooser(share,getString(R.string.share_to)));
            }

        } else {
            LogUtil.e(getString(R.string.share_error));
        }

        // Recycles only the local original; the copy in the field stays usable.
        bitmap.recycle();

    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode,data);
    }

    private void setLayout(View view,int width, int height) {
        ViewGroup.LayoutParams params=view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    private void setLayout(View view) {
        ViewGroup.LayoutParams params=view.getLayoutParams();
        params.width = imageWidth;
        params.height = imageWidth*3/4;
        view.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null until a share has been generated.
        if (bitmap !=null) bitmap.recycle();
    }

    private class GridViewAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return shareList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * The ViewHolder is stored in the view's tag, so findViewById runs only when a row is
         * first inflated and recycled rows reuse it.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.listitem_gridview_share, viewGroup, false);
                holder = new ViewHolder();

                holder.picture = view.findViewById(R.id.gridView_share);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String url = shareList.get(i);

            // The callback sets the bitmap on the view itself and then resizes the view to match.
            GlideUtil.showImage(context, url,holder.picture ,new SimpleTarget<Bitmap>(){
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    width = resource.getWidth();
                    height = resource.getHeight();
                    Log.d("Size", "图片尺寸：宽：" + width + "，高：" + height);
                    Log.d("Size", "屏幕尺寸：宽：" + (ScreenUtils.getScreenWidth(PreviewPictureActivity.this)- ScreenUtils.dpToPxInt(context, 20)) + "，高：" + (ScreenUtils.getScreenHeight(PreviewPictureActivity.this) - ScreenUtils.dpToPxInt(context, 20)));

                    // Example: if dpToPxInt(20) yields 60 on a 1080px screen, width is 1020, and
                    // an 800x600 image gets height 1020 * 600 / 800 = 765. Multiplying before the
                    // integer division keeps precision. The proportion, 800 / 1020 ≈ 0.78, is only
                    // logged.
                    width = ScreenUtils.getScreenWidth(context)- ScreenUtils.dpToPxInt(context, 20);
                    float proportion = (float) resource.getWidth()/ width;
                    height = width * resource.getHeight() / resource.getWidth();
                    Log.d("Size", "最终图片尺寸：宽：" + width + "，高：" + height + "比例：" + proportion);
                    holder.picture.setImageBitmap(resource);
                    setLayout(holder.picture, width, height);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                }
            });
            return view;
        }

        class ViewHolder {

            ImageView picture;
        }
    }
}
