/*
 * Lists heart rate records. Each row gets the test date and the rate, and the rate is drawn in red
 * when it lies outside the range from lowScope to highScope, with both ends included. refresh
 * swaps the list and the range together and then redraws every row.
 */
package com.vellebex.watch.ui.setting.adapter.heart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellebex.watch.bean.HeartRateBean;
import com.vellebex.watch.ui.setting.adapter.ViewHolder;
import com.vellebex.watchfamily.R;

import java.util.List;

public class HeartRateRecordAdapter extends RecyclerView.Adapter<ViewHolder> {
    private Context mCtx;

    private List<HeartRateBean.HeartRateListBean> heartRateListBeans;

    /**
     * Lowest rate still drawn in the normal color; any rate below it is drawn in red.
     */
    private int lowScope;

    private int highScope;

    public HeartRateRecordAdapter(){

    }

    public HeartRateRecordAdapter(Context ctx, List<HeartRateBean.HeartRateListBean> list, int lowScope, int highScope){
        mCtx = ctx;
        heartRateListBeans = list;
        this.lowScope = lowScope;
        this.highScope =highScope;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mCtx).inflate(R.layout.layout_oxygen_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null list gives getItemCount zero rows, so this check only matters if a bind is
        // requested anyway.
        if(heartRateListBeans != null){
            HeartRateBean.HeartRateListBean bean = heartRateListBeans.get(position);
            holder.tvItemTime.setText(bean.getTestDate());
            int oxygen = bean.getHeartRate();
            holder.tvRecordData1.setText(bean.getHeartRate()+"");
            // Both bounds are included: with lowScope 60 and highScope 100, a rate of 100 keeps
            // the normal color and 101 turns red.
            if(oxygen >=lowScope && oxygen <= highScope){
                holder.tvRecordData1.setTextColor(mCtx.getResources().getColor(R.color.color_oxygen_text));
            }else {
                holder.tvRecordData1.setTextColor(mCtx.getResources().getColor(R.color.red));
            }
        }
    }

    public void refresh(List<HeartRateBean.HeartRateListBean> list, int lowScope, int highScope){
        heartRateListBeans = list;
        this.lowScope = lowScope;
        this.highScope =highScope;
        // Every row is rebound, because the new bounds can change the color of rows whose data did
        // not change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return heartRateListBeans == null? 0:heartRateListBeans.size();
    }
}
