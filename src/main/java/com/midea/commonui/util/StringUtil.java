package com.midea.commonui.util;

/**
 * String helpers of the contact lists.
 */
public class StringUtil {

    /**
     * The index letter of a spelling: its first letter in upper case, or "#" when it does not
     * start with a letter from A to Z.
     */
    public static String getLetter(String letters) {
        if (letters != null && !letters.isEmpty()) {
            char first = Character.toUpperCase(letters.charAt(0));
            if (first >= 'A' && first <= 'Z') {
                return String.valueOf(first);
            }
        }
        return "#";
    }
}
