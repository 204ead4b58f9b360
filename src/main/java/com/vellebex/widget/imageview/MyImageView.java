/*
 * An ImageView with no added behaviour; its constructor takes the layout attributes so it can be
 * inflated from XML.
 */
package com.vellebex.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of a single picture page.
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
