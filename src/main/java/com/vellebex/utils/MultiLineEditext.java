/*
 * EditText whose input connection clears the no-enter-action flag, so the keyboard may show the
 * field's configured action on its Enter key.
 */
package com.vellebex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class MultiLineEditext extends EditText {
    public MultiLineEditext(Context context) {
        super(context);
    }

    public MultiLineEditext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLineEditext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

        // The flag is cleared only after super has filled outAttrs, because super sets it for
        // multi-line text and would overwrite an earlier change.
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // 允许回车键执行换行
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;

        return inputConnection;
    }
}
