/*
 * A static check that walks the text by code point and returns true at the first one that falls in
 * fixed emoji ranges or matches a listed single value.
 */
package com.sec.samsung.collage.view.common;

/**
 * Tells whether text holds an emoji, which file names may not take.
 */
public class EmojiList {

    /**
     * Private, because the class only offers static methods.
     */
    private EmojiList() {
    }

    public static boolean hasEmojiString(CharSequence text) {
        // null and empty text hold no emoji and return false.
        if (text == null) {
            return false;
        }
        String s = text.toString();
        // Stepping by code point keeps surrogate pairs whole: U+1F600 takes two chars, is tested
        // as one value, and i advances by 2.
        for (int i = 0; i < s.length(); ) {
            int codePoint = s.codePointAt(i);
            if (isEmoji(codePoint)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    private static boolean isEmoji(int c) {
        return (c >= 0x1F000 && c <= 0x1FAFF) // pictographs, emoticons, transport, flags
                || (c >= 0x2600 && c <= 0x27BF) // miscellaneous symbols and dingbats
                || (c >= 0x2300 && c <= 0x23FF) // technical symbols (watch, hourglass, ...)
                || (c >= 0x2B00 && c <= 0x2BFF) // arrows, stars, circles
                || c == 0xFE0F || c == 0x200D || c == 0x20E3 // emoji presentation, joiner, keycap
                || c == 0x00A9 || c == 0x00AE || c == 0x203C || c == 0x2049 || c == 0x2122
                || c == 0x3030 || c == 0x303D || c == 0x3297 || c == 0x3299;
    }
}
