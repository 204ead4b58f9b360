/*
 * Shows a local image file full screen inside a dialog. onCreate decodes the file at path, scales
 * the bitmap so its width equals the display width, and puts it in the layout's image view. A
 * touch the dialog receives cancels it, and onStop recycles the bitmap, so the bitmap lives only
 * between creation and stop.
 */
package com.vellebex.watch.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.vellebex.watchfamily.R;

/**
 * 查看大图
 */
class ViewLagerImage extends Dialog {

    /**
     * Only the three-argument constructor sets path, and it sets context along with it; the
     * two-argument constructor leaves both null.
     */
    private String path;
    private Bitmap bitmap;
    private ImageView img;
    private Context context;

    public ViewLagerImage(Context context, int theme) {
        super(context, theme);
    }

    public ViewLagerImage(Context context, int theme, String path){
        super(context, theme);
        this.path = path;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_photo_view);
        img = findViewById(R.id.large_image);
        //获取已经存在图片的位图
        bitmap= BitmapFactory.decodeFile(path);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int viewWidth = wm.getDefaultDisplay().getWidth();
        int viewHeight = wm.getDefaultDisplay().getHeight();

        // 按屏幕宽度缩放图片
        bitmap = FitTheScreenSizeImage(bitmap, viewWidth, viewHeight);

        // decodeFile returns null when the file cannot be decoded, and FitTheScreenSizeImage
        // passes null straight through, so in that case the image view is left empty.
        if(bitmap != null){
            img.setImageBitmap(bitmap);
        }

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // dialog全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 随时取消对话框
        this.cancel();
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 释放bitmap
        if (bitmap != null) {
            // Recycling frees the pixel memory at once; clearing the field afterwards keeps a
            // later onStop from recycling the same bitmap a second time.
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Scales uniformly by reqWidth / width, so the height follows the aspect ratio and reqHeight
     * takes no part in the result. For example, a 400x300 photo with reqWidth 1080 gets s = 2.7
     * and comes back as 1080x810. The filter flag true asks for smoothed scaling.
     */
    public static Bitmap FitTheScreenSizeImage(Bitmap photo, int reqWidth, int reqHeight) {
        if (photo != null) {
            int width = photo.getWidth();
            int height = photo.getHeight();
            float s = (float) reqWidth / width;// 铺屏宽度
            Matrix matrix = new Matrix();
            matrix.postScale(s, s);
            photo = Bitmap.createBitmap(photo, 0, 0, width, height, matrix,
                    true);
            return photo;
        }
        return null;
    }
}
