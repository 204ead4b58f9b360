/*
 * Lists blood oxygen records. Each row shows the report date and the oxygen value, and the value
 * is drawn in red when it falls outside the min and max range, with both ends included. refresh
 * replaces the list and the range at once and redraws all rows. Only the first value column is
 * filled.
 */
package com.vellebex.watch.ui.setting.adapter.oxygen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellebex.watch.bean.BloodOxygenBean;
import com.vellebex.watch.ui.setting.adapter.ViewHolder;
import com.vellebex.watchfamily.R;

import java.util.List;

public class OxygenRecordAdapter extends RecyclerView.Adapter<ViewHolder> {

    private Context mCtx;

    private List<BloodOxygenBean.BloodOxygenListBean> oxygenListBeans;

    private int lowScope;

    private int highScope;

    public OxygenRecordAdapter(){

    }

    public OxygenRecordAdapter(Context ctx, List<BloodOxygenBean.BloodOxygenListBean> list, int min,int max){
        mCtx = ctx;
        oxygenListBeans = list;
        // min and max become the inclusive normal range that onBindViewHolder uses to color each
        // value.
        lowScope = min;
        highScope = max;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mCtx).inflate(R.layout.layout_oxygen_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(oxygenListBeans != null){
            BloodOxygenBean.BloodOxygenListBean bean = oxygenListBeans.get(position);
            holder.tvItemTime.setText(bean.getReportDate());
            int oxygen = bean.getBloodOxygen();
            holder.tvRecordData1.setText(bean.getBloodOxygen()+"");
            // With min 95 and max 100, a reading of 95 keeps the normal color and 94 is drawn in
            // red.
            if(oxygen >=lowScope && oxygen <= highScope){
                holder.tvRecordData1.setTextColor(mCtx.getResources().getColor(R.color.color_oxygen_text));
            }else {
                holder.tvRecordData1.setTextColor(mCtx.getResources().getColor(R.color.red));
            }
        }

    }

    public void refresh(List<BloodOxygenBean.BloodOxygenListBean> list,int min,int max){
        oxygenListBeans = list;
        lowScope = min;
        highScope = max;
        // A full redraw is needed because a new range can recolor rows even when the list is the
        // same.
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return oxygenListBeans == null? 0:oxygenListBeans.size();
    }
}
