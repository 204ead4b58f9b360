package com.vellebex.utils;

/**
 * Tells the app's own emoticon codes from Unicode emoji.
 */
public class EmojiFilter {

    /**
     * Whether the text holds a Unicode emoji or pictograph, which the watch can't show.
     */
    public static boolean containsEmoji(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); ) {
            int cp = str.codePointAt(i);
            if (cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0xFE0F) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /**
     * Whether the text is only emoticon codes, each "1NN" and a comma, such as "101,105,".
     */
    public static boolean isEmoji(String str) {
        return str != null && str.matches("(1\\d{2},)+");
    }
}
