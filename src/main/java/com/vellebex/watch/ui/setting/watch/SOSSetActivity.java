/*
 * Shows the current holder's three SOS phone numbers and, for admins only, lets them be edited and
 * saved. onCreate closes the screen when there is no holder, picks a layout with or without a save
 * button, and then requests the numbers. onApiResult splits the comma-joined reply into the three
 * fields. Saving joins the fields back with commas and sends them with the holder and member ids.
 * Each request shows a progress HUD first, and the matching callback dismisses it.
 */
package com.vellebex.watch.ui.setting.watch;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.SosInfo;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;

import org.xutils.view.annotation.ViewInject;

/**
 * "SOS号码"设置页面
 */
public class SOSSetActivity extends BaseActivity implements View.OnClickListener {

    private SOSSetActivity act;

    @ViewInject(R.id.et_sos1)
    private EditText etSos1;
    @ViewInject(R.id.et_sos2)
    private EditText etSos2;
    @ViewInject(R.id.et_sos3)
    private EditText etSos3;

    private long holderId; // 当前被监护人的ID
    private long memberId; // 当前账号的ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        // currentHolder is inherited state; without it there is no holder id to query, so the
        // screen closes before any layout or request is set up.
        if (currentHolder == null) {
            finish();
            return;
        }
        memberId = currentAccount.getId();
        holderId = currentHolder.getHolderId();
        // Only admins get the right-hand save text, wired to onClick through this listener; other
        // users get no save button, so nothing can be submitted.
        if(currentHolder.isAdmin()){
        	setContentViewWithRightText(R.layout.activity_sos_set, R.string.title_sos, R.string.save,this, true);
        }else{
        	setContentView(R.layout.activity_sos_set, R.string.title_sos, true);
        }
        // The reply arrives in onApiResult as GET_SOS_NUMBER and fills the fields.
        getSosNumberData();
    }

    /**
     * 获取SOS号码信息
     */
    private void getSosNumberData() {
        SWHttpApi.getHolderSosNumber(this, holderId, memberId);
        ProgressHUD.showProgress(this, R.string.getting_sos);
    }

    /**
     * 设置SOS号码信息
     */
    private void setSosNumberData() {
        // Empty fields keep their slot, so positions survive a round trip: "110", "" and "120" are
        // sent as "110,,120", which splits back to the same three fields.
        String sosPhone = etSos1.getText().toString() + "," + etSos2.getText().toString() + "," + etSos3.getText().toString();
        SWHttpApi.setHolderSosNumber(this, holderId, memberId, sosPhone);
        ProgressHUD.showProgress(this, R.string.setting_sos);
    }

    // -------------------------------------- UI 响应-----------------------------------------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_abs_btn_right: // 保存
                setSosNumberData();
                break;
            default:
                break;
        }
    }

    // -------------------------------------- 网络回调响应-----------------------------------------------------------

    @Override
    public void onApiResult(boolean isSuccess, String ret, ApiEnum api, ReturnBean<?> info, Object object) {
        // The base handling runs before this screen's own handling of the result.
        super.onApiResult(isSuccess, ret, api, info, object);
        if (isSuccess) {
            switch (api) {
                case GET_SOS_NUMBER: // 获取SOS信息
                    ProgressHUD.dismissProgress(this);
                    try {
                        // A null info or an object of the wrong type throws here; the catch below
                        // swallows it, leaving the fields empty while the progress HUD is already
                        // gone.
                        String sosNumber = ((SosInfo) info.getObject()).getSosPhone();
                        // Each comma-separated entry fills one field in order; a value without a
                        // comma fills only the first field.
                        if (sosNumber != null) {
                            String[] sosArray = sosNumber.split(",");
                            // Trailing empty entries are dropped by split, so fields without an
                            // entry are left blank.
                            etSos1.setText(sosArray.length > 0 ? sosArray[0] : "");
                            // Each setSelection call puts the cursor after the loaded text.
                            etSos1.setSelection(etSos1.getText().toString().length());
                            etSos2.setText(sosArray.length > 1 ? sosArray[1] : "");
                            etSos2.setSelection(etSos2.getText().toString().length());
                            etSos3.setText(sosArray.length > 2 ? sosArray[2] : "");
                            etSos3.setSelection(etSos3.getText().toString().length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SET_SOS_NUMBER: // 设置SOS信息
                    // A successful save shows the success message and closes the screen.
                    ProgressHUD.dismissProgress(this, true, R.string.sucess);
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            switch (api) {
                // A failed load only dismisses the HUD, leaving the fields blank but still savable
                // by an admin.
                case GET_SOS_NUMBER: // 获取SOS信息
                    ProgressHUD.dismissProgress(this);
                    break;
                case SET_SOS_NUMBER:
                    // info is null when no server reply was parsed, so a generic network message
                    // is used instead of the server's message.
                    if (info != null) {
                        ProgressHUD.dismissProgress(this, false, info.getMessage());
                    } else {
                        ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
