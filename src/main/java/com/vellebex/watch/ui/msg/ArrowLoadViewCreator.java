/*
 * Supplies the footer view for a load-more list and switches its arrow, tip text and progress bar
 * as the list reports pulling, release, loading and the end of a load. getLoadView must run before
 * any other callback, because it inflates the layout, finds the child views and builds the flip
 * animation that the other callbacks use. The isRotat flag is shared by all callbacks: it makes
 * the arrow flip once per drag and is cleared whenever the arrow is reset or hidden.
 */
package com.vellebex.watch.ui.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellebex.watchfamily.R;
import com.recyclerloadandrefresh.library.LoadViewCreator;

public class ArrowLoadViewCreator implements LoadViewCreator {  
  
    private View mLoadView;  
      
    private TextView mTipView;  
    private ImageView mImageView;  
    private ProgressBar mProgBar;  
      
    /**
     * Flip duration in milliseconds; it is read only in buildAnimation, so changing it after
     * getLoadView has no effect.
     */
    private int mRotateAniTime = 150;  
    private RotateAnimation mFlipAnimation;  
    /**
     * True while the arrow holds its flipped pose, so repeated release callbacks in one drag don't
     * restart the flip.
     */
    private boolean isRotat = false;  

    @Override  
    public View getLoadView(Context context, ViewGroup parent) {  
        mLoadView = LayoutInflater.from(context).inflate(R.layout.arrow_load, parent, false);  
        mTipView = mLoadView.findViewById(R.id.load_tip);  
        mImageView = mLoadView.findViewById(R.id.load_image);  
        mProgBar = mLoadView.findViewById(R.id.load_progressbar);  
        buildAnimation();  
        return mLoadView;  
    }  

    @Override  
    public void onPull(int cutDragHeight, int loadFootHeight, int state) {  
        switch (state) {  
        case 258: // pull to load
            mImageView.clearAnimation();  
            // Clearing the fill-after animation and the rotation together turns the arrow back
            // when the drag falls below the release point.
            mImageView.setRotation(0);
            isRotat = false;  
            mTipView.setText(R.string.pullup_to_load);  
            mProgBar.setVisibility(View.GONE);  
            break;  
  
        case 259: // release to load
            if (!isRotat) {  
                mImageView.clearAnimation();  
                mImageView.startAnimation(mFlipAnimation);  
                isRotat = true;  
            }  
            mTipView.setText(R.string.release_to_load);  
            break;  
        }  
    }  

    @Override  
    public void onLoading() {  
        mImageView.clearAnimation();  
        isRotat = false;  
        mImageView.setVisibility(View.GONE);  
        mProgBar.setVisibility(View.VISIBLE);  
        mTipView.setText(R.string.now_loading);  
    }  

    @Override  
    public void onStopLoad(Object obj) {  
        // The result object is ignored here, so every load ends with the plain pull tip.
        mImageView.clearAnimation();  
        mImageView.setRotation(0);
        isRotat = false;  
        mImageView.setVisibility(View.VISIBLE);  
        mProgBar.setVisibility(View.GONE);  
        mTipView.setText(R.string.pullup_to_load);  
    }  
      
    private void buildAnimation() {  
        // Turns from 0 to -180 degrees about the view's own center at constant speed; fill-after
        // keeps the arrow upside down until clearAnimation.
        mFlipAnimation = new RotateAnimation(0,-180,  
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,  
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);   
        mFlipAnimation.setInterpolator(new LinearInterpolator());  
        mFlipAnimation.setDuration(mRotateAniTime);  
        mFlipAnimation.setFillAfter(true);  
    }  
}
