/*
 * Shows a holder's volume schedules as list rows and lets an admin toggle or open them. getView
 * binds each VolumeInfoDTO to a recycled row whose ViewHolder also listens to the row's checkbox.
 * A toggle changes the row colour and the item's status at once, sends a status request and shows
 * a progress dialog that ApiCallback later closes. A row click gives the position to the
 * deliverClickPostion listener, then opens WatchVolumeSettingActivity for a result on the hosting
 * Activity, so the context passed in must be an Activity. The list reference is shared with the
 * caller and replaced through setDataList.
 */
package com.vellebex.watch.ui.setting.watch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.bean.VolumeInfoDTO;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.ProgressHUD;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VolumeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

    /**
     * Same list object the owning screen edits; rows read it directly, so changes show only after
     * notifyDataSetChanged.
     */
    private List<VolumeInfoDTO> mDataList;
    private Context mContext;
    private HolderInfo currentHolder;
    private User currentUser;
    /**
     * Told the clicked position before the editor opens, so the owner knows which entry an edit
     * replaces.
     */
    private deliverClickPostion mListener;

    public VolumeAdapter(List<VolumeInfoDTO> datalist, Context context, HolderInfo currentHolderInfo, User currentUser, deliverClickPostion listener){
        mDataList = datalist;
        mContext = context;
        currentHolder = currentHolderInfo;
        this.currentUser = currentUser;
        mListener = listener;
    }

    public void setDataList(List<VolumeInfoDTO> list){
        mDataList = list;
    }

    @Override
    public int getCount() {
        return (mDataList != null ? mDataList.size() : 0);
    }

    @Override
    public VolumeInfoDTO getItem(int position) {
        // Returns null instead of throwing when there is no list or the position is past its end;
        // callers check for null.
        return ( (mDataList != null &&  position < mDataList.size()) ? mDataList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder vh = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.listitem_volume_list, parent, false);
            vh = new ViewHolder(view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Stored so that the listener in the ViewHolder finds the item of the row it now shows,
        // since recycled views move between positions.
        vh.pos = position;

        VolumeInfoDTO item = mDataList.get(position);
        vh.timeTv.setText(item.getStartTime() + "-" + item.getEndTime());
        vh.detailTv.setText(repeatExpression2text(item.getRepeatExpression()));
        // Detached before setChecked so that binding a recycled row does not count as a user
        // toggle and send a status request.
        vh.chk.setOnCheckedChangeListener(null);
        vh.chk.setChecked(item.isStatus());
        vh.valueTx.setText(item.getVolumeValue()+"");
        if (item.getVolumeValue() == 0) {
            vh.volumeImage.setImageResource(R.drawable.mute);
        } else {
            vh.volumeImage.setImageResource(R.drawable.volume);
        }
        // Only admins get the listener back, so for others the checkbox shows the status but
        // changes are not sent.
        if (currentHolder.isAdmin()) {
            vh.chk.setOnCheckedChangeListener(vh);
        }

        // Enabled rows are white and disabled rows grey; onCheckedChanged repeats this choice for
        // an immediate redraw.
        vh.root.setBackgroundColor(mContext.getResources().getColor(item.isStatus() ? com.just.agentweb.R.color.white : R.color.gray_white));

        return view;
    }

    /**
     * Caches the row's views and handles its checkbox; getView must set pos before any toggle.
     */
    class ViewHolder implements CompoundButton.OnCheckedChangeListener {
        int pos;
        TextView timeTv;
        TextView detailTv;
        CheckBox chk;
        TextView valueTx;
        View root;
        ImageView volumeImage;

        ViewHolder(View rootview) {
            timeTv = rootview.findViewById(R.id.volume_list_tv_time);
            detailTv = rootview.findViewById(R.id.volume_list_tv_detail);
            chk = rootview.findViewById(R.id.volume_list_chk_onoff);
            valueTx = rootview.findViewById(R.id.volume_list_tv_value);
            volumeImage = rootview.findViewById(R.id.volume_list_img);
            chk.setOnCheckedChangeListener(this);
            root = rootview;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            VolumeInfoDTO item = (VolumeInfoDTO) getItem(pos);
            if (item != null) {
                // The colour, the item's status and the request all change right away, before the
                // server answers.
                root.setBackgroundColor(mContext.getResources().getColor(isChecked ? com.just.agentweb.R.color.white : R.color.gray_white));

                item.setStatus(isChecked);
                // The answer arrives in a new ApiCallback, which closes the progress dialog opened
                // on the next line.
                SWHttpApi.holderVolumeUpdateStatus(new ApiCallback(), currentUser.getId(), currentHolder.getHolderId(), item.getVolumeId(), isChecked);
                ProgressHUD.showProgress(mContext, R.string.sos_seting);
            }
        }
    }

    /**
     * The list screen registers this handler only for admins. setPostion runs before the editor
     * starts so the owner already has the selection when the result comes back; the whole list
     * goes along as a Serializable extra.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VolumeInfoDTO item = (VolumeInfoDTO) getItem(position);

        if (item != null) {
            mListener.setPostion(position);
            Intent i = new Intent(mContext, WatchVolumeSettingActivity.class);
            i.putExtra("holder_volume", item);
            i.putExtra("volume_list", (Serializable)mDataList);
            ((Activity)mContext).startActivityForResult(i, VolumeListActivity.REQUEST_CODE);
        }
    }

    private class ApiCallback extends BaseApi.SampleCallback {
        @Override
        public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> bean, Object in) {
            // On success the list is redrawn; on failure the progress is closed with the server
            // message, or with a generic network error when no bean came back.
            if (success) {
                ProgressHUD.dismissProgress(mContext);
                notifyDataSetChanged();
            } else {
                ProgressHUD.dismissProgress(mContext);
                if (bean != null)
                    ProgressHUD.dismissProgress(mContext, false, bean.getMessage());
                else
                    ProgressHUD.dismissProgress(mContext, false, R.string.unknown_network_error);
            }
        }
    }

    /**
     * Turns a seven-character mask into text: three fixed masks have their own strings, otherwise
     * each '1' at index i adds entry i of the short day-name array and a space. For example
     * "0100100" gives entries 1 and 4, each followed by a space.
     */
    private String repeatExpression2text(String input) {

        if ("0111110".equals(input)) {
            return mContext.getResources().getString(R.string.clock_weekday);
        } else if ("1111111".equals(input)) {
            return mContext.getResources().getString(R.string.clock_everyday);
        } else if ("1000001".equals(input)) {
            return mContext.getResources().getString(R.string.clock_weekend);
        } else {
            String[] strings = mContext.getResources().getStringArray(R.array.week_days_short);
            StringBuffer sb = new StringBuffer();
            char[] ch = input.toCharArray();
            for (int i = 0; i < ch.length; i++) {
                if (ch[i] == '1') {
                    sb.append(strings[i] + " ");
                }
            }

            return sb.toString();
        }
    }

    /**
     * Formats a timestamp in the device time zone as hour and minute plus a half-day label. Hours
     * 12 to 23 take the afternoon string and 0 to 11 the before-noon string, e.g. 14:05 gives
     * {"14:05", afternoon} and 00:30 gives {"00:30", before noon}.
     */
    private String[] stamp2time(long stamp){

        String[] result = new String[2];
        Date date = new Date(stamp);
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        String dateString = sdf.format(date);
        String prefix;

        int hour = Integer.parseInt(dateString);
        if(hour > 12){
            prefix = mContext.getResources().getString(R.string.afternoon);
        }else if(hour == 12){
            prefix = mContext.getResources().getString(R.string.afternoon);
        }else if(hour == 0){
            prefix = mContext.getResources().getString(R.string.beforenoon);
        }else{
            prefix = mContext.getResources().getString(R.string.beforenoon);
        }

        sdf = new SimpleDateFormat("mm");
        String minStr = sdf.format(date);

        result[0] = dateString+":"+minStr;  //11:34
        result[1] = prefix;

        return result;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Implemented by the owning screen to learn which row was opened.
     */
    interface deliverClickPostion {
        void setPostion(int position);
    }
}
