package com.vellebex.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list, with one row layout or a layout per item chosen by a
 * MultiTypeSupport. With a MultiTypeSupport the view type is the row's layout id.
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected List<T> mdatas;
    private final LayoutInflater mInflater;
    private int mLayoutId;
    private MultiTypeSupport<T> mMultiTypeSupport;

    public CommonRecyclerAdapter(Context context, int layoutId, List<T> datas) {
        this.mInflater = LayoutInflater.from(context);
        this.mLayoutId = layoutId;
        this.mdatas = datas;
    }

    public CommonRecyclerAdapter(Context context, MultiTypeSupport<T> multiTypeSupport, List<T> datas) {
        this(context, -1, datas);
        this.mMultiTypeSupport = multiTypeSupport;
    }

    @Override
    public int getItemViewType(int position) {
        if (mMultiTypeSupport != null) {
            return mMultiTypeSupport.getLayoutId(mdatas.get(position), position);
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = mMultiTypeSupport != null ? viewType : mLayoutId;
        View itemView = mInflater.inflate(layoutId, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        convert(holder, mdatas.get(position), position, getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    public T getItemData(int position) {
        return mdatas.get(position);
    }

    /**
     * Removes the item from the list; the caller refreshes the view.
     */
    public void removeData(T data) {
        mdatas.remove(data);
    }

    /**
     * Binds one row; viewType is the row's layout id when a MultiTypeSupport is used.
     */
    public abstract void convert(ViewHolder holder, T item, int position, int viewType);
}
