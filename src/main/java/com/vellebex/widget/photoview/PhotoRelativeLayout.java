/*
 * A RelativeLayout with no added behaviour; the two-argument constructor is the one layout
 * inflation calls with the XML attributes.
 */
package com.vellebex.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The layout of the take-photo button on the picture list.
 */
public class PhotoRelativeLayout extends RelativeLayout {

    public PhotoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
