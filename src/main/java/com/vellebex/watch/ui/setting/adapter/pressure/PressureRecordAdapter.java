/*
 * Lists blood pressure records with two value columns. The first column is the high pressure and
 * the second is the low pressure, and each has its own inclusive normal range. A value outside its
 * range is drawn in red and the other value is left unaffected. refresh replaces the list and all
 * four bounds, then redraws every row.
 */
package com.vellebex.watch.ui.setting.adapter.pressure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellebex.watch.bean.BloodPressureBean;
import com.vellebex.watch.ui.setting.adapter.ViewHolder;
import com.vellebex.watchfamily.R;

import java.util.List;

public class PressureRecordAdapter extends RecyclerView.Adapter<ViewHolder> {
    private Context mCtx;

    private List<BloodPressureBean.BloodPressureListBean> pressureListBeans;

    /**
     * minLowScope and maxLowScope bound the low pressure value; minHighScope and maxHighScope
     * bound the high pressure value.
     */
    private int minLowScope;

    private int maxLowScope;

    private int minHighScope;

    private int maxHighScope;

    public PressureRecordAdapter(){

    }

    /**
     * Argument order matters: lLowScope and lHighScope form the low pressure range, then hLowScope
     * and hHighScope form the high pressure range.
     */
    public PressureRecordAdapter(Context ctx, List<BloodPressureBean.BloodPressureListBean> list, int lLowScope, int lHighScope,int hLowScope,int hHighScope){
        mCtx = ctx;
        pressureListBeans = list;

        minLowScope = lLowScope;
        maxLowScope = lHighScope;
        minHighScope = hLowScope;
        maxHighScope = hHighScope;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mCtx).inflate(R.layout.layout_oxygen_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(pressureListBeans != null){
            BloodPressureBean.BloodPressureListBean bean = pressureListBeans.get(position);
            holder.tvItemTime.setText(bean.getReportDate());
            int lp = bean.getLowPressure();
            int hp = bean.getHighPressure();
            // High pressure goes in the first column and low pressure in the second, so the layout
            // reads high over low.
            holder.tvRecordData1.setText(hp +"");
            if(hp >=minHighScope && hp <= maxHighScope){
                holder.tvRecordData1.setTextColor(mCtx.getResources().getColor(R.color.color_oxygen_text));
            }else {
                holder.tvRecordData1.setTextColor(mCtx.getResources().getColor(R.color.red));
            }

            holder.tvRecordData2.setText(lp +"");
            // With a low range of 60 to 90, a low pressure of 90 stays in the normal color while
            // 91 turns red, whatever the high value is.
            if(lp >=minLowScope && lp <= maxLowScope){
                holder.tvRecordData2.setTextColor(mCtx.getResources().getColor(R.color.color_oxygen_text));
            }else {
                holder.tvRecordData2.setTextColor(mCtx.getResources().getColor(R.color.red));
            }
        }
    }

    public void refresh(List<BloodPressureBean.BloodPressureListBean> list, int lLowScope, int lHighScope,int hLowScope,int hHighScope){
        pressureListBeans = list;

        minLowScope = lLowScope;
        maxLowScope = lHighScope;
        minHighScope = hLowScope;
        maxHighScope = hHighScope;
        // All rows are rebound, because the four bounds may have changed along with the list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pressureListBeans == null? 0:pressureListBeans.size();
    }
}
