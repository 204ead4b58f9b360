/*
 * Lets the user crop a picture to a square and returns the cropped file's path to the caller.
 * onCreate decodes the image named by the IMAGE_PATH extra, scaled against the screen size, into
 * the crop view. The crop button writes the crop to a time-stamped JPEG under the app's SD card
 * path and shrinks it when it is wide. It then sets RESULT_CODE_IMG_URI with that path in
 * IMAGE_PATH.
 */
package com.vellebex.watch.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.vellebex.utils.ImageUtils;
import com.vellebex.utils.ScreenUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.photocropper.CropImageView;

import java.io.File;

import org.xutils.view.annotation.Event;

public class CropperImageActivity extends BaseActivity {

	public final static String IMAGE_PATH = "imagePath";
	public final static int RESULT_CODE_IMG_URI = 10000;
	private final static int ON_TOUCH = 1;

	private CropImageView cropImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cropper, R.string.cropper_photo_tiltle, true);

		cropImageView = findViewById(R.id.civ_image);

		int scrWidth = ScreenUtils.getScreenWidth(this);
		int scrHeight = ScreenUtils.getScreenHeight(this);

		String imagePath = getIntent().getStringExtra(IMAGE_PATH);
		Bitmap bitmap = null;
		// With no valid path the bitmap stays null and the crop view is left empty, but the
		// activity still opens.
		if (StringUtil.isValid(imagePath)) {
			bitmap = ImageUtils.decodeFile(imagePath, scrWidth, scrHeight);
		}

		if (bitmap != null) {
			cropImageView.setImageBitmap(bitmap);
		}

		cropImageView.setGuidelines(ON_TOUCH);
		
		//剪裁图片是否正方形
		cropImageView.setFixedAspectRatio(true);

	}

	@Event(value = {R.id.btn_crop})
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_crop:
			String resultPath = App.getSdCardPath(this) + File.separator + System.currentTimeMillis() + ".jpg";
			Bitmap result = cropImageView.getCroppedImage();
			if (result != null) {

				// Because the aspect ratio is fixed, the width stands for both sides. A 300-pixel
				// crop is recompressed to 300x300 and an 800-pixel crop to 400x400. A crop of 100
				// pixels or less keeps only the quality-90 write.
				final int size = result.getWidth();
				int w = 100;
				ImageUtils.writeToFile(resultPath, result, 90);
				if (size > w) {
					w = size > 400 ? 400 : result.getWidth();
					ImageUtils.compressImage(resultPath, resultPath, w, w, 80);
				}

				Intent data = new Intent();
				data.putExtra(IMAGE_PATH, resultPath);
				setResult(RESULT_CODE_IMG_URI, data);
			}
			// Finishes even when no crop was produced, and in that case no result carrying
			// IMAGE_PATH is set.
			finish();
			break;

		default:
			break;
		}
	}
}
