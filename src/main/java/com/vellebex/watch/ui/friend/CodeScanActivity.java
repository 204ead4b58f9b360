/*
 * Scans a watch QR code with the camera and passes a valid code to the add-device screen. onStart
 * asks for the camera permission and starts preview and spotting only when it is already held;
 * otherwise the permission callback starts them, or closes the screen on denial. The scan delegate
 * callbacks decide the outcome. A code accepted by StringUtil.isIMEIOrBindCode is sent on as the
 * "imei" extra and the screen finishes. A rejected code shows a message and resumes spotting after
 * the message is dismissed. onStop and onDestroy release the camera as the lifecycle moves on.
 */
package com.vellebex.watch.ui.friend;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.vellebex.utils.PermissionUtil;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;
import com.vellebex.widget.ProgressHUD;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class CodeScanActivity extends BaseActivity implements QRCodeView.Delegate {
    @ViewInject(R.id.zxingView)
    private ZXingView mQRCodeView;
    /**
     * Set by requestPermission, either directly or from the grant callback; onStart reads it right
     * after the request to decide whether to start the camera itself.
     */
    private boolean permissionGranted = false;
    private CustomAlertDialog customAlertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithRightText(R.layout.act_code_scan, R.string.add_scan_ewm, R.string.manual_add, this::onClick, true);
        mQRCodeView.setDelegate(this);
        Log.d("vellebexQrscan", "activity已创建，相机预览已打开");

        customAlertDialog = new CustomAlertDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        requestPermission();
        if (!permissionGranted){
            // Not held yet: the camera is started from the permission callback once the user
            // answers.
            return;
        }
        mQRCodeView.startCamera();
        mQRCodeView.startSpotAndShowRect();
        Log.d("vellebexQrscan", "开始扫码");
    }

    @Override
    protected void onStop() {
        // Stops preview before the activity is hidden; onStart starts it again, so each visible
        // period gets its own camera session.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    /**
     * When the permission is already held, only the flag is set and onStart starts the camera.
     * Otherwise the asynchronous callback starts the camera itself, because onStart has already
     * returned by the time the user answers.
     */
    private void requestPermission() {
        if (PermissionUtil.isGranted(Manifest.permission.CAMERA)) {
            permissionGranted = true;
        } else {
            PermissionUtil.permission(Manifest.permission.CAMERA)
                    .callback(new PermissionUtil.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            permissionGranted = true;
                            mQRCodeView.startCamera();
                            mQRCodeView.startSpotAndShowRect();
                        }

                        @Override
                        public void onDenied() {
                            ToastUtil.show(CodeScanActivity.this, "Permission denied");
                            permissionGranted = false;
                            finish();
                        }
                    })
                    .request();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    /**
     * The right title button opens manual entry with no extra and closes this screen; the no-code
     * link opens help and keeps this screen on the back stack.
     */
    @Event({R.id.act_abs_btn_right, R.id.CodeScan_NoCode})
    private void onClick(View view) {
        if(view.getId() == R.id.act_abs_btn_right) {
            startActivity(new Intent(CodeScanActivity.this, AddNextActivity.class));
            finish();
        } else if (view.getId() == R.id.CodeScan_NoCode) {
            startActivity(new Intent(this, AddNoFindEwmActivity.class));
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.d("vellebexQrscan", "扫码结果：" + result);
        //校验不同手表的编码规则
        if (StringUtil.isIMEIOrBindCode(result)) {
            Intent intent = new Intent(this, AddNextActivity.class);
            intent.putExtra("imei", result);
            startActivity(intent);
            vibrate();
            Log.d("vellebexQrscan", "扫码成功");
            finish();
        } else {
            Log.d("vellebexQrscan", "重新扫描");
            // Spotting restarts in the dismiss callback, after the message has closed.
            ProgressHUD.dismissProgress(this, false, R.string.str_no_imei, new ProgressHUD.OnProgressDismissListener() {
                @Override
                public void onProgressDismiss(ProgressHUD hud) {
                    mQRCodeView.startSpotAndShowRect();
                }
            });
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        if (isDark) {
            Log.d("vellebexQrscan", "环境过暗，请打开闪光灯");
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // A camera open failure ends the screen once the error message is dismissed.
        ProgressHUD.dismissProgress(this, false, R.string.start_canera_error, new ProgressHUD.OnProgressDismissListener() {
            @Override
            public void onProgressDismiss(ProgressHUD hud) {
                finish();
            }
        });
    }
}
