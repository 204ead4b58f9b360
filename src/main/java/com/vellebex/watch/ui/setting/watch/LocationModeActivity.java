/*
 * Shows the watch's positioning frequency as five selectable rows and lets admins change it.
 * onCreate shows the cached value and then loads the server settings into mHolderDetailDTO. Row
 * taps edit that object, and the save button starts a request chain in onApiResult. For tracking
 * mode on devices whose type is not "9", the chain first fetches a location code, then sets the
 * frequency, updates the holder detail and sends a tracking SMS. In every other case it sets the
 * frequency and then updates the holder detail. The final step stores the frequency locally and
 * closes the screen.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellebex.utils.CommonUtils;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.HolderDetailDTO;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.friend.AddCapsuleActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;

import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class LocationModeActivity extends BaseActivity implements BaseApi.Callback {
    @ViewInject(R.id.iv_power_save)
    private ImageView ivPowerSave;
    @ViewInject(R.id.iv_frequency_nomal)
    private ImageView ivFrequencyNomal;
    @ViewInject(R.id.iv_frequency_quick)
    private ImageView ivFrequencyQuick;
    @ViewInject(R.id.iv_track)
    private ImageView ivTrank;
    @ViewInject(R.id.iv_high_power_save)
    private ImageView ivHighPowerSave;

    /**
     * These ids are copied from currentHolder in initData; getHolderDetail treats zero in either
     * as no usable holder.
     */
    private long holderId, monitorId;
    @ViewInject(R.id.tv_power_save)
    private TextView tvPowerSave;
    @ViewInject(R.id.tv_frequency_normal)
    private TextView tvFrequencyNomal;
    @ViewInject(R.id.tv_frequency_quick)
    private TextView tvFrequencyQuick;
    @ViewInject(R.id.tv_track)
    private TextView tvTrack;
    @ViewInject(R.id.tv_high_power_save)
    private TextView tvHighPowerSave;
    /**
     * tvList and ivList are index-aligned, and the index equals the frequency value: 0 power save,
     * 1 normal, 2 quick, 3 track, 4 high power save.
     */
    private ArrayList<TextView> tvList;
    private ArrayList<ImageView> ivList;
    /**
     * Server copy of the holder settings; it stays null until GET_HOLDER_DETAIL succeeds, so
     * onClick ignores taps until then.
     */
    private HolderDetailDTO mHolderDetailDTO;
    /**
     * Code returned by GET_LOCATION_CODE and placed at the start of the tracking SMS.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no holder selected, the user is sent to add a device instead of seeing this screen.
        if (currentHolder == null) {
            startActivity(new Intent(this, AddCapsuleActivity.class));
            finish();
            return;
        } else if (currentHolder.isAdmin()) {
            setContentViewWithRightText(R.layout.act_loc_mode, R.string.set_frag_positioning_mode,
                    R.string.save, (view) -> onClick(view), true);
        } else {
            setContentView(R.layout.act_loc_mode, R.string.set_frag_positioning_mode,
                    true);
        }
        initData();
        // The cached frequency is shown at once, and the server value replaces it when
        // GET_HOLDER_DETAIL returns.
        setViewState(currentHolder.getFrequency());
        getHolderDetail();
    }

    private void initData() {
        monitorId = currentHolder.getMonitorId();
        holderId = currentHolder.getHolderId();
        tvList = new ArrayList<>();
        tvList.add(tvPowerSave);
        tvList.add(tvFrequencyNomal);
        tvList.add(tvFrequencyQuick);
        tvList.add(tvTrack);
        tvList.add(tvHighPowerSave);
        ivList = new ArrayList<>();
        ivList.add(ivPowerSave);
        ivList.add(ivFrequencyNomal);
        ivList.add(ivFrequencyQuick);
        ivList.add(ivTrank);
        ivList.add(ivHighPowerSave);
    }

    private void getHolderDetail() {
        // With a zero id no request is made, which leaves mHolderDetailDTO null and the rows
        // read-only.
        if (holderId == 0 || monitorId == 0) {
            return;
        }
        SWHttpApi.getHolderDetail(this, monitorId, holderId);
        ProgressHUD.showProgress(this, R.string.get_capsule);
    }

    /**
     * For example, passing tvFrequencyQuick matches index 2, which colors that text with
     * main_color and shows ivFrequencyQuick, while the other four rows are greyed and their icons
     * hidden.
     */
    private void setViewSelect(View view) {
        for (int i = 0; i < tvList.size(); i++) {
            if (view.equals(tvList.get(i))) {
                tvList.get(i).setTextColor(getResources().getColor(R.color.main_color));
                ivList.get(i).setVisibility(View.VISIBLE);
            } else {
                tvList.get(i).setTextColor(getResources().getColor(R.color.main_text_color));
                ivList.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Frequencies outside 0 to 4 match no case and leave the rows unchanged.
     */
    private void setViewState(int frequency) {
        switch (frequency) {
            case 0:
                setViewSelect(tvPowerSave);
                break;
            case 1:
                setViewSelect(tvFrequencyNomal);
                break;
            case 2:
                setViewSelect(tvFrequencyQuick);
                break;
            case 3:
                setViewSelect(tvTrack);
                break;
            case 4:
                setViewSelect(tvHighPowerSave);
                break;
        }
    }

    @Event({R.id.ll_power_save, R.id.ll_frequency_normal, R.id.ll_frequency_quick,
            R.id.ll_track, R.id.ll_high_power_save})
    private void onClick(View view) {
        // Edits need the loaded settings and admin rights; without them, taps do nothing.
        if (mHolderDetailDTO == null || currentHolder == null || !currentHolder.isAdmin()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_power_save:
                // Row taps change only the local object and the highlight; nothing is sent until
                // save.
                mHolderDetailDTO.setFrequency(0);
                setViewSelect(tvPowerSave);
                break;
            case R.id.ll_frequency_normal:
                mHolderDetailDTO.setFrequency(1);
                setViewSelect(tvFrequencyNomal);
                break;
            case R.id.ll_frequency_quick:
                mHolderDetailDTO.setFrequency(2);
                setViewSelect(tvFrequencyQuick);
                break;
            case R.id.ll_track:
                mHolderDetailDTO.setFrequency(3);
                setViewSelect(tvTrack);
                break;
            case R.id.ll_high_power_save:
                mHolderDetailDTO.setFrequency(4);
                setViewSelect(tvHighPowerSave);
                break;
            // Tracking (3) on any device type other than "9" first needs a location code, and
            // setFrequency is sent when that code arrives; all other choices send setFrequency
            // directly.
            case R.id.act_abs_btn_right:
                if (mHolderDetailDTO.getFrequency() == 3 && !"9".equals(currentHolder.getDevicetype())) {
                    SWHttpApi.getLocationCode(this, currentAccount.getId());
                } else {
                    SWHttpApi.setFrequency(this, String.valueOf(holderId), String.valueOf(monitorId),
                            mHolderDetailDTO.getFrequency());
                }
                // This progress dialog stays up through the whole chain until UPDATE_HOLDER_INFO
                // or a failure dismisses it.
                ProgressHUD.showProgress(this, R.string.submiting);
                break;
        }
    }

    @Override
    public void onApiResult(boolean isSuccess, String msg, ApiEnum which, ReturnBean<?> response,
                            Object extraData) {
        if (isSuccess) {
            switch (which) {
                case GET_HOLDER_DETAIL:
                    // The server frequency overwrites the cached one in the database so later
                    // screens see the same value.
                    mHolderDetailDTO = (HolderDetailDTO) response.getObject();
                    currentHolder.setFrequency(mHolderDetailDTO.getFrequency());
                    DBHelper.updateHolder(this, currentHolder);
                    setViewState(mHolderDetailDTO.getFrequency());
                    ProgressHUD.dismissProgress(this);
                    break;
                case LOCATION_FREQ:
                    // Once the frequency is accepted, the full detail object is pushed as the next
                    // step in the chain.
                    SWHttpApi.updateHolderDetail(this, mHolderDetailDTO);
                    if (mHolderDetailDTO.getFrequency() == 3 && !"9".equals(currentHolder.getDevicetype())) {
                        // The SMS goes through the system app to the watch SIM as code,
                        // "u_sms_tracking" and the account mobile, comma-separated, using the code
                        // stored by GET_LOCATION_CODE.
                        CommonUtils.sendSmsBySystemApp(mHolderDetailDTO.getSim(), code + "," +
                                "u_sms_tracking," + currentAccount.getMobile(), mHolderDetailDTO.getChannelSms(), "定位频率");
                    }
                    break;
                // This is the last step of the save chain: the chosen frequency is persisted
                // locally and the screen closes.
                case UPDATE_HOLDER_INFO:
                    currentHolder.setFrequency(mHolderDetailDTO.getFrequency());
                    DBHelper.updateHolder(this, currentHolder);
                    ProgressHUD.dismissProgress(this);
                    finish();
                    break;
                case GET_LOCATION_CODE:
                    // The code is kept so the LOCATION_FREQ reply can build the tracking SMS from
                    // it.
                    SWHttpApi.setFrequency(this, String.valueOf(holderId), String.valueOf(monitorId),
                            mHolderDetailDTO.getFrequency());
                    code = response.getObject().toString();
                    break;
            }
        } else {
            // Each failing request gets its own message where a case exists; GET_LOCATION_CODE has
            // none.
            switch (which) {
                case GET_HOLDER_DETAIL:
                    ProgressHUD.dismissProgress(this, false,
                            R.string.progress_dialog_msg_failed_default);
                    break;
                case LOCATION_FREQ:
                    ProgressHUD.dismissProgress(this, false,
                            R.string.submit_failure);
                    break;
                case UPDATE_HOLDER_INFO:
                    ProgressHUD.dismissProgress(this, false,
                            R.string.submit_failure);
                    break;
            }
            // After any case-specific message, every failure also gets this generic failure
            // dismissal.
            ProgressHUD.dismissProgress(this, false, R.string.progress_dialog_msg_failed_default);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
