/*
 * A TextView that always reports itself focused, so marquee scrolling, which TextView runs only
 * while focused, keeps going without real focus.
 */
package com.vellebex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 
 * @ClassName: TextViewAlwaysRun
 * @Description: 使TextView出现跑马灯效果
 */
public class TextViewAlwaysRun extends TextView {

	public TextViewAlwaysRun(Context context) {
		super(context);
	}

	public TextViewAlwaysRun(Context context, AttributeSet atrs, int defstyle) {
		super(context, atrs, defstyle);
	}

	public TextViewAlwaysRun(Context context, AttributeSet atrs) {
		super(context, atrs);
	}

	// 重写isFocused方法，让控件永远获焦
	@Override
	public boolean isFocused() {
		return true;
	}

}
