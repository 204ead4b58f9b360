/*
 * Builds a drop-down menu popup with three clickable rows whose labels come from the caller's
 * string array and whose clicks all go to one listener. The constructor inflates the layout, fills
 * the labels and wires the listener. It then sets up the window: a quarter of the screen wide,
 * wrap-content high, focusable, animated, with a transparent background. A touch listener on the
 * root view dismisses the popup when a finger lifts above the inner pop_layout area.
 */
package com.vellebex.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellebex.utils.ScreenUtils;
import com.vellebex.watchfamily.R;

public class MenuShowPicture extends PopupWindow {  
    private View mMenuView; 
    
    /**
     * list must hold at least three entries, used in order for the distance, hot-degree and time
     * rows; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public MenuShowPicture(Activity context, View.OnClickListener itemsOnClick,String[] list) {
        super(context);  
        LayoutInflater inflater = (LayoutInflater) context 
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        mMenuView = inflater.inflate(R.layout.menu_show_picture, null);  
        RelativeLayout btn_key_distance = mMenuView.findViewById(R.id.key_distance);  
        RelativeLayout btn_key_hot = mMenuView.findViewById(R.id.key_hot_degree);
        RelativeLayout btn_key_time = mMenuView.findViewById(R.id.key_time);
        TextView tvKeyDistance = mMenuView.findViewById(R.id.menu_text1);
        TextView tvKeyHotDegree = mMenuView.findViewById(R.id.menu_text2);
        TextView tvKeyTime = mMenuView.findViewById(R.id.menu_text3);
        tvKeyDistance.setText(list[0]);
        tvKeyHotDegree.setText(list[1]);
        tvKeyTime.setText(list[2]);
        // All three rows share itemsOnClick, so the listener must tell them apart by view id.
        btn_key_distance.setOnClickListener(itemsOnClick);  
        btn_key_hot.setOnClickListener(itemsOnClick);
        btn_key_time.setOnClickListener(itemsOnClick);

        // Screen width in pixels; the popup takes a quarter of it by integer division, so 1080
        // gives 270.
        int width = ScreenUtils.getScreenWidth(context);
        /* 设置弹出窗口特征 */  
        // 设置视图
        this.setContentView(mMenuView);  
        // 设置弹出窗体的宽
        this.setWidth(width/4);  
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
        
        // 设置弹出窗体可点击  
        this.setFocusable(true);  
        // 设置动画  
        this.setAnimationStyle(R.style.AnimDialog);  
        // 设置弹出窗体的背景 
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));  
        // 设置触摸监听，点击弹出区域上方时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {  
              
            public boolean onTouch(View v, MotionEvent event) {  
      
               // The top of pop_layout is measured within the root view, the same view whose
               // coordinates event.getY uses, so the two are directly comparable.
               int height = mMenuView.findViewById(R.id.pop_layout).getTop();  
               int y=(int) event.getY();  
                if(event.getAction()==MotionEvent.ACTION_UP){  
                    if(y<height){  
                        dismiss();  
                    }  
                }  
                // Every touch is consumed, including lifts inside or below pop_layout, which leave
                // the popup open.
                return true;  
            }  
        });  
  
    }  
}
