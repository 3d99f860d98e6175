/*
 * Checks whether a string is null or empty.
 */
package com.calmerel.base.utils;

public class StringUtil {

    public static boolean isNullOrEmpty(String s) {
        // Whitespace such as " " counts as not empty.
        return s == null || s.isEmpty();
    }
}
