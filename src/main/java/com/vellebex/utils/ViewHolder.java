/*
 * Wraps one RecyclerView row and caches its child views in a SparseArray keyed by id, so each
 * findViewById happens once per holder. Every setter goes through getView, casts to the widget
 * type it needs and returns this; a row tag, row click listeners and an image loader callback
 * complete the binding.
 */
package com.vellebex.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of CommonRecyclerAdapter. Views are looked up once by id and kept; the setters
 * return the holder so calls can be chained.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Lives as long as the holder; holders are reused across rows, so the cached views stay valid
     * while the values set on them must be bound again for each row.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // An id not in the row yields null, so every setter then throws NullPointerException;
            // a view of the wrong type throws ClassCastException at the cast.
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public ViewHolder setText(int viewId, int resId) {
        ((TextView) getView(viewId)).setText(resId);
        return this;
    }

    /**
     * type chooses how TextView stores the text, for example BufferType.SPANNABLE so spans can be
     * changed later.
     */
    public ViewHolder setText(int viewId, CharSequence text, TextView.BufferType type) {
        ((TextView) getView(viewId)).setText(text, type);
        return this;
    }

    /**
     * color is a colour value, not a resource id.
     */
    public ViewHolder setTextColor(int viewId, int color) {
        ((TextView) getView(viewId)).setTextColor(color);
        return this;
    }

    public ViewHolder setTextTypeface(int viewId, Typeface typeface) {
        ((TextView) getView(viewId)).setTypeface(typeface);
        return this;
    }

    public ViewHolder setViewVisibility(int viewId, int visibility) {
        // visibility takes View.VISIBLE, View.INVISIBLE or View.GONE.
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public int getViewVisibility(int viewId) {
        return getView(viewId).getVisibility();
    }

    public ViewHolder setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public ViewHolder setImagetSrc(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    public ViewHolder setImageLevel(int viewId, int level) {
        ((ImageView) getView(viewId)).setImageLevel(level);
        return this;
    }

    public Drawable getImageDrawable(int viewId) {
        return ((ImageView) getView(viewId)).getDrawable();
    }

    public ViewHolder setPadding(int viewId, int left, int top, int right, int bottom) {
        // Values are pixels; convert dp first, for instance with Utility.dip2px.
        getView(viewId).setPadding(left, top, right, bottom);
        return this;
    }

    public ViewGroup.LayoutParams getLayoutParams(int viewId) {
        // The returned object is the view's own; after changing it, pass it to setLayoutParams so
        // the view is laid out again.
        return getView(viewId).getLayoutParams();
    }

    public ViewHolder setLayoutParams(int viewId, ViewGroup.LayoutParams params) {
        getView(viewId).setLayoutParams(params);
        return this;
    }

    /**
     * A disabled view takes no clicks and is drawn greyed out.
     */
    public ViewHolder setClickEnabled(int viewId, boolean enabled) {
        getView(viewId).setEnabled(enabled);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public ViewHolder setOnClickListener(int[] viewIds, View.OnClickListener listener) {
        for (int viewId : viewIds) {
            // One listener serves all the ids, so it tells them apart by v.getId().
            getView(viewId).setOnClickListener(listener);
        }
        return this;
    }

    public ViewHolder setItemOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
        return this;
    }

    public ViewHolder setItemOnLongClickListener(View.OnLongClickListener listener) {
        itemView.setOnLongClickListener(listener);
        return this;
    }

    /**
     * Tags the row view, so a click listener on the row reads it back with v.getTag().
     */
    public ViewHolder setTag(Object tag) {
        // This replaces any tag already on the row view.
        itemView.setTag(tag);
        return this;
    }

    public ViewHolder setImageByUrl(int viewId, HolderImageLoader loader) {
        // The path comes from the loader itself, so each loader instance carries one image
        // address.
        loader.displayImage(itemView.getContext(), (ImageView) getView(viewId), loader.getPath());
        return this;
    }

    /**
     * Leaves the image loading to the caller's own loader.
     */
    public abstract static class HolderImageLoader {
        private final String mPath;

        public HolderImageLoader(String path) {
            this.mPath = path;
        }

        public String getPath() {
            return mPath;
        }

        public abstract void displayImage(Context context, ImageView imageView, String imagePath);
    }
}
