/*
 * Lets the user get a picture through PictureActivity's camera or album flow and hands its file
 * path back to the caller. Once PictureActivity passes a file to handleTakePicture, the path
 * either goes straight to returnPicture or first goes to CropperImageActivity under REQUEST_CROP.
 * The cropped path then comes back through onActivityResult. needCrop is read once in onCreate and
 * picks between the two paths.
 */
package com.vellebex.watch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellebex.watch.base.PictureActivity;
import com.vellebex.watchfamily.R;

import org.xutils.view.annotation.Event;

/**
 * Takes a picture with the camera or picks one from the album, crops it in CropperImageActivity
 * when "need_crop" is set, and returns its path as "selected_picture_path".
 */
public class SelectPictureActivity extends PictureActivity {

    /**
     * Request code for the crop screen; onActivityResult acts only on this code together with the
     * cropper's own result code.
     */
    private static final int REQUEST_CROP = 1004;

    private boolean needCrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needCrop = getIntent().getBooleanExtra("need_crop", false);
        setContentView(R.layout.act_select_picture, R.string.select_picture_title, true);
    }

    /**
     * Item 0 of PictureActivity's choice opens the camera, item 1 the album.
     */
    @Event(value = {R.id.select_picture_camera, R.id.select_picture_album})
    private void onViewClick(View v) {
        // A null dialog is passed because these two buttons stand in for PictureActivity's choice:
        // the camera id gives 0, and any other id gives 1.
        onClick(null, v.getId() == R.id.select_picture_camera ? 0 : 1);
    }

    @Override
    public void handleTakePicture(String fileStr) {
        if (needCrop) {
            Intent intent = new Intent(this, CropperImageActivity.class);
            intent.putExtra(CropperImageActivity.IMAGE_PATH, fileStr);
            startActivityForResult(intent, REQUEST_CROP);
        } else {
            returnPicture(fileStr);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so PictureActivity still gets its camera and album results. A crop that
        // is cancelled or carries no data leaves this screen open with no result.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CROP && resultCode == CropperImageActivity.RESULT_CODE_IMG_URI && data != null) {
            returnPicture(data.getStringExtra(CropperImageActivity.IMAGE_PATH));
        }
    }

    private void returnPicture(String path) {
        Intent data = new Intent();
        data.putExtra("selected_picture_path", path);
        // The screen also finishes here, so it closes right after a pick or a crop.
        setResult(RESULT_OK, data);
        finish();
    }
}
