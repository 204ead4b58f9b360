/*
 * Caches the three text views of one record row (the time and up to two values) so that adapters
 * can fill them on every bind without looking them up again.
 */
package com.vellebex.watch.ui.setting.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellebex.watchfamily.R;

public class ViewHolder extends RecyclerView.ViewHolder {
    /**记录时间*/
    public TextView tvItemTime;
    /**记录数据1*/
    public TextView tvRecordData1;
    /**记录数据2*/
    public TextView tvRecordData2;


    public ViewHolder(View view) {
        super(view);
        tvItemTime = view.findViewById(R.id.tv_item_time);
        tvRecordData1 = view.findViewById(R.id.tv_data1);
        tvRecordData2 = view.findViewById(R.id.tv_data2);
    }
}
