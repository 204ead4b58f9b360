/*
 * Shows the current watch's device info as a QR code and lets the user either unbind the watch
 * (admin) or stop following it (non-admin). onCreate sizes the views and requests the QR data. The
 * GET_QR_CODE_2 reply flows through setQRImage into setLayoutState. The cancel button opens a
 * confirmation dialog whose confirm button sends the unbind or unfollow request. onApiResult then
 * clears the local holder data and returns to MainTabActivity. The shared state is the inherited
 * currentHolder plus two bitmaps that this activity creates, replaces and recycles.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.QRCodeUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.base.App;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.QRCodeInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.chat.AmrManager;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.MessageDialog;
import com.vellebex.widget.ProgressHUD;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class HolderQRActivity extends BaseActivity implements BaseApi.Callback {
    @ViewInject(R.id.bind_code_layout)
    private LinearLayout bindCodeLayout;
    @ViewInject(R.id.holder_bind_code)
    private TextView tvBindCode;
    @ViewInject(R.id.holder_imei_code)
    private TextView tvIMEICode;
    @ViewInject(R.id.icapsoo_image)
    private ImageView ivQRCode;
    @ViewInject(R.id.cancel_button)
    private Button btnCancel;
    /**
     * Confirmation dialog built by showDialog; kept in a field so both dialog buttons can dismiss
     * it.
     */
    private MessageDialog dialog;
    /**
     * QR bitmap currently shown in ivQRCode; setQRImage replaces and recycles it, and onDestroy
     * recycles it again.
     */
    private Bitmap mQRBitmap;
    private HolderQRActivity act;
    /**
     * Logo drawn into every QR image, decoded once on first use and reused until onDestroy
     * recycles it.
     */
    private Bitmap mLogBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qrcode, R.string.device_info, true);
        act = this;
        // Without a selected holder there is nothing to show or unbind, so the screen closes
        // before any view setup or request.
        if (currentHolder == null) {
            this.finish();
            return;
        } else {
            setViewDimension(getScreenWidth());
            // Admins get the unbind label on the same button that followers use to stop following.
            if (currentHolder.isAdmin()) {
                btnCancel.setText(getResources().getString(R.string.unbound));
            }
        }
        // The bind code row stays hidden until the server reply shows whether a bind code exists;
        // the IMEI is shown at once from the cached holder.
        bindCodeLayout.setVisibility(View.GONE);
        tvIMEICode.setText(currentHolder.getImei());
        SWHttpApi.getDeviceQRCodeInfo(act, currentHolder.getHolderId());
        // This progress dialog is dismissed in onApiResult on success and failure alike.
        ProgressHUD.showProgress(act, R.string.getting_infomation);
    }

    /**
     * Encodes the bind code when the server returned one, otherwise the IMEI, as a 220 dp square
     * image with the logo, then updates the text rows to match.
     */
    private void setQRImage(QRCodeInfo item) {
        if (mLogBitmap == null) {
            mLogBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        }
        // The old bitmap is kept and recycled only after the ImageView holds the new one, so the
        // view never draws a recycled bitmap.
        Bitmap qrBitmap = mQRBitmap;
        if (StringUtil.isEmpty(item.getBindCode())) {
            mQRBitmap = QRCodeUtils.createImage(item.getImei(), CommonUtils.dip2px(this, 220), CommonUtils.dip2px(this, 220), mLogBitmap);
        } else {
            mQRBitmap = QRCodeUtils.createImage(item.getBindCode(), CommonUtils.dip2px(this, 220), CommonUtils.dip2px(this, 220), mLogBitmap);
        }
        ivQRCode.setImageBitmap(mQRBitmap);
        if (qrBitmap != null) {
            qrBitmap.recycle();
        }
        setLayoutState(item);
    }

    /**
     * The bind code row is shown only when a non-empty bind code came back, and the IMEI text is
     * refreshed from the server value.
     */
    private void setLayoutState(QRCodeInfo item) {
        if (currentHolder == null) {
            return;
        }
        tvIMEICode.setText(item.getImei());
        if (StringUtil.isEmpty(item.getBindCode())) {
            bindCodeLayout.setVisibility(View.GONE);
        } else {
            bindCodeLayout.setVisibility(View.VISIBLE);
            tvBindCode.setText(item.getBindCode());
        }
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * The QR image is made square at 80 percent of the screen width, and the cancel button gets
     * the same width; a 1080 px wide screen gives 864 px.
     */
    private void setViewDimension(int screenWidth) {
        ViewGroup.LayoutParams vl = ivQRCode.getLayoutParams();
        int qrcodeWidth = (int) (screenWidth * 0.8);
        vl.width = qrcodeWidth;
        vl.height = qrcodeWidth;
        ivQRCode.setLayoutParams(vl);
        ViewGroup.LayoutParams vlCancel = btnCancel.getLayoutParams();
        vlCancel.width = qrcodeWidth;
        btnCancel.setLayoutParams(vlCancel);
    }

    @Event({R.id.cancel_button})
    private void onClick(View view) {
        int i = view.getId();
        if (i == R.id.cancel_button) {
            showDialog();
        }
    }

    /**
     * 取消关注设备
     */
    private void showDialog() {
        // The title and message depend on the admin flag and match the two actions the confirm
        // button can take.
        View dlg = LayoutInflater.from(this).inflate(R.layout.dialog_cancel_attention, null);
        Button btnDialogCancel = dlg.findViewById(R.id.btn_sbgg);
        Button btnDialogConfirm = dlg.findViewById(R.id.btn_add);
        TextView title = dlg.findViewById(R.id.tv_title);
        TextView message = dlg.findViewById(R.id.tv_message);
        if (currentHolder.isAdmin()) {
            title.setText(R.string.unbound);
            message.setText(R.string.unbund_after);
        } else {
            title.setText(R.string.cancel_focused);
            message.setText(R.string.unattention_after);
        }
        dialog = new MessageDialog(this, R.style.dw_dialog, dlg);
        dialog.show();
        btnDialogConfirm.setOnClickListener((v) -> {
            if (currentHolder.isAdmin()) {
                // Unbinding needs a nonzero holder id and an IMEI; otherwise only a toast asking
                // to log in again appears and no request is sent.
                if (currentHolder.getHolderId() != 0
                        && !StringUtil.isEmpty(currentHolder.getImei())) {
                    ProgressHUD.showProgress(act, R.string.unbound);
                    SWHttpApi.unBoundDevice(act, currentHolder.getHolderId(), currentHolder.getImei());
                } else {
                    Toast.makeText(act, R.string.set_again_login, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Followers cancel with the logged-in user's id, sent as a string like the holder
                // id.
                String accountId = "" + App.getInstance().getUser_2().getId();
                ProgressHUD.showProgress(act, R.string.canceling);
                SWHttpApi.cancelFollow(act, accountId, String.valueOf(currentHolder.getHolderId()));
            }
            // The dialog closes on confirm whichever branch ran, including the toast-only one.
            dialog.dismiss();
        });
        btnDialogCancel.setOnClickListener((v) -> {
                    dialog.dismiss();
                }
        );
    }

    @Override
    public void onApiResult(boolean isSuccess, String msg, ApiEnum which, ReturnBean<?> response,
                            Object extraData) {
        // Any successful reply dismisses the progress dialog before the case handling.
        if (isSuccess) {
            ProgressHUD.dismissProgress(this);
            switch (which) {
                case CANCEL_FOLLOW: {
                    // Removes the holder, its stored voice messages for this account, and its push
                    // messages from local storage.
                    DBHelper.delHolder(currentHolder);
                    AmrManager.getManager(this).clearMessage(String.valueOf(currentAccount.getId()), String.valueOf(currentHolder.getHolderId()));
                    DBHelper.deletePushMessageByHolderId(currentHolder.getHolderId());
                    // Removing the last holder also wipes all remaining local data through
                    // delAllData.
                    if (DBHelper.getHolders().size() == 0) {
                        DBHelper.delAllData();
                    }
                    Toast.makeText(HolderQRActivity.this,
                            getResources().getString(R.string.cancel_succeed), Toast.LENGTH_SHORT).show();
                    // CLEAR_TOP returns to an existing MainTabActivity instance, with
                    // refresh_devices_flag set to true.
                    Intent it = new Intent(this,
                            MainTabActivity.class);
                    it.setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    it.putExtra("refresh_devices_flag", true);
                    startActivity(it);
                    finish();
                    break;
                }
                case UNBOUND_DEVICE: {
                    AmrManager.getManager(this).clearMessage(String.valueOf(currentAccount.getId()), String.valueOf(currentHolder.getHolderId()));
                    // Unlike CANCEL_FOLLOW, this clears every push message rather than only this
                    // holder's, and shows no success toast.
                    DBHelper.clearPushMessage();
                    DBHelper.delHolder(currentHolder);
                    if (DBHelper.getHolders().size() == 0) {
                        DBHelper.delAllData();
                    }
                    Intent it = new Intent(HolderQRActivity.this,
                            MainTabActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    it.putExtra("refresh_devices_flag", true);
                    startActivity(it);
                    finish();
                    break;
                }
                case GET_QR_CODE_2: {
                    // A QR reply that arrives after the activity began finishing is ignored, so no
                    // bitmap is built for a closing screen.
                    if (!isFinishing()) {
                        setQRImage((QRCodeInfo) response.getObject());
                    }
                    break;
                }
            }
        } else if (response != null) {
            ProgressHUD.dismissProgress(this, false, response.getMessage());
        } else {
            ProgressHUD.dismissProgress(this, false, R.string.request_failure);
        }
    }

    @Override
    protected void onDestroy() {
        // Both bitmaps are recycled and cleared here, because setQRImage recycles only the bitmap
        // it replaces.
        if (mLogBitmap != null) {
            mLogBitmap.recycle();
            mLogBitmap = null;
        }
        if (mQRBitmap != null) {
            mQRBitmap.recycle();
            mQRBitmap = null;
        }
        super.onDestroy();
    }

}
