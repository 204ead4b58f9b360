/*
 * Shows the family (SOS) numbers of the current holder's watch and lets an admin manage them.
 * onCreate requests the list through SWHttpApi.getSOSNumberList, and onApiResult fills the shared
 * sosContactList through SOSAdapter.update, then switches between the list and the empty layout.
 * Admins get an add button and swipe menus for editing or deleting. On non-Candy devices they can
 * also tap a row to pick slot 1 or 2. Each of these actions first stores the row in
 * currentSelectedItem and currentSeletedItemPosition, and the dialog buttons read those fields
 * later. Adding, editing, changing a slot and cancelling attention all finish by reloading the
 * list from the server.
 */
package com.vellebex.watch.ui.setting.watch;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.SOSNumberDTO;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watch.ui.friend.AddCapsuleActivity;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;
import com.vellebex.widget.MessageDialog;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.swipemenulistview.SwipeMenu;
import com.vellebex.widget.swipemenulistview.SwipeMenuCreator;
import com.vellebex.widget.swipemenulistview.SwipeMenuItem;
import com.vellebex.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Server calls report back through the onStart and onApiResult overrides, keyed by ApiEnum. Every
 * request in this class passes the activity itself as the first argument.
 */
public class FamilyNumberActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    private SwipeMenuListView contactListView;
    @ViewInject(R.id.noDataLayout)
    private View noDataLayout;
    @ViewInject(R.id.tvNoData)
    private TextView tvNoData;
    /**
     * Both request codes are compared in onActivityResult, and a successful result for either one
     * reloads the list.
     */
    private final int REQUEST_CODE_ADD_CONTACT=2;
    private final int REQUEST_CODE_EDIT_CONTACT=4;
    /**
     * Holds the rows. The adapter reads this list directly, update() clears and refills it, and a
     * successful delete removes one entry by position.
     */
    private List<SOSNumberDTO> sosContactList = new ArrayList<>();
    private SOSAdapter mAdapter;
    private CustomAlertDialog deleteDialog;
    /**
     * Stores the row that the last swipe-menu action or row tap chose. The dialog buttons act on
     * it, so it has to be set before any dialog is shown. Nothing clears it afterwards.
     */
    private SOSNumberDTO currentSelectedItem;
    /**
     * Stays at -1 until a row is chosen. DEL_SOSNUMBER only removes a row when this is above -1.
     */
    private int currentSeletedItemPosition =-1;
    private Button btSetSOSNumber1;
    private Button btSetSOSNumber2;
    private Dialog setNumberDialog;
    private CustomAlertDialog callTipsDialog;
    /**
     * Set once in onCreate from the device type. When true, the slot badge is hidden in every row
     * and row taps do nothing.
     */
    private boolean isCandy = false;
    private FamilyNumberActivity act;
    private MessageDialog cancelAttentionDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        // Without a holder the user is sent to AddCapsuleActivity. The return happens before the
        // layout, list and dialogs are built, and later callbacks check currentHolder for the same
        // reason.
        if(currentHolder == null){
            startActivity(new Intent(FamilyNumberActivity.this,AddCapsuleActivity.class));
            finish();
            return;
        }
        // Only admins get the right-hand image button, and it is routed to onClick, which opens
        // the add screen.
        if(currentHolder.isAdmin()){
            setContentViewWithRightImg(R.layout.act_sos_contact,R.string.sos_set, R.drawable.bg_add_security_zone, v -> onClick(v), true);
        }else{
            setContentView(R.layout.act_sos_contact,R.string.sos_set, true);
        }
        isCandy = DeviceAdapter.isCandy(currentHolder.getDevicetype());
        initListView();
        initDialog();
        SWHttpApi.getSOSNumberList(this,currentHolder.getHolderId());
    }
    private void initListView(){
        mAdapter = new SOSAdapter();
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The view type comes from SOSAdapter.getItemViewType. Type 0 gets an edit item
                // and type 1 gets a delete item. Any other type gets an empty menu.
                if (menu.getViewType() == 0) {//自己的亲情号码
                    SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
                    // set item background
                    item.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                    // set item width
                    item.setWidth(CommonUtils.dip2px(act, 100f));
                    // set item title
                    item.setTitle(R.string.edit_member);
                    // set item title fontsize
                    item.setTitleSize(18);
                    // set item title font color
                    item.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addRightMenuItem(item);
                } else if (menu.getViewType() == 1) {//普通的亲情号码
                    SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
                    // set item background
                    item.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                    // set item width
                    item.setWidth(CommonUtils.dip2px(act, 90f));
                    // set item title
                    item.setTitle(R.string.sos_number_delete);
                    // set item title fontsize
                    item.setTitleSize(18);
                    // set item title font color
                    item.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addRightMenuItem(item);
                }
            }
        };
        contactListView.setAdapter(mAdapter);
        // Non-admins see a read-only list with no menu creator, no menu listener and no row-click
        // listener.
        if(currentHolder.isAdmin()){
            contactListView.setMenuCreator(creator);
            contactListView.setOnMenuItemClickListener((position, rowView, menu, index) -> {
                // The position is stored only when the item is not null. DEL_SOSNUMBER uses it
                // later to remove the row locally.
                currentSelectedItem = mAdapter.getItem(position);
                if(currentSelectedItem != null){
                    currentSeletedItemPosition = position;
                    if(menu.getViewType() == 0){//编辑亲情号码
                        Intent intent = new Intent(act,AddFamilyNumberActivity.class);
                        intent.putExtra("name",currentSelectedItem.getName());
                        intent.putExtra("phonenumber",currentSelectedItem.getMobile());
                        startActivityForResult(intent,REQUEST_CODE_EDIT_CONTACT);
                    }else{//删除亲情号码
                        // Only origins 0 and 2 can be removed. Origin 0 asks to delete the number
                        // on the server, origin 2 asks to cancel attention, and any other origin
                        // does nothing.
                        if(currentSelectedItem.getOrigin() !=0 &&currentSelectedItem.getOrigin() != 2){
                            return false;
                        }
                        if(currentSelectedItem.getOrigin()==0){
                            deleteDialog.show();
                        }
                        if(currentSelectedItem.getOrigin()==2){
                            cancelAttentionDialog.show();
                        }
                    }
                }
                return false;
            });
            // The slot-choosing dialog opened by row taps exists only for admins, and only on
            // non-Candy devices.
            if(!isCandy){
                contactListView.setOnItemClickListener(mAdapter);
            }
        }
    }
    /**
     * Build the dialogs once here. onDestroy null-checks callTipsDialog and deleteDialog, since an
     * early return in onCreate skips building them.
     */
    private void initDialog(){
        initSOSnumberDialog();
        initCancelAttentionDialog();
        (deleteDialog = new CustomAlertDialog(this){
            @Override
            public void onRightBtnClick() {
                // This guard stops the server call when no row has been chosen yet.
                if(currentSelectedItem == null){
                    return;
                }
                // 去服务器删掉
                SWHttpApi.deleteSOSNumber(act, String.valueOf(currentSelectedItem.getFamilyNumberId()));
            }
        }).setCusTitle(R.string.confirm_Delete)
                .setMsg(R.string.delete_familiarity_number_tips)
                .setLeftBtnText(R.string.cancel)
                .setRightBtnText(R.string.sos_number_delete);
        // Purely informational: the left button is hidden, and the right button closes the dialog
        // without doing anything else.
        callTipsDialog = new CustomAlertDialog(this);
        callTipsDialog.setLeftButtonVisible(false);
        callTipsDialog.setCusTitle(R.string.tips)
                .setMsg(R.string.could_not_get_through_watch)
                .setRightBtnText(R.string.i_see);
    }
    private void initSOSnumberDialog(){
        // Built once and reused for every row. onItemClick switches each button on or off before
        // showing it.
        setNumberDialog = new Dialog(this, R.style.dw_dialog);
        setNumberDialog.setContentView(R.layout.dialog_sos_set);
        btSetSOSNumber1 = setNumberDialog.findViewById(R.id.btn_set_sos1);
        btSetSOSNumber2 = setNumberDialog.findViewById(R.id.btn_set_sos2);
        btSetSOSNumber1.setOnClickListener(arg0 -> {
            if(currentSelectedItem == null){
                return;
            }

            // Builds the SMS text from the account mobile, a fixed command, the slot and the
            // chosen number. For example, an account mobile of 111 and a chosen number of 222 give
            // "111,u_sms_phone,1@222". On success, onApiResult sends the returned param by SMS to
            // the holder's SIM.
            String smsContent = currentAccount.getMobile()+",u_sms_phone,1@"+currentSelectedItem.getMobile();
            SWHttpApi.setSOSNumberIndex(act, currentSelectedItem.getFamilyNumberId(), 1, smsContent);
            setNumberDialog.dismiss();
        });
        btSetSOSNumber2.setOnClickListener(arg0 -> {
            if(currentSelectedItem == null){
                return;
            }
            // Same as slot 1, but the slot value is 2 in both the SMS text and the request.
            String smsContent = currentAccount.getMobile()+",u_sms_phone,2@"+currentSelectedItem.getMobile();
            SWHttpApi.setSOSNumberIndex(act, currentSelectedItem.getFamilyNumberId(), 2, smsContent);
            setNumberDialog.dismiss();
        });
    }
    //初始化 取消关注的dialog
    private void initCancelAttentionDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_cancel_attention, null);
        Button btnCancel = view.findViewById(R.id.btn_sbgg);
        Button btnConfirm = view.findViewById(R.id.btn_add);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_message = view.findViewById(R.id.tv_message);
        tv_title.setText(R.string.cancel_focused);
        tv_message.setText(R.string.sos_attention_after);
        cancelAttentionDialog = new MessageDialog(this, R.style.dw_dialog, view);
        btnConfirm.setOnClickListener(v -> {
            // Sends the holder id, the chosen row's mobile and the account id. On success the list
            // is reloaded.
            SWHttpApi.admincancelAttention(act,currentHolder.getHolderId(),currentSelectedItem.getMobile(),currentAccount.getId());
            cancelAttentionDialog.dismiss();
        });
        btnCancel.setOnClickListener(v -> cancelAttentionDialog.dismiss());
    }

    @Override
    public void onStart(ApiEnum ae, Object param) {
        // Picks the progress text for each request type. Cancelling attention shows its own text,
        // and every other call shows the general loading text.
        switch(ae){
            case DEL_ATTENTION:
                ProgressHUD.showProgress(this, R.string.canceling);
                break;
            default:
                ProgressHUD.showProgress(this, R.string.loading);
                break;
        }
    }
    @Event({R.id.act_abs_btn_right,R.id.tv_call_tips})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.act_abs_btn_right:
                // Caps the list at 20 entries. With 20 rows listed the user gets a toast; with 19
                // the add screen opens.
                if(sosContactList != null && sosContactList.size() >= 20){
                    ToastUtil.show(this,R.string.sos_list_max);
                }else{
                    startActivityForResult(new Intent(FamilyNumberActivity.this,AddFamilyNumberActivity.class),REQUEST_CODE_ADD_CONTACT);
                }
                break;
            case R.id.tv_call_tips:
                callTipsDialog.show();
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This return skips super as well. It matches the early exit in onCreate when there is no
        // holder.
        if(currentHolder == null){
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add or edit screen leaves the list as it is. Only RESULT_OK for one of the
        // two request codes triggers a reload.
        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_CODE_EDIT_CONTACT || requestCode == REQUEST_CODE_ADD_CONTACT ){
                SWHttpApi.getSOSNumberList(this,currentHolder.getHolderId());

            }
        }
    }

    @Override
    public void onApiResult(boolean result, String errMsg, ApiEnum api, ReturnBean<?> ret, Object param) {
        // Results that arrive after the activity has started finishing, or without a holder, are
        // dropped so views are not touched.
        if(this.isFinishing() || currentHolder == null){
            return ;
        }
        if(result){
            ProgressHUD.dismissProgress(this);
            switch (api) {
                case GET_SOSNUMBERLIST:
                    // The cast is unchecked. It relies on this request type always carrying a list
                    // of SOSNumberDTO.
                    List<SOSNumberDTO> sosList = (List<SOSNumberDTO>) ret.getObject();
                    mAdapter.update(sosList);
                    // Checks the shared list after update(). A null or empty result clears it, so
                    // the empty layout is shown.
                    if(sosContactList.size()==0){
                        noDataLayout.setVisibility(View.VISIBLE);
                        contactListView.setVisibility(View.GONE);
                    }else{
                        noDataLayout.setVisibility(View.GONE);
                        contactListView.setVisibility(View.VISIBLE);
                    }
                    break;
                case SET_SOSNUMBERINDEX:
                    if(param != null){
                        CommonUtils.sendSmsBySystemApp(currentHolder.getSim(), param.toString(),currentHolder.getChannelSms(),"设置亲情号码");
                    }
                    // After a slot change the list is fetched again so the slot badges are
                    // refreshed.
                    SWHttpApi.getSOSNumberList(this,currentHolder.getHolderId());
                    break;
                case DEL_SOSNUMBER:
                    // Removes the row locally instead of reloading. This depends on the stored
                    // position still pointing at the same row as when the delete was chosen.
                    if(currentSeletedItemPosition > -1){
                        sosContactList.remove(currentSeletedItemPosition);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case DEL_ATTENTION:
                    SWHttpApi.getSOSNumberList(this,currentHolder.getHolderId());
                    break;

            }
        }else{
            // If loading the list fails, the empty layout is shown with the server message when
            // there is one. Other failed calls only show the message in the progress HUD.
            if(api == ApiEnum.GET_SOSNUMBERLIST){
                noDataLayout.setVisibility(View.VISIBLE);
                contactListView.setVisibility(View.GONE);
                if(ret!=null){
                    tvNoData.setText(ret.getMessage());
                    ProgressHUD.dismissProgress(this,false,ret.getMessage());
                }else{
                    ProgressHUD.dismissProgress(this,false,R.string.unknown_network_error);
                }
            }else if(ret!=null){
                ProgressHUD.dismissProgress(this,false,ret.getMessage());
            }else{
                ProgressHUD.dismissProgress(this,false,R.string.unknown_network_error);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any visible progress HUD before the window goes away.
        ProgressHUD.dismissProgress(this);
        if(callTipsDialog != null && callTipsDialog.isShowing()){
            callTipsDialog.dismiss();
        }
        if(deleteDialog != null && deleteDialog.isShowing()){
            deleteDialog.dismiss();
        }
        // Like the other two dialogs, this one is null-checked before use.
        if(cancelAttentionDialog != null && cancelAttentionDialog.isShowing()){
            cancelAttentionDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Serves as the list adapter over sosContactList and as the row-tap listener, which
     * initListView registers for admins on non-Candy devices.
     */
    private class SOSAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
        @Override
        public int getCount() {
            return sosContactList.size();
        }
        @Override
        public SOSNumberDTO getItem(int position) {
            return sosContactList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount () {
            // Three view types are declared. getItemViewType returns 0, 1 or -1.
            return 3;
        }
        @Override
        public int getItemViewType ( int position){
            // For example, device type "2" with origin 1 gives 0 (edit menu), origin 0 or 2 gives
            // 1 (delete menu), and origin 1 on any other device type gives -1. Android treats -1
            // as a type it does not recycle.
            SOSNumberDTO item = getItem(position);
            int origin = -1;
            if(item != null){
                origin = item.getOrigin();
            }
            if("2".equals(currentHolder.getDevicetype()) && 1 == origin ){
                return 0;
            }

            if(origin == 0 || origin == 2){
                return 1;
            }
            return -1;//不可滑动
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null ;
            // Inflates a row and caches its child views in a ViewHolder tag only when no recycled
            // view is given. Recycled views reuse their cached holder.
            if(convertView == null){
                convertView = LayoutInflater.from(act).inflate(R.layout.listitem_sos_number, null);
                holder = new ViewHolder();
                holder.ivIsnumber = convertView.findViewById(R.id.iv_isnumber);
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.tvNumber = convertView.findViewById(R.id.tv_number);
                holder.tvAdmin = convertView.findViewById(R.id.tv_admin);
                holder.ivAttention = convertView.findViewById(R.id.iv_attention);
                holder.ivHead = convertView.findViewById(R.id.iv_head);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            SOSNumberDTO info = sosContactList.get(position);
            // A sort of 0 means the number is in no slot, so the badge is hidden. A sort of 1
            // shows the first badge, and any other non-zero sort shows the second.
            if(isCandy || info.getSort() == 0){
                holder.ivIsnumber.setVisibility(View.GONE);
            }else{
                holder.ivIsnumber.setVisibility(View.VISIBLE);
                holder.ivIsnumber.setBackgroundResource(info.getSort() == 1 ? R.drawable.bg_family_number1 : R.drawable.bg_family_number2);
            }
            // Origin 1 shows the admin label, origin 2 shows the attention icon, and any other
            // origin shows neither. Both are set in every case because rows are recycled.
            if(info.getOrigin() == 1){
                holder.ivAttention.setVisibility(View.GONE);
                holder.tvAdmin.setVisibility(View.VISIBLE);
            }else if(info.getOrigin() == 2){
                holder.ivAttention.setVisibility(View.VISIBLE);
                holder.tvAdmin.setVisibility(View.GONE);
            }else{
                holder.ivAttention.setVisibility(View.GONE);
                holder.tvAdmin.setVisibility(View.GONE);
            }
            // The relation is parsed as an int, with 4 used when parsing fails. Values up to 4
            // index HEAD_ICONS. Larger values leave whatever image the reused view already had.
            int rel = StringUtil.toInt(info.getRelation(),4);
            if(rel<=4){
                holder.ivHead.setImageResource(RelationActivity.HEAD_ICONS[rel]);
            }
            holder.tvName.setText(info.getName());
            holder.tvNumber.setText(info.getMobile());
            return convertView;
        }

        /**
         * Clears sosContactList in every case. With a null or empty list it returns before
         * notifyDataSetChanged.
         */
        public void update(List<SOSNumberDTO> list) {
            sosContactList.clear();
            if( list == null || list.isEmpty()){
                return;
            }
            sosContactList.addAll(list);
            notifyDataSetChanged();
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            // The item is stored before the Candy check, but the position is stored only after the
            // null check.
            currentSelectedItem = getItem(position);
            if(isCandy){
                return;
            }
            if(currentSelectedItem == null){
                return;
            }
            currentSeletedItemPosition = position;
            // Sort is the slot the number already holds, and the button for that slot is disabled.
            // For example, sort 1 leaves only slot 2 enabled. Other sort values keep whatever
            // enabled states the buttons were left in.
            switch (currentSelectedItem.getSort()){
                case 0:
                    btSetSOSNumber1.setEnabled(true);
                    btSetSOSNumber2.setEnabled(true);
                    break;
                case 1:
                    btSetSOSNumber1.setEnabled(false);
                    btSetSOSNumber2.setEnabled(true);
                    break;
                case 2:
                    btSetSOSNumber1.setEnabled(true);
                    btSetSOSNumber2.setEnabled(false);
                    break;
            }
            setNumberDialog.show();
        }

        private class ViewHolder{
            /**
             * A Button is used here, and only its visibility and background image change.
             */
            Button ivIsnumber;//1或2
            TextView tvName;
            TextView tvNumber;
            View tvAdmin;
            ImageView ivAttention;
            ImageView ivHead;
        }
    }
}
