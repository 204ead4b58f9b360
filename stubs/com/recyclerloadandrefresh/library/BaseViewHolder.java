// Stand-in for the recyclerloadandrefresh library's BaseViewHolder: one inflated row of a
// CommonAdapter, kept in the row view's tag, with its looked-up child views cached.
package com.recyclerloadandrefresh.library;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

public class BaseViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final Context mContext;
    private final View mConvertView;

    private BaseViewHolder(Context context, ViewGroup parent, int layoutId) {
        mContext = context;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * The holder of a recycled row, or a new one with the layout inflated.
     */
    public static BaseViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        return convertView == null ? new BaseViewHolder(context, parent, layoutId) : (BaseViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setItemOnClickListener(View.OnClickListener listener) {
        mConvertView.setOnClickListener(listener);
        return this;
    }

    /**
     * Sizes the whole row, in pixels.
     */
    public BaseViewHolder setItemLayoutParams(int width, int height) {
        ViewGroup.LayoutParams params = mConvertView.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        mConvertView.setLayoutParams(params);
        return this;
    }

    public BaseViewHolder setImageByUrl(int viewId, HolderImageLoader loader) {
        loader.displayImage(mContext, (ImageView) getView(viewId), loader.getUrl());
        return this;
    }

    public BaseViewHolder setViewVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public BaseViewHolder setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    /**
     * Shows the picture at an address in an image view, the way the app loads pictures.
     */
    public abstract static class HolderImageLoader {
        private final String mUrl;

        public HolderImageLoader(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }

        public abstract void displayImage(Context context, ImageView imageView, String url);
    }
}
