package com.vellebex.utils;

import android.text.InputFilter;
import android.widget.EditText;

/**
 * Input limits for text that is sent to the watch: the characters that separate its command
 * fields are left out, and the length is capped.
 */
public class EditTextUtils {

    private static final String FORBIDDEN = "[，,#]";
    private static final int MAX_LENGTH = 16;

    public static void limitInput(EditText editText) {
        limitInput(editText, MAX_LENGTH);
    }

    public static void limitInput(EditText editText, int maxLength) {
        limitInput(editText, FORBIDDEN, maxLength);
    }

    /**
     * Drops typed or pasted characters that match the regex and keeps at most maxLength.
     */
    public static void limitInput(EditText editText, final String forbiddenRegex, int maxLength) {
        InputFilter forbidden = (source, start, end, dest, dstart, dend) -> {
            String text = source.subSequence(start, end).toString();
            String kept = text.replaceAll(forbiddenRegex, "");
            return kept.equals(text) ? null : kept;
        };
        editText.setFilters(new InputFilter[]{forbidden, new InputFilter.LengthFilter(maxLength)});
    }
}
