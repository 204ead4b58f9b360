/*
 * Lists the current watch holder's alarms and lets an admin add, edit, delete and switch them on
 * or off. onCreate requests the list, and every server reply comes back through onApiResult keyed
 * by ApiEnum, which edits alarmList in place and refreshes ClockAdapter. Adding and editing go
 * through ClockSettingActivity with the alarm in the "holder_alarm" extra; a returned alarm whose
 * id is -1 is created, any other is updated. The swipe-delete, row click and on/off toggle
 * handlers all record the touched row in currentSelectedItem and currentSeletedItemPosition, so
 * the later reply can remove or replace that row. Non-admins get no add button, swipe menu, row
 * clicks or toggle listener.
 */
package com.vellebex.watch.ui.setting.watch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.JsonUtil;
import com.vellebex.utils.ToastUtil;
import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watch.bean.AlarmInfoDTO;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CustomAlertDialog;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.swipemenulistview.SwipeMenuCreator;
import com.vellebex.widget.swipemenulistview.SwipeMenuItem;
import com.vellebex.widget.swipemenulistview.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class ClockListActivity extends BaseActivity implements
        View.OnClickListener {

    private ClockListActivity act;
    private long memberId;
    private long holderId;

    @ViewInject(R.id.listView)
    private SwipeMenuListView mListView;
    @ViewInject(R.id.noDataLayout)
    private View noDataLayout;
    @ViewInject(R.id.tvNoData)
    private TextView tvNoData;

    private ClockAdapter mAdapter;
    private List<AlarmInfoDTO> alarmList = new ArrayList<AlarmInfoDTO>();

    private CustomAlertDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        if (currentHolder == null) {
            finish();
            return;
        }

        memberId = currentAccount.getId();
        holderId = currentHolder.getHolderId();

        // Only admins get the right-hand add button, and this activity becomes its click listener,
        // which is handled in onClick.
        if (currentHolder.isAdmin()) {
            setContentViewWithRightImg(R.layout.act_setting_list,
                    R.string.clock_list, R.drawable.bg_add_security_zone, this, true);
        } else {
            setContentView(R.layout.act_setting_list, R.string.clock_list,
                    true);
        }

        // The list request is sent first; the adapter and delete dialog it needs are created later
        // in this same onCreate call.
        getClockListData();
        initListView();
        initDialog();

        tvNoData.setText(getString(R.string.no_clock));
    }

    private void initListView() {
        mAdapter = new ClockAdapter();
        // Each row gets one right-side delete item, 90 dp wide, converted to pixels for the
        // current screen.
        SwipeMenuCreator creator = menu -> {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            // set item background
            deleteItem
                    .setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                            0x25)));
            // set item width
            deleteItem.setWidth(CommonUtils.dip2px(act, 90));
            deleteItem.setTitle(R.string.sos_number_delete);
            deleteItem.setTitleSize(20);
            deleteItem.setTitleColor(Color.WHITE);

            // add to menu
            menu.addRightMenuItem(deleteItem);
        };

        mListView.setAdapter(mAdapter);
        // The swipe menu, its click handler and row clicks are wired only for admins, so other
        // users can only view.
        if (currentHolder.isAdmin()) {
            mListView.setMenuCreator(creator);
            mListView
                    .setOnMenuItemClickListener((
                            position,
                            flag,
                            menu, item) -> {
                        // getItem returns null for a position past the end, which keeps a stale
                        // index from opening the dialog.
                        currentSelectedItem = mAdapter.getItem(position);
                        if (currentSelectedItem != null) {
                            currentSeletedItemPosition = position;
                            deleteDialog.show();
                        }
                        return false;
                    });
            mListView.setOnItemClickListener(mAdapter);
        }
    }

    private void initDialog(){
        (deleteDialog = new CustomAlertDialog(this) {
            // Confirming sends the delete for the stored alarm id. The HOLDERALARM_DELETE reply
            // removes the row at the stored position.
            @Override
            public void onRightBtnClick() {
                deleteDialog.dismiss();
                if (currentSelectedItem == null) {
                    return;
                }
                SWHttpApi.holderAlarmDelete(act, memberId, holderId,
                        currentSelectedItem.getAlarmId());
                ProgressHUD.showProgress(act, R.string.zzsc);
            }
        }).setCusTitle(R.string.confirm_Delete).setLeftBtnText(R.string.cancel)
                .setRightBtnText(R.string.sos_number_delete);
    }

    private void getClockListData() {
        SWHttpApi.holderAlarmGet(this, memberId, holderId);
        ProgressHUD.showProgress(this, R.string.clock_getlist);
    }

    /**
     * Returns the time as a 24-hour "HH:mm" string plus a half-day label: hours 12 to 23 get the
     * afternoon string, and 0 to 11 get the before-noon string. For example, 14:05 gives {"14:05",
     * afternoon}. Only the first element is shown by getView.
     */
    private String[] stamp2time(long tmp) {
        String[] result = new String[2];
        Date date = new Date(tmp);
        String clock = new SimpleDateFormat("HH").format(date);
        int today = Integer.parseInt(clock);
        String amOrpm = "";
        if (today > 12) {
            amOrpm = getResources().getString(R.string.afternoon);
        } else if (today == 12) {
            amOrpm = getResources().getString(R.string.afternoon);
        } else if (today == 0) {
            amOrpm = getResources().getString(R.string.beforenoon);
        } else {
            amOrpm = getResources().getString(R.string.beforenoon);
        }
        String txtpin = clock + ":"
                + new SimpleDateFormat("mm").format(date);
        result[0] = txtpin;
        result[1] = amOrpm;
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_abs_btn_left:
                finish();
                break;
            // A new alarm is a template: id -1 marks it for creation, the time is now, it repeats
            // on none of seven days ("0000000") and it starts switched on.
            case R.id.act_abs_btn_right: {
                Intent i = new Intent(this, ClockSettingActivity.class);

                long createTime = System.currentTimeMillis();
                AlarmInfoDTO alarmInfoDTO = new AlarmInfoDTO();
                alarmInfoDTO.setAlarmId(-1L);
                alarmInfoDTO.setAlarmName(getResources().getString(R.string.clock_setting));
                alarmInfoDTO.setAlarmTime(createTime);
                alarmInfoDTO.setRepeatExpression("0000000");
                alarmInfoDTO.setStatus(true);
                i.putExtra("holder_alarm",alarmInfoDTO);
                startActivityForResult(i,REQUEST_CODE);
            }
            break;
        }
    }

    /**
     * Sent to ClockSettingActivity; that screen reports a saved alarm with RESULT_CODE, which is
     * 102.
     */
    public static final int REQUEST_CODE = 101;

    public static final int RESULT_CODE = REQUEST_CODE + 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 0 is Android's RESULT_CANCELED, so nothing was saved.
        if (resultCode == 0) {
            return;
        }

        if (resultCode == RESULT_CODE) {
            AlarmInfoDTO alarmInfoDTO = (AlarmInfoDTO) data.getSerializableExtra("holder_alarm");
            // The -1 id set for new alarms decides create versus update. The create and update
            // handlers in onApiResult read this alarm back from args.
            if (alarmInfoDTO.getAlarmId() == -1) {
                SWHttpApi.createHolderAlarm(this, memberId, holderId, alarmInfoDTO);
            } else {
                SWHttpApi.updateHolderAlarm(this, memberId, holderId, alarmInfoDTO);
            }
            ProgressHUD.showProgress(this, R.string.sos_seting);
        }
    }

    /**
     * ---------------------------------------------------------------------------
     * Http请求的返回接口
     * ---------------------------------------------------------------------------
     */
    @Override
    public void onApiResult(boolean result, String resmsg, ApiEnum type,
                            ReturnBean<?> resdata, Object args) {
        // Replies arriving after the screen starts closing are ignored. holderId stays 0 when
        // onCreate exited early for a missing holder.
        if (isFinishing()) {
            return;
        }

        if (holderId == 0) {
            return;
        }

        if (result) {
            if (type == ApiEnum.HOLDERALARM_GET) {
                // A fetch replaces the whole list; a null body becomes an empty list so later size
                // checks and adds work.
                alarmList = (List<AlarmInfoDTO>) resdata.getObject();
                if (alarmList == null) alarmList = new ArrayList<AlarmInfoDTO>();
                setAddIconVisibility();
                ProgressHUD.dismissProgress(this);
                mAdapter.notifyDataSetChanged();
            } else if (type == ApiEnum.HOLDERALARM_CREATE) {
                AlarmInfoDTO newAlarm = (AlarmInfoDTO) args;
                try {
                    // The new id is read from the reply's "alarmId" field. Only a positive id adds
                    // the alarm, which is then sorted into place by AlarmInfoDTO's natural order.
                    // A parse failure leaves the list as it was, but the indicator is still
                    // dismissed.
                    long newAlarmId = JsonUtil.fromObject(resdata.getObject()).getLong("alarmId");
                    if (newAlarmId > 0) {

                        newAlarm.setAlarmId(newAlarmId);
                        alarmList.add(newAlarm);
                        Collections.sort(alarmList);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setAddIconVisibility();
                ProgressHUD.dismissProgress(this);
            } else if (type == ApiEnum.HOLDERALARM_UPDATE) {
                // Reply code 40107 makes the screen reload the whole list instead of patching it.
                // The indicator then stays up until the fetch reply dismisses it.
                if(Integer.parseInt(resdata.getCode())==40107){
                    getClockListData();
                }else {
                    AlarmInfoDTO newAlarm = (AlarmInfoDTO) args;
                    // The edited row is removed by its stored position and the returned alarm is
                    // appended, then sorting restores order. With no stored selection, the alarm
                    // is only appended.
                    if (currentSelectedItem != null) {
                        alarmList.remove(currentSeletedItemPosition);
                        currentSelectedItem = null;
                        currentSeletedItemPosition = -1;
                    }
                    alarmList.add(newAlarm);
                    Collections.sort(alarmList);
                    mAdapter.notifyDataSetChanged();
                    ProgressHUD.dismissProgress(this);
                }
            } else if (type == ApiEnum.HOLDERALARM_DELETE) {
                if (currentSelectedItem != null) {
                    alarmList.remove(currentSeletedItemPosition);
                    currentSelectedItem = null;
                    currentSeletedItemPosition = -1;
                }
                setAddIconVisibility();
                ProgressHUD.dismissProgress(this);
                mAdapter.notifyDataSetChanged();
            } else if (type == ApiEnum.HOLDERALARM_UPDATESTATUS) {
                // The toggle already changed the alarm's status locally, so only a redraw is
                // needed.
                ProgressHUD.dismissProgress(this);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            ProgressHUD.dismissProgress(this);

            // Only a failed fetch gets special handling: the server message, or, with no body, a
            // network error and a hidden add button. Other failures show resmsg as a toast.
            if (ApiEnum.HOLDERALARM_GET == type) {
                if (resdata != null) {
                    ProgressHUD.dismissProgress(this,
                            false, resdata.getMessage());
                } else {
                    mRightView.setVisibility(View.INVISIBLE);
                    ProgressHUD.dismissProgress(
                            this, false,
                            R.string.unknown_network_error);
                }
            } else
                ToastUtil.show(this, resmsg);
        }
    }

    /**
     * With 5 or more alarms the add button is hidden. For example, deleting one of 5 alarms leaves
     * 4, and setAddIconVisibility shows it again.
     */
    private int MAX_LIST_NUMBER = 5;

    private void setAddIconVisibility() {
        if (alarmList.size() >= MAX_LIST_NUMBER) {
            mRightView.setVisibility(View.INVISIBLE);
        } else {
            mRightView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The row last acted on and its index. Handlers reset them to null and -1 after removing that
     * row.
     */
    private AlarmInfoDTO currentSelectedItem;
    private int currentSeletedItemPosition;

    /**
     * The expression holds one character per weekday, index i matching entry i of week_days_short.
     * Three exact patterns map to weekday, every-day and weekend labels. Otherwise each '1' adds
     * its short name and a space; for example, "0101000" gives entries 1 and 3, each followed by a
     * space.
     */
    private String repeatExpression2text(String expression) {
        if ("0111110".equals(expression)) {
            return getResources().getString(R.string.clock_weekday);
        }
        if ("1111111".equals(expression)) {
            return getResources().getString(R.string.clock_everyday);
        }
        if ("1000001".equals(expression)) {
            return getResources().getString(R.string.clock_weekend);
        }

        String[] weekdays = getResources().getStringArray(R.array.week_days_short);
        StringBuffer sb = new StringBuffer();
        char[] datas = expression.toCharArray();
        for (int i=0;i<datas.length;i++) {
            if (datas[i] == '1') {
                sb.append(weekdays[i] + " ");
            }
        }
        return sb.toString();
    }

    /**
     * Caches a row's views and acts as its checkbox listener. getView rewrites pos on every bind,
     * so a recycled row reports its current index.
     */
    private class ViewHolder implements CompoundButton.OnCheckedChangeListener {

        TextView timeTv;
        TextView detailTv;
        CheckBox chk;
        View root;

        int pos;

        ViewHolder(View v) {
            timeTv = v.findViewById(R.id.clock_list_tv_time);
            detailTv = v.findViewById(R.id.clock_list_tv_detail);
            chk = v.findViewById(R.id.clock_list_chk_onoff);
            chk.setOnCheckedChangeListener(this);

            root = v;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // The status is changed locally and the row recoloured before the request is sent. The
            // HOLDERALARM_UPDATESTATUS reply then only redraws.
            currentSelectedItem = mAdapter.getItem(pos);
            if (currentSelectedItem != null) {
                currentSeletedItemPosition = pos;
                root.setBackgroundColor(getResources()
                        .getColor(
                                isChecked ? com.just.agentweb.R.color.white
                                        : R.color.gray_white));
                currentSelectedItem.setStatus(isChecked);
                SWHttpApi.holderAlarmUpdateStatus(act, memberId, holderId, currentSelectedItem.getAlarmId(), isChecked);
                ProgressHUD.showProgress(act, R.string.sos_seting);
            }
        }
    }

    /**
     * Also serves as the row click listener, which is attached only for admins.
     */
    private class ClockAdapter extends BaseAdapter implements
            android.widget.AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            // A null list counts as empty.
            int number = 0;
            if (alarmList != null) {
                number = alarmList.size();
            }
            return number;
        }

        @Override
        public AlarmInfoDTO getItem(int position) {
            // Out-of-range positions give null instead of throwing; every caller checks for null.
            if (null == alarmList || position >= alarmList.size()) {
                return null;
            }
            return alarmList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, since rows carry no separate stable key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(act);
                convertView = inflater.inflate(
                        R.layout.listitem_clock_list, parent,
                        false);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.pos = position;
            AlarmInfoDTO alarmInfoDTO = alarmList.get(position);
            String[] times = stamp2time(alarmInfoDTO.getAlarmTime());
            holder.timeTv.setText(times[0]);
            // Only alarms with repeatFlag 1 show their repeat days after the name.
            if (alarmInfoDTO.getRepeatFlag() == 1) {
                holder.detailTv.setText(alarmInfoDTO.getAlarmName() + " , " + repeatExpression2text(alarmInfoDTO.getRepeatExpression()));
            } else {
                holder.detailTv.setText(alarmInfoDTO.getAlarmName());
            }
            // The listener is detached before setChecked, so binding a recycled row does not fire
            // onCheckedChanged and send a status update. It is reattached only for admins.
            holder.chk.setOnCheckedChangeListener(null);
            holder.chk.setChecked(alarmInfoDTO.getStatus());
            if (currentHolder.isAdmin()) {
                holder.chk.setOnCheckedChangeListener(holder);
            }
            // Enabled alarms get a white row and disabled ones get gray, the same colours the
            // toggle handler applies.
            holder.root.setBackgroundColor(getResources().getColor(
                    alarmInfoDTO.getStatus() ? com.just.agentweb.R.color.white
                            : R.color.gray_white));

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            currentSelectedItem = getItem(position);
            if (currentSelectedItem != null) {
                // The position is kept so the update reply can replace this exact row.
                currentSeletedItemPosition = position;

                Intent i = new Intent(act,
                        ClockSettingActivity.class);
                i.putExtra("holder_alarm", currentSelectedItem);
                startActivityForResult(i, REQUEST_CODE);
            }
        }

        /**
         * Every refresh also swaps between the list and the empty view, so all callers get the
         * empty state without extra code.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (getCount() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                noDataLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }

    }

}
