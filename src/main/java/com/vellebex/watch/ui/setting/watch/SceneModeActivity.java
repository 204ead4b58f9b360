/*
 * Lets the user pick one of three sound modes for the current holder: 1 normal, 2 vibration, 3
 * mute. The value is kept in audioType, and the matching row is highlighted. Tapping a row only
 * changes the local choice. The save button writes the choice onto currentHolder and sends it to
 * the server. Only a successful SET_AUDIO_TYPE reply stores the holder in the local database and
 * closes the screen.
 */
package com.vellebex.watch.ui.setting.watch;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellebex.utils.StringUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;

import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SceneModeActivity extends BaseActivity implements BaseApi.Callback{
	/**普通:1，震动:2，静音:3*/
    @ViewInject(R.id.tv_general)
    private TextView tvGeneral;
    @ViewInject(R.id.iv_general)
    private ImageView ivGeneral;
    
    @ViewInject(R.id.tv_vibration)
    private TextView tvVibration;
    @ViewInject(R.id.iv_vibration)
    private ImageView ivVibration;
    
    @ViewInject(R.id.tv_mute)
    private TextView tvMute;
    @ViewInject(R.id.iv_mute)
    private ImageView ivMute;
    
    /**
     * The selected mode, 1 to 3; row taps set it and the save button sends it.
     */
    private int audioType = 1;
    
    /**
     * tvList and ivList are parallel: index i in each belongs to the same row, and setViewSelect
     * depends on both being filled in the same order.
     */
    private ArrayList<TextView> tvList;
    
    private ArrayList<ImageView> ivList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The save text's clicks go to the same onClick as the rows and are handled by its
        // act_abs_btn_right case.
        setContentViewWithRightText(R.layout.act_scene_mode, R.string.mydetail_activity_scene_mode, R.string.save , v -> onClick(v), true);
        initData();
        // setViewState expects a zero-based index, so a stored value of 2 becomes 1 and highlights
        // vibration; a value outside 1 to 3 matches no case, so no row is highlighted.
        setViewState(audioType-1);
    }
    
    private void initData() {
        tvGeneral.setText(getSceneItems()[0]);
        tvVibration.setText(getSceneItems()[1]);
        tvMute.setText(getSceneItems()[2]);
        tvList = new ArrayList<>();
        tvList.add(tvGeneral);
        tvList.add(tvVibration);
        tvList.add(tvMute);
        ivList = new ArrayList<>();
        ivList.add(ivGeneral);
        ivList.add(ivVibration);
        ivList.add(ivMute);
        
        // Read after both lists are built, so the highlight call in onCreate can use them.
        audioType = StringUtil.toInt(currentHolder.getAudioTypes(), 1);
    }
    
    private void setViewSelect(View v) {
    	
        // The row whose text view equals v gets the main colour and a visible check icon, and
        // every other row is reset, so exactly one row is marked when v is in tvList.
        for(int i=0;i<tvList.size();i++){
        	if(v.equals(tvList.get(i))){
        		tvList.get(i).setTextColor(getResources().getColor(R.color.main_color));
        		ivList.get(i).setVisibility(View.VISIBLE);
        	} else {
        		tvList.get(i).setTextColor(getResources().getColor(R.color.main_text_color));
        		ivList.get(i).setVisibility(View.GONE);
        	}
        }
    }
  
    // type 为 audioType - 1：0 普通，1 震动，2 静音
    private void setViewState(int type) { 
        switch (type) {
        case 0:
            setViewSelect(tvGeneral);
            break;
        case 1:
     	   setViewSelect(tvVibration);
            break;
        case 2:
        	   setViewSelect(tvMute);
            break;
        default:
            break;
    }
 }
    

    @Override
    public void onApiResult(boolean isOk, String ret, ApiEnum type, ReturnBean<?> info, Object object) {
        // Failures are reported only for the save request; other failed calls are ignored
        // silently.
        if (!isOk) {
            if (type == ApiEnum.SET_AUDIO_TYPE) {
                ProgressHUD.dismissProgress(this, false, R.string.progress_dialog_msg_failed_default);
            }
            return;
        }
        if (type == ApiEnum.SET_AUDIO_TYPE) {
        	// currentHolder already carries the new mode, set before the request, so the local
        	// copy is written only after the server accepts it.
        	DBHelper.updateHolder(this, currentHolder);
            ProgressHUD.dismissProgress(this);
            finish();
        }
    }

    // 获取“普通”、“震动”、“静音”的文字数组
    private String[] getSceneItems() {
        return getResources().getStringArray(R.array.scene_mode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Event({ R.id.ll_general,
        R.id.ll_mute,R.id.ll_vibration})
    private void onClick(View v) {
        // Row taps change only the screen; nothing is sent until save is pressed.
        switch (v.getId()) {
            case R.id.ll_general:
            	audioType = 1;
      
                setViewSelect(tvGeneral);
                break;
            case R.id.ll_vibration:
            	audioType = 2;
                setViewSelect(tvVibration);
                break;
            case R.id.ll_mute:
            	audioType = 3;
                setViewSelect(tvMute);
                break;
                
            case R.id.act_abs_btn_right:// 保存
                    // The mode is written onto the holder first because the request reads it back
                    // from the holder, along with the holder id as a string.
                    currentHolder.setAudioTypes(audioType);
                    SWHttpApi.setAudioType(this, "" + currentHolder.getHolderId(),
                    		currentHolder.getAudioTypes());
                    ProgressHUD.showProgress(this, R.string.submiting);
                break;
            default:
                break;
        }
    }
}
