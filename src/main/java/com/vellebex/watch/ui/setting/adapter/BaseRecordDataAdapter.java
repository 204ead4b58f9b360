/*
 * Shared base for the health record list adapters. It keeps a context, a record list and a type
 * code, and it inflates every row from the same item layout into the shared ViewHolder. It reports
 * zero rows while the list is null. Each subclass still has to bind its own rows.
 */
package com.vellebex.watch.ui.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellebex.watchfamily.R;

import java.util.List;

public abstract class BaseRecordDataAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    /**血氧*/
    public static final int TYPE_BLOOD_OXYGEN = 1;

    /**血压*/
    public static final int TYPE_BLOOD_PRESSURE = 2;

    /**心率*/
    public static final int TYPE_HEART_RATE = 3;

    public Context mCtx;

    public List<T> dataList;

    /**
     * Meant to hold one of the TYPE_ constants above; the code shown here only stores it and never
     * reads it.
     */
    public int type;

    public BaseRecordDataAdapter(){

    }

    public BaseRecordDataAdapter(Context ctx,List<T> list, int type){
        mCtx = ctx;
        dataList = list;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mCtx).inflate(R.layout.layout_oxygen_item,parent,false));
    }

    @Override
    public int getItemCount() {
        return dataList == null? 0:dataList.size();
    }
}
