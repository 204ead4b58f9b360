/*
 * Dialog that shows a caller-supplied view as its content, applied in onCreate; the one-argument
 * constructor leaves view null, so that dialog gets no content.
 */
package com.vellebex.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class MessageDialog extends Dialog {

	Context context;  
    View view;  
  
    public MessageDialog(Context context) {  
        super(context);  
        this.context = context;  
    }  
  
    /**
     * The theme goes to Dialog; view is held until onCreate.
     */
    public MessageDialog(Context context, int theme,View view) {  
        super(context, theme);  
        this.context = context;  
        this.view=view;
    }  
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        if (view != null) {
            setContentView(view);  
        }
    }  
}
