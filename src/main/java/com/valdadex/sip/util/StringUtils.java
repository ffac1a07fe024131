package com.valdadex.sip.util;

/**
 * Helper methods when working with Strings and Strings only, and not
 * worth a separate method in another utility class.
 */
public final class StringUtils {
    
    /**
     * Check if string is blank. String is blank if it is either null or
     * empty or contains only whitespace characters.
     * @param str string to check
     * @return true if string is blank, false otherwise
     */
    public static boolean isBlank(String str) {
        // trim strips only characters up to U+0020, so "\t \n" is blank but a lone U+00A0 is not.
        return (str == null) || (str.trim().equals(""));
    }
    
}
