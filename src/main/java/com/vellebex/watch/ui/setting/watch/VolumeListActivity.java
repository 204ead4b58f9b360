/*
 * Manages the volume schedules of the current holder: loads them from the server, shows them
 * through VolumeAdapter and, for admins, allows adding, editing, swipe-deleting and toggling them.
 * Requests go out through SWHttpApi with this activity as callback, and each answer lands in
 * onApiResult, switched on the ApiEnum. Adds and edits go through WatchVolumeSettingActivity and
 * come back via onActivityResult. Deletes and edits of existing rows rely on currentSelectedItem
 * and currentSeletedItemPosition being set first, either by the swipe menu or by the adapter's
 * setPostion call. mList is the working list and is handed to the adapter on each refresh.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.VolumeInfoDTO;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.swipemenulistview.SwipeMenu;
import com.vellebex.widget.swipemenulistview.SwipeMenuCreator;
import com.vellebex.widget.swipemenulistview.SwipeMenuItem;
import com.vellebex.widget.swipemenulistview.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class VolumeListActivity extends BaseActivity implements View.OnClickListener,
        VolumeAdapter.deliverClickPostion {

    /**
     * Replaced as a whole by each list load; edits and deletes change it in place.
     */
    private List<VolumeInfoDTO> mList = new ArrayList<VolumeInfoDTO>();
    @ViewInject(R.id.listView)
    private SwipeMenuListView mListView;
    private VolumeAdapter mAdapter;
    private long memberId;
    private long holderId;
    private CustomAlertDialog deleteDialog;
    /**
     * Selection shared by the delete dialog and the edit flow; reset to null and -1 once the
     * server confirms.
     */
    private VolumeInfoDTO currentSelectedItem;
    private int currentSeletedItemPosition;
    private VolumeListActivity act;

    /**
     * The add button is hidden at this many entries: with 5 entries it is invisible, with 4 it
     * shows.
     */
    private int MAX_LIST_NUMBER = 5;

    /**
     * Request code used by both this screen and the adapter when opening the editor.
     */
    public static final int REQUEST_CODE = 101;
    /**
     * Result code the editor returns when it hands back a changed item.
     */
    public static final int RESULT_CODE = 102;

    /**
     * Same text as the extra key under which the list goes to the editor.
     */
    public static final String VolumList = "volume_list";

    @ViewInject(R.id.noDataLayout)
    private View noDataLayout;

    @ViewInject(R.id.tvNoData)
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;

        // Without a selected holder there is nothing to list, so the screen closes.
        if(currentHolder == null){
            finish();
            return;
        }

        memberId = currentAccount.getId();
        holderId = currentHolder.getHolderId();

        // Only admins get the add icon in the title bar, with this activity as its click handler.
        if (currentHolder.isAdmin()) {
            setContentViewWithRightImg(R.layout.act_setting_list, R.string.volume,
                    R.drawable.bg_add_security_zone, this, true);
        } else {
            setContentView(R.layout.act_setting_list, R.string.volume, true);
        }
        // The list request goes out first; its answer arrives in onApiResult as GET_VOLUME_LIST.
        getVolumeListData();
        initListView();
        initDialog();
        tvNoData.setText(getString(R.string.no_volume_list));
    }

    private void getVolumeListData() {
        SWHttpApi.holderVolumeGet(this, holderId);
        ProgressHUD.showProgress(this, R.string.volume_getlist);
    }

    private void initListView() {
        mAdapter = new VolumeAdapter(mList, this, currentHolder, currentAccount, this);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(CommonUtils.dip2px(act, 90));
                deleteItem.setTitle(R.string.sos_number_delete);
                deleteItem.setTitleSize(20);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addRightMenuItem(deleteItem);
            }
        };
        mListView.setAdapter(mAdapter);
        // Non-admins get neither the delete swipe menu nor item clicks, so for them the list is
        // read-only.
        if (currentHolder.isAdmin()) {
            mListView.setMenuCreator(creator);
            mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(int position, boolean isRight, SwipeMenu menu,
                                               SwipeMenuItem item) {
                    currentSelectedItem = mAdapter.getItem(position);
                    if (currentSelectedItem != null) {
                        currentSeletedItemPosition = position;
                        deleteDialog.show();
                    }
                    return false;
                }
            });
            mListView.setOnItemClickListener(mAdapter);
        }
    }

    private void initDialog() {
        (deleteDialog = new CustomAlertDialog(this) {

            @Override
            public void onRightBtnClick() {
                deleteDialog.dismiss();
                if (currentSelectedItem == null)
                    return;
                SWHttpApi.holderVolumeDelete(act, memberId, holderId, currentSelectedItem.getVolumeId());
                ProgressHUD.showProgress(act, R.string.zzsc);
            }
        }).setCusTitle(R.string.confirm_Delete).setLeftBtnText(R.string.cancel)
                .setRightBtnText(R.string.sos_number_delete);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_abs_btn_left:
                finish();
                break;
            case R.id.act_abs_btn_right:
                Intent i = new Intent(this, WatchVolumeSettingActivity.class);
                VolumeInfoDTO newItem = new VolumeInfoDTO();
                // An id of -1 marks a new entry, and onActivityResult uses it to choose create
                // instead of update. The entry starts with no repeat days and enabled.
                newItem.setVolumeId(-1L);
                newItem.setRepeatExpression("0000000");
                newItem.setStatus(true);
                i.putExtra("holder_volume", newItem);
                i.putExtra("volume_list", (Serializable)mList);
                startActivityForResult(i, REQUEST_CODE);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 is the cancel result, meaning nothing came back from the editor.
        if (resultCode == 0)
            return;
        switch (resultCode) {
            case RESULT_CODE:
                VolumeInfoDTO item = (VolumeInfoDTO) data.getSerializableExtra("holder_volume");
                if (item.getVolumeId() == -1) {
                    SWHttpApi.createHolderVolume(this, memberId, holderId, item);
                }else{
                    SWHttpApi.updateHolderVolume(this, memberId, holderId, item);
                }
                ProgressHUD.showProgress(this, R.string.sos_seting);
                break;
        }
    }

    @Override
    public void onApiResult(boolean result, String message, ApiEnum api, ReturnBean<?> data, Object obj) {

        // Answers that arrive after the screen starts closing, or without a holder id, are
        // dropped.
        if (isFinishing() || (holderId == 0))

            return;

        if (result) {
            switch (api) {
                case GET_VOLUME_LIST:
                    // A new list object is assigned here; notifyDataSetChanged below passes it to
                    // the adapter.
                    mList = (List<VolumeInfoDTO>) data.getObject();
                    setAddIconVisibility();
                    ProgressHUD.dismissProgress(this);
                    notifyDataSetChanged();
                    break;
                case ADD_VOLUME:
                    // After an add the whole list is reloaded, which also updates the add icon.
                    getVolumeListData();
                    break;
                case UPDATE_VOLUME:
                    // Code 40107 triggers a reload instead of a local change.
                    int code = Integer.parseInt(data.getCode());
                    if (code == 40107) {
                        getVolumeListData();
                        break;
                    }
                    // The returned item replaces the selected row by removing it and appending the
                    // new one, so an edited entry moves to the end. Example: editing the second of
                    // three entries leaves the other two at positions 0 and 1 and the edited one
                    // at 2.
                    VolumeInfoDTO item = (VolumeInfoDTO) obj;
                    if (currentSelectedItem != null) {
                        mList.remove(currentSeletedItemPosition);
                        currentSelectedItem = null;
                        currentSeletedItemPosition = -1;
                    }
                    mList.add(item);
                    notifyDataSetChanged();
                    ProgressHUD.dismissProgress(this);
                    break;

                case DELETE_VOLUME:
                    if (currentSelectedItem != null) {
                        // Removal goes by the stored position, so the list must not have changed
                        // between the swipe and the answer.
                        mList.remove(currentSeletedItemPosition);
                        currentSelectedItem = null;
                        currentSeletedItemPosition = -1;
                    }
                    setAddIconVisibility();
                    ProgressHUD.dismissProgress(this);
                    notifyDataSetChanged();
                    break;

            }
        } else {
            ProgressHUD.dismissProgress(this);
            if (ApiEnum.GET_VOLUME_LIST == api) {
                if (data != null) {
                    ProgressHUD.dismissProgress(this, false, data.getMessage());
                } else {
                    // A failed load with no response also hides the add icon, besides showing the
                    // network error.
                    mRightView.setVisibility(View.INVISIBLE);
                    ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
                }
            } else if (ApiEnum.ADD_VOLUME == api || ApiEnum.UPDATE_VOLUME == api) {
                if (data == null) {
                    ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
                    return;
                }
                String errCode = data.getCode();
                // Code 40104 gets the conflict message instead of the server text.
                if ("40104".equals(errCode)) {
                    ProgressHUD.dismissProgress(this, false, R.string.volume_conflict);
                } else {
                    ProgressHUD.dismissProgress(this, false, data.getMessage());
                }
            } else {
                ToastUtil.show(this, message);
            }
        }
    }

    /**
     * Shows the empty-state layout instead of the list when there are no entries, then hands mList
     * to the adapter and redraws it.
     */
    private void notifyDataSetChanged() {

        if(mList.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

        mAdapter.setDataList(mList);
        mAdapter.notifyDataSetChanged();
    }

    private void setAddIconVisibility() {
        if (mList.size() >= MAX_LIST_NUMBER) {
            mRightView.setVisibility(View.INVISIBLE);
        } else {
            mRightView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPostion(int postion) {
        currentSeletedItemPosition = postion;
        currentSelectedItem = mList.get(postion);
    }
}
