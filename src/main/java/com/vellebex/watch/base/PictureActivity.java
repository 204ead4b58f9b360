/*
 * Base activity that gets an image from the camera, a gallery picker or SelectPictureActivity and
 * hands the chosen file path to the subclass through handleTakePicture. onClick starts the camera
 * or gallery flow from a dialog choice, showPopupMenu starts SelectPictureActivity, and
 * onActivityResult maps each request code back to a path. The camera target Uri is kept in
 * imageFileUri and saved in the instance state, because the activity can be recreated while the
 * camera app is in front.
 */
package com.vellebex.watch.base;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.vellebex.utils.ToastUtil;
import com.vellebex.utils.Utility;
import com.vellebex.watch.ui.SelectPictureActivity;
import com.vellebex.watchfamily.R;

import java.io.File;

import org.xutils.common.util.LogUtil;

public abstract class PictureActivity extends BaseActivity implements
        DialogInterface.OnClickListener {
    
    /**
     * Request codes matched in onActivityResult; they must differ from each other and from codes
     * used by subclasses.
     */
    public static final int CAMERA_RESULT = 1001;
    public static final int PIC_RESULT    = 1002;
    public static final int REQUEST_SELECT_PICTURE    = 1003;

    protected Uri           imageFileUri  = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the camera Uri after recreation, so a camera result that arrives afterwards
            // can still find its file.
            imageFileUri = savedInstanceState.getParcelable("image_file_uri");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_file_uri", imageFileUri);
    }

    /*
     * 拍照
     */
    private void takeCamera() {

        try {
            // Inserting an empty row into the media store gives a Uri for the camera to write to;
            // if insert throws, imageFileUri keeps its previous value.
            imageFileUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } catch (Exception e) {
            LogUtil.e("TakeCamera Error !", e);
        }

        if (imageFileUri != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
            if (Utility.isIntentSafe(this, intent)) {
                startActivityForResult(intent, CAMERA_RESULT);
            } else {
                ToastUtil.show(this, R.string.dont_have_camera_app);
            }
        } else {
            ToastUtil.show(this, R.string.cant_insert_album);
        }

    }

    /*
     * 选择照片
     */
    private void selectPic() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PIC_RESULT);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, R.string.cant_select_album);
        }
    }

    protected void showPopupMenu() {
      Intent intent = new Intent(this, SelectPictureActivity.class);
      // The need_crop extra is read by SelectPictureActivity; its result returns under
      // REQUEST_SELECT_PICTURE with the path in the selected_picture_path extra.
      intent.putExtra("need_crop", true);
      startActivityForResult(intent, REQUEST_SELECT_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results produce no message and no callback.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_RESULT:
                {
                    // The camera result is located through the Uri chosen in takeCamera rather
                    // than through data, which is why that Uri must survive recreation.
                    String fileStr = Utility.getPicPathFromUri(imageFileUri, this);
                    File imageFile = new File(fileStr);
                    if (imageFile.exists()) {

                        handleTakePicture(fileStr);
                    } else {
                        ToastUtil.show(this, R.string.cant_found_select_image);
                    }
                    break;
                }
                case PIC_RESULT:
                {
                    String fileStr = Utility.getPicPathFromUri(data.getData(), this);
                    File imageFile = new File(fileStr);
                    if (imageFile.exists()) {
                        handleTakePicture(fileStr);
                    } else {
                        ToastUtil.show(this, R.string.cant_found_select_image);
                    }
                    break;
                }
                case REQUEST_SELECT_PICTURE:
                    // A missing data Intent ends the handling here; otherwise the path extra is
                    // passed on as received.
                    if (data == null) return;
                    String path = data.getStringExtra("selected_picture_path");
                    handleTakePicture(path);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped dialog item: 0 opens the camera, 1 opens the gallery,
        // and any other value does nothing.
        switch (which) {
            case 0:
                takeCamera();
                break;
            case 1:
                selectPic();
            default:
                break;
        }
    }

    public abstract void handleTakePicture(String fileStr);
}
