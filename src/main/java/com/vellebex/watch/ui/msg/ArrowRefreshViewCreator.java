/*
 * Supplies the header view for pull-to-refresh and switches its arrow, tip text and progress bar
 * as the list reports pulling, release, refreshing and the end of a refresh. getRefreshView has to
 * run before the other callbacks, because it inflates the layout, finds the child views and builds
 * the flip animation they use. The isRotat flag, shared by all callbacks, lets the arrow flip only
 * once per drag. Unlike the load footer, this header keeps the arrow and bar in layout as
 * INVISIBLE and shows a result tip when a refresh ends.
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
import com.recyclerloadandrefresh.library.RefreshViewCreator;

public class ArrowRefreshViewCreator implements RefreshViewCreator {  
	  
    private View mRefreshView;  
    private TextView mTipView;  
    private ImageView mImageView;  
    private ProgressBar mProgBar;  
      
    /**
     * Flip duration in milliseconds, applied once in buildAnimation.
     */
    private int mRotateAniTime = 150;  
    private RotateAnimation mFlipAnimation;  
    /**
     * Set when the flip starts and cleared on every reset, so staying past the release point
     * doesn't replay the animation.
     */
    private boolean isRotat = false;  
  
    @Override  
    public View getRefreshView(Context context, ViewGroup parent) {  
        mRefreshView = LayoutInflater.from(context).inflate(R.layout.arrow_refresh, parent, false);  
        mTipView = mRefreshView.findViewById(R.id.refreshview_tip);  
        mImageView = mRefreshView.findViewById(R.id.refresh_image);  
        mProgBar = mRefreshView.findViewById(R.id.refresh_progressbar);  
        buildAnimation();  
        return mRefreshView;  
    }  

    @Override  
    public void onPull(int cuDragHeight, int refreshHeight, int state) {  
        switch (state) {  
        case 2: // pull to refresh
            mImageView.clearAnimation();  
            // The arrow is made visible again here because onRefreshing and onStopRefresh hide it.
            mImageView.setRotation(0);
            isRotat = false;  
            mImageView.setVisibility(View.VISIBLE);  
            mTipView.setText(R.string.pull_to_refresh);  
            mProgBar.setVisibility(View.INVISIBLE);  
            break;  
  
        case 3: // release to refresh
            if (!isRotat) {  
                mImageView.clearAnimation();  
                mImageView.startAnimation(mFlipAnimation); 
     
                isRotat = true;  
            }  
            mTipView.setText(R.string.release_to_refresh);  
            break;  
        }  
    }  

    @Override  
    public void onRefreshing() {  
        mImageView.clearAnimation();  
        isRotat = false;  
        mImageView.setVisibility(View.INVISIBLE);  
        mProgBar.setVisibility(View.VISIBLE);  
        mTipView.setText(R.string.refreshing);  
    }  

    @Override  
    public void onStopRefresh(Object result) {  
        mImageView.clearAnimation();  
        mImageView.setRotation(0);
        isRotat = false;  
        // Both arrow and bar are hidden after a refresh, so only the result tip is left showing.
        mImageView.setVisibility(View.INVISIBLE);  
        mProgBar.setVisibility(View.INVISIBLE);  
        // Only a Boolean result changes the tip: true shows the success text and false the failure
        // text; any other type, or null, leaves the previous tip.
        if(result instanceof Boolean){
        	if((Boolean)result){
        		 mTipView.setText(R.string.refresh_succeed);  
        	}else{
        		 mTipView.setText(R.string.refresh_fail);  
        	}
        }
    }  
      
    private void buildAnimation() {  
        // Rotation from 0 to -180 degrees around the image's center; fill-after keeps the end pose
        // until clearAnimation is called.
        mFlipAnimation = new RotateAnimation(0,-180,  
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,  
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);   
        mFlipAnimation.setInterpolator(new LinearInterpolator());  
        mFlipAnimation.setDuration(mRotateAniTime);  
        mFlipAnimation.setFillAfter(true);  
    }  
}
