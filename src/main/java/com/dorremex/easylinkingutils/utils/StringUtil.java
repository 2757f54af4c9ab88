/*
 * String helpers that treat blank text and the literal "null" as empty, substitute a default for
 * such values, and find every occurrence of a substring.
 */
package com.dorremex.easylinkingutils.utils;

import java.util.ArrayList;

/**
 * @desc 字符串工具类
 **/
public class StringUtil {

    private StringUtil() {}

    /**
     * null, "" and the text "null" (what String.valueOf gives for a null column) count as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0 || "null".equals(str.trim());
    }

    public static String removeEmpty(String str) {
        return removeEmpty(str, "");
    }

    public static String removeEmpty(String str, String defaultStr) {
        return isEmpty(str) ? defaultStr : str;
    }

    /**
     * @return the start and end index of each occurrence of needle in text, as flat pairs
     */
    public static ArrayList<Integer> searchTextFromString(String needle, String text) {
        ArrayList<Integer> res = new ArrayList<>();
        // An empty needle returns no pairs, which also keeps the loop below from matching a
        // zero-length string forever.
        if (isEmpty(needle) || text == null) {
            return res;
        }
        int index = text.indexOf(needle);
        while (index >= 0) {
            res.add(index);
            res.add(index + needle.length());
            // Search resumes at the end of the previous match, so matches never overlap: needle
            // "aa" in "aaaa" gives [0, 2, 2, 4], two matches rather than three.
            index = text.indexOf(needle, index + needle.length());
        }
        return res;
    }
}
